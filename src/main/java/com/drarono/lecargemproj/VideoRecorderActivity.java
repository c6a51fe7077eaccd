/*
 * Entry screen for a car recorder. On each resume it refreshes the app-wide network flag and sends
 * a user who is not logged in to LoginActivity. Otherwise it inflates the recorder layout, whose
 * top area switches between a not-linked image and the live-preview controls depending on
 * isConnetRecorder(). The first time a recorder is seen connected, it also opens
 * LinkStereoSetActivity and stores "showlink" in the "info" preferences, so hasShowLink survives
 * restarts. The camera button requests a snapshot URL on a worker thread and reports success back
 * through mVideoHandler as a toast.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.tools.UserStatus;

import io.vov.vitamio.Vitamio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

public class VideoRecorderActivity extends BaseActivity {
	protected static final String TAG = "VideoRecorderActivity";
	private RelativeLayout mTitle;
	private RelativeLayout mControl;
	private RelativeLayout mGetPhoto;
	private LinearLayout mJump;
	private ImageView mCamera;
	private Context mContext;
	private Button mReplayBtn;
	private TextView mHintPlayText;
	private ImageView noLink;
	private ImageView originBackground;

	/**
	 * Ends with "snapshot", which getFromUrl checks before logging or posting TAKEPHOTOOK.
	 */
	private final String urlCapturePic = "http://" + RecorderConfig.IP + ":8090/realtimereview/snapshot";
	/**
	 * Request codes for startActivityForResult. onActivityResult branches on the result codes
	 * instead: 70 from login and 50 from the link screen.
	 */
	private final int LOGINGREQUEST = 100;
	private final int LINKREQUEST = 200;
	private final int RESULTFROMLOGIN = 70;
	private final int RESULTFROMLINK = 50;
	/**
	 * Message what for a successful snapshot, sent from the worker thread to mVideoHandler.
	 */
	private final int TAKEPHOTOOK = 0x0c1a;
	private boolean hasShowLink;
	private void showOriginTopView(){
		Log.d(TAG, "showOriginTopView ... ");
		noLink.setVisibility(View.GONE);
		originBackground.setVisibility(View.VISIBLE);
		mReplayBtn.setVisibility(View.VISIBLE);
		mHintPlayText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used when no recorder is connected: the camera icon switches to a disabled image and stops
	 * taking clicks.
	 */
	private void showNoView(){
		noLink.setVisibility(View.VISIBLE);
		originBackground.setVisibility(View.GONE);
		mReplayBtn.setVisibility(View.GONE);
		mHintPlayText.setVisibility(View.GONE);
		mCamera.setBackgroundResource(R.drawable.ic_jinyong);
		mCamera.setClickable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate...");
		mContext = getApplicationContext();
		Vitamio.isInitialized(mContext);
		SharedPreferences res = getSharedPreferences("info", 0);
		// Read once here; onResume and onActivityResult set it to true together with the stored
		// flag.
		hasShowLink = res.getBoolean("showlink", false);
		Log.d(TAG, "hasShowLink is : " + hasShowLink);
		
	}
	@Override
	protected void onResume() {
		Log.d("zyw", ",VideoRecorderActivity,onResume....");
		super.onResume();
		// Runs before the login check so DraroNoApplication.isHasNetwork() is current when
		// TodayVideoActivity is later opened from here.
		initNetworkStatus();
		// While UserStatus.ISLOGIN stays false, each resume starts LoginActivity again.
		if(!UserStatus.ISLOGIN){
			Intent loginIntent = new Intent(VideoRecorderActivity.this, LoginActivity.class);
			loginIntent.putExtra("from", "VideoRecorderActivity");
			startActivityForResult(loginIntent,LOGINGREQUEST);
		}else{
			// The layout is inflated again on each resume while logged in, and findViews must
			// follow so the view fields point at the new views.
			setContentView(R.layout.activity_videorecorder);
			findViews();
			// The link settings screen is shown only once, the first time a recorder is connected
			if(isConnetRecorder() && !hasShowLink){
				Intent linkIntent = new Intent(VideoRecorderActivity.this, LinkStereoSetActivity.class);
				linkIntent.putExtra("from", "VideoRecorderActivity");
				startActivityForResult(linkIntent, LINKREQUEST);
				SharedPreferences res = getSharedPreferences("info", 0);
				SharedPreferences.Editor editer = res.edit();
				editer.putBoolean("showlink", true);
				editer.commit();
				hasShowLink = true;
			}
		}
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("zyw", ",VideoRecorderActivity,onPause....");
	}

	/**
	 * Asks the user to confirm data usage before opening TodayVideoActivity; cancelling only
	 * closes the dialog.
	 */
	private void createEnterDialog() {
		LayoutInflater.from(this);
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage("将消耗乐车宝流量，是否继续?")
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

	/**
	 * Stores true only when getAvailableNetWorkInfo returns a network that is both available and
	 * connected.
	 */
	private void initNetworkStatus() {
		NetworkInfo netInfo = getAvailableNetWorkInfo(mContext);
		if (null != netInfo) {
			DraroNoApplication.setHasNetwork(true);
		} else {
			DraroNoApplication.setHasNetwork(false);
		}
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.three_hint_btn:
			Intent stationIntent = new Intent(mContext, VideoRecorder1.class);
			startActivity(stationIntent);
			break;
		case R.id.recorder_review:
			Intent pictureIntent = new Intent(mContext,FileManagerFragmentActivity.class);
			pictureIntent.putExtra("from", "VideoRecorderActivity");
			pictureIntent.putExtra("hasbindrecorder", isBindRecorder);
			pictureIntent.putExtra("haslinkrecorder", isConnetRecorder);
			startActivity(pictureIntent);
			break;
		case R.id.video_playground:
			// If a recorder is connected, by either the app-wide flag or this activity's field,
			// the user must confirm through createEnterDialog. Otherwise TodayVideoActivity opens
			// at once with a "from" extra.
			if (DraroNoApplication.isConnetRecorder() || isConnetRecorder) {
				createEnterDialog();
			} else {
					Intent stationIntent1 = new Intent(mContext, TodayVideoActivity.class);
					stationIntent1.putExtra("from", "VideoRecorderActivity");
					startActivity(stationIntent1);
			}
			break;
		case R.id.camera_icon:
			startCameraPhoto(urlCapturePic);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		Log.d("zyw", "VideoRecorderActivity,onDestroy...");
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("zyw", "VideoRecorderActivity,onActivityResult, resultCode is : " + resultCode);
		// Branches on resultCode, not requestCode. A result of 70 repeats the post-login setup
		// from onResume, including the one-time link screen, while 50 only rebuilds the layout
		// after linking.
		if(RESULTFROMLOGIN == resultCode  ){
			Log.d(TAG, "back from LoginActivity");
			setContentView(R.layout.activity_videorecorder);
			findViews();
			if(isConnetRecorder() && !hasShowLink){
				Intent linkIntent = new Intent(VideoRecorderActivity.this, LinkStereoSetActivity.class);
				linkIntent.putExtra("from", "VideoRecorderActivity");
				startActivityForResult(linkIntent, LINKREQUEST);
				SharedPreferences res = getSharedPreferences("info", 0);
				SharedPreferences.Editor editer = res.edit();
				editer.putBoolean("showlink", true);
				editer.commit();
				hasShowLink = true;
			}

		} else if( RESULTFROMLINK == resultCode){
			Log.d(TAG, "from LinkStereoSetActivity");
			setContentView(R.layout.activity_videorecorder);
			findViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void findViews() {
		mTitle = (RelativeLayout) findViewById(R.id.record_title);
		mControl = (RelativeLayout) findViewById(R.id.play_layout);
		mGetPhoto = (RelativeLayout) findViewById(R.id.camera_photo);
		mJump = (LinearLayout) findViewById(R.id.jump_layout);
		mCamera = (ImageView) findViewById(R.id.camera_icon);
		mReplayBtn = (Button) findViewById(R.id.three_hint_btn);
		mHintPlayText = (TextView) findViewById(R.id.real_play_hint);
		noLink = (ImageView) findViewById(R.id.not_link_show);
		originBackground = (ImageView) findViewById(R.id.original_bg);
		// Chooses the top area from isConnetRecorder(). When disconnected, it shows the not-linked
		// image and disables the camera. When connected, it restores the shot icon and the preview
		// controls.
		if(!isConnetRecorder()){
			showNoView();
		}else{
			mCamera.setBackgroundResource(R.drawable.shot_bg);
			showOriginTopView();
		}
	}
	/**
	 * Returns null for a null context, for no active network, or for a network that is not
	 * available or not connected, so callers can treat any non-null result as a usable connection.
	 */
	public static NetworkInfo getAvailableNetWorkInfo(Context context) {
		if (context == null)
			return null;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return null;
		} else {
			if (!info.isAvailable()) {
				return null;
			}
			if (!info.isConnected()) {
				return null;
			}
			return info;
		}
	}
	/**
	 * Created on the main thread with the activity, so the TAKEPHOTOOK toast shows on the UI
	 * thread even though getFromUrl posts from a worker thread.
	 */
	private Handler mVideoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TAKEPHOTOOK:
				showShortToastMsg("拍照成功");
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Starts a new thread on every tap, because Android rejects blocking network calls on the main
	 * thread.
	 */
	private void startCameraPhoto(final String url){
		new Thread() {
			@Override
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	/**
	 * Reads only the first line of the response and parses it as a JSON object with a string field
	 * "Code". For the snapshot URL, a reply of {"Code":"1"} posts TAKEPHOTOOK and a toast follows,
	 * while "-1" only logs and returns. "0" logs only when the URL ends with "start". An empty
	 * body makes readLine return null and the parse throw. That exception, like a timeout or bad
	 * JSON, is printed and dropped, so the user sees nothing.
	 */
	private void getFromUrl(final String url) {
		String requestUrl = url;
		Log.d(TAG, "getFromUrl,url is " + requestUrl);
		HttpURLConnection con = null;
		try {
			URL httpUrl = new URL(requestUrl);
			con = (HttpURLConnection) httpUrl.openConnection();
			// Each read waits at most 8000 ms for data before throwing.
			con.setReadTimeout(8000);
			con.setRequestMethod("GET");
			con.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

			String temSrc = br.readLine();
			br.close();
			JSONObject json = new JSONObject(temSrc);
			Log.d(TAG, "jsonObj is : " + URLDecoder.decode(json.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + json.getString("Code"));
			// code 为-1表示失败 ，为1表示成功
			if (json.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				if (url.endsWith("snapshot")) {
					Log.d(TAG, "snopshot fail...");
				}
				return;
			} else if (json.getString("Code").toString().equals("0")) {
				if (url.endsWith("start")) {
					Log.d(TAG, "start video source fail...");
				}
			} else if (json.getString("Code").equals("1")) {
				if (url.endsWith("snapshot")) {
					Log.d(TAG, "snopshot ok...");
					mVideoHandler.obtainMessage(TAKEPHOTOOK).sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Runs on every path, including the early return and the catch, so the connection is
			// disconnected each time.
			if (con != null) {
				con.disconnect();
			}

		}
	}
}
