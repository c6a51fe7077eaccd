/*
 * Drives the live preview of a recorder device reached over HTTP at RecorderConfig.IP port 8090,
 * and plays the video it streams through a Vitamio MediaPlayer. Button clicks and lifecycle events
 * start worker threads that call getFromUrl, which reads a JSON "Code" and posts a result message
 * to mVideoHandler on the UI thread. A successful start registers the surface callback, which
 * opens the UDP stream once, and starts a one-second timer that polls the preview state. Playback
 * begins only after both the prepared and video-size events have arrived. Pausing or hiding the
 * fragment while playing sends a stop request, and backFromOther lets a later ISPLAYING poll
 * reopen the stream. The full-screen toggle swaps layout params and tells the host activity
 * through OnVideoChangeListener.
 */
package com.drarono.lecargemproj.fragment;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.FileManagerFragmentActivity;
import com.drarono.lecargemproj.MainActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.TodayVideoActivity;
import com.drarono.lecargemproj.DraroNoApplication;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VideoRecorderFragment extends Fragment {
    protected static final String  TAG = "VideoRecorderFragment";
    private  final String urlCapturePic = "http://" + RecorderConfig.IP + ":8090/realtimereview/snapshot";
    /**
     * UDP source handed to the MediaPlayer on local port 5000; every playVideo call in this class
     * uses it.
     */
    private String playUrl = "udp://@:5000";
    private  final String                  startVideoUrl   = "http://" + RecorderConfig.IP + ":8090/realtimereview/start";
    private  final String                  stopVideoUrl    = "http://" + RecorderConfig.IP + ":8090/realtimereview/stop";
    public  final String                getPlayingUrl = "http://" + RecorderConfig.IP + ":8090/realtimereview/preview";

    /**
     * Message codes that getFromUrl posts to mVideoHandler; only their distinctness matters, since
     * handleMessage switches on them.
     */
    private  final int                     STARTOK         = 6677;
    private  final int                     STARTFAIL       = 6678;
    private  final int                     STOPOK          = 6679;
    private  final int                     STOPFAIL        = 6670;
    private  final int                     TAKEPHOTOOK     = 3098;
    private  final int                     ISPLAYING       = 3355;
    private  final int                     ISNOTPLAYING    = 3366;
    private  final int                     REPLAY          = 3377;
    private  final int                     OTHERPLAY       = 3388;

    private ImageView originBackground ; // 记录仪的原始图标
    private ImageView noLink;      // 未连接时的背景图；
    private ImageView mCamera;
    private ImageView mScreenControl;   //切换图标
    private ImageView mCameraLand;
    private RelativeLayout                 mControl;
    private  SurfaceView             mPreview;
    private RelativeLayout mTitle; // 顶部的视图
    private  Button               mReplayBtn;
    private  TextView                     mHintPlayText;
    private RelativeLayout                 mGetPhoto;
    /**
     * Host activity cast in onAttach; it is told about full-screen changes.
     */
    private OnVideoChangeListener mListener;
    /**
     * Layout params of mControl saved by fullScreenPlay and put back by smallScreenPlay, which
     * relies on fullScreenPlay having run first.
     */
    private  ViewGroup.LayoutParams old;
    private  String                        path;
    private RelativeLayout               mRecorderFile;
    private RelativeLayout               mPlayGround;
    private  Context                      mContext ;

    /**
     * Drives getPlayStatus once a second while non-null; initTimer and releaseTimer keep mTimer
     * and mTimerTask null or non-null together.
     */
    private   Timer                            mTimer;
    private  TimerTask         mTimerTask;
    /**
     * Implemented by the host activity: it receives true after the fragment goes full screen and
     * false after it returns to the small layout.
     */
    public interface OnVideoChangeListener {
        void onVidoChange(boolean full);
    }
    private LinearLayout mJump;
    /**
     * False at start, so the first click on the toggle icon enters full screen.
     */
    private boolean toFullPlay;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnVideoChangeListener) activity;
        }catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnVideoChangeListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videorecoder, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is kept, so activities launched through mContext need
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = getActivity().getApplicationContext();
        Vitamio.isInitialized(mContext);
        // Records in DraroNoApplication whether an active, connected network exists right now.
        initNetworkStatus();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume..");
        if(MainActivity.isConnetRecorder){//链接
            mCamera.setBackgroundResource(R.drawable.shot_bg);
            showOriginTopView();
        }else {
            showNoView();
        }
        setOnListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause...");
        if (isPlaying) { // 只有在播放时打卡其它fragment 才需要关闭
            stopPlay();
            backFromOther = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop...");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView...");
        releaseTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy...");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG,"onDetach...");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG,"onHiddenChanged, hidden is : " + hidden);
        if(hidden){
            if(isPlaying){// 只有在播放时打卡其它fragment 才需要关闭
                stopPlay();
                releaseTimer();
                showOriginTopView();
                mScreenControl.setVisibility(View.GONE);
                backFromOther = true;
            }
        }
    }

    /**
     * The null guard keeps a second timer from being created while one runs. The delay 0 and
     * period 1000 ms mean one poll right away, then one every second, each on a new thread.
     */
    private void initTimer() {
        Log.d(TAG,"initTimer...");
        if(mTimer==null){
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    getPlayStatus(getPlayingUrl);
                }
            };
            mTimer.schedule(mTimerTask,0,1000);
        }
    }

    /**
     * Nulling the fields lets a later initTimer create a fresh timer; a cancelled Timer cannot be
     * scheduled again.
     */
    private void releaseTimer() {
        Log.d(TAG,"releaseTimer ..." );
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
            mTimerTask = null;
        }
    }

    private void showOriginTopView() {
        Log.d(TAG,"showOriginTopView ... ");
        noLink.setVisibility(View.GONE);
        originBackground.setVisibility(View.VISIBLE);
        mReplayBtn.setVisibility(View.VISIBLE);
        mHintPlayText.setVisibility(View.VISIBLE);
    }

    private void showNoView() { // 未连接的视图
        noLink.setVisibility(View.VISIBLE);
        originBackground.setVisibility(View.GONE);
        mReplayBtn.setVisibility(View.GONE);
        mHintPlayText.setVisibility(View.GONE);
        mCamera.setBackgroundResource(R.drawable.ic_jinyong);
        mCamera.setClickable(false);
    }


    private void initView(View view) {
        mTitle = (RelativeLayout) view.findViewById(R.id.frag_record_title);
        mControl = (RelativeLayout) view.findViewById(R.id.frag_play_layout);
        mGetPhoto = (RelativeLayout) view.findViewById(R.id.frag_camera_photo);

        mJump = (LinearLayout) view.findViewById(R.id.frag_jump_layout);

        mCamera = (ImageView) view.findViewById(R.id.frag_camera_icon);
        mScreenControl = (ImageView) view.findViewById(R.id.frag_turn_icon);
        mCameraLand = (ImageView) view.findViewById(R.id.frag_camera_land);
        mReplayBtn = (Button) view.findViewById(R.id.frag_three_hint_btn);
        mHintPlayText = (TextView) view.findViewById(R.id.frag_real_play_hint);

        mPreview = (SurfaceView) view.findViewById(R.id.frag_surface);
        noLink = (ImageView) view.findViewById(R.id.frag_not_link_show);
        originBackground = (ImageView) view.findViewById(R.id.frag_original_bg);

        mRecorderFile = (RelativeLayout) view.findViewById(R.id.frag_recorder_review);
        mPlayGround = (RelativeLayout) view.findViewById(R.id.frag_video_playground);
    }

    private void setOnListeners() {
        mRecorderFile.setOnClickListener(mViewListener);
        mPlayGround.setOnClickListener(mViewListener);
        mCamera.setOnClickListener(mViewListener);
        mCameraLand.setOnClickListener(mViewListener);
        mReplayBtn.setOnClickListener(mViewListener);
        mScreenControl.setOnClickListener(mViewListener);
        noLink.setOnClickListener(mViewListener);
    }
    /**
     * One listener shared by all views; it dispatches on the view id.
     */
    private View.OnClickListener mViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.frag_recorder_review:
                Intent pictureIntent = new Intent(mContext,FileManagerFragmentActivity.class);
                pictureIntent.putExtra("from","VideoRecorderFragment");
                pictureIntent.putExtra("hasbindrecorder", MainActivity.isBindRecorder);
                pictureIntent.putExtra("haslinkrecorder", MainActivity.isConnetRecorder);
                // Needed because mContext is the application context, not an activity.
                pictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(pictureIntent);
                backFromOther = true;
                break;
            case R.id.frag_video_playground:
                // The connected check uses DraroNoApplication here, while the extras above read
                // the static flags on MainActivity.
                if(DraroNoApplication.isConnetRecorder()){
                    createEnterDialog();
                }else {
                    Intent stationIntent = new Intent(mContext, TodayVideoActivity.class);
                    stationIntent.putExtra("from", "VideoRecorder1");
                    stationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(stationIntent);
                    backFromOther = true;
                }
                break;
            case R.id.frag_camera_icon:
            case R.id.frag_camera_land:    //拍照
                startCameraPhoto(urlCapturePic);
                break;

            case R.id.frag_turn_icon:    //全屏切换
                // Each branch switches the icon to the opposite action, so the image always shows
                // what the next click will do.
                if (toFullPlay) {
                    Log.d(TAG,"suoping clicked...");
                    showDetailViews();
                    smallScreenPlay();
                    mScreenControl.setImageResource(R.drawable.btn_quanping);
                } else {
                    Log.d(TAG,"Kuoping clicked...");
                    hideDetailViews();
                    fullScreenPlay();
                    mScreenControl.setImageResource(R.drawable.btn_suoping);
                }
                break;

            case R.id.frag_three_hint_btn:
                // The replay button and hint are hidden at once; STARTFAIL, REPLAY or OTHERPLAY
                // shows them again if the start is refused.
                mReplayBtn.setVisibility(View.INVISIBLE);
                mHintPlayText.setVisibility(View.INVISIBLE);
                StartVideoSource(startVideoUrl);
                break;
            // Opens the system Wi-Fi picker through the fragment's own startActivity, so no
            // NEW_TASK flag is needed.
            case R.id.frag_not_link_show:
                Intent intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
                break ;
            default:
                break;
            }
        }
    };

    /**
     * The negative button carries the confirm label and opens the playground; the positive button
     * carries the cancel label and only dismisses the dialog.
     */
    private void createEnterDialog(){
        LayoutInflater.from(getActivity());

        Dialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.use_flow).setNegativeButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        enterVideoPlayground();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Sets backFromOther like the other launches, so returning here while the recorder still
     * reports playing restarts the stream.
     */
    private void enterVideoPlayground() {
        Intent stationIntent = new Intent(mContext, TodayVideoActivity.class);
        stationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(stationIntent);
        backFromOther = true;
    }

    private SurfaceHolder holder;//surface 事件持有者
    private MediaPlayer mMediaPlayer;//mediaplayer实例

    private boolean isPlaying;//视频正在播放
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Lets the surface callbacks open the stream only once per fragment instance; later reopenings
     * go through ISPLAYING.
     */
    private boolean isFirtPlay = true;
    /**
     * Set whenever the user leaves for another screen or playing is stopped by pause or hide;
     * consumed by ISPLAYING.
     */
    private boolean backFromOther = false;
    private boolean startStopVideo; // 为 true 时在请求地址后附加手机 IP
    /**
     * True from playVideo until releaseMediaPlayer, so ISPLAYING opens a new player only when none
     * is showing.
     */
    private boolean viewShow=false;

    /**
     * Playback starts later, from mCallback, once the surface exists. Each call adds mCallback to
     * the holder again.
     */
    private void startPlay() {//surfaceholder持有mPreview
        Log.d(TAG,"startPlay...");
        holder = mPreview.getHolder();
        holder.addCallback(mCallback);
        holder.setFormat(PixelFormat.RGBA_8888);
        mScreenControl.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread, from a surface callback or from ISPLAYING. Preparation is
     * asynchronous; start happens in startVideoPlayback once both the prepared and size events
     * have come.
     */
    private void playVideo(String url) {
        Log.d(TAG,"playvideo : " + url);
        // Resets the size and ready flags, so a new player waits for its own prepared and size
        // events rather than reusing an earlier stream's.
        doCleanUp();
        try {
            path = url;
            mMediaPlayer = new MediaPlayer(getActivity());
            Log.d(TAG,"mMediaPlayer is : " + mMediaPlayer);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(bufUpListerner);
            mMediaPlayer.setOnCompletionListener(completeListener);
            mMediaPlayer.setOnPreparedListener(prepareListener);
            mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mMediaPlayer.setOnErrorListener(errorListener);
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        // Set after the try block, whether or not setup threw, so ISPLAYING will not call
        // playVideo again until releaseMediaPlayer clears the flag.
        viewShow=true;
    }

    /**
     * Called from STOPOK; nulling mMediaPlayer keeps a repeated STOPOK from touching a released
     * player.
     */
    private void releaseMediaPlayer() {
        Log.d(TAG,"releaseMediaPlayer ,mMediaPlayer is : " + mMediaPlayer);
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.d(TAG,"after release ,mMediaPlayer is : " + mMediaPlayer);
        viewShow=false;
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }
    /**
     * Reached only when both mIsVideoReadyToBePlayed and mIsVideoSizeKnown are true. The surface
     * buffer is sized to the stream, for example 1280 by 720.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // The size listener can fire again after playback has begun, and this check stops a second
        // start call on a running player.
        if (!mMediaPlayer.isPlaying()){
            mMediaPlayer.start();
        }
    }

    private void initNetworkStatus(){
        NetworkInfo netInfo = getAvailableNetWorkInfo(mContext);
        if(netInfo != null){
            DraroNoApplication.setHasNetwork(true);
        }else{
            DraroNoApplication.setHasNetwork(false);
        }
    }
    /**
     * 获取可用的网络
     */
    public static NetworkInfo getAvailableNetWorkInfo(Context context){
        // Returns null for a null context, for no active network, or for one that is unavailable
        // or not connected; a non-null result means a usable connection.
        if(context == null){
            return null;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if(netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()){
            return null;
        }
        return netInfo;
    }


    /* ----------------------------- 全屏播放显示----------------------------------------* */

    private void fullScreenPlay() {
        Log.d(TAG,"full screen play...");
        toFullPlay = true;
        // Saved before replacement, so smallScreenPlay can put the original params back.
        old = mControl.getLayoutParams();
        RelativeLayout.LayoutParams lp = null;
        // Hides the status bar; smallScreenPlay clears this flag again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mControl.setLayoutParams(lp);
        // The same MATCH_PARENT params object, aligned to all four parent edges, goes to both the
        // container and the surface.
        mPreview.setLayoutParams(lp);
        mListener.onVidoChange(true);
    }

    private void hideDetailViews() {
        mTitle.setVisibility(View.GONE);
        mGetPhoto.setVisibility(View.GONE);
        mJump.setVisibility(View.GONE);
        mCameraLand.setVisibility(View.VISIBLE);
    }
    private void showDetailViews() {
        mTitle.setVisibility(View.VISIBLE);
        mGetPhoto.setVisibility(View.VISIBLE);
        mJump.setVisibility(View.VISIBLE);
        mCameraLand.setVisibility(View.GONE);
    }

    private void smallScreenPlay() {
        Log.d(TAG,"small screen play...");
        toFullPlay = false;
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Removes only FLAG_FULLSCREEN from the window attributes, leaving other flags as they
        // are, then also clears FLAG_LAYOUT_NO_LIMITS.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(params);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Only mControl gets its saved params back; mPreview keeps the params set in
        // fullScreenPlay.
        mControl.setLayoutParams(old);
        mListener.onVidoChange(false);
    }

    /* -------------------------------- 与服务器其它交互----------------------------------- */

    private void stopPlay(){
        // Asynchronous: the player and timer stay alive until the stop request answers with code 1
        // and STOPOK is handled.
        Log.d(TAG,"stopPlay....");
        StopVideoSource(stopVideoUrl);
    }
    /**
     * Called by the timer thread once a second; the result comes back as ISPLAYING or
     * ISNOTPLAYING, or nothing when the code or isPreview value matches no branch.
     */
    private void getPlayStatus(String url){
        // This flag is shared by all four request methods and read later by getFromUrl on the new
        // thread; false means no phone IP is appended.
        startStopVideo = false;
        new Thread() {
            public void run() {
                getFromUrl(url);
            };
        }.start();
    }

    private void startCameraPhoto(String url) {
        startStopVideo = false;
        new Thread() {
            public void run() {
                getFromUrl(url);
            };
        }.start();
    }

    /**
     * Start and stop set the flag to true, so their requests carry ?ip= with
     * MainActivity.mPhoneIP.
     */
    private void StartVideoSource(String url ){
        startStopVideo = true;
        new Thread() {
            public void run() {
                getFromUrl(url);
            };
        }.start();
    }
    private void StopVideoSource(String url ){
        startStopVideo = true;
        new Thread() {
            public void run() {
                getFromUrl(url);
            };
        }.start();
    }


    /**
     * Runs on a worker thread, so results reach the UI only through mVideoHandler messages. The
     * response is read as a single line of JSON, so a body split across lines makes the JSONObject
     * parse fail. Any exception is caught here; only a start request sends STARTFAIL, otherwise the
     * UI keeps its current state.
     */
    private void getFromUrl(String url){
        String requestUrl = url;
        // The query goes only into requestUrl; the suffix checks below test the bare url, so
        // endsWith("start") still matches after "?ip=..." is added.
        if(startStopVideo == true){
            requestUrl += ("?ip=" + MainActivity.mPhoneIP);
        }
        Log.d(TAG,"getFromUrl,url is " + requestUrl);
        HttpURLConnection conn = null;
        try {
            URL urlM = new URL(requestUrl);
            conn = (HttpURLConnection) urlM.openConnection();// 建立http连接
            conn.setReadTimeout(8000);// 设置超时时间
            conn.setRequestMethod("GET");// 设置请求方式
            conn.connect();
            BufferedReader rd = new BufferedReader(new   InputStreamReader(conn.getInputStream(),"UTF-8"));
            String jsonString ;
            // Only the first line is read; an empty body gives null here, and the parse that
            // follows throws into the catch.
            jsonString = rd.readLine();

            rd.close();
            JSONObject jsonObj = new JSONObject(jsonString);
            Log.d(TAG,"jsonObj is : " + URLDecoder.decode(jsonObj.toString(), "UTF-8"));
            // Code "-1" returns early. For start it sends STARTFAIL, for stop STOPFAIL; a failed
            // snapshot is only logged, so the user sees no message.
            Log.d(TAG,"code is : " + jsonObj.getString("Code"));if(jsonObj.getString("Code").toString().equals("-1")){
                Log.d(TAG,"return..");
                if(url.endsWith("start")){
                    mVideoHandler.obtainMessage(STARTFAIL).sendToTarget();
                }else if(url.endsWith("stop")){
                    mVideoHandler.obtainMessage(STOPFAIL).sendToTarget();
                }else if(url.endsWith("snapshot")){
                    Log.d(TAG,"snopshot fail...");
                }
                return;
            }
            // A code of "0" from start sends STARTFAIL, so the replay button is shown again.
            if (jsonObj.getString("Code").toString().equals("0")) {
                if (url.endsWith("start")) {
                    mVideoHandler.obtainMessage(STARTFAIL).sendToTarget();
                    Log.d(TAG,"start video source fail...");
                } else if (url.endsWith("stop")) {
                    mVideoHandler.obtainMessage(STOPFAIL).sendToTarget();
                    Log.d(TAG,"stop video fail...");
                }
            }else if(jsonObj.getString("Code").equals("1")){
                if(url.endsWith("start")){
                    mVideoHandler.obtainMessage(STARTOK).sendToTarget();
                }else if(url.endsWith("stop")){
                    mVideoHandler.obtainMessage(STOPOK).sendToTarget();
                }else if(url.endsWith("snapshot")){
                    Log.d(TAG,"snopshot ok...");
                    mVideoHandler.obtainMessage(TAKEPHOTOOK).sendToTarget();
                }else if(url.endsWith("preview")){
                    int previewState = jsonObj.getInt("isPreview");
                    Log.d(TAG,"isPreview is : " + previewState);
                    if(previewState == 0 ){
                        Log.d(TAG,"is not playing...");
                        mVideoHandler.obtainMessage(ISNOTPLAYING).sendToTarget();
                    }else if(previewState == 1 ){
                        Log.d(TAG,"is  playing...");
                        mVideoHandler.obtainMessage(ISPLAYING).sendToTarget();
                    }
                }
            }else if(jsonObj.getString("Code").equals("-3")){
                if(url.endsWith("start")){
                    mVideoHandler.obtainMessage(STARTOK).sendToTarget();
                }
            }else if(jsonObj.getString("Code").equals("-2")){
                Log.d(TAG,"url.contains(\"start\") is : " + url.contains("start"));
                if(url.endsWith("preview")){
                    int previewState = jsonObj.getInt("isPreview");
                    Log.d(TAG,"isPreview is : " + previewState);
                    if(previewState == 0 ){
                        Log.d(TAG,"is not playing...");
                        mVideoHandler.obtainMessage(ISNOTPLAYING).sendToTarget();
                    }
                }else if(url.contains("start")) {
                    mVideoHandler.obtainMessage(REPLAY).sendToTarget();
                }
            }else if(jsonObj.getString("Code").equals("-5")){
                if(url.contains("start")) {
                    mVideoHandler.obtainMessage(OTHERPLAY).sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network, timeout and parse errors alike end here. The read timeout is 8000 ms. Only
            // a failed start tells the UI; a failed stop or poll leaves the screen unchanged.
            if(url.endsWith("start")){
                mVideoHandler.obtainMessage(STARTFAIL).sendToTarget();
            }
        } finally{
            // Runs on every path, including the early return for "-1", so each request closes its
            // connection.
            if(conn != null){
                conn.disconnect();
            }
        }
    }

    /* --------------------------------- 内部类 -------------------------------------------*/
    private Handler mVideoHandler = new Handler(){ // 对应查询播放状态
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Registers the surface callback, which opens the stream, and starts polling.
                // Playing state is set only by a later ISPLAYING poll.
                case STARTOK:
                    originBackground.setVisibility(View.GONE);
                    startPlay();
                    initTimer();
                    break;
                // Tears down both the player and the polling timer; STOPFAIL keeps them running.
                case STOPOK:
                    Log.d(TAG,"stop source video ok..");
                    releaseMediaPlayer();
                    releaseTimer();
                    break;
                case STARTFAIL:
                    Log.d(TAG,"start source video fail...");
                    mReplayBtn.setVisibility(View.VISIBLE);
                    mHintPlayText.setVisibility(View.VISIBLE);
                    break;
                case STOPFAIL:
                    Log.d(TAG,"stop source video fail..");
                    break;
                case TAKEPHOTOOK://拍照成功时
                    Toast.makeText(mContext , R.string.camera_success,Toast.LENGTH_SHORT).show();
                    break;
                // Polls arrive every second, so this runs often. Playback reopens only once after
                // a return, when no player is showing and backFromOther is set; clearing
                // backFromOther stops later polls from reopening it.
                case ISPLAYING:
                    isPlaying = true;
                    mReplayBtn.setVisibility(View.GONE);
                    mHintPlayText.setVisibility(View.GONE);
                    mScreenControl.setVisibility(View.VISIBLE);
                    if(!viewShow && backFromOther){
                        playVideo(playUrl);
                        backFromOther = false;
                    }
                    break;
                case ISNOTPLAYING:
                    isPlaying = false;
                    mReplayBtn.setVisibility(View.VISIBLE);
                    mHintPlayText.setVisibility(View.VISIBLE);
                    mScreenControl.setVisibility(View.GONE);
                    break;
                case REPLAY:
                    Toast.makeText(mContext,R.string.re_play ,Toast.LENGTH_LONG).show();
                    mReplayBtn.setVisibility(View.VISIBLE);
                    mHintPlayText.setVisibility(View.VISIBLE);
                    break;
                case OTHERPLAY:
                    mReplayBtn.setVisibility(View.VISIBLE);
                    mHintPlayText.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext,R.string.other_play,Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
   /**
    * surfaceCreated and surfaceChanged both check isFirtPlay, so whichever fires first opens the
    * stream and the other does nothing. surfaceDestroyed only logs.
    */
   private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG,"surfaceDestroyed called");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG,"surfaceCreated called");
            Log.d(TAG,"isFirtPlay is : " + isFirtPlay);
            if(isFirtPlay){
                playVideo(playUrl);
                isFirtPlay = false;
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width,
                int height) {
            Log.d(TAG,"surfaceChanged called");
            Log.d(TAG,"width is : " + width);
            Log.d(TAG,"height is : " + height);
            Log.d(TAG,"isFirtPlay is : " + isFirtPlay);
            if(isFirtPlay){
                playVideo(playUrl);
                isFirtPlay = false;
            }
        }
    };

    /**
     * Returning false lets the MediaPlayer treat the error as unhandled; the error is only logged
     * here.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG,"onError,what is : " + what + " ,extra is : " + extra);
            return false;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufUpListerner = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    /**
     * Pairs with sizeChangedListener: whichever of the two events comes second calls
     * startVideoPlayback.
     */
    private MediaPlayer.OnPreparedListener prepareListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG,"onPrepared called");
            mIsVideoReadyToBePlayed = true;
            if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
                startVideoPlayback();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG,"onCompletion called");
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Log.v(TAG,"onVideoSizeChanged called" + ",width is : " + width + " ;height is : " + height);
            // A zero width or height is ignored and the size stays unknown, so playback waits for
            // a later event with real dimensions.
            if (width == 0 || height == 0) {
                Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
                return;
            }
            mIsVideoSizeKnown = true;
            mVideoWidth = width;
            mVideoHeight = height;
            if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
                startVideoPlayback();
            }
        }

    };






}
