/*
 * Drives a radio and music remote-control screen that talks to a recorder's HTTP server on port
 * 8888. On creation it fetches the music channel list and then the radio channel list, labels the
 * tiles with their names, and keeps the parallel id arrays for later taps. A tile tap or transport
 * button starts a worker thread that sends a PUT, or a GET for channel lists and the now-playing
 * name. That thread posts a numbered message to mHandler, which updates toasts, icons and labels
 * on the thread that created the activity. Worker requests share the key/value/valueChannel fields
 * under the activity lock, while the list and name GETs are steered by the
 * getChannelFlag/getMusic/getRadio flags.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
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

/**
 * Holds all screen state directly in fields: view references, the fetched channel arrays, the
 * highlighted tile pair and the request parameters shared with worker threads.
 */
public class KaolaFmActivity extends BaseActivity {

	protected static final String TAG = "KaolaFmActivity";

	private Context mContext;

	private View.OnClickListener mListener;

	/**
	 * Each endpoint is built once from RecorderConfig.IP at construction, so a different IP takes
	 * effect only in a newly created activity.
	 */
	private String uriChange = "http://" + RecorderConfig.IP + ":8888/Radio";
	private String uriChangeChannel = "http://" + RecorderConfig.IP + ":8888/Music/ChangeChannel";
	private String uriMusicControl = "http://" + RecorderConfig.IP + ":8888/Music/Control";
	private String uriMusicMessage = "http://" + RecorderConfig.IP + ":8888/Music/Message";
	/**
	 * One endpoint serves both lists; getFromUrl appends type=1 for music or type=2 for radio
	 * depending on the flags set by the caller.
	 */
	private String uriGetChannels = "http://" + RecorderConfig.IP + ":8888/Music/GetRadioChannel";
	
	/**
	 * The "what" codes that worker threads post to mHandler, mostly in OK/FAIL pairs; the handler
	 * switch decides which of them produce any visible effect.
	 */
	private final int CHANGECHANNELOK = 1111;
	private final int CHANGECHANNELFAIL = 1112;
	private final int CHANGENEXTOK = 1113;
	private final int CHANGENEXTFAIL = 1114;
	private final int CHANGEPRIVOUSOK = 1115;
	private final int GHANGEPRIVOUSFAIL = 1116;
	private final int PAUSEOK = 1117;
	private final int PAUSEFAIL = 1118;
	private final int STARTOK = 1119;
	private final int STARTFAIL = 1120;
	private final int CHANGEFMOK = 1121;
	private final int CHANGEFMFAIL = 1122;
	private final int GETNEWSNAMEOK = 1123;
	private final int GETNEWSNAMEFAIL = 1124;
	private final int GETCHANNELOK = 1225;
	private final int GETCHANNELFAIL = 1226;
	private final int GETALLMUSICCHANNELOK = 1227;
	private final int GETALLRADIOCHANNELOK = 1228;
	/**
	 * Request code passed to startActivityForResult when opening the link settings screen.
	 */
	private final int LINKREQUEST = 200;
	/**
	 * Handled in mHandler by showing the network error toast.
	 */
	private final int NONETWORK = 999;

	/**
	 * Filled by getFromUrl from "id#name" entries, so index i of the ids and index i of the names
	 * describe the same channel; music tile n uses index n-1.
	 */
	private long[] musicChannelIds;
	private String[] musicChannelNames;

	/**
	 * Same layout as the music arrays; radio tile n uses index n-1, and tiles 9 to 15 check the
	 * length first because the list may hold as few as 8 entries.
	 */
	private long[] radioChannelIds;
	private String[] radioChannelNames;

	private TextView mJumpCollection;
	private ImageView mlinkSetting;

	/**
	 * Labels of the eight music tiles, set from musicChannelNames once the list arrives.
	 */
	private TextView music1, music2, music3, music4, music5, music6, music7,
			music8;
	private TextView radio1, radio2, radio3, radio4, radio5, radio6, radio7,
			radio8, radio9, radio10, radio11, radio12, radio13, radio14,
			radio15;
	private ImageView mPlayBefore, mPlayNext, mPlayPause;
	private TextView mShowName;
	private ImageView music1_image, music2_image, music3_image, music4_image,
			music5_image, music6_image, music7_image, music8_image;
	private ImageView radio1_image, radio2_image, radio3_image, radio4_image,
			radio5_image, radio6_image, radio7_image, radio8_image,
			radio9_image, radio10_image, radio11_image, radio12_image,
			radio13_image, radio14_image, radio15_image;

	/**
	 * Clickable music and radio tiles; their view ids are what the click listener and
	 * changePlayBackground switch on.
	 */
	private RelativeLayout mLay1, mLay2, mLay3, mLay4, mLay5, mLay6, mLay7,
			mLay8;
	private RelativeLayout rLay1, rLay2, rLay3, rLay4, rLay5, rLay6, rLay7,
			rLay8, rLay9, rLay10, rLay11, rLay12, rLay13, rLay14, rLay15;

	/**
	 * previousPlay is the tile whose playing image must be reset, and currentPlay is the tile just
	 * tapped; both start null until the first tile tap.
	 */
	private RelativeLayout previousPlay, currentPlay;

	/**
	 * initStatus records that a tile has been tapped at least once; getChannelFlag together with
	 * getMusic or getRadio chooses the type query that getFromUrl adds.
	 */
	private boolean initStatus, getChannelFlag, getMusic, getRadio;

