/*
 * Shows the user's intercom channels in two tabs, private and public, and joins a channel on tap
 * or after scanning a QR code. refreshChannelListData fetches the list from the server, saves it
 * to the local database and splits it by publicType. When offline or when the request fails, it
 * reads the stored list back through DBHelper, and the result arrives in onData or onError. The
 * tab buttons' enabled states, mCurTab and isShowNoChannelLayout together decide which list is
 * shown and whether the empty-channel hint is visible. Receivers registered in onCreate and
 * released in onDestroy reload the list after a login or a room-list update.
 */
package com.drarono.lecargemproj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mining.app.zxing.MipcaActivityCapture;
import com.drarono.lecargemproj.adapter.InterphoneAdapter;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.DBHelper;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车家互联：我的频道
 * 
 */
public class InterTalkActivity extends InterPhoneJoinChannelBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DBHelper.OnGetDataListenr, DBHelper.OnUpdateDataListener {
	private static final int INPUT_PSW_REQUEST_CODE = 1;
	/**
	 * Request codes told apart in onActivityResult: 0 for the QR scanner started from the popup
	 * menu, 1 for the password page started after scanning a code that carries a password.
	 */
	private static final int SCANNING_REQUEST_CODE = 0;
	private static final String TAG = "InterTalkActivity";
	private ListView channelList;
	private InterphoneAdapter adapter;
	//布局相关
	private TextView btnPrivateChannel;
	private TextView btnPublicChannel;
	private RelativeLayout noChannelLayout;
	private PopupWindow popupWindow;
	private Button jumpSearch;
	//数据相关
	private ArrayList<InterphoneChannel> privateChannelList;
	/**
	 * Rebuilt together with privateChannelList on every load. A channel whose publicType is 1 goes
	 * here, and every other value goes to privateChannelList.
	 */
	private ArrayList<InterphoneChannel> publicChannelList;

	private static final int TAB_MY_CHANNEL = 12;
	private static final int TAB_PUB_CHANNEL = 13;
	/**
	 * Used only to decide whether the no-channel hint may show. The list itself follows which tab
	 * button is disabled, see refreshListView.
	 */
	private int mCurTab = TAB_MY_CHANNEL;

	private MSGBroadcastReceiver msgReceiver;
	/**
	 * Set when the receivers are registered, so onDestroy unregisters only receivers that were
	 * registered.
	 */
	private boolean hasStartReceiver;
	private boolean hasLinkRecorder = false;
	private Context mContext;

	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private DhcpInfo dhcpInfo;
	
	/**
	 * Set only by the network refresh when no private channel came back. onResume and the
	 * private-tab click use it to bring the hint back.
	 */
	private boolean isShowNoChannelLayout = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, used for the network-error toast raised inside the request
		// callback.
		mContext = getApplicationContext() ;
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		dhcpInfo = wifiManager.getDhcpInfo();
		setContentView(R.layout.interphone_activity);
		initView();
		initData();
		startReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen restores the hint only on the private tab, and the public tab
		// always hides it.
		if(mCurTab == TAB_MY_CHANNEL){		
			if(isShowNoChannelLayout){
				noChannelLayout.setVisibility(View.VISIBLE);
			}
		}else{
			noChannelLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (hasStartReceiver) {
			stopReceiver();
		}
		super.onDestroy();
	}

	private void initView() {
		channelList = (ListView) findViewById(R.id.channelList);
		channelList.setOnItemClickListener(this);
		findViewById(R.id.layout_show_menu).setOnClickListener(this);
		btnPrivateChannel = (TextView) findViewById(R.id.btn_myChannel);
		btnPrivateChannel.setOnClickListener(this);
		btnPublicChannel = (TextView) findViewById(R.id.btn_publicChannel);
		btnPublicChannel.setOnClickListener(this);
		noChannelLayout=(RelativeLayout) findViewById(R.id.no_channel_show);
		jumpSearch=(Button) findViewById(R.id.look_channel);
		jumpSearch.setOnClickListener(this);	
		initPopWindow();
	}

