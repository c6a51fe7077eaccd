/*
 * Shows the recorder settings screen and sends each setting change to the recorder as an HTTP
 * request, using the host from RecorderConfig.IP. A click on a row either opens another settings
 * activity or starts a worker thread. That thread reads a one-line JSON reply and posts a message
 * code to myHandler, which updates toasts, the toggle and SharedPreferences "info" on the main
 * thread. Unbinding runs in a fixed order: a DELETE to the recorder, then UNBINDUSEROK clears the
 * stored flag and calls doUnbind on the remote service, and UNBINDSERVEROK finally clears the
 * static bind flags in BaseActivity. The key and value fields pass the electronic-dog parameter
 * from the click handler to the worker thread.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.UnbindResult;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RecorderSetActivity extends Activity {

	private static final String TAG = "RecorderSetActivity";
	private RelativeLayout mVideoResolutionLayout ;
	private RelativeLayout mWifiPassSetLayout ;
	private RelativeLayout mLinkStereoLayout ;
	private RelativeLayout mFormateSDCardLayout ;
	private TextView mResolutionText ;
	private ToggleButton mElectronicDogSwitch ;
	private ImageView mBack ;
	private Context mContext ;
	private boolean mDogStatus ;
	private String mRecorderVersion ;

	/**
	 * The click handler sets these on the UI thread and setPutParameters reads them on a worker
	 * thread. Thread.start orders the writes before the reads. A non-empty key is appended to the
	 * URL as a query parameter.
	 */
	private String key = null,value = null;

	/**
	 * connectPut sends this with ?status=0 or ?status=1, which switches the electronic dog off or
	 * on.
	 */
	private String uriDog = "http://" + RecorderConfig.IP + ":8090/edog/switch";//电子狗开关请求
	private String uriUpload = "http://" + RecorderConfig.IP + ":8888/UploadFW";//行车记录仪的软件上传
	private String uriUpdata = "http://" + RecorderConfig.IP + ":8888/UpdateFW";//行车记录仪的软件升级
	private String uriMobileData = "http://" + RecorderConfig.IP + ":8888/MobileByteData";
    private String uirCheckOTA = "http://" + RecorderConfig.IP + ":8888/Event/OtaUpdate";//行车记录仪的软件检测more
    /**
     * uploadFile uses this as milliseconds for both the connect and read timeouts: 100000000 ms is
     * about 27.8 hours.
     */
    private final int TIME_OUT = 100000000;
    private final String CHARSET = "utf-8";
    /**
     * Set by connectServer before the download thread starts. downLoadVideo does nothing while it
     * is null.
     */
    private String fileName ;//拼接的下载文件名字拼接字符串
    /**
     * uploadFile sends this local file as the only part of its multipart body.
     */
    private String updataFileName = "/sdcard/yUpdata/ADT.zip";//上传的文件名字
    private String uriBindUser = "http://" + RecorderConfig.IP + ":8888/UserID";//行车记录仪的解绑用户ID请求
    private String uriFormatUrl = "http://" + RecorderConfig.IP + ":8090/storage/format";//格式化SD卡

    /**
     * myHandler switches on msg.what, so every code must be distinct; the set here is. Codes with
     * no case, such as HINTCODE, GETVOICESTATUS, GETRADARSTATUS, UPDATAOK and UPDATAFAIL, reach
     * the default branch and do nothing.
     */
    private final int FAILCODE = 999;
    private final int DOGCODE = 888;
	private final int HINTCODE = 666;
	private final int GETDOGSTATUS = 231;//获取电子狗当前状态
	private final int GETVOICESTATUS = 234;
	private final int GETRADARSTATUS  = 235;
	private final int UNBINDUSEROK = 236;//解绑用户ID
	private final int UNBINDUSERFAIL = 111;
	private final int UPLOADOK = 237;//文件上传OK
	private final int UPLOADFAIL = 238;
	private final int UPDATAOK = 239;//软件升级OK
	private final int UPDATAFAIL = 240;
	private final int UPDATE = 241;//升级中
	private final int OBTAINMOBILEDATA = 242;
	private final int OBTAINRECORDERSTATUS = 243;
    private final int DOWNLOADOK = 244;
    private final int DOWNLOADFAIL = 245;
    private final int NETERROR = 246;
    private final int FILEEXIST = 247;//文件已经存在
    private final int UNBINDSERVEROK = 7657;
    private final int UNBINDSERVERFAIL = 8765;
    private final int FORMATOK = 8888;
    private final int FORMATFAIL = 9999;
    private final int NOTFORMAT = 10001;
    /**
     * Only connectServer assigns this. The FILEEXIST, DOWNLOAD and UPLOAD cases of myHandler call
     * isShowing and dismiss on it.
     */
    public ProgressDialog dialog = null;// 正在加载的对话框

	private final String uriRecord = "http://" + RecorderConfig.IP + ":8888/Event/Record";//获取记录仪事件
	/**
	 * Base URL for connectServer. downLoadVideo appends "/" plus fileName to it.
	 */
	private final String uriDownloadServer = "http://" + RecorderConfig.DOWNLOAD_HOST + ":7001/Download";

	private final int VIDEOOPEN = 3333;
    /**
     * downLoadVideo joins this directly with fileName and adds no separator, so the result lands
     * inside the directory only if the path ends with one.
     */
    private String savePath = FileConfig.StorageDir.SD_BASIC_PATH;

	private TextView unbindText;
	private RelativeLayout unBindLayout;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. Worker threads therefore post here instead of touching views themselves.
	 */
	Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILEEXIST://文件已经存在
                Toast.makeText(mContext, "文件已存在", Toast.LENGTH_SHORT).show();
                // The progress dialog comes from connectServer. It is dismissed only while still
                // visible, so a repeated or late message does not dismiss it twice.
                if(dialog.isShowing()){
                	dialog.dismiss();
                }

                break;
			case NETERROR://网络返回错误
                Toast.makeText(mContext, "网络返回错误，请检查连接", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOADOK://下载成功
                Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
			    if(dialog.isShowing()){
				    dialog.dismiss();
			    }
			    break;
			case DOWNLOADFAIL://下载失败
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                if(dialog.isShowing()){
                	dialog.dismiss();
                }

                break;
			case UPDATE://升级中
                Toast.makeText(mContext, "升级中...", Toast.LENGTH_SHORT).show();
				break;

            case UPLOADFAIL://升级文件上传失败
                Toast.makeText(mContext, "升级文件上传失败", Toast.LENGTH_SHORT).show();
                if(dialog.isShowing()){
                	dialog.dismiss();
                }


                break;
			case UPLOADOK://升级文件上传成功
                Toast.makeText(mContext, "升级文件上传成功", Toast.LENGTH_SHORT).show();
			    if(dialog.isShowing()){
				    dialog.dismiss();
			    }
			    break;
			case UNBINDUSERFAIL://解除绑定用户ID失败
                Toast.makeText(mContext, "解除绑定失败", Toast.LENGTH_SHORT).show();
			    break;

			case UNBINDSERVERFAIL:
				Toast.makeText(mContext, "解除绑定失败", Toast.LENGTH_SHORT).show();

				break;
			case UNBINDSERVEROK:
				Toast.makeText(mContext, "解除绑定成功", Toast.LENGTH_SHORT).show();
				// The unbind click requires both isBindRecorder and isBindServer, so after this
				// reset a later tap only shows the nobind toast.
				BaseActivity.isBindRecorder = false;
				BaseActivity.isBindServer = false;
				BaseActivity.isAllowBind = false;
				unbindText.setTextColor(getResources().getColor(R.color.gray1));

				break;

			case UNBINDUSEROK://解除绑定用户ID成功
                // The recorder accepted the DELETE. The stored "hasbindrecorder" flag is cleared
                // here, before doUnbind contacts the remote service, and stays cleared whatever
                // that call returns.
                SharedPreferences  res = getSharedPreferences("info", 0);
                SharedPreferences.Editor editer = res.edit();
                editer.putBoolean("hasbindrecorder",false);
                editer.commit();

			    // Passes the static recorderImei from BaseActivity as the serial number for the
			    // remote unbind.
			    doUnbind(BaseActivity.recorderImei);

                break;

			case OBTAINMOBILEDATA://行车记录仪的移动流量
				// Reached when a Code 0 reply comes back for a UserID URL. This case requests
				// mobile data and then falls through to request recorder events, so two worker
				// threads start. A later Code 0 reply for MobileByteData posts
				// OBTAINRECORDERSTATUS, which requests the events again.
				getURL(uriMobileData);
				// 不中断，接着获取记录仪事件
			case OBTAINRECORDERSTATUS://行车记录仪的事件
				getURL(uriRecord);
				break;
			case GETDOGSTATUS:
				String statusDogInfo = (String)msg.obj;
				Log.d(TAG, "handler get dog status is : "+statusDogInfo);
				// The device reports "on" or "off", with case ignored. Any other string leaves
				// both mDogStatus and the toggle unchanged.
				if(statusDogInfo.equalsIgnoreCase("on")){
					mDogStatus = true;
					mElectronicDogSwitch.setToggleOn();
				}
				else if(statusDogInfo.equalsIgnoreCase("off")){
					mDogStatus = false;
					mElectronicDogSwitch.setToggleOff();
				}

				break;

			case DOGCODE:
				// The object here is the value this app sent ("0" or "1"), not a field of the
				// reply. setPutParameters posts DOGCODE only when the device answered Code "1", so
				// the state changes only after the device confirms.
				String statusDog = (String)msg.obj;
				Log.d(TAG, "set dog status is "+statusDog);
				if(statusDog.equalsIgnoreCase("0")){
					Toast.makeText(mContext, "电子狗关闭成功", Toast.LENGTH_SHORT).show();
					mDogStatus = false;
					mElectronicDogSwitch.setToggleOff();
					// Persisting to "dogstatus" lets initButtonStatus restore the toggle the next
					// time the activity is created, without asking the device.
					SharedPreferences  res1 = getSharedPreferences("info", 0);
					SharedPreferences.Editor editer1 = res1.edit();
					editer1.putBoolean("dogstatus",false);
					editer1.commit();
				}
				else if(statusDog.equalsIgnoreCase("1")){
					Toast.makeText(mContext, "电子狗打开成功", Toast.LENGTH_SHORT).show();
					mDogStatus = true;
					mElectronicDogSwitch.setToggleOn();
					SharedPreferences  res2 = getSharedPreferences("info", 0);
					SharedPreferences.Editor editer2 = res2.edit();
					editer2.putBoolean("dogstatus",true);
					editer2.commit();
				}
				break;

			case FAILCODE:
				// A rejected or failed dog request only logs here. mDogStatus keeps its old value,
				// so the next tap sends the same value again.
				Log.d(TAG, "hand fail");
				break;
			case VIDEOOPEN:
				String info = (String)msg.obj;
				Toast.makeText(mContext, "录像状态是： "+info, Toast.LENGTH_SHORT).show();
				break;

			case FORMATOK://SD卡格式化成功
                Toast.makeText(mContext, "格式化成功", Toast.LENGTH_SHORT).show();

				break;
			case FORMATFAIL://SD卡格式化失败
                Toast.makeText(mContext, "格式化失败", Toast.LENGTH_SHORT).show();

				break;

			// setGetParameters posts this when the format request returns Code "2".
			case NOTFORMAT://存储卡正常,无需格式化
				Toast.makeText(mContext, "存储卡正常,无需格式化", Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run after setContentView and before setListener and initButtonStatus,
		// because both of those dereference the view fields it fills.
		setContentView(R.layout.activity_recorderset);
		// The application context is used for toasts and startActivity. Starting an activity from
		// a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which is why every intent here
		// adds it.
		mContext = getApplicationContext();
		findViews();
		setListener();
		initButtonStatus();
	}

	/**
	 * Restores the toggle from the cached "dogstatus" preference, which defaults to false, so a
	 * first launch shows the dog as off.
	 */
	private void initButtonStatus() {
		SharedPreferences  res = getSharedPreferences("info", 0);
		mDogStatus = res.getBoolean("dogstatus", false);
		Log.d(TAG, "dog status is : "+mDogStatus);

		if(mDogStatus)
		{
			mElectronicDogSwitch.setToggleOn();
		}
		else
		{
			mElectronicDogSwitch.setToggleOff();
		}
	}

	/**
	 * The resolution is read again on every resume, so returning from VideoResolutionSetActivity
	 * shows the new choice. The stored value defaults to "high". Any value other than "high", for
	 * example "low", shows the super_video text, the same as "super".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences  res = getSharedPreferences("info", 0);
		String name = res.getString("resolution", "high");
		if(name.equalsIgnoreCase("high"))
		{
			mResolutionText.setText(getResources().getString(R.string.high_video));
		}
		else if(name.equalsIgnoreCase("super"))
		{
			mResolutionText.setText(getResources().getString(R.string.super_video));
		}
		else
		{
			mResolutionText.setText(getResources().getString(R.string.super_video));
		}
	}

	private void findViews() {
		mVideoResolutionLayout = (RelativeLayout)findViewById(R.id.video_resolution_layout);
		mWifiPassSetLayout = (RelativeLayout)findViewById(R.id.wifi_pass_reset_layout);
		mLinkStereoLayout = (RelativeLayout)findViewById(R.id.link_stereo_layout);
		mFormateSDCardLayout = (RelativeLayout)findViewById(R.id.format_layout);
		mResolutionText = (TextView)findViewById(R.id.reselution_hint_text);
		mElectronicDogSwitch = (ToggleButton)findViewById(R.id.dog_switch);
		mBack = (ImageView)findViewById(R.id.setting_back_icon);
		unBindLayout = (RelativeLayout)findViewById(R.id.device_unbind_layout);
		unbindText = (TextView)findViewById(R.id.device_unbind_text);

	}

	/**
	 * All seven rows share one listener, which dispatches on the view id.
	 */
	private void setListener() {
		mVideoResolutionLayout.setOnClickListener(mListener);
		mWifiPassSetLayout.setOnClickListener(mListener);
		mLinkStereoLayout.setOnClickListener(mListener);
		mFormateSDCardLayout.setOnClickListener(mListener);
		mElectronicDogSwitch.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);
		unBindLayout.setOnClickListener(mListener);

		// The text is grayed only when both flags are false. When exactly one flag is true, the
		// text stays in its normal color, yet a tap still shows the nobind toast, because the
		// click needs both flags.
		if(!BaseActivity.isBindRecorder && !BaseActivity.isBindServer){
			unbindText.setTextColor(getResources().getColor(R.color.gray1));
		}

	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_back_icon:
				finish();
				break;
			case R.id.video_resolution_layout:
				Intent resolutionIntent = new Intent();
				resolutionIntent.setClass(mContext, VideoResolutionSetActivity.class);
				resolutionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(resolutionIntent);
				break;
				
			case R.id.dog_switch:

				// mDogStatus holds the current state, so the request asks for the opposite. When
				// the dog is on, value becomes "0" and the URL becomes uriDog plus "?status=0".
				key = "status";
				if(mDogStatus)
				{
					value="0";
					connectPut(uriDog);
				}
				else
				{
					value="1";
					connectPut(uriDog);
				}
				break;
				
            case R.id.wifi_pass_reset_layout:
            	Intent wifiIntent = new Intent();
            	wifiIntent.setClass(mContext, WifiPasswordSetActivity.class);
            	wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	mContext.startActivity(wifiIntent);
            	
				break;
            case R.id.link_stereo_layout:
            	Intent linkIntent = new Intent();
            	linkIntent.setClass(mContext, LinkStereoSetActivity.class);
            	linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	linkIntent.putExtra("from","RecorderSetActivity");
            	mContext.startActivity(linkIntent);
            	
				break;

				case R.id.device_unbind_layout:
					// The confirmation dialog opens only when both bind flags are set. Otherwise a
					// toast explains that no recorder is bound.
					if(BaseActivity.isBindRecorder && BaseActivity.isBindServer)
						createUnbindDialog();
					else
						Toast.makeText(mContext, R.string.nobind_recorder, Toast.LENGTH_SHORT).show();

					break;


					case R.id.format_layout:
					createEnterDialog();
            	
				break;
			
			default:
				break;
			}
			
		}


	};

	/**
	 * "取消" sits in the positive button slot and only dismisses the dialog. The "解绑" action sits in
	 * the negative slot and starts the DELETE request.
	 */
	private void createUnbindDialog()
	{
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.unbind_confirm))
		.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.setNegativeButton("解绑",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteURL(uriBindUser);
                        dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Android forbids network I/O on the main thread, so each request helper like this wraps the
	 * blocking call in a new Thread.
	 */
	private void connectPut(final String url){
		new Thread(){
			public void run() {
				setPutParameters(url);
			};
		}.start();
	}

	/**
	 * Despite the name, this sends a GET with the parameter in the query string. Reply Code "1"
	 * posts DOGCODE carrying the value that was sent. Any other code, and any exception (bad URL,
	 * timeout, unparsable or empty reply, missing Code), posts FAILCODE. The connection is
	 * released in finally on every path.
	 */
	private void setPutParameters(String url) {
		HttpURLConnection conn = null;
        try {
			if(!TextUtils.isEmpty(key))
			{
				url += "?" + key + "=" + value ;
			}
			Log.d(TAG,"_url is "+url);
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url
					.openConnection();
			// The 5000 ms read timeout bounds how long the worker waits for the reply body.
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			// Only the first line is parsed, so the recorder must send the whole JSON object on
			// one line. An empty body makes parsing fail and ends in FAILCODE.
			String line = in.readLine();
			in.close();

			JSONObject jsonObj = new JSONObject(line);
			String result = " josonobj: " + jsonObj.toString()
					+ "\r\nResult=" + jsonObj.getString("Code");
			Log.d(TAG, "result is： " + result);

				jsonObj.getString("Code");
				if (jsonObj.getString("Code").toString().equals("1")) {
					// An empty value skips DOGCODE, and no failure message is sent either.
					if(!TextUtils.isEmpty(value))
					myHandler.obtainMessage(DOGCODE,value).sendToTarget();


				} else {
					Log.d(TAG, "return..");
					myHandler.obtainMessage(FAILCODE).sendToTarget();

				}

		} catch (Exception e) {
			String err = "-1," + e.toString();
			Log.e(TAG, err);
			myHandler.obtainMessage(FAILCODE).sendToTarget();
		}finally{
			if(conn != null)
			conn.disconnect();
		}
	
	}

	/**
	 * The confirm button, placed in the negative slot, starts the format GET. setGetParameters
	 * maps the reply to FORMATOK, FORMATFAIL or NOTFORMAT because the URL contains "format".
	 */
	private void createEnterDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.confirm_format)
		.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
                getURL(uriFormatUrl);
				dialog.dismiss();

			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.show();
	}

	private void deleteURL(final String url){
		new Thread(){
			public void run() {
				setDeleteParameter(url);
			};
		}.start();
	}

	/**
	 * Only Code "-1" counts as failure. Any other code, such as "0" or "1", posts UNBINDUSEROK. An
	 * exception, including a missing Code field, is only logged, so the user then sees no toast.
	 */
	private void setDeleteParameter(String url) {

		HttpURLConnection con = null;
		try {
			URL requestUrl = new URL(url);

			con = (HttpURLConnection) requestUrl.openConnection();
			con.setReadTimeout(5000);
			con.setRequestMethod("DELETE");
			con.connect();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			String line = in.readLine();
			in.close();

			JSONObject jsonObj = new JSONObject(line);
			String result = " josonobj: " + jsonObj.toString()
					+ "\r\nResult=" + jsonObj.getString("Code");
			Log.d(TAG, "result is： " + result);

			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				myHandler.obtainMessage(UNBINDUSERFAIL).sendToTarget();
			} else {
                myHandler.obtainMessage(UNBINDUSEROK).sendToTarget();
                // UNBINDUSEROK is posted before Message is read, so a reply without Message still
                // continues the unbind chain, even though the read then throws into the catch.
                Log.d(TAG,"unbind is : "+jsonObj.getString("Message"));

			}
		} catch (Exception e) {
			String err = "-1," + e.toString();
			Log.e(TAG, err);
		} finally {

			if (con != null) {
				con.disconnect();
			}
		}
	}

	//用来get行车记录仪的数据
	private void getURL(final String url){
		new Thread(){
			public void run() {
				setGetParameters(url);
			};
		}.start();
	}

	/**
	 * Results are routed first by the Code field and then by substrings of the URL. Codes "2", "1"
	 * and "-1" produce messages only for the format URL, except that "-1" posts FAILCODE for any
	 * other URL. For Code "0", the substring checks run in the order written and the first match
	 * wins. Exceptions are only printed, so no message reaches the handler.
	 */
	private void setGetParameters(String url) {
		Log.d(TAG, "setGet,url is " + url);
		HttpURLConnection conn = null;
		try {

			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line = in.readLine();
			in.close();

			JSONObject jsonObj = new JSONObject(line);
            // URL-decoding is applied only to the logged copy. The parsed object is left
            // unchanged.
            Log.d(TAG,"jsonObj is : "+URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : "+jsonObj.getString("Code"));
			if (jsonObj.getString("Code").toString().equals("2")) {
                if(url.contains("format")){
                    myHandler.obtainMessage(NOTFORMAT).sendToTarget();
                }
			}
			else if (jsonObj.getString("Code").toString().equals("1"))
            {
                if(url.contains("format")){
                    myHandler.obtainMessage(FORMATOK).sendToTarget();
                }
			}
			else if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
                if(url.contains("format")){
                    myHandler.obtainMessage(FORMATFAIL).sendToTarget();
                }
                else{
                    myHandler.obtainMessage(FAILCODE).sendToTarget();
                }
			}

			// This check is a separate if and not part of the chain above, but a Code equal to "0"
			// cannot also match "2", "1" or "-1".
			if (jsonObj.getString("Code").equals("0")) {
				if(url.contains("eDog")){
					String data = jsonObj.getString("Data");
					Log.d(TAG, "watch Dog status is : " +data );
					myHandler.obtainMessage(GETDOGSTATUS, data).sendToTarget();
				}
				else if(url.contains("SoundRecord")){
					String data = jsonObj.getString("Data");
					Log.d(TAG, "record voice status is : " +data );
					myHandler.obtainMessage(GETVOICESTATUS, data).sendToTarget();
				}
				else if(url.contains("RateRadar")){
					String data = jsonObj.getString("Data");
					Log.d(TAG, "radar status is : " +data );
					myHandler.obtainMessage(GETRADARSTATUS, data).sendToTarget();
				}
				else if(url.contains("Firmware")){
					// The firmware version is kept in mRecorderVersion, and no message is posted.
					mRecorderVersion = jsonObj.getString("Data");
					Log.d(TAG, "firmware version is : " +mRecorderVersion );
				}
                else if(url.contains("UserID")) {
                    String data = jsonObj.getString("Data");
                    Log.d(TAG, "userid is : " + data);
                    myHandler.obtainMessage(OBTAINMOBILEDATA).sendToTarget();
                }
				else if(url.contains("MobileByteData")){

                    // getLong throws if any of the three fields is missing. The catch then stops
                    // the chain before OBTAINRECORDERSTATUS is posted.
                    long Totaldata = jsonObj.getLong("TotalData");
                    long TxData = jsonObj.getLong("TXData");
                    long RxData = jsonObj.getLong("RxData");

					Log.d(TAG, "Totaldata : "+Totaldata);
					Log.d(TAG, "TxData is : "+TxData);
					Log.d(TAG, "RxData is : "+RxData);

					myHandler.obtainMessage(OBTAINRECORDERSTATUS).sendToTarget();

				}
                else if(url.contains("Recorder")){
                    String data = jsonObj.getString("Data");
                    Log.d(TAG, "recorder is : " +data );
                    myHandler.obtainMessage(VIDEOOPEN,data).sendToTarget();
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	//************************************上传部分*************************************************//
	private void UpLoad(final String url){
		new Thread(){
			public void run() {
				uploadFile(url);
			};
		}.start();
	}
	/**
	 * Builds a multipart/form-data body by hand: a boundary line, the part headers, a blank line,
	 * the raw file bytes, a CRLF, and the closing boundary with trailing "--". Only response 200
	 * posts UPLOADOK and only -1 posts UPLOADFAIL. Other codes and any IOException post nothing.
	 */
	public void uploadFile(String uriPath) {
		// A random UUID boundary makes it very unlikely that the delimiter appears inside the file
		// bytes.
		final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		final String PREFIX = "--";
		final String LINE_END = "\r\n";
		final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(uriPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			File file = new File(updataFileName);
			Log.d(TAG,"file is : "+file);
			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				// 这里重点注意：name里面的值为服务器端需要key只有这个key 才可以得到对应的文件
				// filename是文件的名字，包含后缀名的 比如:abc.png
				sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				// The blank line appended next ends the part headers. The server treats everything
				// after it, up to the closing delimiter, as file content.
				sb.append("Content-Type: application/octet-stream; charset=" + "utf-8" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;

				// The last read may fill only part of the 1024-byte buffer, so only len bytes are
				// written each time.
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应信息
				 */
				int res = conn.getResponseCode();//服务器返回码
				Log.d(TAG, "respose code is : "+res);
				if (res == 200) {
					myHandler.obtainMessage(UPLOADOK).sendToTarget();
				} else if (res == -1) {
					myHandler.obtainMessage(UPLOADFAIL).sendToTarget();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void updateFirm(final String url){
		new Thread(){
			public void run() {
				postUpdata(url);
			};
		}.start();		
	}
	
	/**
	 * Sends a POST with an empty body through the Apache DefaultHttpClient and collects every line
	 * of the response, each followed by the platform line separator. The result is only logged and
	 * no handler message is posted.
	 */
	private void postUpdata(String url) {
		
			BufferedReader in = null;
			try {
				HttpClient client = new DefaultHttpClient();
				String getUrl = url;
				HttpPost request = new HttpPost(getUrl);
				HttpResponse response = client.execute(request);
				
				in = new BufferedReader(new InputStreamReader(response.getEntity()
						.getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();
				Log.d(TAG, "updata result is : "+result);

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
			
		
		
	}

    /**
     * The indeterminate progress dialog is shown on the calling thread before the worker starts,
     * so this must be called on the main thread. The handler dismisses the dialog when the
     * download ends.
     */
    private void connectServer(final String url){
    	fileName="Wildlife.wmv";
        dialog=ProgressDialog.show(RecorderSetActivity.this, null, "文件下载中", true);

        new Thread(){
            public void run() {
            	downLoadVideo(url);
            };
        }.start();
    }
    /**
     * A status other than 200 posts NETERROR. With 200, the file is saved under savePath unless it
     * already exists, in which case FILEEXIST is posted and nothing is written. Any exception
     * during the transfer posts DOWNLOADFAIL.
     */
    private void downLoadVideo(String urlStr){

    	if(fileName!=null){
            FileOutputStream fileOutput=null;
            InputStream input=null;
            HttpURLConnection connection=null;
            try{
                URL url=new URL(urlStr+"/"+fileName);
                Log.d(TAG, "url is "+url.toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                Log.d(TAG, "connection.getResponseCode() = "+connection.getResponseCode());
                if(connection.getResponseCode()!=200) {
                    String result = "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                    Log.d(TAG,"error is :"+result);
                    myHandler.obtainMessage(NETERROR).sendToTarget();
                }
                else {
                    // getContentLength returns -1 when the server sends no length. The value is
                    // only logged, and the copy loop reads until end of stream anyway.
                    int fileLength=connection.getContentLength();//下载文件的长度       
                    Log.d(TAG,"file length is "+fileLength);
                    input=connection.getInputStream();
                    String newFileName=savePath+fileName;//下载到本地缓存文件的名字
                    File file=new File(savePath);
                    Log.d(TAG,"file is : "+file.getName());
                    Log.d(TAG, "new filename is " + newFileName);

                    // mkdirs creates every missing parent directory, so the FileOutputStream below
                    // can open its file.
                    if(!file.exists()){//创建目录
                        file.mkdirs();
                    }
                    File f = new File(newFileName);
                    if(f.exists()){
                    	myHandler.obtainMessage(FILEEXIST).sendToTarget();
                    }
                    else {
                    	 fileOutput = new FileOutputStream(newFileName);
                         
                         // The copy uses 4096-byte reads. For a 10000-byte body, the reads return
                         // 4096, 4096 and 1808, and downloadSize ends at 10000.
                         byte[] data = new byte[(int) (1024*4)];
                         int count=0;
                         long downloadSize=0;
                         while((count=input.read(data)) != -1) {
                           
                             downloadSize += count;
                             fileOutput.write(data, 0, count);
                         }
                         Log.d(TAG,"download size is : "+downloadSize);
                          // The streams are closed here before DOWNLOADOK is posted. The finally
                          // block closes them again, which covers the exception path.
                          fileOutput.flush();
                           fileOutput.close();
                            input.close();
                         myHandler.obtainMessage(DOWNLOADOK).sendToTarget();
                    }

                      
                }
                  
                }catch(Exception e){
                	e.printStackTrace();
                	myHandler.obtainMessage(DOWNLOADFAIL).sendToTarget();
                }finally{
                	try{
                		
                		if(fileOutput!=null)
                			fileOutput.close();
                		if(input!=null){
                			input.close();
                		}
                	}catch(IOException e){
                          	
                	}
                	if(connection!=null)
                		connection.disconnect();
                }

    	}        
    }

    /**
     * Sends the recorder serial as "RecorderSN" together with the base parameters from
     * ParametersUtil, through the shared LeCarModelLoader. The reply is parsed into UnbindResult
     * objects. Status 1 on the first result posts UNBINDSERVEROK, and any other status posts
     * UNBINDSERVERFAIL. An empty list posts nothing. Routing through myHandler keeps the view
     * updates on the main thread, whichever thread runs the callbacks.
     */
    private void doUnbind(String keyword){
        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("RecorderSN",keyword);
        LeCarModelLoader leCarModelLoader = LeCarModelLoader.getInstance(this);
        leCarModelLoader.addRequest(UnbindResult.class,
                "http://api.recorder.example/RecorderService.svc/UnbundlingRecorderUser", params,
                new JsonModelRequest.ResponseListener<UnbindResult>() {

                    @Override
                    public void onResponse(String uri, List<UnbindResult> data) {
                        if (data.size() > 0) {
                            UnbindResult outcome = data.get(0);
                            if (outcome.getStatus() == 1) {
                                Log.d(TAG,"unbind server ok");
                                myHandler.obtainMessage(UNBINDSERVEROK).sendToTarget();

                            }
                            else{
                                Log.d(TAG,"unbind server fail");
                                myHandler.obtainMessage(UNBINDSERVERFAIL).sendToTarget();

                            }

                        }


                    }

                    @Override
                    public void onErrorResponse() {
                        Log.d(TAG,"unbind server onError...");
                        myHandler.obtainMessage(UNBINDSERVERFAIL).sendToTarget();
                    }
                });
    }

    
}
