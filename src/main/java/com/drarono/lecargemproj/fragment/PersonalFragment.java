/*
 * Drives a personal-center screen whose profile icon and login label follow the static login flag
 * in UserStatus, and whose rows open other activities, some only when logged in or connected to
 * the recorder. onCreateView binds the views, onActivityCreated gets the loaders, registers a
 * login broadcast receiver, sets listeners and starts a background status request, and onResume
 * refreshes the login view. When logged in, a new-message request sets a badge through
 * MessageResponse. A worker thread reads a "Code" field over HTTP and hands it to mHandler, which
 * stores it as a boolean in shared preferences.
 */
package com.drarono.lecargemproj.fragment;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drarono.lecargemproj.FeedbackActivity;
import com.drarono.lecargemproj.FileManagerFragmentActivity;
import com.drarono.lecargemproj.FlowActivity;
import com.drarono.lecargemproj.LecarInfoActiviy;
import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.LoginOutActivity;
import com.drarono.lecargemproj.MainActivity;
import com.drarono.lecargemproj.MessageActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.RecorderSetActivity;
import com.drarono.lecargemproj.UpdateActivity;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.NewMessage;
import com.drarono.lecargemproj.tools.BitmapUtil;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心界面
 *
 */
public class PersonalFragment extends Fragment{

	private static final String TAG = "PersonalFragment";
	
	/**
	 * Set only in onAttach by casting the host activity.
	 */
	private OnClearCatchListener mClearListener;
	/**
	 * Assigned in onActivityCreated, so the click handlers and mHandler depend on that step having
	 * run first.
	 */
	private Context mContext;

	//个人中心点击加载更多
	private RelativeLayout mLoadPersonLayout;
	private ImageView mUserhead;
	private TextView mUsername;
	/**
	 * Badge made visible by MessageResponse when the first result has a positive count, and hidden
	 * on a request error or when the message row is opened.
	 */
	private ImageView hasMessage;
	//个人图标
	private ImageView mImageIcon;
	//个人图标右侧显示登录状态或用户名
	private TextView mLogin;
	//个人消息
	private RelativeLayout mMessage;
	//个人照片
	private RelativeLayout mPhoto;
	//记录仪设置
	private RelativeLayout mRecorderSet;
	//记录仪信息显示
	private RelativeLayout mRecorderInfo;
	//流量显示
	private RelativeLayout mFlowShow;
	//版本更新
	private RelativeLayout mUpdate;
	//帮助
	private RelativeLayout mHelp;
	//意见反馈
	private RelativeLayout mFeedback;
	
	/**
	 * Singleton obtained in onActivityCreated and used for the new-message request in
	 * checkLoginStatus.
	 */
	private LeCarModelLoader loader;//乐车模块请求类
	private LeCarImageLoader leCarImageLoader;//图片加载类

	//登录页面返回的结果码
	private final int BACKFROMLOGIN = 60;
	
