/*
 * Supplies grid cells for one group of local video and picture files. Each cell has a thumbnail
 * sized to half the screen width, a start-time label and overlays that depend on the file type.
 * refreshData installs the list and resets a parallel boolean array of delete marks; setControl
 * sets one mark and setDeletIconVisible shows or hides the select icons, both redrawing the grid.
 * getDeleteFlags and getGridList expose the marks and the list side by side, so a caller can match
 * marks to files by index.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.datastructure.localdata.LocalFileData;
import com.drarono.lecargemproj.datastructure.localdata.LocalPicInfo;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.mode.LeCarImageLoader;

import java.util.List;

public class LocalGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private LeCarImageLoader imageLoader;
	private List<LocalFileData> listData;
	/**
	 * Parallel to listData, so entry i marks item i; it exists only after refreshData.
	 */
	private boolean[] deleteArray; // 删除标识
	private boolean isVisible = false; // 小删除图标是否可见
	/**
	 * Half the screen width minus 15, computed once when the class loads, so mScreenWidth must
	 * already be set by then; for example, 1080 gives 525, and the 16:9 height below gives
	 * 525*9/16 = 295 with integer division.
	 */
	private static final int VIDEO_THUMB_WIDTH = DraroNoApplication.mScreenWidth / 2 - 15;

	private static final int VIDEO_THUMB_HEIGHT = VIDEO_THUMB_WIDTH * 9 / 16;

	public LocalGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		imageLoader = LeCarImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public LocalFileData getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if ((convertView != null) && (convertView.getTag() != null)) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			holder = new ItemViewHolder();
			convertView = mInflater.inflate(R.layout.local_gridview_item, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.pic = (ImageView) convertView.findViewById(R.id.photo);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.local_start_time);

			holder.deleteImage = (ImageView) convertView
					.findViewById(R.id.delete_icon);
			holder.cutShowImage = (ImageView) convertView
					.findViewById(R.id.cut_photo);
			holder.clickLayout = (RelativeLayout) convertView
					.findViewById(R.id.local_grid_layout);
			convertView.setTag(holder);
		}
		// Resets the icon first, because a reused cell may still show the previous item's state.
		holder.deleteImage.setBackgroundResource(R.drawable.unselect);
		uiOperate(getItem(position), holder);
		if (isVisible) {
			holder.deleteImage.setVisibility(View.VISIBLE);
			// Needs deleteArray to be at least as long as the list; refreshData sizes it to match.
			if (deleteArray[position])
				holder.deleteImage.setBackgroundResource(R.drawable.select);
			else
				holder.deleteImage.setBackgroundResource(R.drawable.unselect);
		} else if (!isVisible) {
			holder.deleteImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ItemViewHolder {
		ImageView thumb;
		ImageView pic;
		ImageView deleteImage; // 小删除图标
		ImageView cutShowImage;
		TextView startTime;
		RelativeLayout clickLayout;
	}

	private void uiOperate(LocalFileData item, ItemViewHolder holder) {
		LocalFileData.FileStyle fileStyle = item.getFileStyle();
		holder.startTime.setText(item.getStartTime());
		switch (fileStyle) {
		case VIDEO:
			holder.pic.setBackgroundResource(R.drawable.recorder_play);
			loadVideoThumb(holder.thumb, (LocalVideoInfo) item);
			// 显示“剪”：重要时刻
			String filePath = ((LocalVideoInfo) item).getFilePath();
			// Takes the file name after the last slash; with no slash, lastIndexOf returns -1 and
			// the whole path is used.
			String name = filePath.substring(filePath.lastIndexOf("/") + 1,
					filePath.length());
			// More than three underscore-separated parts shows the cut overlay; for example,
			// a_b_c_d gives four parts and shows it, while a_b_c gives three and does not.
			String[] strs = name.split("_");
			if (strs.length > 3) {
				holder.cutShowImage.setVisibility(View.VISIBLE);
			}
			break;
		case PIC:
			loadPicThumb(holder.thumb, (LocalPicInfo) item);
			// 显示不同的图标
			String picPath = ((LocalPicInfo) item).getFilePath();
			String n = picPath.substring(picPath.lastIndexOf("/") + 1,
					picPath.length());
			String[] s = n.split("_");
			// Same name rule as for videos: more than three parts picks the snapshot icon,
			// otherwise the photo icon.
			if (s.length > 3) {
				holder.pic.setBackgroundResource(R.drawable.recorder_snapshot);
			} else {
				holder.pic.setBackgroundResource(R.drawable.btn_photo);
			}

			break;
		default:
			break;
		}
	}

	public void setDeletIconVisible(boolean visible) {
		this.isVisible = visible;
		notifyDataSetChanged();
	}

	private void loadPicThumb(ImageView imageView, LocalPicInfo videoInfo) {
		imageLoader.loadLocalPicImage(videoInfo.getFilePath(), imageView,
				VIDEO_THUMB_WIDTH, VIDEO_THUMB_HEIGHT);
	}

	private void loadVideoThumb(ImageView imageView, LocalVideoInfo videoInfo) {
		imageLoader.loadVideoThumbImage(videoInfo.getFilePath(), imageView,
				VIDEO_THUMB_WIDTH, VIDEO_THUMB_HEIGHT);
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept; for example, 200x100 resized
	 * to 100x100 uses scales 0.5 and 1.0. The last createBitmap argument turns on filtering.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	public void refreshData(List<LocalFileData> listData) {
		this.listData = listData;
		notifyDataSetChanged();
		// A fresh array sized to the new list drops all earlier marks.
		deleteArray = new boolean[listData.size()];
		for (int i = 0; i < listData.size(); i++) {
			deleteArray[i] = false;
		}
	}

	/**
	 * p is a grid cell position and must be below the size passed to the last refreshData.
	 */
	public void setControl(int p, boolean control) {
		deleteArray[p] = control;
		notifyDataSetChanged();
	}

	public List<LocalFileData> getGridList() {
		return listData;
	}

	public boolean[] getDeleteFlags() {
		return deleteArray;
	}
}
