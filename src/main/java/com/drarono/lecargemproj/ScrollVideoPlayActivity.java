/*
 * Shows a web page, taken from the "playpage" intent extra, in a WebView with JavaScript on,
 * caching off, zoom off and a wide viewport fitted to the screen. Both the back icon and the
 * system back key destroy the WebView before the screen closes.
 */
package com.drarono.lecargemproj;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class ScrollVideoPlayActivity extends BaseActivity{

	private ImageView mBack;
	private String mPageUrl;
	private WebView mWebView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrollvideoplay);
		mPageUrl=getIntent().getStringExtra("playpage");
		Log.d("zyw", "scroll play ,page url is : "+mPageUrl);
		mWebView =(WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every load goes to the network and ignores cached copies.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The WebView's state is not saved or restored when the screen is recreated.
		mWebView.setSaveEnabled(false);
		
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		float density = getResources().getDisplayMetrics().density;
		// Screens with density exactly 2 keep the default scale; on any other density an initial
		// scale of 1 percent is requested.
		if(density!=2) mWebView.setInitialScale(1);

		mWebView.loadUrl(mPageUrl);
		mBack=(ImageView) findViewById(R.id.scroll_back_icon);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.destroy();
				ScrollVideoPlayActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The WebView is destroyed before the activity finishes, the same as on the back icon
		// path.
		mWebView.destroy();
		super.onBackPressed();
	}

}
