/*
 * Screen that controls a music player on the device at RecorderConfig.IP, port 8888. It sends HTTP
 * PUT commands and HTTP GET queries, each from its own background thread. Startup is a chain of
 * requests: the changeradio request, on success, fetches the channel list; a filled list selects
 * the first channel; that success fetches the current track message. Each result is posted as an
 * integer code to mHandler on the main thread, which shows a toast, updates views or starts the
 * next request. PUT parameters pass through the shared key/value/valueChannel fields under the
 * activity lock, and getMessageHandler re-polls the track message on a delay taken from the
 * message itself.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicChannelActivity extends Activity {
	private final static String TAG = "MusicChannelActivity";
	
	/**
	 * 考拉音乐开关接口，get和put接口必须用不同的接口，否则视为收藏
	 */
	private String uriMusicSwitch = "http://" + RecorderConfig.IP + ":8888/Event/Music";
	/**
	 * CollectMusic sends a PUT to this address with key cleared, so the request carries no query
	 * string.
	 */
	private String uriMusicGetSwitch = "http://" + RecorderConfig.IP + ":8888/Music";
	/**
	 * Receives the command parameter: play, pause, next or prev.
	 */
	private String uriMusicControl = "http://" + RecorderConfig.IP + ":8888/Music/Control";
	/**
	 * getFromUrl recognises replies from this address by the "Message" suffix and expects Data as
	 * a "#"-separated string whose third field is the poll delay.
	 */
	private String uriMusicMessage = "http://" + RecorderConfig.IP + ":8888/Music/Message";
	/**
	 * ChangeChannel sends channelid=<numeric id> here.
	 */
	private String uriChangeChannel = "http://" + RecorderConfig.IP + ":8888/Music/ChangeChannel";
	/**
	 * onCreate sends changeradio=Music to this address as the first request of the screen.
	 */
	private String uriChange = "http://" + RecorderConfig.IP + ":8888/Radio";
	/**
	 * obtainChannels appends ?type=1 here. The address ends in neither "Music" nor "Message", so
	 * getFromUrl treats the reply as the channel array.
	 */
	private String uriGetChannels = "http://" + RecorderConfig.IP + ":8888/Music/GetRadioChannel";
	/**
	 * key and value are shared request state. Each request thread sets them while holding the
	 * activity lock, and setPutParameters reads them both to build the URL and to choose which
	 * result message to send.
	 */
	private String key = null;
	private String value = null;

	// 考拉音乐打开成功
	private final int OPENMUSICSUCCESS = 501;
	// 考拉音乐打开失败
	private final int OPENMUSICFAIL = 502;
	// 考拉音乐关闭成功
	private final int CLOSEMUSICSUCCESS = 503;
	// 考拉音乐关闭失败
	private final int CLOSEMUSICFAIL = 504;
	// 考拉音乐暂停成功
	private final int MUSICPAUSESUCCESS = 505;
	// 考拉音乐暂停失败
	private final int MUSICPAUSEFAIL = 506;
	// 考拉音乐播放
	private final int MUSICPLAYSUCCESS = 507;
	// 考拉音乐播放失败
	private final int MUSICPLAYFAIL = 508;
	// 考拉音乐播放下一首
	private final int MUSICNEXTSUCCESS = 509;
	// 考拉音乐播放下一首失败
	private final int MUSICNEXTFAIL = 510;
	// 考拉音乐播放前一首
	private final int MUSICBEFORESUCCESS = 511;
	// 考拉音乐播放前一首失败
	private final int MUSICBEFOREFAIL = 512;
	// 考拉音乐收藏成功
	private final int MUSICCOLLECTSUCCESS = 513;
	// 考拉音乐收藏失败
	private final int MUSICCOLLECTFAIL = 514;
	// 获得考拉音乐开关状态成功
	private final int GETMUSICSWITCH = 408;
	// 获得考拉音乐开关状态失败
	private final int GETMUSICSWITCHFAIL = 411;
	// 获得考拉音乐信息成功
	private final int GETMUSICMESSAGE = 418;
	// 获得考拉音乐信息失败
	private final int GETMUSICMESSAGEFAIL = 421;
	
	/**
	 * Chooses whether the play/pause button sends pause or play. It is written by setPutParameters
	 * on a request thread and read by the click listener on the main thread. It starts true, so
	 * the first press sends pause.
	 */
	private boolean isPlaying = true;

	// 切换音乐成功
	private final int CHANGEMUSICOK = 1001;
	// 切换音乐失败
	private final int CHANGEMUSICFAIL = 1002;
	
	/**
	 * Results of a channelid PUT. Success leads to fetching the track message for the new channel.
	 */
	private final int CHANGECHANNELOK = 1003;
	private final int CHANGECHANNELFAIL = 1004;
	
	// 周期性获取信息handler
	private final int GETNEXTMESSAGE = 2008;
	
	// 音乐频道获取成功
	private final int GETMUSICCHANNELSOK = 1971;
	// 音乐频道获取失败
	private final int GETMUSICCHAANNELSFAIL = 1972;
	
	/**
	 * Set in onCreate before any request starts, so every toast in mHandler has a context.
	 */
	private Context mContext;

	/**
	 * 控件
	 */
	private RelativeLayout mCatchLayout;
	private RelativeLayout mCollectionLayout;
	private RelativeLayout mLinkLayout;
	private ImageView mPlayBefore;
	private ImageView mPlayNext;
	private ImageView mPlayPause;
	private ImageView mCollection;
	private RelativeLayout lineOneFirst;
	private RelativeLayout lineOneSecond;
	private RelativeLayout lineOneThird;
	private RelativeLayout lineTwoFirst;
	private RelativeLayout lineTwoSecond;
	private RelativeLayout lineTwoThird;
	private RelativeLayout lineThreeFirst;
	private RelativeLayout lineThreeSecond;
	private RelativeLayout lineThreeThird;
	private TextView mChannelName;
	private TextView mProgramName;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private TextView mText4;
	private TextView mText5;
	private TextView mText6;
	private TextView mText7;
	private TextView mText8;
	private TextView mText9;
	
	private String musicName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicchannel);
		mContext = getApplicationContext();
		// findViews must run before changeMusic, because result messages from the request thread
		// update these views.
		findViews();
		changeMusic(uriChange);
		setCurrentPlayGround(11);
	}

	/**
	 * All clicks go through mListener, which switches on the view id; the nine grid cells map to
	 * channel indices 11 to 19 there.
	 */
	private void findViews() {
		// 控件
		mCatchLayout = (RelativeLayout) findViewById(R.id.catch_layout);
		mCollectionLayout = (RelativeLayout) findViewById(R.id.collection_layout);
		mLinkLayout = (RelativeLayout) findViewById(R.id.link_layout);
		mPlayBefore = (ImageView) findViewById(R.id.playbefore);
		mPlayNext = (ImageView) findViewById(R.id.playnext);
		mPlayPause = (ImageView) findViewById(R.id.play_pause);
		mCollection = (ImageView) findViewById(R.id.shoucang_icon);
		lineOneFirst = (RelativeLayout) findViewById(R.id.lineone_first);
		lineOneSecond = (RelativeLayout) findViewById(R.id.lineone_second);
		lineOneThird = (RelativeLayout) findViewById(R.id.lineone_third);
		lineTwoFirst = (RelativeLayout) findViewById(R.id.linetwo_first);
		lineTwoSecond = (RelativeLayout) findViewById(R.id.linetwo_second);
		lineTwoThird = (RelativeLayout) findViewById(R.id.linetwo_third);
		lineThreeFirst = (RelativeLayout) findViewById(R.id.linethree_fist);
		lineThreeSecond = (RelativeLayout) findViewById(R.id.linethree_second);
		lineThreeThird = (RelativeLayout) findViewById(R.id.linethree_third);
		mChannelName = (TextView) findViewById(R.id.music_type);
		mProgramName = (TextView) findViewById(R.id.music_name);
		mText1 = (TextView) findViewById(R.id.tx1);
		mText2 = (TextView) findViewById(R.id.tx2);
		mText3 = (TextView) findViewById(R.id.tx3);
		mText4 = (TextView) findViewById(R.id.tx4);
		mText5 = (TextView) findViewById(R.id.tx5);
		mText6 = (TextView) findViewById(R.id.tx6);
		mText7 = (TextView) findViewById(R.id.tx7);
		mText8 = (TextView) findViewById(R.id.tx8);
		mText9 = (TextView) findViewById(R.id.tx9);
		
		// 监听器
		mCatchLayout.setOnClickListener(mListener);
		mCollectionLayout.setOnClickListener(mListener);
		mLinkLayout.setOnClickListener(mListener);
		mPlayBefore.setOnClickListener(mListener);
		mPlayNext.setOnClickListener(mListener);
		mPlayPause.setOnClickListener(mListener);
		mCollection.setOnClickListener(mListener);
		lineOneFirst.setOnClickListener(mListener);
		lineOneSecond.setOnClickListener(mListener);
		lineOneThird.setOnClickListener(mListener);
		lineTwoFirst.setOnClickListener(mListener);
		lineTwoSecond.setOnClickListener(mListener);
		lineTwoThird.setOnClickListener(mListener);
		lineThreeFirst.setOnClickListener(mListener);
		lineThreeSecond.setOnClickListener(mListener);
		lineThreeThird.setOnClickListener(mListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 关闭考拉音乐网络请求
	 */
	private void closeMusic(final String uri) {
		// Sends switch=0. Holding the activity lock keeps other request threads from overwriting
		// key and value between setting them and choosing the result message in setPutParameters.
		new Thread() {

			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = "switch";
					value = "0";
					setPutParameters(uri);
				}
			}
		}.start();
	}
	
	/**
	 * 考拉音乐播放下一首网络请求
	 */
	private void playNext(final String uri){
		// 点击请求时移除周期性获取请求
		getMessageHandler.removeMessages(GETNEXTMESSAGE);
		// removeMessages drops only a GETNEXTMESSAGE not yet handled; a poll runnable already
		// posted with postDelayed is not removed. MUSICNEXTSUCCESS then fetches a fresh message,
		// whose delay replaces it.
		new Thread() {

			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = "command";
					value = "next";
					setPutParameters(uri);
				}
			}
		}.start();
	}
	
	/**
	 * 考拉音乐播放前一首网络请求
	 */
	private void playBefore(final String uri){
		// 点击请求时移除周期性获取请求
		getMessageHandler.removeMessages(GETNEXTMESSAGE);
		// Same pattern as playNext with value prev; success also refetches the track message.
		new Thread() {

			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = "command";
					value = "prev";
					setPutParameters(uri);
				}
			}
		}.start();
	}
	
	/**
	 * 考拉音乐播放
	 */
	private void playStart(final String uri){
		// On success setPutParameters sets isPlaying true; on a "-1" code it sets it false, so the
		// next press sends play again.
		new Thread() {

			public void run() {			
				synchronized (MusicChannelActivity.this) {
					key = "command";
					value = "play";
					setPutParameters(uri);
				}
			}
		}.start();
	}
	
	/**
	 * 考拉音乐暂停
	 */
	private void playPause(final String uri){
		// Success sets isPlaying false; a "-1" code sets it true, so the next press retries pause.
		// An exception leaves isPlaying unchanged and posts nothing.
		new Thread() {

			public void run() {			
				synchronized (MusicChannelActivity.this) {
					key = "command";
					value = "pause";
					setPutParameters(uri);
				}
			}
		}.start();
	}

	/**
	 * 打开考拉音乐开关网络请求
	 */
	private void openMusic(final String uri) {
		// Sends switch=1; mHandler calls this when a reported switch state reads "0".
		new Thread() {

			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = "switch";
					value = "1";
					setPutParameters(uri);
				}
			}
		}.start();
	}
	
	/**
	 * 考拉音乐收藏音乐
	 */
	private void CollectMusic(final String uri) {
		// Clearing key makes setPutParameters send the bare URL and report MUSICCOLLECTSUCCESS or
		// MUSICCOLLECTFAIL. value keeps whatever the last request left, but it is not read when
		// key is empty.
		new Thread() {

			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = null;
					setPutParameters(uri);
				}
			}
		}.start();
	}

	/**
	 * Parameter for key channelid, kept as a long apart from value so setPutParameters appends the
	 * number directly.
	 */
	private long valueChannel;
	
	/**
	 * 切换音乐频道
	 */
	private void ChangeChannel(int index) {
		// 频道列表未获取或所选位置超出列表时不切换
		if (channelIds == null || channelIds.length < 8 || index - 11 >= channelIds.length) {
			return;
		}
		// Grid indices start at 11, so index 11 maps to channelIds[0]. For example, 19 with nine
		// channels gives channelIds[8], while 19 with eight channels fails the bounds check above
		// and nothing is sent. The id is read here, before the thread starts.
		final long channelId = channelIds[index - 11];
		new Thread() {
			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = "channelid";
					valueChannel = channelId;
					setPutParameters(uriChangeChannel);
				}
			}
		}.start();
	}
	
	/**
	 * 切换到考拉音乐
	 */
	private void changeMusic(final String uri) {
		// First request of the screen; its CHANGEMUSICOK result starts the channel-list fetch.
		new Thread() {
			public void run() {
				synchronized (MusicChannelActivity.this) {
					key = "changeradio";
					value = "Music";
					setPutParameters(uri);
				}
			}
		}.start();
	}

	/**
	 * put请求的网络连接
	 */
	private void setPutParameters(final String url) {
		// Runs on a request thread while the caller holds the activity lock, so key, value and
		// valueChannel stay as that caller set them until the result is chosen. Builds
		// url?key=value, for example uriMusicControl + "?command=next", or url?channelid=<id>, or
		// the bare url when key is null or empty.
		HttpURLConnection conn = null;
		try {
			String _url = null;
			if (!TextUtils.isEmpty(key)) {
				if (key.equalsIgnoreCase("channelid")) {
					_url = url + "?" + key + "=" + valueChannel;
				} else {
					_url = url + "?" + key + "=" + value;
				}
			} else {
				_url = url;
			}
			Log.d(TAG, "_url is " + _url);
			URL urlM = new URL(_url);
			conn = (HttpURLConnection) urlM.openConnection();
			// Sets a read timeout of 5 seconds; no connect timeout is set here.
			conn.setReadTimeout(5000);
			conn.setRequestMethod("PUT");
			// Only the first line of the response body is read and parsed as a single JSON object
			// with a "Code" field.
			BufferedReader input = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line = input.readLine();
			input.close();
			JSONObject josonobj = new JSONObject(line);
			String result = " josonobj: " + josonobj.toString() + "\r\n"
					+ "Result=" + josonobj.getString("Code");
			Log.d(TAG, "result is： " + result);

			// 本程序中，-1表示错误，访问结果不是-1，不会产生请求错误，则不会返回。其他值（0或1）则表示正确
			if (!josonobj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "key is " +key);
				Log.d(TAG, "TextUtils.isEmpty(key) is " +TextUtils.isEmpty(key));
				// The empty-key test must come first, because the later tests call
				// key.equalsIgnoreCase. For channelid, every earlier test fails on key before
				// value is read, so a stale value does not matter.
				if (TextUtils.isEmpty(key)) {
					mHandler.obtainMessage(MUSICCOLLECTSUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("switch")
						&& value.equalsIgnoreCase("1")) {
					mHandler.obtainMessage(OPENMUSICSUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("switch")
						&& value.equalsIgnoreCase("0")) {
					mHandler.obtainMessage(CLOSEMUSICSUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("play")) {
					isPlaying = true;
					mHandler.obtainMessage(MUSICPLAYSUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("pause")) {
					isPlaying = false;
					mHandler.obtainMessage(MUSICPAUSESUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("next")) {
					mHandler.obtainMessage(MUSICNEXTSUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("prev")) {
					mHandler.obtainMessage(MUSICBEFORESUCCESS).sendToTarget();
				} else if (key.equalsIgnoreCase("changeradio")) {
					mHandler.obtainMessage(CHANGEMUSICOK).sendToTarget();
				} else if (key.equalsIgnoreCase("channelid")) {
					mHandler.obtainMessage(CHANGECHANNELOK).sendToTarget();
				}
			} else {
				Log.d(TAG, "return..");
				if (TextUtils.isEmpty(key)) {
					mHandler.obtainMessage(MUSICCOLLECTFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("switch")
						&& value.equalsIgnoreCase("1")) {
					mHandler.obtainMessage(OPENMUSICFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("switch")
						&& value.equalsIgnoreCase("0")) {
					mHandler.obtainMessage(CLOSEMUSICFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("play")) {
					// On failure the flag is set opposite to the requested state, so the button's
					// next press repeats the same command.
					isPlaying = false;
					mHandler.obtainMessage(MUSICPLAYFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("pause")) {
					isPlaying = true;
					mHandler.obtainMessage(MUSICPAUSEFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("prev")) {
					mHandler.obtainMessage(MUSICBEFOREFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("command")
						&& value.equalsIgnoreCase("next")) {
					mHandler.obtainMessage(MUSICNEXTFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("changeradio")) {
					mHandler.obtainMessage(CHANGEMUSICFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("channelid")) {
					mHandler.obtainMessage(CHANGECHANNELFAIL).sendToTarget();
				}
			}
		} catch (Exception e) {
			// A network error, a non-JSON reply or a missing Code is only logged. No handler
			// message is posted, so the screen shows no toast for it.
			String result = "-1," + e.toString();
			Log.e(TAG, result);
		} finally {
			// Runs whether the request succeeded or threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 获取考拉音乐开关状态网络请求
	 */
	private void getSwitchUrl(final String uri) {
		// getFromUrl routes the reply by the "Music" suffix to GETMUSICSWITCH or
		// GETMUSICSWITCHFAIL.
		new Thread() {
			@Override
			public void run() {
				getFromUrl(uri);
			}
		}.start();
	}
	
	/**
	 * 获取考拉音乐信息网络请求
	 */
	private void getMusicMessage(final String uri) {
		// getChannelFlag is set on the main thread before the thread starts and is read inside
		// getFromUrl; clearing it keeps ?type=1 off this request.
		getChannelFlag = false;
		new Thread() {
			@Override
			public void run() {
				getFromUrl(uri);
			}
		}.start();
	}
	
	/**
	 * Parallel arrays filled by getFromUrl from the channel list; index i in both comes from the
	 * same "id#name" filename. Both arrays are replaced whole on each list fetch.
	 */
	private long [] channelIds;
	private String [] channelNames;
	
	/**
	 * 音乐频道名称获取网络请求
	 */
	private void obtainChannels(final String uri) {
		// Makes getFromUrl append ?type=1 to the channel-list request.
		getChannelFlag = true;
		new Thread() {
			@Override
			public void run() {			
				getFromUrl(uri);
			}
		}.start();
	}
	

	/**
	 * Poll runnable currently posted on getMessageHandler, kept so that a new delay can cancel it
	 * with removeCallbacks.
	 */
	private Runnable delegate;
	/**
	 * Set on the main thread by obtainChannels and getMusicMessage, and read by getFromUrl on the
	 * request thread.
	 */
	private boolean getChannelFlag;

	/**
	 * get请求的网络连接
	 */
	private void getFromUrl(final String url) {
		// Chooses the result type from the suffix of the url argument, not of the final URL:
		// "Music" means the switch state, "Message" the track message, and anything else the
		// channel list. Code "-1" posts the failure for that type and "0" posts the data; any
		// other Code posts nothing.
		HttpURLConnection conn = null;
		try {
			String _url = null;
			if (getChannelFlag) {
				_url = url + "?type=1";
			} else {
				_url = url;
			}
			Log.d(TAG, "getFromUrl,url is "+_url);
			URL urlM = new URL(_url);
			conn = (HttpURLConnection) urlM.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			BufferedReader input = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line = input.readLine();
			input.close();
			JSONObject jsonObj = new JSONObject(line);
			// URLDecoder affects only this log line; the values handed on are used as returned.
			Log.d(TAG, "jsonObj is : " + URLDecoder.decode(jsonObj.toString(),"UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				if (url.endsWith("Music")) {
					mHandler.obtainMessage(GETMUSICSWITCHFAIL).sendToTarget();
				} else if(url.endsWith("Message")){
					mHandler.obtainMessage(GETMUSICMESSAGEFAIL).sendToTarget();
				} else {
					mHandler.obtainMessage(GETMUSICCHAANNELSFAIL).sendToTarget();
				}
			} else if (jsonObj.getString("Code").equals("0")) {
				if (url.endsWith("Music")) {
					// The switch state is read from a lowercase "data" key, while the other two
					// replies use "Data".
					String jsonstr = jsonObj.getString("data");
					Log.d(TAG, "fm music is open : " +jsonstr);
					mHandler.obtainMessage(GETMUSICSWITCH, jsonstr)
					.sendToTarget();
				} else if(url.endsWith("Message")){
					String jsonstr = jsonObj.getString("Data");
					Log.d(TAG, "music message is : " + jsonstr);
					mHandler.obtainMessage(GETMUSICMESSAGE, jsonstr)
					.sendToTarget();
					// The third "#" field must parse as a long and becomes the postDelayed delay
					// in milliseconds. For example, Data "A#B#30000" schedules the next fetch 30
					// seconds later. Fewer than three fields, or a non-number, throws after
					// GETMUSICMESSAGE was already posted, so the views update but no poll is
					// scheduled.
					long sign = Long.valueOf(jsonstr.split("#")[2]);
					// 周期性获取最新音乐信息
					getMessageHandler.obtainMessage(GETNEXTMESSAGE, Long.valueOf(sign)).sendToTarget();
				}else {
					JSONArray jsonArray = jsonObj.getJSONArray("Data");
					Log.d(TAG, "jsonarray size is : "+jsonArray.length());
					// Each filename is split on "#": field 0 is parsed as the id and field 1
					// becomes the name, so "7#Jazz" gives id 7 and name Jazz. A malformed item
					// throws mid-loop; the arrays are then already replaced but only partly
					// filled, and no result is posted.
					channelIds = new long[jsonArray.length()];
					channelNames = new String [jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject channel = (JSONObject) jsonArray.get(i);
						String fileName = channel.getString("filename");
						Log.d(TAG, "name " + i + " is : " + fileName);
						String [] parts = fileName.split("#");
						channelIds[i] = Long.parseLong(parts[0]);
						channelNames[i] = parts[1];
					}
					mHandler.obtainMessage(GETMUSICCHANNELSOK).sendToTarget();
				}
			}
		} catch (Exception e) {
			// 处理各类异常
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so it runs on the main looper and may touch
	 * views; request threads only post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 切换考拉音乐成功
			case CHANGEMUSICOK:
				Toast.makeText(mContext, "切换考拉音乐成功", Toast.LENGTH_SHORT)
				.show();
				// Second step of the startup chain; the list result then selects the first
				// channel.
				obtainChannels(uriGetChannels);
				break;

			// 切换考拉音乐失败
			case CHANGEMUSICFAIL:
				Toast.makeText(mContext, "切换考拉音乐失败", Toast.LENGTH_SHORT)
				.show();
				break;

			case CHANGECHANNELOK:
				Toast.makeText(mContext, "切换音乐电台成功", Toast.LENGTH_SHORT)
				.show();
				// After a channel change, the fresh track message also restarts polling with its
				// own delay.
				getMusicMessage(uriMusicMessage);
				break;
				
			case CHANGECHANNELFAIL:
				Toast.makeText(mContext, "切换音乐电台失败", Toast.LENGTH_SHORT)
				.show();
				break;
				
			// 打开考拉音乐成功
			case OPENMUSICSUCCESS:
				Toast.makeText(mContext, "考拉音乐打开成功", Toast.LENGTH_SHORT).show();			
				break;

			// 打开考拉音乐失败
			case OPENMUSICFAIL:
				Toast.makeText(mContext, "考拉音乐打开失败", Toast.LENGTH_SHORT)
						.show();
				break;

			// 关闭考拉音乐成功
			case CLOSEMUSICSUCCESS:
				Toast.makeText(mContext, "考拉音乐关闭成功", Toast.LENGTH_SHORT)
						.show();
				break;

			// 关闭考拉音乐失败
			case CLOSEMUSICFAIL:
				Toast.makeText(mContext, "考拉音乐关闭失败", Toast.LENGTH_SHORT)
						.show();
				break;

			// 考拉音乐暂停成功
			case MUSICPAUSESUCCESS:
				Toast.makeText(mContext, "考拉音乐暂停成功", Toast.LENGTH_SHORT)
						.show();
				mPlayPause.setBackgroundResource(R.drawable.btn_bofang1_nor);
				break;

			// 考拉音乐暂停失败
			case MUSICPAUSEFAIL:
				Toast.makeText(mContext, "考拉音乐暂停失败", Toast.LENGTH_SHORT)
						.show();
				mPlayPause.setBackgroundResource(R.drawable.btn_bofang1_nor);
				break;

			// 考拉音乐播放
			case MUSICPLAYSUCCESS:
				Toast.makeText(mContext, "考拉音乐播放成功", Toast.LENGTH_SHORT)
						.show();
				mPlayPause.setBackgroundResource(R.drawable.btn_kaola_pause_selector);
				break;

			// 考拉音乐播放失败
			case MUSICPLAYFAIL:
				Toast.makeText(mContext, "考拉音乐播放失败", Toast.LENGTH_SHORT)
						.show();
				mPlayPause.setBackgroundResource(R.drawable.btn_bofang1_nor);
				break;

			// 考拉音乐播放下一首
			case MUSICNEXTSUCCESS:
				Toast.makeText(mContext, "考拉音乐播放下一首成功", Toast.LENGTH_SHORT)
						.show();
				// The track changed, so its message is fetched now instead of waiting for the next
				// poll.
				getMusicMessage(uriMusicMessage);
				break;

			// 考拉音乐播放下一首失败
			case MUSICNEXTFAIL:
				Toast.makeText(mContext, "考拉音乐播放下一首失败", Toast.LENGTH_SHORT)
						.show();
				break;

			// 考拉音乐播放前一首
			case MUSICBEFORESUCCESS:
				Toast.makeText(mContext, "考拉音乐播放前一首成功", Toast.LENGTH_SHORT)
						.show();
				getMusicMessage(uriMusicMessage);
				break;

			// 考拉音乐播放前一首失败
			case MUSICBEFOREFAIL:
				Toast.makeText(mContext, "考拉音乐播放前一首失败", Toast.LENGTH_SHORT)
						.show();
				break;

			// 考拉音乐收藏成功
			case MUSICCOLLECTSUCCESS:
				Toast.makeText(mContext, "收藏音乐成功", Toast.LENGTH_SHORT).show();
				mCollection.setBackgroundResource(R.drawable.btn_yishoucang_nor);
				break;

			// 考拉音乐收藏失败
			case MUSICCOLLECTFAIL:
				Toast.makeText(mContext, "收藏音乐失败", Toast.LENGTH_SHORT).show();
				break;
			// 考拉音乐开关打开
			case GETMUSICSWITCH:
				// "0" means off and triggers a switch=1 request; a string ending in "1" only gets
				// a toast; any other value is ignored.
				String jsonstr = (String) msg.obj;
				if (jsonstr.equalsIgnoreCase("0")){
					// 打开考拉音乐
					openMusic(uriMusicSwitch);
					Toast.makeText(mContext, "考拉音乐关闭状态，打开", Toast.LENGTH_SHORT)
					.show();
				} else if(jsonstr.endsWith("1")){
					Toast.makeText(mContext, "考拉音乐打开状态", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			// 考拉音乐开关无法获取
			case GETMUSICSWITCHFAIL:
				Toast.makeText(mContext, "考拉音乐开关状态无法获取", Toast.LENGTH_SHORT)
				.show();
				break;	
			// 考拉音乐频道信息获取成功
			case GETMUSICMESSAGE:
				String message = (String) msg.obj;
				Log.d(TAG, "music message is : " + message);
				// Any segment ending in ".fm" supplies the channel name up to its first dot, so
				// "abc.fm" shows "abc"; with several such segments the last one wins.
				String [] test = message.split("#");
				for (int i = 0; i < test.length; i++) {
					Log.d(TAG, "position " + i + " is : "+test[i]);
					if (test[i].endsWith(".fm")) {
						mChannelName.setText(test[i].substring(0, test[i].indexOf(".")));
					} 
				}
				// The second "#" segment is the program name. A message with no "#" has no test[1]
				// and is skipped here.
				if (test.length > 1 && !TextUtils.isEmpty(test[1])) {
					mProgramName.setText(test[1]);
				}
				break;
			// 音乐频道信息获取失败
			case GETMUSICMESSAGEFAIL:
				Log.d(TAG, "obtain message fail ...");
				break;
			case GETMUSICCHANNELSOK:
				Log.d(TAG, "get channel ok..channelNames.length is ."+channelNames.length);
				// Labels are filled only for exactly 8 or 9 channels. With 8, the ninth label is
				// cleared and made non-clickable; any other count leaves the labels as they were.
				if (channelNames.length == 8) {
					mText1.setText(channelNames[0]);
					mText2.setText(channelNames[1]);
					mText3.setText(channelNames[2]);
					mText4.setText(channelNames[3]);
					mText5.setText(channelNames[4]);
					mText6.setText(channelNames[5]);
					mText7.setText(channelNames[6]);
					mText8.setText(channelNames[7]);
					mText9.setText(null);
					mText9.setClickable(false);
				} else if (channelNames.length == 9){
					mText1.setText(channelNames[0]);
					mText2.setText(channelNames[1]);
					mText3.setText(channelNames[2]);
					mText4.setText(channelNames[3]);
					mText5.setText(channelNames[4]);
					mText6.setText(channelNames[5]);
					mText7.setText(channelNames[6]);
					mText8.setText(channelNames[7]);
					mText9.setText(channelNames[8]);
				}
				// Selects the first channel, matching the initial current = 11 highlight.
				ChangeChannel(11);
				break;
			case GETMUSICCHAANNELSFAIL:
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Also created on the main thread; it holds only the polling schedule.
	 */
	private Handler getMessageHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case GETNEXTMESSAGE:
				// The delay comes from the third field of the message (see getFromUrl). The
				// runnable re-fetches the message and schedules itself again with the same delay;
				// each new delay replaces the pending runnable.
				final long delayTime = (Long)msg.obj;
				Log.d(TAG, "getmessage  " +delayTime);
				getMessageHandler.removeCallbacks(delegate);
				delegate = new Runnable() {

					@Override
					public void run() {
						// The polling ends once the screen is finishing.
						if (isFinishing()) {
							return;
						}
						Log.d(TAG, "getmessage after " +delayTime);
						getMusicMessage(uriMusicMessage);
						// getMusicMessage runs on its own thread, so this repost happens before
						// its reply arrives. When the reply's GETNEXTMESSAGE is handled,
						// removeCallbacks drops this repost and a new runnable takes its place.
						getMessageHandler.postDelayed(delegate, delayTime);
					}
				};
				getMessageHandler.postDelayed(delegate, delayTime);
				break;
			default:
				break;
			}
		};
	};


	/**
	 * Grid taps move the highlight at once, before the request's result arrives, and it stays even
	 * if ChangeChannel skips the request or the request fails.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.link_layout:
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						LinkStereoSetActivity.class);
				intent.putExtra("from", "MusicChannelActivity");
				startActivity(intent);
				break;
			case R.id.shoucang_icon:
				// Collecting uses the bare PUT to uriMusicGetSwitch; setPutParameters reports it
				// by the empty key.
				CollectMusic(uriMusicGetSwitch);
				break;
			case R.id.lineone_first:
				ChangeChannel(11);
				// previous must take the old current before current changes, so the old cell gets
				// the normal colour and the new one the highlight. Tapping the selected cell
				// resets it and then highlights it again.
				previous = current;
				current = 11;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.lineone_second:
				ChangeChannel(12);
				previous = current;
				current = 12;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.lineone_third:
				ChangeChannel(13);
				previous = current;
				current = 13;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.linetwo_first:
				ChangeChannel(14);
				previous = current;
				current = 14;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.linetwo_second:
				ChangeChannel(15);
				previous = current;
				current = 15;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.linetwo_third:
				ChangeChannel(16);
				previous = current;
				current = 16;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.linethree_fist:
				ChangeChannel(17);
				previous = current;
				current = 17;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.linethree_second:
				ChangeChannel(18);
				previous = current;
				current = 18;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.linethree_third:
				ChangeChannel(19);
				previous = current;
				current = 19;
				setPreviousPlayGround(previous);
				setCurrentPlayGround(current);
				break;
			case R.id.play_pause:
				// isPlaying tracks the last confirmed or retried state, not the player's actual
				// state.
				if (isPlaying) {
					playPause(uriMusicControl);
				} else {
					playStart(uriMusicControl);
				}
				break;
			case R.id.playbefore:
				playBefore(uriMusicControl);
				break;
			case R.id.playnext:
				playNext(uriMusicControl);
				break;
			case R.id.catch_layout:
				 intent = new Intent();
				intent.setClass(getApplicationContext(),
						MusicCatchActivity.class);
				startActivity(intent);
				break;
			case R.id.collection_layout:
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						MusicCollectionActivity.class);
				startActivity(intent);
			default:
				break;
			}
		}

	};

	/**
	 * Grid index, 11 to 19, of the highlighted cell; it starts at 11 to match the highlight set in
	 * onCreate.
	 */
	private int current = 11;
	private int previous = 11;

	/**
	 * Restores the person_bg colour of the cell for index 11 to 19; indices 11-13, 14-16 and 17-19
	 * are rows one to three. Any other value does nothing.
	 */
	private void setPreviousPlayGround(int playch) {
		switch (playch) {
		case 11:
			lineOneFirst.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 12:
			lineOneSecond.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 13:
			lineOneThird.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 14:
			lineTwoFirst.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 15:
			lineTwoSecond.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 16:
			lineTwoThird.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 17:
			lineThreeFirst.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 18:
			lineThreeSecond.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;
		case 19:
			lineThreeThird.setBackgroundColor(getResources().getColor(
					R.color.person_bg));
			break;

		default:
			break;
		}
	}

	/**
	 * Paints the cell for index 11 to 19 with comment_typ_color, using the same row mapping as
	 * setPreviousPlayGround; any other value does nothing.
	 */
	private void setCurrentPlayGround(int channel) {
		switch (channel) {
		case 11:
			lineOneFirst.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 12:
			lineOneSecond.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 13:
			lineOneThird.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 14:
			lineTwoFirst.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 15:
			lineTwoSecond.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 16:
			lineTwoThird.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 17:
			lineThreeFirst.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 18:
			lineThreeSecond.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;
		case 19:
			lineThreeThird.setBackgroundColor(getResources().getColor(
					R.color.comment_typ_color));
			break;

		default:
			break;
		}
	}

}
