/*
 * Plays a local video full-screen on a SurfaceView, starting at a position passed in by the
 * caller, and returns the current position when it closes. The surface callback starts playback
 * once the surface exists, while onPause releases the player and timer and onResume rebuilds them.
 * A one-second Timer posts to handleProgress, which moves the seekbar and time text on the UI
 * thread. Dragging the seekbar picks a target that is applied on release. Screenshots are taken
 * from the file off the main thread by ScreenShotTask, saved, and announced with a broadcast.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.FormatUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoShowLandActivity extends Activity {

    private SurfaceView mSurfaceView;
    private SeekBar mSeekbar;
    private TextView mShowTime;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MediaPlayer mMediaPlayer;
    protected static final String TAG = "VideoShowLandActivity";
    private ImageView playControl;
    /*pause position*/
    private int stopPostion;
    private String playPath;
    /*play position obtained from the intent */
    private int playPosition;
    private LocalVideoInfo videoInfo;
    /*captrue screen*/
    private int countCamera=0;
    /**
     * Action of the broadcast sent after a screenshot is saved.
     */
    private String ADDPOHTOACTION = "com.drarono.add.newphoto";
    

    /*video control event - play | pause | back to small player | screenshot*/
    public void onClick (View view) {
        switch (view.getId()) {
        case R.id.bofang_pause:
            // Pause stores the position first and swaps the icon to "play"; resume calls start and
            // then seeks back to the stored position and shows "pause".
            if (mMediaPlayer.isPlaying()) {
                stopPostion = mMediaPlayer.getCurrentPosition(); 
                mMediaPlayer.pause();
                Log.d(TAG,"stop position is : " + stopPostion);
                playControl.setBackgroundResource(R.drawable.recorder_play);
            } else {
                mMediaPlayer.start();
                mMediaPlayer.seekTo(stopPostion); 
                playControl.setBackgroundResource(R.drawable.mediacontroller_pause);
            }
            break;
        case R.id.local_small_icon:
            backToSmallPlay();
            break;
        case R.id.screenshort_btn:
            /*call local screenshot method*/
            countCamera++;
            screenShot();
            break;
        }
       
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoshowland);
        
        // Position in milliseconds to start from; it defaults to 0, which still passes the check
        // in surfaceCreated.
        playPosition = this.getIntent().getIntExtra("videoPosition", 0);
        Log.d(TAG,"obtain positiono is : " + playPosition);
        
        playPath = this.getIntent().getStringExtra("path");
        Log.d(TAG,"play path is : " + playPath);
        
        videoInfo = (LocalVideoInfo) this.getIntent().getSerializableExtra("video");
        Log.d(TAG,"videoInfo is : " + videoInfo);
        
        
        findViews();
        
        // The player is created here, but playback waits for surfaceCreated, because setDisplay
        // needs the surface holder to be ready.
        mMediaPlayer = new MediaPlayer();
        setListeners();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume...");
        // The player is null here only after onPause released it. If the surface is still valid,
        // play restarts from the intent's playPosition rather than from where playback was paused.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                play();
                mMediaPlayer.seekTo(playPosition);
            }
        }
        // A new timer is created after every resume, because onPause cancels the old one and sets
        // it to null.
        initTimer();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"onPause...");
        // The timer goes first so that no progress message is posted while the player is being
        // released.
        releaseTimer();
        releaseMediaPlayer();
    }
    
    private void backToSmallPlay(){
        // The current position goes back to the caller as the "position" extra with result code
        // 50, for example 42000 after 42 seconds of playback.
        int position = mMediaPlayer.getCurrentPosition();  ////得到当前进度
        Log.d(TAG,"set position : " + position);

        Intent data = new Intent();
        data.putExtra("position",position);
        setResult(50,data);
        finish();
    }
    
    private void initTimer(){
        Log.d(TAG,"initTimer...");
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's background thread, so it only posts a message and
                    // handleProgress does the view work on the UI thread. While the seekbar is
                    // pressed, updates are skipped so the user's drag is not overwritten.
                    if (mMediaPlayer != null && mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying() && mSeekbar.isPressed() == false) {
                            handleProgress.sendEmptyMessage(0);           
                        }
                    }
                }
            };
            // No delay, then a repeat every 1000 ms.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }
    
    private void releaseTimer(){
        Log.d(TAG,"releaseTimer ...");
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and initTimer
            // builds a fresh one.
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }
    
    private void releaseMediaPlayer(){
        Log.d(TAG,"releaseMediaPlayer ,mMediaPlayer is : " + mMediaPlayer);
        if (mMediaPlayer != null) {
            // After release the field is set to null. The rest of the activity uses that null to
            // mean there is no usable player.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.d(TAG,"after release ,mMediaPlayer is : " + mMediaPlayer);
    }
    
    private void setListeners(){
        
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(mVideoCallBack);
        mSeekbar.setOnSeekBarChangeListener(mSeekBarHandler);
    }
    private void findViews(){
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_land);
        mSeekbar = (SeekBar) findViewById(R.id.video_land_seekbar);
        mShowTime = (TextView) findViewById(R.id.local_time_show);
        playControl = (ImageView) findViewById(R.id.bofang_pause);
    }
    
    /**
     * Runs reset, data source, display, then a synchronous prepare, in that order, before start;
     * any exception along the way is caught and ignored.
     */
    private void play(){
        Log.d(TAG,"play...");
        try {
            // Play Video On Sruface
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(playPath);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepare();
            
            mMediaPlayer.start();
            
            // When playback ends, the player rewinds to 0, the icon shows "play", and one progress
            // message is posted so the bar and time text show the start.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playControl.setBackgroundResource(R.drawable.recorder_play);
                    mMediaPlayer.seekTo(0);
                    handleProgress.sendEmptyMessage(0); 
                }
            });
        } catch (Exception e1) {

        }
    }
    private final SeekBar.OnSeekBarChangeListener mSeekBarHandler = new SeekBar.OnSeekBarChangeListener() {
        // Both values are filled in by onProgressChanged and read when the touch ends.
        private int duration;
        private int mPosition = 0;
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
           
            if(mMediaPlayer != null) {
                // Positions inside the video are applied as they are. A drag to the very end
                // (progress 100 gives mPosition == duration) is pulled back to duration - 1 so the
                // seek stays inside the stream.
                if (mPosition < duration) {
                    mMediaPlayer.seekTo(mPosition); 
                    Log.d(TAG,"player seek to "+mPosition);
                }
                else if (mPosition == duration && duration > 1) { 
                    mMediaPlayer.seekTo(duration - 1);
                }
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
   
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            
           if (mMediaPlayer != null) {
               duration = mMediaPlayer.getDuration(); 
               if (duration != 0) {
                   // Turns the progress percentage into milliseconds, for example duration 200000
                   // and progress 25 give 50000. A zero duration leaves the previous target
                   // unchanged.
                   mPosition = duration * progress / 100;
               }
           }
        }
    };
    
    private void screenShot(){
        int position = mMediaPlayer.getCurrentPosition();  /*get current pos*/
        // The position is in milliseconds. The task multiplies it by 1000 because getFrameAtTime
        // takes microseconds.
        Long currentTime = (long) position;
        /*capture the frame at the current position*/
        new ScreenShotTask().execute(videoInfo,currentTime);
    }
    
    /**
     * 截屏耗时，放到异步任务中执行
     */
    private class ScreenShotTask extends AsyncTask<Object,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean rtn = true;
            // The parameters are positional: index 0 is the LocalVideoInfo and index 1 is the time
            // as a Long in milliseconds.
            LocalVideoInfo info = (LocalVideoInfo)params[0];
            Long time = (Long) params[1];
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String videoPath = info.getFilePath();
                retriever.setDataSource(videoPath);
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  //时长
                Bitmap bitmap = retriever.getFrameAtTime(time*1000); //screen capture fun
                
                /*get filename*/
                String bitmapPreName;
                bitmapPreName = FileUtil.getFileAbsName(videoPath);
                // The path becomes SD_PIC_ROOT_PATH + derived name + "_P" + counter + ".jpg". For
                // example, name "clip" and counter 3 give "clip_P3.jpg" under that root.
                String endName = "P" + countCamera;
                StringBuilder sbPath = new StringBuilder(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
                sbPath.append(bitmapPreName).append("_").append(endName).append(".jpg");
                /*save current cameraBitmap to local*/
                FileUtil.saveBitmap(sbPath.toString(), bitmap, Bitmap.CompressFormat.PNG, 100);
                Log.d(TAG,"local save to : " + sbPath.toString());
                retriever.release();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                rtn = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                rtn = false;
            } catch (IOException e) {
                e.printStackTrace();
                rtn = false;
            }
            
            // False only when one of the three caught exception types was thrown; onPostExecute
            // turns this into the success or retry toast.
            return rtn;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(VideoShowLandActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                // Tells listeners for ADDPOHTOACTION that a new picture file exists.
                final Intent intent = new Intent(ADDPOHTOACTION);
                sendBroadcast(intent);
            } else {
                Toast.makeText(VideoShowLandActivity.this, R.string.please_retry, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private final SurfaceHolder.Callback mVideoCallBack = new SurfaceHolder.Callback() {
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG,"surfaceDestroyed ...");
        }
        
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG,"surfaceCreated -- > enter !!!");
            // When the surface is ready, the video starts and jumps to the requested position.
            if (playPosition >= 0) {
                try {
                    play();
                    mMediaPlayer.seekTo(playPosition);
                } catch (Exception e) {
                }
            }
            
        }
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            Log.d(TAG,"surfaceChanged...");
        }
    };
    
    Handler handleProgress = new Handler() { 
        public void handleMessage(Message msg) {
            
            if (mMediaPlayer == null) {
                return;
            }
            
            int position = mMediaPlayer.getCurrentPosition(); 
            int duration = mMediaPlayer.getDuration();
            
            if (duration > 0) {
                // Maps milliseconds onto the seekbar's range, for example max 100, position 30000
                // and duration 120000 give 25. Time text is in whole seconds, here 30 and 120,
                // formatted by FormatUtil.
                long pos = mSeekbar.getMax() * position / duration;
                mSeekbar.setProgress((int) pos); 
                
                long currentseconds = position / 1000;
                long totalseconds = duration / 1000;
                mShowTime.setText(FormatUtil.formatSeconds(currentseconds)
                        + "/" + FormatUtil.formatSeconds(totalseconds)); 
            }
        }
    };
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {  
        // Reacting only on ACTION_UP means one press of Back sends the position result once rather
        // than twice. The event is still passed on to super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            backToSmallPlay();
        }
        return super.dispatchKeyEvent(event);
    }
}
