/*
 * Binds a list of InterphoneChannel objects to list rows. refreshData swaps in the whole list and
 * triggers a redraw. getView then picks one of two row layouts by the channel's public type, loads
 * the channel icon through the shared LeCarImageLoader with a placeholder that depends on the
 * type, and fills in the name, channel number, amount and, for public rows, a subtitle. Until
 * refreshData is called, the adapter reports zero rows.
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
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.result.InterphoneChannel;

import java.util.List;

public class InterphoneAdapter extends BaseAdapter {
	private static final String TAG = InterphoneAdapter.class.getSimpleName();
	private List<InterphoneChannel> data;
	private LayoutInflater inflater;
	private LeCarImageLoader imageLoader;
	public InterphoneAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		imageLoader = LeCarImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		// A null list (before refreshData) yields zero rows, so the view never asks for an item.
		return data==null?0:data.size();
	}

	@Override
	public InterphoneChannel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local name hides the list field; from here on, data means the single channel for
		// this row.
		InterphoneChannel data=getItem(position);
		// public type 1 marks a public channel
		boolean isPublic = data.getPublicType() == 1;
		ViewHolder holder;
		if((convertView!=null)&&(convertView.getTag()!=null)){
			holder=(ViewHolder)convertView.getTag();
		}else{
			if (isPublic) {
				convertView=inflater.inflate(R.layout.interphone_channel_item_pub,null);
			} else {
				convertView=inflater.inflate(R.layout.interphone_channel_item,null);				
			}
			holder=new ViewHolder();
			holder.imgThumb=(ImageView)convertView.findViewById(R.id.channelThumb);
			holder.tvName=(TextView)convertView.findViewById(R.id.channelName);
			holder.tvId=(TextView)convertView.findViewById(R.id.channelId);
			holder.tvSize=(TextView)convertView.findViewById(R.id.channelSize);
			holder.imgCurrent=(ImageView)convertView.findViewById(R.id.channelVoice);
			// subTitle exists only in the public layout, so it stays null for other rows and is
			// touched only under the same isPublic check below.
			if (isPublic) {
				holder.subTitle = (TextView)convertView.findViewById(R.id.channel_sub_title);			
			}
		}
		int defaultImgId;
		int errorImgId;
		if (isPublic) {
			defaultImgId = R.drawable.yichepindao;
			errorImgId = R.drawable.yichepindao;
		} else {
			defaultImgId = R.drawable.putongpindao;
			errorImgId = R.drawable.putongpindao;			
		}
		// The same drawable serves as both placeholder and error image, chosen by channel type.
		imageLoader.loadImage(data.getIconUrl(),holder.imgThumb,defaultImgId,errorImgId);
		holder.tvName.setText(data.getTitle());
		// Concatenating with an empty string yields a String, so the CharSequence overload of
		// setText is used rather than one that takes a resource id.
		holder.tvId.setText(""+data.getChannel());
		holder.tvSize.setText(""+data.getAmount());
		if (isPublic) {
			holder.subTitle.setText(""+data.getSubTitle()); 
		}
		if(data.isCurrent()){
		    holder.imgCurrent.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
			// shift between current and other channels.
			holder.imgCurrent.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Stores the caller's list reference itself and redraws; later changes to that list appear
	 * only after another notify.
	 */
	public void refreshData(List<InterphoneChannel> data) {
		this.data=data;
		notifyDataSetChanged();
	}
	
	
	/**
	 * Caches the row's child views looked up by id.
	 */
	private class ViewHolder{
		public ImageView imgThumb;
		public TextView tvName;
		public TextView tvId;
		public TextView tvSize; 
		public ImageView imgCurrent;
		public TextView subTitle;
	}
}
