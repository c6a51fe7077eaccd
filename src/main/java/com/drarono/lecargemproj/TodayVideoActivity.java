/*
 * Shows two video lists, today's videos and the user's uploads, as two fragments stacked in one
 * container and switched by hiding one and showing the other. onCreate looks up the views and,
 * only when the application reports a network, builds or reuses both fragments, wires the two tab
 * labels and opens the upload list. Without a network it only reveals the no-network layout. A
 * Handler shared with the upload fragment lets LOADING and ENDLOADING messages open and close a
 * spinner dialog, and mCurrentFrg tracks the visible fragment so switchContent knows what to hide.
 */
package com.drarono.lecargemproj;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.drarono.lecargemproj.fragment.MyUpVideoFragment;
import com.drarono.lecargemproj.fragment.TodayVideoFragment;

public class TodayVideoActivity extends FragmentActivity {

	private static final String TAG = "TodayVideoActivity";
	private Context mContext;
	
	private final int LOADING = 101;
	private final int ENDLOADING = 102;

	/**
	 * Creates a new spinner dialog on each call and stores it in pd; onCreate shows it once, just
	 * before the fragments are attached.
	 */
	public void showLoading() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载，请稍后...");
		pd.show();
	}

	/**
	 * Needs showLoading to have run first, since pd is only assigned there.
	 */
	public void endLoading() {
		pd.dismiss();
	}
	/**
	 * Created during construction on the main thread, so messages from the upload fragment open or
	 * close the spinner on the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADING:
				showLoading();
				break;
			case ENDLOADING:
				endLoading();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private TextView mTodayVideo;
	private TextView mUpVideo;
	private TodayVideoFragment mTodayVideoFrg;
	private MyUpVideoFragment mUpVideoFrg;
	private Fragment mCurrentFrg;
	private FragmentManager mFragMgr;
	private ProgressDialog pd;
	private RelativeLayout mNoNet;
	/**
	 * Colors the tapped tab with item_choose and the other with item_color, then brings the
	 * matching fragment to the front.
	 */
	private View.OnClickListener mTagListener = new View.OnClickListener() {
		@Override
		public void onClick(View tagView) {
			switch (tagView.getId()) {
			case R.id.today_new_video:
				mTodayVideo.setTextColor(TodayVideoActivity.this.getResources().getColor(R.color.item_choose));
				mUpVideo.setTextColor(TodayVideoActivity.this.getResources().getColor(R.color.item_color));
				switchContent(mTodayVideoFrg);
				break;
			case R.id.my_up_video:
				mUpVideo.setTextColor(TodayVideoActivity.this.getResources().getColor(R.color.item_choose));
				mTodayVideo.setTextColor(TodayVideoActivity.this.getResources().getColor(R.color.item_color));
				switchContent(mUpVideoFrg);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_todayvideo);

		mContext = getApplicationContext();

		findViews();
		// Without a network, listeners, fragments and spinner are all skipped, so the tabs do
		// nothing and mFragMgr stays null.
		if (DraroNoApplication.isHasNetwork()) {
			initView();
			setOnListener();
			showLoading();
			initFragment();
		} else {
			mNoNet.setVisibility(View.VISIBLE);
		}
	}

	private void setOnListener() {
		mTodayVideo.setOnClickListener(mTagListener);
		mUpVideo.setOnClickListener(mTagListener);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.flag_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void findViews() {
		mTodayVideo = (TextView) this.findViewById(R.id.today_new_video);
		mUpVideo = (TextView) this.findViewById(R.id.my_up_video);
		mNoNet = (RelativeLayout) findViewById(R.id.no_network);
	}

	private void initView() {
		FragmentManager fm = this.getSupportFragmentManager();
		// Looking up by tag reuses fragments the FragmentManager restored after the activity was
		// recreated, so no second copy lands in the container.
		mTodayVideoFrg = (TodayVideoFragment) fm.findFragmentByTag("TodayVideoFragment");
		if (mTodayVideoFrg == null) {
			mTodayVideoFrg = new TodayVideoFragment();
		}
		mUpVideoFrg = (MyUpVideoFragment) fm.findFragmentByTag("MyUpVideoFragment");
		if (mUpVideoFrg == null) {
			mUpVideoFrg = new MyUpVideoFragment();
		}
		// Gives the upload fragment this activity's handler so that it can post LOADING or
		// ENDLOADING.
		mUpVideoFrg.setHandler(mHandler);
	}

	private void initFragment() {
		mFragMgr = this.getSupportFragmentManager();
		FragmentTransaction ft = mFragMgr.beginTransaction();
		if (!mTodayVideoFrg.isAdded()) {
			ft.add(R.id.todayvideo_fragment_container, mTodayVideoFrg, "TodayVideoFragment");
		}
		if (!mUpVideoFrg.isAdded()) {
			ft.add(R.id.todayvideo_fragment_container, mUpVideoFrg, "MyUpVideoFragment");
		}

		// Both fragments share one container; hiding keeps the other fragment attached with its
		// state.
		ft.hide(mTodayVideoFrg);
		ft.show(mUpVideoFrg);

		// commitAllowingStateLoss lets the transaction go through even after state was saved, at
		// the cost of the change being lost if the activity is restored.
		ft.commitAllowingStateLoss();
		mCurrentFrg = mUpVideoFrg;
		// mCurrentFrg already equals mUpVideoFrg here, so this click only sets the tab colors;
		// switchContent finds nothing to change.
		mUpVideo.performClick();
	}

	/**
	 * Depends on mFragMgr and mCurrentFrg having been set by initFragment. With the upload list
	 * current and to set to today's already-added fragment, it hides the upload fragment, shows
	 * today's and records it as current. Choosing the current fragment again does nothing, and a
	 * fragment not yet added is added without a tag.
	 */
	public void switchContent(Fragment to) {
		Log.d(TAG, "switchContent " + to.getTag());
		if (mCurrentFrg != to) {
			FragmentTransaction transaction = mFragMgr.beginTransaction();
			Log.d(TAG, "to is added : " + to.isAdded());
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mCurrentFrg).add(R.id.todayvideo_fragment_container, to).commitAllowingStateLoss();
			} else {
				transaction.hide(mCurrentFrg).show(to).commitAllowingStateLoss();
			}
			mCurrentFrg = to;
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passes the result to the social SDK's SSO handler registered for this requestCode, if
	    // there is one, so a third-party authorization can complete.
	    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
	    if (ssoHandler != null) {
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed...");
		finish();
	}
}
