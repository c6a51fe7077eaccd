/*
 * Fills a list of tracks from CollectionData items: setList swaps in the list and redraws, and
 * each getView reads the row's name and playing flag from its item, so a changed playing flag
 * shows only after setList or notifyDataSetChanged.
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
import com.drarono.lecargemproj.datastructure.CollectionData;

import java.util.List;

/**
 * The cached, collected and FM-collection track lists: one row per track, its name, and a mark on
 * the track that plays. The item id is the row's position.
 */
public class CollectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CollectionData> list;

	public CollectionAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setList(List<CollectionData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before the first setList, gives no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public CollectionData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fmcollection_list_item, parent, false);
		}
		CollectionData item = getItem(position);
		((TextView) convertView.findViewById(R.id.collect_title)).setText(item.getCollectionName());
		((ImageView) convertView.findViewById(R.id.collection_playing))
				.setVisibility(item.isPlaying() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
