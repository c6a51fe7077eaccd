/*
 * Drives the personal center screen: it reflects the login state in the header, shows a badge when
 * replies exist, and routes taps to the other screens. Login state comes from the static
 * UserStatus fields and is re-read on every resume and on each login broadcast. A logged-in user
 * gets an avatar load and a reply-count request whose listener toggles the badge. On creation a
 * background thread reads the recorder status endpoint and posts its "Code" to mHandler, which
 * records it as the "dogstatus" flag in the "info" preferences on the main thread.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.NewMessage;
import com.drarono.lecargemproj.tools.BitmapUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*"个人中心"页面*/
public class PersonalCenterActivity extends BaseActivity {
	/**
	 * Holds the application context, so intents started through it carry FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	/**
	 * Compared with resultCode, not requestCode, in onActivityResult.
	 */
	private final int BACKFROMLOGIN = 80;
	private static final String TAG = "PersonalCenterActivity";
	private ImageView mImageIcon;
	private TextView mLogin;
	/**
	 * Shown in place of the head icon and login button once a login returns RESULT_OK.
	 */
	private RelativeLayout mLoadPersonLayout;
	private ImageView mUserhead;
	private TextView mUsername;
	/**
	 * The new-reply badge: shown only when the count is above zero, and hidden when the message
	 * entry is tapped or the count request fails.
	 */
	private ImageView hasMessage;

