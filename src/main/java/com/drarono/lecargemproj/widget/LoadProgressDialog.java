/*
 * A title-less dialog showing a title, a cancel label, a percent text and a progress bar image
 * whose right part is made transparent to show how much is done. The views and the bar bitmap are
 * set up in onCreate, so setProgress works only after the dialog has been created. Progress is
 * measured against maxProgress, which is 100 unless setMax changes it.
 */
package com.drarono.lecargemproj.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;

public class LoadProgressDialog extends Dialog {
    private static final String TAG= LoadProgressDialog.class.getSimpleName();
    private Context mContext;
    private TextView textTitle;
    private int titleTextSource;
    private TextView textCancel;
    private int cancelTextSource;
    private int maxProgress=100;
    private int curProgress=0;
    private float curRate=0f;
    private TextView textProgress;
    private Bitmap bitProgressBar;
    private OnCancelLoadListener onCancelLoadListener;
    private ImageView imageProgressBody;

    /**
     * The text resource ids are read only in onCreate, so changing them later with the setters
     * does not update the text on screen.
     */
    public LoadProgressDialog(Context context,int titleTextSource,int cancelTextSource,OnCancelLoadListener onCancelLoadListener) {
        super(context);
        mContext=context;
        this.titleTextSource = titleTextSource;
        this.cancelTextSource = cancelTextSource;
        this.onCancelLoadListener = onCancelLoadListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popwindow_load);
        imageProgressBody = (ImageView)findViewById(R.id.image_progress_body);
        bitProgressBar =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.progress_body);
        textTitle = (TextView)findViewById(R.id.text_title_load);
        textTitle.setText(titleTextSource);
        textCancel = (TextView)findViewById(R.id.text_cancle_load);
        textCancel.setText(cancelTextSource);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel label only notifies the listener; it does not close the dialog.
                if(onCancelLoadListener!=null) {
                    onCancelLoadListener.onCancel();
                }
            }
        });
        textProgress = (TextView)findViewById(R.id.text_progress);
    }

    public void setProgress(int pro){
        // Redraws only when the new fraction is more than 0.01 above the last one drawn. For
        // example, with max 100 and 50 drawn, 52 redraws while 51 or any lower value is skipped,
        // so the bar never moves back.
        if(curProgress!=pro) {
            float rate=pro/1f/maxProgress;
            if(rate-curRate<=0.01){
                return;
            }else{
                curRate=rate;
            }
            curProgress=pro;
            // Each redraw starts from a mutable copy of the full bar, so the loaded bitmap keeps
            // all of its pixels.
            Bitmap newb = bitProgressBar.copy( Bitmap.Config.ARGB_8888 , true );
            Canvas cv = new Canvas();
            // Columns after startX become fully transparent. With a 200 px wide bar and a rate of
            // 0.25, startX is 50 and columns 51 to 199 are cleared.
            int startX=(int)(newb.getWidth()*rate);
            for (int r = 0; r < newb.getWidth(); r++) {// 右半部分透明
                for (int c = 0; c < newb.getHeight(); c++) {
                    if (r > startX) {
                        newb.setPixel(r, c, 0);
                    }
                }
            }
            cv.drawBitmap(newb, 0, 0, new Paint());
            imageProgressBody.setImageBitmap(newb);
            // The percent shown is truncated; for example, a rate of 0.257 gives 25%.
            int proText=(int)(rate*100);
            textProgress.setText(proText+"%");
        }
    }

    public int getCancelTextSource() {
        return cancelTextSource;
    }

    public void setCancelTextSource(int cancelTextSource) {
        this.cancelTextSource = cancelTextSource;
    }

    public int getTitleTextSource() {
        return titleTextSource;
    }

    public void setTitleTextSource(int titleTextSource) {
        this.titleTextSource = titleTextSource;
    }

    public int getMax() {
        return maxProgress;
    }

    public void setMax(int max) {
        this.maxProgress = max;
    }

    public interface OnCancelLoadListener{
        public void onCancel();
    }
}
