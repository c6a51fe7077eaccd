/*
 * Fills a grid from a list of Video items: setVideoList swaps the list in and redraws, and getView
 * sets each cell's time text and hands the small picture's URL to the shared LeCarImageLoader,
 * which loads it through Volley and its memory cache.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.Video;
import com.drarono.lecargemproj.mode.LeCarImageLoader;

import java.util.List;

/**
 * Grid of one topic's videos: each cell shows the video's picture and its time.
 */
public class VideoRecorderGridviewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final LeCarImageLoader imageLoader;
	/**
	 * Set only through setVideoList, which also redraws the grid.
	 */
	private List<Video> mVideoList;
	private String from;

	public VideoRecorderGridviewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The app has one loader, so the cells of every grid share its cache and its default and
		// error images.
		imageLoader = LeCarImageLoader.getInstance(context);
	}

	public void setVideoList(List<Video> list) {
		mVideoList = list;
		notifyDataSetChanged();
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public int getCount() {
		// With no list set yet, the grid is empty.
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public Video getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.videorecorder_gridview_item, parent, false);
		}
		Video video = getItem(position);
		ImageView picture = (ImageView) convertView.findViewById(R.id.video_info_bg);
		TextView time = (TextView) convertView.findViewById(R.id.video_time_text);
		time.setText(video.getTime());
		if (video.getSmallPic() != null) {
			imageLoader.loadImage(video.getSmallPic(), picture);
		}
		return convertView;
	}
}
