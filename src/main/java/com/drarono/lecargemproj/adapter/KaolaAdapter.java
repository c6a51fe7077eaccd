package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.ChannelData;

import java.util.List;

/**
 * The music and radio channel grids: each cell shows the channel's icon and name; the cell marked
 * by setClickInfo shows the channel's playing icon.
 */
public class KaolaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChannelData> list;
	/**
	 * Indexed by position like list. A null or shorter array reads as not playing.
	 */
	private boolean[] clickInfo;

	public KaolaAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * No redraw here. The grid shows the new list on the next setClickInfo or
	 * notifyDataSetChanged.
	 */
	public void SetList(List<ChannelData> list) {
		this.list = list;
	}

	/** Marks the playing cell (true at its position) and redraws the grid. */
	public void setClickInfo(boolean[] clickInfo) {
		this.clickInfo = clickInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ChannelData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kaola_gridview_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.channel_photo);
		TextView name = (TextView) convertView.findViewById(R.id.channel_description);
		ChannelData channel = getItem(position);
		boolean playing = clickInfo != null && position < clickInfo.length && clickInfo[position];
		// Every true entry gets its playing icon. Both icons are drawable resource ids, set as the
		// background.
		icon.setBackgroundResource(playing ? channel.getChannelImageSelect() : channel.getChannelImage());
		name.setText(channel.getChannelName());
		return convertView;
	}
}
