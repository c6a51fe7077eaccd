/*
 * Plays one local video file, given as the serialized "video" extra, with a MediaPlayer drawing on
 * a SurfaceView. The user can pause, seek, switch between portrait and full-screen landscape, save
 * the current frame as an image, open an edit screen, or upload and share the clip. A new
 * MediaPlayer is made in onResume and released in onPause, but playback only starts once the
 * surface callback reports that the surface exists. play() then starts a one-second Timer whose
 * task posts to a main-thread Handler, which moves the seek bar and the time label. Sharing runs
 * as a chain: a share target is picked, upload details are edited, a VideoObject is queued on the
 * upload manager, and upload status events delivered through EventBus drive a progress dialog and,
 * on success, the share call itself.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.constants.ShareConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.VideoObject;
import com.drarono.lecargemproj.net.UploadVideoToBJAPI;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.FormatUtil;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UIControlUtils;
import com.drarono.lecargemproj.upload.UploadManger;
import com.drarono.lecargemproj.upload.UploadServiceDraroNo;
import com.drarono.lecargemproj.widget.LoadProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both ShareCenter callbacks, so the share-target choice and the result of the
 * upload-details editor come back into this activity.
 */
public class PlayLocalVideoActivity extends Activity implements ShareCenter.OnShareItemClickListener, ShareCenter.OnShareVideoEditListener {


    private  final String TAG = "LocalVideoPlayer";

    /**
     * Non-null exactly while the progress task is scheduled; initTimer checks this so repeated
     * play() calls never stack a second timer.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    private TextView mShowTime;

    private SeekBar mSeekbar;

    private ShareCenter mShareCenter;

    private RelativeLayout titleLayout,showLayout,mControlView;

    private LinearLayout functionLayout;

    private SurfaceView mSurfaceView;

    private MediaPlayer  mMediaPlayer;

    private ShareCenter.ShareMedia mSharaMedia;

    private ImageView fullShot;

    private ImageView playControl;
    private ImageView fullScreenBtn;

    private TextView titleName,mCutScreen;

    private String playPath;
    /**
     * Millisecond position sought to when the surface is created; nothing in this class assigns
     * it, so each new surface starts playback from 0.
     */
    private int startPosition = 0;
    /**
     * Millisecond position saved when the play/pause button pauses, and sought to when that button
     * resumes.
     */
    private int stopPostion;

    /**
     * Action of the broadcast sent after a frame has been saved as a picture.
     */
    private String ADDPOHTOACTION = "com.drarono.add.newphoto";

    private LocalVideoInfo videoInfo;

    /**
     * Layout params of showLayout, saved on entering full screen and put back on leaving it.
     */
    private ViewGroup.LayoutParams old;

    private LoadProgressDialog mProgressDialog;

    /**
     * Set once upload details are confirmed; it tells the upload-success event to go on and share,
     * and it is cleared when editing fails.
     */
    private boolean isNeedShare = false;

    /**
     * Highest upload progress shown so far; events at or below it are ignored, so it must go back
     * to 0 between uploads.
     */
    private int lastProgress = 0 ;

    private UploadManger uploadManager;

    /**
     * True while in full-screen landscape mode; flipped by the full/small control in onClick.
     */
    private boolean toFullPlay;




