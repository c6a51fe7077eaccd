/*
 * Shows a live video preview from a recorder that is reached over HTTP on port 8090 at
 * RecorderConfig.IP, and lets the user take snapshots, switch between small and full-screen
 * playback and move to other screens. Each HTTP request runs on a new background thread through
 * getFromUrl, which reads the JSON Code and posts a message to mVideoHandler so that UI changes
 * happen on the main thread. A successful start message opens the Vitamio player on the surface
 * and starts a one-second timer that polls the preview status. onPause cancels the timer and asks
 * for a stop, the player is released only once the stop is confirmed, and onResume presses the
 * replay button again. The shared startStopVideo flag is set just before each request thread
 * starts, and decides whether the phone's IP is added to the URL.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;
import io.vov.vitamio.Vitamio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * 录像机主界面.
 */
public class VideoRecorder1 extends Activity {

	/**
	 * Also sent as the "from" extra when opening the file manager.
	 */
	protected static final String TAG = "VideoRecorder1"; //activity tag
	private Context mContext ; //저장문맥정보
	//拍照、开始/停止视频源、播放地址、查询预览状态
	private final String urlCapturePic = "http://" + RecorderConfig.IP + ":8090/realtimereview/snapshot"; //拍照
	/**
	 * key and value are read only by setPutParameters, which joins them into a single key=value
	 * query.
	 */
	private String key = null;
	private String value = null;
	/**
	 * The stream address the MediaPlayer opens. It is separate from the HTTP control URLs, which
	 * only switch the recorder's source on and off.
	 */
	private String playUrl = "udp://@:5000";
	private final String startVideoUrl = "http://" + RecorderConfig.IP + ":8090/realtimereview/start"; //표본신호 시작req_string
	private final String stopVideoUrl = "http://" + RecorderConfig.IP + ":8090/realtimereview/stop"; //표본신호 끝req_string
	public final String getPlayingUrl = "http://" + RecorderConfig.IP + ":8090/realtimereview/preview"; //查询预览状态
	//消息
	private final int STARTOK = 6677; //表本시작
	private final int STARTFAIL = 6678; //시작할수없음
	private final int STOPOK = 6679; //멈춤
	private final int STOPFAIL = 6670; //멈추지못함
	private final int TAKEPHOTOOK = 3098; //拍照成功
	private final int ISPLAYING = 3355; //방영
	private final int ISNOTPLAYING = 3366; //아직 방영되지 않았음

