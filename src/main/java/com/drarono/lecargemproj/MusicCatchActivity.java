/*
 * Shows the list of cached music files fetched from the recorder's HTTP service and asks that
 * service to play the chosen one. onCreate shows a progress dialog and starts a worker thread that
 * GETs the cache list. The worker parses the reply and posts either the filename array or a
 * failure code to mHandler, which handles every list and view update. A successful load fills
 * mCollect, marks the first entry as playing and requests it at once. Tapping a row moves the
 * playing mark and requests that file. Each play request runs on its own thread and reports back
 * through the same handler as a toast.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarono.lecargemproj.adapter.CollectionAdapter;
import com.drarono.lecargemproj.datastructure.CollectionData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicCatchActivity extends Activity {
	private final String TAG = "MusicCatchActivity";
	/**
	 * Both endpoints use host RecorderConfig.IP on port 8888; getFromUrl only accepts a list when
	 * the URL ends in GetCacheList, so this suffix must stay.
	 */
	private final String uriMusicCatch = "http://" + RecorderConfig.IP + ":8888/Music/GetCacheList";
	private final String uriMusicPlay = "http://" + RecorderConfig.IP + ":8888/Music/Play";
	
	/**
	 * Message codes posted from the worker threads to mHandler; they only need to differ from each
	 * other inside handleMessage.
	 */
	private final int GETCATCHOK = 1234;
	private final int GETCATCHFAIL = 1235;
	private final int PLAYOK = 1236;
	private final int PLAYFAIL = 1237;
	
	private Context mContext;
	private List<CollectionData> mCollect;
	private ListView mList;
	private ImageView mBack;
	/**
	 * Both are indexes into mCollect; previousPosition is the row last marked playing, so the next
	 * tap can clear its mark.
	 */
	private int currentPosition;
	private int previousPosition;
	private String playName;
	private CollectionAdapter mAdapter;
	private ProgressDialog pd;
	
	/**
	 * URL-encoded form of playName, written by playMusic just before its worker thread starts and
	 * read by setPutParameters on that thread.
	 */
	private String value = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musiccatch);
		
		mContext = getApplicationContext();
		mCollect = new ArrayList<CollectionData>();
		findViews();
		
		// The dialog cannot be cancelled by the user and stays up until mHandler handles
		// GETCATCHOK or GETCATCHFAIL.
		pd = ProgressDialog.show(this, "Loading...", "Please wait...", true, false);
		GetCatchMusic(uriMusicCatch);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void findViews(){
		mList = (ListView)findViewById(R.id.catch_list);
		mAdapter = new CollectionAdapter(mContext);
		mList.setAdapter	(mAdapter);
		
		mBack = (ImageView)findViewById(R.id.catch_back_icon);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"id is : " + id);
                // The row id is used directly as the index into mCollect, so the adapter's item
                // ids must equal list positions.
                currentPosition = (int)id;
                playName =mCollect.get(currentPosition).getCollectionName();
                Log.d(TAG,"playname is : " + playName);
                mCollect.get(currentPosition).setPlaying(true);
                // Tapping the current row again leaves it marked; tapping row 3 after row 0 sets
                // row 3 to playing and row 0 to not playing.
                if(currentPosition != previousPosition){
                    mCollect.get(previousPosition).setPlaying(false);
                }
                mAdapter.notifyDataSetChanged();
		        playMusic(uriMusicPlay);  
		        // This is updated only after the request starts, so the next tap knows which row
		        // to unmark.
		        previousPosition = currentPosition;
			}
		});
	}
	
	/**
	 * The network call runs off the UI thread; its result comes back only as a message to
	 * mHandler.
	 */
	private void GetCatchMusic(final String url) {
	    Thread dd = new Thread(){
            public void run(){
            	getFromUrl(url);
            }
        };
        dd.start();
	}
	
	private void getFromUrl(final String url){
    	HttpURLConnection con = null;
        try {  
            Log.d(TAG,"getFromUrl,url is " + url);
            final URL urlM = new URL(url);
            con = (HttpURLConnection) urlM.openConnection();
            con.setReadTimeout(8000);
            con.setRequestMethod("GET");

            con.connect();
            // Only the first line of the response is read, so the server must return its whole
            // JSON object on one line.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            String line = in.readLine();
            in.close();
            // json solution
            JSONObject jsonObj = new JSONObject(line);
            Log.d(TAG,"jsonObj is : " + URLDecoder.decode(jsonObj.toString(),"UTF-8"));
            Log.d(TAG,"code is : " + jsonObj.getString("Code"));  
            // Code -1 means failure, and Code 0 on the cache URL yields the filename list; any
            // other code posts no message.
            if(jsonObj.getString("Code").toString().equals("-1")){
                Log.d(TAG,"return..");
                mHandler.obtainMessage(GETCATCHFAIL).sendToTarget();
                return;
            }
            if(jsonObj.getString("Code").equals("0") && url.endsWith("GetCacheList")){
                JSONArray arr = jsonObj.getJSONArray("Data");
                Log.d(TAG,"jsonarray size is : " + arr.length());
                // Collects the filename field of each Data element in order; a missing field
                // throws and is reported as GETCATCHFAIL by the catch below.
                String[] data = new String[arr.length()];
                for(int i=0;i<arr.length();i++){
                    data[i] = ((JSONObject)arr.get(i)).getString("filename");
                    Log.d(TAG,"name " + i + " is : " + data[i]);
                }
                mHandler.obtainMessage(GETCATCHOK,data).sendToTarget();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
            mHandler.obtainMessage( GETCATCHFAIL).sendToTarget();
        } finally {  
            if (con != null) {  
                con.disconnect();  
            }
        }
	}

	private void playMusic(final String url) {
        try {
             // Encoding lets spaces and non-ASCII characters pass as the filename query parameter.
             value= URLEncoder.encode(playName,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Thread music = new Thread(){
            public void run(){
                setPutParameters(url);
            
            }
        };
        music.start();		
	}

    private void setPutParameters(String url) {
        HttpURLConnection con = null;
        try {
            String _url = url + "?filename=" + value;
            Log.d(TAG,"play music url is " + _url);
            URL urlM = new URL(_url);
            con = (HttpURLConnection) urlM.openConnection();
            con.setReadTimeout(5000);
            con.setRequestMethod("PUT");
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            String line = in.readLine();
            in.close();
            // json solution
            JSONObject jsonObj = new JSONObject(line);
            String result = " josonobj: " + jsonObj.toString() 
                    + "\r\n" + "Result=" + jsonObj.getString("Code");
            Log.d(TAG,"result is： " + result);

            // Any code other than -1 counts as success and shows the success toast.
            if(jsonObj.getString("Code").toString().equals("-1")){
                Log.d(TAG,"return..");
                mHandler.obtainMessage(PLAYFAIL).sendToTarget();
                return;
            }
            mHandler.obtainMessage(PLAYOK).sendToTarget();

        } catch (Exception e) {
            String result = "-1," + e.toString();
            Log.e(TAG,result);
        } finally {
            if (con != null) {  
                con.disconnect();  
            }
        }
    }
	
	//***************************************流程事件处理************************************************
    private Handler mHandler = new Handler(){
        Toast toast;
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GETCATCHOK:
            	pd.dismiss();// 关闭ProgressDialog
            	// The list is rebuilt on each successful load, and every entry starts as not
            	// playing.
            	mCollect.clear();
                String[] receiveData = (String[])msg.obj;
                for(int i=0;i<receiveData.length;i++){
                	CollectionData collection= new CollectionData();
                	collection.setCollectionName(receiveData[i]);
                	collection.setPlaying(false);
                	mCollect.add(collection);
                }
                // With no files the dialog is closed, but the adapter keeps its old list and
                // nothing is played.
                if(mCollect.isEmpty()){
                    break;
                }
                // Both positions are reset to 0, so the first tap's clear step targets the entry
                // marked here.
                previousPosition = 0;
                currentPosition=0;
                mCollect.get(0).setPlaying(true);
                playName = mCollect.get(0).getCollectionName();
                mAdapter.setList(mCollect);
                // Starts the first cached file without waiting for a tap.
                playMusic(uriMusicPlay);
                break;
            case PLAYOK:
                toast = Toast.makeText(mContext, "播放成功", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case PLAYFAIL:
                toast = Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT );
                toast.show();
                break;
            case GETCATCHFAIL:
            	pd.dismiss();// 关闭ProgressDialog
            	toast = Toast.makeText(mContext, "没有缓存列表", Toast.LENGTH_SHORT);
            	toast.show();
                break;
            default:
                    break;
            }
        }
    };
}