	private LeCarModelLoader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_personalcenter);

		mContext = this.getApplicationContext();
		
		loader = LeCarModelLoader.getInstance(this);

		findViews();

		// The status is fetched once per creation, off the main thread; onResume does not repeat
		// it.
		getURL(uriDog);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bitauto.intent.action.LOGIN_SUCCESS");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(loginSuccess, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginSuccess);
	}

	private void findViews() {
		mImageIcon = (ImageView) findViewById(R.id.personal_head_icon);
		mLogin = (TextView) findViewById(R.id.personal_login_btn);
		mLoadPersonLayout = (RelativeLayout) findViewById(R.id.person_loadin_layout);
		mUserhead = (ImageView) findViewById(R.id.user_head);
		mUsername = (TextView) findViewById(R.id.user_name);
		hasMessage = (ImageView) findViewById(R.id.message_have);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking on every resume refreshes the header after returning from login or logout
		// screens.
		checkLoginStatus();
	}
	
	/**
	 * When logged in, the avatar view is built only if AVATAR is non-empty, but the reply count is
	 * requested either way. When logged out, the icon and button go back to the clickable login
	 * state.
	 */
	private void checkLoginStatus() {
		if (UserStatus.ISLOGIN) {
			if(!TextUtils.isEmpty(UserStatus.AVATAR)) {
				showLoginView();
			}
			Log.d(TAG, "check new message...");
			Map<String, Object> params = ParametersUtil.getBaseParams();
			// Sends only the base parameters; MessageResponse handles the reply.
			loader.addRequest(NewMessage.class, "http://api.carvideo.example/VideoService.svc/GetVideoReplyAmountByCondition", params, new MessageResponse());
		} else {
			mImageIcon.setImageResource(R.drawable.btn_touxiang_normal);
			mLogin.setText(R.string.login_now);
			mLogin.setBackgroundResource(R.drawable.btn_login_selector);
			mLogin.setClickable(true);
		}
	}

	/**
	 * Loads the avatar with the default head drawable as placeholder and error image, then turns
	 * the login button into a plain, unclickable label showing the username.
	 */
	private void showLoginView() {
		LeCarImageLoader leCarImageLoader = getLeCarImageLoader();
		leCarImageLoader.setDefaultAndErrorImgId(R.drawable.btn_touxiang_normal, R.drawable.btn_touxiang_normal);
		leCarImageLoader.loadImage(UserStatus.AVATAR, mImageIcon,
				new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						// Volley may call this first with a null bitmap before the download
						// finishes, so only a real bitmap replaces the placeholder.
						if (bitmap != null) {
							mImageIcon.setImageBitmap(BitmapUtil
									.makeRoundCorner(bitmap));
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mImageIcon
								.setImageResource(R.drawable.btn_touxiang_normal);
					}
				});
		mLogin.setText(UserStatus.USERNAME);
		mLogin.setBackgroundDrawable(null);
		mLogin.setClickable(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the head does nothing while logged out.
		case R.id.personal_head_icon:
			if (UserStatus.ISLOGIN) {
				Intent it = new Intent();
				it.setClass(mContext, LoginOutActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			}
			break;
		case R.id.feedback_layout:
			// 意见反馈
			if (UserStatus.ISLOGIN) {
				Intent fb = new Intent(this, FeedbackActivity.class);
				startActivity(fb);
			} else {
				Toast.makeText(mContext,
						getResources().getString(R.string.login_first),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.remove_cache_layout:
			// 清除缓存

			final ProgressDialog proDialog = ProgressDialog.show(this, "稍等",
					"缓存清除中");
			Thread thread = new Thread() {
				public void run() {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
					proDialog.dismiss();
				}
			};
			thread.start();
			break;
		case R.id.personal_login_btn:
			// 登录
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("from", "PersonalCenterActivity");
			// Request code 100 is not checked on return; onActivityResult branches only on
			// resultCode.
			startActivityForResult(login, 100);
			break;
		case R.id.message_layout:
			if(!UserStatus.ISLOGIN) {
				showShortToastMsg(R.string.login_first);
				return;
			}
			// The badge is cleared before the message list opens.
			hasMessage.setVisibility(View.GONE);
			// 我的消息
			Intent messageIntent = new Intent();
			messageIntent.setClass(mContext, MessageActivity.class);
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(messageIntent);
			break;
		case R.id.photo_layout:
			// 接照片
			Intent pictureIntent = new Intent(mContext,
					FileManagerFragmentActivity.class);
			pictureIntent.putExtra("from", "PersonalCenterActivity");
			pictureIntent.putExtra("hasbindrecorder", isBindRecorder);// 之前有没有绑定过记录仪
			pictureIntent.putExtra("haslinkrecorder", isConnetRecorder);// 之前有没有连接过记录仪
			startActivity(pictureIntent);
			break;
		case R.id.recorder_layout:
			// 行车记录仪设置
			if (!UserStatus.ISLOGIN) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("from", "PersonalCenterActivity");
				startActivityForResult(loginIntent, 100); // 此处需要回传
			} else {
				// Settings open only when the recorder is both connected and bound. Logged-out
				// users are sent to login instead.
				if (isConnetRecorder() && isBindRecorder()) {
					openRecorderSetting();
				} else {
					Toast.makeText(mContext, R.string.unbind_undo,
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case R.id.recorder_info_layout:
			// 关于行车记录仪

			if (isConnetRecorder()) {
				Intent aIntent = new Intent(mContext, LecarInfoActiviy.class);
				startActivity(aIntent);
			} else {
				Toast.makeText(mContext, "请先连接主机", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.update_layout:
			// 检查更新
			Intent upIntent = new Intent(mContext, UpdateActivity.class);
			startActivity(upIntent);
			break;
		case R.id.help_layout:
			// 关于莱卡视频
			Intent help = new Intent(this, AboutActivity.class);
			startActivity(help);
			break;
		case R.id.contact_us_layout:
			// 联系我们
			Intent contactIntent = new Intent(mContext, ContactActivity.class);
			startActivity(contactIntent);
			break;
		default:
			break;
		}
	}

	private void openRecorderSetting() {
		Intent recorderIntent = new Intent();
		recorderIntent.setClass(mContext, RecorderSetActivity.class);
		recorderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(recorderIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK swaps the header for the profile layout and sets the name from the "name"
		// extra when it is non-empty. BACKFROMLOGIN (80) rebuilds the logged-in view. Other codes
		// are ignored.
		switch (resultCode) {
		case RESULT_OK:
			Log.d(TAG, "on result ok");
			mImageIcon.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
			mLoadPersonLayout.setVisibility(View.VISIBLE);
			String name = data.getStringExtra("name");
			Log.d(TAG, "get name is :" + name);
			if (!TextUtils.isEmpty(name)) {
				mUsername.setText(name);
			}
			break;
		case RESULT_CANCELED:
			Toast.makeText(this, "未正确返回结果.", Toast.LENGTH_LONG).show();
			break;
		case BACKFROMLOGIN:
			Log.d(TAG, "from LoginActivity...");
			showLoginView();
			break;
		}
	}

	/*********************************************************************************/
	// 通过这个URI来得到记录仪连接状态

	private final int FAILCODE = 9999;
	private final int GETOK = 9998;
	private final int UNBINDOK = 9997;
	private final int UNBINDFAIL = 9996;
	private final int GETDOGSTATUS = 6836;
	/* dog status URI */
	private String uriDog = "http://" + RecorderConfig.IP + ":8090/edog/status";


	/**
	 * Each call starts a new thread; the GETOK handler case calls this again to refresh the
	 * status.
	 */
	private void getURL(final String url) {
		new Thread() {
			@Override
			public void run() {
				setGetParameters(url);
			}
		}.start();
	}

	/**
	 * Any exception is only printed, and nothing is posted, so the stored dogstatus keeps its
	 * previous value. This covers a read taking over 5 seconds, bad JSON, or a missing "Code".
	 */
	private void setGetParameters(String urls) {
		Log.d(TAG, "setGet,url is " + urls);

		HttpURLConnection conn = null;
		try {
			URL url = new URL(urls);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			// Only the first line is read, so the whole JSON object must arrive on one line.
			String result = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(result); // 得到Json
			Log.d(TAG,
					"jsonObj is : "
							+ URLDecoder.decode((jsonObj.toString()), "UTF-8"));

			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			String data = jsonObj.getString("Code");

			// 交给主线程处理
			mHandler.obtainMessage(GETDOGSTATUS, data).sendToTarget();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	/********************************************************************************/
	// 关于解绑(删除)

	private void deleteURL(final String url) {
		new Thread() {
			@Override
			public void run() {
				setDeleteParameter(url);
			}
		}.start();
	}

	/**
	 * Sends a DELETE and reads the one-line JSON reply. A "Code" of "-1" posts UNBINDFAIL and any
	 * other code posts UNBINDOK. Exceptions are only logged, so neither message is posted.
	 */
	private void setDeleteParameter(String urls) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urls);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("DELETE");
			conn.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String jsonString = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			String result = " josonobj: " + jsonObj.toString() + "\r\nResult=" + jsonObj.getString("Code");
			Log.d(TAG, "result is： " + result);
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				mHandler.obtainMessage(UNBINDFAIL).sendToTarget();
				return;
			}
			mHandler.obtainMessage(UNBINDOK).sendToTarget();
			Log.d(TAG, "unbind is : " + jsonObj.getString("Message"));
		} catch (Exception e) {
			String result = "-1," + e.toString();
			Log.e(TAG, result);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Created during field initialization on the main thread, so it binds to the main looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILCODE:
				Log.d(TAG, "fail code...");
				break;
			case GETOK:
				// GETOK expects an Integer in msg.obj; any other type would throw a
				// ClassCastException.
				int bindUserId = (Integer) msg.obj;
				Log.d(TAG, "obtain user id id :" + bindUserId);
				String telephoneNum = String.valueOf(UserStatus.USERID);
				// 重新获取电子狗状态
				getURL(uriDog);
				break;
			case GETDOGSTATUS:
				String statusDog = (String) msg.obj;
				Log.d(TAG, "handler get dog status is : " + statusDog);
				// "1" stores true and "0" stores false; any other code leaves the stored flag
				// unchanged.
				if (statusDog.equalsIgnoreCase("1")) {
					SharedPreferences res = getSharedPreferences("info", 0);
					SharedPreferences.Editor editer = res.edit();
					editer.putBoolean("dogstatus", true);
					// commit writes synchronously before the handler returns.
					editer.commit();
				} else if (statusDog.equalsIgnoreCase("0")) {
					SharedPreferences res = getSharedPreferences("info", 0);
					SharedPreferences.Editor editer = res.edit();
					editer.putBoolean("dogstatus", false);
					editer.commit();
				}
				break;
			}
		}
	};

	/**
	 * Only the first result is used. A count above zero shows the badge, while zero leaves the
	 * badge as it was.
	 */
	private final class MessageResponse implements JsonModelRequest.ResponseListener<NewMessage> {

		@Override
		public void onResponse(String requestUri, List<NewMessage> results) {
			Log.d(TAG, "onResponse...");
			if(results == null || results.size() == 0) {
				return;
			}
			NewMessage newMessage = results.get(0);
			if(newMessage.getCoNumbers() > 0) {
				hasMessage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onErrorResponse() {
			Log.d(TAG, "onErrorResponse..");
			hasMessage.setVisibility(View.GONE);
		}
		
	}

	private BroadcastReceiver loginSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 1. Both 0 and 1 re-run the login check, and other values
			// are ignored.
			int login_status = intent.getIntExtra("LoginStatus", 1);
			switch (login_status) {
			case 0:
				checkLoginStatus();
				break;
			case 1:
				checkLoginStatus();
				break;
			default:
				break;
			}
		}

	};

}
