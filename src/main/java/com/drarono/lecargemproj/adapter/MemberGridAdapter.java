/*
 * Lays out the members of a group as grid cells, mixing real Member entries with placeholder items
 * for an add button, a kick button and an invisible filler. refreshData copies the given items,
 * then reshapes the list by the adapter's rights: for an admin it may insert a filler or drop a
 * trailing kick button, and for a guest it always removes the last item. Non-admin members get a
 * reusable cell whose delete badge shows only after startEdit. Tapping that badge hands the member
 * to the ItemDeleteLitener given to the constructor.
 */
package com.drarono.lecargemproj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.member.FillItem;
import com.drarono.lecargemproj.datastructure.member.Member;
import com.drarono.lecargemproj.datastructure.member.MemberItem;
import com.drarono.lecargemproj.mode.LeCarImageLoader;

import java.util.LinkedList;

@SuppressLint("InflateParams")
public class MemberGridAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = MemberGridAdapter.class.getSimpleName();
	/**
	 * An owned list that refreshData clears and refills, so later changes to the caller's list do
	 * not reach the grid.
	 */
	private LinkedList<MemberItem> dataList = new LinkedList<MemberItem>();
	private LayoutInflater inflater;
	private LeCarImageLoader imgLoader;
	private EDIT_STATUS statue = EDIT_STATUS.CLOSE;
	private ItemDeleteLitener listener;
	private ADAPTER_RIGHTS rights;
	
	public MemberGridAdapter(Context context, ItemDeleteLitener listener, ADAPTER_RIGHTS adapterRight) {
		inflater = LayoutInflater.from(context);
		imgLoader = LeCarImageLoader.getInstance(context);
		this.listener = listener;
		this.rights = adapterRight;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public MemberItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItem item = getItem(position);
		// Only Member items become avatar cells; the others become buttons or fillers chosen by
		// item type.
		if(item instanceof Member){
			Member member = (Member)item;
				if(member.getRight() != Member.MEMBER_RIGHT.ADMIN){
					convertView = getGuestView(member, convertView);
				}else{
					// The admin cell is inflated fresh on each call and ignores convertView.
					convertView = getAdminView(member);
				}

		}else{
			if(item.getItemType() == MemberItem.ITEM_TYPE.ADD){
				convertView = inflater.inflate(R.layout.manage_grid_button_add, null);
			}else if(item.getItemType() == MemberItem.ITEM_TYPE.KICK){
				convertView = inflater.inflate(R.layout.manage_grid_button_kick, null);
			} else if (item.getItemType() == MemberItem.ITEM_TYPE.FILL) {
				convertView = inflater.inflate(R.layout.manage_grid_item, null);
				convertView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	private View getGuestView(Member member, View convertView){
		ViewHolder holder;
		if ((convertView != null) && (convertView.getTag() != null)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.manage_grid_item, null);
			holder = new ViewHolder();
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.grid_item_avatar);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.grid_item_name);
			holder.delete = (View) convertView
					.findViewById(R.id.grid_delete_image);
			// One listener per cell; the member to delete is read from the view's tag at click
			// time, and the tag is reset on every bind below.
			holder.delete.setOnClickListener(new ItemDeleteClickListener());
			convertView.setTag(holder);
		}
		loadAvatar(holder.imgAvatar, member.getIcon());
		holder.tvName.setText(member.getName());
		holder.delete.setTag(member);
		holder.editStaueOprate(statue);
		
		return convertView;
	}
	
	private View getAdminView(Member member){
		View viewRtn = inflater.inflate(R.layout.manage_grid_admin, null);
		TextView tvName = (TextView)viewRtn.findViewById(R.id.grid_item_adminName_manage);
		tvName.setText(member.getName());
		ImageView avatar = (ImageView)viewRtn.findViewById(R.id.grid_admin_avatar);
		loadAvatar(avatar, member.getIcon());
		return viewRtn;
	}
	private void loadAvatar(ImageView img, String url){
		// A null or empty url skips loading and leaves the ImageView as it is.
		if((url==null)||url.equals("")){
			return;
		}else{
			imgLoader.loadImage(url,img,R.drawable.btn_qiche_nor,R.drawable.btn_del_big);
		}
	}

	public void refreshData(LinkedList<MemberItem> data) {
		this.dataList.clear();
		this.dataList.addAll(data);
		if(ADAPTER_RIGHTS.ADMIN == getRights()){
			// With exactly three items ending in KICK, the kick button is dropped. Otherwise, when
			// the size is one more than a multiple of 4 (such as 5 or 9), a filler goes in before
			// the last two items; for example, A,B,C,D,E becomes A,B,C,FILL,D,E.
			if((dataList.size() == 3) && (dataList.getLast().getItemType() == MemberItem.ITEM_TYPE.KICK)){
				dataList.removeLast();
			}else if((dataList.size()-1) % 4 == 0){
				int i = dataList.size() - 2;
				FillItem fillItem = new FillItem(MemberItem.ITEM_TYPE.FILL);
				dataList.add(dataList.size() - 2, fillItem);
			}
		}else if(ADAPTER_RIGHTS.GUEST == getRights()){
			// Guests always drop the last item; the list must not be empty here, or removeLast
			// throws NoSuchElementException.
			dataList.removeLast();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws so that every guest cell shows its delete badge.
	 */
	public void startEdit(){
		statue = EDIT_STATUS.EDIT;
		notifyDataSetChanged();
	}
	
	public void closeEdit(){
		statue = EDIT_STATUS.CLOSE;
		notifyDataSetChanged();
	}
	
	public EDIT_STATUS getEditStatue(){
		return statue;
	}
	
	public ADAPTER_RIGHTS getRights() {
		return rights;
	}

	public void setRights(ADAPTER_RIGHTS rights) {
		this.rights = rights;
	}

	private class ViewHolder {
		public ImageView imgAvatar;
		public TextView tvName;
		public View delete;

		/**
		 * Only EDIT and CLOSE exist, so the badge is always set to one visibility or the other.
		 */
		public void editStaueOprate(EDIT_STATUS editStatue) {
			switch (editStatue) {
			case EDIT:
				delete.setVisibility(View.VISIBLE);
				break;
			case CLOSE:
				delete.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	private class ItemDeleteClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag is the Member set in getGuestView on the latest bind of this cell.
			Member member = (Member)v.getTag();
			listener.onItemDelete(member);
		}
	}
	
	public interface ItemDeleteLitener{
		void onItemDelete(Member member);
	}
	
	public enum EDIT_STATUS{
		EDIT,CLOSE;
	}
	
	public enum ADAPTER_RIGHTS{
		ADMIN,
		GUEST;
	}
}
