/*
 * Static connection-hint screen: it hides the title layout and closes itself when the back icon is
 * tapped.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 连接提示
 * 
 */
public class LinkHintActivity extends Activity {
    private ImageView mBack;
    private RelativeLayout mHideTitle;
    private RelativeLayout mHideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkhint);
        findViews();
    }

    /**
     * 初始化一些控件信息
     */
    private void findViews() {
        // The back icon gets its click handler here, and this is the only interaction on the
        // screen.
        mBack = (ImageView) findViewById(R.id.linkhint_back_icon);
        mHideTitle = (RelativeLayout) findViewById(R.id.show_title_layout);
        // INVISIBLE keeps the title's space in the layout while hiding its content.
        mHideTitle.setVisibility(View.INVISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                finish();

            }
        });
    }
}
