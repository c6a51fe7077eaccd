/*
 * Feeds a Gallery with cover images of found videos that cycle endlessly. getCount reports
 * Integer.MAX_VALUE, and every position is folded into one of num slots with position % num, so
 * getView, getItem and getItemId all map a position to the same list index. Each cell is an
 * ImageView sized from the screen and filled by LeCarImageLoader. A click looks the item up again
 * and launches the scroll-play page with the video's page URL. getBitMap is a separate blocking
 * download that decodes an image directly from an HTTP response.
 */
package com.drarono.lecargemproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.FoundVideoInfo;
import com.drarono.lecargemproj.mode.LeCarImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TodayGalleryAdapter extends BaseAdapter {

	private final Context mContext;
	private List<FoundVideoInfo> mVideoList;
	private static final float GALLERY_PICTURE_HEIGHT_RATE = 0.5f;
	private Gallery.LayoutParams mParam = null;
	private LeCarImageLoader leCarImageLoader;
	/**
	 * Number of slots that the endless positions wrap over; with 4, position 9 maps to index 1,
	 * and items past the fourth are never reached.
	 */
	private int num = 4;

	private Bitmap bm, defaultBack;

	public TodayGalleryAdapter(Context context) {
		mContext = context;

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// Uses the shorter screen side so the banner fits in either orientation; a 1080x1920
		// screen gives cells of 1080 by 540 pixels.
		if (dm.widthPixels > dm.heightPixels) {
			width = dm.heightPixels;
		}
		mParam = new Gallery.LayoutParams(width,
				(int) ((float) width * GALLERY_PICTURE_HEIGHT_RATE));
		leCarImageLoader = LeCarImageLoader.getInstance(context);
		leCarImageLoader
				.setDefaultAndErrorImgId(R.drawable.bg_jiazai, R.drawable.bg_jiazai);
	}

	// effectively endless so the gallery can keep cycling through the items
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public FoundVideoInfo getItem(int position) {
		// Returns null when there is no list or the folded index is past its end, for example
		// index 3 with only two videos.
		return null == mVideoList || position % num >= mVideoList.size() ? null : mVideoList.get(position % num);
	}

	@Override
	public long getItemId(int position) {
		return position % num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int index = position % num;
		if(null != mVideoList) {
			if(mVideoList.size() > index) {
				final FoundVideoInfo video = mVideoList.get(index);
				String imageUrl = null;
				ImageView img = null;
				if (null != video) {
					imageUrl = video.getImgeUrl();
						if (convertView == null) {
							img = new ImageView(mContext);
							convertView = img;
						} else
							img = (ImageView) convertView;
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setLayoutParams(mParam);
						leCarImageLoader.loadImage(imageUrl, img);
				}
				
			 }
		 }
		// Reached when there is no list, the index has no item, or the item is null; such cells
		// show the loading drawable instead of a cover.
		if(null == convertView) {
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(mParam);
			img.setImageResource(R.drawable.bg_jiazai);
			convertView = img;
		}

		// Binds the folded index, not the raw position, so a click resolves to the same item the
		// image came from.
		setOnClickEvent(convertView, index);
		return convertView;
	}

	public void setArrayList(List<FoundVideoInfo> mList) {
		mVideoList = mList;
		notifyDataSetChanged();
	}

	Runnable bitmapRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				bm = getBitMap(mContext, url);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	String url;

	/**
	 * Synchronized on the adapter so only one download runs at a time; it blocks on the network,
	 * so it has to run off the main thread.
	 */
	public synchronized Bitmap getBitMap(Context c, String url) {
		Bitmap bitmap = null;
		URL myFileUrl;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e1) {
			// A malformed URL yields the loading drawable instead of null.
			bitmap = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.bg_jiazai);
			return bitmap;
		}

		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			int len = conn.getContentLength();

			// A negative length means the response has no Content-Length; nothing is read then,
			// and null is returned.
			if (len >= 0) {
				byte[] imgData = new byte[len];
				byte[] temp = new byte[512];
				int readLen = 0;
				int destPos = 0;
				// Reads at most 512 bytes at a time and never past len, and stops early if the
				// stream ends, leaving the rest of imgData as zeros.
				while (destPos < len
						&& (readLen = is.read(temp, 0,
								Math.min(temp.length, len - destPos))) > 0) {
					System.arraycopy(temp, 0, imgData, destPos, readLen);
					destPos += readLen;
				}
				bitmap = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length);
			}

		} catch (IOException e) {

			// Any I/O failure after the URL is parsed also falls back to the loading drawable.
			bitmap = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.bg_jiazai);

		}

		return bitmap;
	}

	public int getDataCount() {
		return mVideoList == null ? 0 : mVideoList.size();
	}
	
	protected void setOnClickEvent(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final FoundVideoInfo video = getItem(position);
				if (video == null) {
					return;
				}
				String pageUrl = video.getPageUrl();
				
				//向跳转到在线播放页面传动播放页面链接
				Intent intent = new Intent();
				intent.setAction("com.drarono.scrollplay");
				intent.putExtra("playpage", pageUrl);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}
}
