/*
 * Plays a recorded video streamed over HTTP from a recorder device, and lets the user save a
 * single frame or download the whole file. onCreate builds the stream URL from intent extras, and
 * onResume attaches the surface callback. Playback begins once the surface exists, using a Vitamio
 * player that starts only after it has reported both preparation and a non-zero video size. A
 * one-second timer posts to a main-thread handler that moves the seek bar and time label, and
 * onPause releases the player and timer so each resume starts over. Frame capture runs in an
 * AsyncTask and the save button starts a file download; both check that the target path resolves
 * inside its storage folder, and both broadcast a new-photo action on success.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.net.DownLoadFileAPI;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.FormatUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.widget.LoadProgressDialog;
import com.drarono.lecargemproj.widget.LoadProgressDialog.OnCancelLoadListener;

import io.vov.vitamio.MediaMetadataRetriever;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;
import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class PlayRecorderVideoActivity extends Activity implements OnErrorListener {
    private String TAG = "PlayRecorderVideoActivity";
    /**
     * Base URLs of the three remote folders; onCreate appends "/" and the file name to one of them
     * to form path.
     */
    private String playunLockPath = "http://" + RecorderConfig.IP + ":8080/Video";
    private String playLockPath = "http://" + RecorderConfig.IP + ":8080/Video_lock";
    private String playShotVideoPath = "http://" + RecorderConfig.IP + ":8080/Video_love";

    /**
     * Download endpoint; downLoadVideoAsync appends "/" and the file name before requesting it.
     */
    private String downloadUrl = "http://" + RecorderConfig.IP + ":8888/File/Download";
    private DownLoadFileAPI downLoadFileAPI;

    private String fileName;
    /**
     * Set in onCreate and again in playVideo; the screenshot task also reads frames from this same
     * URL.
     */
    private String path; // path to the video file;
    private int lockStatus;
    private boolean isShotVideo;

    /**
     * Local download folder; the target file is this string joined directly to fileName, with no
     * separator added.
     */
    private String videoPath = FileConfig.StorageDir.SD_VIDEO_ROOT_PATH;

    private RelativeLayout mPlayView;
    private RelativeLayout mControlView;
    private RelativeLayout mFullSmall;

    private LinearLayout mBottomView;
    private RelativeLayout mTitleView;
    private RelativeLayout mScreenShot;
    private RelativeLayout mSave;

    private ImageView mBack;
    private ImageView fullScreenBtn, fullShot;
    private SeekBar mSeekbar;

    private TextView mShowTime;
    private TextView mTitleName;
    private ImageView playControl;

    private MediaPlayer mMediaPlayer;

    private SurfaceView mPreview;
    private SurfaceHolder holder;

    /**
     * Filled in by sizeChangedListener and handed to setFixedSize when playback starts; doCleanUp
     * sets them back to zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private LoadProgressDialog mProgressDialog;
    /**
     * Message codes understood by myHandler.
     */
    private final int FILEEXIST = 101;
    private final int NETERROR = 333;
    /**
     * File of the download in progress, kept so the dialog's cancel action can delete the partial
     * file.
     */
    private File fileDownLoadVideo;

    private Context mContext;

    /**
     * Position in milliseconds saved when the play button pauses; the next press seeks back to it,
     * and completion resets it to 0.
     */
    private long stopPostion;
    private long startPosition = 0;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Incremented on each capture click and used as the "P" suffix, so the third capture in this
     * activity is saved as "..._P3.jpg".
     */
    private int countInfo = 0;
    /**
     * True while in full screen; the full/small button flips it after switching layouts.
     */
    private boolean toFullPlay;

    /**
     * Play view layout saved by fullScreenPlay so smallScreenPlay can restore it.
     */
    private ViewGroup.LayoutParams old;

    /**
     * Playback starts only when this flag and mIsVideoReadyToBePlayed are both true; doCleanUp
     * clears both for each new player.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;

    private String ADDPOHTOACTION = "com.drarono.add.newphoto";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playrecordervideo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = getApplicationContext();
        // Vitamio is initialised before any Vitamio player or retriever is built.
        Vitamio.isInitialized(mContext);
        fileName = getIntent().getStringExtra("filename");
        isShotVideo = getIntent().getBooleanExtra("shotvideo", false);
        if (isShotVideo) {
            path = playShotVideoPath + "/" + fileName;
        } else {
            // A missing "lock" extra defaults to 0. For example, filename "a.mp4" with lock 1
            // gives playLockPath + "/a.mp4".
            lockStatus = getIntent().getIntExtra("lock", 0);
            Log.d(TAG, "lock is " + lockStatus);
            if (lockStatus == 0) {
                path = playunLockPath + "/" + fileName;
            } else {
                path = playLockPath + "/" + fileName;
            }
        }
        Log.d(TAG, "path is : " + path);
        // findViews must run first, because setListeners attaches to the views it looks up.
        findViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startPlay registers the surface callback. When the surface survived the pause,
        // surfaceCreated will not fire again, so the player is built here instead; the null check
        // skips this when a player already exists.
        startPlay();
        if (mMediaPlayer == null && holder.getSurface() != null && holder.getSurface().isValid()) {
            playVideo(path);
        }
        // initTimer does nothing when a timer already exists, so repeated resumes never stack
        // timers.
        initTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause...");
        // The player and timer are released on every pause. onResume rebuilds both, so playback
        // restarts from the surface callback, or directly when the surface outlived the pause.
        releaseMediaPlayer();
        releaseTimer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent....");
    }

    private void findViews() {
        mBottomView = (LinearLayout) findViewById(R.id.full_scroll_layout);
        mTitleView = (RelativeLayout) findViewById(R.id.title_recorder_play);
        mPlayView = (RelativeLayout) findViewById(R.id.play_layout);
        fullShot = (ImageView) findViewById(R.id.full_short_btn);
        mControlView = (RelativeLayout) findViewById(R.id.play_control);
        mFullSmall = (RelativeLayout) findViewById(R.id.control_full_small);
        mPreview = (SurfaceView) findViewById(R.id.video_surface);
        mTitleName = (TextView) findViewById(R.id.play_name);
        mBack = (ImageView) findViewById(R.id.video_back_icon);
        fullScreenBtn = (ImageView) findViewById(R.id.fullscreen_icon);
        mScreenShot = (RelativeLayout) findViewById(R.id.shot_aaa_layout);
        mSave = (RelativeLayout) findViewById(R.id.save_aaa_layout);
        playControl = (ImageView) findViewById(R.id.bofang_btn);
        mSeekbar = (SeekBar) findViewById(R.id.video_seekbar);
        mShowTime = (TextView) findViewById(R.id.show_time);
        // The title keeps its layout text when no file name was passed.
        if (!TextUtils.isEmpty(fileName)) {
            mTitleName.setText(fileName);
        }
    }

    private void setListeners() {
        mBack.setOnClickListener(mListener);
        mFullSmall.setOnClickListener(mListener);
        mScreenShot.setOnClickListener(mListener);
        mSave.setOnClickListener(mListener);
        mSeekbar.setOnSeekBarChangeListener(mSeekBarHandler);
        playControl.setOnClickListener(mListener);
        fullShot.setOnClickListener(mListener);
    }

    

    /**
     * In full screen the title and bottom bars are hidden and the floating capture button takes
     * their place; showDetailViews reverses this.
     */
    private void hideDetailViews() {
        mBottomView.setVisibility(View.GONE);
        mTitleView.setVisibility(View.GONE);
        fullShot.setVisibility(View.VISIBLE);
    }

    private void showDetailViews() {
        mBottomView.setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.VISIBLE);
        fullShot.setVisibility(View.GONE);
    }

    private void fullScreenPlay() {
        // Must be saved before the params are replaced. smallScreenPlay restores them, and it only
        // runs after this method because toFullPlay starts false.
        old = mPlayView.getLayoutParams();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The four parent alignments, together with MATCH_PARENT, make the play view fill the
        // whole window.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPlayView.setLayoutParams(layoutParams);
        mPreview.setLayoutParams(layoutParams);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void smallScreenPlay() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Masks out only the FLAG_FULLSCREEN bit and leaves the other window flags as they are.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mPlayView.setLayoutParams(old);
        // The control bar is rebuilt as 120 pixels high and pinned to the bottom of its parent.
        RelativeLayout.LayoutParams Control = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
        Control.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mControlView.setLayoutParams(Control);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initTimer() {
        Log.d(TAG, "initTimer...");
        if (null == mTimer) {
            mTimer = new Timer();
            // Runs on the Timer's own thread, so it only checks player state and posts a message;
            // all view changes happen in handleProgress.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mMediaPlayer != null) {
                        // No update is posted while the video is paused or while the user holds
                        // the seek bar, so the thumb is not moved under their finger.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying() && !mSeekbar.isPressed()) {
                            handleProgress.sendEmptyMessage(0);
                        }
                    }
                }
            };
            // The first run is immediate, then it repeats every 1000 ms.
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    private void releaseTimer() {
        Log.d(TAG, "releaseTimer ...");
        if (mTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the reference is dropped and
            // initTimer will create a fresh one on resume.
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    private void startPlay() {
        // The holder is cached for playVideo and startVideoPlayback.
        holder = mPreview.getHolder();
        holder.addCallback(mCallback);
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.video_back_icon:
                finish();
                break;
            case R.id.full_short_btn:
            case R.id.shot_aaa_layout:
                // The counter is bumped before the task starts, so the file name uses the new
                // value.
                countInfo++;
                screenShot();
                // Both capture buttons stay disabled until onPostExecute re-enables them, so
                // captures do not overlap.
                mScreenShot.setClickable(false);
                fullShot.setClickable(false);
                break;
            case R.id.control_full_small:
                if (!toFullPlay) {
                    hideDetailViews();
                    fullScreenBtn.setBackgroundResource(R.drawable.btn_suoping);
                    fullScreenPlay();
                    toFullPlay = true;
                } else {
                    showDetailViews();
                    fullScreenBtn.setBackgroundResource(R.drawable.btn_quanping);
                    smallScreenPlay();
                    toFullPlay = false;
                }
                break;
            case R.id.save_aaa_layout:
                // The dialog is shown before the request starts. Its cancel action closes the
                // dialog, deletes any partial file and cancels the request.
                showLoadProgressDialog(PlayRecorderVideoActivity.this, R.string.file_downloading, R.string.text_cancel_save,
                        new LoadProgressDialog.OnCancelLoadListener() {
                            @Override
                            public void onCancel() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.cancel();
                                    mProgressDialog = null;
                                }
                                if (fileDownLoadVideo != null) {
                                    fileDownLoadVideo.delete();
                                }

                                downLoadFileAPI.cancel(PlayRecorderVideoActivity.this, true);
                            }
                        });
                connect(downloadUrl);
                break;
            case R.id.bofang_btn:
                // Pausing stores the position; resuming starts the player and then seeks back to
                // the stored position.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    stopPostion = mMediaPlayer.getCurrentPosition();
                    Log.d(TAG, "stop position is : " + stopPostion);
                    playControl.setBackgroundResource(R.drawable.recorder_play);
                } else {
                    mMediaPlayer.start();
                    mMediaPlayer.seekTo(stopPostion);
                    playControl.setBackgroundResource(R.drawable.mediacontroller_pause);
                }
                break;
            }
        }
    };

    private Callback mCallback = new Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated called");

            // Called each time a surface is created, including after it was destroyed, and builds
            // a new player that draws onto it.
            playVideo(path);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "surfaceChanged called");

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "surfaceDestroyed called");

        }
    };
    private final OnSeekBarChangeListener mSeekBarHandler = new OnSeekBarChangeListener() {
        private long mPosition = 0;
        private long duration;

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromuser) {
            // Treats progress as a percentage of the duration: 60000 ms at progress 25 gives
            // mPosition 15000. When the duration is 0, the previous mPosition is kept.
            if (null != mMediaPlayer) {
                duration = mMediaPlayer.getDuration();
                Log.d(TAG, "onProgressChanged,duration is : " + duration);
                if (duration != 0) {
                    mPosition = (duration * progress) / 100;
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaPlayer != null) {
                if (mPosition < duration) {
                    mMediaPlayer.seekTo(mPosition);
                    Log.d(TAG, "player seek to " + mPosition);
                } else if (mPosition == duration) {
                    if (duration > 1) {
                        mMediaPlayer.seekTo(duration - 1);
                    }
                }
            }
        }
    };

    /**
     * Created on the main thread during field setup, so the timer's messages update views on that
     * thread.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (null != mMediaPlayer) {
                long position = mMediaPlayer.getCurrentPosition();
                long duration = mMediaPlayer.getDuration();
                if (duration > 0) {
                    // Example: position 30500 ms of 61000 ms with max 100 gives progress 50.
                    long pos = mSeekbar.getMax() * position / duration;
                    mSeekbar.setProgress((int) pos);

                    // Adding 1 after integer division shows 30500 ms as second 31 and 61000 ms as
                    // second 62.
                    long positionSecond = position / 1000 + 1;
                    long durationSecond = duration / 1000 + 1;
                    mShowTime.setText(FormatUtil.formatSeconds(positionSecond) + "/"
                            + FormatUtil.formatSeconds(durationSecond));
                }
            }
        }
    };
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

            // The file is already on disk, so the dialog opened by the save click is closed here.
            case FILEEXIST:
                Toast.makeText(mContext, R.string.file_exist, Toast.LENGTH_SHORT).show();
                hideProgress();
                break;
            case NETERROR:
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }

            super.handleMessage(msg);
        }
    };
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only logs the error code pair.
            Log.d(TAG, "onError,what is : " + what + " ,extra is : " + extra);
            return false;
        }
    };
    private OnBufferingUpdateListener bufUpListerner = new OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError");
        // Finishes the screen and shows the error toast through the application context.
        finish();
        Toast.makeText(mContext, R.string.video_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    private OnPreparedListener prepareListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared called");
            mIsVideoReadyToBePlayed = true;
            // Whichever of onPrepared or onVideoSizeChanged arrives second starts playback.
            if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
                startVideoPlayback();
            }
        }
    };
    private OnCompletionListener completeListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "onCompletion called");
            playControl.setBackgroundResource(R.drawable.recorder_play);
            // Rewinds and clears the stored pause point, so the next play press starts from the
            // beginning.
            mMediaPlayer.seekTo(0);
            stopPostion = 0;
            // Refreshes the bar and time once, because the timer posts updates only while the
            // video is playing.
            handleProgress.sendEmptyMessage(0);
        }
    };
    private OnVideoSizeChangedListener sizeChangedListener = new OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Log.v(TAG, "onVideoSizeChanged called");
            // A zero dimension leaves mIsVideoSizeKnown false, so playback keeps waiting for a
            // valid size report.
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

    private void connect(String url) {
        downLoadVideoAsync(url);
    }

    private void showLoadProgressDialog(Context context, int titleTextSource, int cancelTextSource,
            OnCancelLoadListener onCancelLoadListener) {
        // An existing dialog is reused as it is, and its title, cancel text and listener stay
        // unchanged.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadProgressDialog(context, titleTextSource, cancelTextSource, onCancelLoadListener);
        }
        Window dialogWindow = mProgressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is stretched to full window height and centred.
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        // Back and outside taps are both disabled, so only the dialog's own cancel action or a
        // finished download closes it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgress() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Dropping the reference makes the next save build a fresh dialog.
            mProgressDialog = null;
        }
    }

    private void downLoadVideoAsync(String urlStr) {
        if (downLoadFileAPI == null) {
            downLoadFileAPI = new DownLoadFileAPI();
        }

        // For fileName "a.mp4" the request goes to downloadUrl + "/a.mp4", and the local target is
        // videoPath + "a.mp4".
        urlStr = urlStr + "/" + fileName;
        Log.d(TAG, "download url is : " + urlStr);
        String newFileName = videoPath + fileName;
        File f = new File(videoPath);
        Log.d(TAG, "file is : " + f.getName());
        Log.d(TAG, "new filename is " + newFileName);
        if (!f.exists()) {
            f.mkdirs();
        }
        File file = new File(newFileName);
        // Canonical resolution rejects any file name that leads outside the video folder, such as
        // one containing "../".
        if (!isInDirectory(f, file)) {
            Log.e(TAG, "download target is outside of " + videoPath);
            hideProgress();
            Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing file is never overwritten; the FILEEXIST message shows a toast and closes
        // the dialog.
        if (file.exists()) {
            myHandler.obtainMessage(FILEEXIST).sendToTarget();
        } else {
            fileDownLoadVideo = file;

            // The response handler writes the body into file; the handler's callbacks below report
            // the outcome.
            downLoadFileAPI.downLoadFile(urlStr, this, new FileAsyncHttpResponseHandler(file) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Slog.i(TAG, "zc ---onFailure---throwable:" + throwable.getMessage());
                    hideProgress();
                    // A failed download leaves no partial file behind.
                    file.delete();
                    Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Slog.i(TAG, "zc ---onSuccess---file.length:" + file.length());
                    hideProgress();
                    Toast.makeText(mContext, R.string.download_ok, Toast.LENGTH_SHORT).show();
                    // The broadcast tells listeners that new local media was added.
                    notifyLocalFile();
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    Slog.i(TAG, "zc ---onProgress---bytesWritten：" + bytesWritten);
                    Slog.i(TAG, "zc ---onProgress---totalSize：" + totalSize);
                    // The dialog's max is updated only once a positive total size arrives that
                    // differs from it; progress is shown in bytes written.
                    if (mProgressDialog != null && mProgressDialog.getMax() != totalSize && totalSize > 0) {
                        mProgressDialog.setMax(totalSize);
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress(bytesWritten);
                    }
                }

            });
        }

    }

    private void playVideo(String url) {
        Log.d(TAG, "playvideo : " + url);
        // Resets the readiness flags so the new player's callbacks start from a clean state.
        doCleanUp();
        try {
            path = url;
            mMediaPlayer = new MediaPlayer(this);
            Log.d(TAG, "mMediaPlayer is : " + mMediaPlayer);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setDisplay(holder);
            // Preparation is asynchronous; playback starts later from the prepared and size
            // callbacks.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(bufUpListerner);
            // * Register a callback to be invoked when the end of a media file
            // * has been reached during playback.
            mMediaPlayer.setOnCompletionListener(completeListener);
            // * Register a callback to be invoked when the media file
            // * is loaded and ready to go.
            mMediaPlayer.setOnPreparedListener(prepareListener);
            mMediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mMediaPlayer.setOnErrorListener(errorListener);
            // Hardware volume keys adjust the music stream while this screen is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            // A failure is only logged, and whatever player was created stays assigned.
            Log.e(TAG, "error: " + e.getMessage(), e);
        }

    }

    private void releaseMediaPlayer() {
        Log.d(TAG, "releaseMediaPlayer ,mMediaPlayer is : " + mMediaPlayer);
        if (mMediaPlayer != null) {
            // Stopping before release ends playback first; nulling the field lets onResume build a
            // new player.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.d(TAG, "after release ,mMediaPlayer is : " + mMediaPlayer);
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        // The surface buffer is sized to the reported video dimensions before the player starts
        // drawing.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
    }

    private void screenShot() {
        // The current position in milliseconds is handed to the task together with the stream URL.
        long currentTime = mMediaPlayer.getCurrentPosition();
        Log.i(TAG, "screen shot , path is : " + path + " ;currentime is : " + currentTime);
        new ScreenShotTask().execute(path, currentTime);
    }

    private class ScreenShotTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean rtn = true;
            String videoPath = (String) params[0];
            Log.d(TAG, "videoPath is : " + videoPath);
            Vitamio.isInitialized(mContext);
            long time = (Long) params[1];
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever(PlayRecorderVideoActivity.this);
                retriever.setDataSource(videoPath);
                retriever.extractMetadata("duration");
                // getFrameAtTime expects microseconds, so 12345 ms becomes 12345000.
                Bitmap bitmap = retriever.getFrameAtTime(time * 1000);
                String bitmapPreName = FileUtil.getFileAbsName(fileName);

                StringBuilder sbPath = new StringBuilder(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
                String endName = "P" + countInfo;
                sbPath.append(bitmapPreName).append("_").append(endName).append(".jpg");
                // As with downloads, a name that resolves outside the picture folder is refused
                // and counted as a failure.
                if (!isInDirectory(new File(FileConfig.StorageDir.SD_PIC_ROOT_PATH), new File(sbPath.toString()))) {
                    throw new IOException("picture path is outside of " + FileConfig.StorageDir.SD_PIC_ROOT_PATH);
                }

                FileUtil.saveBitmap(sbPath.toString(), bitmap, CompressFormat.PNG, 100);
                Log.d(TAG, "recorder save to : " + sbPath.toString());
                retriever.release();

            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                rtn = false;

            }

            return rtn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, and both branches re-enable the capture buttons.
            if (result) {
                Toast.makeText(PlayRecorderVideoActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                notifyLocalFile();
                fullShot.setClickable(true);
                mScreenShot.setClickable(true);
            } else {
                Toast.makeText(PlayRecorderVideoActivity.this, R.string.please_retry, Toast.LENGTH_SHORT).show();
                fullShot.setClickable(true);
                mScreenShot.setClickable(true);
            }
        }

    }

    private void notifyLocalFile() {
        // The broadcast carries only the action string, with no extras.
        Intent intent = new Intent(ADDPOHTOACTION);
        sendBroadcast(intent);
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. A separator is added
     * to the base so that "/a/Video2/x" does not match base "/a/Video". If either path cannot be
     * resolved, the result is false.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
