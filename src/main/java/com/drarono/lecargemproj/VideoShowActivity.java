/*
 * Plays one local video file from FileConfig's video directory into a SurfaceView with a
 * MediaPlayer. Playback is set up each time the surface is created, then seeks to the static
 * playPosition. A one-second Timer posts to handleProgress while the video plays and the seekbar
 * is not pressed, and handleProgress maps the player position onto the seekbar and the time label.
 * Dragging the seekbar turns a percentage into milliseconds and seeks on release. Back releases
 * the player; other buttons open the landscape player with the current position, save a frame at
 * the current time as a picture, open the editor or show a delete dialog. onPause and onResume
 * pause and resume playback, and onDestroy cancels the timer, resets the position and releases the
 * player.
 */
package com.drarono.lecargemproj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.tools.FormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放界面，可以切换到全屏播放模式
 */
public class VideoShowActivity extends BaseActivity {
	/**
	 * One timer per activity: scheduled in setListeners, cancelled in onDestroy, and its
	 * background thread runs mTimerTask.
	 */
	private Timer mTimer = new Timer();
	protected static final String TAG = "VideoShowActivity";
	/**
	 * Static, so it is shared by every instance and can be set through the static setter before
	 * this screen's surface is created; back and onDestroy reset it to 0.
	 */
	private static int playPosition = 0;     //视频播放进度
	private Context mContext;
	
	private ImageView mBack;			//返回按钮
	private TextView mDelete;		//删除按钮
	private RelativeLayout mScreenShot;		//截屏按钮
	private RelativeLayout mUnlock;			//解锁按钮
	private RelativeLayout mEdit;			//编辑按钮
	private RelativeLayout mSave;			//保存按钮
	private ImageView fullScreenBtn;		//全屏按钮
	private LinearLayout mBackGround;		//显示底部布局
	private SurfaceView mSurfaceView;		//用于视频播放
	private SeekBar mSeekbar;				//进度条
	private TextView mShowTime;				//显示播放时长
	private AlertDialog mDialog;			//删除对话框
	
	 private MediaPlayer mVideoPlayer;			//视频播放
	 /**
	  * Set only when onPause actually stopped a playing video, so onResume restarts only what
	  * onPause paused.
	  */
	 private boolean mPausedInOnPause = false;	//onPause中暂停了播放
	
	/***********************************************************
	 * @Description: 获取可切换视频播放位置,供视频播放界面调用
	 * @param: void
	 * @return int 
	 **********************************************************/
	public int getPlayPosition() {
		return playPosition;
	}
	
	/***********************************************************
	 * @Description: 更新可切换视频播放位置,供视频播放界面调用
	 * @param: postion int
	 * @return void
	 **********************************************************/
	public static void setPlayPosition(int position) {
		Log.d(TAG, "set position : " + position);
		VideoShowActivity.playPosition = position;
	}
	
