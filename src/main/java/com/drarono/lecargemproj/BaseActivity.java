/*
 * A base activity that gives subclasses shared helpers for progress dialogs, toasts, broadcasts
 * and loaders, and runs a pairing sequence with a recorder device reached over Wi-Fi. On each
 * resume it compares the Wi-Fi gateway with RecorderConfig.IP. On a match it starts a chain of
 * HTTP calls on worker threads, each of which posts its outcome to mHandler, and each handler case
 * starts the next step. The chain fetches the IMEI, then the ICCID, then the bound user ID. It
 * binds this user to the recorder by PUT if no user is bound, binds recorder and user on the
 * server, and finally stores the firmware version in the "info" preferences. getAppVersion
 * separately sends the app version and that stored firmware version to the server, and caches the
 * versions and download URLs it gets back.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.drarono.lecargemproj.mode.JsonModelRequest.ResponseListener;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.BindResult;
import com.drarono.lecargemproj.result.UpdateResult;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends Activity {

	private final String TAG = "BaseActivity";
	/**
	 * Message codes that worker threads post to mHandler; handleMessage switches on them, so each
	 * value must stay distinct.
	 */
	private final int BINDOK = 1356;
	private final int BINDFAIL = 1357;
	private final int GETIMEIOK = 1358;
	private final int GETIMEIFAIL = 1359;
	private final int GETICCIDOK = 1360;
	private final int GETICCIDFAIL = 1361;
	private final int NOTBIND = 9889;// 未被记录仪绑定
	private final int BINDRECORDERUSER = 7889;
	private final int BINDSERVEROK = 7890;
	private final int BINDSERVERFAIL = 7981;
	private final int GETFIRMWAREOK = 7892;

	/**
	 * Application context, set in onCreate and used by the Wi-Fi check in onResume.
	 */
	private Context mContext;
	/**
	 * Filled by the GETIMEIOK case and later sent to the server as RecorderSN; being static, the
	 * value outlives this instance and is shared by all subclasses.
	 */
	public static String recorderImei;
	/**
	 * Set in the GETICCIDOK case from the "Infos" object; it stays null until then, and the
	 * GETICCIDFAIL path calls doBindServer without setting it.
	 */
	private String recorderICCID;
	private ProgressDialog progressDialog;
	private LeCarModelLoader loader;
	private LeCarImageLoader leCarImageLoader;
	private PreferencesUtil preferencesUtil;
	public WifiManager wifiManager;
	private DhcpInfo dhcpInfo;
	/**
	 * These four flags are static, so onResume, mHandler and the instance setters below all read
	 * and write the same values across every activity built on this class.
	 */
	public static boolean isBindRecorder = false;// 初始默认为未绑定
	public static boolean isBindServer = false;// 初始默认为未绑定服务器
	public static boolean isConnetRecorder = false;
	/**
	 * When false, onResume still records the connection but does not start the pairing chain.
	 */
	public static boolean isAllowBind = true;
	/**
	 * Sent as VersionCodeApp by obtainAppVersion; it is null until getAppVersion reads the package
	 * info.
	 */
	private String mCurruntVersionName;
	/**
	 * Filled by MyResponseListener and mirrored into the "info" preferences under the SERVER_ and
	 * DOWNLOAD_ keys.
	 */
	private String serverHardwareVersion;
	private String downloadHardwareUrl;
	private String serverAppVersion;
	private String downloadAppUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		loader = LeCarModelLoader.getInstance(this);
		leCarImageLoader = LeCarImageLoader.getInstance(this);

		// A spinner with a custom drawable; the back key can cancel it, but a touch outside
		// cannot.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progress_bar));
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);

		preferencesUtil = new PreferencesUtil(this);

		PushAgent.getInstance(this).onAppStart();

		// The registration callback stores the push token in the shared UserStatus.TOKEN.
		PushAgent.getInstance(this).enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String result) {
				Log.d(TAG,
						"MainActivity-onCreate()-onRegistered() => " + result);
				UserStatus.TOKEN = result;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.d(TAG, "BaseActivity ,onResume...");
		/*
		 * 当开启wifi后,获取连接后的ip address
		 */
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The gateway int from this DHCP info is turned into dotted form by FormatString and
		// compared with the recorder IP below.
		dhcpInfo = wifiManager.getDhcpInfo();
		/*
		 * 首先判断当前是否连接的是wifi，如果true，再去判断是否是连接的记录仪的热点，如果是，那么程序就进入连接记录仪的状态
		 */
		if (isWifiConnected(mContext)) {// 当前连接的是wifi
			// A match means the phone is on the recorder's own hotspot; a case-insensitive compare
			// is enough because both sides are digits and dots.
			if (RecorderConfig.IP
					.equalsIgnoreCase(FormatString(dhcpInfo.gateway))) {
				isConnetRecorder = true;
				DraroNoApplication.setConnetRecorder(isConnetRecorder);
				if (isAllowBind) {
					// The first step of the pairing chain; the answer comes back to mHandler as
					// GETIMEIOK or GETIMEIFAIL.
					getURL("http://" + RecorderConfig.IP + ":8888/Status/IMEI");
				}
			} else {
				isConnetRecorder = false;
				DraroNoApplication.setConnetRecorder(isConnetRecorder);
			}

		} else {
			isConnetRecorder = false;
			DraroNoApplication.setConnetRecorder(isConnetRecorder);
		}

		Log.d(TAG, "BaseActivity,isConnetRecorder is ; " + isConnetRecorder);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.d("wkl", "BaseActivity ,onPause...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("wkl", "BaseActivity,onDestroy....");
	}

	@Deprecated
	protected void sendMyBroadcast(String action) {
		sendMyBroadcast(action, "BaseActivity");
	}

	protected void sendMyBroadcast(String action, Class<?> from) {
		sendMyBroadcast(action, from.getSimpleName());
	}

	/**
	 * Every overload ends here; receivers can read the "msg_from" extra to learn the sender's
	 * simple class name, or "BaseActivity" when the deprecated overload is used.
	 */
	protected void sendMyBroadcast(String action, String from) {
		Intent intent = new Intent(action);
		intent.putExtra("msg_from", from);
		sendBroadcast(intent);
	}

	public void showProgressDialog() {
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	public LeCarModelLoader getLoader() {
		return loader;
	}

	public LeCarImageLoader getLeCarImageLoader() {
		return leCarImageLoader;
	}

	public PreferencesUtil getPreferencesUtil() {
		return preferencesUtil;
	}

	public void showShortToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLongToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showShortToastMsg(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	public void showLongToastMsg(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * 当前wifi已连接则返回true，否则返回false
	 */
	public static boolean isWifiConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is checked, so a phone on mobile data alone returns false.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();

	}

	protected void getAppVersion() {

		PackageManager nPackageManager = getPackageManager();
		try {
			PackageInfo nPackageInfo = nPackageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// The version name is stored before obtainAppVersion runs because that request sends
			// it; if the lookup fails, the request goes out with the previous value, which is null
			// on the first call.
			int versionCode = nPackageInfo.versionCode;
			mCurruntVersionName = nPackageInfo.versionName;

			Slog.i(TAG, "hm version code is : " + versionCode);
			Slog.i(TAG, "hm version name is : " + mCurruntVersionName);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Type 2 is passed through unchanged as VersionType in the request.
		obtainAppVersion(2);

	}

	private void obtainAppVersion(int type) {

		Log.d(TAG, "obtainAppVersion type is : " + type);

		final Map<String, Object> params1 = ParametersUtil.getBaseParams();
		params1.put("VersionType", type);
		params1.put("VersionCodeApp", mCurruntVersionName);

		SharedPreferences mSp = getSharedPreferences("info", MODE_PRIVATE);
		// The firmware version saved by the GETFIRMWAREOK case; it is an empty string if the
		// recorder was never read.
		String recorderHardVersion = mSp.getString("hardwareversion", "");
		Slog.i(TAG, "HM obtainAppVersion调用,recorderHardVersion:"
				+ recorderHardVersion);
		params1.put("VersionCodeMaster", recorderHardVersion);

		JSONObject beanJson = JsonParseUtil.beanParseToString(params1);
		// The reply is parsed into UpdateResult objects and delivered to MyResponseListener.
		loader.addRequest(UpdateResult.class,
				"http://api.carservice.example/OtherService.svc/GetDeviceVersion",
				beanJson, (new MyResponseListener()));

	}

	/**
	 * 根据版本类型区分硬件版本和App版本，并保存到本地
	 */
	private class MyResponseListener implements ResponseListener<UpdateResult> {

		@Override
		public void onResponse(String uri, List<UpdateResult> data) {
			Log.d(TAG, "onResponse data is : " + data);

			if (data == null || data.size() == 0) {
				return;
			}

			Log.d(TAG, "data size is : " + data.size());
			UpdateResult r = data.get(0);
			Log.d(TAG, "r.getStatus is ; " + r.getStatus());
			if (r.getStatus() <= 0) {
				Slog.i(TAG, "hm 从服务器获取最新版本失败 : ");
			} else {
				UpdateResult.ResponseData[] rd = r.getData();

				Log.d(TAG, " rd size is : " + rd.length);

				int versionType1 = rd[0].getVersionType();
				String version1 = rd[0].getVersionCode();
				String downloadUrl1 = rd[0].getDownloadUrl();
				String version2 = rd[1].getVersionCode();
				String downloadUrl2 = rd[1].getDownloadUrl();

				Log.d(TAG, "version1 is : " + version1);
				Log.d(TAG, "download1 url is : " + downloadUrl1);
				Log.d(TAG, "version2 is : " + version2);
				Log.d(TAG, "download2 url is : " + downloadUrl2);

				SharedPreferences res = getSharedPreferences("info",
						Context.MODE_PRIVATE);
				Editor editer = res.edit();

				// The type of the first entry decides the order. Example: rd[0] has type 2 and
				// rd[1] has type 5, so the app values come from rd[0], the hardware values from
				// rd[1], and deviceVersionType becomes 5. The stored type is always that of the
				// entry taken as hardware.
				if (versionType1 == 5 || versionType1 == 6) {// 硬件升级
					serverHardwareVersion = version1;
					downloadHardwareUrl = downloadUrl1;
					serverAppVersion = version2;
					downloadAppUrl = downloadUrl2;

					editer.putInt("deviceVersionType", versionType1);

				} else {// app升级
					serverHardwareVersion = version2;
					downloadHardwareUrl = downloadUrl2;
					serverAppVersion = version1;
					downloadAppUrl = downloadUrl1;

					editer.putInt("deviceVersionType",
							rd[1].getVersionType());

				}

				editer.putString("SERVER_HARDWARE_VERSION",
						serverHardwareVersion);
				editer.putString("DOWNLOAD_HARDWARE_URL",
						downloadHardwareUrl);
				editer.putString("SERVER_APP_VERSION", serverAppVersion);
				editer.putString("DOWNLOAD_APP_URL", downloadAppUrl);
				// commit writes synchronously and returns whether the write succeeded; its result
				// is ignored here.
				editer.commit();

				Slog.i(TAG, "hm serverHardwareVersion is : "
						+ serverHardwareVersion);
				Slog.i(TAG, "hm downloadHardwareUrl is : "
						+ downloadHardwareUrl);
				Slog.i(TAG, "hm serverAppVersion is : " + serverAppVersion);
				Slog.i(TAG, "hm downloadAppUrl is : " + downloadAppUrl);

			}

		}

		@Override
		public void onErrorResponse() {
			// Errors are only logged; the cached versions and URLs keep their earlier values.
			Log.d(TAG, "onErrorResponse ...");

		}

	}

	public String FormatString(int addr) {

		String sB = "";

		byte[] ba = intToByteArray(addr);

		for (int i = ba.length - 1; i >= 0; i--) {
			// Masking with 0xff prints bytes above 127 as 128 to 255 rather than as negative
			// numbers.
			sB += (ba[i] & 0xff);
			if (i > 0)
				sB += ".";
		}

		return sB;
	}

	public byte[] intToByteArray(int addr) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			// The offsets are 24, 16, 8 and 0 for i = 0 to 3, so b[0] holds the most significant
			// byte.
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((addr >>> offset) & 0xFF);
		}
		return b;
	}

	/**
	 * 开启线程，向记录仪发送GET请求
	 * 
	 * @param url
	 *            请求地址
	 */
	private void getURL(final String url) {
		// Each call starts a new thread and returns at once; results reach the activity only as
		// mHandler messages.
		new Thread() {
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	/**
	 * 开启线程，获取返回的该记录仪绑定的用户ID号
	 * 
	 * @param url
	 *            请求地址
	 */
	private void getBindInfo(final String url) {
		// The same request path as getURL; it is named apart because the UserID suffix makes
		// getFromUrl post NOTBIND or BINDRECORDERUSER.
		new Thread() {
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	/**
	 * 存储特定机型的系统版本信息
	 */
	protected void saveDeviceSysVersion() {

		// 开启线程，读取设备的版本信息
		new Thread() {
			public void run() {
				// The "Firmware" part of the path makes getFromUrl post GETFIRMWAREOK, which saves
				// the version under "hardwareversion".
				String url = "http://" + RecorderConfig.IP + ":8888/Status/Firmware/Version";
				getFromUrl(url);
			}
		}.start();

	}

	/* 向一个URL发送GET请求，并处理记录仪的响应 */
	private void getFromUrl(String url) {
		// The message posted depends on both the JSON "Code" and the URL, and every later step of
		// the pairing chain starts from these messages.
		HttpURLConnection connection = null;
		try {
			String _url = url;
			Log.d("wkl", "getFromUrl,url is " + _url);
			URL urlM = new URL(_url);
			connection = (HttpURLConnection) urlM.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");

			connection.connect();

			// 返回输入流的内容
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			// Only the first line of the body is parsed. Any network or JSON failure jumps to the
			// catch below and posts nothing, so the chain stops at that step.
			String jsonString = reader.readLine();
			reader.close();

			JSONObject jsonObj = new JSONObject(jsonString);
			Log.d(TAG,
					"jsonObj is : "
							+ URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			// Code -1 from the IMEI path posts GETIMEIFAIL, and from the UserID path posts
			// NOTBIND, which leads to binding. From any other path it posts nothing.
			if (jsonObj.getString("Code").toString().equals("-1")) {// 失败
				Log.d(TAG, "return..");
				if (url.endsWith("IMEI")) {
					mHandler.obtainMessage(GETIMEIFAIL).sendToTarget();
				} else if (url.endsWith("UserID")) {
					// 记录仪未绑定用户
					mHandler.obtainMessage(NOTBIND).sendToTarget();
				}
				return;
			}

			if (jsonObj.getString("Code").equals("0")) {// 获取IMEI&&bind的结果
				if (url.endsWith("IMEI")) {// 获取记录仪的IMEI结果
					String status = jsonObj.getString("Data");
					Log.d(TAG, "imei is : " + status);
					mHandler.obtainMessage(GETIMEIOK, status).sendToTarget();
				} else if (url.endsWith("UserID")) {// 该记录仪已被绑定
					/*
					 * 检测该记录仪是否绑定了当前用户
					 */
					String bindUserId = jsonObj.getString("Data");
					Log.d(TAG, "bind user id is : " + bindUserId);
					Log.d(TAG, "my user id is : " + UserStatus.USERID);
					// The IDs are compared as strings. If another user is bound, no message is
					// posted and the chain ends here.
					if (bindUserId.equals(String.valueOf(UserStatus.USERID))) {// 绑定的用户和当前登录的用户是同一个
						mHandler.obtainMessage(BINDRECORDERUSER).sendToTarget();
					}

				} else if (url.contains("Firmware")) {
					String mRecorderVersion = jsonObj.getString("Data");
					Log.d(TAG, "firmware version is : " + mRecorderVersion);
					mHandler.obtainMessage(GETFIRMWAREOK, mRecorderVersion)
							.sendToTarget();

				}
			} else if (jsonObj.getString("Code").equals("1")) {// 获取ICCID的结果
				JSONObject data = jsonObj.getJSONObject("Infos");
				Log.d(TAG, "data is : " + data.toString());
				mHandler.obtainMessage(GETICCIDOK, data).sendToTarget();
			} else {
				// Any code other than -1, 0 or 1 posts GETICCIDFAIL, whichever URL was called.
				mHandler.obtainMessage(GETICCIDFAIL).sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// The connection is released on every path, including the early return for code -1.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * key and value pass the query parameter from bindRecorder to the worker thread in
	 * setPutParameters, so they must be set before connectPut runs.
	 */
	private String key = null;
	private String value = null;
	private void bindRecorder() {// 绑定记录仪
		Log.d(TAG, "bind Recorder....");
		key = "userid";
		value = String.valueOf(UserStatus.USERID);

		// The recorder stores the current user's ID through a PUT to its UserID path.
		connectPut("http://" + RecorderConfig.IP + ":8888/UserID");
	}

	/**
	 * 绑定自己的账户到记录仪上面。
	 */
	private void connectPut(final String myurl) {
		new Thread() {
			public void run() {
				setPutParameters(myurl);
			}
		}.start();
	}

	/**
	 * The user id and the encoded user name are sent as query parameters on a PUT with no body. key and
	 * value must be set by bindRecorder before this thread starts.
	 */
	private void setPutParameters(String url) {
		String _url = url + "?" + key + "=" + value + "&username="
				+ Uri.encode(UserStatus.USERNAME);
		HttpURLConnection connection = null;
		try {

			Log.d(TAG, "username is : " + UserStatus.USERNAME);
			Log.d(TAG, "_url is " + _url);
			URL urlM = new URL(_url);
			connection = (HttpURLConnection) urlM.openConnection();
			connection.setReadTimeout(5000);
			// connect() is never called explicitly; getInputStream opens the connection and sends
			// the PUT.
			connection.setRequestMethod("PUT");

			// 返回输入流的内容
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String jsonString = reader.readLine();
			reader.close();

			JSONObject jsonObj = new JSONObject(jsonString);

			String result = " josonobj: " + jsonObj.toString() + "\r\n"
					+ "Result=" + jsonObj.getString("Code");
			Log.d(TAG, "result is: " + result);
			// Code -1 leaves the recorder unbound and posts nothing; any other code counts as
			// success.
			if (jsonObj.getString("Code").toString().equals("-1")) {// 失败
				Log.d(TAG, "return..");
				isBindRecorder = false;
				return;
			}

			Log.d(TAG, "set user bind ok,userid is " + value);
			// The handler also sets isBindRecorder and persists it, so the assignment below
			// repeats that state from the worker thread.
			mHandler.obtainMessage(BINDOK).sendToTarget();

			isBindRecorder = true;

		} catch (Exception e) {
			String result = "-1" + "," + e.toString();
			Log.e(TAG, result);

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 进行向服务器发送绑定请求
	 */
	private void doBindServer(String recorderIMEI, String recorderICCID) {

		// The recorder's IMEI and ICCID are sent as RecorderSN and ICCID. Status 1 posts
		// BINDSERVEROK and any other status posts BINDSERVERFAIL. An empty list posts nothing, and
		// a transport error posts BINDSERVERFAIL.
		final Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("RecorderSN", recorderIMEI);
		params.put("ICCID", recorderICCID);

		LeCarModelLoader loader = LeCarModelLoader.getInstance(this);
		loader.addRequest(BindResult.class,
				"http://api.carservice.example/RecorderService.svc/BundlingRecorderUser",
				params, new ResponseListener<BindResult>() {

					@Override
					public void onResponse(String uri, List<BindResult> data) {
						if (data.size() > 0) {
							BindResult outcome = data.get(0);

							if (outcome.getStatus() == 1) {// 绑定成功
								Log.d(TAG, "bind server ok");
								mHandler.obtainMessage(BINDSERVEROK)
										.sendToTarget();
							} else {// 绑定失败
								Log.d(TAG, "bind server fail");
								mHandler.obtainMessage(BINDSERVERFAIL)
										.sendToTarget();
							}
						}
					}

					@Override
					public void onErrorResponse() {
						Log.d(TAG, "bind server onError...");
						mHandler.obtainMessage(BINDSERVERFAIL).sendToTarget();
					}
				});
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there; worker threads only post to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BINDOK:
				// The bound state goes to the "hasbindrecorder" preference, and server binding
				// starts unless an earlier run already succeeded.
				isBindRecorder = true;
				/*
				 * 将绑定状态写入到本地中
				 */
				SharedPreferences res = getSharedPreferences("info",
						Context.MODE_PRIVATE);
				Editor editer = res.edit();
				editer.putBoolean("hasbindrecorder", true);
				editer.commit();

				if (isBindServer == false) {
					doBindServer(recorderImei, recorderICCID);
				}
				break;
			case GETIMEIOK:
				recorderImei = (String) msg.obj;
				Log.d(TAG, "recorderImei is : " + recorderImei);
				// 获取IMEI结果成功，再去获取ICCID
				getURL("http://" + RecorderConfig.IP + ":8090/device/info");
				break;
			case GETIMEIFAIL:
				Log.d(TAG, "do not get recorder imei...");
				break;
			case GETICCIDOK:
				JSONObject mObj = (JSONObject) msg.obj;

				try {
					recorderICCID = mObj.getString("ICCID");
					Log.d(TAG, "iccid is : " + recorderICCID);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "ok Exception is : " + e.toString());
				}

				// The bound-user check runs only for a logged-in user who is still on the
				// recorder's network; otherwise the chain stops after the ICCID step.
				if ((UserStatus.ISLOGIN)) {// 当用户已登录，则获取记录仪的绑定信息
					if (isConnetRecorder) {
						getBindInfo("http://" + RecorderConfig.IP + ":8888/UserID");
					}
				}

				break;
			case GETICCIDFAIL:
				// A failed ICCID step skips the user check and goes straight to server binding.
				if (isBindServer == false) {
					doBindServer(recorderImei, recorderICCID);
				}
				break;
			case NOTBIND:// 记录仪未被绑定
				// Binding runs only if the recorder is not already marked as bound, so a repeated
				// NOTBIND does not send a second PUT.
				if (!isBindRecorder) {// 未绑定，进行绑定
					bindRecorder();
				}

				break;
			case BINDRECORDERUSER:// 之前已被该当前用户绑定
				isBindRecorder = true;
				if (isBindServer == false) {
					doBindServer(recorderImei, recorderICCID);
				}
				break;
			case BINDSERVEROK:
				// Success and failure both go on to read the firmware version, so the hardware
				// version is refreshed either way.
				isBindServer = true;

				getURL("http://" + RecorderConfig.IP + ":8888/Status/Firmware/Version");
				break;
			case BINDSERVERFAIL:
				isBindServer = false;
				getURL("http://" + RecorderConfig.IP + ":8888/Status/Firmware/Version");
				break;
			case GETFIRMWAREOK:
				String hardVersion = (String) msg.obj;
				Log.d(TAG, "hm hardware version is :" + hardVersion);

				SharedPreferences shareRes = getSharedPreferences("info",
						Context.MODE_PRIVATE);
				Editor editer1 = shareRes.edit();

				// obtainAppVersion later reads this value and sends it as VersionCodeMaster.
				editer1.putString("hardwareversion", hardVersion);

				editer1.commit();
				break;
			}
		}
	};

	/**
	 * These accessors go through the instance but act on the static flags, so a change here is
	 * seen by every activity and by the next onResume.
	 */
	public boolean isBindRecorder() {
		return isBindRecorder;
	}

	public void setIsBindRecorder(boolean isBindRecorder) {
		this.isBindRecorder = isBindRecorder;
	}

	public boolean isBindServer() {
		return isBindServer;
	}

	public void setIsBindServer(boolean isBindServer) {
		this.isBindServer = isBindServer;
	}

	public boolean isConnetRecorder() {
		return isConnetRecorder;
	}

	public void setIsConnetRecorder(boolean isConnetRecorder) {
		this.isConnetRecorder = isConnetRecorder;
	}

	public boolean isAllowBind() {
		return isAllowBind;
	}

	public void setIsAllowBind(boolean isAllowBind) {
		this.isAllowBind = isAllowBind;
	}

}