	/**
	 * Built once in initView. Focusable, outside-touchable and given a background, so a touch
	 * outside the popup closes it.
	 */
	private void initPopWindow() {
		popupWindow = new PopupWindow();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chat_room_create_menu, null, false);
		TextView create = (TextView) view.findViewById(R.id.create);
		TextView scan = (TextView) view.findViewById(R.id.scan);
		TextView search=(TextView) view.findViewById(R.id.search_talk_activity);
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Each menu item closes the popup before starting its screen.
				case R.id.search_talk_activity:
					popupWindow.dismiss();
					Intent intentSearch=new Intent(InterTalkActivity.this,InterPhoneSearchChannelActivity.class);
					startActivity(intentSearch);
					break;
				case R.id.create: {
					popupWindow.dismiss();
					Intent intent = new Intent(InterTalkActivity.this, InterPhoneCreateActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.scan: {
					popupWindow.dismiss();
					Intent scan = new Intent();
					scan.setClass(InterTalkActivity.this, MipcaActivityCapture.class);
					// 清除栈中位于目标Activity之上的Activity
					scan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The scanned text comes back in onActivityResult under SCANNING_REQUEST_CODE.
					startActivityForResult(scan, SCANNING_REQUEST_CODE);
					break;
				}
				default:
					break;
				}
			}
		};
		create.setOnClickListener(listener);
		scan.setOnClickListener(listener);
		search.setOnClickListener(listener);
	}

	private void initData() {
		adapter = new InterphoneAdapter(this);
		channelList.setAdapter(adapter);
		// The first load shows the progress dialog. The network callbacks close it, or onData or
		// onError close it on the database path.
		refreshChannelListData(true);
	}

	private void refreshListView() {
		// The selected tab is the one whose button is disabled. If both buttons are enabled, the
		// adapter keeps its current rows.
		if (!btnPrivateChannel.isEnabled()) {
			adapter.refreshData(privateChannelList);
		} else if (!btnPublicChannel.isEnabled()) {
			adapter.refreshData(publicChannelList);
		}
	}

	private void resetButtonSate() {
		// A disabled button receives no clicks, so each tab click comes from the unselected tab,
		// and flipping both states swaps the selection.
		btnPrivateChannel.setEnabled(!btnPrivateChannel.isEnabled());
		btnPublicChannel.setEnabled(!btnPublicChannel.isEnabled());
	}

	/**
	 * 刷新列表，showProgress 表示是否显示提示框
	 */
	private void refreshChannelListData(boolean showProgress) {
		if (showProgress) {
			showProgressDialog();
		}
		// Offline, no request is made and the stored list is read instead. The progress dialog
		// stays open until onData or onError.
		if (NetworkUtils.isOnline(this)) {
			getLoader().addRequest(InterphoneChannel.class,
					"http://api.carchat.example/ChatService.svc/GetChatGroupByUserId", ParametersUtil.getBaseParams(),
					new JsonModelRequest.ResponseListener<InterphoneChannel>() {
			
						@Override
						public void onResponse(String uri, List<InterphoneChannel> data) {
							Log.d("devtrace", "onResponse  ，data is : "+data);
							dismissProgressDialog();
							// Null or empty replies only raise a network-error toast. They do not
							// fall back to the database.
							if (data != null&&data.size()>0) {
								DBHelper dbHelper = new DBHelper();
								// Saved before the status check, so even a reply whose first entry
								// reports a failure is written to the database.
								dbHelper.updateLitepalData(data, InterTalkActivity.this);//存储到数据库
								InterphoneChannel result=data.get(0);
								// The status of the first entry stands for the whole reply. Any
								// value other than 1 shows that entry's message and leaves the
								// lists unchanged.
								if(result.getStatus()!=1){
									showShortToastMsg(result.getMessage());;
								}else{
									privateChannelList = new ArrayList<InterphoneChannel>();
									publicChannelList = new ArrayList<InterphoneChannel>();
									
									for (InterphoneChannel interphoneChannel : data) {
										if (interphoneChannel.getPublicType() == 1) {
											publicChannelList.add(interphoneChannel);
										} else {
											privateChannelList.add(interphoneChannel);
										}
									}
									// An empty private list shows the hint at once only when the
									// private tab is selected. Otherwise the flag makes it appear
									// later, on switching tabs or resuming.
									if(privateChannelList.size()<=0){
										isShowNoChannelLayout = true;
										if(mCurTab == TAB_MY_CHANNEL){
											noChannelLayout.setVisibility(View.VISIBLE);
										}
									}else{
										isShowNoChannelLayout = false;
										noChannelLayout.setVisibility(View.GONE);
									}
									refreshListView();
								}
							}
							else {
								ToastUtils.showToast(mContext, R.string.network_error);
							}
						}

						@Override
						public void onErrorResponse() {
							Slog.i(TAG, "XT refreshChannelListData.onErrorResponse");
							dismissProgressDialog();
							DBHelper dbHelper = new DBHelper();
							// On a failed request the stored list is loaded, and this activity
							// receives it as the DBHelper data listener in onData or onError.
							dbHelper.getLitepalData(InterphoneChannel.class, InterTalkActivity.this);
						}
					});
		} else {
			DBHelper dbHelper = new DBHelper();
			dbHelper.getLitepalData(InterphoneChannel.class, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The hint is only made visible here, never hidden. It is cleared by a refresh that finds
		// private channels.
		case R.id.btn_myChannel: {
			mCurTab = TAB_MY_CHANNEL;
			if(isShowNoChannelLayout){				
				noChannelLayout.setVisibility(View.VISIBLE);
			}
			btnPrivateChannel.setTextColor(getResources().getColor(R.color.item_choose));
			btnPublicChannel.setTextColor(getResources().getColor(R.color.item_color));
			resetButtonSate();
			refreshListView();
			break;
		}
		case R.id.btn_publicChannel:
			mCurTab = TAB_PUB_CHANNEL;
			// Switching to the public tab hides the hint only if it was raised by an empty private
			// list.
			if(isShowNoChannelLayout){
				noChannelLayout.setVisibility(View.GONE);
			}
			btnPrivateChannel.setTextColor(getResources().getColor(R.color.item_color));
			btnPublicChannel.setTextColor(getResources().getColor(R.color.item_choose));
			resetButtonSate();
			refreshListView();
			break;
		case R.id.layout_show_menu:
			if (popupWindow != null && !popupWindow.isShowing()) {
				// Opens only when not already showing, offset 25 pixels left and 25 pixels down
				// from the menu anchor.
				popupWindow.showAsDropDown(v,-25, 25);
			}
			break;
		case R.id.look_channel: {
			Intent intent = new Intent(this,InterPhoneSearchChannelActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The network check happens before any request, so an offline tap shows the error toast
		// and never opens the progress dialog.
		if (NetworkUtils.isOnline(this)) {
			InterphoneChannel roomInfo = (InterphoneChannel) parent.getItemAtPosition(position);
			joinRoom(roomInfo, getClass(), false);
		} else {
			ToastUtils.showToast(this, R.string.network_error);
		}
	}

	@Override
	protected void joinRoom(final InterphoneChannel roomInfo, final Class<?> broadcastFrom, final boolean finish) {
		showProgressDialog();
		Map<String, Object> requestHeaders = ParametersUtil.getBaseParams();
		requestHeaders.put("ChatGroupId", roomInfo.getChatGroupId());
		requestHeaders.put("Password", roomInfo.getPassword());
		requestHeaders.put("UserName", UserStatus.USERNAME);
		getLoader().addRequest(CreateRoomResult.class, "http://api.carchat.example/ChatService.svc/AddGroup",
				requestHeaders, new JsonModelRequest.ResponseListener<CreateRoomResult>() {

					@Override
					public void onResponse(String uri, List<CreateRoomResult> data) {
						CreateRoomResult groupInfo=data.get(0);
						if (groupInfo.getStatus() == 1 || groupInfo.getStatus() == -104) {
							Intent intent = new Intent(InterTalkActivity.this, InterPhoneRoomActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("room_info", groupInfo);
							intent.putExtras(bundle);
							startActivity(intent);
							// This action is one of those MSGBroadcastReceiver listens for, which
							// leads to a list reload without the progress dialog.
							sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST", broadcastFrom.getClass());

							//从加入聊天室页面跳转过来的话,加入聊天室之后跳转到聊天室页面,本页面关闭
							if (finish) {
								finish();
							}
						} else {
							dismissProgressDialog();
							showShortToastMsg(groupInfo.getMessage());
						}
					}

					@Override
					public void onErrorResponse() {
						Slog.i(TAG, "XT ---joinRoom.onResponse,onErrorResponse:");
						dismissProgressDialog();
						ToastUtils.showToast(InterTalkActivity.this, R.string.network_error);
					}
				});
	}

	private void startReceiver() {
		hasStartReceiver = true;
		msgReceiver = new MSGBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST");
		// ROOM_DISMISS is registered, but MSGBroadcastReceiver only logs it as dropped.
		intentFilter.addAction("bitauto.intent.action.ROOM_DISMISS");
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("bitauto.intent.action.LOGIN_SUCCESS");
		registerReceiver(loginSuccess, intentFilter2);
	}

	private void stopReceiver() {
		unregisterReceiver(msgReceiver);
		unregisterReceiver(loginSuccess);
	}

	private BroadcastReceiver loginSuccess = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing LoginStatus extra defaults to 1, so only an explicit 0 triggers a reload
			// with the progress dialog.
			int login_status = intent.getIntExtra("LoginStatus", 1);
			switch (login_status) {
			case 0:
				refreshChannelListData(true);
				break;
			default:
				break;
			}
		}
	};
	private class MSGBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getStringExtra("msg_from");
			Slog.i(TAG, "XT MSGBroadcastReceiver.onReceive:" + intent.getAction());
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST")) {
					refreshChannelListData(false);
				} else {
					Log.e("DEV-PRINT-MSG", "InterTalkActivity {DROP ACTION} [" + action + "]");
				}
			}
		}
	}
	
	@Override
	public void onData(Object data) {
		// Splits the stored channels with the same publicType rule as the network path. It leaves
		// isShowNoChannelLayout and the hint unchanged.
		List<InterphoneChannel> result=(List<InterphoneChannel>) data;
		privateChannelList = new ArrayList<InterphoneChannel>();
		publicChannelList = new ArrayList<InterphoneChannel>();
		
		for (InterphoneChannel interphoneChannel : result) {
			if (interphoneChannel.getPublicType() == 1) {
				publicChannelList.add(interphoneChannel);
			} else {
				privateChannelList.add(interphoneChannel);
			}
		}
		
		Slog.i(TAG, "xt 读取数据库完成，即将刷新界面");
		refreshListView();
		// Closes the dialog opened by refreshChannelListData on the offline or failed-request
		// path.
		dismissProgressDialog();
	}

	@Override
	public void onError() {
		Slog.i(TAG, "XT ---onError---读取数据失败");
		dismissProgressDialog();
	}

	@Override
	public void onUpdateSuccess() {
		
	}

	@Override
	public void onUpdateFail() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Slog.i(TAG, "XT ---onActivityResult---requestCode:" + requestCode + ",resultCode" + resultCode);
		// Scanned text has the form id part, "&**&", Base64 title, and optionally another "&**&"
		// followed by a password.
		if (requestCode == SCANNING_REQUEST_CODE && resultCode == RESULT_OK) {
			// getExtras 获取
			Bundle extras = data.getExtras();
			String result = extras.getString("result");
			Slog.i(TAG, "xt ---onActivityResult---获取二维码扫描结果：" + result);
			Slog.i("Scan QRCode: " + result);

			Log.d("devtrace", "Scan QRCode: " + result);
			// Text without the separator is logged and ignored.
			if (result.contains("&**&")) {
				Slog.i(TAG, "XT 二维码格式正确");
				// The asterisks are escaped because split takes a regular expression. For example,
				// "xxxxx42&**&T&**&p" gives three parts, and the id part "xxxxx42" becomes group
				// id 42.
				String[] arrays = result.split("&\\*\\*&");
				InterphoneChannel roomInfo = new InterphoneChannel();
				try {
					// Text that ends right after the separator splits into a single part, so
					// reading the title index fails and the catch returns without joining.
					String groupId = arrays[0];
					String title = new String(Base64.decode(arrays[1], Base64.DEFAULT));
					// The first five characters of the id part are dropped before parsing; a code
					// whose rest is not decimal digits, or whose title is not Base64, is ignored.
					roomInfo.setChatGroupId(Integer.parseInt(groupId.substring(5))) ;
					roomInfo.setTitle(title);
				} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
					Slog.i(TAG, "XT 二维码格式不对");
					return;
				}
				// Exactly three parts sends the room to the password page. Two parts, or four or
				// more, join directly with no password set.
				if (arrays.length == 3) {// 这里还需要验证密码
					Slog.i(TAG, "XT 扫描的频道有密码，即将跳转到输入密码页 ");
					roomInfo.setPassword(arrays[2]);
					Intent intent = new Intent(InterTalkActivity.this, InterPhoneInputPwdActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("room_info", roomInfo);
					intent.putExtras(bundle2);
					startActivityForResult(intent, INPUT_PSW_REQUEST_CODE);
				} else {
					joinRoom(roomInfo, getClass(), false);
				}
			} else {
				Slog.i(TAG, "XT 二维码格式不对");
			}

		} else if (requestCode == INPUT_PSW_REQUEST_CODE && resultCode == 0 && data != null) {
			// The password page's answer is accepted only with result code 0 and a non-null
			// intent, and the room it returns under room_info is joined.
			InterphoneChannel roomInfo = (InterphoneChannel) data.getSerializableExtra("room_info");
			joinRoom(roomInfo, getClass(), false);
		}
	}
}