	/**********************************************************
	 * @Description: 活动创建初始化操作
	 * @param: savedInstanceState Bundle
	 * @return void
	 *********************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoshow);
		// Keeps the display on while this window is visible during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = getApplicationContext();
		// Only constructed here; the data source, display and start are done in play() once the
		// surface exists.
		mVideoPlayer = new MediaPlayer();
		findViews();			//绑定控件
		setListeners();			//设置监听器
	}

	/*********************************************************
	 * @Description: 活动恢复,输出当前播放位置
	 * @param: void
	 * @return void
	 *******************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume...");
		Log.d(TAG, "playPosition is : " + playPosition);
		// The player renders into this surface, so resuming is skipped when it is not valid; in
		// that case surfaceCreated calls play() again when the surface returns.
		if (mPausedInOnPause && mVideoPlayer != null && mSurfaceView.getHolder().getSurface().isValid()) {
			mVideoPlayer.start();
		}
		// Cleared in both branches so a later resume does not restart playback unless another
		// pause happens first.
		mPausedInOnPause = false;
	};

	/********************************************************
	 * @Description: 活动暂停操作
	 * @param: void
	 * @return void
	 *******************************************************/
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause...");
		if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
			mVideoPlayer.pause();
			mPausedInOnPause = true;
		}
	}

	/********************************************************
	 * @Description: 活动停止操作
	 * @param: void
	 * @return void
	 *******************************************************/
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop...");
	}

	/***********************************************************
	 * @Description: 活动彻底销毁,若播放器非空,则释放所占用资源
	 * @param: void
	 * @return void
	 *********************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
		// Stops the periodic ticks; a tick already running sees the null player below and returns
		// early.
		mTimer.cancel();
		setPlayPosition(0);//重置位置
		if (mVideoPlayer != null) {
			mVideoPlayer.stop();
			mVideoPlayer.release();
			// Nulling the field lets the timer task, handleProgress and later lifecycle calls tell
			// that the player is gone.
			mVideoPlayer = null;
		}
	};

	/***********************************************************
	 * @Description: 重新定义Back键操作,先释放资源,然后关闭视频播放活动
	 * @param: keyCode int
	 * @param: event KeyEvent
	 * @return boolean
	 *********************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases the player before default Back handling runs, so onDestroy then finds a null
		// player and skips a second release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyBack...");
			//释放资源
			if (mVideoPlayer != null) {
				mVideoPlayer.stop();
				mVideoPlayer.release();
				mVideoPlayer = null;
			}
			setPlayPosition(0); //重新设置位置
		}
		
		return super.onKeyDown(keyCode, event);
	};

	/***********************************************************
	 * @Description: 绑定控件
	 * @param: void
	 * @return void
	 *********************************************************/
	private void findViews() {
		mBack = (ImageView) findViewById(R.id.video_back_icon);
		fullScreenBtn = (ImageView) findViewById(R.id.fullscreen_icon);
		mScreenShot = (RelativeLayout) findViewById(R.id.secreenshot_layout);
		mUnlock = (RelativeLayout) findViewById(R.id.unlock_layout); 
		mEdit = (RelativeLayout) findViewById(R.id.edit_layout);
		mSave =(RelativeLayout) findViewById(R.id.save_layout);
		mDelete = (TextView)findViewById(R.id.delete_btn);
		mBackGround = (LinearLayout) findViewById(R.id.full_scroll_layout);
		// 191 of 255 leaves the bottom bar about 75% opaque.
		mBackGround.getBackground().setAlpha(191);

		mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);

		mSeekbar = (SeekBar) findViewById(R.id.video_seekbar);
		mShowTime = (TextView) findViewById(R.id.show_time);
	}

	/********************************************************
	 * @Description: 设置监听器
	 * @param: void
	 * @return void
	 *******************************************************/
	private void setListeners() {
		mBack.setOnClickListener(mListener);
		fullScreenBtn.setOnClickListener(mListener);
		mScreenShot.setOnClickListener(mListener);
		mUnlock.setOnClickListener(mListener);
		mEdit.setOnClickListener(mListener);
		mSave.setOnClickListener(mListener);
		mDelete.setOnClickListener(mListener);
		
		// A legacy surface type setting that newer platform versions ignore.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().addCallback(mVideoCallBack);
	    mSeekbar.setOnSeekBarChangeListener(mSeekBarHandler);
	    // First tick immediately, then one every 1000 ms.
	    mTimer.schedule(mTimerTask, 0, 1000); 
	}

	/************************************************************
	 * @Description: 点击事件监听器
	 *          1.全屏:跳转到横屏播放模式
	 *          2.返回：重置播放位置,关闭活动
	 *          3.截屏:实现截屏功能
	 *          4.编辑：跳转到视频编辑界面
	 *          5.删除：显示删除对话框
	 *********************************************************/
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_back_icon:
				setPlayPosition(0); //重新设置位置
				if (mVideoPlayer != null) {
					mVideoPlayer.stop();
					mVideoPlayer.release();
				}
				mVideoPlayer = null;
				VideoShowActivity.this.finish();
				break;

			case R.id.fullscreen_icon:
				Intent intent = new Intent();
				// Position in milliseconds; the landscape screen receives it as the
				// "videoPosition" extra.
				int position = mVideoPlayer.getCurrentPosition();
				Log.d(TAG, "finish playPosition is : " + position);
				intent.setClass(mContext, VideoShowLandActivity.class);
				intent.putExtra("videoPosition", position);
				VideoShowActivity.this.startActivity(intent);
				break;
			case R.id.secreenshot_layout:
				String path=FileConfig.StorageDir.SD_VIDEO_ROOT_PATH + "VID_20150805_164824.mp4";
				// getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000L; the
				// long literal keeps the product in long range, where an int product would
				// overflow after 2147483 ms (about 35.8 minutes). For example, 12345 ms becomes
				// 12345000 µs.
				Bitmap saveBmp=createVideoFrame(path, mVideoPlayer.getCurrentPosition() * 1000L);
				if(saveBmp!=null){
					String name="/mnt/sdcard/lecarvideo/a.bmp";
					savePic(saveBmp, name);
			        File fileTo=new File(name);
			        // savePic catches its own exceptions, so checking that the file exists is the
			        // only success check before the toast.
			        if(fileTo.exists()){
			        	Toast.makeText(mContext, "截图成功", Toast.LENGTH_SHORT).show();
			        }
				}
				break;
				
			case R.id.edit_layout:
				Intent intentE = new Intent();
				intentE.setClass(mContext, VideoEditActivity.class);
				VideoShowActivity.this.startActivity(intentE);
				break;
				
			case R.id.delete_btn:    //删除按钮
				   //删除对话框
				   mDialog = new AlertDialog.Builder(VideoShowActivity.this).create();
				   mDialog.show();
				   mDialog.getWindow().setContentView(R.layout.delete_dialog_layout);
				   RelativeLayout mCancel =(RelativeLayout) mDialog.getWindow().findViewById(R.id.cancel_layout);
				   // This local is the dialog's delete row and hides the mDelete field of the same
				   // name.
				   RelativeLayout mDelete = (RelativeLayout) mDialog.getWindow().findViewById(R.id.delete_layout);
				  
				   mCancel.setOnClickListener(new View.OnClickListener() {
					   @Override
					   public void onClick(View arg0) {
						   mDialog.dismiss();
					  }
				   });
				  
				  mDelete.setOnClickListener(new View.OnClickListener() {	
					   @Override
					   public void onClick(View arg0) {
						   mDialog.dismiss();
					  }
				   });
				   break;
			}
		}
	};
	
	/*********************************************************************
	 * @Description: 进度条监听器,负责实时监听进度条位置，设置播放位置
	 * @param: 	arg0 SeekBar 
	 * @param	 progress int
	 * @param	 formUser boolean
	 * @return void
	 ********************************************************************/
	private final SeekBar.OnSeekBarChangeListener mSeekBarHandler = new SeekBar.OnSeekBarChangeListener() {  
	    // mPosition keeps the milliseconds from the latest onProgressChanged, and duration caches
	    // the length so onStopTrackingTouch can compare the two.
	    private long mPosition = 0;  
	    private int duration;  
	  
	    @Override  
	    public void onStartTrackingTouch(SeekBar arg0) {  
	          
	    }  
	  
	    @Override  
	    public void onProgressChanged(SeekBar arg0, int progress, boolean fromuser) {  
	        if (mVideoPlayer != null) {  
	            duration = mVideoPlayer.getDuration();  
	            // Progress is read as a percentage: with duration 60000 ms and progress 25,
	            // mPosition becomes 15000 ms. A zero duration leaves the previous mPosition
	            // unchanged.
	            if (duration != 0)  
	                mPosition = (duration * progress) / 100;  
	        }  
	    }  
	    @Override  
	    public void onStopTrackingTouch(SeekBar seekBar) {  
	        if (mVideoPlayer != null){  
	            if (mPosition < duration){  
	                mVideoPlayer.seekTo((int) mPosition);  
	                Log.d(TAG, "player seek to " + mPosition);  
	            } else if (mPosition == duration && duration > 1) {  
	                mVideoPlayer.seekTo(duration - 1);  
	            }  
	        }   
	    }  
	};
	
	/*********************************************************************
	 * @Description: 视频播放监听器，负责监听surface状态的变化
	 * @param holder SurfaceHolder
	 * @param format int
	 * @param width int
	 * @param height int
	 * @return void
	 ********************************************************************/
	private final SurfaceHolder.Callback mVideoCallBack = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed >>>>>>>>>>>>>>> =");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated -- > enter !!!");
          // Each time the surface is created, play() restarts the file from the beginning, then
          // the player seeks to playPosition in milliseconds.
          if (playPosition >= 0) {
				try {
					play();
					mVideoPlayer.seekTo(playPosition);
				} catch (Exception e) {
					// An exception from play() or seekTo ends the callback without further
					// handling.
					return;
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Log.d(TAG, "surfaceChanged...");
		}
	};
	
	/*******************************************************
	 * @Description: 时间定时处理
	 * @param: void
	 * @return void
	 ******************************************************/
	TimerTask mTimerTask = new TimerTask() {  
	    @Override  
	    public void run() {  
	        // Runs on the Timer's thread, so it only posts a message; the views are updated in
	        // handleProgress on the main thread.
	        if (mVideoPlayer == null)  
	            return;  
	        // Skipping ticks while the seekbar is pressed keeps the user's drag from being
	        // overwritten.
	        if (mVideoPlayer.isPlaying() && mSeekbar.isPressed() == false) {  
	            handleProgress.sendEmptyMessage(0);  
	        }  
	    }  
	};
	
	/*******************************************************
	 * @Description: 时间定时处理UI更新
	 * @param: msg Message
	 * @return void
	 ******************************************************/
	Handler handleProgress = new Handler() {  
	    public void handleMessage(Message msg) {  
	        if (mVideoPlayer == null)  
	            return;  
	        int position = mVideoPlayer.getCurrentPosition();  
	        int duration = mVideoPlayer.getDuration();  
	  
	        if (duration > 0) {  
	            // Scales the position onto the seekbar range: with max 100, position 30000 and
	            // duration 120000, this gives 100*30000/120000 = 25.
	            long pos = mSeekbar.getMax() * position / duration;  
	            mSeekbar.setProgress((int) pos);  
	            // Integer division drops the milliseconds, so 30500 ms shows as 30 s.
	            long playS = position/1000;
	            long durationS = duration/1000;
	            mShowTime.setText(FormatUtil.formatSeconds(playS) + "/"+FormatUtil.formatSeconds(durationS));
	        }  
	    }  
	};
	
	/**
	 *  视频播放
	 */
	private void play() {
		try {
			// reset() returns the player to the idle state, which lets setDataSource run again on
			// every surface creation.
			mVideoPlayer.reset();
			mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mVideoPlayer.setDataSource(FileConfig.StorageDir.SD_VIDEO_ROOT_PATH + "VID_20150805_164824.mp4");
			// The display must be attached before start(), or the video plays without a picture.
			mVideoPlayer.setDisplay(mSurfaceView.getHolder());
			// prepare() blocks the calling thread, here the main thread, until the file is ready;
			// any failure is swallowed by the empty catch.
			mVideoPlayer.prepare();
			mVideoPlayer.start();
		} catch (Exception e) {
				
		}
	}
	
	/*
	 * 获取视频的缩略图
	 */
	private Bitmap createVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			String time=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// METADATA_KEY_DURATION is in milliseconds and getFrameAtTime uses microseconds. For a
			// 160000 ms video, 160000000 µs × 31 / 160 takes the frame at 31000000 µs, which is 31
			// s.
			long time2=Long.parseLong(time)*1000;
			Log.d(TAG, "time = "+time2);
			bitmap=retriever.getFrameAtTime(time2 * 31 / 160);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// Released in finally so the retriever is freed whether extraction succeeded or
				// threw.
				retriever.release();
			} catch (RuntimeException | IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	} 
	/*
	 * 获取视频指定时间(微秒)的画面
	 */
	private Bitmap createVideoFrame(String videoPath, long timeUs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// OPTION_CLOSEST returns the frame nearest the given time rather than the nearest sync
			// frame; any RuntimeException yields null.
			return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (RuntimeException ex) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
	}
	/*
	 * 把bitmap压缩成PNG格式后保存到指定文件
	 * bitmap 要保存的bitmap
	 * filename 要保存到的文件名
	 */
	private static void savePic(Bitmap b, String strFileName) {
		try {
			Log.d(TAG, "start savePic");
			// The parent directory must already exist, otherwise FileNotFoundException is caught
			// and nothing is written.
			FileOutputStream fos = new FileOutputStream(strFileName);
			Log.d(TAG, "strFileName = " + strFileName);
			if (null != fos) {
				// PNG is lossless, so the quality value 90 is ignored by compress().
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				Log.d("TAG", "save pic");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
