/*
 * Hosts the app's four bottom tabs and the startup flow that leads to them. After a two-second
 * splash, a posted runnable checks the login flag and either reveals the tab bar or opens
 * LoginActivity, whose result code 90 reveals it later. Tab clicks go through one listener that
 * swaps fragments in a single container with setTabSelection and restyles the labels with
 * setButtonStatus, using the two id-to-icon maps filled in findViews. The activity also holds a
 * wake lock while resumed, records start and end times in preferences, and finishes on a broadcast
 * or a second back press.
 */
package com.drarono.lecargemproj;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.fragment.InterTalkFragment;
import com.drarono.lecargemproj.fragment.KaolaFragment;
import com.drarono.lecargemproj.fragment.PersonalFragment;
import com.drarono.lecargemproj.fragment.VideoRecorderFragment;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements VideoRecorderFragment.OnVideoChangeListener,PersonalFragment.OnClearCatchListener{
    private static final String TAG = "MainActivity";
    /**
     * Written in onResume only when NetworkUtils reports a recorder link, so otherwise it keeps
     * its previous value or null; being static, it is shared by all instances.
     */
    public static String mPhoneIP;
	PowerManager powerManager = null;
	/**
	 * Acquired in onResume and released in onPause, so each acquire has exactly one matching
	 * release.
	 */
	PowerManager.WakeLock wakeLock = null;
	private TextView currentButton;
	private TextView lastSelectButton;
	/**
	 * Maps each tab label's view id to its unselected icon; mSelect_View_Resid has the same keys
	 * with the pressed icons.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Integer> mView_Resid = new HashMap<Integer, Integer>();
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Integer> mSelect_View_Resid = new HashMap<Integer, Integer>();
	/**
	 * Result code, not request code, that onActivityResult treats as a return from login.
	 */
	private final int BACKFROMLOGIN = 90;
	private Handler mHandler = new Handler();
	/**
	 * Posted from findViews with a 2000 ms delay and removed in onDestroy; hides the splash
	 * layout, then runs the login check.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			mStartPage.setVisibility(View.GONE);
			Log.d(TAG, "UserStatus.ISLOGIN is : "+UserStatus.ISLOGIN);
			judgeLogin();
		}
	};


	private LinearLayout mStartPage;
	private VideoRecorderFragment mRecoderFrag;
	private LinearLayout mBottomLayout;
	private TextView mVideoRecorder;
	private KaolaFragment mKaolaFrag;
	private InterTalkFragment mTalkFrag;
	private TextView mInterTalk;
	private TextView mKaolaFM;
	private TextView mPersonalCenter;
	private PersonalFragment mPersonalFrag;
	private FragmentManager fragmentManager;
	private PreferencesUtil preferencesUtil;
	/**
	 * Shared by all four tab labels: maps the clicked id to tab index 0 to 3, swaps the fragment,
	 * then restyles the labels.
	 */
	private View.OnClickListener BottomViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View bottomView) {
			switch (bottomView.getId()) {
			case R.id.recorder_text:
				setTabSelection(0);
				break;
			case R.id.talk_text:
				setTabSelection(1);
				break;
			case R.id.radio_text:
				setTabSelection(2);
				break;
			case R.id.personalcenter_text:
				setTabSelection(3);
				break;
			default:
				break;
			}

			setButtonStatus(bottomView);

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult resultcode is : "+resultCode);
		switch (resultCode) {
		case BACKFROMLOGIN:
			showOriginVideoRecorder();
			break;
		default:
			break;
		}
	}

	/**
	 * Used by both the logged-in path and the return from login: reveals the bar findViews hid and
	 * selects the recorder tab.
	 */
	private void showOriginVideoRecorder() {
		mBottomLayout.setVisibility(View.VISIBLE);
		initRecorderView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole activity lifetime, not only while resumed.
		RegistReceiver();
		preferencesUtil = new PreferencesUtil(this);
		// StartDate here and EndDate in onDestroy bracket the activity's lifetime in preferences.
		preferencesUtil.save("StartDate", SystemInfo.getCurrentTime());
		findViews();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		wakeLock.acquire();
        if (NetworkUtils.isLinkRecorder(getApplicationContext())) {
            mPhoneIP = getIp();
            Log.d(TAG, "mip is : "+mPhoneIP);
            Log.i("IPDEBUG","DBG MainActivity,ip:"+mPhoneIP);
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}
	/**
	 * Reads the static login flag; when it is false, opens LoginActivity with extra
	 * from=MainActivity and waits for onActivityResult.
	 */
	private void judgeLogin() {
		Log.d(TAG, "UserStatus.ISLOGIN is : "+UserStatus.ISLOGIN);

			if (UserStatus.ISLOGIN) {
				showOriginVideoRecorder();
			} else {
				Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
				loginIntent.putExtra("from", "MainActivity");
				startActivityForResult(loginIntent, 100);
			}
	}
	private void findViews() {
		mStartPage = (LinearLayout) findViewById(R.id.first_enter_image);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_view);
		mVideoRecorder = (TextView) findViewById(R.id.recorder_text);
		mInterTalk = (TextView) findViewById(R.id.talk_text);
		mKaolaFM = (TextView) findViewById(R.id.radio_text);
		mPersonalCenter = (TextView) findViewById(R.id.personalcenter_text);

		mView_Resid.put(mVideoRecorder.getId(), R.drawable.recorder_nor);
		mView_Resid.put(mInterTalk.getId(), R.drawable.talk_nor);
		mView_Resid.put(mKaolaFM.getId(), R.drawable.radio_nor);
		mView_Resid.put(mPersonalCenter.getId(), R.drawable.mine_nor);

		mSelect_View_Resid.put(mVideoRecorder.getId(), R.drawable.recorder_press);
		mSelect_View_Resid.put(mInterTalk.getId(), R.drawable.talk_press);
		mSelect_View_Resid.put(mKaolaFM.getId(), R.drawable.radio_press);
		mSelect_View_Resid.put(mPersonalCenter.getId(), R.drawable.mine_press);

		mBottomLayout.setVisibility(View.GONE);
		// The tab bar stays hidden and the splash visible until run fires two seconds later.
		mHandler.postDelayed(run, 2000);// 延时2s
	}

	/**
	 * Listeners are attached only here, so the tabs do nothing until login succeeds.
	 */
	private void initRecorderView() {
		mVideoRecorder.setOnClickListener(BottomViewClickListener);
		mInterTalk.setOnClickListener(BottomViewClickListener);
		mKaolaFM.setOnClickListener(BottomViewClickListener);
		mPersonalCenter.setOnClickListener(BottomViewClickListener);
		// 更新按钮图片
		currentButton = mVideoRecorder;
		currentButton.setTextColor(getResources().getColor(R.color.bottom_select));
		currentButton.setCompoundDrawablesWithIntrinsicBounds(0,
				mSelect_View_Resid.get(currentButton.getId()), 0, 0);

		mVideoRecorder.performClick();
	}

    @Override
    public void onVidoChange(boolean full) {
        if (full) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //切换横屏
            mBottomLayout.setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   //锁定竖屏
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onCatchCleared(boolean isClear) {
   	 if (isClear) {
   		 final ProgressDialog proDialog = ProgressDialog
						.show(MainActivity.this, "稍等", "缓存清除中");
				Thread thread = new Thread() {
					public void run() {
						try {
							sleep(2500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						proDialog.dismiss();
					}
				};
				thread.start();
        }
    }

    /**
     * The clicked view's id must be one of the four map keys, because the looked-up icon is
     * unboxed to an int. Clicking the already selected tab makes last and current the same view,
     * which is repainted unselected and then selected.
     */
    private void setButtonStatus(View v)  {
        if (currentButton != null) {
            lastSelectButton = currentButton;
        }
        currentButton = (TextView)v;

        if (lastSelectButton != null && mView_Resid !=null) {
            lastSelectButton.setTextColor(getResources().getColor(R.color.bottom_unselect));
            lastSelectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    mView_Resid.get(lastSelectButton.getId()), 0, 0);
        }
        if (currentButton != null && mSelect_View_Resid !=null) {
            currentButton.setTextColor(getResources().getColor(R.color.bottom_select));
            currentButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    mSelect_View_Resid.get(currentButton.getId()), 0, 0);
        }
    }

	@Override
	protected void onDestroy() {
		preferencesUtil.save("EndDate", SystemInfo.getCurrentTime());
		unregisterReceiver(FinishReceiver);
		// Stops a pending splash runnable from starting LoginActivity after the activity is gone.
		mHandler.removeCallbacks(run);
		super.onDestroy();
	}
	@SuppressLint("NewApi")
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
        case 0:

            if (null == mRecoderFrag) {  
            	mRecoderFrag = new VideoRecorderFragment();
            	transaction.add(R.id.fragment_container, mRecoderFrag);
			} else {
				transaction.show(mRecoderFrag);
			}
        	break;
        case 1:
            if (null == mTalkFrag) {
				mTalkFrag = new InterTalkFragment();
				transaction.add(R.id.fragment_container, mTalkFrag);
			} else {
				transaction.show(mTalkFrag);
			}
            break;
        case 2:
			if (null == mKaolaFrag) {
				mKaolaFrag = new KaolaFragment();
				transaction.add(R.id.fragment_container, mKaolaFrag);
			} else {
				transaction.show(mKaolaFrag);
			}
            break;
        case 3:
            if (null == mPersonalFrag) {
                mPersonalFrag = new PersonalFragment();
                transaction.add(R.id.fragment_container, mPersonalFrag);
            } else {
                transaction.show(mPersonalFrag);
            }
            break;
        default:
            break;
        }

        transaction.commit();
    }
	
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (null != mRecoderFrag) {
			transaction.hide(mRecoderFrag);
		}
		if (null != mTalkFrag) {
			transaction.hide(mTalkFrag);
		}
		if (null != mKaolaFrag) {
			transaction.hide(mKaolaFrag);
		}
		if (null != mPersonalFrag) {
			transaction.hide(mPersonalFrag);
		}
	}
	 /**
	  * Back must be released twice within waitTime ms to finish; touchTime starts at 0, so the
	  * first release always shows the toast. Example: a release at t=10000 stores 10000; one at
	  * 11500 gives 1500 < 2000 and finishes, one at 12500 only toasts again.
	  */
	 long waitTime = 2000;
     long touchTime = 0;
     @Override
     public boolean dispatchKeyEvent(KeyEvent event) {

         // Only the UP event is consumed, so each press counts once; the DOWN event still goes to
         // super.
         if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                 && event.getAction() == KeyEvent.ACTION_UP) {
             long currentTime = System.currentTimeMillis();
             if ((currentTime - touchTime) >= waitTime) {
                 Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                 touchTime = currentTime;
             } else {
                 finish();
             }
             return true;
         }
         return super.dispatchKeyEvent(event);
     }
	 public BroadcastReceiver FinishReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				Log.d(TAG, "action is : "+action);
				// Matches any action ending with this string; the filter from RegistReceiver
				// admits only this one action.
				if(action.endsWith("com.drarono.finish.process")){
					MainActivity.this.finish();
				}
			}
		};
		private void RegistReceiver(){
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("com.drarono.finish.process");
			registerReceiver(FinishReceiver, intentFilter);
		}
		
	/**
	 * Turns Wi-Fi on if it is off, then reads the current connection's address as an int.
	 */
	private String getIp() {  
		  
	    WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);  
	  
	    // 判断wifi是否开启  
	    if (!wm.isWifiEnabled()) {  
	        wm.setWifiEnabled(true);  
	    }  
	    WifiInfo wi = wm.getConnectionInfo();  
	  
	    int ipAdd = wi.getIpAddress();  

	    String ip = intToIp(ipAdd);
	    
	    return ip;  
	  
	}  
	  
	/**
	 * The first octet sits in the lowest byte, so octets are read low to high; masking after the
	 * signed shift drops sign bits. Example: 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i) {  
	  
	    return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);  
	}  
}
