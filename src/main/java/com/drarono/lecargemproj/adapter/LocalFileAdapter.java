/*
 * Builds a list of recording groups, one row per LocalRecorder, each showing its day label and a
 * non-scrolling grid of that day's files backed by a fresh LocalGridAdapter. A flag set through
 * setControl switches every grid between two click modes. In one mode a tap opens the video or
 * picture in a player activity; in the other it toggles a per-item delete mark in the grid
 * adapter. Each row's grid adapter is also stored by row position, so callers can read the marked
 * files through getmGridAdapers.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarono.lecargemproj.ImagePlayerActivity;
import com.drarono.lecargemproj.PlayLocalVideoActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.localdata.LocalPicInfo;
import com.drarono.lecargemproj.datastructure.localdata.LocalRecorder;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter {
	private List<LocalRecorder> listData;
	private Context mContext;
	private LayoutInflater mInflater;
	private LeCarImageLoader imageLoader;
	/**
	 * Indexed by outer row position; holds the grid adapter most recently bound to that row.
	 */
	private List<LocalGridAdapter> mGridAdapers;
	/**
	 * True when the grids are in delete-selection mode instead of open-on-tap mode.
	 */
	private boolean smallControl;

	public LocalFileAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		imageLoader = LeCarImageLoader.getInstance(context);
		mGridAdapers = new ArrayList<LocalGridAdapter>();
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public LocalRecorder getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if ((convertView != null) && (convertView.getTag() != null)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.localfile_item, null);
			holder.mTimeRoute = (TextView) convertView
					.findViewById(R.id.local_date_time);
			holder.mGridView = (NoScrollGridView) convertView
					.findViewById(R.id.local_gridview);
			convertView.setTag(holder);
		}
		
		holder.mTimeRoute.setText(listData.get(position).getDayTime());
		// A new grid adapter is made on every bind, so delete marks do not survive a rebind;
		// setControl and refreshDate both trigger one through notifyDataSetChanged.
		final LocalGridAdapter mGridAdapter = new LocalGridAdapter(mContext);
		holder.mGridView.setAdapter(mGridAdapter);
		mGridAdapter.refreshData(listData.get(position).getFiles());
		
		// Selection state for this row's grid, captured by the click listener below; its length
		// equals the file count, so grid cell positions index it directly.
		final boolean[] statusArray = new boolean[listData.get(position)
				.getFiles().size()];
		for (int i = 0; i < listData.get(position).getFiles().size(); i++) {
			statusArray[i] = false;
		}
		if (!smallControl) {
			holder.mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// This position shadows the outer row position and refers to the
							// tapped grid cell.
							Object obj = parent.getItemAtPosition(position);

							if (obj instanceof LocalVideoInfo) {
								LocalVideoInfo videoInfo = (LocalVideoInfo) obj;
								Intent intent = new Intent(mContext,
										PlayLocalVideoActivity.class);
								// FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context
								// that is not an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putSerializable("video", videoInfo);
								intent.putExtras(bundle);
								intent.putExtra("from", "LocalVideoFragment");
								intent.putExtra("path",
										videoInfo.getFilePath());
								mContext.startActivity(intent);

							} else if (obj instanceof LocalPicInfo) {
								LocalPicInfo picInfo = (LocalPicInfo) obj;
								Intent intent = new Intent(mContext,
										ImagePlayerActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putSerializable("pic", picInfo);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						}

					});
		} else {
			// Shows the small delete icons; smallControl is always true in this branch.
			mGridAdapter.setDeletIconVisible(smallControl);
			holder.mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Flips the mark and pushes it to the grid adapter, which redraws the
							// select or unselect icon; for example, tapping cell 2 twice sets and
							// then clears its mark.
							statusArray[position] = !statusArray[position];
							mGridAdapter.setControl(position,
									statusArray[position]);
						}
					});
		}
		// Replaces the adapter at index position, or inserts it there, so position must not
		// exceed the current list size.
		if (position < mGridAdapers.size()) {
			mGridAdapers.set(position, mGridAdapter);
		} else {
			mGridAdapers.add(position, mGridAdapter);
		}
		return convertView;
	}

	/**
	 * Stores the list reference and rebinds all rows, which recreates their grid adapters.
	 */
	public void refreshDate(List<LocalRecorder> list) {
		this.listData = list;
		notifyDataSetChanged();
	}

	public List<LocalGridAdapter> getmGridAdapers() {
		return mGridAdapers;
	}

	/**
	 * Rebinding every row applies the new click mode to all grids and clears existing delete
	 * marks.
	 */
	public void setControl(boolean control) {
		this.smallControl = control;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView mTimeRoute;
		NoScrollGridView mGridView;
	}
}
