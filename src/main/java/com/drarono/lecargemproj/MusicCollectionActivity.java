/*
 * Shows the collected music list from the recorder's HTTP service and sends play and
 * channel-change requests back to it. onCreate shows a progress dialog and starts a worker thread
 * that GETs the collection. The worker posts the filename array or a failure code to mHandler,
 * which handles every list and view update. A non-empty list is wrapped in CollectionData entries,
 * the first is marked as playing, and a request for channel 2 is sent; an empty list or a failed
 * load swaps in the empty-state layout instead. Tapping a row moves the playing mark and sends a
 * play request. Play and channel requests share setPutParameters, which tells them apart by the
 * URL suffix.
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
import android.widget.RelativeLayout;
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

public class MusicCollectionActivity extends Activity {
    private final String TAG = "MusicCollectionActivity";
    private final String uriMusicCollect = "http://" + RecorderConfig.IP + ":8888/Music/GetCollectList";
    private final String uriMusicPlay = "http://" + RecorderConfig.IP + ":8888/Music/Play";
    /**
     * setPutParameters treats any URL ending in ChangeChannel as a channel request and builds its
     * query from key and valueChannel, so this suffix must stay.
     */
    private String uriChangeChannel = "http://" + RecorderConfig.IP + ":8888/Music/ChangeChannel";

    /**
     * Message codes posted from the worker threads to mHandler; they only need to differ from each
     * other inside handleMessage.
     */
    private final int GETCOLLECTOK = 111;
    private final int GETCOLLECTFAIL = 222;
    private final int PLAYOK = 333;
    private final int PLAYFAIL = 444;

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
    private RelativeLayout mHasView;
    private RelativeLayout mNoView;

    /**
     * These fields carry request parameters to the worker thread, because setPutParameters takes
     * only a URL. value is used for play requests, and key with valueChannel for channel requests.
     */
    private String value;
    private String key;
    private long valueChannel;

    /**
     * Used both when the collection is empty and when loading fails, so the list area never shows
     * stale or blank content.
     */
    private void showNoView() {
        mHasView.setVisibility(View.GONE);
        mNoView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiccollection);

        mContext = getApplicationContext();
        findViews();

        // The dialog cannot be cancelled by the user and stays up until mHandler handles
        // GETCOLLECTOK or GETCOLLECTFAIL.
        pd = ProgressDialog.show(this, "加载中...", "请稍后...", true, false);
        GetCollectMusic(uriMusicCollect);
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
        Log.d(TAG, "onBackPressed...");
        finish();
    }

    private void findViews(){
        mList = (ListView)findViewById(R.id.collection_list);
        mAdapter = new CollectionAdapter(getApplicationContext());
        mList.setAdapter    (mAdapter);

        mBack = (ImageView)findViewById(R.id.collect_back_icon);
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
                // The row id is used directly as the index into mCollect, so the adapter's item
                // ids must equal list positions.
                currentPosition = (int)id;
                playName =mCollect.get(currentPosition).getCollectionName();
                Log.d(TAG,"playname is : " + playName);
                mCollect.get(currentPosition).setPlaying(true);
                // Tapping the current row again leaves it marked; tapping row 2 after row 0 sets
                // row 2 to playing and row 0 to not playing.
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

        // These are looked up in onCreate before the load thread starts, so showNoView can use
        // them whenever a result arrives.
        mHasView = (RelativeLayout) findViewById(R.id.content_collect);
        mNoView = (RelativeLayout) findViewById(R.id.no_collect);
    }
    
    /**
     * The network call runs off the UI thread; its result comes back only as a message to
     * mHandler.
     */
    private void GetCollectMusic(final String url) {
        Thread dd = new Thread(){
            public void run(){
                getFromUrl(url);
            }
        };
        dd.start();
    }

    private void getFromUrl(final String url){
        Log.d(TAG,"getFromUrl,url is " + url);
        HttpURLConnection con = null;
        try {  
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
            if(jsonObj.getString("Code").toString().equals("-1")){
                Log.d(TAG,"return..");
                mHandler.obtainMessage(GETCOLLECTFAIL).sendToTarget();
                return;

            }
            // Unlike the failure check, this branch does not look at the URL. Any code other than
            // -1 or 0 posts no message at all.
            if(jsonObj.getString("Code").equals("0") ){
                JSONArray arr = jsonObj.getJSONArray("Data");
                Log.d(TAG,"jsonarray size is : " + arr.length());
                String[] data = new String[arr.length()];
                for(int i=0;i<arr.length();i++){
                    // Collects the filename field of each Data element in order; a missing field
                    // throws and is reported as GETCOLLECTFAIL by the catch below.
                    data[i] = ((JSONObject)arr.get(i)).getString("filename");
                    Log.d(TAG,"name " + i + " is : " + data[i]);
                }
                mHandler.obtainMessage(GETCOLLECTOK,data).sendToTarget();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
            mHandler.obtainMessage(GETCOLLECTFAIL).sendToTarget();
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

    /**
     * The parameters are stored in fields before the thread starts. A second call made before the
     * first thread builds its URL replaces them.
     */
    private void ChangeChannel(long channel) {
        key = "channelid";
        valueChannel = channel;
        Thread music = new Thread(){
            public void run(){
                setPutParameters(uriChangeChannel);
            
            }
        };
        music.start();      
    }

    private void setPutParameters(String url) {
        HttpURLConnection con = null;

        try {
            String _url = null;
            // ChangeChannel(2) yields .../Music/ChangeChannel?channelid=2, while a play request
            // for "a b.mp3" yields .../Music/Play?filename=a+b.mp3.
            if(url.endsWith("ChangeChannel")){
                _url = url + "?" + key + "=" + valueChannel;
            }else{
                _url = url + "?filename=" + value;
            }
            Log.d(TAG,"play music url is " + _url);
            URL urlM = new URL(_url);
            con = (HttpURLConnection) urlM.openConnection();

            con.setReadTimeout(8000);
            con.setRequestMethod("PUT");
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            String line = in.readLine();
            in.close();
            // json solution
            JSONObject jsonObj = new JSONObject(line);
            String result = " josonobj: " + jsonObj.toString() 
                    + "\r\n" + "Result=" + jsonObj.getString("Code");
            Log.d(TAG,"result is： " + result);

            if(jsonObj.getString("Code").toString().equals("-1")){
                Log.d(TAG,"return..");
                // Channel results are only logged, so only play requests reach mHandler and show a
                // toast.
                if(url.endsWith("ChangeChannel")){
                    Log.d(TAG,"Change channel fail...");
                }else{
                    mHandler.obtainMessage(PLAYFAIL).sendToTarget();
                }
                return;
            }
            // For a play request, any code other than -1 counts as success.
            if(url.endsWith("ChangeChannel")){
                Log.d(TAG,"Change channel ok...");
            }else{
                mHandler.obtainMessage(PLAYOK).sendToTarget();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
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
            case GETCOLLECTOK:
                pd.dismiss();// 关闭ProgressDialog
                String[] receiveData = (String[])msg.obj;
                // mCollect is replaced on every load rather than cleared. The null or empty check
                // below shows the empty layout after the dialog has already been dismissed.
                mCollect = new ArrayList<CollectionData>();
                if(receiveData == null || receiveData.length <= 0){
                    showNoView();
                    return;
                }
                for(int i=0;i<receiveData.length;i++){
                    CollectionData collection= new CollectionData();
                    collection.setCollectionName(receiveData[i]);
                    collection.setPlaying(false);
                    mCollect.add(collection);
                }
                previousPosition = 0;
                currentPosition=0;
                // The first entry is marked as playing and named in playName, but no play request
                // is sent here. A channel-change request with the fixed value 2 is sent instead.
                mCollect.get(currentPosition).setPlaying(true);
                playName = mCollect.get(currentPosition).getCollectionName();
                mAdapter.setList(mCollect);
                ChangeChannel(2);
                break;
            case PLAYOK:
                toast = Toast.makeText(mContext, "播放成功", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case PLAYFAIL:
                toast = Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT );
                toast.show();
                break;
            case GETCOLLECTFAIL:
                pd.dismiss();// 关闭ProgressDialog
                // A failed load shows the empty-state layout instead of a toast.
                showNoView();
                break;
            default:
                    break;
            }
        }
    };
}
