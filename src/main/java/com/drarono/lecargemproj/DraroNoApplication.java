/*
 * Application entry point that configures the process when it starts: it registers a push handler,
 * reads the screen size, restores the login state, uploads the previous session's activity log,
 * and reads the channel and version from the package manager. Recorder binding and IMEI lookup run
 * on worker threads that call the recorder over HTTP and report back through mHandler, so results
 * land on the thread that built the application. A bind reply, whether success or failure,
 * triggers the IMEI request, and only a successful IMEI reply fills mImei. Pushed custom messages
 * are filtered against the logged-in user, then forwarded as package-local broadcasts and shown as
 * notifications whose IDs come from a static counter.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.BindResult;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;

public class DraroNoApplication extends LitePalApplication {
	
	private static final String TAG = "DraroNoApplication";
	
	/**
	 * Stays null until the IMEI request answers with Code "0".
	 */
	public static String mImei;
	
	/**
	 * Notification ID counter. It is static and post-incremented on each notification, so IDs run
	 * 1, 2, 3… and start again at 1 when the process restarts.
	 */
	private static int NOTIFICATION_FLAG=1;
	
	/**
	 * Defaults used until initMetrics replaces them with the real portrait-oriented size.
	 */
	public static int mScreenWidth = 720;
	public static int mScreenHeight = 1280;
	
	public static String appVersion;
	/**
	 * Default of 10 is replaced in onCreate by getChannel, which itself falls back to 10 only when
	 * the package lookup fails.
	 */
	public static int channelID = 10;
	
	/**
	 * When key is non-empty, setPutParameters appends it with value as a single query parameter.
	 */
	private String key = null;
	private String value = null;
	private DhcpInfo dhcpInfo;
	/**
	 * Built once at construction from RecorderConfig.IP, so a later change to that value does not
	 * reach this field.
	 */
	private String uriGetImei = "http://" + RecorderConfig.IP + ":8888/Status/IMEI";
	
	private PushAgent mPushAgent;
	
	private Context mContext;
	
	private static boolean isConnetRecorder;//是否链接了行车助手
	
	private static boolean hasNetwork;
	
	private static boolean downloadVideo;
	
	/**
	 * Message codes passed from worker threads to mHandler; they must stay distinct from each
	 * other.
	 */
	private final int BINDOK = 889;
	private final int BINDFAIL = 890;
	private final int GETIMEIOK = 891;
	private final int GETIMEIFAIL = 892;
	
	public  DisplayMetrics mDisplayMetrics;
	
	
	public WifiManager wifiManager;
	public ConnectivityManager connectManager;
	private WifiInfo wifiInfo;

	@Override
	public void onCreate() {
		// Runs before super.onCreate, so the push agent is enabled and its handler registered
		// before the LitePal base class finishes initialising.
		initPushHandler();
		super.onCreate();
		mContext = getApplicationContext();
		initMetrics();
		PreferencesUtil preferencesUtil = PreferencesUtil.getCurrentInstance();
		preferencesUtil.init(this);
		UserStatus.refreshLoginStatus(this);// 判断登陆状态
		// StartDate and EndDate are the previous session's stored values; they are read before
		// StartDate is overwritten below.
		String start_time = preferencesUtil.getString("StartDate");
		String end_time = preferencesUtil.getString("EndDate");
		// The upload needs both dates and a logged-in user; if either date is missing, that
		// session's log is silently skipped.
		if(!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time) && UserStatus.ISLOGIN){
			// 上传日志
			uploadUserLog(start_time, end_time, UserStatus.USERNAME);
		}
		if(UserStatus.ISLOGIN){
			// Begins a new session by storing the current time; logging out clears the start, so
			// no log is uploaded on the next launch.
			preferencesUtil.save("StartDate", SystemInfo.getCurrentTime());
		}else{	// 未登录 删除 StartDate
			preferencesUtil.delete("StartDate");
		}
		
		SystemInfo systemInfo = new SystemInfo(this);
		systemInfo.init();
		
		channelID=getChannel(mContext);//获取当前渠道
		// Calls getChannel a second time only to log it; the value is the same one already stored
		// in channelID.
		Log.i(TAG, "channel is : "+getChannel(mContext));
		getAppVersion();//获取当前程序版本号
		Log.i(TAG, "app verison is : "+appVersion);
	}
	/**
	 * Reads the integer "channel" entry from the manifest meta-data. Bundle.getInt returns 0 when
	 * the key is absent, and the catch keeps 10 only when the package itself cannot be found.
	 */
	private int getChannel(Context context) {
		int hackChannel = 10;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			hackChannel = appInfo.metaData.getInt("channel");
		} catch (PackageManager.NameNotFoundException e) {
		}
		return hackChannel;
	}
	/**
	 * 获取app 版本号
	 */
	private void getAppVersion() {
		PackageManager nPackageManager = getPackageManager();
		try {
			// Only versionName is kept for use; versionCode is only logged, and a lookup failure
			// leaves appVersion null.
			PackageInfo nPackageInfo = nPackageManager.getPackageInfo(getPackageName(), 0x00004000);
			int versionCode = nPackageInfo.versionCode;
			appVersion = nPackageInfo.versionName ;
			Slog.i(TAG, " version code is : "+versionCode);
			Slog.i(TAG, "version name is : "+appVersion);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Runs the blocking PUT off the calling thread; its outcome reaches mHandler as BINDOK or
	 * BINDFAIL.
	 */
	private void connectPut(final String url){
		new Thread(){
			public void run() {
				setPutParameters(url);
			};
		}.start();

	}
	private void setPutParameters(String url) {     	
		HttpURLConnection urlConnection = null;
		// For example, key "UserId" and value "12" turn url into url?UserId=12; the value is
		// appended without encoding.
		if(!TextUtils.isEmpty(key)){
			url+="?"+key+"="+value;
		}
		Log.d(TAG, "_url is " + url);

        try {
        	URL _url = new URL(url);
            urlConnection = (HttpURLConnection) _url.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("PUT");

			BufferedReader bufR = new BufferedReader(new InputStreamReader( urlConnection.getInputStream(),"UTF-8"));
			// Only the first line of the body is parsed, so the reply must be a single-line JSON
			// object carrying a "Code" field.
			String result = bufR.readLine();
			bufR.close();
			JSONObject josonobj = new JSONObject(result);
			String str = ""+" josonobj: "+josonobj.toString()+ "\r\nResult=" +josonobj.getString("Code");
			Log.d(TAG, "result is： "+str);
			// Code "-1" means failure and any other code counts as success. Both outcomes are
			// posted to mHandler, and both lead to an IMEI request.
			if(josonobj.getString("Code").toString().equals("-1"))
			{
	        	Log.d(TAG, "return..");
	        	mHandler.obtainMessage(BINDFAIL).sendToTarget();
				return ;
			}
			else
			{
				mHandler.obtainMessage(BINDOK).sendToTarget();
				Log.d(TAG, "set user bind ok,userid is "+value);
			}

		} catch (Exception e) {
			String str = "-1,"+e.toString();
			Log.e(TAG, str);
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	/**
	 * Stores the shorter side as width and the longer as height, so a 1280x720 landscape display
	 * still gives mScreenWidth 720 and mScreenHeight 1280.
	 */
	private void initMetrics(){
		mDisplayMetrics = new DisplayMetrics();
		WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(mDisplayMetrics);
		if(mDisplayMetrics.heightPixels > mDisplayMetrics.widthPixels){
			mScreenHeight = mDisplayMetrics.heightPixels;
			mScreenWidth = mDisplayMetrics.widthPixels;
		}else{
			mScreenHeight= mDisplayMetrics.widthPixels;
			mScreenWidth = mDisplayMetrics.heightPixels;
		}
		Log.d(TAG, "initMetrics:"+mScreenWidth+"*"+mScreenHeight);

	}

	/**
	 * Finds this process's name by matching its pid against the running processes and returns null
	 * if no entry matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	 /**
	 * 日活跃日志上传
	 */
	public void uploadUserLog(String start, String end, String userName){
		String urlActive = "http://api.carservice.example/LogService.svc/AddActiveLog";

		// mobileInfo is merged last with putAll, so any key it shares with the base or date
		// parameters overrides those values.
		Map<String, Object> mobileInfo = ParametersUtil.getBaseMobileInfoParams();
		Map<String, Object> map_params = ParametersUtil.getBaseParams();
		map_params.put("StartDate", start);
		map_params.put("EndDate", end);
		map_params.put("UserName", userName);
		map_params.putAll(mobileInfo);
		LeCarModelLoader leCarModelLoader = LeCarModelLoader.getInstance(DraroNoApplication.this);
		// Both callbacks are empty, so success and failure of the upload are ignored and nothing
		// is retried.
		leCarModelLoader.addRequest(Result.class, urlActive, map_params,new JsonModelRequest.ResponseListener<Result>() {
			@Override
			public void onResponse(String uri, List<Result> data) {
			}
			@Override
			public void onErrorResponse() {
			}
		});
	}
	/**
	 * Reports only the Wi-Fi network's state as returned by getNetworkInfo(TYPE_WIFI); other
	 * network types are not checked.
	 */
	public static boolean isWifiConnected(Context context) {  
		ConnectivityManager connectivityManager = (ConnectivityManager) context  
		.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		return wifiNetworkInfo.isConnected();  
	}  
	public String FormatString(int str) {
		byte[] bArr = intToByteArray(str);
		String strValue = "";
		for (int i = bArr.length - 1; i >= 0; i--) {
			// The & 0xFF turns signed bytes such as -64 back into 192 before they are added to the
			// string.
			strValue += (bArr[i] & 0xFF);
			if (i > 0) {
				strValue += ".";
			}
		}
		return strValue;
	}
	/**
	 * Big-endian split, so targets[0] holds the highest byte, shifted down by 24 bits.
	 */
	public byte[] intToByteArray(int s) {
		byte[] targets = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >>> offset) & 0xFF);
		}
		return targets;
	}
	/**
	 * These static flags are shared by the whole process and read false until a setter runs.
	 */
	public static boolean isDownloadVideo() {
		return downloadVideo;
	}
	public static void setDownloadVideo(boolean downloadVideo) {
		DraroNoApplication.downloadVideo = downloadVideo;
	}
	public static boolean isConnetRecorder() {
		return isConnetRecorder;
	}
	public static void setConnetRecorder(boolean isConnetRecorder) {
		DraroNoApplication.isConnetRecorder = isConnetRecorder;
	}
	
	
	public static boolean isHasNetwork() {
		return hasNetwork;
	}
	public static void setHasNetwork(boolean hasNetwork) {
		DraroNoApplication.hasNetwork = hasNetwork;
	}

	/**
	 * Runs the blocking GET off the calling thread; only Code "-1" and "0" replies post a message
	 * to mHandler.
	 */
	private void obtainImei(final String url){
		new Thread(){
			public void run() {
				getFromUrl(url);
			};
		}.start();

	}
	private void getFromUrl(String url) {     	
		HttpURLConnection urlConnection = null;
		String _url = url;
		Log.d(TAG, "getFromUrl,url is " + _url);
		try {
			URL _URL = new URL(_url);
			urlConnection = (HttpURLConnection) _URL.openConnection();
			urlConnection.setReadTimeout(5000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			BufferedReader bufR = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
			String result = bufR.readLine();
			bufR.close();
			JSONObject josonobj = new JSONObject(result);
			Log.d(TAG, "jsonObj is : "+URLDecoder.decode(josonobj.toString(), "UTF-8"));
			Log.d(TAG, "code is : "+josonobj.getString("Code"));
			if(josonobj.getString("Code").toString().equals("-1")){
				Log.d(TAG, "return..");
				mHandler.obtainMessage(GETIMEIFAIL).sendToTarget();
				return ;
			}else if(josonobj.getString("Code").equals("0")){
				String imei = josonobj.getString("Data");
				Log.d(TAG, "imei is : "+imei);
				mHandler.obtainMessage(GETIMEIOK, imei).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * application. That makes mImei and follow-up requests start from there and not from the
	 * worker threads.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case BINDOK:
				//绑定成功
				Log.d(TAG, "bind recorder ok");
				// The IMEI request follows a failed bind as well as a successful one, so mImei can
				// be set either way.
				obtainImei(uriGetImei);
				break;
			case BINDFAIL:
				//绑定失败
				Log.d(TAG, "bind recorder fail");
				obtainImei(uriGetImei);
				break;
			case GETIMEIOK:
				mImei = (String) msg.obj;
				break;
			case GETIMEIFAIL:
				Log.d(TAG, "Get device imei failed!");
				break;
			}
		};
	};
	/**
	 * Asks the server to link the given recorder serial to the user in the base parameters. Only
	 * the first result's status is checked, where 1 counts as success, and either way the result
	 * is only logged.
	 */
	private void doBind(String keyword) {
		String url = "http://api.carservice.example/RecorderService.svc/BundlingRecorderUser";
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("RecorderSN", keyword);
		LeCarModelLoader leCarModelLoader = LeCarModelLoader.getInstance(DraroNoApplication.this);
		leCarModelLoader.addRequest(BindResult.class, url, params,new JsonModelRequest.ResponseListener<BindResult>() {
			@Override
			public void onResponse(String uri, List<BindResult> data) {
				if(data.size()>0){
					BindResult outcome = data.get(0);
					if(outcome.getStatus() == 1)
						Log.d(TAG, "bind server ok");
					else
						Log.d(TAG, "bind server fail");
				}
			}
			@Override
			public void onErrorResponse() {
				Log.d(TAG, "bind server onError...");
			}
		});
	}
	/**
	 * 初始化推送模块
	 */
	private void initPushHandler(){
		mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(true);// 设置是否为调试模式
        mPushAgent.enable();// 开启服务
        
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithNotificationMessage(Context context, UMessage message) {
				Slog.i(TAG, "ZC ---dealWithNotificationMessage---message:" + message);
			}

			@Override
			public void dealWithCustomMessage(Context mContext, UMessage msg) {
			    // The raw message is kept as a string so it can be forwarded whole in the
			    // push_info extra.
			    String strMsg = msg.getRaw().toString();
			    Slog.i(TAG, "ZC ---dealWithCustomMessage---message:" + strMsg);
			    
			    {
			    	// Status and UserId are read from the message extras as decimal strings.
			    	int status = Integer.valueOf(msg.extra.get("Status"));
			    	int userId = Integer.valueOf(msg.extra.get("UserId"));
			    	Slog.i(TAG, "ZC ---dealWithCustomMessage---我的id:" + UserStatus.USERID);
			    	
			    	// Because && binds tighter than ||, this reads as: the message is addressed to
			    	// the current user ID and its status is 1, 2, 3 or 5. Only those messages are
			    	// dropped; all others are broadcast and notified.
			    	if(status == 1 && userId == UserStatus.USERID 
			    			|| status == 3 && userId == UserStatus.USERID
			    			|| status == 5 && userId == UserStatus.USERID
			    			|| status == 2 && userId == UserStatus.USERID){
			    		Slog.i(TAG, "ZC ---dealWithCustomMessage--不处理该消息");
			    	}else{//转发推送广播
				    	Slog.i(TAG, "ZC ---dealWithCustomMessage--转发推送广播");
					    Intent intent = new Intent();
					    intent.setAction("bitauto.intent.action.CHANNEL_PUSH_MESSAGE");
					    // Limiting the broadcast to this package keeps the pushed payload inside
					    // the app's own receivers.
					    intent.setPackage(getPackageName());
					    intent.putExtra("push_info", strMsg);
					    sendBroadcast(intent);
					    
					    makeNotification(DraroNoApplication.this, msg.text, msg.title, msg);
					    
					    Intent intent2 = new Intent("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST");
					    intent2.setPackage(getPackageName());
					    // The extra names the chat activity so receivers of the list-update
					    // broadcast can tell where the update came from.
					    intent2.putExtra("msg_from", InterTalkActivity.class.getSimpleName());
					    sendBroadcast(intent2);
			    	}
			    }
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
	}

	
	
	/**
	 * Treats the app as in the background when the base activity of the top running task lies
	 * outside this package's namespace, or has no class name.
	 */
	private boolean isBackground(){//判断是否在后台运行
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String activityName = am.getRunningTasks(1).get(0).baseActivity.getClassName();
        return activityName == null || !activityName.startsWith("com.drarono.lecargemproj");
	}
	
	private void makeNotification(Context mContext, String content, String title, UMessage msg) {
	    
	    Slog.i(TAG, "ZC ---makeNotification---调用");
	        
	    NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);;
	    Intent launchIntent = null;

	    
	    // Title, text and icon go into the custom layout, which becomes the notification body
	    // through setContent.
	    RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
	    mRemoteView.setTextViewText(R.id.notification_title, title);
	    mRemoteView.setTextViewText(R.id.notification_text, content);
	    mRemoteView.setImageViewResource(R.id.notification_large_icon,R.drawable.ic_launcher);
	    mBuilder.setContent(mRemoteView);
	    mBuilder.setSmallIcon(R.drawable.ic_launcher);

	        launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
	        if (launchIntent == null) {
	            Slog.i(TAG, "handleMessage(): cannot find app: " + mContext.getPackageName());
	        } else {
	            // Clearing the package lets the intent resolve by component alone; NEW_TASK is
	            // needed because it is started from a notification and not from an activity.
	            launchIntent.setPackage(null);
	            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            Slog.i(TAG, "handleMessage(): lunach app: " + mContext.getPackageName());
	        }
	    
	    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
	    // PendingIntent, whose extras are refreshed by the latest one.
	    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    mBuilder.setContentIntent(pendingIntent);

	    Notification mNotification = mBuilder.getNotification();
	    // Replaces any defaults with sound and vibration only, and auto-cancel dismisses the
	    // notification once it is tapped.
	    mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

	    // On API level 10 and below the custom view is also assigned directly to contentView.
	    if (Build.VERSION.SDK_INT <= 10) {
	        mNotification.contentView = mRemoteView;
	    }
	    mNotification.tickerText = title;
	    
		// Each push gets a new ID, so notifications stack up and an earlier one is never replaced.
		mNotifyManager.notify(NOTIFICATION_FLAG++, mNotification);// id每次加1，创建不同消息
	  }
	  
}
