/*
 * A Gallery that moves exactly one item per fling and can also step one item to the right every
 * five seconds on its own. A TimerTask on the timer thread sends MSG_SLIDE to mHandler, which
 * calls moveToRight on the thread that built the view. Every move, whether from a fling or from
 * the timer, reports the selected position to the GalleryFlowHandle 250 ms later, if a handle is
 * set. setIsIgnoreFling(true) both swallows flings and keeps startAutoSlide from starting.
 */
package com.drarono.lecargemproj.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.tools.DisplayMetricsTools;

import java.util.Timer;
import java.util.TimerTask;

public class GalleryFlow extends Gallery {
    private int mSpacing ;
    private final int MSG_SLIDE = 1 ;
    private final long PERIOD = 5000;
    private final long delay = 5000;
    /**
     * A cancelled Timer cannot schedule again, so cancelAutoSlide drops it and startAutoSlide
     * makes a new one when this field is null.
     */
    private Timer mTimer = new Timer();
    private TimerTask task ;
    private final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;
    private boolean isAutoMode = false ;
    private boolean isIgnoreFLing = false;
    /**
     * 决定是否可以自动滚动
     */
    private boolean isEnableAutoSlide = true;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SLIDE:
                    moveToRight();
                    break;
                default:
                    break;
            }
        }
    };


    private GalleryFlowHandle mGalleryFlowHandle = null;

    public interface GalleryFlowHandle {
        public void onMove(int position);
    }

    public void setGalleryFlowHandle(GalleryFlowHandle galleryFlowHandle) {
        this.mGalleryFlowHandle = galleryFlowHandle;
    }

    public void setEnableAutoSlide(boolean isEnableAutoSlide) {
        this.isEnableAutoSlide = isEnableAutoSlide;
    }

    /**
     * Does nothing unless auto sliding is enabled and running. Afterwards isAutoMode is false, so
     * startAutoSlide can begin again.
     */
    public void cancelAutoSlide()
    {
        if(isEnableAutoSlide&&isAutoMode){
            isAutoMode = false ;
            if(task != null ) {
                task.cancel();
            }
            if (mTimer!=null){
                mTimer.cancel();
                mTimer=null;
            }
        }
    }

    public void startAutoSlide()
    {
        if(isEnableAutoSlide&&!isAutoMode&&!isIgnoreFLing) {
            isAutoMode = true ;
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if(task != null ) {
                task.cancel();
            }
            task = new TimerTask(){
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = MSG_SLIDE;
                    mHandler.sendMessage(message);
                }
            };
            // The first step comes after 5000 ms and then one every 5000 ms, since both constants
            // are 5000.
            mTimer.schedule(task,PERIOD,delay) ;
        }

    }
    public GalleryFlow(Context context) {
        super(context);
        init(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        try {
            // Twice the dip2px result for the galleryflow_spacing dimension; if that resource is
            // missing, the spacing stays 0.
            mSpacing = DisplayMetricsTools.dip2px(context, context.getResources().getDimension(R.dimen.galleryflow_spacing)) * 2;

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(isIgnoreFLing){
            return true ;
        }
        // When the finger moves right (end x greater than start x), the previous item is shown;
        // anything else, including equal x, shows the next item.
        if (e2.getX() > e1.getX()) {
            moveToLeft();
        } else {
            moveToRight();
        }
        // If auto mode was running, this restarts its 5 s countdown; if it was off, the fling
        // switches it on, as long as sliding is enabled.
        cancelAutoSlide();
        startAutoSlide();
        return false ;
    }

    private void moveToLeft() {
        // The small scroll by mSpacing comes first, then the left D-pad key selects the
        // neighbouring item.
        onScroll(null,null,-mSpacing,0);
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        postDelayedHandle();
    }

    private void moveToRight() {
        onScroll(null,null,mSpacing,0);
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        postDelayedHandle();
    }
    public void setIsIgnoreFling(boolean isIgnoreFling){
        this.isIgnoreFLing=isIgnoreFling;
    }

    /**
     * Runs only when a handle is set, and reads the position 250 ms after the move rather than at
     * once.
     */
    private void postDelayedHandle() {
        if (mGalleryFlowHandle != null) {
            this.postDelayed((new Runnable() {
                @Override
                public void run() {
                    mGalleryFlowHandle.onMove(getSelectedItemPosition());
                }
            }), SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
        }
    }
}
