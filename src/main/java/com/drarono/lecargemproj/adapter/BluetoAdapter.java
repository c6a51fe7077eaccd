/*
 * Shows a list of device names, one row each, with a checked or unchecked mark taken from a
 * separate array of bind flags matched by position. setList and setBindStatus each replace their
 * data and redraw, so they may come in either order, since a row with no flag yet shows unchecked.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth devices the recorder found, each row with its name and whether it is paired.
 */
public class BluetoAdapter extends BaseAdapter {

	private final Context mContext;
	private List<String> mList = new ArrayList<String>();
	/**
	 * Parallel to mList by index; null until setBindStatus is called.
	 */
	private boolean[] mBindStatus;

	public BluetoAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<String> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setBindStatus(boolean[] bindStatus) {
		mBindStatus = bindStatus;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bluetooth_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bluetooth_link_text)).setText(mList.get(position));
		// A null or short array counts as unbound: with three names and a two-entry array, the row
		// at position 2 shows ic_checked_nor.
		boolean bound = mBindStatus != null && position < mBindStatus.length && mBindStatus[position];
		((ImageView) convertView.findViewById(R.id.bluetooth_select))
				.setImageResource(bound ? R.drawable.ic_checked_hl : R.drawable.ic_checked_nor);
		return convertView;
	}
}
