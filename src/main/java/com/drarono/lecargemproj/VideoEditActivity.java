/*
 * Lets the user pick a time range of a local video, cut it with a native library, and either save
 * the clip or upload and share it. The source LocalVideoInfo arrives in the launching Intent.
 * onCreate builds a RangeSeekBar whose thumbs set editStart, editEnd and editTime, while
 * ThreadTask keeps decoding the frame at editTime into the preview. Saving and sharing both call
 * the native setModify and then read getResult, writing to a fresh numbered path from
 * getOutVideoPath. Sharing then reads the new file's metadata, opens the share panel, queues an
 * upload, and finishes the share from VideoObject status events delivered by EventBus.
 */
package com.drarono.lecargemproj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.constants.ShareConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.VideoObject;
import com.drarono.lecargemproj.net.UploadVideoToBJAPI;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.DisplayUtils;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UIControlUtils;
import com.drarono.lecargemproj.upload.UploadManger;
import com.drarono.lecargemproj.upload.UploadServiceDraroNo;
import com.drarono.lecargemproj.widget.LoadProgressDialog;
import com.drarono.lecargemproj.widget.RangeSeekBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频编辑
 * 
 */
public class VideoEditActivity extends Activity implements
		RangeSeekBar.OnRangeSeekBarChangeListener<Long>,
		ShareCenter.OnShareItemClickListener, ShareCenter.OnShareVideoEditListener{

	private static final String TAG = "VideoEditActivity";
	private static final long SEEK_MIN_VALUE = 0;
	private static final int SEEKBAR_BG_SIZE = 10;
	private static final long PREVIEW_UPDATE_ROUND_TIME = 500;// 预览原视频，播放时间间隔(毫秒)

	/**
	 * Message code the hide timer posts, so the time label is hidden on the main thread.
	 */
	private static final int HIDE_CUT_TIME_LAYOUT = -1;

	private TextView mCutSave;// 保存
	private TextView mCutShare;// 分享
	private ImageView mBack;// 返回
	private TextView tvTitle;
	private ImageView imgPreView;// 预览
	private Context mContext;
	private ThreadTask loopTask;

	/**
	 * Last position of the left thumb in ms; set only while that thumb is pressed.
	 */
	private long startPosition;
	/**
	 * Video length in ms, also the upper bound of the seek bar and the divisor that places the
	 * time label.
	 */
	private long totalLength;

	private View layoutCutTime;
	private TextView textCutTime;// 截取时间
	private LocalVideoInfo sourceVideoInfo;
	private LocalVideoInfo outputVideoInfo;
	private String playPath;

	/**
	 * Bound to the main looper because it is created with the activity; the Timer in resetCutTime
	 * posts here since the label may only be touched on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (HIDE_CUT_TIME_LAYOUT == msg.what) {
				textCutTime.setVisibility(View.INVISIBLE);
			}

		};

	};
	/**
	 * Current selection in ms, updated on every seek bar change; editEnd starts at the full length
	 * so an untouched bar selects the whole video.
	 */
	private long editStart;
	private long editEnd;
	/**
	 * Selection of the last save attempt, compared on the next save to refuse an identical cut.
	 */
	private long edtStartLast;
	private long editEndLast;
	private Timer timer;
	private int screenWidth;
	/**
	 * Only ever set to 0 in this class, so any positive upload progress passes the check in
	 * onEventMainThread.
	 */
	private int lastProgress = 0;
	private boolean hasPlayed = false;
	private LoadProgressDialog mProgress;
	private UploadManger uploadManager;
	/**
	 * Set when the user confirms the upload form; tells the success event to go on and share.
	 */
	private boolean isNeedShare = false;

	private ShareCenter.ShareMedia mSharaMedia;
	private ShareCenter mShareCenter;
	private ProgressDialog mProgressDialog;
	/**
	 * Preview position in ms, written on the UI thread by the seek bar and read by ThreadTask; 0
	 * or less makes the preview request a representative frame.
	 */
	private Long editTime = 0L;
	/**
	 * Only completion code -104 is reported to the user; other codes pass silently.
	 */
	private SocializeListeners.SnsPostListener mPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA arg0, int eCode, SocializeEntity arg2) {
			if (eCode == -104) {
				ToastUtils.showToast(VideoEditActivity.this, "分享失败");
			}

		}
	};

	/**
	 * 分享保存的视频
	 * 
	 * @param filePath
	 */
	private void shareVideo(String filePath) {

		// The dialog stays up until GetVideoObjectTask finishes reading the clip's metadata.
		showProgressDialog("视频信息读取中...");
		GetVideoObjectTask task = new GetVideoObjectTask(filePath);
		task.execute();
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog(String message) {
		// Built once and reused; hideProgressDialog only cancels it, so later calls just swap the
		// message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	private void resetProgress() {
		lastProgress = 0;
	}

	/**
	 * Also clears lastProgress, the same as resetProgress.
	 */
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
		lastProgress = 0;
	}

	/**
	 * Drops the instance so the next showProgress builds a new dialog with the new cancel
	 * listener.
	 */
	private void hideProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress = null;
		}
	}

	private void showProgress(Context c, int titleTextSource,
			int cancelTextSource,
			LoadProgressDialog.OnCancelLoadListener onCancelLoadListener) {
		// An existing dialog keeps its first titles and listener; the arguments apply only when it
		// is created.
		if (mProgress == null) {
			mProgress = new LoadProgressDialog(c, titleTextSource,
					cancelTextSource, onCancelLoadListener);
		}
		// 设置dialog位置
		final Window dialogWindow = mProgress.getWindow();
		final WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Full-height window with centered content.
		lp.height = (int) WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);

		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoedit);
		// Order matters: findViews provides tvTitle, which initData fills, and initData must set
		// sourceVideoInfo before initSeekBar and the preview thread read it.
		findViews();
		initData();
		initSeekBar();

		// 视频预览线程
		try {
			// The retriever opens the file in the constructor; the exceptions it may raise are
			// only logged, and then no preview thread runs.
			loopTask = new ThreadTask(sourceVideoInfo, imgPreView);
			loopTask.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The guard avoids registering twice; events reach this activity only between onStart and
		// onStop.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void initData() {
		// The caller must put a LocalVideoInfo under the key "video"; everything below depends on
		// it.
		sourceVideoInfo = (LocalVideoInfo) getIntent().getSerializableExtra(
				"video");

		playPath = sourceVideoInfo.getFilePath();
		String fileName = FileUtil.getFileNameByPath(sourceVideoInfo
				.getFilePath());
		tvTitle.setText(UIControlUtils.TextFormatUtils
				.getFormatVideoName(fileName));
		mShareCenter = new ShareCenter(this, true);
		mShareCenter.setOnShareItemClickListener(this);
		uploadManager = UploadServiceDraroNo
				.getUploadManager(getApplicationContext());
		// Replaced on every seek change by resetCutTime.
		timer = new Timer();

		screenWidth = DisplayUtils.getScreenWidth(VideoEditActivity.this);
	}

	/**
	 * 获取编辑后的文件名
	 * 
	 * @param sourcePath
	 *            原文件的完整路径
	 * @return
	 */
	private String getOutVideoPath(String sourcePath) {
		// Picks the next free _V number. Every .mp4 under the video root whose name, up to and
		// including the last _V, matches this source has its number read, and the result is one
		// past the highest. For source clip.mp4 with clip_V1.mp4 and clip_V3.mp4 present, num ends
		// at 4 and the path is root + clip_V4.mp4; with none present it is clip_V1.mp4.
		String fileNameSourceToSave;// 处理的原文件的名称
		File sourceFile = new File(sourcePath);// 原视频文件
		String sourceName = sourceFile.getName();
		Slog.i(TAG, "ZC getOutVideoPath,sourceName:" + sourceName);
		// 新视频编号
		int num = 1;

		String videoRootPath = FileConfig.StorageDir.SD_VIDEO_ROOT_PATH;
		File root = new File(videoRootPath);
		ArrayList<File> files = new ArrayList<File>();
		// The source name must contain .mp4, otherwise substring throws. A source named
		// clip_V2.mp4 yields the prefix clip_V2_V, so its cuts become clip_V2_V1.mp4 and up.
		fileNameSourceToSave = sourceName
				.substring(0, sourceName.indexOf(".mp4"))
				+ "_V";// 处理的原文件的名称（不带_Vx）
		Slog.i(TAG, "ZC 处理文件fileNameSourceToSave：" + fileNameSourceToSave);
		// FileUtil.getAllFiles fills files with what it finds under root; only those names count
		// toward the number.
		FileUtil.getAllFiles(root, files);
		for (File f : files) {
			String fileName = f.getName();

			Slog.i(TAG, "ZC 遍历文件，fileName:" + fileName);

			if (fileName.endsWith(".mp4")) {
				if (getVideoNameWithoutNum(fileName)
						.equals(fileNameSourceToSave)) {
					int Vnum = getVideoNum(fileName);
					Slog.i(TAG, "ZC 遍历文件，num:" + Vnum);
					if (Vnum >= num) {
						num = Vnum + 1;
					}
				}
			}
		}

		String realName = sourceName.substring(0,
				sourceName.lastIndexOf(".mp4"));
		String endName = "V" + num;

		StringBuilder target = new StringBuilder(
				FileConfig.StorageDir.SD_VIDEO_ROOT_PATH);
		target.append(realName);
		target.append("_");
		target.append(endName);
		target.append(".mp4");

		return target.toString();

	}

	/**
	 * 获取没带number的名称
	 * 
	 * @param fileName
	 * @return
	 */
	private String getVideoNameWithoutNum(String fileName) {
		String name;
		// Names without _V return their stem, so they never match a prefix ending in _V; with it
		// the result keeps _V, e.g. clip_V3.mp4 gives clip_V.
		int end = fileName.lastIndexOf("_V");
		if (end == -1) {
			name = fileName.substring(0, fileName.lastIndexOf(".mp4"));
		} else {
			Slog.i(TAG, "ZC end:" + end);
			name = fileName.substring(0, end + 2);
		}
		return name;
	}

	/**
	 * 获取文件名中的编号
	 * 
	 * @return
	 */
	private int getVideoNum(String fileName) {
		// clip_V3.mp4 gives 3; text between _V and .mp4 that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		int start = fileName.lastIndexOf("_V");
		int end = fileName.lastIndexOf(".mp4");
		if (start >= 0 && end >= 0) {
			return Integer.valueOf(fileName.substring(start + 2, end));
		}
		return 0;
	}

	/**
	 * 初始化编辑条
	 */
	private void initSeekBar() {
		// The duration stored in the passed info is only a fallback; the file's own metadata, when
		// present, wins.
		totalLength = sourceVideoInfo.getDuration();// 用本地交互的时长

		String filePath = sourceVideoInfo.getFilePath();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);
		String tmp = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (!TextUtils.isEmpty(tmp)) {
			totalLength = Long.parseLong(tmp);
		}
		try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }

		editEnd = totalLength;

		// The bar works directly in milliseconds from 0 to totalLength.
		RangeSeekBar<Long> seekBar = new RangeSeekBar<Long>(SEEK_MIN_VALUE,
				totalLength, VideoEditActivity.this);
		seekBar.setOnRangeSeekBarChangeListener(this);
		ViewGroup layout = (ViewGroup) findViewById(R.id.edit_control);
		layout.addView(seekBar);

		// Thumbnails load off the main thread and are handed to the bar when ready.
		SeekBarBGTask task = new SeekBarBGTask(seekBar);
		task.execute(sourceVideoInfo);
    }

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.videoedit_title);
		imgPreView = (ImageView) findViewById(R.id.videoedit_show);
		mBack = (ImageView) findViewById(R.id.videoedit_back);
		mCutSave = (TextView) findViewById(R.id.edit_cut);
		mCutShare = (TextView) findViewById(R.id.share_my_cut_video);

		layoutCutTime = (View) findViewById(R.id.layout_cut_time);
		textCutTime = (TextView) findViewById(R.id.text_cut_time);// 显示时间

		mBack.setOnClickListener(mListener);
		mCutSave.setOnClickListener(mListener);
		mCutShare.setOnClickListener(mListener);
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
			Long minValue, Long maxValue) {

		// Runs for any value change; editStart and editEnd follow the bar whatever moved it.
		resetCutTime(minValue, maxValue);
		editStart = minValue;
		editEnd = maxValue;
		RangeSeekBar.Thumb t = bar.getPressedThumb();

		// editTime, and for the left thumb also startPosition, change only while a thumb is
		// pressed, so the preview shows the frame under the thumb being dragged.
		if (t != null) {
			Long moveLength = 0L;
			if (t.equals(RangeSeekBar.Thumb.MIN)) {
				moveLength = minValue;
				startPosition = moveLength;
			} else if (t.equals(RangeSeekBar.Thumb.MAX)) {
				moveLength = maxValue;
			}
			editTime = moveLength;
		}

	}


	@SuppressWarnings("unused")
	public void onEventMainThread(VideoObject video) {
		// 上传有关的事件
		int mUploadStatus = video.getStatus();
		switch (mUploadStatus) {
		case 3:
			hideProgress();
			resetProgress();
			ToastUtils.showToast(VideoEditActivity.this, "上传成功");
			// 分享出去，百杰
			if (isNeedShare) {
				new UploadVideoToBJAPI(VideoEditActivity.this)
						.uploadVideoToBaijie(video, new BaiJieResponseListener());

				// For YI_CHE_VIDEO the share ends after the UploadVideoToBJAPI call and the toast;
				// no ShareCenter.share is made.
				if (mSharaMedia == ShareCenter.ShareMedia.YI_CHE_VIDEO) {
					ToastUtils.showToast(VideoEditActivity.this, "分享成功");
					return;
				}

				ShareConfig config = new ShareConfig();
				config.title = video.getDescription();
				config.content = "";
				// Link built from the uploaded video's id.
				config.videoUrl = getShareVideoContent(video.getVideoId());
				config.shareType = 5;
				config.user = PreferencesUtil.getCurrentInstance().getString(
						"UserName");
				mShareCenter.share(mSharaMedia, config, mPostListener);
			}
			break;
		case 1:
			hideProgress();
			resetProgress();
			ToastUtils.showToast(VideoEditActivity.this, "上传失败");
			break;

		case 2:
			int totalSize = video.getTotalSize();
			// Max is updated only when the reported total changes.
			if (mProgress != null && mProgress.getMax() != totalSize) {
				mProgress.setMax(totalSize);
			}

			int progress = video.getProgress();
			if (mProgress != null && progress > lastProgress) {
				mProgress.setProgress(progress);
			}
			break;

		default:
			break;
		}
	}

	private void cutVideo(int begin, int during, String originname,
			String targetname) {

		// setModify does the cut natively and getResult is read after it; 1 counts as success.
		setModify(begin, during, originname, targetname);

		String msg;
		if (getResult() == 1) {
			msg = getResources().getString(R.string.cut_video_success);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
			// 发送广播
			Intent intent = new Intent(ADDPOHTOACTION);
			VideoEditActivity.this.sendBroadcast(intent);
		} else {
			
			msg = getResources().getString(R.string.cut_video_fail);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 重新设置时间
	 */
	private void resetCutTime(long min, long max) {

		// The label shows whole seconds, while the thumb values are in ms.
		String time = secondTotime(min / 1000) + "-"
				+ secondTotime(max / 1000);

		// 动态移动时间条
		float moveLength = (min + max) / 2;
		// Centers the label over the middle of the selection. For min 10000 and max 30000 of 60000
		// ms, on a 1080 px screen with a 200 px label, moveLength 20000 gives toX 360, then 100 -
		// 360 = -260. Since 260 > 0 and 260 + 200 < 1080, scrollTo(-260, y) shifts the content 260
		// px right. Positions that would push the label past either edge leave the scroll where it
		// was.
		float moveRate = (float) moveLength / (float) (totalLength);
		int toX = (int) (DisplayUtils.getScreenWidth(this) * moveRate);
		toX = textCutTime.getWidth() / 2 - toX;

		float cutTimeX = textCutTime.getY();
		float width = textCutTime.getWidth();
		if (-toX > 0 && (-toX + width) < screenWidth) {
			layoutCutTime.scrollTo(toX, (int) cutTimeX);
		}

		textCutTime.setText(time);

		textCutTime.setVisibility(View.VISIBLE);

		// 移除之前的时间管理
		timer.cancel();
		timer = null;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(HIDE_CUT_TIME_LAYOUT);
			}
		}, 2000);
	}

	/**
	 * 把秒转换为 时：分：秒 00：00：00
	 * 
	 * @param time
	 * @return
	 */
	private String secondTotime(long time) {
		// 3725 s gives hour 1, minute 62 - 60 = 2 and second 5, formatted 01:02:05; under an hour
		// it is mm:ss, e.g. 45 s gives 00:45.
		String finaltime = null;
		// 小时数,1小时=3600秒
		int hour = (int) time / 3600;
		// 除去小时0-59秒时间
		int minute = (int) (time / 60 - hour * 60);
		// 除去小时和分钟的秒数
		int second = (int) (time - minute * 60 - hour * 60 * 60);
		if (hour > 0) {
			finaltime = String.format("%1$,02d:%2$,02d:%3$,02d", hour, minute,
					second);
		} else if (minute > 0) {
			finaltime = String.format("%1$,02d:%2$,02d", minute, second);
		} else {
			finaltime = String.format("%1$,02d:%2$,02d", minute, second);
		}

		return finaltime;
	}

	/**
	 * Implemented in the native library loaded below; callers pass start and length in whole
	 * seconds, the source path and the output path.
	 */
	public native void setModify(int startTime, int during, String originname,
			String targetname);

	/**
	 * Read right after setModify; callers treat 1 as a successful cut.
	 */
	public native int getResult();

	static {
		Log.d(TAG, "load library...");
		// Runs when the class initializes, before any native call; a missing library makes this
		// throw UnsatisfiedLinkError.
		System.loadLibrary("video");
	}

	/**
	 * Loads SEEKBAR_BG_SIZE evenly spaced frames for the bar background.
	 */
	private class SeekBarBGTask extends
			AsyncTask<LocalVideoInfo, Drawable, ArrayList<Drawable>> {

		private RangeSeekBar<Long> seekBar;

		public SeekBarBGTask(RangeSeekBar<Long> seekBar) {
			this.seekBar = seekBar;
		}

		@Override
		protected ArrayList<Drawable> doInBackground(LocalVideoInfo... params) {

			ArrayList<Drawable> dataList = new ArrayList<Drawable>();
			LocalVideoInfo info = params[0];
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(info.getFilePath());

			Bitmap bitmap;
			// Uses the duration stored in the info, not the metadata. For 60000 ms the frames are
			// at 0, 6000 ... 54000 ms, multiplied by 1000 because getFrameAtTime takes
			// microseconds.
			long duration = info.getDuration();
			for (int i = 0; i < SEEKBAR_BG_SIZE; i++) {
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				bitmap = retriever.getFrameAtTime(duration / SEEKBAR_BG_SIZE
						* i * 1000);
				// A null frame is still wrapped and added, so the list holds ten entries whenever
				// the loop completes.
				Drawable drawable = new BitmapDrawable(bitmap);
				dataList.add(drawable);
			}
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			return dataList;
		}

		@Override
		protected void onPostExecute(ArrayList<Drawable> result) {
			super.onPostExecute(result);
			// Runs on the main thread, where handing the list to the bar is allowed.
			seekBar.setBgDataList(result);
		}
	}

	/**
	 * Preview loop on its own thread; it owns a MediaMetadataRetriever for the source and posts
	 * frames to the UI through ThreadHandler.
	 */
	private class ThreadTask extends Thread {

		/**
		 * volatile so that stopLoop, called from the UI thread, is seen by the loop.
		 */
		private volatile boolean loop = true;
		private MediaMetadataRetriever retriever;
		private ThreadHandler handler;

		private ThreadTask(LocalVideoInfo info, ImageView img)
				throws IllegalArgumentException, IllegalStateException,
				IOException {

			retriever = new MediaMetadataRetriever();
			// Created on the thread that constructs the task, the main thread in onCreate, so
			// handleMessage runs there.
			handler = new ThreadHandler(img);
			retriever.setDataSource(info.getFilePath());
		}

		/**
		 * Decodes a frame at editTime and posts it to the UI once per PREVIEW_UPDATE_ROUND_TIME
		 * until stopLoop is called.
		 */
		public void run() {
			super.run();

			while (loop) {

				retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

				// A negative time asks getFrameAtTime for a representative frame, which covers the
				// case before any thumb has been dragged; -1 times 1000 stays negative.
				if (editTime <= 0) {
					editTime = -1L;
				}
				Bitmap bitmap = retriever.getFrameAtTime(editTime * 1000);

				// The bitmap crosses to the UI thread inside the message.
				handler.obtainMessage(ThreadHandler.MSG_UPDATE, bitmap)
						.sendToTarget();

				try {
					Thread.sleep(PREVIEW_UPDATE_ROUND_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reached only after stopLoop, once the current sleep of up to 500 ms ends.
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		}

		@Override
		public synchronized void start() {
			// Thread.start may run only once, so this preview cannot be restarted on the same
			// object after stopLoop.
			loop = true;
			super.start();
		}

		public void stopLoop() {
			loop = false;
		}

		@SuppressLint("HandlerLeak")
		private class ThreadHandler extends Handler {

			private static final int MSG_UPDATE = 0;
			private ImageView img;

			private ThreadHandler(ImageView img) {
				this.img = img;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_UPDATE:
					Bitmap bitmap = (Bitmap) msg.obj;
					img.setImageBitmap(bitmap);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * 获取视频对象
	 */
	private class GetVideoObjectTask extends
			AsyncTask<String, Integer, LocalVideoInfo> {
		/**
		 * The path comes from the constructor; execute() is called with no arguments.
		 */
		private String videoFilePath;

		public GetVideoObjectTask(String filePath) {
			videoFilePath = filePath;
		}

		@Override
		protected LocalVideoInfo doInBackground(String... params) {
			LocalVideoInfo videoInfo;
			File sourceFile = new File(videoFilePath);
			videoInfo = new LocalVideoInfo();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			String absPath = sourceFile.getAbsolutePath();
			videoInfo.setFilePath(absPath);
			// Date and start time are parsed from the file by FileUtil; duration is set only when
			// the metadata has one.
			videoInfo.setDate(FileUtil.parsFileNameDate(sourceFile));
			videoInfo.setStartTime(FileUtil.parsFileStartTime(sourceFile));
			retriever.setDataSource(absPath);
			String tmp = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			if (!TextUtils.isEmpty(tmp)) {
				Long duration;
				duration = Long.parseLong(tmp);
				videoInfo.setDuration(duration);
			}
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			return videoInfo;
		}

		@Override
		protected void onPostExecute(LocalVideoInfo videoInfo) {
			super.onPostExecute(videoInfo);
			// 显示分享框
			outputVideoInfo = videoInfo;
			hideProgressDialog();
			mShareCenter.show();
		}
	}

	private final class BaiJieResponseListener implements
			JsonModelRequest.ResponseListener<Result> {

		@Override
		public void onResponse(String uri, List<Result> data) {
			// Null or empty replies are ignored, and neither status branch takes any action.
			if (data == null || data.size() == 0) {
				return;
			}
			Result r = data.get(0);
			if (r.getStatus() < 0) {
				// 百杰上传失败
			} else {
				// 百杰上传成功
			}
		}

		@Override
		public void onErrorResponse() {

		}
	}

	@Override
	public void OnShareItemClick(ShareCenter.ShareMedia media) {
		// Remembered for the share that follows a successful upload.
		mSharaMedia = media;
		mShareCenter.showUploadVideo(media, VideoEditActivity.this);
	}

	@Override
	public void OnShareVideoEditSuc(String title, String description,
			int categoryId, String tag, int uploadType) {
		VideoObject vo = new VideoObject();
		// 点击确认
		String[] s = outputVideoInfo.getFilePath().split("/");
		String titleReal = s[s.length - 1];
		vo.setTitle(titleReal);
		vo.setCategoryId(categoryId);
		vo.setDescription(description);
		vo.setTag(tag);
		vo.setUploadType(uploadType);
		long time = System.currentTimeMillis();
		vo.setTime(time);
		// Duration in ms, narrowed to int.
		vo.setDuration((int) outputVideoInfo.getDuration());
		vo.setLocalPath(outputVideoInfo.getFilePath());
		// Starts at status 2, the value onEventMainThread treats as progress.
		vo.setStatus(2);
		isNeedShare = true;
		showProgress(this, R.string.text_upload_title, R.string.cancel,
				new LoadProgressDialog.OnCancelLoadListener() {

					@Override
					public void onCancel() {
						Slog.i(TAG, "ZC 点击取消保存onCancel");
						// Cancel closes and drops the dialog, then asks the upload manager to
						// cancel.
						mProgress.cancel();
						mProgress = null;
						uploadManager.cancel(true);
						resetProgress();
					}
				});

		// Progress and the final result arrive later as VideoObject events on the main thread.
		uploadManager.addNewUpload(vo);
	}

	@Override
	public void OnShareVideoEditFail(String errorMessage) {
		// No upload follows, so a later success event will not share.
		isNeedShare = false;
	}

	/**
	 * 返回视频分享URL
	 * 
	 * @param videoId
	 * @return
	 */
	private String getShareVideoContent(int videoId) {
		return mShareCenter.getShareVideoContent(videoId);
	}

	@Override
	protected void onDestroy() {
		// Lets the preview thread end and release its retriever.
		loopTask.stopLoop();
		super.onDestroy();
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.videoedit_back:
				finish();// 退出
				break;
			case R.id.edit_cut:
				// 停止预览
				loopTask.stopLoop();
				// 保存视频
				try {
					// Stopping the preview lasts for the rest of this activity; the new path is
					// computed even when the cut is refused as a repeat.
					String originname = sourceVideoInfo.getFilePath();
					String targetname = getOutVideoPath(originname);

					// A repeat has the same start, end and source as the last save attempt; the
					// last values are recorded afterwards whether or not a cut ran.
					if (edtStartLast == editStart && editEndLast == editEnd
							&& originname.equals(editSourceFileLast)) {
						ToastUtils.showToast(VideoEditActivity.this,
								R.string.alert_cut_video_repeat);
					} else {
						// Start and length are converted from milliseconds to whole seconds by
						// truncation. For example, 12999 ms becomes 12.
						cutVideo((int) editStart / 1000, (int) (editEnd - editStart) / 1000,
								originname, targetname);
					}

					edtStartLast = editStart;
					editEndLast = editEnd;
					editSourceFileLast = originname;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.share_my_cut_video:
				loopTask.stopLoop();
				// 生成的文件地址
				String targetVideoName = "";
				try {
					String originname = sourceVideoInfo.getFilePath();
					targetVideoName = getOutVideoPath(originname);
					// Sharing always cuts a new numbered file, without the repeat check used by
					// save; getResult decides even if the try block threw.
					setModify((int) editStart / 1000, (int) (editEnd - editStart) / 1000,
							originname, targetVideoName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 剪切成功
				if (getResult() == 1) {
					// Success continues asynchronously: metadata, share panel, form, then upload.
					shareVideo(targetVideoName);
				} else {
					String msg;
					msg = getResources().getString(R.string.cut_video_fail);
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();

				}

				break;
			}
		}
	};
	/**
	 * Source path of the last save, compared alongside edtStartLast and editEndLast.
	 */
	private String editSourceFileLast;
	/**
	 * Action of the broadcast sent after a successful save.
	 */
	private String ADDPOHTOACTION = "com.drarono.add.newphoto";



}
