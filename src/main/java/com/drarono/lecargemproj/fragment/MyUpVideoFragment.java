/*
 * Shows the videos the current user has shared, fetched through the shared LeCarModelLoader, and
 * lets the user play, share, comment on or like each one. Android calls onCreateView, which runs
 * initView, before onActivityCreated, so the list, login tip and empty layout exist before
 * request() starts the first fetch. Whether the login tip or the list is visible comes from
 * UserStatus.ISLOGIN, checked on every resume and on each login broadcast. A like or comment posts
 * to the server and, when it succeeds, calls request() again to reload the list. The broadcast
 * receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.drarono.lecargemproj.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.ShareCenter;
import com.drarono.lecargemproj.VideoDetailActivity;
import com.drarono.lecargemproj.adapter.UpVideoAdapter;
import com.drarono.lecargemproj.constants.ShareConfig;
import com.drarono.lecargemproj.datastructure.FoundUpVideoData;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.StringUtils;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我分享的视频
 * 
 */
public class MyUpVideoFragment extends BaseFragment implements View.OnClickListener,
		UpVideoAdapter.OnUpVideoItemClickListener, ShareCenter.OnShareItemClickListener {
	
	/**
	 * Log tag passed to every Slog call in this class and its inner listeners.
	 */
	public static final String TAG = "MyUpVideoFragment";

	public MyUpVideoFragment() {

	}

	private ShareCenter shareCenter;

	private RelativeLayout mNoShareLayout;

	/**
	 * Optional; when it is null the list callbacks skip the notification, otherwise they send it
	 * message 102 after every finished load.
	 */
	private Handler mHandler;

	/**
	 * 设置消息handler
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private Activity mActivity;

	/**
	 * Set by share() just before the share panel opens and read back in OnShareItemClick, so it
	 * holds the last row whose share button was tapped.
	 */
	private FoundUpVideoData videoDataClicked;

	private UpVideoAdapter mAdapter;

	private ListView mListView;

	/**
	 * Same list instance the adapter shows, so a click position maps to the same item; it stays
	 * null until the first non-empty response.
	 */
	private List<FoundUpVideoData> datas;

	private View tipSpace;// 用户没登录的时候显示

	private LeCarModelLoader loader;

	public final String pageName = "MyUpVideo";

	/**
	 * Holds list positions, not video ids, of likes that succeeded while this fragment instance
	 * lives; contains() matches the boxed position by value.
	 */
	private ArrayList<Integer> mySupportedVideo = new ArrayList<Integer>();// 记录我赞过的

	/**
	 * Position of the like request in flight, -1 before any; SupportVideoListener adds it to
	 * mySupportedVideo on success.
	 */
	private int supportVideoPosition = -1;

	/**
	 * True from the moment a like is sent until either SupportVideoListener callback runs, so only
	 * one like request is pending at a time.
	 */
	private boolean isSupporting = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// The loader and share center must exist before request() and any click handler run, so
		// they are created first.
		loader = LeCarModelLoader.getInstance(mActivity);
		shareCenter = new ShareCenter(mActivity, false);
		shareCenter.setOnShareItemClickListener(this);

		// Fetches whether or not the user is logged in; checkUserStatus decides what is visible.
		request();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bitauto.intent.action.LOGIN_SUCCESS");
		// Registered on the host activity; the matching unregister is in onDestroy.
		getActivity().registerReceiver(loginSuccess, intentFilter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checked on every resume so the view switches after returning from LoginActivity.
		checkUserStatus();

	}
	
	/**
	 * Only swaps the login tip and the list; the no-share layout is left to the response
	 * callbacks.
	 */
	private void checkUserStatus(){
		if(!UserStatus.ISLOGIN){
			tipSpace.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			tipSpace.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_upvideo, container, false);
		initView(view);
		return view;
	}

	@Override
	public String getPageName() {
		return pageName;
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.upvideo_listView);
		mAdapter = new UpVideoAdapter(getActivity());
		mAdapter.setUpVideoItemClickListener(this);
		mListView.setAdapter(mAdapter);
		this.tipSpace = view.findViewById(R.id.login_tip);
		tipSpace.findViewById(R.id.login_button).setOnClickListener(this);
		mNoShareLayout = (RelativeLayout) view.findViewById(R.id.no_share_content);
	}

	/**
	 * 初始化listview数据
	 * 
	 * @param mList
	 */
	protected void initListData(List<FoundUpVideoData> mList) {
		// Passes the list to the adapter and keeps the same reference in datas, then refreshes the
		// rows.
		mAdapter.setListVideo(mList);
		this.datas = mList;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(loginSuccess);
	}

	/**
	 * 网络请求
	 */
	private void request() {
		// Posts the user-info parameters; the parsed list arrives in a new MyResponseListener on
		// each call.
		loader.addRequest(FoundUpVideoData.class, "http://api.videoapp.example/VideoService.svc/GetVideoByCondition",
				ParametersUtil.getUserInfo(), new MyResponseListener());
	}

	/**
	 * 网络请求接口
	 * 
	 */
	private final class MyResponseListener implements
			JsonModelRequest.ResponseListener<FoundUpVideoData> {

		@Override
		public void onResponse(String uri, List<FoundUpVideoData> data) {
			Slog.i(TAG, "ZC 获取我分享的视频，data.size():" + (data == null ? 0 : data.size()));
			// A null or empty result hides the list and shows the no-share layout; a non-empty one
			// hides that layout and fills the adapter, while list visibility itself stays with
			// checkUserStatus.
			if (data != null && data.size() > 0) {
				Slog.d(TAG, "data size is : " + data.size());
				mNoShareLayout.setVisibility(View.GONE);
				initListData(data);
			} else {
				mListView.setVisibility(View.GONE);
				mNoShareLayout.setVisibility(View.VISIBLE);
			}

			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 102;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onErrorResponse() {
			// Handled like an empty result: the list is hidden and the no-share layout is shown.
			mListView.setVisibility(View.GONE);
			mNoShareLayout.setVisibility(View.VISIBLE);
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 102;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onUpVideoItemClick(int position, View v) {

		// The position comes from the adapter, which was given this same list in initListData.
		FoundUpVideoData data = datas.get(position);

		switch (v.getId()) {
		// Each of the four handled buttons acts only when the item's status equals 10; any other
		// status shows a toast instead.
		case R.id.layout_playvideo:
			// 播放视频按钮点击
			if (data.getStatus() == 10) {
				String url = data.getPageUrl();
				Intent intent = new Intent(getActivity(),
						VideoDetailActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);

			} else {
				ToastUtils.showToast(getActivity(),
						R.string.alert_video_uploading_invisible);
			}
			break;
		case R.id.img_fenxiang_my_share:
			// 分享按钮点击
			if (data.getStatus() == 10) {
				share(data);
			} else {
				ToastUtils.showToast(getActivity(),
						R.string.alert_video_uploading_yet);
			}
			break;
		case R.id.layout_comment:
			// 评论视频按钮点击
			if (data.getStatus() == 10) {
				commentVideo(datas.get(position));

			} else {
				ToastUtils.showToast(getActivity(),
						R.string.alert_video_uploading_yet);
			}
			break;
		case R.id.layout_dianzan:
			// 赞视频按钮点击
			if (data.getStatus() == 10) {
				// A position already liked gets an "already liked" toast; while a like is pending,
				// another tap is dropped without feedback.
				if (mySupportedVideo.contains(position)) {
					ToastUtils.showToast(mActivity, "您已经赞过了~");
				} else {
					if(!isSupporting){
						isSupporting = true;
						supportVideoPosition = position;
						supportVideo(datas.get(position));	
					}
				}
			} else {
				ToastUtils.showToast(getActivity(),
						R.string.alert_video_uploading_yet);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnShareItemClick(ShareCenter.ShareMedia media) {
		Slog.i(TAG, "ZC OnShareItemClick:" + media);
		ShareConfig config = new ShareConfig();
		// Built from the row stored by share(); content is empty, shareType is fixed at 5 and the
		// user name is read from preferences.
		config.title = videoDataClicked.getDescription();
		config.content = "";
		config.videoUrl = getShareVideoContent(videoDataClicked.getVideoId());
		config.shareType = 5;
		config.user = PreferencesUtil.getCurrentInstance().getString("UserName");

		shareCenter.share(media, config, mPostListener);
	}
	
	private String getShareVideoContent(int videoId){
		return shareCenter.getShareVideoContent(videoId);
	}

	/**
	 * click事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			Intent login = new Intent(getActivity(), LoginActivity.class);
			// Starts the login screen in a new task.
			login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(login);
			break;
		default:
			break;
		}
	}

	private void supportVideo(FoundUpVideoData foundUpVideoData) {
		// Base parameters plus UserName and VideoId are turned into JSON and posted; the reply
		// goes to SupportVideoListener.
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("UserName", UserStatus.USERNAME);
		params.put("VideoId", foundUpVideoData.getVideoId());
		JSONObject beanJson = JsonParseUtil.beanParseToString(params);

		loader.addRequest(Result.class, "http://api.videoapp.example/VideoService.svc/SupportVideo",
				beanJson, new SupportVideoListener());
	}

	private void commentVideo(FoundUpVideoData foundUpVideoData) {
		CommentVideoDialog dialog = new CommentVideoDialog(mActivity, foundUpVideoData);
		Window dialogWindow = dialog.getWindow();
		// The window attributes are changed before show(), so the dialog opens full height and
		// centered.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private class SupportVideoListener implements JsonModelRequest.ResponseListener<Result> {

		@Override
		public void onResponse(String uri, List<Result> data) {
			Slog.i(TAG, "ZC 视频点赞---onResponse---uri:" + uri);
			// Cleared before the result is checked, so an empty or failed reply also allows
			// another like.
			isSupporting = false;
			if (data != null && data.size() != 0) {
				Result r = data.get(0);
				int status = r.getStatus();
				// A status of 1 or more counts as success: the position is recorded, the list
				// reloads and a toast is shown. With status 0 only a log line is written, the
				// position is not recorded and the user can try again.
				if (status >= 1) {
					Slog.i(TAG, "ZC 视频点赞---onResponse---成功");
					mySupportedVideo.add(supportVideoPosition);
					request();
					ToastUtils.showToast(mActivity, "点赞成功");
				} else {
					Slog.i(TAG, "ZC 视频点赞---onResponse---失败");
				}
			} else {
				Slog.i(TAG, "ZC 视频点赞---onResponse---返回数据空");
			}
		}

		@Override
		public void onErrorResponse() {
			Slog.i(TAG, "ZC 视频点赞---onErrorResponse---");
			isSupporting = false;
		}
	}

	private class CommentVideoListener implements JsonModelRequest.ResponseListener<Result> {

		@Override
		public void onResponse(String uri, List<Result> data) {
			Slog.i(TAG, "ZC 视频评论---onResponse---uri:" + uri);
			if (data != null && data.size() != 0) {
				Result r = data.get(0);
				int status = r.getStatus();
				if (status >= 1) {
					Slog.i(TAG, "ZC 视频评论---onResponse---成功");
					// On success the list reloads so the new comment shows up, then the keyboard
					// is hidden.
					request();
					ToastUtils.showToast(mActivity, "评论成功");
					hideKeyBoard();
				} else {
					Slog.i(TAG, "ZC 视频评论---onResponse---失败");
				}
			} else {
				Slog.i(TAG, "ZC 视频评论---onResponse---返回数据空");
			}

		}

		@Override
		public void onErrorResponse() {
			Slog.i(TAG, "ZC 视频评论---onErrorResponse---");
		}
	}

	/**
	 * 评论视频dialog
	 * 
	 * 
	 */
	private class CommentVideoDialog extends Dialog {

		private EditText content;

		private View commit;

		private TextView title;

		/**
		 * The row being commented on, fixed when the dialog is created and sent with the comment.
		 */
		private FoundUpVideoData foundUpVideoData;

		private Context mContext;

		public CommentVideoDialog(Context context, FoundUpVideoData foundUpVideoData) {
			super(context);
			this.mContext = context;
			this.foundUpVideoData = foundUpVideoData;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_coment_video);

			this.content = (EditText) findViewById(R.id.edit_video_comment_title);
			this.commit = findViewById(R.id.btn_comment_video);

			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty text only shows a toast and leaves the dialog open. Otherwise the
					// keyboard is hidden, the dialog is cancelled and the text is read again from
					// the still-referenced EditText and posted.
					if (StringUtils.isEmpty(content.getText().toString())) {
						ToastUtils.showToast(mContext, "不能为空");
					} else {
						collapseSoftInputMethod(content);
						cancel();
						commitComment(foundUpVideoData, content.getText().toString());
					}
				}
			});

			this.title = (TextView) findViewById(R.id.text_video_title_comment);
			this.title.setText(foundUpVideoData.getVideoTitle());
		}

	}

	private void commitComment(FoundUpVideoData foundUpVideoData, String content) {
		// Adds VideoId, UserName and the comment text to the base parameters, with fixed values 0
		// for ParentId and 3 for Source; the reply goes to CommentVideoListener.
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("VideoId", foundUpVideoData.getVideoId());
		params.put("UserName", UserStatus.USERNAME);
		params.put("Content", content);
		params.put("ParentId", 0);
		params.put("Source", 3);

		JSONObject beanJson = JsonParseUtil.beanParseToString(params);

		loader.addRequest(Result.class, "http://api.videoapp.example/VideoService.svc/SendVideoReply",
				beanJson, new CommentVideoListener());
	}

	private void share(FoundUpVideoData foundUpVideoData) {
		Slog.i(TAG, "ZC 点击分享");
		// Must be stored before the panel opens because the share-item callback reads it.
		videoDataClicked = foundUpVideoData;
		shareCenter.show();
	}

	private SocializeListeners.SnsPostListener mPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			Slog.i(TAG, "ZC 分享开始onStart回调");
		}

		@Override
		public void onComplete(SHARE_MEDIA arg0, int eCode, SocializeEntity arg2) {
			Slog.i(TAG, "ZC 分享结束回调onComplete,eCode:" + eCode + ",SHARE_MEDIA:" + arg0);
			// Only eCode -104 produces the failure toast; every other code is just logged.
			if (eCode == -104) {
				Slog.i(TAG, "ZC 分享失败onComplete,eCode:" + eCode);
				ToastUtils.showToast(mActivity, "分享失败");
			}
		}
	};

	/**
	 * 隐藏软件盘
	 */
	public void collapseSoftInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the given view's window; called before the comment dialog
		// closes.
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private BroadcastReceiver loginSuccess = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 0: 登录成功, 1: 登录失败
			int login_status = intent.getIntExtra("LoginStatus", 1);
			switch (login_status) {
			case 0:
				request();
				checkUserStatus();
				break;
			case 1:
				checkUserStatus();
				break;
			}
		}
	};
}
