/*
 * Shows whether newer firmware exists for a connected recorder, then walks the user through
 * downloading the package, uploading it to the recorder and asking the recorder to reboot and
 * apply it. On resume it reads the recorder's firmware version over HTTP on a worker thread, then
 * asks a remote service for the latest version, and each step reports back to the main thread
 * through mHandler. Results are cached in the "info" SharedPreferences, so when the phone is not
 * linked to the recorder the screen is rebuilt from the cache instead. The text shown in mHardText
 * also acts as the current step: onClick compares it with string resources to decide whether to
 * download, upload or reboot next.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.net.DownLoadFileAPI;
import com.drarono.lecargemproj.net.UpLoadFileAPI;
import com.drarono.lecargemproj.result.UpdateResult;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.StringUtils;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.widget.LoadProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Keys kept in the "info" preferences: hardwareversion, SERVER_HARDWARE_VERSION,
 * DOWNLOAD_HARDWARE_URL, deviceVersionType, HasUploadRomToDevice and update; all are read and
 * written with commit() on the calling thread.
 */
public class UpdateActivity extends Activity{

	private final String TAG = "UpdateActivity";
	// recorder urls
	private String uriFirmware = "http://" + RecorderConfig.IP + ":8888/Status/Firmware/Version";
	/**
	 * Multipart upload target that UpLoad passes through uploadFile to UpLoadFileAPI.
	 */
	private String uriUpload = "http://" + RecorderConfig.IP + ":8888/UploadFW";
	/**
	 * PUT target that setParameters calls to make the recorder reboot and apply the uploaded
	 * package.
	 */
	private String uriUpdata = "http://" + RecorderConfig.IP + ":8888/UpdateFW";
	private Context mContext;
	/**
	 * Recorder firmware version, either from the live GET (GETFIRMOK) or from the cached
	 * "hardwareversion" key; initText skips the comparison when it equals "-1".
	 */
	private String mRecorderHard;
	private ImageView mHardHot;
	private TextView mHardText;

	/**
	 * Values of Message.what that mHandler switches on; worker threads and the server listener
	 * post them so UI work runs on the main thread.
	 */
	private final int GETFIRMOK = 1001;
	private final int GETFIRMFAIL = 1002;
	private final int UPLOADOK = 1003;
	private final int UPLOADFAIL = 1004;
	private final int NETERROR = 1005;
	private final int DOWNLOADOK = 1006;
	private final int DOWNLOADFAIL = 1009;
	private final int DOWNLOADING = 1010;
	private final int FILEEXIST = 1011;
	private final int GET_SERVERHARD_OK = 1014;
	private final int GET_SERVERHARD_FAIL = 1015;
	private final int REBOOT_SUC = 1016;
	private final int REBOOT_FAIL = 1017;
	private final int TIME_OUT = 100* 1000 *1000;
	private final String CHARSET = "utf-8"; 
	
	private DownLoadFileAPI downLoadFileAPI;
	private UpLoadFileAPI upLoadFileAPI;
	/**
	 * Last path segment of the download URL, set by downLoadUpdateFile.
	 */
	private String fileName;
	private LoadProgressDialog mProgressDialog;
	/**
	 * Target file of the download in progress; the cancel listeners delete it so a partial package
	 * is not later taken as downloaded.
	 */
	private File fileDownLoading;
	/**
	 * savePath and downloadFilePath start out as the same directory, so initUpName picks the
	 * upload file from where downloads are written.
	 */
	private String savePath = FileConfig.StorageDir.SD_BASIC_PATH;
	private String downloadFilePath = FileConfig.StorageDir.SD_BASIC_PATH;
	/**
	 * Full path of the package to upload, chosen by initUpName and deleted by removeRomFile after
	 * a successful upload.
	 */
	private String updataFileName;
	private ProgressDialog mProgressNet;
	private LeCarModelLoader loader;
	private String downloadHardwareUrl;
	private String serverHardwareVersion;
	private String mCurruntVersionName;
	/**
	 * Selects how versions are parsed and compared: 5 and 6 have rules, any other value makes
	 * compareDeviceVersion return 0.
	 */
	private int deviceVersionType;
	/**
	 * Set while a reboot PUT is in flight so repeated taps send only one; both REBOOT_SUC and
	 * REBOOT_FAIL clear it.
	 */
	private boolean hasSendReboot = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		mContext = getApplicationContext();
		loader = LeCarModelLoader.getInstance(mContext);
		findViews();
		initProgress();
		loader = LeCarModelLoader.getInstance(this);
		downLoadFileAPI = new DownLoadFileAPI();
		// Runs before onResume so mCurruntVersionName is ready when obtainAppVersion sends it.
		getAppVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume...");
		// 获取当前版本号
		if (NetworkUtils.isLinkRecorder(mContext)) {
			getURL(uriFirmware);
		}else {
			// Must run before initText, which reads the fields this fills.
			getRecorderHardware();
			initText();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
	}
	