	private ImageView mCamera; //拍照버튼
	private ImageView mCameraLand; //全屏时的拍照버튼
	private ImageView mSmallScreenIcon; //小화면단추
	private ImageView mFullScreenIcon; //큰화면단추
	private ImageView noLink; //연결되지않음을 현시
	private ImageView originBackground; // 목표背景
	private RelativeLayout mControl; //控制播放
	private RelativeLayout mTitle; //topblock
	private RelativeLayout mGetPhoto; //显示拍照button
	private LinearLayout mJump ;
	private LinearLayout mBottomLayout; //底部导航
	private TextView bottomTalk; //转发수다wnd
	private TextView bottomFm; //转发FMwnd
	private TextView bottomPerson; //转发개인 센터wnd
	private TextView mBottomSelect;
	private Button mReplayBtn;
	private TextView mHintPlayText; //触굴Button打开레코더미리보기
	private String path; //설정경로
	private String mPhoneIP;//本机IP
	private MediaPlayer mMediaPlayer; //미디어播放기대상
	private SurfaceHolder holder; //표시区监听대상
	private SurfaceView mPreview; //화면표시view
	// true：全屏播放；false：小屏播放
	private boolean toFullPlay;
	/**
	 * Written only by the handler, from the preview poll results.
	 */
	private boolean isPlaying; //판단是否在播放，true代表播放，否则没有播放
	// 处理请求结果的消息
	private  Handler mVideoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TAKEPHOTOOK:
				Toast.makeText(mContext, R.string.camera_success, Toast.LENGTH_SHORT).show();
				break;
			// While the recorder is previewing, hide the replay prompt. In full screen, show the
			// icon that returns to the small screen; otherwise show the icon that enters full
			// screen.
			case ISPLAYING:
				isPlaying = true;
				mReplayBtn.setVisibility(View.GONE);
				mHintPlayText.setVisibility(View.GONE);
				if (toFullPlay) {
					mFullScreenIcon.setVisibility(View.VISIBLE);
					mSmallScreenIcon.setVisibility(View.GONE);
				} else {
					mFullScreenIcon.setVisibility(View.GONE);
					mSmallScreenIcon.setVisibility(View.VISIBLE);
				}
				break;
			// While not previewing, show the replay prompt. In small screen both size icons are
			// hidden, so full screen cannot be entered with nothing playing.
			case ISNOTPLAYING:
				isPlaying = false;
				mReplayBtn.setVisibility(View.VISIBLE);
				mHintPlayText.setVisibility(View.VISIBLE);
				if (toFullPlay) {
					mFullScreenIcon.setVisibility(View.VISIBLE);
					mSmallScreenIcon.setVisibility(View.GONE);
				} else {
					mFullScreenIcon.setVisibility(View.GONE);
					mSmallScreenIcon.setVisibility(View.GONE);
				}
				break;
			case STOPFAIL:
				Log.d(TAG, "stop source video fail..");
				break;
			// The order matters: the placeholder background goes away, the player attaches to the
			// surface, and only then does polling begin, so status polls never run before a
			// confirmed start.
			case STARTOK:
				originBackground.setVisibility(View.GONE);
				startPlay();
				initTimer();
				break;
			// Brings back the replay button and hint that onClick hid, so the user can retry.
			case STARTFAIL:
				Log.d(TAG, "start source video fail...");
				mReplayBtn.setVisibility(View.VISIBLE);
				mHintPlayText.setVisibility(View.VISIBLE);
				break;
			// The player is released only after the recorder confirms the stop. A stop failure
			// leaves the player as it is.
			case STOPOK:
				Log.d(TAG, "stop source video ok..");
				releaseMediaPlayer();
				break;
			default:
				break;
			}
		}
	};
	//定时器
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Each request method writes this just before it starts its thread. getFromUrl reads it on
	 * that thread to decide whether to add "?ip=".
	 */
	private boolean startStopVideo; //true时请求地址带上本机IP（开始/停止视频源），false时不带
	/**
	 * Lets onResume restart the source only after a real pause. The first resume is skipped
	 * because findViews has already asked for a start.
	 */
	private boolean mPaused; //true after onPause stopped the source and the timer

	private int mVideoHeight; //视频 highly
	private int mVideoWidth; //视频 간格
	/**
	 * Playback begins only when both this and mIsVideoReadyToBePlayed are true, whichever callback
	 * sets its flag second. doCleanUp resets both flags for each new player.
	 */
	private boolean mIsVideoSizeKnown = false; //是否知道 视频 大小
	private boolean mIsVideoReadyToBePlayed = false; //是否 있 재생 视频
	/**
	 * Holds the first surface height the callback reports. smallScreenPlay uses it to rebuild the
	 * portrait layout. It stays 0 until the surface has reported a size.
	 */
	private int originHeight = 0;

	/**
	 * 定时 线程，每秒轮询 远端 导演机播放状态
	 */
	private void initTimer() { 
		Log.d(TAG, "initTimer...");
		// Guards against stacking timers when start succeeds more than once. releaseTimer sets
		// this back to null, so the next start builds a new Timer, because a cancelled
		// java.util.Timer cannot be scheduled again.
		if(mTimer == null){ 
			mTimer = new Timer();
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					getPlayStatus(getPlayingUrl);
				}
			};
			// No initial delay and a 1000 ms period, so the first poll fires at once. Each tick
			// runs on the Timer thread and starts yet another thread for the HTTP call.
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * 停止定时 线程
	 */
	private void releaseTimer(){ 
		Log.d(TAG, "releaseTimer ...");
		if(mTimer != null){ 
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}

	}
	/**
	 * 显示初始的顶部视图
	 */
	private void showOriginTopView() { 
		Log.d(TAG, "showOriginTopView ... ");
		noLink.setVisibility(View.GONE);
		originBackground.setVisibility(View.VISIBLE);
		mReplayBtn.setVisibility(View.VISIBLE);
		mHintPlayText.setVisibility(View.VISIBLE);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate...");
		mContext = getApplicationContext();
		Vitamio.isInitialized(mContext);
		// Has to come after mContext is assigned, because the network check reads it. A null
		// context would count as no network.
		initNetworkStatus(); //网络节点 初始化
		setContentView(R.layout.activity_videorecorder1);

		// Must follow setContentView so that findViewById can find the layout's views. It also
		// sends the first start request.
		findViews(); 

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarono.init.topwindow"); //标题
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of the activity.
		registerReceiver(WindowTopReceiver, filter);




	}
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume....");
		super.onResume();
		// Skipped on the first resume. After a pause, presses the replay button again, the same
		// way findViews does on entry.
		if (mPaused) {
			mPaused = false;
			mReplayBtn.performClick();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause....");
		// Polling stops before the stop request, so no preview poll runs after it. stopPlay
		// returns at once, and the player is released later when STOPOK arrives.
		releaseTimer(); 
		stopPlay(); 
		mPaused = true;
	} 

	private void createEnterDialog() { 
		LayoutInflater.from(this);
		// Shown only when a recorder is connected. Confirming opens TodayVideoActivity, here
		// without the "from" extra that the direct path adds.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("将消耗乐车宝流量，是否继续?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() { 

					@Override
					public void onClick(DialogInterface dialog, int which) { 
						Intent stationIntent = new Intent(mContext, TodayVideoActivity.class);
						startActivity(stationIntent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 

					@Override
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();



	}

	/*
	 * 初始化网络连接状态
	 */
	private void initNetworkStatus() { 
		// getAvailableNetWorkInfo returns non-null only for an active network that is both
		// available and connected, so the application flag records exactly that.
		NetworkInfo netInfo = getAvailableNetWorkInfo(mContext);
		if (netInfo !=null) { 
			DraroNoApplication.setHasNetwork(true);
		} else { 
			DraroNoApplication.setHasNetwork(false);
		}
	}

	/**
	 * btn的触碰事件
	 */	 
	public void onClick(View view){ 
		switch (view.getId()) { // 拍照
		// The portrait and the landscape camera icons both send the same snapshot request.
		// TAKEPHOTOOK shows a toast on success.
		case R.id.camera_icon:
		case R.id.camera_land: 
			startCameraPhoto(urlCapturePic);
			break;
		// Entering full screen: the enter icon is hidden, the surrounding views are collapsed, the
		// layout is stretched, and the flag is recorded so poll results keep the icons consistent.
		case R.id.kuoping_icon: //큰화면단추 점 击
			Log.d(TAG, "Kuoping clicked...");
			mSmallScreenIcon.setVisibility(View.GONE);
			hideDetailViews(); 
			fullScreenPlay();
			toFullPlay = true; 

			break;
		case R.id.suoping_back: //작은화면단추 점 击
			Log.d(TAG, "suoping clicked...");
			showDetailViews();
			smallScreenPlay(); 
			toFullPlay = false;
			break;
		// Hides the prompt while the start request is in flight. STARTFAIL shows it again.
		case R.id.three_hint_btn: 
			mReplayBtn.setVisibility(View.INVISIBLE); 
			mHintPlayText.setVisibility(View.INVISIBLE);
			StartVideoSource(startVideoUrl);
			break;
		// Passes on the stored "hasbindrecorder" preference (false if it was never saved) and the
		// current connection state.
		case R.id.recorder_review://레코더view
			Intent pictureIntent = new Intent(mContext, FileManagerFragmentActivity.class);
			pictureIntent.putExtra("from", TAG);
			SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
			boolean hasReDevice = sp.getBoolean("hasbindrecorder", false);
			pictureIntent.putExtra("hasbindrecorder",hasReDevice );
			pictureIntent.putExtra("haslinkrecorder",DraroNoApplication.isConnetRecorder() );
			this.startActivity(pictureIntent);
			break;
		case R.id.video_playground://오늘의표본신호运动장buttonview
			// A connected recorder needs a confirmation first. Otherwise the video screen opens
			// directly, tagged with where it came from.
			if (DraroNoApplication.isConnetRecorder()) {
				createEnterDialog();
			} else { 
				Intent stationIntent = new Intent(mContext, TodayVideoActivity.class);
				stationIntent.putExtra("from", "VideoRecorder1");
				startActivity(stationIntent);
			}

			break;
		}

	}

	/**
	 * 全屏播放，播放区域铺满屏幕并横屏显示
	 */
	private void fullScreenPlay() { 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// One LayoutParams object, anchored to all four edges, is shared by the control area and
		// the preview so that both fill the parent.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams( 
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mControl.setLayoutParams(layoutParams); 
		mPreview.setLayoutParams(layoutParams);

		//设为 스크린 横向显示 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 全屏时隐藏底部导航、标题、拍照和跳转区域，显示缩小图标和横屏拍照图标
	 */
	private void hideDetailViews() {
		mBottomLayout.setVisibility(View.GONE); 
		mTitle.setVisibility(View.GONE);
		mGetPhoto.setVisibility(View.GONE);
		mJump.setVisibility(View.GONE); 
		mFullScreenIcon.setVisibility(View.VISIBLE);
		mCameraLand.setVisibility(View.VISIBLE);
	}

	/**
	 * 小屏时显示底部导航、标题、拍照和跳转区域，隐藏缩小图标和横屏拍照图标
	 */
	private void showDetailViews() {
		mBottomLayout.setVisibility(View.VISIBLE); 
		mTitle.setVisibility(View.VISIBLE);
		mGetPhoto.setVisibility(View.VISIBLE);
		mJump.setVisibility(View.VISIBLE); 
		mFullScreenIcon.setVisibility(View.GONE);
		mCameraLand.setVisibility(View.GONE);
	}

	/**
	 * 小屏播放，清除全屏标志，恢复标题和播放区域的布局并竖屏显示
	 */
	private void smallScreenPlay() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the FULLSCREEN bit and leaves the other window flags alone.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Sizes are in pixels. For example, with originHeight 600 the control area is 720 high and
		// starts 80 pixels below the top, and the title takes a 120-pixel strip.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams( 
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 
				originHeight + 120);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.setMargins(0, 80, 0, 0);
		mControl.setLayoutParams(layoutParams);
		android.widget.RelativeLayout.LayoutParams title = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				120);
		title.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTitle.setLayoutParams(title);
		// Places the preview under the title at the first recorded surface height. If no height
		// was ever recorded, originHeight is 0 and the preview gets zero height.
		android.widget.RelativeLayout.LayoutParams sufaceControl = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 
				originHeight); 
		sufaceControl.addRule(RelativeLayout.BELOW,R.id.record_title);
		mPreview.setLayoutParams(sufaceControl);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * 停止播放，请求停止视频源
	 */
	private void stopPlay() {
		Log.d(TAG, "stopPlay....");
		// Sends the stop request asynchronously. The caller does not wait for it to be confirmed.
		StopVideoSource(stopVideoUrl);

	}
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy...");
		// Matches the registration in onCreate.
		unregisterReceiver(WindowTopReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化界面控件
	 */
	private void findViews() {  
		mTitle = (RelativeLayout) findViewById(R.id.record_title);
		mControl = (RelativeLayout) findViewById(R.id.play_layout);
		mGetPhoto = (RelativeLayout) findViewById(R.id.camera_photo);
		mJump = (LinearLayout) findViewById(R.id.jump_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_view1);
		mCamera = (ImageView) findViewById(R.id.camera_icon);
		mSmallScreenIcon = (ImageView) findViewById(R.id.kuoping_icon);
		mFullScreenIcon = (ImageView) findViewById(R.id.suoping_back);
		mCameraLand = (ImageView) findViewById(R.id.camera_land);
		mReplayBtn = (Button) findViewById(R.id.three_hint_btn); 
		mHintPlayText = (TextView) findViewById(R.id.real_play_hint);
		mPreview = (SurfaceView) findViewById(R.id.surface);
		noLink = (ImageView) findViewById(R.id.not_link_show);
		originBackground = (ImageView)findViewById(R.id.original_bg); //평상시 배경
		mBottomSelect = (TextView)findViewById(R.id.recorder_text);
		bottomTalk= (TextView) findViewById(R.id.talk_text);
		bottomFm = (TextView) findViewById(R.id.radio_text);
		bottomPerson = (TextView) findViewById(R.id.personalcenter_text);

		Log.d("dev", "mBottomSelect is : " + mBottomSelect);
		// Marks the recorder tab as the selected one in the bottom bar.
		mBottomSelect.setTextColor(getResources().getColor(R.color.bottom_select));
		mBottomSelect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.recorder_press, 0, 0);
		// Each bottom tab sends its own action broadcast and then closes this activity.
		bottomTalk.setOnClickListener(BottomViewClickListener); //底部导航：对讲、电台、个人中心
		bottomFm.setOnClickListener(BottomViewClickListener);
		bottomPerson.setOnClickListener(BottomViewClickListener);
		mCamera.setBackgroundResource(R.drawable.shot_bg);
		//设置 평상시 标题
		showOriginTopView();

		// Worked out once here. Every later start and stop request reuses this value.
		mPhoneIP = getLocalHostIp();
		Log.d(TAG, "my ip is : " + mPhoneIP); 
		// Runs last, after mPhoneIP is set, so the automatic start request already carries the
		// phone's IP.
		mReplayBtn.performClick(); //进入界面后自动请求开始视频源

	}
	/**
	 * 底部导航点击监听
	 */
	private OnClickListener BottomViewClickListener = new OnClickListener() {

		@Override
		public void onClick(View bottomView) { 
			// Switching screens is left to whoever receives the action broadcast. This activity
			// only announces the choice and finishes.
			switch (bottomView.getId()) {
			case R.id.talk_text:
				Log.d(TAG, "talk clicked...");
				Intent talkIntent = new Intent();
				talkIntent.setAction("com.drarono.main.talk");
				VideoRecorder1.this.sendBroadcast(talkIntent);
				VideoRecorder1.this.finish();
				break;
			case R.id.radio_text:
				Log.d(TAG, "radio clicked...");
				Intent radioIntent = new Intent();
				radioIntent.setAction("com.drarono.main.radio");
				VideoRecorder1.this.sendBroadcast(radioIntent);
				VideoRecorder1.this.finish();
				break;
			case R.id.personalcenter_text:
				Log.d(TAG, "personal clicked...");
				Intent personIntent = new Intent();
				personIntent.setAction("com.drarono.main.person"); //개인 센터
				VideoRecorder1.this.sendBroadcast(personIntent);
				VideoRecorder1.this.finish();
				break;

			}
		}
	};



	/**
	 * 播放器 시작
	 */
	private void startPlay() { 
		// Playback itself begins in surfaceCreated. If the surface already exists when the
		// callback is added, playback is started here directly.
		holder = mPreview.getHolder();
		holder.addCallback(mCallback);
		// Asks for a 32-bit RGBA surface for the decoded video.
		holder.setFormat(PixelFormat.RGBA_8888);
		if (holder.getSurface().isValid()) {
			playVideo(playUrl);
		}
	} 

	/**
	 * 播放指定地址的视频
	 */
	private void playVideo(String url) { 
		Log.d(TAG, "playvideo : " + url);
		// Resets both readiness flags so the new player waits for its own prepared and size
		// callbacks.
		doCleanUp();
		try { 
			// Create a new media player and set the listeners
			path = url;
			mMediaPlayer = new MediaPlayer(this);
			Log.d(TAG, "mMediaPlayer is : " + mMediaPlayer);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder); 
			// Preparation is asynchronous. Readiness arrives later through onPrepared.
			mMediaPlayer.prepareAsync();
			// 缓冲进度
			mMediaPlayer.setOnBufferingUpdateListener(bufUpListerner); 
			// 设置 播放完成时 리스너
			mMediaPlayer.setOnCompletionListener(completeListener);
			// 准备完成
			mMediaPlayer.setOnPreparedListener(prepareListener);
			// 视频大小改变
			mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			// 错误监听
			mMediaPlayer.setOnErrorListener(errorListener);
			// The hardware volume keys now adjust the music stream while this activity is in
			// front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) { 
			// A setup failure is only logged. No message reaches the handler, so the UI stays as
			// it was.
			Log.e(TAG, "error: " + e.getMessage(), e);
		} 

	}

	//释放播放器
	private void releaseMediaPlayer() {
		Log.d(TAG, "releaseMediaPlayer ,mMediaPlayer is : " + mMediaPlayer);
		if (mMediaPlayer != null) {
			// Stops, then releases, then sets the field to null, so the null check makes a repeat
			// call harmless.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		} 
		Log.d(TAG, "after release ,mMediaPlayer is : " + mMediaPlayer);
	}

	//重置准备状态
	private void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	// Surface回调，创建后开始播放
	private Callback mCallback = new Callback() { 
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated called");
			playVideo(playUrl);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) { 
			Log.d(TAG, "surfaceChanged called");
			Log.d(TAG, "width is : " + width);
			Log.d(TAG, "height is : " + height);
			// Only the first height is kept. For example, if the first report is 600 and a later
			// landscape report is 1080, originHeight stays 600 for restoring the small screen.
			if (originHeight == 0) {
				originHeight = height;
			} 
		} 

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) { 
			Log.d(TAG, "surfaceDestroyed called");
		} 

	}; 

	//播放错误监听
	private OnErrorListener errorListener = new OnErrorListener() {  

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onError,what is : " + what + " ,extra is : " + extra);
			// Only logs the error and returns false.
			return false;
		} 
	};
	//缓冲进度回调
	private OnBufferingUpdateListener bufUpListerner = new 
			OnBufferingUpdateListener() { 

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) { 
					Log.d(TAG, "percent is : " + percent);
				}
			};
			// 准备完成，视频大小已知时开始播放
			private OnPreparedListener prepareListener = new OnPreparedListener() { 

				@Override
				public void onPrepared(MediaPlayer mp) { 
					Log.d(TAG, "onPrepared called");
					// Records readiness. Playback starts here only if the size callback has
					// already come.
					mIsVideoReadyToBePlayed = true;
					if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
						startVideoPlayback(); // 开始播放
					} 
				} 
			};
			// 播放结束监听
			private OnCompletionListener completeListener = new 
					OnCompletionListener() { 

						@Override
						public void onCompletion(MediaPlayer mp) { 
							Log.d(TAG, "onCompletion called");
						} 
					}; 
					// 视频大小改变监听，准备完成时开始播放
					private OnVideoSizeChangedListener sizeChangedListener = 
							new OnVideoSizeChangedListener() { 

								@Override
								public void onVideoSizeChanged(MediaPlayer mp, int width, 
										int height) { 
									Log.v(TAG, "onVideoSizeChanged called,width is : " + width +
											" ;height is : " + height);
									// A zero width or height leaves mIsVideoSizeKnown false, so
									// playback waits for a later report with real dimensions.
									if (width == 0 || height == 0) { 
										Log.e(TAG, "invalid video width(" + width + ") or height("
												+ height + ")");
										return;
									} 
									mIsVideoSizeKnown = true;
									if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) { 
										startVideoPlayback();
									} 
								} 
							}; 
							// 开始 播放 미디어
							private void startVideoPlayback() {
								Log.v(TAG, "startVideoPlayback");
								holder.setFixedSize(mVideoWidth, mVideoHeight);
								// Both callbacks can reach this method, so start is skipped if the
								// player is already running.
								if (!mMediaPlayer.isPlaying()) {
									mMediaPlayer.start(); 
								} 
							}

							/**
							 * 检查网络是否可用，不可用时返回null
							 */
							public static NetworkInfo getAvailableNetWorkInfo(Context context) {
								// A null context is treated the same as having no network.
								if (context == null) {
									return null;
								} 

								ConnectivityManager cm = (ConnectivityManager) context
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
								// Needs both isAvailable and isConnected. Either one alone returns
								// null.
								if (activeNetInfo != null && activeNetInfo.isAvailable()
										&& activeNetInfo.isConnected()) {
									return activeNetInfo;
								}
								return null;
							} 

							/**
							 * 在新线程中以PUT方式请求url
							 */
							private void connectPut(final String url) {
								// Runs the blocking request off the main thread.
								Thread thread = new Thread() { 
									public void run() {
										setPutParameters(url);
									} 
								};
								thread.start(); 
							} 
							/**
							 * 发送PUT请求并记录返回结果
							 */
							private void setPutParameters(String url) {
								HttpURLConnection urlConn = null;
								try {
									String _url = url + "?" + key + "=" + value;
									Log.d(TAG, "_url is " + _url);
									URL urlM = new URL(_url);
									urlConn = (HttpURLConnection) urlM.openConnection();
									// Read timeout of 5 seconds. No connect timeout is set.
									urlConn.setReadTimeout(5 * 1000);
									urlConn.setRequestMethod("PUT"); //设置请求方式
									BufferedReader bf = new BufferedReader(new InputStreamReader(
											urlConn.getInputStream(), "UTF-8"));
									// Only the first line of the body is parsed as JSON. A reply
									// spread over several lines would fail to parse and end up in
									// the catch block.
									String str = bf.readLine();
									bf.close();
									JSONObject jsonobj = new JSONObject(str);
									String result = " josonobj: " + jsonobj.toString() + "\r\n"
											+ "Result=" + jsonobj.getString("Code");

									Log.d(TAG, "result is： " + result);
									// The reply is only logged. Code "-1" returns early, and no
									// other code triggers anything either.
									if (jsonobj.getString("Code").toString().equals("-1")) {
										Log.d(TAG, "return..");
										return;
									} 
								} catch (Exception ex) {
									String result = "-1," + ex.toString();
									Log.e(TAG, result);
								} finally { 
									if (urlConn != null) {
										urlConn.disconnect(); // 关闭连接 
									} 
								}
							} 

							/**
							 * 获取远端导演机의播放状态 
							 */
							private void getPlayStatus(final String url) {
								// Status polls and snapshots set the flag to false, so their URLs
								// are sent without the IP parameter.
								startStopVideo = false; 
								new Thread() {

									@Override
									public void run() {
										getFromUrl(url);
									}
								}.start();

							}
							/**
							 * 拍照
							 */
							private void startCameraPhoto(final String url) {
								startStopVideo = false; 
								new Thread() {

									@Override
									public void run() {
										getFromUrl(url);
									}
								}.start();
							}
							/**
							 * 开始视频源
							 */
							private void StartVideoSource(final String url) {
								// Start and stop set the flag to true, so the recorder is told
								// which phone's IP to stream to.
								startStopVideo = true; 
								new Thread() {

									@Override
									public void run() {
										getFromUrl(url);
									}
								}.start();
							}
							/**
							 * 멈춤 방영 表本信号 
							 */
							private void StopVideoSource(final String url) {
								startStopVideo = true; 
								new Thread() {

									@Override
									public void run() {
										getFromUrl(url);
									}
								}.start();
							}
							/**
							 * 发送GET请求，根据返回的Code和请求类型通知界面
							 */
							private void getFromUrl(String url){
								String _url;
								if (startStopVideo) {
									_url = url+"?ip=" + mPhoneIP;
								} else {
									_url = url;
								}
								Log.d(TAG, "getFromUrl,url is " + _url);
								HttpURLConnection urlConn = null;
								try {
									URL urlM = new URL(_url);
									urlConn = (HttpURLConnection)urlM.openConnection();
									// Read timeout of 8 seconds, longer than the PUT path's 5
									// seconds.
									urlConn.setReadTimeout(8000);
									urlConn.setRequestMethod("GET"); //获取方式

									urlConn.connect();
									BufferedReader bf = new BufferedReader(new InputStreamReader(
											urlConn.getInputStream(), "UTF-8"));
									String str = bf.readLine();
									bf.close();
									JSONObject jsonobj = new JSONObject(str);

									Log.d(TAG, "jsonObj is : " + URLDecoder.decode(jsonobj.toString(),"UTF-8"));
									Log.d(TAG, "code is : " + jsonobj.getString("Code"));
									// The suffix checks below use url, not _url, because the added
									// "?ip=" query would change how the string ends. Code "-1" is
									// a failure for start and stop, and a snapshot failure is only
									// logged.
									if (jsonobj.getString("Code").toString().equals("-1")) {
										Log.d(TAG, "return..");
										if (url.endsWith("start")) {
											mVideoHandler.obtainMessage(STARTFAIL).sendToTarget(); //시작失败
										} else if (url.endsWith("stop")) {
											mVideoHandler.obtainMessage(STOPFAIL).sendToTarget(); //멈추지못함
										} else if (url.endsWith("snapshot")) {
											Log.d(TAG, "snopshot fail...");
										}

										return;
									} else if (jsonobj.getString("Code").toString().equals("0")) {
										if (url.endsWith("start")) {
											mVideoHandler.obtainMessage(STARTFAIL).sendToTarget();
											Log.d(TAG, "start video source fail...");
										} else if (url.endsWith("stop")) {
											mVideoHandler.obtainMessage(STOPFAIL).sendToTarget();
											Log.d(TAG, "stop video fail...");
										}
									} else if (jsonobj.getString("Code").equals("1")) {
										if (url.endsWith("start")) {
											mVideoHandler.obtainMessage(STARTOK).sendToTarget();
										} else if (url.endsWith("stop")) {
											mVideoHandler.obtainMessage(STOPOK).sendToTarget();
										} else if (url.endsWith("snapshot")) {
											Log.d(TAG, "snopshot ok...");
											mVideoHandler.obtainMessage(TAKEPHOTOOK).sendToTarget();
										} else if (url.endsWith("preview")) {
											// Of the isPreview values, only 0 and 1 lead to a
											// message. Any other value is ignored.
											int isPreview = jsonobj.getInt("isPreview"); //是否正在预览
											Log.d(TAG, "isPreview is : " + isPreview);
											if (isPreview == 0) { //播放停止
												Log.d(TAG, "is not playing...");
												mVideoHandler.obtainMessage(ISNOTPLAYING).sendToTarget(); //아직 방영되지 않았음
											} else if (isPreview == 1) {
												Log.d(TAG, "is  playing...");
												mVideoHandler.obtainMessage(ISPLAYING).sendToTarget(); //방영
											}
										}
									} else if (jsonobj.getString("Code").equals("-3")) {
										if (url.endsWith("start")) {
											mVideoHandler.obtainMessage(STARTOK).sendToTarget();
										}
									} else if (jsonobj.getString("Code").equals("-2")) {
										if (url.endsWith("preview")) { 
											int isPreview = jsonobj.getInt("isPreview");
											Log.d(TAG, "isPreview is : " + isPreview);
											if (isPreview == 0) { 
												Log.d(TAG, "is not playing...");
												mVideoHandler.obtainMessage(ISNOTPLAYING).sendToTarget();
											} 
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace(); 
									if (url.endsWith("start")) {
										mVideoHandler.obtainMessage(STARTFAIL).sendToTarget();
									}
								} finally { 
									if (urlConn != null) {
										urlConn.disconnect(); // 닫음 连接 
									} 
								}

							} 
							/**
							 * Walks the interfaces in enumeration order and returns the first
							 * non-loopback IPv4 address. It returns "" if there is none or if
							 * listing the interfaces throws SocketException.
							 */
							public String getLocalHostIp() { 
								String ipaddress = ""; 
								try { 
									Enumeration<NetworkInterface> en = NetworkInterface 
											.getNetworkInterfaces(); 
									// 遍历网络接口
									while (en.hasMoreElements()) { 
										NetworkInterface nif = en.nextElement();
										// 得到 네트워크접口 的所有IP地址
										Enumeration<InetAddress> inet = nif.getInetAddresses(); 
										// 返回第一个非回环的IPv4地址
										while (inet.hasMoreElements()) {
											InetAddress ip = inet.nextElement(); 
											if (!ip.isLoopbackAddress()
													&& InetAddressUtils.isIPv4Address(ip
															.getHostAddress())) { 
												ipaddress = ip.getHostAddress(); 
												return ipaddress; 
											} 
										} 
									} 
								} catch (SocketException e) { 
									Log.d(TAG, "get local ip fail...");
									e.printStackTrace(); 
								}  
								return ipaddress; 
							} 

							/**
							 * 两秒内连按两次返回键退出
							 */
							long touchTime = 0;
							/**
							 * The window in milliseconds. For example, a first back press at time
							 * t shows the toast; a second press at t+1500 is inside 2000, so the
							 * exit broadcast goes out and the activity finishes; a second press at
							 * t+2500 just shows the toast again and restarts the window.
							 */
							long waitTime = 2000; 

							@Override 
							public boolean dispatchKeyEvent(KeyEvent event) { 
								boolean result = true; 
								// Only the back key's release is consumed, which keeps the default
								// back handling from finishing the activity. The press and every
								// other key go to the superclass.
								if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
										&& event.getAction() == KeyEvent.ACTION_UP) {
									long currentTime = System.currentTimeMillis(); 
									if ((currentTime - touchTime) >= waitTime) { 
										Toast.makeText(VideoRecorder1.this, "再按一次退出", Toast.LENGTH_SHORT).show();
										touchTime = currentTime; 
									} else { 
										Intent exitIntent = new Intent();
										exitIntent.setAction("com.drarono.finish.process");
										VideoRecorder1.this.sendBroadcast(exitIntent);
										VideoRecorder1.this.finish();
									} 
								} else { 
									result = super.dispatchKeyEvent(event);
								} 
								return result;       
							} 
							public BroadcastReceiver WindowTopReceiver = new BroadcastReceiver() {

								@Override
								public void onReceive(Context context, Intent intent) {
									String action = intent.getAction();
									Log.d(TAG, "action is : " + action);
									// Matches the single action registered in onCreate, and resets
									// the header to its idle state.
									if (action.endsWith("com.drarono.init.topwindow")) { 
										showOriginTopView(); //显示初始标题
									}
								}
							};

						}
