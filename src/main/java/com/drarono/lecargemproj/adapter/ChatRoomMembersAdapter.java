/*
 * Shows chat room members in a list widget, binding each User to a recycled row with an avatar, a
 * name, a delete badge and an owner marker. The adapter keeps the caller's ArrayList itself, so
 * remove and setDeleteAble change that same list and then call notifyDataSetChanged so the rows
 * are bound again. A User flagged by isDel is drawn as a delete entry instead of a person. The
 * member whose id equals UserStatus.USERID gets the owner marker and never gets a delete badge.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.result.User;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;

public class ChatRoomMembersAdapter extends BaseAdapter {

	private ArrayList<User> users;
	private Context mContext;
	private LeCarImageLoader leCarImageLoader;

	public ChatRoomMembersAdapter(Context context, ArrayList<User> users) {
		this.mContext = context;
		this.users = users;
		leCarImageLoader = LeCarImageLoader.getInstance(mContext);

	}

	/**
	 * 
	 * remove:(删除指定位置的成员并刷新)
	 * 
	 * @param postion
	 */

	public void remove(int postion) {
		// Removes by index, so the position must come from the current list; an index outside
		// 0..size-1 throws IndexOutOfBoundsException.
		users.remove(postion);

		notifyDataSetChanged();

	}

	/**
	 * 
	 * setDeleteAble:(设置成员是否显示可删除，最后一项除外).
	 * 
	 * @param isDeleteAble
	 */

	public void setDeleteAble(boolean isDeleteAble) {
		// With the bound size()-1 and four users, only indexes 0, 1 and 2 are updated. An empty
		// list gives a bound of -1, so the loop never runs and only the notify happens.
		for (int i = 0; i < users.size() - 1; i++) {

			User u = users.get(i);
			u.setIsDeleteAble(isDeleteAble);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A view without a tag is inflated fresh, so only views that carry a ViewHolder are
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatroom_members, parent, false);

			holder.head = (ImageView) convertView
					.findViewById(R.id.member_head);
			holder.del = (ImageView) convertView.findViewById(R.id.member_del);
			holder.admin = (ImageView) convertView
					.findViewById(R.id.member_admin);
			holder.name = (TextView) convertView.findViewById(R.id.member_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = users.get(position);
		if (user.isDel()) {
			holder.head.setImageResource(R.drawable.ic_shanchu_nor);
			holder.name.setText(R.string.delete);
			holder.del.setVisibility(View.INVISIBLE);
		} else {
			if (!TextUtils.isEmpty(user.getAvatar())) {
				leCarImageLoader.loadImage(user.getAvatar(), holder.head);
			}
			holder.name.setText(user.getUserName());
		}

		// The delete badge is shown for deletable members and hidden otherwise, so a recycled
		// view does not keep a badge from an earlier row.
		if (user.isDeleteAble() && !user.isDel()
				&& user.getUserId() != UserStatus.USERID) {
			holder.del.setVisibility(View.VISIBLE);
		} else {
			holder.del.setVisibility(View.INVISIBLE);
		}

		// 标识房主
		if (user.getUserId() == UserStatus.USERID && !user.isDel()) {
			holder.admin.setVisibility(View.VISIBLE);
		} else {
			holder.admin.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView head;
		ImageView del;
		ImageView admin;
		TextView name;

	}

}
