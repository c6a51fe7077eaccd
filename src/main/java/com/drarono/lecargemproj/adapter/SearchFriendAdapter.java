/*
 * Lists searched members as rows that show a name and an avatar. refreshData replaces the member
 * list and triggers a redraw. getView fills each row from getItem and passes the avatar URL to
 * LeCarImageLoader, which uses the loading drawable both while loading and on failure.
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
import com.drarono.lecargemproj.datastructure.member.Member;
import com.drarono.lecargemproj.mode.LeCarImageLoader;

import java.util.ArrayList;

public class SearchFriendAdapter extends BaseAdapter{
	
	private static final String TAG = "SearchFriendAdapter";
	
	private LayoutInflater inflater;
	private LeCarImageLoader imgLoader; //异步图片加载管理器
	/**
	 * Null until refreshData is called; getCount treats that as an empty list.
	 */
	private ArrayList<Member> memberList; //好友列表数据
	
	
	public SearchFriendAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		
		this.imgLoader = LeCarImageLoader.getInstance(context);
		// Both the placeholder and the failure image are the same loading drawable.
		imgLoader.setDefaultAndErrorImgId(R.drawable.bg_jiazai, R.drawable.bg_jiazai);
	}
	
	
	@Override
	public int getCount() {
		return memberList == null ? 0 : memberList.size();
	}

	@Override
	public Member getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.search_friend_item, null);
			
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.grid_item_adminName);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置数据
		Member member = getItem(position);
		holder.tvName.setText(member.getName());
		loadAvatar(holder.imgAvatar, member.getIcon());
		
		return convertView;
	}
	
	
	/**
	 * 缓存控件
	 */
	private class ViewHolder {
		ImageView imgAvatar;
		
		TextView tvName;
		TextView tvId;
	}
	
	/**
	 * 加载头像
	 * @param img
	 * @param url
	 */
	private void loadAvatar(ImageView img, String url) {
		// A null or empty icon URL skips loading, so the row keeps whatever image its view already
		// shows.
		if (url != null && !url.equals("")) {
			imgLoader.loadImage(url, img);
		}
	}
	
	
	/**
	 * 刷新数据
	 * @param memberList
	 */
	public void refreshData(ArrayList<Member> memberList) {
		// The list is kept by reference, not copied, so later changes by the caller appear on the
		// next redraw.
		this.memberList = memberList;
		notifyDataSetChanged();
	}

}
