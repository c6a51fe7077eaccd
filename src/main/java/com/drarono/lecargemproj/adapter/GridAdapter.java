/*
 * Shows recorded photos and videos in a GridView, with thumbnails downloaded over HTTP and kept in
 * an LruCache keyed by URL. Position i in mVideoList supplies the type, name and lock flag,
 * mUrls[i] supplies the thumbnail URL, and deleteArray[i] holds the selection state. Downloads
 * start only from the scroll listener: once on the first layout with visible items, and again each
 * time scrolling stops. Pending tasks are cancelled while the grid moves. Each finished task finds
 * its ImageView through the URL tag set in getView. In normal mode a tap opens a player chosen by
 * file extension; in delete mode each cell shows a selection icon.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.datastructure.RecorderVideo;
import com.drarono.lecargemproj.tools.FileUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

public class GridAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private GridView mGridView;
	private HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
	private LruCache<String, Bitmap> mLruCache;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnterThisActivity = true; // 是不是第一次进入Activity
	private String playName;
	private LayoutInflater mInflater;
	private List<RecorderVideo> mVideoList;
	private String[] mUrls;
	private boolean showDeleteImage;
	private boolean[] deleteArray;
	/**
	 * Integer arithmetic: on a 1080-pixel-wide screen the thumbnail is (540 - 15) / 2 = 262 pixels
	 * wide, and 262 * 9 / 16 = 147 pixels high.
	 */
	private static final int VIDEO_THUMB_WIDTH = (DraroNoApplication.mScreenWidth / 2 - 15) / 2;
	private static final int VIDEO_THUMB_HEIGHT = VIDEO_THUMB_WIDTH * 9 / 16;
	private boolean isShotVideo;

	public GridAdapter(Context context, int textViewResourceId, String[] objects, GridView
			gridView, List<RecorderVideo> mList) {
		super(context, textViewResourceId, objects);

		// Holds one selection flag per video, all cleared, indexed by the same positions as
		// mVideoList.
		deleteArray = new boolean[mList.size()];
		for (int i = 0; i < mList.size(); ++i) {
			deleteArray[i] = false;
		}

		mContext = context;
		mGridView = gridView;
		mVideoList = mList;
		mInflater = LayoutInflater.from(mContext);
		// Copies the elements into a new array, so later writes to objects do not change the URLs
		// used here.
		mUrls = new String[objects.length];
		for (int i = 0; i < objects.length; i++) {
			mUrls[i] = objects[i];
		}
		// With an empty list no scroll listener is installed, so loadBitmaps never runs.
		if (mVideoList.size() > 0) {
			mGridView.setOnScrollListener(new ScrollListenerImpl());
		}
		mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
		int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 获取当前进程的最大可用内存
		// The limit is in bytes because sizeOf returns byte counts. For example, a maxMemory of
		// 201326592 gives 201326592 / 6 = 33554432 bytes.
		int cacheSize = maxMemory / 6; // 设置缓存为最大可用内存的1/6
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount(); // 计算Bitmap中的大小
			}
		};
	}

	public void setDeleteStatus(boolean flag) {
		showDeleteImage = flag;
		notifyDataSetChanged();
	}

	public List<RecorderVideo> getVideos() {
		return mVideoList;
	}

	/**
	 * Returns the adapter's own array, so a caller reads the live state that setControl edits.
	 */
	public boolean[] getDeleteStats() {
		return deleteArray;
	}

	public void setControl(int pos, boolean flag) {
		deleteArray[pos] = flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String getUrl(int position) {
		return mUrls[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String url = getUrl(position);
		final GridHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new GridHolder();
			convertView = mInflater.inflate(R.layout.recordervideo_gridview, null);
			viewHolder.clickLayout = (RelativeLayout) convertView
					.findViewById(R.id.recorder_video_grid_layout);
			viewHolder.fullView = (ImageView) convertView.findViewById(R.id.full_bg);
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.photo_icon);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.recorder_start_time);
			viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon_recorder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GridHolder) convertView.getTag();
		}

		if (mVideoList.get(position).getType() == 1) {// 拍照图片
			viewHolder.photoView.setBackgroundResource(R.drawable.btn_photo);
		} else if (mVideoList.get(position).getType() == 2) {// 录制的视频
			viewHolder.photoView.setBackgroundResource(R.drawable.recorder_play);
		}

		String name = mVideoList.get(position).getName();
		viewHolder.startTime.setText(FileUtil.parseRecorderStartTime(name));

		// findViewWithTag matches this tag in loadBitmaps and onPostExecute, which links a
		// download to the view now showing that URL.
		viewHolder.fullView.setTag(url);
		// Only a cached bitmap is set here; getView itself never starts a download.
		setImageForImageView(url, viewHolder.fullView);

		if (showDeleteImage == false) {
			viewHolder.deleteIcon.setVisibility(View.GONE);
			viewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pending thumbnail downloads are cancelled, and the
					// "com.drarono.stop.download" broadcast is sent before the player is started.
					cancelAllTasks();
					playName = mVideoList.get(position).getName();
					int lockFlag = mVideoList.get(position).getLock();
					// The extension picks the action: ".jpg" and ".mp4" each start their own
					// action with the file name and lock flag, and the video one also carries
					// isShotVideo. Any other name does nothing.
					if (playName.endsWith(".jpg")) {
						Intent releaseIntent = new Intent();
						releaseIntent.setAction("com.drarono.stop.download");
						mContext.sendBroadcast(releaseIntent);
						Intent intent1 = new Intent();
						intent1.setAction("com.drarono.recorderphoto.play");
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.putExtra("filename", playName);
						intent1.putExtra("lock", lockFlag);
						mContext.startActivity(intent1);
					} else if (playName.endsWith(".mp4")) {
						Intent releaseIntent = new Intent();
						releaseIntent.setAction("com.drarono.stop.download");
						mContext.sendBroadcast(releaseIntent);
						Intent intent1 = new Intent();
						intent1.setAction("com.drarono.recordervideo.play");
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.putExtra("filename", playName);
						intent1.putExtra("lock", lockFlag);
						intent1.putExtra("shotvideo", isShotVideo);
						mContext.startActivity(intent1);
					}

				}
			});
		} else {
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			// Delete mode shows select or unselect according to deleteArray at this position.
			if (deleteArray[position]) {
				viewHolder.deleteIcon.setBackgroundResource(R.drawable.select);
			} else {
				viewHolder.deleteIcon.setBackgroundResource(R.drawable.unselect);
			}
		}

		return convertView;
	}

	public void setShotVideo(boolean status) {
		isShotVideo = status;
	}

	private synchronized void setBackGroundImage(ImageView imageView) {
		Bitmap bmp = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.bg_jiazai);

		try {
			Bitmap bit = changeSize(bmp);
			imageView.setImageBitmap(bit);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {

		private String imageUrl;

		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			try {
				imageUrl = params[0];
				bitmap = downloadBitmap(params[0]);
				// The bitmap is cached from the background thread, so a later getView or
				// loadBitmaps can show it without another request.
				if (bitmap != null) {
					addBitmapToLruCache(params[0], bitmap);
				}
			} catch (Exception e) {

				Log.d("GridAdapter", "doInBackground exception is : " + e.toString());
				bitmap = null;

			}

			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {

			super.onPostExecute(bitmap);
			// 根据Tag找到对应图片显示
			ImageView imageView = (ImageView) mGridView.findViewWithTag(imageUrl);
			// findViewWithTag returns null when no view carries this URL, for example after the
			// cell was recycled for another item. The bitmap then stays only in the cache.
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// Finished tasks leave the set, so cancelAllTasks reaches only outstanding ones.
			mDownloadBitmapAsyncTaskHashSet.remove(this);
		}
	}

	private void setImageForImageView(String imageUrl, ImageView imageView) {
		Bitmap bitmap = getBitmapFromLruCache(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap changeSize(Bitmap bitmap) {

		Bitmap bit = null;
		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 设置想要的大小
		int newWidth = VIDEO_THUMB_WIDTH;
		int newHeight = VIDEO_THUMB_HEIGHT;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio can change. A 400 x 300
		// bitmap with a 262 x 147 target gets factors 0.655 and 0.49.
		matrix.postScale(scaleWidth, scaleHeight);

		try {

			bit = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		} catch (Exception e) {

			bit = null;
			Log.d("GridAdapter", "exception is : " + e.toString());

		}

		return bit;

	}

	/**
	 * 往LruCache中添加一张图片
	 *
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		// An existing entry is kept, so the first bitmap stored for a URL stays.
		if (getBitmapFromLruCache(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 *
	 * @param key
	 * @return Bitmap 对象，或者null
	 */
	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}

	/**
	 * 加载Bitmap对象。此方法会在LruCache中检查所有屏幕中可见的ImageView的Bitmap对象，
	 * 如果发现任何一个ImageView的Bitmap对象不在缓存中，就会开启异步线程去下载图片。
	 *
	 * @param mFirstVisibleItem 第一个可见项
	 * @param mVisibleItemCount 可见项数量
	 */
	private void loadBitmaps(int mFirstVisibleItem, int mVisibleItemCount) {
		try {
			// The range is half-open: a first item of 6 with 4 visible checks positions 6 to 9.
			// Cache hits are drawn at once, and each miss starts its own AsyncTask.
			for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount; i++) {
				String imageUrl = mUrls[i];
				Bitmap bitmap = getBitmapFromLruCache(imageUrl);
				if (bitmap == null) {
					DownloadBitmapAsyncTask downloadBitmapAsyncTask = new DownloadBitmapAsyncTask();
					mDownloadBitmapAsyncTaskHashSet.add(downloadBitmapAsyncTask);
					// 通过此方法启动AsyncTask任务
					downloadBitmapAsyncTask.execute(imageUrl);
				} else {
					ImageView imageView = (ImageView) mGridView.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消正在下载的任务
	 */
	public void cancelAllTasks() {
		if (mDownloadBitmapAsyncTaskHashSet != null) {
			for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
				// A task that has not started yet will not run its download.
				task.cancel(false);// 不中断正在执行的任务
			}
		}
	}

	/**
	 * 建立HTTP请求，并获取Bitmap对象。
	 *
	 * @param imageUrl 图片的URL地址
	 * @return 解析后的Bitmap对象
	 */
	private Bitmap downloadBitmap(String imageUrl) {

		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(3000);
			con.setReadTimeout(5000);
			con.setDoInput(true);
			con.setDoOutput(true);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, so a 1920 x 1080 frame becomes 480 x
			// 270 before it is scaled to the thumbnail box.
			options.inSampleSize = 4;
			Bitmap temp = BitmapFactory.decodeStream(con.getInputStream(), null, options);

			// If decoding fails, temp is null and this call throws; the catch leaves bitmap null,
			// which callers treat as no image.
			bitmap = Bitmap.createScaledBitmap(temp, VIDEO_THUMB_WIDTH, VIDEO_THUMB_HEIGHT,
					true);

			// createScaledBitmap can return its input when the sizes already match, so temp is
			// recycled only when a new bitmap was made.
			if (temp != bitmap) {
				temp.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	private class ScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;

			// The first onScroll with visible items does the initial load, because no idle state
			// change arrives before the user scrolls.
			if (isFirstEnterThisActivity && visibleItemCount > 0) {
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnterThisActivity = false;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// Loading waits for the idle state; while touch scrolling or flinging, tasks are
			// cancelled so cells that are only passing by are not fetched.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount); // 加载可见项
			} else {
				cancelAllTasks();
			}
		}
	}

	private class GridHolder {

		ImageView fullView;
		ImageView photoView;
		TextView startTime;
		ImageView deleteIcon;
		RelativeLayout clickLayout;
	}

}