	/**
	 * Channel id for the next channelid request, kept apart from value because it is a long.
	 */
	private long valueChannel;

	/**
	 * Query name and value for the next PUT, written by a worker thread and read by
	 * setPutParameters inside the same synchronized block.
	 */
	private String key = null, value = null;

	/**
	 * Starts true, so the first press of the play/stop button sends pause; it flips only when the
	 * server confirms with PAUSEOK or STARTOK.
	 */
	private boolean isPlaying = true;
	/**
	 * Result code that onActivityResult recognises as a return from the link screen.
	 */
	private final int RESULTFROMLINK = 20;

	/**
	 * The order matters: the layout must be inflated before findViews looks up ids, and the views
	 * must exist before setListeners attaches to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for every toast and intent here, so none of them hold a
		// reference to the activity.
		mContext = getApplicationContext();
		setContentView(R.layout.activity_kaolafm);
		findViews();
		setListeners();
		// Starts the load chain: the music list reply triggers the radio list request from
		// mHandler, so both flag sets are never active at once.
		obtainAllMusicChannel(uriGetChannels);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only logs; no request is cancelled, so worker threads started earlier still post to mHandler
	 * after the pause.
	 */
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause...");
	};

	protected void onStop() {
		super.onStop();
	};

	/**
	 * Only logs a return from the link screen when resultCode equals RESULTFROMLINK; nothing on
	 * this screen is refreshed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("dbg", "KaolaFmActivity,onActivityResult, resultCode is : "
				+ resultCode);
		if (resultCode == RESULTFROMLINK) {
			Log.d(TAG, "back from link");
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * Binds every view field to the layout; any id missing from activity_kaolafm would leave a
	 * null that setListeners then dereferences.
	 */
	private void findViews() {
		mJumpCollection = (TextView) findViewById(R.id.link_collect);
		mlinkSetting = (ImageView) findViewById(R.id.set_connect);

		music1 = (TextView) findViewById(R.id.music_one_text);
		music2 = (TextView) findViewById(R.id.music_two_text);
		music3 = (TextView) findViewById(R.id.music_three_text);
		music4 = (TextView) findViewById(R.id.music_four_text);
		music5 = (TextView) findViewById(R.id.music_five_text);
		music6 = (TextView) findViewById(R.id.music_six_text);
		music7 = (TextView) findViewById(R.id.music_seven_text);
		music8 = (TextView) findViewById(R.id.music_eight_text);

		radio1 = (TextView) findViewById(R.id.radio_one_text);
		radio2 = (TextView) findViewById(R.id.radio_two_text);
		radio3 = (TextView) findViewById(R.id.radio_three_text);
		radio4 = (TextView) findViewById(R.id.radio_four_text);
		radio5 = (TextView) findViewById(R.id.radio_five_text);
		radio6 = (TextView) findViewById(R.id.radio_six_text);
		radio7 = (TextView) findViewById(R.id.radio_seven_text);
		radio8 = (TextView) findViewById(R.id.radio_eight_text);
		radio9 = (TextView) findViewById(R.id.radio_nine_text);
		radio10 = (TextView) findViewById(R.id.radio_ten_text);
		radio11 = (TextView) findViewById(R.id.radio_eleven_text);
		radio12 = (TextView) findViewById(R.id.radio_twelve_text);
		radio13 = (TextView) findViewById(R.id.radio_thirteen_text);
		radio14 = (TextView) findViewById(R.id.radio_fourteen_text);
		radio15 = (TextView) findViewById(R.id.radio_fifteen_text);

		mPlayBefore = (ImageView) findViewById(R.id.play_before);
		mPlayNext = (ImageView) findViewById(R.id.play_next);
		mPlayPause = (ImageView) findViewById(R.id.play_stop);
		mShowName = (TextView) findViewById(R.id.program_name);

		music1_image = (ImageView) findViewById(R.id.music_one_photo);
		music2_image = (ImageView) findViewById(R.id.music_two_photo);
		music3_image = (ImageView) findViewById(R.id.music_three_photo);
		music4_image = (ImageView) findViewById(R.id.music_four_photo);
		music5_image = (ImageView) findViewById(R.id.music_five_photo);
		music6_image = (ImageView) findViewById(R.id.music_six_photo);
		music7_image = (ImageView) findViewById(R.id.music_seven_photo);
		music8_image = (ImageView) findViewById(R.id.music_eight_photo);

		radio1_image = (ImageView) findViewById(R.id.radio_one_photo);
		radio2_image = (ImageView) findViewById(R.id.radio_two_photo);
		radio3_image = (ImageView) findViewById(R.id.radio_three_photo);
		radio4_image = (ImageView) findViewById(R.id.radio_four_photo);
		radio5_image = (ImageView) findViewById(R.id.radio_five_photo);
		radio6_image = (ImageView) findViewById(R.id.radio_six_photo);
		radio7_image = (ImageView) findViewById(R.id.radio_seven_photo);
		radio8_image = (ImageView) findViewById(R.id.radio_eight_photo);
		radio9_image = (ImageView) findViewById(R.id.radio_nine_photo);
		radio10_image = (ImageView) findViewById(R.id.radio_ten_photo);
		radio11_image = (ImageView) findViewById(R.id.radio_eleven_photo);
		radio12_image = (ImageView) findViewById(R.id.radio_twelve_photo);
		radio13_image = (ImageView) findViewById(R.id.radio_thirteen_photo);
		radio14_image = (ImageView) findViewById(R.id.radio_fourteen_photo);
		radio15_image = (ImageView) findViewById(R.id.radio_fifteen_photo);

		mLay1 = (RelativeLayout) findViewById(R.id.music_one);
		mLay2 = (RelativeLayout) findViewById(R.id.music_two);
		mLay3 = (RelativeLayout) findViewById(R.id.music_three);
		mLay4 = (RelativeLayout) findViewById(R.id.music_four);
		mLay5 = (RelativeLayout) findViewById(R.id.music_five);
		mLay6 = (RelativeLayout) findViewById(R.id.music_six);
		mLay7 = (RelativeLayout) findViewById(R.id.music_seven);
		mLay8 = (RelativeLayout) findViewById(R.id.music_eight);

		rLay1 = (RelativeLayout) findViewById(R.id.radio_one);
		rLay2 = (RelativeLayout) findViewById(R.id.radio_two);
		rLay3 = (RelativeLayout) findViewById(R.id.radio_three);
		rLay4 = (RelativeLayout) findViewById(R.id.radio_four);
		rLay5 = (RelativeLayout) findViewById(R.id.radio_five);
		rLay6 = (RelativeLayout) findViewById(R.id.radio_six);
		rLay7 = (RelativeLayout) findViewById(R.id.radio_seven);
		rLay8 = (RelativeLayout) findViewById(R.id.radio_eight);
		rLay9 = (RelativeLayout) findViewById(R.id.radio_nine);
		rLay10 = (RelativeLayout) findViewById(R.id.radio_ten);
		rLay11 = (RelativeLayout) findViewById(R.id.radio_eleven);
		rLay12 = (RelativeLayout) findViewById(R.id.radio_twelve);
		rLay13 = (RelativeLayout) findViewById(R.id.radio_thirteen);
		rLay14 = (RelativeLayout) findViewById(R.id.radio_fourteen);
		rLay15 = (RelativeLayout) findViewById(R.id.radio_fifteen);
	}

	/**
	 * A single listener serves every tile and button and dispatches on the view id, so a newly
	 * added clickable view needs both a case here and a setOnClickListener call below.
	 */
	private void setListeners() {
		mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Opens the collection screen only when the recorder check passes; otherwise it
				// shows a toast and returns before any intent is built.
				case R.id.link_collect:
					if (!isConnetRecorder()) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent collectIntent = new Intent(mContext,
							MusicCollectionActivity.class);
					startActivity(collectIntent);
					break;

				// Needs both the connection check and the bind check to pass; the "from" extra
				// tells the link screen which activity opened it.
				case R.id.set_connect:
					if (!isConnetRecorder()||!isBindRecorder()) {
						Toast.makeText(mContext,
								getResources().getString(R.string.unbind_undo),
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent linkIntent = new Intent(mContext,
							LinkStereoSetActivity.class);
					linkIntent.putExtra("from", "KaolaFmActivity");
					startActivityForResult(linkIntent, LINKREQUEST);
					break;

				// Sends the prev command; the toast and name refresh come later from mHandler when
				// the reply arrives.
				case R.id.play_before:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}
					playBefore(uriMusicControl);
					break;

				case R.id.play_next:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}
					playNext(uriMusicControl);
					break;

				// Chooses pause or play from isPlaying; the button icon changes only after the
				// server reply, not at the tap.
				case R.id.play_stop:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (isPlaying) {
						playPause(uriMusicControl);
					} else {
						playStart(uriMusicControl);
					}

					break;

				// Every tile case follows the same steps: check the connection, make sure the
				// channel ids are loaded, send the id at this tile's index, move the highlight,
				// and show the pause icon.
				case R.id.music_one:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Taps before the list has arrived, or when it holds fewer than 8 entries, do
					// nothing at all: no request and no toast.
					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[0]);
						// On the first tap both fields point at this tile, so changePlayBackground
						// resets and then re-highlights the same tile; later taps only move
						// currentPlay.
						if (!initStatus) {
							previousPlay = mLay1;
							currentPlay = mLay1;
							initStatus = true;
						} else {
							currentPlay = mLay1;
						}
						// Runs before previousPlay is updated, so the old tile gets its plain
						// image back before the new one is marked.
						changePlayBackground();
						// Remembers the tile that is now highlighted, so the next tap knows which
						// image to reset.
						previousPlay = currentPlay;
						// Shows the pause icon at once, even though the channel change is
						// confirmed only later through CHANGECHANNELOK or CHANGECHANNELFAIL.
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;

				case R.id.music_two:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[1]);
						if (!initStatus) {
							previousPlay = mLay2;
							currentPlay = mLay2;
							initStatus = true;
						} else {
							currentPlay = mLay2;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;

				case R.id.music_three:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[2]);
						if (!initStatus) {
							previousPlay = mLay3;
							currentPlay = mLay3;
							initStatus = true;
						} else {
							currentPlay = mLay3;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.music_four:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[3]);
						if (!initStatus) {
							previousPlay = mLay4;
							currentPlay = mLay4;
							initStatus = true;
						} else {
							currentPlay = mLay4;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.music_five:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[4]);
						if (!initStatus) {
							previousPlay = mLay5;
							currentPlay = mLay5;
							initStatus = true;
						} else {
							currentPlay = mLay5;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.music_six:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[5]);
						if (!initStatus) {
							previousPlay = mLay6;
							currentPlay = mLay6;
							initStatus = true;
						} else {
							currentPlay = mLay6;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.music_seven:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[6]);
						if (!initStatus) {
							previousPlay = mLay7;
							currentPlay = mLay7;
							initStatus = true;
						} else {
							currentPlay = mLay7;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.music_eight:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainMusic()) {
						ChangeChannel(musicChannelIds[7]);
						if (!initStatus) {
							previousPlay = mLay8;
							currentPlay = mLay8;
							initStatus = true;
						} else {
							currentPlay = mLay8;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;

				// Radio tiles follow the music pattern but read radioChannelIds and are gated by
				// hasObtainRadio.
				case R.id.radio_one:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[0]);
						if (!initStatus) {
							previousPlay = rLay1;
							currentPlay = rLay1;
							initStatus = true;
						} else {
							currentPlay = rLay1;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;

				case R.id.radio_two:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[1]);
						if (!initStatus) {
							previousPlay = rLay2;
							currentPlay = rLay2;
							initStatus = true;
						} else {
							currentPlay = rLay2;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;

				case R.id.radio_three:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[2]);
						if (!initStatus) {
							previousPlay = rLay3;
							currentPlay = rLay3;
							initStatus = true;
						} else {
							currentPlay = rLay3;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_four:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[3]);
						if (!initStatus) {
							previousPlay = rLay4;
							currentPlay = rLay4;
							initStatus = true;
						} else {
							currentPlay = rLay4;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_five:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[4]);
						if (!initStatus) {
							previousPlay = rLay5;
							currentPlay = rLay5;
							initStatus = true;
						} else {
							currentPlay = rLay5;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_six:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[5]);
						if (!initStatus) {
							previousPlay = rLay6;
							currentPlay = rLay6;
							initStatus = true;
						} else {
							currentPlay = rLay6;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_seven:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[6]);
						if (!initStatus) {
							previousPlay = rLay7;
							currentPlay = rLay7;
							initStatus = true;
						} else {
							currentPlay = rLay7;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_eight:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio()) {
						ChangeChannel(radioChannelIds[7]);
						if (!initStatus) {
							previousPlay = rLay8;
							currentPlay = rLay8;
							initStatus = true;
						} else {
							currentPlay = rLay8;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				// Tiles 9 to 15 also check the array length, because hasObtainRadio only
				// guarantees 8 entries; with 10 ids, tiles 9 and 10 work and tiles 11 to 15 do
				// nothing.
				case R.id.radio_nine:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 8) {
						ChangeChannel(radioChannelIds[8]);
						if (!initStatus) {
							previousPlay = rLay9;
							currentPlay = rLay9;
							initStatus = true;
						} else {
							currentPlay = rLay9;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_ten:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 9) {
						ChangeChannel(radioChannelIds[9]);
						if (!initStatus) {
							previousPlay = rLay10;
							currentPlay = rLay10;
							initStatus = true;
						} else {
							currentPlay = rLay10;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_eleven:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 10) {
						ChangeChannel(radioChannelIds[10]);
						if (!initStatus) {
							previousPlay = rLay11;
							currentPlay = rLay11;
							initStatus = true;
						} else {
							currentPlay = rLay11;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_twelve:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 11) {
						ChangeChannel(radioChannelIds[11]);
						if (!initStatus) {
							previousPlay = rLay12;
							currentPlay = rLay12;
							initStatus = true;
						} else {
							currentPlay = rLay12;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_thirteen:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 12) {
						ChangeChannel(radioChannelIds[12]);
						if (!initStatus) {
							previousPlay = rLay13;
							currentPlay = rLay13;
							initStatus = true;
						} else {
							currentPlay = rLay13;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_fourteen:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 13) {
						ChangeChannel(radioChannelIds[13]);
						if (!initStatus) {
							previousPlay = rLay14;
							currentPlay = rLay14;
							initStatus = true;
						} else {
							currentPlay = rLay14;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				case R.id.radio_fifteen:
					if (!isConnetRecorder) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.link_recorder_kaola),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (hasObtainRadio() && radioChannelIds.length > 14) {
						ChangeChannel(radioChannelIds[14]);
						if (!initStatus) {
							previousPlay = rLay15;
							currentPlay = rLay15;
							initStatus = true;
						} else {
							currentPlay = rLay15;
						}
						changePlayBackground();
						previousPlay = currentPlay;
						mPlayPause.setBackgroundResource(R.drawable.kala_pause);
					}

					break;
				}
			}

		};

		// Registration must follow findViews; each view listed here reaches the switch above
		// through its id.
		mlinkSetting.setOnClickListener(mListener);
		mJumpCollection.setOnClickListener(mListener);
		mLay1.setOnClickListener(mListener);
		mLay2.setOnClickListener(mListener);
		mLay3.setOnClickListener(mListener);
		mLay4.setOnClickListener(mListener);
		mLay5.setOnClickListener(mListener);
		mLay6.setOnClickListener(mListener);
		mLay7.setOnClickListener(mListener);
		mLay8.setOnClickListener(mListener);
		rLay1.setOnClickListener(mListener);
		rLay2.setOnClickListener(mListener);
		rLay3.setOnClickListener(mListener);
		rLay4.setOnClickListener(mListener);
		rLay5.setOnClickListener(mListener);
		rLay6.setOnClickListener(mListener);
		rLay7.setOnClickListener(mListener);
		rLay8.setOnClickListener(mListener);
		rLay9.setOnClickListener(mListener);
		rLay10.setOnClickListener(mListener);
		rLay11.setOnClickListener(mListener);
		rLay12.setOnClickListener(mListener);
		rLay13.setOnClickListener(mListener);
		rLay14.setOnClickListener(mListener);
		rLay15.setOnClickListener(mListener);
		mPlayBefore.setOnClickListener(mListener);
		mPlayNext.setOnClickListener(mListener);
		mPlayPause.setOnClickListener(mListener);
	}

	/**
	 * Resets the image of previousPlay to its plain drawable and then sets the "_play" drawable on
	 * currentPlay; both fields must be non-null, which every tile case ensures before calling.
	 */
	private void changePlayBackground() {
		// The first switch restores the idle image; radio tiles 9 to 15 share one generic idle
		// drawable.
		switch (previousPlay.getId()) {

		case R.id.music_one:
			music1_image.setBackgroundResource(R.drawable.oumei);
			break;

		case R.id.music_two:
			music2_image.setBackgroundResource(R.drawable.jingdianjinqu);
			break;

		case R.id.music_three:
			music3_image.setBackgroundResource(R.drawable.liuxingjingdian);
			break;

		case R.id.music_four:
			music4_image.setBackgroundResource(R.drawable.liushengsuiyue);
			break;

		case R.id.music_five:
			music5_image.setBackgroundResource(R.drawable.nianqingliuxing);
			break;

		case R.id.music_six:
			music6_image.setBackgroundResource(R.drawable.aiqing);
			break;

		case R.id.music_seven:
			music7_image.setBackgroundResource(R.drawable.liuxing);
			break;

		case R.id.music_eight:
			music8_image.setBackgroundResource(R.drawable.gudianjiaoxiang);
			break;

		case R.id.radio_one:
			radio1_image.setBackgroundResource(R.drawable.news);
			break;

		case R.id.radio_two:
			radio2_image.setBackgroundResource(R.drawable.gaoxiao);
			break;

		case R.id.radio_three:
			radio3_image.setBackgroundResource(R.drawable.qinggan);
			break;

		case R.id.radio_four:
			radio4_image.setBackgroundResource(R.drawable.keji);
			break;

		case R.id.radio_five:
			radio5_image.setBackgroundResource(R.drawable.finance);
			break;

		case R.id.radio_six:
			radio6_image.setBackgroundResource(R.drawable.military);
			break;

		case R.id.radio_seven:
			radio7_image
					.setBackgroundResource(R.drawable.xiangshengpingshu);
			break;

		case R.id.radio_eight:
			radio8_image.setBackgroundResource(R.drawable.car);
			break;

		case R.id.radio_nine:
			radio9_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		case R.id.radio_ten:
			radio10_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		case R.id.radio_eleven:
			radio11_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		case R.id.radio_twelve:
			radio12_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		case R.id.radio_thirteen:
			radio13_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		case R.id.radio_fourteen:
			radio14_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		case R.id.radio_fifteen:
			radio15_image.setBackgroundResource(R.drawable.ic_diantainor);
			break;

		}

		// Runs after the reset, so when previous and current are the same tile, that tile ends up
		// with its playing image.
		switch (currentPlay.getId()) {

		case R.id.music_one:
			music1_image.setBackgroundResource(R.drawable.oumei_play);
			break;

		case R.id.music_two:
			music2_image.setBackgroundResource(R.drawable.jingdianjinqu_play);
			break;

		case R.id.music_three:
			music3_image.setBackgroundResource(R.drawable.liuxingjingdian_play);
			break;

		case R.id.music_four:
			music4_image.setBackgroundResource(R.drawable.liushengsuiyue_play);
			break;

		case R.id.music_five:
			music5_image.setBackgroundResource(R.drawable.nianqingliuxing_play);
			break;

		case R.id.music_six:
			music6_image.setBackgroundResource(R.drawable.aiqing_play);
			break;

		case R.id.music_seven:
			music7_image.setBackgroundResource(R.drawable.liuxing_play);
			break;

		case R.id.music_eight:
			music8_image.setBackgroundResource(R.drawable.gudianjiaoxiang_play);
			break;

		case R.id.radio_one:
			radio1_image.setBackgroundResource(R.drawable.news_play);
			break;

		case R.id.radio_two:
			radio2_image.setBackgroundResource(R.drawable.gaoxiao_play);
			break;

		case R.id.radio_three:
			radio3_image.setBackgroundResource(R.drawable.qinggan_play);
			break;

		case R.id.radio_four:
			radio4_image.setBackgroundResource(R.drawable.keji_play);
			break;

		case R.id.radio_five:
			radio5_image.setBackgroundResource(R.drawable.finance_play);
			break;

		case R.id.radio_six:
			radio6_image.setBackgroundResource(R.drawable.military_play);
			break;

		case R.id.radio_seven:
			radio7_image
					.setBackgroundResource(R.drawable.xiangshengpingshu_play);
			break;

		case R.id.radio_eight:
			radio8_image.setBackgroundResource(R.drawable.car_play);
			break;

		case R.id.radio_nine:
			radio9_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		case R.id.radio_ten:
			radio10_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		case R.id.radio_eleven:
			radio11_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		case R.id.radio_twelve:
			radio12_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		case R.id.radio_thirteen:
			radio13_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		case R.id.radio_fourteen:
			radio14_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		case R.id.radio_fifteen:
			radio15_image.setBackgroundResource(R.drawable.ic_diantaibofang);
			break;

		}
	}

	/**
	 * True only with at least 8 radio ids; a list of 7 gives false, so every radio tile stays
	 * inert until a longer list arrives.
	 */
	private boolean hasObtainRadio() {
		boolean flag = false;
		if (radioChannelIds != null && radioChannelIds.length > 7) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Music taps are allowed only once at least 8 ids have loaded.
	 */
	private boolean hasObtainMusic() {
		boolean flag = false;
		if (musicChannelIds != null && musicChannelIds.length > 7) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Sends command=next on a new thread; each of these helpers sets the shared fields and sends
	 * the request inside one locked block.
	 */
	private void playNext(final String url) {
		new Thread() {

			@Override
			public void run() {
				// Locking the activity makes the field writes and the request that reads them one
				// unit, so two quick taps cannot mix one tap's key with the other's value.
				synchronized (KaolaFmActivity.this) {
					key = "command";
					value = "next";
					setPutParameters(url);
				}
			}

		}.start();
	}

	/**
	 * Same as playNext with command=prev; success is reported as CHANGEPRIVOUSOK.
	 */
	private void playBefore(final String url) {

		new Thread() {

			@Override
			public void run() {
				synchronized (KaolaFmActivity.this) {
					key = "command";
					value = "prev";
					setPutParameters(url);
				}
			}

		}.start();
	}

	/**
	 * Sends command=play; a reply of STARTOK sets isPlaying back to true.
	 */
	private void playStart(final String url) {
		new Thread() {

			@Override
			public void run() {
				synchronized (KaolaFmActivity.this) {
					key = "command";
					value = "play";
					setPutParameters(url);
				}
			}

		}.start();
	}

	/**
	 * Sends command=pause; a reply of PAUSEOK sets isPlaying to false and switches the button
	 * icon.
	 */
	private void playPause(final String url) {
		new Thread() {

			@Override
			public void run() {
				synchronized (KaolaFmActivity.this) {
					key = "command";
					value = "pause";
					setPutParameters(url);
				}
			}

		}.start();
	}

	/**
	 * Sends changeradio=FM to the given url; the reply becomes CHANGEFMOK or CHANGEFMFAIL in
	 * mHandler.
	 */
	private void changeFM(final String url) {
		new Thread() {

			@Override
			public void run() {
				synchronized (KaolaFmActivity.this) {
					key = "changeradio";
					value = "FM";
					setPutParameters(url);
				}
			}

		}.start();
	}

	/**
	 * The channel parameter is used inside the anonymous thread, which Java allows because it is
	 * never reassigned.
	 */
	private void ChangeChannel(long channel) {
		new Thread() {

			@Override
			public void run() {
				synchronized (KaolaFmActivity.this) {
					key = "channelid";
					// The id goes in valueChannel, not value, and setPutParameters chooses
					// valueChannel because the key is channelid.
					valueChannel = channel;
					setPutParameters(uriChangeChannel);
				}
			}

		}.start();
	}

	/**
	 * Builds the query from the shared key, value and valueChannel fields and sends it as a PUT.
	 * It then posts one OK or FAIL message to mHandler, chosen by the same key/value pair. It runs
	 * on a worker thread, which sets those fields and calls this while holding the activity lock,
	 * so each request and its message keep their own pair.
	 */
	private void setPutParameters(String url) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			// With key "command" and value "next" the url becomes
			// ".../Music/Control?command=next"; with key "channelid" and valueChannel 12 it
			// becomes ".../Music/ChangeChannel?channelid=12".
			if (!TextUtils.isEmpty(key)) {
			    if(key.equalsIgnoreCase("channelid")){
			        url = url + "?" + key + "=" + valueChannel;
			    }else{
	                url = url + "?" + key + "=" + value;
			    }
			}
			Log.d(TAG, "_url is " + url);
			URL urlM = new URL(url);
			connection = (HttpURLConnection) urlM.openConnection();
			// Waits at most 5 seconds for the reply; a timeout throws and ends in the catch below.
			connection.setReadTimeout(5000);
			connection.setRequestMethod("PUT");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			// Only the first line of the body is parsed, so the server's JSON must arrive on one
			// line.
			String jsonString = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			result = " josonobj: " + jsonObj.toString() + "\r\n" + "Result"
					+ "=" + jsonObj.getString("Code");
			Log.d(TAG, "result is : " + result);
			// A Code of "-1" is the only failure reply; it posts the FAIL code for the current
			// key/value pair and returns before the OK branch.
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				if (key.equalsIgnoreCase("channelid")) {
					mHandler.obtainMessage(CHANGECHANNELFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("changeradio")) {
					mHandler.obtainMessage(CHANGEFMFAIL).sendToTarget();
				} else if (key.equalsIgnoreCase("command")) {
					if (value.equalsIgnoreCase("pause")) {
						mHandler.obtainMessage(PAUSEFAIL).sendToTarget();
					} else if (value.equalsIgnoreCase("play")) {
						mHandler.obtainMessage(STARTFAIL).sendToTarget();
					} else if (value.equalsIgnoreCase("prev")) {
						mHandler.obtainMessage(GHANGEPRIVOUSFAIL).sendToTarget();
					} else if (value.equalsIgnoreCase("next")) {
						mHandler.obtainMessage(CHANGENEXTFAIL).sendToTarget();
					}
				}
				return;
			}

			// Any Code other than "-1" counts as success here, including values other than "0".
			if (key.equalsIgnoreCase("channelid")) {
				mHandler.obtainMessage(CHANGECHANNELOK).sendToTarget();
			} else if (key.equalsIgnoreCase("changeradio")) {
				mHandler.obtainMessage(CHANGEFMOK).sendToTarget();
			} else if (key.equalsIgnoreCase("command")) {
				if (value.equalsIgnoreCase("pause")) {
					mHandler.obtainMessage(PAUSEOK).sendToTarget();
				} else if (value.equalsIgnoreCase("play")) {
					mHandler.obtainMessage(STARTOK).sendToTarget();
				} else if (value.equalsIgnoreCase("prev")) {
					mHandler.obtainMessage(CHANGEPRIVOUSOK).sendToTarget();
				} else if (value.equalsIgnoreCase("next")) {
					mHandler.obtainMessage(CHANGENEXTOK).sendToTarget();
				}
			}

		} catch (Exception e) {
			result = "-1" + "," + e.toString();
			Log.e(TAG, result);
		} finally {
			// Runs on both success and error paths, so the connection is always released.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Clears getChannelFlag on the calling thread before the worker starts, so getFromUrl sends
	 * the url with no type query and takes its Message branch.
	 */
	private void getNameMessage(String url) {
		getChannelFlag = false;
		new Thread() {

			@Override
			public void run() {
				getFromUrl(url);
			}

		}.start();
	}

	/**
	 * Sets the flags for a music list fetch before starting the thread; getFromUrl reads them to
	 * add type=1 and to fill the music arrays.
	 */
	private void obtainAllMusicChannel(String url) {

		getChannelFlag = true;
		getMusic = true;
		getRadio = false;
		new Thread() {
			@Override
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	/**
	 * Same as the music fetch with type=2; mHandler calls it only after the music list has been
	 * handled.
	 */
	private void obtainAllRadioChannel(String url) {

		getChannelFlag = true;
		getMusic = false;
		getRadio = true;
		new Thread() {
			@Override
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	/**
	 * Sets only getChannelFlag, so the type query and the target arrays depend on whichever of
	 * getMusic or getRadio was last set.
	 */
	private void obtainChannels(String url) {

		getChannelFlag = true;
		new Thread() {
			@Override
			public void run() {
				getFromUrl(url);
			}
		}.start();
	}

	/**
	 * Runs on a worker thread, fetches one JSON reply with GET, and turns it into a handler
	 * message: the now-playing name for urls ending in "Message", otherwise a parsed channel list.
	 */
	private void getFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			// the request url gets the channel type; url itself is kept for the endsWith checks below
			String _url = url;
    		// getMusic wins when both are set; with getChannelFlag false, _url stays exactly as
    		// passed in.
    		if (getChannelFlag && getMusic) {
                _url = url + "?type=1";
            } else if(getChannelFlag && getRadio){
                _url = url + "?type=2";
            }
			Log.d(TAG, "getFromUrl,url is " + _url);
			URL urlM = new URL(_url);
			connection = (HttpURLConnection) urlM.openConnection();
			// Allows 10 seconds, twice the PUT timeout, before the read fails into the catch.
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			// As with the PUT, only the first line of the body is parsed as the JSON object.
			String jsonString = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			// Decoding is done only for the log output; jsonObj itself is not changed.
			Log.d(TAG, "jsonObj is : " + URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			// On "-1" the failure code depends on the url: GETNEWSNAMEFAIL for the message
			// endpoint and GETCHANNELFAIL for anything else.
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				if (url.endsWith("Message")) {
					mHandler.obtainMessage(GETNEWSNAMEFAIL).sendToTarget();
				} else {
					mHandler.obtainMessage(GETCHANNELFAIL).sendToTarget();
				}

				return;
			} else if (jsonObj.getString("Code").equals("0")) {
				if (url.endsWith("Message")) {
					// The now-playing data is passed as msg.obj, and mHandler splits it on "#".
					String data = jsonObj.getString("Data");
					Log.d(TAG, "music message is : " + data);
					mHandler.obtainMessage(GETNEWSNAMEOK, data).sendToTarget();
				} else {
					JSONArray arr = jsonObj.getJSONArray("Data");
					Log.d(TAG, "jsonarray size is : " + arr.length());
					// An empty list posts a message with what 0, which matches no case in
					// mHandler; for the music list this also means the radio fetch is never
					// started.
					if (arr.length() == 0) {
						mHandler.obtainMessage().sendToTarget();
						return;
					}
					// The arrays are replaced before the loop fills them, so taps that arrive
					// during parsing see the new, partly filled arrays.
					if (getMusic) {
						musicChannelIds = new long[arr.length()];
						musicChannelNames = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							String aa = ((JSONObject) arr.get(i))
									.getString("filename");
							Log.d(TAG, "name " + i + " is : " + aa);
							// Each filename is "id#name": "101#News" gives id 101 and name "News";
							// an entry with no "#" or a non-numeric id throws into the catch,
							// leaving the rest of the arrays at 0 and null and posting no OK.
							String[] bb = aa.split("#");
							musicChannelIds[i] = Long.parseLong(bb[0]);
							musicChannelNames[i] = bb[1];
						}
						// Only after every entry has parsed does the OK message go out, which
						// leads mHandler to label the tiles and start the radio fetch.
						mHandler.obtainMessage(GETALLMUSICCHANNELOK)
								.sendToTarget();
					} else if (getRadio) {
						radioChannelIds = new long[arr.length()];
						radioChannelNames = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							String aa = ((JSONObject) arr.get(i))
									.getString("filename");
							Log.d(TAG, "name " + i + " is : " + aa);
							String[] bb = aa.split("#");
							radioChannelIds[i] = Long.parseLong(bb[0]);
							radioChannelNames[i] = bb[1];
						}
						mHandler.obtainMessage(GETALLRADIOCHANNELOK)
								.sendToTarget();
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}

	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * that thread's looper and can safely touch views posted from worker threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a confirmed channel change it fetches the now-playing name, which comes back
			// as GETNEWSNAMEOK.
			case CHANGECHANNELOK:
				Toast.makeText(mContext, R.string.change_ok,
						Toast.LENGTH_SHORT).show();
				getNameMessage(uriMusicMessage);
				break;

			case CHANGECHANNELFAIL:
				Toast.makeText(mContext, R.string.change_fail,
						Toast.LENGTH_SHORT).show();
				break;

			case NONETWORK:
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_SHORT).show();
				break;

			// Next and previous confirmations refresh the program name and show the pause icon,
			// because the server is now playing.
			case CHANGENEXTOK:
				Toast.makeText(mContext, R.string.next_ok, Toast.LENGTH_SHORT)
						.show();
				getNameMessage(uriMusicMessage);
				mPlayPause.setBackgroundResource(R.drawable.kala_pause);
				break;

			case CHANGENEXTFAIL:
				Toast.makeText(mContext, R.string.next_fail, Toast.LENGTH_SHORT)
						.show();
				break;

			case CHANGEPRIVOUSOK:
				Toast.makeText(mContext, R.string.pre_ok, Toast.LENGTH_SHORT)
						.show();
				getNameMessage(uriMusicMessage);
				mPlayPause.setBackgroundResource(R.drawable.kala_pause);
				break;

			case GHANGEPRIVOUSFAIL:
				Toast.makeText(mContext, R.string.pre_fail, Toast.LENGTH_SHORT)
						.show();
				break;

			// isPlaying changes only here and in STARTOK, so the play/stop button follows the
			// server's confirmed state, not the tap.
			case PAUSEOK:
				isPlaying = false;
				Toast.makeText(mContext, R.string.pause_ok, Toast.LENGTH_SHORT)
						.show();
				mPlayPause.setBackgroundResource(R.drawable.kaola_play);
				break;

			case PAUSEFAIL:
				Toast.makeText(mContext, R.string.pause_fail, Toast.LENGTH_SHORT)
						.show();
				break;

			// Playback confirmed: the next press of the button will send pause again.
			case STARTOK:
				Toast.makeText(mContext, R.string.play_ok, Toast.LENGTH_SHORT)
						.show();
				isPlaying = true;
				mPlayPause.setBackgroundResource(R.drawable.kala_pause);
				break;
			case STARTFAIL:
				Toast.makeText(mContext, R.string.play_fail, Toast.LENGTH_SHORT)
						.show();
				break;

			// The name data is "something#title" and the part after the first "#" is shown; the
			// label keeps its old text when that part is empty.
			case GETNEWSNAMEOK:
				String name = (String) msg.obj;
				Log.d(TAG, "music message is : " + name);
				String[] aa = name.split("#");
				if(!TextUtils.isEmpty(aa[1])){
					mShowName.setText(aa[1]);
				}
				break;

			// Labels the eight music tiles only when at least 8 names arrived, then always starts
			// the radio list fetch, which chains the two loads.
			case GETALLMUSICCHANNELOK:
				Log.d(TAG, "get all music channel ok.chanal name length is :."
						+ musicChannelNames.length);
				if (musicChannelNames.length >= 8) {
					music1.setText(musicChannelNames[0]);
					music2.setText(musicChannelNames[1]);
					music3.setText(musicChannelNames[2]);
					music4.setText(musicChannelNames[3]);
					music5.setText(musicChannelNames[4]);
					music6.setText(musicChannelNames[5]);
					music7.setText(musicChannelNames[6]);
					music8.setText(musicChannelNames[7]);
				}
				obtainAllRadioChannel(uriGetChannels);
				break;

			// Tiles 1 to 8 are labelled only when at least 8 names arrived; tiles 9 to 15 are
			// labelled one by one as the list is long enough, so with 10 names tiles 11 to 15 keep
			// their layout text.
			case GETALLRADIOCHANNELOK:
				Log.d(TAG, "get all radio channel ok.chanal name length is :."
						+ radioChannelNames.length);
				if (radioChannelNames.length >= 8) {
					radio1.setText(radioChannelNames[0]);
					radio2.setText(radioChannelNames[1]);
					radio3.setText(radioChannelNames[2]);
					radio4.setText(radioChannelNames[3]);
					radio5.setText(radioChannelNames[4]);
					radio6.setText(radioChannelNames[5]);
					radio7.setText(radioChannelNames[6]);
					radio8.setText(radioChannelNames[7]);
					// Each guard matches the length check in the click cases, so a tile shows a
					// name exactly when tapping it can send an id.
					if (radioChannelNames.length > 8) radio9.setText(radioChannelNames[8]);
					if (radioChannelNames.length > 9) radio10.setText(radioChannelNames[9]);
					if (radioChannelNames.length > 10) radio11.setText(radioChannelNames[10]);
					if (radioChannelNames.length > 11) radio12.setText(radioChannelNames[11]);
					if (radioChannelNames.length > 12) radio13.setText(radioChannelNames[12]);
					if (radioChannelNames.length > 13) radio14.setText(radioChannelNames[13]);
					if (radioChannelNames.length > 14) radio15.setText(radioChannelNames[14]);
				}
				break;

			}
		};
	};
}
