/*
 * refreshDate swaps in the list of days and redraws. For each visible row, getView fills the date
 * label, then gives the row's inner grid a new CloudPicAdapter over that day's files and a click
 * listener bound to it, so taps reach the pictures of that row.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.drarono.lecargemproj.PlayCloudPictureActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.CloudDate;
import com.drarono.lecargemproj.result.CloudPic;

import java.util.List;

/**
 * Cloud pictures by day: each row is a date and a grid of that day's pictures; a picture opens
 * PlayCloudPictureActivity.
 */
public class CloudAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<CloudDate> mDates;

	public CloudAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void refreshDate(List<CloudDate> dates) {
		mDates = dates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until refreshDate is called, or after it is given null, the count is zero, so the list
		// view asks for no rows.
		return mDates == null ? 0 : mDates.size();
	}

	@Override
	public CloudDate getItem(int position) {
		return mDates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cloud_list_itme, parent, false);
		}
		CloudDate date = getItem(position);
		((TextView) convertView.findViewById(R.id.update_time)).setText(date.getUpTime());
		GridView grid = (GridView) convertView.findViewById(R.id.cloud_gridview);
		// A new adapter and listener are made each time, even for a recycled row, so the grid does
		// not keep the previous day's pictures, and the final reference ties each click to this
		// row's data.
		final CloudPicAdapter picAdapter = new CloudPicAdapter(mContext);
		picAdapter.updateData(date.getFiles());
		grid.setAdapter(picAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is the cell in the inner grid, not the row passed to getView.
				CloudPic pic = picAdapter.getItem(position);
				Intent intent = new Intent(mContext, PlayCloudPictureActivity.class);
				intent.putExtra("url", pic.getImageUrl());
				intent.putExtra("title", pic.getTitle());
				intent.putExtra("cloudPic", pic);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