	private void initProgress() {
		// Spinner for the server query; back can cancel it but touches outside cannot.
		mProgressNet = new ProgressDialog(this);
		mProgressNet.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressNet.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
		mProgressNet.setMessage(getResources().getString(R.string.loading));
		mProgressNet.setCanceledOnTouchOutside(false);
		mProgressNet.setCancelable(true);
	}
	
	private void showNetProgress() {
		mProgressNet.show();
	}
	
	private void hideNetProgress() {
		if(mProgressNet!=null) {
			mProgressNet.cancel();
		}
	}
	private void initText() {
		
		// 非WIFI网络且升级包已上传
		if ((!NetworkUtils.isLinkRecorder(mContext))&&hasUploadRomToDevice()) {
			mHardText.setText(getResources().getString(R.string.today_firm));
			mHardHot.setVisibility(View.INVISIBLE);
			SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
			String updateStr = res.getString("update", "");
			// 重启中
			if (!TextUtils.isEmpty(updateStr)) {
				mHardText.setText(getResources().getString(R.string.updata_now));
			}
			return;
		}
		// Needs a known server version and a recorder version other than "-1" before comparing.
		if ((serverHardwareVersion != null)&&(serverHardwareVersion.length()>=1)&&!mRecorderHard.equals("-1")) {
			String content = "";
			// For type 5 the label is "V" plus the part after the last dot, e.g. server "1.2.345"
			// shows "V345".
			if(deviceVersionType == 5) {
				content = "V"+serverHardwareVersion.substring(serverHardwareVersion.lastIndexOf(".")+1);
			}else if (deviceVersionType == 6) {
				content = "V"+serverHardwareVersion.substring(serverHardwareVersion.indexOf("-")+1);
			}
			mHardText.setText(content);
			// Equal versions mean the update is done, so the uploaded flag and the update marker
			// are cleared.
			if(compareDeviceVersion(mRecorderHard, serverHardwareVersion, deviceVersionType) == 0) {
				mHardText.setText(getResources().getString(R.string.today_firm));
				mHardHot.setVisibility(View.INVISIBLE);
				clearRomHasUploadToDevice();
				SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editer = res.edit();
				editer.putString("update", "");
				editer.commit();
				return;
			}else if(compareDeviceVersion(mRecorderHard, serverHardwareVersion, deviceVersionType) > 0) {
				mHardHot.setVisibility(View.VISIBLE);
				mHardText.setText(content);
				if(!TextUtils.isEmpty(downloadHardwareUrl)) {
					// Same naming as downLoadUpdateFile, so this finds a package downloaded
					// earlier and skips straight to the upload step.
					String fileName = downloadHardwareUrl.substring(downloadHardwareUrl.lastIndexOf("/")+1, downloadHardwareUrl.length());
					String zipFileName = downloadFilePath+fileName;
					File f = new File(zipFileName);
					if(f.exists()) {
						mHardText.setText(getResources().getString(R.string.upload_hardware));
						if (hasUploadRomToDevice()) {
							mHardText.setText(getResources().getString(R.string.reboot_and_update));
						}
					}
				}
			}
		}
	}

