/*
 * Shows the files stored on a connected recorder in four tabs (lock, shot, loop and picture), each
 * backed by one HTTP list request to port 8888 at RecorderConfig.IP. A tab click sets one of four
 * selection flags, shows the loading view and starts a worker thread that reads the JSON reply,
 * groups its entries into TimeRecorder objects holding RecorderVideo items, and posts the result
 * to myHandler, which updates the adapter on the handler's thread. The worker checks the selection
 * flags before posting a list or an empty result, so a reply for a tab the user has already left
 * is dropped. Thumbnail downloads in the grid adapters are cancelled on a tab switch, when the
 * fragment is hidden, and when a stop broadcast arrives. onAttach stores the context and link
 * status, onCreateView binds the views, and onActivityCreated builds the adapter, starts the
 * lock-tab request and registers the receiver that onDestroy unregisters.
 */
package com.drarono.lecargemproj.fragment;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.FileManagerFragmentActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.adapter.GridAdapter;
import com.drarono.lecargemproj.adapter.RecorderVideosAdapter;
import com.drarono.lecargemproj.datastructure.RecorderVideo;
import com.drarono.lecargemproj.datastructure.TimeRecorder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecorderFragment extends Fragment {
	public static final String TAG = "RecorderFragment";
	private Context mContext;
	private ListView mListview;
	private RelativeLayout showLoading;
	private RelativeLayout noFile;
	private List<TimeRecorder> mTimeList;
	private RecorderVideosAdapter mAdatper;
	private TextView mLockText;
	private TextView mLoopText;
	private TextView mPictureText;
	private TextView mShotText;
	private TextView currentTab;
	private TextView previousTab;
	
	private LinearLayout noLinkRecorderLayout;
	/**
	 * Read from FileManagerFragmentActivity in onAttach and false for any other host; initView
	 * uses it to choose between the file list and the no-link layout.
	 */
	private boolean hasLinkRecorder;

	/**
	 * Message codes for myHandler. The OBTAINSORT codes carry the parsed List<TimeRecorder> in
	 * msg.obj, NOFILE shows the empty view, and OBTAINERROR clears the shown list.
	 */
	private final int NOFILE = 345;
	private final int OBTAINSORTLOCK = 346;
	private final int OBTAINSORTLOOP = 347;
	private final int OBTAINSORTPICTURE = 348;
	private final int OBTAINSORTSHOT = 349;
	private final int DEALERROR = 350;
	private final int OBTAINERROR = 351;
	
	private RelativeLayout showNoTitleLayout;

	/**
	 * Selection flags for the four tabs. The set*Status methods leave exactly one of them true,
	 * and performClickInfo briefly clears them all. Clicks on a tab whose flag is already true are
	 * ignored, and the worker thread reads these flags to decide whether to post its result.
	 */
	private boolean isSortLock;
	private boolean isSortLoop;
	private boolean isSortPic;
	private boolean isShort;
	
	// File list addresses on the recorder's server
	private String urlSortLock = "http://" + RecorderConfig.IP + ":8888/FileList/SortedLock";
	/**
	 * The last path segment of each URL is what getHtmlByGet and isCurrentTab match with endsWith,
	 * so renaming a path also means changing those checks.
	 */
	private String urlSortLoop = "http://" + RecorderConfig.IP + ":8888/FileList/SortedLoop";
	private String urlSortPic = "http://" + RecorderConfig.IP + ":8888/FileList/SortedPic";
	private String urlShort = "http://" + RecorderConfig.IP + ":8888/FileList/SortedShot";

	/**
	 * Get RecoderVideoAdapter
	 */
	public RecorderVideosAdapter getmAdatper() {
		return mAdatper;
	}

	/**
	 * Set small controller layout
	 */
	public void setSmallControl(boolean hasSmallControl) {
		// Only valid after onActivityCreated, because mAdatper is still null before it.
		mAdatper.setSmallControl(hasSmallControl);
	}

	/**
	 * Called before connect so that the reply to the request that follows passes the flag check in
	 * getHtmlByGet.
	 */
	private void setLockStatus() {
		isSortLock = true;
		isSortLoop = false;
		isSortPic = false;
		isShort = false;
	}

	private void setLoopStatus() {
		isSortLock = false;
		isSortLoop = true;
		isSortPic = false;
		isShort = false;
	}

	private void setPictureStatus() {
		isSortLock = false;
		isSortLoop = false;
		isSortPic = true;
		isShort = false;
	}

	private void setShortStatus() {
		isSortLock = false;
		isSortLoop = false;
		isSortPic = false;
		isShort = true;
	}

	/**
	 * Matches the URL suffix against the flag of the selected tab. For example, a reply from
	 * ".../SortedPic" while isSortLoop is true gives false, so its NOFILE message is not sent.
	 */
	private boolean isCurrentTab(String url) {
		return (url.endsWith("SortedLock") && isSortLock)
				|| (url.endsWith("SortedLoop") && isSortLoop)
				|| (url.endsWith("SortedPic") && isSortPic)
				|| (url.endsWith("SortedShot") && isShort);
	}

	/**
	 * Click the current tab again to reload its data
	 */
	public void performClickInfo() {
		// The flag is cleared first because the click listener returns early when the clicked tab
		// is already selected. performClick then repeats the full switch and request. If no flag
		// is set, nothing is reloaded.
		if (isSortLock) {
			// when it's true set it false and click the text to get data from the recorder
			isSortLock = false;
			mLockText.performClick();
		} else if (isShort) {
			isShort = false;
			mShotText.performClick();
		} else if (isSortLoop) {
			isSortLoop = false;
			mLoopText.performClick();
		} else if (isSortPic) {
			isSortPic = false;
			mPictureText.performClick();
		}
	}

	/**
	 * The NOFILE case hides only the loading view and leaves the list hidden, so the empty view
	 * stands alone.
	 */
	private void showLoading() {
		showLoading.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
	}

	private void endLoading() {
		showLoading.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
	}

	/**
	 * Tab listeners
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recorder_lockvideo:
				if (isSortLock) {
					return;
				} else {
					// stop load thumbnail of recorder's videos
					noFile.setVisibility(View.GONE);
					stopDownLoadThumbnail();

					// The old tab returns to item_color and the new one takes comment_typ_color.
					// Afterwards previousTab equals currentTab, so the next click recolors this
					// tab.
					previousTab.setTextColor(getResources().getColor(
							R.color.item_color));
					currentTab = mLockText;
					currentTab.setTextColor(getResources().getColor(
							R.color.comment_typ_color));
					previousTab = currentTab;
					
					showLoading();
					setLockStatus();
					connect(urlSortLock);
				}
				break;
			case R.id.short_video:
				if (isShort) {
					return;
				} else {
					// stop load thumbnail of recorder's videos
					noFile.setVisibility(View.GONE);
					stopDownLoadThumbnail();

					previousTab.setTextColor(getResources().getColor(
							R.color.item_color));
					currentTab = mShotText;
					currentTab.setTextColor(getResources().getColor(
							R.color.comment_typ_color));
					previousTab = currentTab;
					
					showLoading();
					setShortStatus();
					connect(urlShort);
				}
				break;
			case R.id.loop_video:
				if (isSortLoop) {
					return;
				} else {
					// stop load thumbnail of recorder's videos
					noFile.setVisibility(View.GONE);
					stopDownLoadThumbnail();

					previousTab.setTextColor(getResources().getColor(
							R.color.item_color));
					currentTab = mLoopText;
					currentTab.setTextColor(getResources().getColor(
							R.color.comment_typ_color));
					previousTab = currentTab;
					
					showLoading();
					setLoopStatus();
					connect(urlSortLoop);
				}
				break;
			case R.id.recorder_photo:
				if (isSortPic) {
					return;
				} else {
					// stop load thumbnail of recorder's videos
					noFile.setVisibility(View.GONE);
					stopDownLoadThumbnail();

					previousTab.setTextColor(getResources().getColor(
							R.color.item_color));
					currentTab = mPictureText;
					currentTab.setTextColor(getResources().getColor(
							R.color.comment_typ_color));
					previousTab = currentTab;
					
					showLoading();
					setPictureStatus();
					connect(urlSortPic);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment. All
	 * view and adapter updates from worker threads are routed through it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOFILE:
				showLoading.setVisibility(View.GONE);
				noFile.setVisibility(View.VISIBLE);
				break;
			case OBTAINSORTLOCK:
				endLoading();
				// The list from the worker replaces mTimeList, so a later OBTAINERROR clears the
				// list that is currently displayed.
				mTimeList = (List<TimeRecorder>) msg.obj;
				Log.d(TAG, "mTimeList size is : " + mTimeList.size());
				mAdatper.setShotVideo(false);
				mAdatper.setVideoList(mTimeList);
				if (mTimeList.size() > 0) {
					noLinkRecorderLayout.setVisibility(View.GONE);
					noFile.setVisibility(View.GONE);
				}
				break;
			case OBTAINSORTLOOP:
				endLoading();
				mTimeList = (List<TimeRecorder>) msg.obj;
				Log.d(TAG, "mTimeList size is : " + mTimeList.size());
				mAdatper.setShotVideo(false);
				mAdatper.setVideoList(mTimeList);
				if (mTimeList.size() > 0) {
					noLinkRecorderLayout.setVisibility(View.GONE);
					noFile.setVisibility(View.GONE);
				}
				break;
			case OBTAINSORTPICTURE:
				endLoading();
				mTimeList = (List<TimeRecorder>) msg.obj;
				Log.d(TAG, "mTimeList size is : " + mTimeList.size());
				mAdatper.setShotVideo(false);
				mAdatper.setVideoList(mTimeList);
				if (mTimeList.size() > 0) {
					noLinkRecorderLayout.setVisibility(View.GONE);
					noFile.setVisibility(View.GONE);
				}
				break;
			case OBTAINSORTSHOT:
				endLoading();
				mTimeList = (List<TimeRecorder>) msg.obj;
				Log.d(TAG, "mTimeList size is : " + mTimeList.size());
				// Only the shot tab passes true here. The other three list tabs tell the adapter
				// they are not showing shot videos.
				mAdatper.setShotVideo(true);
				mAdatper.setVideoList(mTimeList);
				if (mTimeList.size() > 0) {
					noLinkRecorderLayout.setVisibility(View.GONE);
					noFile.setVisibility(View.GONE);
				}
				break;
			case DEALERROR:
				endLoading();
				Toast.makeText(mContext, "返回异常错误", Toast.LENGTH_SHORT).show();
				break;
			// Sent for any exception during a request, whichever tab it belongs to. With nothing
			// loaded yet, mTimeList is null and only the adapter refresh runs.
			case OBTAINERROR:
				endLoading();
				if (mTimeList != null) {
					mTimeList.clear();
				}
				mAdatper.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView...");
		View view = inflater.inflate(R.layout.fragment_recorder, container,
				false);
		initView(view);
		return view;
	}

	/**
	 * Initial custom views
	 */
	private void initView(View view) {
		// The lookups must run before the fields are used by the listener, the handler or
		// onHiddenChanged.
		mListview = (ListView) view.findViewById(R.id.recorder_listView);
		showLoading = (RelativeLayout) view.findViewById(R.id.show_load);
		noFile = (RelativeLayout) view.findViewById(R.id.no_files);
		mLockText = (TextView) view.findViewById(R.id.recorder_lockvideo);
		mShotText = (TextView) view.findViewById(R.id.short_video);
		mLoopText = (TextView) view.findViewById(R.id.loop_video);
		mPictureText = (TextView) view.findViewById(R.id.recorder_photo);
		noLinkRecorderLayout = (LinearLayout) view
				.findViewById(R.id.no_link_recorder_layout);
		showNoTitleLayout = (RelativeLayout) view.findViewById(R.id.show_title_layout);
		// Without a linked recorder, the no-link layout is shown and the title layout is hidden.
		if (hasLinkRecorder) {
			noLinkRecorderLayout.setVisibility(View.GONE);
		} else {
			noLinkRecorderLayout.setVisibility(View.VISIBLE);
			showNoTitleLayout.setVisibility(View.GONE);
		}

		mLockText.setOnClickListener(mListener);
		mShotText.setOnClickListener(mListener);
		mLoopText.setOnClickListener(mListener);
		mPictureText.setOnClickListener(mListener);

		// Both tab fields start on the lock tab, which matches the lock request that
		// onActivityCreated starts.
		currentTab = mLockText;
		previousTab = mLockText;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated...");
		// The adapter exists only from this point on, which is why stopDownLoadThumbnail checks
		// mAdatper for null.
		mAdatper = new RecorderVideosAdapter(mContext);
		mListview.setAdapter(mAdatper);
		setLockStatus();
		connect(urlSortLock);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drarono.stop.download");
		// Registered on the host activity and paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(StopDownLoadReceiver, intentFilter);
	}

	/**
	 * Start a thread to get recorder data
	 */
	private void connect(final String url) {
		// Each call starts its own thread and never cancels earlier ones, so requests for
		// different tabs can overlap. The selection flags decide which result reaches the screen.
		new Thread() {
			public void run() {
				getHtmlByGet(url);
			};
		}.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach...");
		// The application context is kept for the adapter and the toasts, so it does not depend on
		// the activity instance.
		mContext = activity.getApplicationContext();
		if (activity instanceof FileManagerFragmentActivity) {
			hasLinkRecorder = ((FileManagerFragmentActivity) activity)
					.getLinkRecorderStatus();
			Log.d(TAG, "hasLinkRecorder is ; " + hasLinkRecorder);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onActivityCreated.
		getActivity().unregisterReceiver(StopDownLoadReceiver);
	}

	/**
	 * Runs on a worker thread. The expected reply is a JSON object with a "Code" and a "Data"
	 * array of groups, each with a "date" and a "List" of entries holding Name, Time, Type, Size
	 * and Lock. Code "-1" leads to NOFILE, "0" is parsed, and any other Code posts no message.
	 */
	public void getHtmlByGet(String _url) {
		Log.d(TAG, "getHtmlByGet,_url is " + _url);
		HttpURLConnection con = null;
		BufferedReader buffer = null;

		try {
			URL url = new URL(_url);
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(30 * 1000);
			con.setRequestMethod("GET");
			con.connect();
			// 获取返回的数据
			buffer = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			// Only the first line of the body is read, so the whole JSON object must arrive on a
			// single line.
			String btest = buffer.readLine();
			Log.d(TAG, "reader" + buffer.toString());
			buffer.close();

			JSONObject jsonObj = new JSONObject(btest);
			Log.d(TAG, "jsonObj is : "
					+ URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			// getString also accepts a numeric Code and returns its text, so both -1 and "-1" take
			// this path.
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				if (isCurrentTab(_url))
					myHandler.obtainMessage(NOFILE).sendToTarget();
				return;
			} else {
				if (jsonObj.getString("Code").equals("0")) {
					JSONArray jsArray = jsonObj.getJSONArray("Data");
					Log.d(TAG, "jsArray is " + jsArray);
					Log.d(TAG, "jsArray size is : " + jsArray.length());
					// An empty Data array counts as no files and produces no list message.
					if (jsArray.length() == 0) {
						if (isCurrentTab(_url))
							myHandler.obtainMessage(NOFILE).sendToTarget();
						return;
					}

					// the list to be set to adapter
					List<TimeRecorder> mTimeList;
					// Every branch builds one TimeRecorder per Data group, holding its date and
					// the group's videos in reply order. Empty groups after the first are kept as
					// empty TimeRecorders.
					if (_url.endsWith("SortedLock")) {
						mTimeList = new ArrayList<TimeRecorder>();
						// traves the whole response data
						for (int i = 0; i < jsArray.length(); i++) {
							// An entry that is not a JSON object fails the cast. The exception is
							// caught below and ends as OBTAINERROR.
							JSONObject jo = (JSONObject) jsArray.opt(i);
							Log.d(TAG, "jo is " + jo.toString());
							JSONArray singleArray = jo.getJSONArray("List");
							// When the first group's List is empty, the whole reply is treated as
							// no files, even if later groups have entries. For example, groups
							// [d1: [], d2: [x]] give NOFILE.
							if (i == 0 && singleArray.length() == 0) {
								if (isCurrentTab(_url))
									myHandler.obtainMessage(NOFILE)
											.sendToTarget();
								return;
							}
							String data = jo.getString("date");
							ArrayList<RecorderVideo> timeSigList = new ArrayList<RecorderVideo>();
							// traves the single array data and make up a video
							// with it
							for (int j = 0; j < singleArray.length(); j++) {
								JSONObject jsonA = singleArray
										.getJSONObject(j);
								String name = jsonA.getString("Name");
								// Time arrives URL-encoded and is decoded before setData stores
								// it.
								String time = URLDecoder.decode(
										jsonA.getString("Time"), "UTF-8");
								int type = jsonA.getInt("Type");
								long size = jsonA.getLong("Size");
								int lockStatus = jsonA.getInt("Lock");
								RecorderVideo a = new RecorderVideo();
								a.setName(name);
								a.setData(time);
								a.setType(type);
								a.setLock(lockStatus);
								a.setSize(size);
								timeSigList.add(a);
							}

							TimeRecorder aa = new TimeRecorder();
							aa.setmCurrentTime(data);
							aa.setmVideos(timeSigList);
							mTimeList.add(aa);
						}

						// The list is posted only if the lock tab is still selected. Otherwise the
						// parsed result is dropped.
						if (isSortLock) {
							myHandler.obtainMessage(OBTAINSORTLOCK, mTimeList)
									.sendToTarget();
						}

					} else if (_url.endsWith("SortedLoop")) {
						// The loop branch has no first-group check. The reply [d1: [], d2: [x]]
						// here gives two groups, the first of them empty.
						mTimeList = new ArrayList<TimeRecorder>();
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jo = (JSONObject) jsArray.opt(i);
							Log.d(TAG, "jo is " + jo.toString());
							JSONArray singleArray = jo.getJSONArray("List");
							String data = jo.getString("date");
							ArrayList<RecorderVideo> timeSigList = new ArrayList<RecorderVideo>();
							for (int j = 0; j < singleArray.length(); j++) {
								JSONObject jsonA = singleArray
										.getJSONObject(j);
								String name = jsonA.getString("Name");
								String time = URLDecoder.decode(
										jsonA.getString("Time"), "UTF-8");
								int type = jsonA.getInt("Type");
								long size = jsonA.getLong("Size");
								int lockStatus = jsonA.getInt("Lock");
								RecorderVideo a = new RecorderVideo();
								a.setName(name);
								a.setData(time);
								a.setType(type);
								a.setLock(lockStatus);
								a.setSize(size);
								timeSigList.add(a);
							}

							TimeRecorder aa = new TimeRecorder();
							aa.setmCurrentTime(data);
							aa.setmVideos(timeSigList);
							mTimeList.add(aa);
						}

						// As in the other branches, the result is dropped if the loop tab was left
						// while this request was running.
						if (isSortLoop) {
							myHandler.obtainMessage(OBTAINSORTLOOP, mTimeList)
									.sendToTarget();
						}

					} else if (_url.endsWith("SortedPic")) {
						mTimeList = new ArrayList<TimeRecorder>();

						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jo = (JSONObject) jsArray.opt(i);
							Log.d(TAG, "jo is " + jo.toString());
							JSONArray singleArray = jo.getJSONArray("List");
							Log.d(TAG,
									"singleArray length is : "
											+ singleArray.length());
							// In case the response direct return OK with no
							// list,just show the no file view
							if (i == 0 && singleArray.length() == 0) {
								if (isCurrentTab(_url))
									myHandler.obtainMessage(NOFILE)
											.sendToTarget();
								return;
							}
							String data = jo.getString("date");

							ArrayList<RecorderVideo> timeSigList = new ArrayList<RecorderVideo>();

							for (int j = 0; j < singleArray.length(); j++) {
								JSONObject jsonA = singleArray
										.getJSONObject(j);
								String name = jsonA.getString("Name");
								String time = URLDecoder.decode(
										jsonA.getString("Time"), "UTF-8");
								int type = jsonA.getInt("Type");
								long size = jsonA.getLong("Size");
								int lockStatus = jsonA.getInt("Lock");
								RecorderVideo a = new RecorderVideo();
								a.setName(name);
								a.setData(time);
								a.setType(type);
								a.setLock(lockStatus);
								a.setSize(size);
								timeSigList.add(a);
							}
							TimeRecorder aa = new TimeRecorder();
							aa.setmCurrentTime(data);
							aa.setmVideos(timeSigList);
							mTimeList.add(aa);
						}
						if (isSortPic) {// 返回的是按时间处理后的图片.
							myHandler.obtainMessage(OBTAINSORTPICTURE,
									mTimeList).sendToTarget();
						}
					} else if (_url.endsWith("SortedShot")) {
						// The shot branch follows the lock and picture parsing, including the
						// empty-first-group rule.
						mTimeList = new ArrayList<TimeRecorder>();
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jo = (JSONObject) jsArray.opt(i);
							Log.d(TAG, "jo is " + jo.toString());
							JSONArray singleArray = jo.getJSONArray("List");
							Log.d(TAG, "singleArray.length() is : "
									+ singleArray.length());
							// In case the response direct return OK with no
							// list,just show the no file view
							if (i == 0 && singleArray.length() == 0) {
								if (isCurrentTab(_url))
									myHandler.obtainMessage(NOFILE)
											.sendToTarget();
								return;
							}
							String data = jo.getString("date");
							ArrayList<RecorderVideo> timeSigList = new ArrayList<RecorderVideo>();
							for (int j = 0; j < singleArray.length(); j++) {
								JSONObject jsonA = singleArray
										.getJSONObject(j);
								String name = jsonA.getString("Name");
								String time = URLDecoder.decode(
										jsonA.getString("Time"), "UTF-8");
								int type = jsonA.getInt("Type");
								long size = jsonA.getLong("Size");
								int lockStatus = jsonA.getInt("Lock");
								RecorderVideo a = new RecorderVideo();
								a.setName(name);
								a.setData(time);
								a.setType(type);
								a.setLock(lockStatus);
								a.setSize(size);
								timeSigList.add(a);
							}

							TimeRecorder aa = new TimeRecorder();
							aa.setmCurrentTime(data);
							aa.setmVideos(timeSigList);
							mTimeList.add(aa);
						}

						if (isShort) {
							myHandler.obtainMessage(OBTAINSORTSHOT, mTimeList)
									.sendToTarget();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure here, such as no connection, a read timeout, bad JSON or a missing key,
			// ends in OBTAINERROR.
			e.printStackTrace();
			myHandler.obtainMessage(OBTAINERROR).sendToTarget();
		} finally {
			// The connection is released whether the request succeeded, returned early or threw.
			if (con != null)
				con.disconnect();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d(TAG, "onHiddenChanged is : " + hidden);
		// Hiding the fragment only cancels thumbnail tasks. Showing it while DraroNoApplication
		// reports no recorder connection hides the loading view and shows a toast. Showing it
		// while connected starts no new request.
		if (hidden || DraroNoApplication.isConnetRecorder()) {
			if (hidden)
				stopDownLoadThumbnail();
		} else {
			showLoading.setVisibility(View.GONE);
			Toast.makeText(mContext, "请连接记录仪", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stop the adapters' thumbnail loading tasks
	 */
	private void stopDownLoadThumbnail() {
		// The null checks allow this to run before onActivityCreated has built the adapter or
		// before any grid adapters exist. Every grid adapter's tasks are cancelled.
		if (mAdatper != null) {
			List<GridAdapter> mGridAdapers = mAdatper.getmGridAdapers();
			if (mGridAdapers != null) {
				for (int k = 0; k < mGridAdapers.size(); k++) {
					mGridAdapers.get(k).cancelAllTasks();
				}
			}
		}
	}
	
	/**
	 * A broadcast receiver registered on the activity like this runs onReceive on the main thread,
	 * so cancelling the tasks here happens on the same thread as the tab switches.
	 */
	public BroadcastReceiver StopDownLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			Log.d(TAG, "action is : " + mAction);
			if (mAction.endsWith("com.drarono.stop.download")) {
				stopDownLoadThumbnail();
			}
		}
	};

}
