package com.drarono.lecargemproj;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows a video's page (extra "url") in a WebView, with its title in the bar. Links in the page
 * open here too; back goes back in the page's history first. Extra "tag" 1 marks a page opened
 * from a link outside the user's own videos.
 */
public class VideoDetailActivity extends Activity {

	private static final String TAG = "VideoDetailActivity";

	private WebView webView;
	private View loading;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videodetail);
		String url = getIntent().getStringExtra("url");
		// "tag" is only logged here.
		Log.d(TAG, "url " + url + ", tag " + getIntent().getIntExtra("tag", 0));

		title = (TextView) findViewById(R.id.title_tx);
		loading = findViewById(R.id.comm_loading);
		findViewById(R.id.detail_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this WebView, so back can step through its history.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden after the first page and never shown again for later links.
				loading.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}
		});
		// Without a url the page stays empty and the spinner is hidden.
		if (url != null) {
			webView.loadUrl(url);
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity finishes its own teardown.
		webView.destroy();
		super.onDestroy();
	}
}
