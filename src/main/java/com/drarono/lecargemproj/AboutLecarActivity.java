/*
 * Backs the about screen. On creation it starts a background thread that sends an HTTP GET for the
 * firmware version, parses the one-line JSON reply, and posts the outcome to mHandler on the main
 * thread, which logs the version or shows a toast. Clicks are dispatched by view ID to closing the
 * screen, opening FeedbackActivity, a toast, or obtainAppVersion. obtainAppVersion queues a
 * version request through the LeCarModelLoader singleton, and its listener logs the first result's
 * version code.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.VersionResult;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AboutLecarActivity extends Activity{
	private Context mContext;
	private final String TAG="AboutLecarActivity";
	private LeCarModelLoader loader;

	//firmware version
	private String uriFirmware="http://" + RecorderConfig.IP + ":8888/Status/Firmware/Version";

	/**
	 * Message codes that the worker thread sends to mHandler; they must stay distinct from each
	 * other.
	 */
	private final int GETFIRMOK=888;
	private final int GETFIRMFAIL=889;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutlecar);
		mContext= this.getApplicationContext();
		
		getURL(uriFirmware);
		
		loader = LeCarModelLoader.getInstance(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	/**
	 * View IDs not listed reach default and do nothing.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.about_back:
			this.finish();
			break;
		case R.id.recorder_update_layout:
			obtainAppVersion(3);
			break;
		case R.id.lecare_layout:
			obtainAppVersion(2);
			break;
		case R.id.feedback_layout:
			 Intent fb =new Intent(this,FeedbackActivity.class);
			 startActivity(fb);
			break;
		case R.id.buy_layout:
			Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds VersionType = i to the base parameters, converts them to JSON and queues the request;
	 * the reply arrives later in MyResponseListener.
	 */
	protected void obtainAppVersion(int i) {
		Log.d(TAG,"obtainAppVersion type is : "+i);
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("VersionType", i);
		JSONObject beanJson = JsonParseUtil.beanParseToString(params);
		loader.addRequest(
				VersionResult.class,
				"http://api.service.example/OtherService.svc/GetVersion", 
				beanJson,
				new MyResponseListener());
	}
	 private final class MyResponseListener implements 
		JsonModelRequest.ResponseListener<VersionResult> {
		 
		@Override
		public void onResponse(String url, List<VersionResult> lists) {
			// A null or empty result list ends without logging, and only the first element is
			// read.
			if (lists == null || lists.size() == 0)
				return;
			VersionResult respond = lists.get(0);
			// Only a positive status reads the data; zero or a negative status is ignored without
			// notice.
			if(respond.getStatus()>0){
				VersionResult.ResponseData rd=respond.getData();
				String version=rd.getVersionCode();
				Log.d(TAG,"version is : "+version);
			}
		}
		@Override
		public void onErrorResponse() {
			Log.d(TAG,"onErrorResponse ...");
		}
	 }
	 //获取车机固件版本信息
	 private void getURL(final String url) {
	    	// Each call starts a new thread, because Android forbids network I/O on the main
	    	// thread.
	    	new Thread(){
	    		@Override
	    		 public void run() {
	    	    		setGetParameters(url);
	    		}
	    	}.start();
	    }
	    private void setGetParameters(String url) {

	    	Log.d(TAG,"setGet,url is "+url);
	    	HttpURLConnection connection =null;
	    	try {
				URL urlM=new URL(url);
				 connection=(HttpURLConnection) urlM.openConnection();
				// Limits each wait for incoming data to 5000 ms.
				connection.setReadTimeout(5000);
				connection.setRequestMethod("GET");
				connection.connect();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				
				// Only the first line is read, so the reply must be a single JSON line; an empty
				// stream gives null, which makes the JSONObject constructor throw into the catch
				// below.
				String jsonString = reader.readLine();
			 	reader.close();
			 	
			 	JSONObject jsonObj=new JSONObject(jsonString);
			 	Log.d(TAG,"jsonObj is : "+URLDecoder.decode(jsonObj.toString(),"UTF-8"));
			 	Log.d(TAG,"code is : "+jsonObj.getString("Code"));
			 	// Code "-1" sends GETFIRMFAIL, and code "0" on a firmware URL sends GETFIRMOK with
			 	// the Data string; any other code sends nothing.
			 	if(jsonObj.getString("Code").toString().equals("-1")){
			 		Log.d(TAG, "return..");
			 		mHandler.obtainMessage(GETFIRMFAIL).sendToTarget(); 	
			 		return;
			 	}else if(jsonObj.getString("Code").equals("0")){
			 		if(url.contains("Firmware")){
			 			String mRecorderVersion= jsonObj.getString("Data");
			 			Log.d(TAG, "firmware version is : "+mRecorderVersion);
			 			mHandler.obtainMessage(GETFIRMOK,mRecorderVersion).sendToTarget();
			 		}
			 	}

			} catch (Exception e) {
				// Network, parse or missing-key failures are only printed, so no message reaches
				// mHandler.
				e.printStackTrace();
			} finally{
				// Runs on success, early return and exception alike.
				if(connection!=null){
					connection.disconnect();
				}
			}
	    }
	    /**
	     * Created with no Looper argument, so it binds to the thread that builds the activity, and
	     * handleMessage runs there, where toasts can be shown.
	     */
	    Handler mHandler=new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case GETFIRMOK:
					// The cast holds because only the GETFIRMOK sender attaches an object, a
					// String.
					String receiveVersion=(String) msg.obj;
					Log.d(TAG, "receiver version is : "+receiveVersion);
					break;
				case GETFIRMFAIL:
					Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
	    	}
	    	
	    };

}
