/*
 * Lets the user route a recorder's audio to FM, to a Bluetooth device found by scanning, or to a
 * car Bluetooth AUX player, and drives the recorder over HTTP on port 8888. Toggle and click
 * handlers on the main thread start short worker threads that put a key and value in shared
 * fields, then call setPutParameters (PUT) or getFromUrl (GET). Those methods read the first
 * response line as JSON, treat a "Code" of "0" as success, and post a message code to mHandler.
 * The handler updates views and flags and sometimes starts the next request, so switching between
 * FM and Bluetooth happens as close-then-open in two steps.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.adapter.BluetoAdapter;
import com.drarono.lecargemproj.widget.CustomSeekBar;
import com.drarono.lecargemproj.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LinkStereoSetActivity extends Activity implements View.OnClickListener{
	private ImageView mBack;
	protected static final String TAG = "LinkStereoSetActivity";
	/**
	 * Endpoint bases on the recorder; setPutParameters adds query strings or a "/scan" suffix to
	 * these. It tells FM from Bluetooth by whether the base contains "FM" or ends with "BT".
	 */
	private final String urlBlueTooth = "http://" + RecorderConfig.IP + ":8888/BT/AutoPair";
	private final String urlFrequency = "http://" + RecorderConfig.IP + ":8888/FM/Frequency";
	private final String uriFM = "http://" + RecorderConfig.IP + ":8888/FM";
	private final String uriBlue = "http://" + RecorderConfig.IP + ":8888/BT";
	private final String uriFMStatus = "http://" + RecorderConfig.IP + ":8888/FM/status";
	private final String uriBTstatus = "http://" + RecorderConfig.IP + ":8888/BT/status";
	private final String uriRemoveBind = "http://" + RecorderConfig.IP + ":8888/BT/RemoveBond?device=";
	/**
	 * Request parameters shared by every worker thread; each thread writes them just before
	 * calling setPutParameters, which reads them again after the response to choose the result
	 * message.
	 */
	private String key = null;
	private String value = null;
	/**
	 * Query parameter name for the pairing PIN, so a pairing URL looks like
	 * "...?device=NAME&pin=0000".
	 */
	private String pinCodeHint = "pin";
	/**
	 * Message codes that worker threads post to mHandler; each success/failure pair maps one
	 * request outcome to a UI update.
	 */
	private final int SETBPAREOK = 777;
	private final int SETBPAREFAIL = 778;
	private final int SWITCHFREQUENCYOK = 779;
	private final int SWITCHFREQUENCYFAIL= 780;
	private final int OPENFMOK = 781;
	private final int OPENFMFAIL= 782;
	private final int CLOSEFMOK = 783;
	private final int CLOSEFMFAIL= 784;
	private final int SCANFROMRECORDER = 785;
	private final int NOBLUETOOTHDEVICE = 786;
	private final int GETBLUETOOTHSTATUSOK = 787;
	private final int GETBLUETOOTHSTATUSFAIL = 788;
	private final int GETFMSTATUSOK = 789;
	private final int GETFMSTATUSFAIL = 790;
	private final int UNBINDOK = 791;
	private final int UNBINDFAIL = 792;
	private final int OPENBLUETOOHTOK = 793;
	private final int OPENBLUEFAIL = 740;
	private final int SCANBLUETOOTHFAIL = 741;
	private final int CLOSEBLUETOOTHOK = 742;
	private Context mContext;
	private TextView freq;
	private ImageButton add;
	private ImageButton subtract;
	private String pinValue;
	/**
	 * Frequency stored as the displayed value times ten, so "101.5" is kept as 1015 and seek-bar
	 * progress is this value minus 800.
	 */
	private int mFrequency = 0;
	private Button confirm_fm_frequency;
	private LinearLayout mAuxLayout;
	private String from;
	private final int BACKTORECORDER = 50;
	private final int BACKTOCHANNEL = 20;
	private String carBluetoothName;
	/**
	 * View-mode flags: isBlueViewShow is the scan-and-pair mode, isBluePlayerShow the car AUX mode
	 * and isFMViewShow the FM mode; the toggle handlers keep at most one of them true.
	 */
	private boolean isBlueViewShow;
	private boolean isBluePlayerShow;
	private boolean isFMViewShow;
	private boolean isFMOpen;
	private boolean isBluetoothOpen;
	private ToggleButton mBlueSwitch;
	private ToggleButton mFMSwitch;
	private ListView mBluetoothListView;
	private RelativeLayout mBlutoothHintLayout;
	private LinearLayout mBlutoothLoadingLayout;
	private BluetoAdapter mBlueAdapter;
	private List<String> mBlutoothList;
	/**
	 * URL-encoded name of a bound device to unbind; while non-empty it takes priority over key in
	 * setPutParameters and routes the request to RemoveBond. Cleared on either unbind result.
	 */
	private String removeBindName;
	/**
	 * Bound state per entry of mBlutoothList, same indexes; rebuilt as all false each time a
	 * normal scan result arrives.
	 */
	private boolean bluetoothBindStatus[];
	/**
	 * Counts scan attempts for the automatic retry: toggles set it to 1, each NOBLUETOOTHDEVICE
	 * adds one, and retries stop once it reaches 4.
	 */
	private int blueCount = 0;
	private int bindPosition;
	private CustomSeekBar customSeekBar;
	private TextView mBlueToothLinkName;
	private ToggleButton mCarBlue;
	/**
	 * Lets NOBLUETOOTHDEVICE start another scan; set false whenever FM takes over or Bluetooth is
	 * switched off, which stops the retry chain.
	 */
	private boolean allowScan;
	private RelativeLayout fm_item;
	private RelativeLayout ble_item;
	private ProgressDialog proDialog;
	/**
	 * True when the scan was started from the AUX confirm button; scan results are then searched
	 * for the car player and paired automatically, and proDialog is shown and must be dismissed on
	 * every outcome.
	 */
	private boolean bitaSearch;
	/**
	 * Guards against starting a second scan while one is pending; cleared when a scan starts from
	 * a status reply and set again on any scan outcome.
	 */
	private boolean allowBlueScan = true;
	private Button mFinishButton;
	private boolean isBlueListShowing;
	private LinearLayout mFmView;
	/**
	 * Tracks whether the FM panel is expanded, so each GETFMSTATUSOK in FM mode alternates between
	 * showing and hiding it.
	 */
	private boolean isFMShowing;

	/**
	 * Created on the main thread during activity construction, so handleMessage runs there and may
	 * touch views posted from worker threads.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FM is now the active output, so both Bluetooth switches are turned off and the panel
			// shows the current frequency.
			case OPENFMOK:
				Log.d(TAG, "open fm ok...");
				allowScan = false;
				isFMOpen = true;
				isBluetoothOpen = false;
				mBlueSwitch.setToggleOff();
				mCarBlue.setToggleOff();
				mFMSwitch.setToggleOn();
				mFmView.setVisibility(View.VISIBLE);
				setFMFrequency();
				break;

			// Second half of a switch from FM to Bluetooth: the toggle closed FM first, and only
			// after the recorder confirms does Bluetooth get opened.
			case CLOSEFMOK:
				mFmView.setVisibility(View.GONE);
				Log.d(TAG, "close fm ok...");
				if(isBlueViewShow || isBluePlayerShow){
					openRecorderBlutooth();
				}
				break;

			case OPENFMFAIL:
				isFMOpen = false;
				mFmView.setVisibility(View.GONE);
				Toast.makeText(mContext, R.string.open_fm_fail, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "open fm fail...");
				break;

			case CLOSEFMFAIL:
				Log.d(TAG, "close fm fail...");
				break;

			case SWITCHFREQUENCYOK:
				Toast.makeText(mContext, "频率设置成功", Toast.LENGTH_SHORT).show();
				break;

			case SWITCHFREQUENCYFAIL:
				Toast.makeText(mContext, "频率设置失败", Toast.LENGTH_SHORT).show();
				break;

			// In AUX mode the progress dialog opened by the confirm button is still showing and
			// must be closed here.
			case SETBPAREFAIL:
				if(!bitaSearch){
					Toast.makeText(mContext, R.string.pair_fail, Toast.LENGTH_SHORT).show();
				}else{
					proDialog.dismiss();
					Toast.makeText(mContext, "蓝牙AUX配对失败",Toast.LENGTH_SHORT).show();
				}
				break;

			// Normal pairing marks the tapped row (bindPosition) as bound; the check skips the
			// update when no scan list has been built yet.
			case SETBPAREOK:
				if(!bitaSearch){
					Toast.makeText(mContext, "蓝牙设置配对成功",Toast.LENGTH_SHORT).show();
					if(bluetoothBindStatus != null){
						bluetoothBindStatus[bindPosition] = true;
						changeBindStatus(bluetoothBindStatus);
					}
				}else{
					Toast.makeText(mContext, "蓝牙AUX配对成功",Toast.LENGTH_SHORT).show();
					proDialog.dismiss();
				}
				break;

			// bindPosition still holds the row tapped in onItemClick, which started this unbind.
			case UNBINDOK:
				Toast.makeText(mContext, "取消蓝牙配对成功",Toast.LENGTH_SHORT).show();
				bluetoothBindStatus[bindPosition] = false;
				changeBindStatus(bluetoothBindStatus);
				removeBindName = null;
				break;

			case UNBINDFAIL:
				Toast.makeText(mContext, "取消蓝牙配对失败",Toast.LENGTH_SHORT).show();
				removeBindName = null;
				break;

			// Scan finished with data, or with an empty result on the last retry (blueCount 3);
			// either way a new scan may now start.
			case SCANFROMRECORDER:
				allowBlueScan = true;
				if(!bitaSearch){
					mBlutoothLoadingLayout.setVisibility(View.GONE);
				}
				// Comma-separated device names, already URL-decoded in setPutParameters.
				String receiveS = (String)msg.obj;
				if(TextUtils.isEmpty(receiveS)){
					if(!bitaSearch){
						Toast.makeText(mContext, "未扫描到蓝牙设备", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, R.string.check_bluepalyer, Toast.LENGTH_SHORT).show();
						proDialog.dismiss();
					}
				}else{
					// Names are merged into the existing list without duplicates, so results
					// accumulate over retries until the Bluetooth toggle clears the list; "A,B"
					// then "B,C" gives A, B, C.
					String []names = receiveS.split(",");
					Log.d(TAG, "recorder search size is : "+names.length);
					for (int i = 0; i < names.length; i++) {
						if(!mBlutoothList.contains(names[i])){
							mBlutoothList.add(names[i]);
						}
					}
					Log.d(TAG, "after modify , list size is : "+mBlutoothList.size());
					// Normal mode rebuilds the adapter on each result and resets every bind flag
					// to false, sized to the merged list.
					if(mBlutoothList.size()>0){
						if(!bitaSearch){
							mBlueAdapter = new BluetoAdapter(mContext);
							mBlueAdapter.setList(mBlutoothList);
							mBluetoothListView.setAdapter(mBlueAdapter);
							mBluetoothListView.setOnItemClickListener(mListener);
							mBluetoothListView.setVisibility(View.VISIBLE);
							bluetoothBindStatus = new boolean[mBlutoothList.size()];
							for (int i = 0; i < mBlutoothList.size(); i++) {
								bluetoothBindStatus[i] = false;
							}
						}else{
							// AUX mode pairs with the first entry equal to "BITA-BTP", ignoring
							// case, using PIN "0000"; if none is found or encoding throws, the
							// dialog is closed with a hint.
							boolean hasSetAuto = false;
							for (int i = 0; i < mBlutoothList.size(); i++) {
								if(mBlutoothList.get(i).equalsIgnoreCase("BITA-BTP")){
									try {
										carBluetoothName = URLEncoder.encode("BITA-BTP","UTF-8");
										setBlutoothPare(carBluetoothName, "0000");
										hasSetAuto = true;
										break;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							if(!hasSetAuto){
								Toast.makeText(mContext, R.string.check_bluepalyer, Toast.LENGTH_SHORT).show();
								proDialog.dismiss();
							}
						}
					}else{
						if(!bitaSearch){
							Toast.makeText(mContext, "未扫描到蓝牙设备", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, R.string.check_bluepalyer, Toast.LENGTH_SHORT).show();
							proDialog.dismiss();
						}
					}
				}
				break;

			case OPENBLUEFAIL:
				Log.d(TAG, "open bluetooth fail...");
				isBluetoothOpen = false;
				mBlueSwitch.setToggleOff();
				mCarBlue.setToggleOff();
				Toast.makeText(mContext, R.string.open_bluetooth_fail, Toast.LENGTH_SHORT).show();
				allowScan = false;
				break;

			case SCANBLUETOOTHFAIL:
				Toast.makeText(mContext, "扫描失败", Toast.LENGTH_SHORT).show();
				allowBlueScan = true;
				if(bitaSearch){
					proDialog.dismiss();
				}
				break;

			// Empty scan result or scan exception. Trace: toggle sets blueCount 1, first empty
			// reply makes it 2 and rescans, second makes it 3 and rescans; the third empty reply
			// arrives with blueCount 3, so setPutParameters sends SCANFROMRECORDER instead.
			case NOBLUETOOTHDEVICE:
				blueCount++;
				// After repeated scan exceptions blueCount reaches 4 and the retries stop here.
				if(blueCount < 4 && allowScan){
					setBlutoothScan();
				}else{
					allowBlueScan = true;
					if(!bitaSearch){
						Toast.makeText(mContext, "没有搜索到蓝牙设备", Toast.LENGTH_SHORT).show();
						mBlutoothLoadingLayout.setVisibility(View.GONE);
					}else{
						Toast.makeText(mContext, R.string.check_bluepalyer, Toast.LENGTH_SHORT).show();
						proDialog.dismiss();
					}
				}
				break;

			// Second half of a switch from Bluetooth to FM: FM opens only once the recorder
			// confirms Bluetooth is closed.
			case CLOSEBLUETOOTHOK:
				if(isFMViewShow){
					openFM();
				}
				break;

			// Sets the switch of whichever Bluetooth mode requested the open; allowScan then
			// permits scan retries.
			case OPENBLUETOOHTOK:
				Log.d(TAG, "open bluetooth ok...");
				isBluetoothOpen = true;
				isFMOpen = false;
				if(isBlueViewShow){
					mBlueSwitch.setToggleOn();
				}else if(isBluePlayerShow){
					mCarBlue.setToggleOn();
					mAuxLayout.setVisibility(View.VISIBLE);
				}
				allowScan = true;
				break;

			// The reported enabled state is only logged; a scan starts in either Bluetooth mode
			// unless one is already pending.
			case GETBLUETOOTHSTATUSOK:
				Log.d(TAG,"get bluetooth status ok...");
				boolean bluetoothOpen = (boolean) msg.obj;
				Log.d(TAG, "bluetooth open is : "+bluetoothOpen);
				if(isBlueViewShow){
					if(allowBlueScan){
						setBlutoothScan();
						allowBlueScan = false;
					}
					showBlueScan();
					mAuxLayout.setVisibility(View.GONE);
				}else if(isBluePlayerShow){
					if(allowBlueScan){
						setBlutoothScan();
						allowBlueScan = false;
					}
				}
				
				allowScan = true;
				break;

			case GETBLUETOOTHSTATUSFAIL:
				Log.d(TAG, "get bluetooth status fail...");
				if(bitaSearch){
					proDialog.dismiss();
				}
				break;

			// mFrequency was already updated from the status reply on the worker thread, so
			// setFMFrequency shows the recorder's frequency.
			case GETFMSTATUSOK:
				boolean isFmOpen = (boolean) msg.obj;
				Log.d(TAG,"fm is open : " + isFmOpen);
				allowScan = false;
				// Outside FM mode the status reply triggers an FM open request and a prompt
				// instead of showing the panel.
				if(!isFMViewShow){
					openFM();
					Toast.makeText(mContext, "请打开FM", Toast.LENGTH_SHORT).show();
				}else{
					if(!isFMShowing){
						mFmView.setVisibility(View.VISIBLE);
						setFMFrequency();
						isFMShowing = true;
					}else{
						mFmView.setVisibility(View.GONE);
						isFMShowing = false;
					}					
				}
				break;

			case GETFMSTATUSFAIL:
				Log.d(TAG, "get fm status fail...");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Shows the FM panel with the seek bar and label set from mFrequency; 1015 becomes progress
	 * 215 and text "101.5".
	 */
	private void setFMFrequency() {
		mFMSwitch.setToggleOn();
		mFmView.setVisibility(View.VISIBLE);
		int position = mFrequency - 800;
		customSeekBar.setProgress(position);
		freq.setText(computeStringValue(position));
	}

	private void changeBindStatus(boolean[] list) {
		mBlueAdapter.setBindStatus(list);
	}

	/**
	 * Asks for a PIN to pair with carBluetoothName, which onItemClick sets (URL-encoded) before
	 * calling this.
	 */
	private void createBlutoothDialog() {
		final View mView = LayoutInflater.from(this).inflate(R.layout.bluetooth_pin_dialog, null);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setView(mView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText InputPin = (EditText)mView.findViewById(R.id.pin);
						String pinCode = InputPin.getText().toString();
						// An empty entry falls back to PIN "0000" and still pairs, with a toast
						// noting no PIN was given.
						if(TextUtils.isEmpty(pinCode)){
							pinCode = "0000";
							setBlutoothPare(carBluetoothName,pinCode);
							Toast.makeText(mContext, "无蓝牙pin码配置输入", Toast.LENGTH_SHORT).show();
						}else{
							setBlutoothPare(carBluetoothName,pinCode);
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		
		alertDialog.show();
	}

	/**
	 * Each request runs on a new thread; holding the activity lock while setting key/value and
	 * sending keeps another request from changing them mid-call.
	 */
	private void openRecorderBlutooth() {
		new Thread(){
				
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "mode";
					value = "1";
					setPutParameters(uriBlue);
				}
			}
		}.start();
	}
	
	private void closeRecorderBlutooth() {
		new Thread(){
				
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "mode";
					value = "0";
					setPutParameters(uriBlue);
				}
			}
		}.start();
	}

	/**
	 * Status requests go through getFromUrl, which only reads its URL argument and never the
	 * shared key/value fields, so these need no lock.
	 */
	private void getBlutoothStatus() {
		new Thread(){
			@Override
			public void run() {
				getFromUrl(uriBTstatus);
			}
		}.start();
	}

	private void getFMStatus() {
		new Thread(){
			@Override
			public void run() {
				getFromUrl(uriFMStatus);
			}
		}.start();
	}
	
	/**
	 * Only key is set; setPutParameters turns "scan" into a PUT to ".../BT/scan" with a 20 s read
	 * timeout.
	 */
	private void setBlutoothScan(){
		Log.d(TAG, "setBlutoothScan...");
		new Thread(){
			
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "scan";
					setPutParameters(uriBlue);
				}
			}
		}.start();
	}
	
	/**
	 * Pairs through the AutoPair endpoint; name must already be URL-encoded, since it is put into
	 * the query string as given.
	 */
	protected void setBlutoothPare(String name,String pincode) {
		new Thread(){
			
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "device";
					value = name;
					pinValue = pincode;
					setPutParameters(urlBlueTooth);
				}
			}
		}.start();
	}
	
	/**
	 * The device comes from the removeBindName field, which the caller sets before calling;
	 * setPutParameters appends it to the RemoveBond URL.
	 */
	private void removeBind(String deviceName){
		new Thread(){
			
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					setPutParameters(uriRemoveBind);
				}
			}
		}.start();
	}

	/**
	 * Sets FM mode to 1 on the recorder; success arrives as OPENFMOK.
	 */
	private void openFM(){
		new Thread(){
			
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "mode";
					value = "1";
					setPutParameters(uriFM);
				}
			}
		}.start();
	}
	
	private void closeFM(){
		new Thread(){
			
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "mode";
					value = "0";
					setPutParameters(uriFM);
				}
			}
		}.start();
	}

	/**
	 * Parses the label text (such as "101.5"), stores it times ten in mFrequency and preferences,
	 * then PUTs it; the request reads mFrequency when it builds the URL, not the value passed in.
	 */
	private void setFrequency(String value) {
		float float1 = Float.valueOf(value);
		Log.d(TAG, "float is : "+float1);
		// Times ten and truncated to an int: "101.5" becomes 1015.
		float1*=10;
		int a = (int)float1;
		mFrequency = a;
		Log.d(TAG, "set frequency is : "+mFrequency);
		// Saved under "frequency" so onCreate can restore it next time; commit writes
		// synchronously on the main thread.
		SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = res.edit();
		editer.putInt("frequency", mFrequency);
		editer.commit();
		new Thread(){
			@Override
			public void run() {
				synchronized (LinkStereoSetActivity.this) {
					key = "frequency";
					setPutParameters(urlFrequency);
				}
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkstereoset);
		// The application context is used only for toasts, so it does not keep this activity
		// alive.
		mContext = getApplicationContext();
		from = getIntent().getStringExtra("from");
		Log.d(TAG, "from is : "+from);
		findViews();
		// Loaded after findViews; 0 means nothing saved yet, and the FM toggle then replaces it
		// with 800 (display 80.0).
		SharedPreferences res = getSharedPreferences("info", Context.MODE_PRIVATE);
		mFrequency = res.getInt("frequency", 0);
		Log.d(TAG, "mFrequency is : "+mFrequency);
	}

	/**
	 * Binds views and listeners, picks the exit control from the caller, and installs the three
	 * mode toggles that keep FM, Bluetooth scan and car AUX mutually exclusive.
	 */
	private void findViews() {
		Log.d(TAG, "findViews...");
		mFmView = (LinearLayout)findViewById(R.id.fm_view);
		mAuxLayout = (LinearLayout)findViewById(R.id.link_aux);
		mBlutoothLoadingLayout = (LinearLayout)findViewById(R.id.bluetooth_progress_layout);
		fm_item = (RelativeLayout)findViewById(R.id.kaola_fm);
		ble_item = (RelativeLayout)findViewById(R.id.blu_item);
		mBluetoothListView = (ListView)findViewById(R.id.bluetooth_list);
		mBlueToothLinkName = (TextView)findViewById(R.id.bluetooth_name);
		mBlutoothHintLayout = (RelativeLayout)findViewById(R.id.bluetooth_hint_layout);
		mBlueSwitch = (ToggleButton)findViewById(R.id.bluetooth_switch);
		mFMSwitch = (ToggleButton)findViewById(R.id.kaola_switch);
		mCarBlue = (ToggleButton)findViewById(R.id.car_blue_switch);
		mBack = (ImageView)findViewById(R.id.link_back_icon);
		customSeekBar = (CustomSeekBar)findViewById(R.id.seekBar);
		add = (ImageButton)findViewById(R.id.fm_add);
		subtract = (ImageButton)findViewById(R.id.fm_subtract);
		confirm_fm_frequency = (Button)findViewById(R.id.confirm_fm_link);
		freq = (TextView)findViewById(R.id.fm_value);
		confirm_fm_frequency.setOnClickListener(this);
		add.setOnClickListener(this);
		subtract.setOnClickListener(this);
		customSeekBar.setOnSeekBarChangeListener(new CustomSeekBarListener());
		mBlutoothList = new ArrayList<String>();
		Log.d(TAG, "mBlutoothList size is : "+mBlutoothList.size());
		mFinishButton = (Button)findViewById(R.id.jump_button);
		
		// Opened from the recorder screen: only the finish button shows and it returns result code
		// 50; otherwise the back icon returns 20 when the caller was the FM channel screen.
		if(from.equalsIgnoreCase("VideoRecorderActivity")){
			mBack.setVisibility(View.GONE);
			mFinishButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					if(from.equalsIgnoreCase("VideoRecorderActivity")){
						setResult(BACKTORECORDER, data);
					}
					LinkStereoSetActivity.this.finish();
				}
			});
		}else{
			mFinishButton.setVisibility(View.GONE);
			mBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					if(from.equalsIgnoreCase("KaolaFmActivity")){
						setResult(BACKTOCHANNEL, data);
					}
					LinkStereoSetActivity.this.finish();
				}
			});
		}
			
		// Turning Bluetooth scan mode on while FM is active only closes FM here; CLOSEFMOK then
		// opens Bluetooth because isBlueViewShow is already true.
		mBlueSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				Log.d(TAG, "blue on is : "+on);
				if(on){
					isBlueViewShow = true;
					if(isBluePlayerShow){
						isBluePlayerShow = false;
						mAuxLayout.setVisibility(View.GONE);
					}
					if(isFMViewShow){
						mFMSwitch.setToggleOff();
						mFmView.setVisibility(View.GONE);
						closeFM();
						isFMViewShow = false;
					}else{
						openRecorderBlutooth();
					}
					// Starts a fresh scan session: clears earlier results and resets the retry
					// count to 1.
					mBlutoothList.clear();
					blueCount = 1;
					allowScan = true;
					mCarBlue.setToggleOff();
					mAuxLayout.setVisibility(View.GONE);
				}else{
					closeRecorderBlutooth();
					hideBlueScan();
					allowScan = false;
					isBlueViewShow = false;
				}
			}
		});
		
		// Turning FM on while a Bluetooth mode is active only closes Bluetooth; CLOSEBLUETOOTHOK
		// then opens FM because isFMViewShow is set.
		mFMSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				Log.d(TAG, "fm on is : "+on);
				if(on){
					isFMViewShow = true;
					if(mFrequency == 0){
						mFrequency = 800;
					}
					if(isBlueViewShow||isBluePlayerShow){
						allowScan = false;
						isBlueViewShow = false;
						mBlueSwitch.setToggleOff();
						isBluePlayerShow = false;
						mCarBlue.setToggleOff();
						closeRecorderBlutooth();
						hideBlueScan();
						mAuxLayout.setVisibility(View.GONE);
					}else{
						openFM();
					}
				}else{
					closeFM();
					mFmView.setVisibility(View.GONE);
					isFMViewShow = false;
				}
			}
		});
		
		// Car AUX mode follows the same close-then-open pattern as the other toggles, and leaves
		// scan mode off.
		mCarBlue.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				Log.d(TAG, "carblue on is : "+on);
				if(on){
					isBluePlayerShow = true;
					if(isBlueViewShow){
						hideBlueScan();
						isBlueViewShow = false;
					}
					// Coming from FM, the AUX panel appears later, when OPENBLUETOOHTOK arrives
					// with isBluePlayerShow set.
					if(isFMViewShow){
						mFMSwitch.setToggleOff();
						closeFM();
						mFmView.setVisibility(View.GONE);
						isFMViewShow = false;
					}else{
						mAuxLayout.setVisibility(View.VISIBLE);
						openRecorderBlutooth();
					}
					blueCount = 1;
					allowScan = true;
					mBlueSwitch.setToggleOff();
				}else{
					closeRecorderBlutooth();
					mBlueSwitch.setToggleOff();
					isBluePlayerShow = false;
					mAuxLayout.setVisibility(View.GONE);
					allowScan = false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The loading indicator stays visible until a scan outcome hides it.
	 */
	private void showBlueScan(){
		mBlutoothLoadingLayout.setVisibility(View.VISIBLE);
		mBlutoothHintLayout.setVisibility(View.VISIBLE);
		mBluetoothListView.setVisibility(View.VISIBLE);
	}
	
	private void hideBlueScan(){
		mBlutoothLoadingLayout.setVisibility(View.GONE);
		mBlutoothHintLayout.setVisibility(View.GONE);
		mBluetoothListView.setVisibility(View.GONE);
	}

	/**
	 * Routes clicks on the mode rows, frequency steps and confirm buttons to requests; row clicks
	 * act only when that mode is already switched on.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// Scan-mode row: fetching Bluetooth status leads to GETBLUETOOTHSTATUSOK, which starts a
		// scan.
		case R.id.blu_item:
			if(isBlueViewShow){
				bitaSearch = false;
				getBlutoothStatus();
			}
			break;

		case R.id.kaola_fm:
			if(isFMViewShow){
				hideBlueScan();
				getFMStatus();
			}
			break;

		case R.id.fm_add:
			int progress1 = customSeekBar.getProgress();
			// Steps are one tenth on the display and limited to progress 0..300, that is
			// 80.0..110.0.
			if(progress1<300){
				customSeekBar.setProgress(++progress1);
				Log.d(TAG, "progress is : "+progress1);
				freq.setText(computeStringValue(progress1));
			}
			break;

		case R.id.fm_subtract:
			int progress2 = customSeekBar.getProgress();
			if(progress2>0){
				customSeekBar.setProgress(--progress2);
				freq.setText(computeStringValue(progress2));
			}
			break;

		case R.id.confirm_fm_link:
			// Sends the frequency shown on the label, so the seek bar or step buttons must be
			// moved first.
			setFrequency(freq.getText().toString());
			break;
			
		// AUX confirm: shows a progress dialog and runs status, scan and auto-pair with bitaSearch
		// set.
		case R.id.confirm_aux_link:
			if(isBluePlayerShow){
				bitaSearch = true;
				proDialog = ProgressDialog.show(this, "", "连接中");
				getBlutoothStatus();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Turns seek-bar progress into label text: 215 becomes "21.5", plus 80 gives 101.5, returned
	 * as "101.5".
	 */
	private String computeStringValue(int progress) {
		// Locale.US forces a dot separator, so Float.parseFloat below can read the result in any
		// locale.
		DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		String value = decimalFormat.format((float)progress/10);
		float f = Float.parseFloat(value);
		f = f+80;
		return String.valueOf(f);
	}
	
	/**
	 * Tapping a row pairs an unbound device through the PIN dialog, or unbinds a device marked as
	 * bound.
	 */
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Saved so the pair or unbind result in mHandler can update this row's flag.
			bindPosition = position;
			String remoteName = mBlueAdapter.getItem(position);
			if(!bluetoothBindStatus[position]){
				Log.d(TAG, "remoteName is : "+remoteName);
				try {
					carBluetoothName = URLEncoder.encode(remoteName, "UTF-8");
					Log.d(TAG, "encode bluetooth name is : "+carBluetoothName);
					createBlutoothDialog();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				removeBindName = null;
			}else{
				try {
					removeBindName = URLEncoder.encode(remoteName,"UTF-8");
					removeBind(removeBindName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Runs on a worker thread and builds its request from the shared fields key, value, pinValue
	 * and removeBindName. Each request's thread sets key, value and pinValue and calls this while
	 * holding the activity's lock, so two requests started close together keep their own values.
	 * The outcome is posted to mHandler so that all UI changes happen on the main thread.
	 */
	private void setPutParameters(String url) {
		// Called only from worker threads; every outcome is reported through mHandler messages.
		HttpURLConnection httpConn = null;
		String _url;
		try {
			StringBuilder ub = new StringBuilder();
			ub.append(url);
			_url = ub.toString();
			// Order matters: a pending unbind wins over whatever key is left from an earlier
			// request. Example: key "mode", value "1" on uriFM gives ".../FM?mode=1".
			if(!TextUtils.isEmpty(removeBindName)){
				_url += removeBindName;
			}else if(key.equals("scan")){
				_url += "/"+key;
			}else if(key.equals("device")){
				_url += "?"+key+"="+value+"&"+pinCodeHint+"="+pinValue;
				Log.d(TAG, "_url is " + _url);
			}else if(key.equalsIgnoreCase("frequency")){
				_url += "?"+key+"="+mFrequency;
			}else if(key.equalsIgnoreCase("mode")){
				_url += "?"+key+"="+value;
			}
			Log.d(TAG, "url is " + _url);
			URL url1 = new URL(_url);
			httpConn = (HttpURLConnection) url1.openConnection();
			// Scan and pairing wait up to 20 s for the recorder; other PUTs wait 5 s.
			if(key.equalsIgnoreCase("scan") || key.equals("device")){
				httpConn.setReadTimeout(20000);
				Log.d(TAG, "time is 20000");
			}else{
				httpConn.setReadTimeout(5000);
				Log.d(TAG, "time is 5000");
			}
			httpConn.setRequestMethod("PUT");
			InputStreamReader isr = new InputStreamReader(
					httpConn.getInputStream(),"UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			// The reply is expected as a single JSON line carrying at least "Code", and "Data" for
			// scans.
			String line = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(line);

			String result = " josonobj: " + jsonObj.toString() + "\r\n"
					+ "Result=" + jsonObj.getString("Code");
			Log.d(TAG, "result is： " + result);
			// Any Code other than "0" is a failure; the branches below pick the failure message
			// from key and URL in the same order as the success path.
			if (!jsonObj.getString("Code").toString().equals("0")) {
				Log.d(TAG, "fail ....");
				if(!TextUtils.isEmpty(removeBindName)){
					mHandler.obtainMessage(UNBINDFAIL).sendToTarget();
				}else if(key.equals("device")){
					mHandler.obtainMessage(SETBPAREFAIL).sendToTarget();
				}else if(key.equalsIgnoreCase("frequency")){
					mHandler.obtainMessage(SWITCHFREQUENCYFAIL).sendToTarget();
				}else if(key.equalsIgnoreCase("mode") && url.contains("FM")){
					if(value.equalsIgnoreCase("1")){
						mHandler.obtainMessage(OPENFMFAIL).sendToTarget();
					}else{
						mHandler.obtainMessage(CLOSEFMFAIL).sendToTarget();
					}
				}else if(key.equalsIgnoreCase("mode") && url.endsWith("BT")){
					if(value.equalsIgnoreCase("1")){
						Log.d(TAG, "recorder's bluetooth open fail...");
						mHandler.obtainMessage(OPENBLUEFAIL).sendToTarget();
					}else{
						Log.d(TAG, "recorder's bluetooth close fail...");
					}
				}else if(key.equalsIgnoreCase("scan")){
					Log.d(TAG, "scan fail...");
					mHandler.obtainMessage(SCANBLUETOOTHFAIL).sendToTarget();
				}else if(url.contains("AutoPair")){
					mHandler.obtainMessage(SETBPAREFAIL).sendToTarget();
				}
				return;
			}
			
			// Success dispatch; a "mode" value other than "1" or "0" posts nothing.
			if(!TextUtils.isEmpty(removeBindName)){
				Log.d(TAG, "remove "+removeBindName+" ,,ok..");
				mHandler.obtainMessage(UNBINDOK).sendToTarget();
			}else if(key.equals("device")){
				mHandler.obtainMessage(SETBPAREOK).sendToTarget();
			}else if(key.equalsIgnoreCase("frequency")){
				mHandler.obtainMessage(SWITCHFREQUENCYOK).sendToTarget();
			}else if(key.equalsIgnoreCase("mode") && url.contains("FM")){
				if(value.equalsIgnoreCase("1")){
					mHandler.obtainMessage(OPENFMOK).sendToTarget();
				}else if(value.equalsIgnoreCase("0")){
					mHandler.obtainMessage(CLOSEFMOK).sendToTarget();
				}
			}else if(key.equalsIgnoreCase("mode") && url.endsWith("BT")){
				if(value.equalsIgnoreCase("1")){
					Log.d(TAG, "recorder's bluetooth open ok...");
					mHandler.obtainMessage(OPENBLUETOOHTOK).sendToTarget();
				}else if(value.equalsIgnoreCase("0")){
					Log.d(TAG, "recorder's bluetooth close ok...");
					mHandler.obtainMessage(CLOSEBLUETOOTHOK).sendToTarget();
				}
			}else if(key.equalsIgnoreCase("scan")){
				Log.d(TAG, "scan finished...");
				// Scan data is URL-decoded before it is split into names by the handler.
				String decode = URLDecoder.decode(jsonObj.getString("Data"),"UTF-8");
				Log.d(TAG, "bluetooth lis is : " + decode);
				if(!TextUtils.isEmpty(decode)){
					mHandler.obtainMessage(SCANFROMRECORDER,decode).sendToTarget();
				}else{//第三次之后还没有搜索到，就返回扫描成功但是输出结果为空
					// After three empty replies the empty result is posted as a finished scan so
					// the UI stops waiting.
					if(blueCount == 3){
						mHandler.obtainMessage(SCANFROMRECORDER,decode).sendToTarget();
					}else{
						mHandler.obtainMessage(NOBLUETOOTHDEVICE).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			// Network or JSON errors map to the same messages as failures, except close requests
			// and frequency changes, which post nothing; scan errors feed the retry chain through
			// NOBLUETOOTHDEVICE.
			String result = "-1," + e.toString();
			Log.e(TAG, result);
			if(!TextUtils.isEmpty(removeBindName)){
				mHandler.obtainMessage(UNBINDFAIL).sendToTarget();
			}else if(!TextUtils.isEmpty(key) && key.equalsIgnoreCase("scan")){
				mHandler.obtainMessage(NOBLUETOOTHDEVICE).sendToTarget();
			}else if("device".equals(key)){
				mHandler.obtainMessage(SETBPAREFAIL).sendToTarget();
			}else if("mode".equalsIgnoreCase(key) && "1".equals(value)){
				mHandler.obtainMessage(url.contains("FM") ? OPENFMFAIL : OPENBLUEFAIL).sendToTarget();
			}
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
	}
	
	/**
	 * Performs GET status queries with an 8 s read timeout; the outcome is chosen by the URL
	 * suffix.
	 */
	private void getFromUrl(String uurl) {
		HttpURLConnection httpConn = null;
		String _url;
		_url = uurl;
		Log.d(TAG, "getFromUrl,url is " + _url);
		try {
			URL url1 = new URL(_url);
			httpConn = (HttpURLConnection) url1.openConnection();
			httpConn.setReadTimeout(8000);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			InputStreamReader isr = new InputStreamReader(
					httpConn.getInputStream(),"UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String line = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(line);

			Log.d(TAG, "jsonObj is : " + URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			if(jsonObj.getString("Code").toString().equals("0")){
				// "/BT/status" posts the "isEnabled" flag; "FM/status" also stores "freq" in
				// mFrequency before posting.
				if (uurl.endsWith("/BT/status")) {
					boolean status = jsonObj.getBoolean("isEnabled");
					Log.d(TAG, "Bluetooth status is : "+status);
					mHandler.obtainMessage(GETBLUETOOTHSTATUSOK,status).sendToTarget();
				}else if(uurl.endsWith("FM/status")){
					// Written on the worker thread and read on the main thread when GETFMSTATUSOK
					// is handled.
					mFrequency = jsonObj.getInt("freq");
					boolean open = jsonObj.getBoolean("isEnabled");
					Log.d(TAG, "obtain frequency is : "+mFrequency);
					mHandler.obtainMessage(GETFMSTATUSOK, open).sendToTarget();
				}
			}else{
				if (uurl.endsWith("/BT/status")) {
					mHandler.obtainMessage(GETBLUETOOTHSTATUSFAIL).sendToTarget();
				}else if(uurl.endsWith("FM/status")){
					mHandler.obtainMessage(GETFMSTATUSFAIL).sendToTarget();
				}
			}
		} catch (Exception e) {
			// Only Bluetooth status errors are reported; an FM status error leaves the UI
			// unchanged.
			e.printStackTrace();
			if (uurl.endsWith("/BT/status")) {
				mHandler.obtainMessage(GETBLUETOOTHSTATUSFAIL).sendToTarget();
			}
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
	}
	
/**
 * Keeps the frequency label in step with the seek bar, including changes made in code by the step
 * buttons and setFMFrequency.
 */
private final class CustomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			freq.setText(computeStringValue(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}
}
