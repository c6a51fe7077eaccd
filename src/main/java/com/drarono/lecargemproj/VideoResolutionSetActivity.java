/*
 * Lets the user view and switch the recorder's video resolution between 720 and 1080 over HTTP on
 * port 8090 at RecorderConfig.IP. Every request runs on a new background thread that calls
 * setGetParameters. That method builds a GET URL, reads one JSON line and posts a result code to
 * mHandler. The shared key and value fields decide the request type: while key is null the request
 * queries the current resolution, otherwise it sets the value. On the main thread, mHandler
 * switches the two check icons and stores "super" or "high" under "resolution" in the "info"
 * preferences.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 设置行车记录仪分辨率(超清 、高清)
 */

public class VideoResolutionSetActivity extends BaseActivity{
	
	private ImageView back;
	private RelativeLayout mHighLayout;		//高清布局控件
	private RelativeLayout mSuperLayout;	//超高清布局控件
	private ImageView mHighSelect;			//高清选中标志控件
	private ImageView mSuperSelect;			//超高选中标志控件
    private Context mContext;
    private final String TAG="VideoResolution";
    /**
     * Stays null until a resolution button is clicked and is never cleared afterwards, so only
     * calls made before the first click are treated as queries by setGetParameters.
     */
    private String key=null;				//保存当前需要设置的参数
    /**
     * Written on the main thread and read later by the request thread, which appends it to the set
     * URL and uses it to pick the success message.
     */
    private String value=null;				//保存当前需要设置参数对应的具体值
    private final String uriGetResolution="http://" + RecorderConfig.IP + ":8090/realtimereview/get_resolution";	//查询当前分辨率uri
    private final String uriSetResolution="http://" + RecorderConfig.IP + ":8090/realtimereview/set_resolution";	//设置当前分辨率uri
    