	private void findViews() {
		this.mHardHot = (ImageView) findViewById(R.id.hardware_up);
		this.mHardText = (TextView) findViewById(R.id.recorder_version_text);
	}
	
	/**
	 * Returns positive when the server is newer, 0 when equal or when the type is neither 5 nor 6.
	 * Callers pass deviceVersionType, and the branch reads that same field.
	 */
	private int compareDeviceVersion(String curVersion, String serverVersion, int serverVersionType) {
		int ret = 0;
		Log.d(TAG, "deviceVersionType is : "+deviceVersionType);
		Log.d(TAG, "current hareversion is : "+curVersion+" ;server hard version is : "+serverVersion);
		Log.d(TAG, "serverVersion.compareTo(curVersion) is : "+serverVersion.compareTo(curVersion));
		if(deviceVersionType == 5) {
			ret = compareVersionText(serverVersion, curVersion);
		}else if (deviceVersionType == 6) {
			//新 AA6 需要去除版本号前面 response.data[0/1].versionCode 字段返回的智能棒主板版本号（即-后面的版本号）进行比较
			//curVersion:7622550-V2.41.33.00
			//serverVersion:85-V2.0.46436
			String s = serverVersion.substring(serverVersion.indexOf("-")+1);
			String cur = curVersion.substring(curVersion.indexOf("-")+1);
			Slog.i(TAG, "ZC compareDeviceVersion---6,serverVersion:"+s+",curVersion:"+cur);
			ret =  compareVersionText(s, cur);
		}
		return ret;
	}

	/**
	 * Drops any leading non-digits, splits on runs of non-digits and compares segment by segment
	 * with leading zeros removed; a missing segment counts as "". Example: "V2.41.33" against
	 * "V2.41.4" differs at the third segment, "33" has more digits, result 1. "1.0" against "1"
	 * gives 0.
	 */
	private int compareVersionText(String a, String b) {
		String[] x = a.replaceFirst("^\\D+", "").split("\\D+");
		String[] y = b.replaceFirst("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceFirst("^0+", "") : "";
			// With leading zeros gone, more digits means a larger number, so order is numeric
			// without parsing and segments too long for an int still compare.
			if (p.length() != q.length()) {
				return p.length() - q.length();
			}
			// Equal lengths make string order match numeric order.
			int c = p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public void onClick(View view) {

		// The firmware row acts on the current label: upload_hardware uploads, reboot_and_update
		// reboots, anything else starts a download.
		switch (view.getId()) {
			case R.id.update_back:
				finish();
				break;
			case R.id.firmware_update_layout:
				
				//有版本更新
				if (mHardHot.getVisibility()==View.VISIBLE) {
					// 如果已下载，则显示“上传到记录仪”
					if (mHardText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.upload_hardware))) {
						//校验网络，只有是WIFI才上传固件
						 if(!NetworkUtils.isLinkRecorder(mContext)){
							 Toast.makeText(mContext, R.string.up_condition, Toast.LENGTH_SHORT).show();
							 return;
						 }
						 //上传固件到记录仪
						UpLoad(uriUpload);
						return;
					}else if (mHardText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.reboot_and_update))) {
						rebootDevice();
						return;
					}
					// On the recorder link the user is asked to confirm, per the use_flow message,
					// before the download starts.
					if (NetworkUtils.isLinkRecorder(mContext)) {
						//记录仪上弹出网络流量提示框
						createEnterDialog();
						return;
					}
					// Other networks download at once; with no network nothing happens.
					if ((DraroNoApplication.isHasNetwork())&&(!NetworkUtils.isLinkRecorder(mContext))) {
						//手机网络下直接下载固件
						beginDownloadHard(); 
					}
				}else {
					// No newer version, so the label just confirms the current firmware.
					mHardText.setText(getResources().getString(R.string.today_firm));
				}
				break;
			case R.id.help_lay:
				Intent help = new Intent(mContext, AboutActivity.class);
				startActivity(help);
				break;
			case R.id.contact_lay:
				
