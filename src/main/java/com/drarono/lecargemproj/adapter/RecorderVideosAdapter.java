/*
 * Shows a list of time-grouped recorder videos, where each row holds a time label and a nested
 * grid of video thumbnails. setVideoList supplies the TimeRecorder groups and starts a fresh list
 * of grid adapters. Each getView call builds a new GridAdapter from thumbnail URLs derived from
 * the video file names and appends it to that list. setSmallControl switches delete mode on every
 * collected grid adapter, and getView also applies that flag and the isShotVideo flag to newly
 * built grids. setVideoList must run before getView, because only it creates the grid adapter
 * list.
 */
package com.drarono.lecargemproj.adapter;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.RecorderVideo;
import com.drarono.lecargemproj.datastructure.TimeRecorder;
import com.drarono.lecargemproj.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class RecorderVideosAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Null until setVideoList is called; getCount then reports 0, but getItem would throw.
	 */
	private List<TimeRecorder> mVideoList;

	public RecorderVideosAdapter(Context context) {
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
		private TextView mTimeRoute;
		private NoScrollGridView mGridView;
	}
	
	/**
	 * Grows by one entry on each getView call and is replaced only by setVideoList, so it can hold
	 * adapters for rows that are no longer on screen.
	 */
	private List<GridAdapter> mGridAdapers;
	private boolean smallControl;
	private boolean isShotVideo;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder mHolder;
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.videorecorder_list_item,
					null);
			mHolder.mTimeRoute = (TextView) convertView
					.findViewById(R.id.recorder_time);
			mHolder.mGridView = (NoScrollGridView) convertView
					.findViewById(R.id.video_gridview);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.mTimeRoute.setText(mVideoList.get(position).getmCurrentTime());
		final List<RecorderVideo> mGridVideos = mVideoList.get(position)
				.getmVideos();
		// selection state of each video in the grid
		final boolean[] statusArray = new boolean[mVideoList.get(position)
				.getmVideos().size()];
		for (int i = 0; i < mVideoList.get(position).getmVideos().size(); i++) {
			statusArray[i] = false;
		}

		String[] mUrls = new String[mGridVideos.size()];
		
		// thumbnail URL: video file name with its extension replaced by .jpg
		for (int i=0;i<mGridVideos.size();i++){
			String filename = mGridVideos.get(i).getName();
			// Cuts at the first dot, so "clip.mp4" becomes "clip.jpg" and "a.b.mp4" becomes
			// "a.jpg"; a name with no dot makes substring(0, -1) throw.
			filename = filename.substring(0, filename.indexOf("."));
			filename += ".jpg";
			String imageResquesPath = viewPath + filename;
			mUrls[i] = imageResquesPath;
		}

		final GridAdapter mGridAdapter = new GridAdapter(mContext, 0, mUrls, mHolder.mGridView, mGridVideos);
		mGridAdapter.setShotVideo(isShotVideo);
		mHolder.mGridView.setAdapter(mGridAdapter);

		// Click toggling is wired only in delete mode; each tap flips that cell's flag and passes
		// the new state to the grid adapter.
		if (smallControl) {
			mGridAdapter.setDeleteStatus(smallControl);
			mHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					statusArray[position] = !statusArray[position];
					mGridAdapter.setControl(position, statusArray[position]);
					
				}
			});
		}
		mGridAdapers.add(mGridAdapter);

		return convertView;
	}

	public List<TimeRecorder> getVideoList() {
		return mVideoList;
	}

	private String viewPath = "http://" + RecorderConfig.IP + ":8888/File/Thumbnail/";

	public void setVideoList(List<TimeRecorder> list) {
		mGridAdapers = new ArrayList<GridAdapter>();
		this.mVideoList = list;
		notifyDataSetChanged();
	}
	
	public List<GridAdapter> getmGridAdapers() {
		return mGridAdapers;
	}
	
	/**
	 * Existing grids are updated and the list redrawn only when some grid adapters exist;
	 * otherwise the flag takes effect on the next getView.
	 */
	public void setSmallControl(boolean flag){
		smallControl = flag;
		if(mGridAdapers!=null&&mGridAdapers.size()>0){
			for(int i=0;i<mGridAdapers.size();i++){
				mGridAdapers.get(i).setDeleteStatus(flag);
			}
			notifyDataSetChanged();
		}
	}

	public void setShotVideo(boolean status){
		isShotVideo = status;
	}
}