    //分享结果回调
    private SocializeListeners.SnsPostListener mPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA arg0, int eCode, SocializeEntity arg2) {
            // Only error code -104 shows a failure toast; every other code completes silently.
            if (eCode == -104) {
                ToastUtils.showToast(PlayLocalVideoActivity.this, "分享失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlocalvideo);
        // Keeps the display on for the whole time this window is shown, so it does not dim during
        // playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViews();
        // Must run after findViews, because it writes the file name into titleName.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh player is needed on each resume because onPause releases and nulls the old one;
        // setListeners then registers the surface callback, and its surfaceCreated is what starts
        // playback.
        mMediaPlayer = new MediaPlayer();
        setListeners();
    }


    @Override
    protected void onPause() {
        super.onPause();
        releaseTimer();
        releaseMediaPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, hence the check before
        // registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, upload status events are not delivered here, so the progress dialog is
        // not updated in the background.
        EventBus.getDefault().unregister(this);
    }

    private void initTimer() {
        Log.d(TAG, "initTimer...");
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    // Runs on the Timer's own thread, so it only checks player state and hands
                    // view work to handleProgress on the main thread. Updates are skipped while
                    // paused or while the seek bar is pressed, so the thumb does not jump under
                    // the user's finger.
                    if (mMediaPlayer == null) {
                        return;
                    }

                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying() && !mSeekbar.isPressed()) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            };
            // First run immediately, then once every 1000 ms.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }


    private void releaseTimer() {
        Log.d(TAG, "releaseTimer ...");
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so both fields are cleared and the next
            // initTimer builds new ones.
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;

        }
    }

    private void findViews() {
        titleName = (TextView) findViewById(R.id.local_file_name);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mShowTime = (TextView) findViewById(R.id.local_show_time);
        mSeekbar = (SeekBar)findViewById(R.id.local_video_seekbar);
        playControl = (ImageView)findViewById(R.id.controller_play_pause);
        mSeekbar.setOnSeekBarChangeListener(mSeekBarHandler);
        mShareCenter = new ShareCenter(this, true);
        mShareCenter.setOnShareItemClickListener(this);
        titleLayout = (RelativeLayout)findViewById(R.id.local_title);
        functionLayout = (LinearLayout)findViewById(R.id.more_function);
        fullScreenBtn = (ImageView)findViewById(R.id.local_full_icon);
        showLayout = (RelativeLayout)findViewById(R.id.show_layout);
        mControlView = (RelativeLayout)findViewById(R.id.control_local);
        fullShot = (ImageView)findViewById(R.id.full_short_local);
        mCutScreen = (TextView)findViewById(R.id.local_short_text);
    }


    private void initData() {
        // The activity needs a LocalVideoInfo under the "video" extra; playPath and every later
        // file operation come from its file path.
        videoInfo = (LocalVideoInfo) getIntent().getSerializableExtra("video");
        playPath = videoInfo.getFilePath();
        // Keeps the text after the last slash: "/sdcard/v/clip_01.mp4" gives "clip_01.mp4". With
        // no slash, lastIndexOf returns -1 and the whole path is kept.
        String fileName = playPath.substring(playPath.lastIndexOf("/")+1, playPath.length());
        titleName.setText(UIControlUtils.TextFormatUtils.getFormatVideoName(fileName));
        uploadManager = UploadServiceDraroNo.getUploadManager(getApplicationContext());
    }

    private void setListeners (){
        // Push-buffer surfaces let the MediaPlayer feed frames directly to the holder.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(mVideoCallBack);
        mSeekbar.setOnSeekBarChangeListener(mSeekBarHandler);
    }

    private void screenShot(){
        // Position in milliseconds at the moment of the tap; the task turns it into microseconds
        // for frame extraction.
        int currentTime = mMediaPlayer.getCurrentPosition();
        new ScreenShotTask().execute(videoInfo, currentTime);
    }


    /**
     * Public with a single View parameter, the signature the platform uses for click handlers
     * declared on views; each case is chosen by the clicked view's id.
     */
    public void onClick(View v){
        switch (v.getId()){

            case R.id.video_back_icon:
                finish();
                break;

            case R.id.controller_play_pause:
                if (mMediaPlayer.isPlaying()) {
                    stopPostion = mMediaPlayer.getCurrentPosition();
                    mMediaPlayer.pause();
                    Log.d(TAG,"stop position is : "+stopPostion);
                    playControl.setBackgroundResource(R.drawable.recorder_play);
                } else{
                    // Starts playback and then seeks back to the position saved at the last pause.
                    mMediaPlayer.start();
                    mMediaPlayer.seekTo(stopPostion);
                    playControl.setBackgroundResource(R.drawable.mediacontroller_pause);
                }
                break;
            case R.id.local_short_text:
            case R.id.full_short_local:
                Log.d(TAG, "cut frame ...");
                screenShot();
                // Both grab buttons stay disabled until ScreenShotTask.onPostExecute turns them
                // back on, so only one frame grab runs at a time.
                fullShot.setClickable(false);
                mCutScreen.setClickable(false);
                break;
            case R.id.local_edit_txt:
                Log.d(TAG, "edit clicked...");
                Intent intent = new Intent(this, VideoEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("video", videoInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.local_share_text:
                Log.d(TAG, "share clicked...");
                // Sharing needs a network. On Wi-Fi the share panel opens at once; on any other
                // connection the user must first confirm in the mobile-data dialog.
                if (NetworkUtils.isOnline(this)){
                    if (NetworkUtils.isWifi(this)){
                        mShareCenter.show();
                    }else {
                        showUse3GDialog();
                    }
                }else {
                    ToastUtils.showToast(this, R.string.network_error);
                }

                break;
            case R.id.full_small_control:
                // Chrome is hidden before the layout switch, and the flag is flipped last, so the
                // next tap takes the other branch.
                if (!toFullPlay){
                    hideDetailViews();
                    fullScreenBtn.setBackgroundResource(R.drawable.btn_suoping);
                    fullScreenPlay();
                    toFullPlay = true;
                }else {
                    showDetailViews();
                    fullScreenBtn.setBackgroundResource(R.drawable.btn_quanping);
                    smallScreenPlay();
                    toFullPlay = false;
                }

                break;
        }
    }

    private void hideDetailViews(){
        titleLayout.setVisibility(View.GONE);
        functionLayout.setVisibility(View.GONE);
        fullShot.setVisibility(View.VISIBLE);
    }

    private void showDetailViews(){
        titleLayout.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.VISIBLE);
        fullShot.setVisibility(View.GONE);
    }


    private void fullScreenPlay(){
        // Saved before the params are replaced, because smallScreenPlay restores exactly this
        // object.
        old = showLayout.getLayoutParams();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // One MATCH_PARENT params object pinned to all four parent edges is given to both the
        // container and the surface, so the video fills the window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        showLayout.setLayoutParams(layoutParams);
        mSurfaceView.setLayoutParams(layoutParams);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void smallScreenPlay(){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only the full-screen bit and keeps the other window flags.
        params.flags &=( ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        showLayout.setLayoutParams(old);
        // The control bar is put back at 120 pixels high and pinned to the bottom, since
        // RelativeLayout.LayoutParams takes sizes in pixels.
        RelativeLayout.LayoutParams Control = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,120);
        Control.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mControlView.setLayoutParams(Control);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    private final SeekBar.OnSeekBarChangeListener mSeekBarHandler = new SeekBar.OnSeekBarChangeListener() {
        // Target seek time in milliseconds, computed on every progress change and applied only
        // when the drag ends.
        private int mPosition = 0;
        private int duration;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaPlayer == null) {
                return;
            }
            // Seeks once, at the end of the drag. A target equal to the duration is pulled back by
            // 1 ms: for a 60000 ms clip, a thumb at the end seeks to 59999.
            if (mPosition < duration) {
                mMediaPlayer.seekTo(mPosition);
                Log.d(TAG, "player seek to " + mPosition);
            }else if (mPosition == duration && duration > 1) {
                mMediaPlayer.seekTo(duration - 1);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromuser) {
            if (mMediaPlayer != null) {
                // Also runs for programmatic setProgress calls from handleProgress, so mPosition
                // follows playback even when no one is dragging.
                duration = mMediaPlayer.getDuration();
                if (duration == 0) {
                    return;
                }
                // Scales against 100: progress 25 on a 60000 ms clip gives 25 * 60000 / 100 =
                // 15000 ms.
                mPosition = progress * duration / 100;
            }
        }

    };


    /**
     * Created on the main thread, so handleMessage runs there and may touch views. It is fed by
     * the timer task and by the completion listener.
     */
    Handler handleProgress = new Handler(){
        public void handleMessage(Message msg){
            if (mMediaPlayer == null){
                return;
            }
            int position = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();
            if (duration > 0) {
                // Maps play time onto the seek bar's range: with a max of 100, position 15000 of
                // 60000 ms gives 100 * 15000 / 60000 = 25.
                long pos = mSeekbar.getMax() * position / duration;
                mSeekbar.setProgress((int) pos);
                // Integer division drops the fraction, so 15999 ms shows as 15 seconds.
                long currSeconds = position/1000;
                long totalSeconds = duration /1000;
                mShowTime.setText(FormatUtil.formatSeconds(currSeconds)+"/"+FormatUtil.formatSeconds(totalSeconds));
            }
        }
    };



    /**
     * Takes the video info and a millisecond position, extracts that frame off the main thread,
     * and saves it under the picture root. It returns whether this worked so onPostExecute can
     * show a toast, broadcast, and re-enable the grab buttons.
     */
    private class ScreenShotTask extends AsyncTask<Object,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean rtn = true;
            LocalVideoInfo info = (LocalVideoInfo) params[0];
            // params[1] arrives as a boxed Integer from execute and is unboxed by the cast.
            int time = (int) params[1];
            try{
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String videoPath = info.getFilePath();
                retriever.setDataSource(videoPath);
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // getFrameAtTime takes microseconds, so 3500 ms becomes 3500000.
                Bitmap bitmap = retriever.getFrameAtTime(time *1000);
                String bitmapPreName = FileUtil.getFileAbsName(videoPath);
                // The path is the picture root, then FileUtil.getFileAbsName of the video path,
                // then "_P" and the next free number from getPicNum, then ".jpg".
                StringBuilder sbPath = new StringBuilder(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
                String endName = "P" + getPicNum(new File(videoPath).getName());
                sbPath.append(bitmapPreName)
                        .append("_")
                        .append(endName)
                        .append(".jpg");
                FileUtil.saveBitmap(sbPath.toString(),bitmap, Bitmap.CompressFormat.PNG, 100);
                Log.d(TAG, "local save to : " + sbPath.toString());
                retriever.release();
            }catch (IllegalArgumentException
                    | IllegalStateException
                    | IOException e){
                e.printStackTrace();
                rtn = false;
            }
            return rtn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both outcomes re-enable the two grab buttons; only the success path also sends the
            // new-photo broadcast.
            if (result){
                Toast.makeText(PlayLocalVideoActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ADDPOHTOACTION);
                sendBroadcast(intent);
                fullShot.setClickable(true);
                mCutScreen.setClickable(true);
            } else {
                Toast.makeText(PlayLocalVideoActivity.this, R.string.please_retry, Toast.LENGTH_SHORT).show();
                fullShot.setClickable(true);
                mCutScreen.setClickable(true);
            }
        }
    }

    /**
     * Returns one more than the highest number already used by a matching .jpg, or 1 when none
     * matches. For clip.mp4, with clip_P1.jpg and clip_P3.jpg present, the result is 4.
     */
    private int getPicNum(String videoName){
        //遍历参考图片路径下的所有jpg , 文件名中的序号大于0，获取最大+1即为要拼接的序号
        int picNum = 1;
        String videoRootPath = FileConfig.StorageDir.SD_PIC_ROOT_PATH;
        //遍历文件夹下所有文件
        File root = new File(videoRootPath);
        ArrayList<File> files = new ArrayList<>();
        // Fills the list through FileUtil.getAllFiles, starting from the picture root.
        FileUtil.getAllFiles(root, files);
        String picName = getPicNameWithoutNum(videoName);
        for (File file : files){
            String fileName = file.getName();
            if (fileName.endsWith(".jpg")){
                //得到文件名称，去除序号后一部分，与传入的视频文件名去序号（_P）后比较，相同的获取图片序号，比较最大值+1即为要获取的
                if (getSourcePicNameWithoutNum(fileName).equals(picName)){
                    int num = getNum(fileName);
                    // Using >= keeps picNum strictly above every number seen, so an existing
                    // number is never reused.
                    if (num >= picNum){
                        picNum = num +1;
                    }
                }
            }
        }
        return picNum;
    }

    /**
     * Cuts at the first ".mp4", or keeps the whole name if there is none, then appends "_P". Both
     * "clip.mp4" and "clip" give "clip_P".
     */
    private String getPicNameWithoutNum(String videoName){
        String picName;
        //视频名称取 ".mp4" 前部分 加上_P
        picName = videoName.substring(0,videoName.indexOf(".mp4") >= 0 ? videoName.indexOf(".mp4") : videoName.length())+"_P";
        return picName;
    }

    private String getSourcePicNameWithoutNum(String picName){
        //取图片名称中最后一个 "_P" 及其之前的部分
        String sourcePicName;
        // Keeps everything up to and including the last "_P": "clip_P12.jpg" gives "clip_P". With
        // no "_P", -1 + 2 keeps only the first character, which can never equal a prefix ending in
        // "_P".
        sourcePicName = picName.substring(0,picName.lastIndexOf("_P")+2);
        return sourcePicName;
    }

    private int getNum(String picName){
        int start,end,picNum = 0;
        start = picName.lastIndexOf("_P");
        end = picName.lastIndexOf(".jpg");
        if (start >=0 && end >=0){
            // Parses the text between the last "_P" and the last ".jpg", so "clip_P12.jpg" gives
            // 12. It returns 0 if either marker is missing, and Integer.valueOf throws
            // NumberFormatException for non-digit text.
            picNum = Integer.valueOf(picName.substring(start+2,end));
        }
        return picNum;
    }


    /**
     * play() needs the holder for setDisplay, so playback is started from surfaceCreated, once the
     * surface really exists, and not directly from onResume.
     */
    private final SurfaceHolder.Callback mVideoCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            Log.d(TAG, "surfaceDestroyed ...");
        }
        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            Log.d(TAG, "surfaceCreated -- > enter !!!");
            if (startPosition >= 0){
              try{
                  play();
                  mMediaPlayer.seekTo(startPosition);
              }catch (Exception e){
                  return;
              }

            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int i,
                                   int j, int k) {
            Log.d(TAG, "surfaceChanged...");
        }
    };


    private void showUse3GDialog(){
        Dialog alertDialog = new AlertDialog.Builder(this).

                setTitle(getResources().getString(R.string.alert_use_3g_upload_video)).
                setPositiveButton("上传",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mShareCenter.show();
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).
                create();
        alertDialog.show();

    }


    private void play() {
        Log.d(TAG, "play....");
        try {
            // reset puts the player back to idle so setDataSource is allowed. The order then runs:
            // set stream, set source, attach display, prepare synchronously, start.
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(playPath);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // At the end, the player rewinds to 0 and the play icon comes back. One progress
            // update is posted by hand because the timer task skips updates when the player is not
            // playing.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playControl.setBackgroundResource(R.drawable.recorder_play);
                    mMediaPlayer.seekTo(0);
                    handleProgress.sendEmptyMessage(0);
                }
            });

        } catch (Exception e1) {
        }
        // Safe to reach on every play() call, since initTimer does nothing while a timer is
        // already scheduled.
        initTimer();
    }


    private void releaseMediaPlayer(){
        Log.d(TAG, "releaseMediaPlayer ,mMediaPlayer is : " + mMediaPlayer);
        if (mMediaPlayer != null) {
            // The field is nulled after release, so the timer task, the seek listener and the
            // handler all see null and return early.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.d(TAG, "after release ,mMediaPlayer is : " + mMediaPlayer);
    }


    /**
     * EventBus calls methods with this name on the main thread. Status 1 closes the dialog with a
     * failure toast, status 2 updates progress, and status 3 closes the dialog with a success
     * toast and may go on to share.
     */
    public void onEventMainThread(VideoObject video) {
        int mUploadStatus = video.getStatus();
        switch (mUploadStatus) {
            case 1:
            {
                hideProgress();
                resetProgress();
                ToastUtils.showToast(this, "上传失败");
                break;
            }
            case 2:
            {
                int totalSize = video.getTotalSize();
                // The dialog's maximum is only changed for a positive total that differs from the
                // current one.
                if (mProgressDialog != null && mProgressDialog.getMax() != totalSize && totalSize >0 ) {
                    mProgressDialog.setMax(totalSize);
                }
                int progress = video.getProgress();
                // Progress only moves forward; a repeated or lower value leaves the dialog as it
                // is.
                if (progress > lastProgress && mProgressDialog != null) {
                    mProgressDialog.setProgress(progress);
                    Slog.i(TAG, "ZC 更新视频上传进度:" + progress);
                    lastProgress = progress;
                }
                break;
            }
            case 3:
            {
                hideProgress();
                resetProgress();
                ToastUtils.showToast(this, "上传成功");
                if (isNeedShare) {
                    new UploadVideoToBJAPI(this).uploadVideoToBaijie(video, new BaiJieResponseListener());
                    // For YI_CHE_VIDEO the upload itself counts as the share, so only a toast
                    // follows. Other targets get a ShareConfig whose video URL comes from
                    // ShareCenter using the server-side video id.
                    if(mSharaMedia == ShareCenter.ShareMedia.YI_CHE_VIDEO){
                        ToastUtils.showToast(this, "分享成功");
                        break;
                    }
                    ShareConfig config = new ShareConfig();
                    config.title = video.getDescription();
                    config.shareType = 5;
                    config.videoUrl = getShareVideoUrl(video.getVideoId());
                    config.content = "";
                    // The sharing user's name is read from the app preferences under "UserName".
                    config.user = PreferencesUtil.getCurrentInstance().getString("UserName");
                    mShareCenter.share(mSharaMedia, config, mPostListener);
                }
                break;
            }
        }

    }


    @Override
    public void OnShareItemClick(ShareCenter.ShareMedia media) {
        Slog.i(TAG, "ZC ---LocalVideoPlayer.OnShareItemClick---" + media);
        mSharaMedia = media;
        mShareCenter.showUploadVideo(media,this);
    }

    @Override
    public void OnShareVideoEditSuc(String title,String description, int categoryId,String tag,int uploadType) {
        VideoObject vo = new VideoObject();
        String[] s = videoInfo.getFilePath().split("/");
        String titleReal = s[s.length-1];
        vo.setTitle(titleReal);
        vo.setCategoryId(categoryId);
        vo.setDescription(description);
        vo.setTag(tag);
        vo.setUploadType(uploadType);
        long time = System.currentTimeMillis();
        vo.setTime(time);
        vo.setDuration((int)videoInfo.getDuration());
        vo.setLocalPath(videoInfo.getFilePath());
        vo.setStatus(2);
        isNeedShare = true;
        showLoadProgressDialog(this, R.string.text_upload_title, R.string.cancel, new LoadProgressDialog.OnCancelLoadListener() {
            @Override
            public void onCancel() {
                Slog.i(TAG, "ZC 点击取消保存onCancel");
                // Nulling the dialog makes later progress events skip it and makes the next
                // showLoadProgressDialog build a new one. The upload manager is then asked to
                // cancel.
                mProgressDialog.cancel();
                mProgressDialog = null;
                //取消上传操作
                uploadManager.cancel(true);
                resetProgress();

            }
        });
        uploadManager.addNewUpload(vo);
    }


    @Override
    public void OnShareVideoEditFail(String errorMessage) {
        // Without this, a later upload success would not try to share.
        isNeedShare = false;
    }

    private void showLoadProgressDialog(Context c, int titleTextSource, int cancelTextSource, LoadProgressDialog.OnCancelLoadListener onCancelLoadListener) {
        // An existing dialog is reused, so the listener passed in only takes effect when a dialog
        // is first created.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadProgressDialog(c, titleTextSource, cancelTextSource, onCancelLoadListener);
        }
        Window dialogWindow = mProgressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog window is stretched to full height and centred.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        // Back and outside taps cannot close it; only its cancel button or an upload end event
        // does.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    private String getShareVideoUrl(int videoId) {
        return mShareCenter.getShareVideoContent(videoId);
    }

    private void resetProgress() {
        this.lastProgress = 0;
    }

    private final class BaiJieResponseListener implements JsonModelRequest.ResponseListener<com.drarono.lecargemproj.result.Result> {

        @Override
        public void onResponse(String origUrl, List<com.drarono.lecargemproj.result.Result> data) {
            if (data != null && data.size() != 0) {
                com.drarono.lecargemproj.result.Result r = data.get(0);
                if (r.getStatus() < 0) {
                }
            }
        }

        @Override
        public void onErrorResponse() {
        }
    }
    /*
      Hide progress dialog
       */
    private void hideProgress() {
        // Clears lastProgress too, so the next upload's progress starts from 0 even without
        // resetProgress.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            lastProgress = 0;
        }
    }
}