	/**
	 * Any host activity that does not implement OnClearCatchListener makes attaching throw
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mClearListener = (OnClearCatchListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement"
					+ "OnVideoChangeListener");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view itself; initView must
		// fill the fields before listeners are set or the login view is updated.
		View view=inflater.inflate(R.layout.fragment_personal,container,false);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Activities started from this application context need FLAG_ACTIVITY_NEW_TASK, which is
		// why several click branches add that flag.
		mContext = getActivity().getApplicationContext();
		loader = LeCarModelLoader.getInstance(getActivity());
		leCarImageLoader = LeCarImageLoader.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bitauto.intent.action.LOGIN_SUCCESS");
		// Pairs with the unregister in onDestroy; both use the same receiver instance.
		getActivity().registerReceiver(loginSuccess, intentFilter);


		// Listeners are set only after mContext exists, since every click branch reads it.
		setListeners();
		//访问服务器请求看门狗状态
		getURL(uriDog);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from any activity this screen opened refreshes the
		// icon, label and message badge.
		checkLoginStatus();//每次检查登录状态
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(loginSuccess);
	}
	

	private void initView(View view){
		//图标登录
		mImageIcon = (ImageView)view.findViewById(R.id.personal_head_icon);
		mLogin = (TextView)view.findViewById(R.id.personal_login_btn);
		//个人中心
		mLoadPersonLayout = (RelativeLayout)view.findViewById(R.id.person_loadin_layout);
		mUserhead = (ImageView)view.findViewById(R.id.user_head);
		mUsername = (TextView)view.findViewById(R.id.user_name);
		hasMessage=(ImageView)view.findViewById(R.id.message_have);
		//个人消息
		mMessage = (RelativeLayout) view.findViewById(R.id.message_layout);
		//个人中心实时照片
		mPhoto = (RelativeLayout) view.findViewById(R.id.photo_layout);
		//记录仪设置
		mRecorderSet = (RelativeLayout) view.findViewById(R.id.recorder_layout);
		//记录仪信息
		mRecorderInfo = (RelativeLayout) view.findViewById(R.id.recorder_info_layout);
		//流量
		mFlowShow = (RelativeLayout) view.findViewById(R.id.flow_layout);
		//版本更新
		mUpdate = (RelativeLayout) view.findViewById(R.id.update_layout);
		//帮助
		mHelp = (RelativeLayout) view.findViewById(R.id.help_layout);
		//意见反馈
		mFeedback = (RelativeLayout) view.findViewById(R.id.feedback_layout);
	}
	
	private void setListeners(){
		mImageIcon.setOnClickListener(mListener);
		mLogin.setOnClickListener(mListener);
		mMessage.setOnClickListener(mListener);
		mPhoto.setOnClickListener(mListener);
		mRecorderSet.setOnClickListener(mListener);
		mRecorderInfo.setOnClickListener(mListener);
		mFlowShow.setOnClickListener(mListener);
		mUpdate.setOnClickListener(mListener);
		mFeedback.setOnClickListener(mListener);
	}
	
	//从登录页面返回监听
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode; both login launches use request code 100, and
		// only a result code of 60 switches to the logged-in view.
		switch (resultCode) {
		case BACKFROMLOGIN:
			Log.d(TAG,"from LoginActivity...");
			showLoginView();//显示登录后的界面
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * One listener shared by the rows and dispatched on view ID; views not given it in
	 * setListeners never reach it.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 登陆后退出
			case R.id.personal_head_icon:
				// When logged out, tapping the icon does nothing.
				if (UserStatus.ISLOGIN) {
					Intent login_out = new Intent();
					login_out.setClass(mContext, LoginOutActivity.class);
					login_out.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(login_out);
				}
				break;
			case R.id.personal_login_btn:
				Intent login = new Intent(mContext, LoginActivity.class);
				login.putExtra("from", "PersonalFragment");
				// Started through the fragment so that this fragment's onActivityResult receives
				// the result.
				startActivityForResult(login,100);
				break;
			case R.id.message_layout:
				if (!UserStatus.ISLOGIN) {
					Toast.makeText(mContext, R.string.login_first, Toast.LENGTH_SHORT).show();
					break;
				}
				// The badge is hidden before the message list opens, so it stays hidden until the
				// next message check finds new replies.
				hasMessage.setVisibility(View.GONE);
				Intent messageIntent = new Intent();
				messageIntent.setClass(mContext, MessageActivity.class);
				messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(messageIntent);
				break;
			case R.id.photo_layout:
				Intent pictureIntent = new Intent(mContext,FileManagerFragmentActivity.class);
				pictureIntent.putExtra("from", "PersonalFragment");
				// Passes the static MainActivity flags as they are at click time.
				pictureIntent.putExtra("hasbindrecorder", MainActivity.isBindRecorder);
				pictureIntent.putExtra("haslinkrecorder", MainActivity.isConnetRecorder);
				pictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(pictureIntent);
				break;
			case R.id.recorder_layout:
				// 未登陆需要先检查登陆状态,【登陆后】才允许进入记录仪设置
				if (!UserStatus.ISLOGIN) {
					// When logged out this row opens login with the same request code as the login
					// label, and the row has to be tapped again after logging in.
					Intent loginIntent = new Intent(mContext,LoginActivity.class);
					loginIntent.putExtra("from", "PersonalFragment");
					startActivityForResult(loginIntent,100);
				} else {
					//判断记录仪连接状态和绑定状态，已连接并绑定才允许进入乐车记录仪设置
					if (NetworkUtils.isLinkRecorder(
							mContext) && MainActivity.isBindRecorder) {
						// Needs both a live recorder link check and the static bind flag; if
						// either fails, a toast is shown instead.
						openRecorderSetting();
					} else {
						Toast.makeText(mContext, R.string.unbind_undo, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.recorder_info_layout:
				Intent aIntent = new Intent(mContext,LecarInfoActiviy.class);
				startActivity(aIntent);
				break;
				case R.id.update_layout:
					Intent upIntent = new Intent(mContext, UpdateActivity.class);
					startActivity(upIntent);
					break;
				case R.id.flow_layout:
					// Uses only the static connect flag, with no live link check, unlike the
					// recorder settings row.
					if (MainActivity.isConnetRecorder) {
						Intent flowIntent = new Intent(mContext, FlowActivity.class);
						startActivity(flowIntent);
					} else {
						Toast.makeText(mContext, "请先连接主机", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.feedback_layout:
					if (UserStatus.ISLOGIN) {
						Intent fb = new Intent(mContext, FeedbackActivity.class);
						startActivity(fb);
					} else {
						Toast.makeText(mContext, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	/**
	 * Contract the host activity must implement; onAttach enforces it.
	 */
	public interface OnClearCatchListener{
		void onCatchCleared(boolean clearsuccess);
	}


