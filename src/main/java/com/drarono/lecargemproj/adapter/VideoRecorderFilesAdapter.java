/*
 * Lists channel topics as rows with a name, a time and a nested grid of their videos. setVideoList
 * supplies the topics. getView reuses tagged holders and, on every call, builds a new
 * VideoRecorderGridviewAdapter over the topic's videos, marks it with the LOCALFILE source, and
 * attaches it to the row's grid.
 */
package com.drarono.lecargemproj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.ChannelTopic;
import com.drarono.lecargemproj.widget.NoScrollGridView;

import java.util.List;

public class VideoRecorderFilesAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Passed to every grid adapter as its source marker; no method in this class changes it.
	 */
	private String from = "LOCALFILE";

	/**
	 * Null until setVideoList is called; getCount then reports 0, but getItem would throw.
	 */
	private List<ChannelTopic> mVideoList;

	public VideoRecorderFilesAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private TextView mLocation;
		private TextView mTimeRoute;
		private NoScrollGridView mGridView;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			// Inflating against the parent without attaching lets the row take its layout
			// parameters from the list.
			convertView = mInflater.inflate(
					R.layout.videorecorder_filemanager_list_item, parent, false);
			mHolder.mLocation = (TextView) convertView
					.findViewById(R.id.didian_text);
			mHolder.mTimeRoute = (TextView) convertView
					.findViewById(R.id.didian_time);
			mHolder.mGridView = (NoScrollGridView) convertView
					.findViewById(R.id.video_gridview);
			// Storing the holder as the tag lets a recycled row skip inflation and the view
			// lookups on its next bind.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.mLocation.setText(mVideoList.get(position).getName());
		mHolder.mTimeRoute.setText(mVideoList.get(position).getTime());

		// Built fresh on each bind, so a recycled row's grid always shows the videos for its
		// current position.
		VideoRecorderGridviewAdapter mGridAdapter = new VideoRecorderGridviewAdapter(
				mContext);
		mGridAdapter.setVideoList(mVideoList.get(position).getVideos());
		mGridAdapter.setFrom(from);
		mHolder.mGridView.setAdapter(mGridAdapter);

		return convertView;
	}

	public List<ChannelTopic> getVideoList() {
		return mVideoList;
	}

	public void setVideoList(List<ChannelTopic> list) {
		this.mVideoList = list;
		notifyDataSetChanged();
	}

}
