/*
 * Shows an entertainment menu with radio, music and chat entries. Radio and music open only when
 * linked to the recorder, which is detected by comparing the Wi-Fi gateway address with
 * RecorderConfig.IP. Chat opens only when the user is logged in. onResume re-reads the DHCP info
 * and recomputes hasLinkRecorder, so the flag tracks the network each time the screen returns.
 * FormatString and intToByteArray turn the gateway int into a dotted address for that comparison.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarono.lecargemproj.tools.UserStatus;

public class EntertainmentActivity extends BaseActivity  {
	private RelativeLayout mChannelLayout, mMusicLayout, mTalkLayout;
	/**
	 * Stays false until the first onResume computes it from the gateway.
	 */
	private boolean hasLinkRecorder = false;
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private DhcpInfo dhcpInfo;
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertainment);
		mContext = getApplicationContext();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		// Read at creation and again on every resume, so getConnectStatus sees the current
		// gateway.
		dhcpInfo = wifiManager.getDhcpInfo();
		findViews();
	}
	
	private void findViews() {
		mChannelLayout = (RelativeLayout) findViewById(R.id.channel_layout);
		mMusicLayout = (RelativeLayout) findViewById(R.id.music_layout);
		mTalkLayout = (RelativeLayout) findViewById(R.id.talk_layout);
		mChannelLayout.setOnClickListener(mListener);
		mMusicLayout.setOnClickListener(mListener);
		mTalkLayout.setOnClickListener(mListener);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel_layout:
				if(!hasLinkRecorder){
					showShortToastMsg("请先连接记录仪使用此功能");
				}else{
					Intent intentFm = new Intent();
					intentFm.setClass(getApplicationContext(), KaolaFmActivity.class);
					startActivity(intentFm);
				}
				break;
			case R.id.music_layout:
				if(!hasLinkRecorder){
					showShortToastMsg("请先连接记录仪使用此功能");
				}else{
					Intent intentMusic = new Intent();
					intentMusic.setClass(getApplicationContext(), MusicChannelActivity.class);
					startActivity(intentMusic);
				}
				break;
			case R.id.talk_layout:
				// Reads the static login flag and returns before building the chat intent when it
				// is false.
				if (!UserStatus.ISLOGIN) {
					showShortToastMsg(R.string.login_first);
					return;
				}
				Intent chat_room = new Intent();
				chat_room.putExtra("category", 0);
				chat_room.setClass(mContext, InterTalkActivity.class);
				// The chat screen is started from the application context rather than the
				// activity, which Android requires FLAG_ACTIVITY_NEW_TASK for.
				chat_room.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(chat_room); 
				break;
			}
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		dhcpInfo = wifiManager.getDhcpInfo();
		hasLinkRecorder = getConnectStatus();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	// The recorder acts as a hotspot; being on Wi-Fi with its gateway address means it is linked
	private boolean getConnectStatus(){
		boolean flag = false;
		// Both conditions must hold: a connected Wi-Fi network and a gateway equal to
		// RecorderConfig.IP, ignoring case.
		if(isWifiConnected(mContext) &&RecorderConfig.IP.equalsIgnoreCase(FormatString(dhcpInfo.gateway))){
			flag = true;
		}
		return flag;
	}
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	@Override
	public String FormatString(int value) {
		String strValue = "";
		byte[] ary = intToByteArray(value);
		for (int i = ary.length-1; i >=0 ; i--) {
			strValue += (ary[i] & 0xFF);
            if(i>0){
                strValue+=".";
            }
		}
		
		return strValue;
	}

	@Override
	public byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Offsets run 24, 16, 8, 0, so b[0] gets the most significant byte and b[3] the least.
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}


}