	//进入乐车记录仪设置
	private void openRecorderSetting(){
		Intent recorderIntent = new Intent();
		recorderIntent.setClass(mContext, RecorderSetActivity.class);
		recorderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(recorderIntent);

	}


	//检测登录状态
	private void checkLoginStatus() {
		if (UserStatus.ISLOGIN) {
			// The username is shown, with the avatar or the default head art when there is none.
			// The new-message check runs whenever the user is logged in.
			showLoginView();
			Log.d(TAG,"check new message...");
			Map<String, Object> params = ParametersUtil.getBaseParams();
			// The result goes to MessageResponse, which may show the badge.
			loader.addRequest(NewMessage.class, "http://api.service.example/VideoService.svc/GetVideoReplyAmountByCondition", params, new MessageResponse());
		} else {
			// Logged-out branch restores the default head art and makes the label a clickable
			// login button again, undoing what showLoginView sets.
			mImageIcon.setImageResource(R.drawable.btn_touxiang_normal);
			mLogin.setText(R.string.login_now);
			mLogin.setBackgroundResource(R.drawable.btn_login_selector);
			mLogin.setClickable(true);
		}
	}

	private void showLoginView() {
		// The same drawable serves as placeholder and error image, so a missing or failing avatar
		// looks like the logged-out icon.
		leCarImageLoader.setDefaultAndErrorImgId(R.drawable.btn_touxiang_normal, R.drawable.btn_touxiang_normal);
		leCarImageLoader.loadImage(UserStatus.AVATAR, mImageIcon, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
				// A null bitmap leaves the current image in place; a non-null one is shown with
				// rounded corners.
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					mImageIcon.setImageBitmap(BitmapUtil.makeRoundCorner(bitmap));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mImageIcon.setImageResource(R.drawable.btn_touxiang_normal);
			}
		});
		mLogin.setText(UserStatus.USERNAME);
		// The label becomes plain username text and stops taking clicks, so the login branch
		// cannot be reached while logged in.
		mLogin.setBackgroundDrawable(null);
		mLogin.setClickable(false);
	}

	private final class MessageResponse implements JsonModelRequest.ResponseListener<NewMessage> {
		@Override
		public void onResponse(String uri ,List<NewMessage> messages) {
			Log.d(TAG,"onResponse...");
			// Only the first element is checked; for example a count of 3 shows the badge, while
			// 0, an empty list or null leaves it as it was rather than hiding it.
			if (messages != null && messages.size() != 0) {
				NewMessage newMessage = messages.get(0);
				if (newMessage.getCoNumbers() > 0) {
					hasMessage.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public void onErrorResponse() {
			Log.d(TAG,"onErrorResponse..");
			hasMessage.setVisibility(View.GONE);
		}
	}

	//广播接收者，接收登录状态改变的广播，更新页面
	private BroadcastReceiver loginSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 1; statuses 0 and 1 both re-run checkLoginStatus, and
			// any other value is ignored.
			int login_status = intent.getIntExtra("LoginStatus", 1);
			switch (login_status) {
				case 0:
					checkLoginStatus();
					break;
				case 1:
					checkLoginStatus();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 获取看门狗(edog)状态
	 * 0 关闭
	 * 1 开启
	 */
	private String uriDog = "http://" + RecorderConfig.IP + ":8090/edog/status";
	/**
	 * Message code linking the worker thread in setGetParameters to mHandler.
	 */
	private final int GETDOGSTATUS = 1213;
	/**
	 * Each call starts a new thread so the blocking HTTP read stays off the calling thread.
	 */
	private void getURL(String url){
		new Thread(){
			@Override
			public void run(){
				setGetParameters(url);
			}
		}.start();
	}

	/**
	 * Reads only the first line of the response, which must be a JSON object with a "Code" key;
	 * any failure is caught and printed, no message is posted, and the stored flag keeps its
	 * earlier value.
	 */
	private void setGetParameters(String url){
		Log.d(TAG,"setGet,url is "+url);
		HttpURLConnection connection = null;
		try{
			URL urlM = new URL(url);
			connection = (HttpURLConnection) urlM.openConnection();
			//设置读取超时时间为5s
			connection.setReadTimeout(5000);
			//设置请求方式
			connection.setRequestMethod("GET");
			//连接服务器
			connection.connect();

			//获取输入流,读取输入流信息
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));//返回文本使用utf-8
			// readLine returns null on an empty body, and the JSONObject constructor then throws,
			// which the catch below handles.
			String jsonString = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			Log.d(TAG,"jsonObj is : "+ URLDecoder.decode(jsonObj.toString(),"UTF-8"));
			Log.d(TAG,"code is : "+ jsonObj.getString("Code"));
			// getString throws JSONException if "Code" is missing.
			String data = jsonObj.getString("Code");

			// Hands the "Code" string to mHandler so that the preferences are used on the main
			// thread rather than on the worker thread.
			mHandler.obtainMessage(GETDOGSTATUS, data).sendToTarget();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (connection != null) {
				//关闭连接
				connection.disconnect();

			}
		}
	}


	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case GETDOGSTATUS:
					String statusDog = (String)msg.obj;
					Log.d(TAG,"handler get dog status is : "+statusDog);
					// Only "1" and "0" are handled (case-insensitive): a "Code" of "1" stores
					// dogstatus true, "0" stores false, and any other string leaves the key
					// unchanged.
					if(statusDog.equalsIgnoreCase("1")){
						SharedPreferences res = mContext.
								getSharedPreferences("info", 0);
						SharedPreferences.Editor editer = res.edit();
						editer.putBoolean("dogstatus", true);
						// commit writes synchronously to the "info" file opened with mode 0, the
						// private mode.
						editer.commit();
					}else if(statusDog.equalsIgnoreCase("0")){
						SharedPreferences res = mContext.
								getSharedPreferences("info", 0);
						SharedPreferences.Editor editer = res.edit();
						editer.putBoolean("dogstatus", false);
						editer.commit();
					}
					break;
				default:
					break;
			}
		}
	};
}
