/*
 * Binds uploaded video entries to card rows that show a cover image, title, description, upload
 * date, and praise and comment counts. setListVideo supplies the data. getView reuses a tagged
 * ViewHolder, fills its views and wires four click targets. Like, comment, share and play clicks
 * all go to one OnUpVideoItemClickListener with the row position and the clicked view, so the
 * listener tells the actions apart by that view. Cover images are loaded through LeCarImageLoader
 * into a frame sized from the screen.
 */
package com.drarono.lecargemproj.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.datastructure.FoundUpVideoData;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.StringUtils;
import com.drarono.lecargemproj.tools.UIControlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpVideoAdapter extends BaseAdapter {
	private static final String TAG = "UpVideoAdapter";
	private Activity activity;
	/**
	 * Null until setListVideo is called; getCount then reports 0.
	 */
	private List<FoundUpVideoData> mVideoList;
	private static final float GALLERY_PICTURE_HEIGHT_RATE = 0.5f;
	private RelativeLayout.LayoutParams mParam = null;
	private LeCarImageLoader leCarImageLoader;
	private OnUpVideoItemClickListener upVideoItemClickListener;

	public UpVideoAdapter(Activity activity) {
		this.activity = activity;
		DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// Uses the shorter screen side, so a 1080x1920 screen gives covers of 1080 by 540 pixels
		// in either orientation.
		if (dm.widthPixels > dm.heightPixels) {
			width = dm.heightPixels;
		}
		mParam = new RelativeLayout.LayoutParams(width,
				(int) ((float) width * GALLERY_PICTURE_HEIGHT_RATE));
		leCarImageLoader = LeCarImageLoader.getInstance(activity);
		leCarImageLoader.setDefaultAndErrorImgId(R.drawable.bg_jiazai,
				R.drawable.bg_jiazai);
	}

	@Override
	public int getCount() {
		return mVideoList == null ? 0 : mVideoList.size();
	}

	@Override
	public FoundUpVideoData getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.upvideo_item,
					null);
			viewHolder.layoutDianZan = convertView.findViewById(R.id.layout_dianzan);
			viewHolder.layoutComment = convertView.findViewById(R.id.layout_comment);
			viewHolder.layoutPlayVideo = convertView.findViewById(R.id.layout_playvideo);
			viewHolder.mPlay = (ImageView) convertView.findViewById(R.id.upvideo_item_play);
			viewHolder.mImage = (ImageView) convertView.findViewById(R.id.upvideo_item_image); //封面图 
			viewHolder.mHeadTitle = (TextView) convertView.findViewById(R.id.upvideo_image_title);
			viewHolder.mHeadLength = (TextView) convertView.findViewById(R.id.upvideo_time);
			viewHolder.mPraise = (TextView) convertView.findViewById(R.id.count_zan);
			viewHolder.mComment = (TextView) convertView.findViewById(R.id.count_comment);
			viewHolder.mShare = convertView.findViewById(R.id.img_fenxiang_my_share);
			viewHolder.mVideoDescription = (TextView) convertView.findViewById(R.id.upvideo_description);
			viewHolder.mBackground = (RelativeLayout)convertView.findViewById(R.id.up_info_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FoundUpVideoData info = this.mVideoList.get(position);
		
		//设置背景 半透明
		viewHolder.mBackground.getBackground().setAlpha(204);

		viewHolder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.mImage.setLayoutParams(mParam);
		leCarImageLoader.loadImage(info.getCoverImageUrl(), viewHolder.mImage);
		
		//设置视频标题
		String title = info.getVideoTitle();
		if (StringUtils.isNotEmpty(title)) {
			// Titles longer than 28 characters keep their first 27 plus an ellipsis, so a
			// 40-character title shows as 30 characters.
			if (title.length() > 28) {
				viewHolder.mHeadTitle.setText(title.substring(0, 27) + "..."); //设置默认显示的字符串个数
			} else {
				viewHolder.mHeadTitle.setText(title);
			}
		} else {
			viewHolder.mHeadTitle.setText("暂无标题");
		}
		//设置视频描述
		String Description = info.getDescription();
		// Non-empty descriptions go through the channel-name formatter before they are displayed.
		if(StringUtils.isNotEmpty(Description)){
			Description = UIControlUtils.TextFormatUtils.getFormatChannelName(Description);
			viewHolder.mVideoDescription.setText(Description);
		}else{
			viewHolder.mVideoDescription.setText("暂无描述");
		}
		
		String videoDate = info.getVideoDate();
		String time = "";
		if (StringUtils.isNotEmpty(videoDate)) {        
			// 转换为时间
			Date nowTime = new Date(Long.valueOf(videoDate + "000"));
			
			// 设置格式化字符串
			SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd");
			
			time = sdFormatter.format(nowTime);
		}
		Slog.i(TAG, "ZC 获取到视频评论数：" + info.getReplyCount());
		// When the date is missing or empty, time stays "" and the date text is left blank.
		viewHolder.mHeadLength.setText(time);
		String supportCount = String.valueOf(info.getSuportCount());
		viewHolder.mPraise.setText(supportCount);
		String comm = String.valueOf(info.getReplyCount());
		viewHolder.mComment.setText(comm);
		
		//设置点赞点击事件
		viewHolder.layoutDianZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upVideoItemClickListener != null) {
					upVideoItemClickListener.onUpVideoItemClick(position, v);
				}
			}
		});
		
		//设置评论点击事件
		viewHolder.layoutComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upVideoItemClickListener != null) {
					upVideoItemClickListener.onUpVideoItemClick(position, v);
				}
			}
		});
		
		//设置分享点击事件
		viewHolder.mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upVideoItemClickListener != null) {
					upVideoItemClickListener.onUpVideoItemClick(position, v);
				}
			}
		});
		
		//设置播放点击事件
		viewHolder.layoutPlayVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (upVideoItemClickListener != null) {
					upVideoItemClickListener.onUpVideoItemClick(position, v);
				}
			}
		});
		
		return convertView;
	}
	
	public OnUpVideoItemClickListener getUpVideoItemClickListener() {
		return upVideoItemClickListener;
	}
	
	public void setUpVideoItemClickListener(OnUpVideoItemClickListener upVideoItemClickListener) {
		this.upVideoItemClickListener = upVideoItemClickListener;
	}

	private static class ViewHolder {
		ImageView mImage;
		ImageView mPlay;
		TextView mHeadTitle;
		TextView mHeadLength;
		TextView mPraise;
		TextView mComment;
		TextView mVideoDescription;
		
		View mShare;
		RelativeLayout mBackground;
		
		View layoutDianZan;
		View layoutComment;
		View layoutPlayVideo;
	}

	public void setListVideo(List<FoundUpVideoData> list) {
		mVideoList = list;
		notifyDataSetChanged();
	}

	public interface OnUpVideoItemClickListener {
		/**
		 * Receives the bound row position and the exact view clicked, which is that row's like,
		 * comment, share or play view.
		 */
		void onUpVideoItemClick(int postion, View view);
	}
}