    /**
     * The four codes below are the msg.what values that setGetParameters posts and mHandler
     * dispatches on.
     */
    private final int FAILCODE=111;							//设置结束错误返回码
    private final int SUPERRESOLUTION=222;					//设置当前分辨率为超清
    private final int HIGHRESOLUTION=333;					//设置当前分辨率为高清
    private final int GETRESOLUTIONSTATUS=500;				//获取当前分辨率值
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoresolutionset);
        mContext = getApplicationContext(); 
		findViews();
	    // Runs while key is still null, so the request is a query and any success arrives as
	    // GETRESOLUTIONSTATUS.
	    getURL(uriGetResolution);				//查询当前行车记录仪分辨率
	   
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * 初始化界面控件
	 */
	private void findViews(){
		back = (ImageView)findViewById(R.id.sesolution_back_icon);
		mHighLayout = (RelativeLayout)findViewById(R.id.hight_layout);
		mSuperLayout = (RelativeLayout)findViewById(R.id.super_layout);
		mHighSelect = (ImageView)findViewById(R.id.high_select);
		mSuperSelect = (ImageView)findViewById(R.id.super_select);
		
		back.setOnClickListener(mListener);
		mHighLayout.setOnClickListener(mListener);
		mSuperLayout.setOnClickListener(mListener);
	}
	
    /**
     * 响应点击事件
     */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case  R.id.sesolution_back_icon:				//返回键
				VideoResolutionSetActivity.this.finish();
				break;
			case R.id.hight_layout:							//高分辨率按钮
				setHighResolution();
				break;
			case R.id.super_layout:							//超高分辨率按钮
				setSuperResolution();
				break;
			default:
				break;
			}
	
		}
	};

	/**
	 * 主线程更新UI
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	String resolution = null;
        	// The no-argument Handler binds to the looper of the thread that creates the activity,
        	// so these UI and preference updates run on the main thread even though the messages
        	// come from request threads.
        	switch(msg.what){
        	case FAILCODE:									//显示错误信息
        		Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
        		Log.d(TAG,"set resolution fail...");
        		break;
        		
        	case GETRESOLUTIONSTATUS:						//更新当前分辨率UI
        		resolution = (String) msg.obj;
        		// The match ignores case and only "1080" or "720" change anything; any other
        		// reported string leaves the icons and stored preference as they are.
        		if (resolution.equalsIgnoreCase("1080")){
        			mHighSelect.setVisibility(View.GONE);
        			mSuperSelect.setVisibility(View.VISIBLE);
        			// Mode 0 is MODE_PRIVATE, and commit() writes synchronously before the handler
        			// returns.
        			SharedPreferences person=getSharedPreferences("info",0);
        	        SharedPreferences.Editor editer=person.edit();
        	        editer.putString("resolution", "super");
        	        editer.commit();    
        		}else if (resolution.equalsIgnoreCase("720")){
        			mHighSelect.setVisibility(View.VISIBLE);
        			mSuperSelect.setVisibility(View.GONE);
        			SharedPreferences dd=getSharedPreferences("info",0);
        	        SharedPreferences.Editor edit = dd.edit();
        	        edit.putString("resolution", "high");
        	        edit.commit();  
        		}
        		break;
        	// Reached only when the server answered Code "1" to a set request whose value was
        	// "1080".
        	case SUPERRESOLUTION:							//设置超清并更新界面
        		mHighSelect.setVisibility(View.GONE);
    			mSuperSelect.setVisibility(View.VISIBLE);
    			Toast.makeText(mContext,"设置1080p分辨率成功", Toast.LENGTH_SHORT).show();
    			SharedPreferences whd=getSharedPreferences("info",0);
    	        SharedPreferences.Editor er=whd.edit();
    	        er.putString("resolution", "super");
    	        er.commit(); 
        		break;
        	case HIGHRESOLUTION:							//设置高清并更新界面
        		mHighSelect.setVisibility(View.VISIBLE);
    			mSuperSelect.setVisibility(View.GONE);
    			Toast.makeText(mContext,"设置720p分辨率成功", Toast.LENGTH_SHORT).show();
    			SharedPreferences Info=getSharedPreferences("info",0);
    	        SharedPreferences.Editor editor=Info.edit();
    	        editor.putString("resolution", "high");
    	        editor.commit(); 
        		break;
        	default:
        		break;
        	}
        }
    };
	
    /**
     * 设置为高清模式
     */
	private void setHighResolution(){
		key="resolution";
		value = "720";
		// The HTTP call must stay off the main thread, so each click starts its own thread.
		new Thread(){
			public void run(){
				setGetParameters(uriSetResolution);
				}
		}.start();	
	}
	
	 /**
     * 设置为超高清模式
     */
	private void setSuperResolution(){
		key="resolution";
		value = "1080";
		new Thread(){
			public void run(){
				setGetParameters(uriSetResolution);
				}
		}.start();	
		
	}
    
    /**
     * 封装Get请求，开启子线程
     */
	private void getURL(final String uri){
		new Thread(){
			public void run(){
				setGetParameters(uri);
				}
		}.start();	
		
	}
	
	/**
	 * get 请求，设置或获取参数
	 * 
	 * @param url String型，请求url，key非空时附加当前参数
	 * 
	 */
	private void setGetParameters(final String url){
		String urlStr = null;
		// With key "resolution" and value "720" the result is ".../set_resolution?resolution=720";
		// with an empty key the URL is used unchanged.
		if (!TextUtils.isEmpty(key)) {
			urlStr = url + "?" + key + "=" + value;
		}else{
			urlStr = url;
		}
		HttpURLConnection conn = null;
		Log.d(TAG,"setGet,url is " +url);
		try{
			 java.net.URL u = new URL(urlStr);
			 conn =(HttpURLConnection) u.openConnection();
			 // Gives a 5000 ms limit on waiting for response data.
			 conn.setReadTimeout(5000);
			 conn.setRequestMethod("GET");
			 conn.connect();
			
			 BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			 // Only the first line of the body is parsed, so the JSON reply must arrive on a
			 // single line.
			 String jsonString = in.readLine();
			 in.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			Log.d(TAG,"jsonObj is : " +URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG,"code is : " + jsonObj.getString("Code"));
            // Code is compared as the string "1"; any other value sends FAILCODE, for a query as
            // well as for a set.
            if (jsonObj.getString("Code").equals("1")){
            	// An empty key means this was the query started from onCreate, so the reply must
            	// carry a "Resolution" field.
            	if (TextUtils.isEmpty(key)){
            		 //get resoluton
            		String data=jsonObj.getString("Resolution");
            		Log.d(TAG,"resolution  is : " + data);
            		mHandler.obtainMessage(GETRESOLUTIONSTATUS,data).sendToTarget();
            	}else{
            		//set resolution
            	    if (value.equalsIgnoreCase("1080")){
            	    	//set super resolution
            	    	mHandler.obtainMessage(SUPERRESOLUTION).sendToTarget();
            	    }else if (value.equalsIgnoreCase("720")){
            	    	//set high resolution
            	    	mHandler.obtainMessage(HIGHRESOLUTION).sendToTarget();
            	    	}	
            	}
            }else{
            	mHandler.obtainMessage(FAILCODE).sendToTarget();
           	
            }	 
		}catch(Exception e){
			// A network, JSON or missing-field exception is only printed, so no message is posted
			// and the screen neither changes nor shows a toast.
			e.printStackTrace();
			
		}finally{
		    // conn is still null if the URL or the connection failed, hence the check.
		    if(conn!=null)
			 conn.disconnect();
		}	
	}

}