				Intent contactIntent = new Intent(mContext,ContactActivity.class);
				startActivity(contactIntent);
				break;
			default:
				break;
		}
	}

	// 安装app
	private void installAPK(String filePath, Context c) {
		// Hands the file to the system installer through an ACTION_VIEW intent with the
		// package-archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		c.startActivity(intent);
	}
		
	/**
	 * Runs on a worker thread from rebootDevice: sends a PUT to url and posts REBOOT_SUC only when
	 * the reply's "Code" is "0".
	 */
	private void setParameters(String url) {
		Slog.i(TAG, "ZC rebootDevice线程开始");
		HttpURLConnection connection = null;
		URL url_m = null;
		try{
			url_m = new URL(url);
			connection = (HttpURLConnection) url_m.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("PUT");
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
			// Reads only the first line, so the JSON reply is expected on one line.
			String jsonString = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			Slog.i(TAG, "zc 重启" + "jsonObj is : " + URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Slog.i(TAG, "zc 重启" + "code is : " + jsonObj.getString("Code"));
			if(jsonObj.getString("Code").toString().equals("0")){
				Log.d(TAG, "return..");
				mHandler.obtainMessage(REBOOT_SUC).sendToTarget();
				return;
			}
			mHandler.obtainMessage(REBOOT_FAIL).sendToTarget();
		}catch (Exception e) {
			e.printStackTrace();
			// Connection errors, timeouts and unparsable replies are also reported as a failed
			// reboot, which clears hasSendReboot.
			mHandler.obtainMessage(REBOOT_FAIL).sendToTarget();
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Shows the progress dialog before the request starts so progress callbacks have a dialog to
	 * update; cancelling deletes the partial file and cancels the requests tied to this activity.
	 */
	private void beginDownloadHard() {
		if (downLoadFileAPI == null) {
			downLoadFileAPI = new DownLoadFileAPI();
		}
		// 显示下载固件的进度框
		showLoadProgressDialog(this,
				R.string.file_downloading,
				R.string.text_cancel_download,
				new LoadProgressDialog.OnCancelLoadListener() {

					@Override
					public void onCancel() {
						Slog.i(TAG, "ZC 点击取消保存onCancel");
						hideProgress();
						if(fileDownLoading!=null){
							fileDownLoading.delete();
						}
						downLoadFileAPI.cancel(UpdateActivity.this,true);
					}
				});
				downloadFile(downloadHardwareUrl);
	}
	

	/**
	 * The flag is set on the main thread before the worker starts, so a second tap before the
	 * reply is refused.
	 */
	private void rebootDevice() {
		Slog.i(TAG, "ZC rebootDevice调用");
		if(hasSendReboot){
			Slog.i(TAG, "ZC rebootDevice拒绝");
			return;
		}
		hasSendReboot = true;
		new Thread(){
			@Override
			public void run() {
				setParameters(uriUpdata);
			};
		}.start();

		
	}

	private void beginDownloadApk() {
		if (downLoadFileAPI == null) {
			downLoadFileAPI = new DownLoadFileAPI();
		}
		// 显示下载APK的进度框
		showLoadProgressDialog(this, R.string.file_downloading, R.string.text_cancel_download, new LoadProgressDialog.OnCancelLoadListener() {
			
			@Override
			public void onCancel() {
				Slog.i(TAG, "ZC 点击取消保存onCancel");
				hideProgress();
				if(fileDownLoading!=null){
					fileDownLoading.delete();
				}
				downLoadFileAPI.cancel(UpdateActivity.this,true);
			}
		});
		
	}

	@SuppressWarnings("deprecation")
	private void createEnterDialog() {

		LayoutInflater mInflater = LayoutInflater.from(this);

		// Confirming starts the firmware download; cancelling just closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.use_flow))
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				beginDownloadHard();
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
	
	@SuppressWarnings("deprecation")
	private void createRebootDialog() {

		LayoutInflater mInflater = LayoutInflater.from(this);
		// Informational only, shown after the recorder accepted the reboot.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.reboot_hint))
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.show();
	}

	
	/**
	 * Reuses an existing dialog, in which case the listener passed here is not used; hideProgress
	 * nulls the field so the next call builds a dialog with the new listener.
	 */
	private void showLoadProgressDialog(Context c, int titleTextSource, int cancelTextSource,LoadProgressDialog.OnCancelLoadListener onCancelLoadListener) {  
		if (mProgressDialog == null) {  
            mProgressDialog = new LoadProgressDialog(c, titleTextSource, cancelTextSource, onCancelLoadListener);  
        }  
          
        Window dialogWindow = mProgressDialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;                 
        dialogWindow.setGravity(Gravity.CENTER);  
        dialogWindow.setAttributes(lp);  
        mProgressDialog.setCanceledOnTouchOutside(false);  
        // Not cancelable by back or outside touches, so the dialog's cancel action, through the
        // listener, is the way out.
        mProgressDialog.setCancelable(false);  
        mProgressDialog.show();  
    }  

	/**
	 * 隐藏进度框
	 */
	private void hideProgress() {
		// Nulling the field lets callbacks that check for null skip progress updates after the
		// dialog closes.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Missing keys give "" for the strings and 0 for the type.
	 */
	private void getRecorderHardware() {
		SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
		mRecorderHard = res.getString("hardwareversion", "");
		serverHardwareVersion = res.getString("SERVER_HARDWARE_VERSION", "");
		downloadHardwareUrl = res.getString("DOWNLOAD_HARDWARE_URL", "");
		deviceVersionType = res.getInt("deviceVersionType", 0);
	}
	
	private void getAppVersion() {
		PackageManager mPackageManager = getPackageManager();
		try {
			// versionName feeds VersionCodeApp in obtainAppVersion; if the lookup fails it stays
			// null.
			PackageInfo info = mPackageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int VersionCode = info.versionCode;
			mCurruntVersionName = info.versionName;
			Slog.i(TAG, "zc version code is : "+VersionCode);
			Slog.i(TAG, "zc version name is : "+mCurruntVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 线程结束后更新界面
	 */
	Handler mHandler = new Handler(){
		// Runs on the main thread, so worker threads and listeners post here instead of touching
		// views directly.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GETFIRMOK:
					// Caches the live recorder version, then asks the server for the latest one.
					String rec = (String) msg.obj;
					mRecorderHard = rec;
					SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editer = res.edit();
					editer.putString("hardwareversion", mRecorderHard);
					editer.commit();
					Log.d(TAG, "current hardware is : "+mRecorderHard);
					obtainAppVersion(2);
					break;
				// Live read failed: fall back to cached recorder and server values.
				case GETFIRMFAIL:
					getRecorderHardware();
					initText();
					break;
				// Server query failed: reload all cached values, the recorder version included,
				// before drawing.
				case GET_SERVERHARD_FAIL:
					getRecorderHardware();
					initText();
					break;
				case GET_SERVERHARD_OK:
					initText();
					break;
				case DOWNLOADOK:
					hideProgress();
					
					String st1 = (String) msg.obj;
					// 更新界面显示
					Toast.makeText(mContext, st1, Toast.LENGTH_SHORT).show();
					mHardText.setText(getResources().getString(R.string.upload_hardware));
					break;
				case DOWNLOADFAIL:
					hideProgress();
					String st2 = (String) msg.obj;
					Toast.makeText(mContext, st2, Toast.LENGTH_SHORT).show();
					break;
				case DOWNLOADING:
					// arg1 carries the byte count.
					mProgressDialog.setProgress(msg.arg1);
					break;
				case FILEEXIST:
					hideProgress();
					mHardText.setText(getResources().getString(R.string.upload_hardware));
					break;
				case REBOOT_SUC:
					// Reboot accepted: the package on the recorder is used up, so the uploaded
					// flag is cleared and "update" is set to "up" for the offline display.
					hasSendReboot = false;
					clearRomHasUploadToDevice();
					mHardText.setText(getResources().getString(R.string.updata_now));
					mHardHot.setVisibility(View.INVISIBLE);
					
					createRebootDialog();
					SharedPreferences res1 = getSharedPreferences("info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editer1 = res1.edit();
					editer1.putString("update", "up");
					editer1.commit();
					break;
				case REBOOT_FAIL:
					hasSendReboot = false;
					ToastUtils.showToast(mContext, "重启失败");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 向服务器请求固件版本
	 */
	protected void obtainAppVersion(int type) {
		// type is sent as VersionType together with the app version and recorder version.
		Log.d(TAG, "obtainAppVersion type is : " + type);

		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("VersionType" , type);
		params.put("VersionCodeApp" , mCurruntVersionName);
		params.put("VersionCodeMaster" , mRecorderHard);

		JSONObject beanJson = JsonParseUtil.beanParseToString(params);
		// The spinner is hidden by MyResponseListener.
		showNetProgress();
		loader.addRequest(UpdateResult.class,  "http://api.vendor.example/OtherService.svc/GetDeviceVersion" ,beanJson, new MyResponseListener());
	}
	
	/**
	 * Receives the server's version list on the loader's callback and turns it into cached fields
	 * plus a handler message.
	 */
	private class MyResponseListener implements JsonModelRequest.ResponseListener<UpdateResult> {	
			
		@Override
		public void onResponse(String uri, List<UpdateResult> data) {
			Log.d(TAG, "onResponse data is : " + data);
			// An empty or null list posts no message, so the screen keeps its current state.
			if (data == null || data.size() == 0) {
				return ;
			}
			Log.d(TAG, "data size is : " + data.size());
			UpdateResult r = data.get(0);
			Log.d(TAG, "r.getStatus is ; " + r.getStatus());
			// A status of 0 or below is treated as a failed lookup and only logged.
			if (r.getStatus() <= 0) {
				Slog.i(TAG, "zc 从服务器获取最新版本失败 : " );
			} else {
				UpdateResult.ResponseData[] rd = r.getData();
				Log.d(TAG, " rd size is : " + rd.length);
				String version1 = "";
				String download1 = "";
				// The type always comes from the first entry, whichever entry supplies the
				// version.
				int versionType1 = rd[0].getVersionType();
				deviceVersionType = versionType1;
				version1 = rd[0].getVersionCode();
				download1 = rd[0].getDownloadUrl();
				String version2 = rd[1].getVersionCode();
				String download2 = rd[1].getDownloadUrl();
				Log.d(TAG, "version1 is : "+version1);
				Log.d(TAG, "download1 url is : "+download1);
				Log.d(TAG, "version2 is : "+version2);
				Log.d(TAG, "download2 url is : "+download2);
				// Types 5 and 6 take version and URL from the first entry; any other type takes
				// them from the second.
				if(versionType1 == 5 || versionType1 == 6) {
					serverHardwareVersion = version1;
					downloadHardwareUrl = download1;
				}else {
					serverHardwareVersion = version2;
					downloadHardwareUrl = download2;
				}
				hideNetProgress();
				Log.d(TAG, "zc serverHardwareVersion is : "+serverHardwareVersion);
				Log.d(TAG, "zc downloadHardwareUrl is : "+downloadHardwareUrl);
				// Cached so the offline path in getRecorderHardware can rebuild the same screen.
				SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editer = res.edit();
				editer.putString("SERVER_HARDWARE_VERSION", serverHardwareVersion);
				editer.putString("DOWNLOAD_HARDWARE_URL", downloadHardwareUrl);
				editer.putInt("deviceVersionType", deviceVersionType);
				editer.commit();
				
				mHandler.obtainMessage(GET_SERVERHARD_OK).sendToTarget();
			}
		}
		
		@Override
		public void onErrorResponse() {
			Log.d(TAG, "onErrorResponse ...");
			hideNetProgress();
			SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
			serverHardwareVersion = res.getString("SERVER_HARDWARE_VERSION", "");
			downloadHardwareUrl = res.getString("DOWNLOAD_HARDWARE_URL", "");
			deviceVersionType = res.getInt("deviceVersionType", -1);
			mHandler.obtainMessage(GET_SERVERHARD_FAIL).sendToTarget();
		}
	}

	/**
	 * 记录升级包上传到记录仪
	 */
	private void recordRomHasUploadToDevice() {
		// Set after a successful upload; initText and onClick treat it as "package is on the
		// recorder".
		SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = res.edit();
		editer.putBoolean("HasUploadRomToDevice", true);
		editer.commit();
	}
	
	/**
	 * 清空记录升级包上传到记录仪标志
	 */
	private void clearRomHasUploadToDevice() {
		// Cleared after a reboot is accepted or when the versions match.
		SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = res.edit();
		editer.putBoolean("HasUploadRomToDevice", false);
		editer.commit();
	}
	
	/**
	 * 升级包是否已上传到记录仪
	 */
	private boolean hasUploadRomToDevice() {
		// Defaults to false when the key was never written.
		SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
		return res.getBoolean("HasUploadRomToDevice", false);
	}
	

	private void downloadFile(String url) {
		downLoadUpdateFile(url);
	}
	
	/**
	 * FilePathName carries the upload URL passed in from UpLoad; the file sent is updataFileName.
	 */
	private void uploadFile(String FilePathName) {
		if (upLoadFileAPI == null) {
			upLoadFileAPI = new UpLoadFileAPI();
		}
		File file = new File(updataFileName);
		Slog.i(TAG, "ZC 准备回传文件："+updataFileName);
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Slog.i(TAG, "zc ---onSuccess---file.length:" + responseBody.length);
				hideProgress();
				// Success moves the flow to the reboot step and frees the local copy of the
				// package.
				recordRomHasUploadToDevice();
				mHardText.setText(getResources().getString(R.string.reboot_and_update));
				removeRomFile(updataFileName); //删除升级包
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Slog.i(TAG, "zc ---onFailure---throwable:" + error + ",byte:" + responseBody + ",i:" + statusCode);
				String msg = error.getMessage();
				if(msg != null){
					Slog.i(TAG, "zc throwable.getMessage:" + msg);
				}
				hideProgress();
				Toast.makeText(mContext, R.string.alert_upload_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Sets the maximum once the total size is known and positive, then reports bytes
				// sent.
				if (mProgressDialog != null && mProgressDialog.getMax() != totalSize&&totalSize>0) {
					mProgressDialog.setMax(totalSize);
				}
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(bytesWritten);
				}
			}
		};
		ResponseHandlerInterface handler = asyncHttpResponseHandler;
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Slog.i(TAG, "zc ---ResponseHandlerInterface.onSuccess---:" + response.toString());
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Slog.i(TAG, "ZC ---ResponseHandlerInterface.onFailure---:" + errorResponse.toString());
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (mProgressDialog != null && mProgressDialog.getMax() != totalSize&&totalSize>0) {
					mProgressDialog.setMax(totalSize);
				}
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(bytesWritten);
				}
			}			
		};
		try {
			upLoadFileAPI.uploadFile(FilePathName, file, this, handler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * fileName only gates the call; the worker thread deletes the file named by updataFileName.
	 */
	private void removeRomFile(final String fileName) {
		if(!StringUtils.isEmpty(fileName)){
			new Thread(){
				@Override
				public void run() {
					File file = new File(updataFileName);
					if (file.exists()) {
						boolean suc = file.delete(); //删除升级文件本地记录
						Slog.i(TAG, "ZC 删除固件文件成功："+suc);
					}
				}
			}.start();
			
		}
		
	}
	
	
	/**
	 * 记录仪升级包下载
	 * @param urlStr 下载地址
	 */
	private void downLoadUpdateFile(String urlStr) {
		Log.d(TAG, "downLoadUpdateFile, url is: "+urlStr);
		// Keeps the text after the last "/", e.g. "a/b/pkg.zip" gives "pkg.zip".
		this.fileName = urlStr.substring(urlStr.lastIndexOf("/")+1,urlStr.length());
		Log.d(TAG, "fileName is "+this.fileName);
		if (fileName != null) {
			final String newFileName = downloadFilePath+fileName;// 下载之后保存完整路径
			File f = new File(downloadFilePath);
			// Creates the download directory on first use.
			if (!f.exists()) {
				f.mkdirs();
			}
			
			this.fileDownLoading = new File(newFileName);
			// An existing file is not downloaded again; only a toast is shown.
			if (fileDownLoading.exists()) {
				// 存在则提示文件已存在
				Toast.makeText(mContext, "文件已存在",Toast.LENGTH_SHORT).show();
			} else {
				downLoadFileAPI.downLoadFile(urlStr, this,
						new FileAsyncHttpResponseHandler(this.fileDownLoading) {

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
								Slog.i(TAG, "zc ---onFailure---throwable:" + throwable.getMessage());
								hideProgress();
								// Removes the partial file so initText does not treat it as a
								// finished download.
								file.delete();
								Toast.makeText(mContext, R.string.download_fail,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, File file) {
								Slog.i(TAG, "zc ---onSuccess---file.length:" + file.length());
								hideProgress();
								// Only a zip moves the flow to the upload step.
								if (file.getName().endsWith("zip")) {
									mHardText.setText(getResources().getString(R.string.upload_hardware));
								}
								
								Toast.makeText(mContext, R.string.download_ok,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onProgress(int bytesWritten, int totalSize) {
								super.onProgress(bytesWritten, totalSize);
								if (mProgressDialog != null && mProgressDialog.getMax() != totalSize&&totalSize>0) {
									mProgressDialog.setMax(totalSize);
								}
								if (mProgressDialog != null) {
									mProgressDialog.setProgress(bytesWritten);
								}
							}
				});
			}
		}
	}

	/**
	 * Takes the first regular file from savePath's listing, in the order listFiles returns.
	 */
	private void initUpName() {
		File file = new File(savePath);
		File[] files = file.listFiles();
		Log.d(TAG,"initUpName,files leng is "+files.length);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				updataFileName = savePath + files[i].getName();
				Slog.i(TAG, "zc update file name is : "+updataFileName);
				break;
			}
		}
	}

	/**
	 * Order matters: the dialog must exist for progress, and updataFileName must be set before
	 * uploadFile builds the File.
	 */
	private void UpLoad(String Url) {
		showLoadProgressDialog(this, R.string.text_upload_title, R.string.text_cancel_upload, new LoadProgressDialog.OnCancelLoadListener() {
			
			@Override
			public void onCancel() {
				Slog.i(TAG, "ZC 点击取消保存onCancel");
				hideProgress();
				upLoadFileAPI.cancel(UpdateActivity.this,true);
			}
		});
		initUpName();
		uploadFile(Url);
	}

	// 从记录仪获取固件版本号, 在子线程中执行
	private void getURL(final String url) {
		// Network access is kept off the main thread; results come back through mHandler.
		new Thread() {
			@Override
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	// 根据url从记录仪获取固件版本号, 此方法在子线程中调用
	private void getFromUrl(String url) {

		// Reads one line of JSON: "Code" "-1" posts GETFIRMFAIL, "Code" "0" posts GETFIRMOK with
		// "Data" as the version, other codes post nothing.
		HttpURLConnection connection = null;
		URL url_m;

		try {
			Log.d("zyw", "getFromUrl,url is " + url);
			url_m = new URL(url);
			connection = (HttpURLConnection) url_m.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			connection.connect();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String jsonString;
			jsonString = reader.readLine();
			reader.close();

			JSONObject jsonObj = new JSONObject(jsonString);
			Log.d(TAG,
					"jsonObj is : "
							+ URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				// 获取固件版本号失败
				if (url.contains("Firmware")) {
					mHandler.obtainMessage(GETFIRMFAIL).sendToTarget();
				}
				return;
			} else {
				if (jsonObj.getString("Code").equals("0")
						&& (url.contains("Firmware"))) {
					String mRecorderVersion = jsonObj.getString("Data");
					Log.d(TAG, "firmware version is : " + mRecorderVersion);
					mHandler.obtainMessage(GETFIRMOK, mRecorderVersion)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			// Exceptions post no message, so the screen is left as it was.
			e.printStackTrace();
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}


}
