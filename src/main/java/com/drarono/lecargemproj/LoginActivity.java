/*
 * Two paths converge on request(). The phone-and-password path builds a signed parameter list from
 * the form; the social path first gets a uid from the social SDK, then builds a signed oauthlogin
 * list. LoginListener either saves the user or, for an OAuth identity the backend does not know,
 * starts registration. The fields phone, platform and openId are set before each request and read
 * later by the listener, saveLogin and onActivityResult. onActivityResult then ends this screen
 * once registration reports back.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.request.Params;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The login screen: phone and password, or a QQ / WeChat / Sina identity. On success it saves the
 * user through PreferencesUtil, refreshes UserStatus, broadcasts LOGIN_SUCCESS and returns the
 * result code that its caller (the "from" extra) waits for.
 */
public class LoginActivity extends Activity {

	private static final String TAG = "LoginActivity";
	static final String LOGIN_URL = "https://api.carservice.example/UserService.svc/Login";
	static final String OAUTH_LOGIN_URL = "https://api.carservice.example/UserService.svc/OAuthLogin";
	/**
	 * Request codes for the screens started from here; onActivityResult below tests only the
	 * result codes.
	 */
	private final int REQUEST_REGIST = 100;
	private final int REQUEST_FORGET = 101;
	/**
	 * Result codes sent back by the registration and password-reset screens.
	 */
	private final int BACKFROMREGIST = 40;
	private final int BACKFROMFORGET = 10;

	private EditText mPhone;
	private EditText mPassword;
	private LeCarModelLoader loader;
	private ProgressDialog progressDialog;
	private String from;
	/**
	 * Saved as the user's "Phone"; it stays empty for a social login.
	 */
	private String phone = "";
	private SHARE_MEDIA platform;
	private String openId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		mPhone = (EditText) findViewById(R.id.load_name);
		mPassword = (EditText) findViewById(R.id.password_name);
		from = getIntent().getStringExtra("from");
		loader = LeCarModelLoader.getInstance(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/** The result code the caller waits for. */
	private int resultForCaller() {
		// For example, from "PersonalFragment" yields 60. A null or unknown caller gets RESULT_OK.
		if ("MainActivity".equals(from)) {
			return 90;
		} else if ("PersonalFragment".equals(from)) {
			return 60;
		} else if ("PersonalCenterActivity".equals(from)) {
			return 80;
		} else if ("VideoRecorderActivity".equals(from)) {
			return 70;
		}
		return RESULT_OK;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_text_layout:
			phone = mPhone.getText().toString().trim();
			String password = mPassword.getText().toString();
			// The phone is checked first and then the password; a failure shows one toast and
			// sends no request.
			if (!ForgetPasswordSetActivity.isMobileNO(phone)) {
				Toast.makeText(this, R.string.mobile_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.input_password, Toast.LENGTH_SHORT).show();
				return;
			}
			// Clears any earlier social attempt, so this login is saved with an empty "Platform"
			// and is never sent to registration as an OAuth identity.
			platform = null;
			ArrayList<Params> p = ParametersUtil.getBitAutoBaseParams();
			p.add(new Params("method", "drarono.user.login"));
			p.add(new Params("mobile", phone));
			p.add(new Params("userpwd", password));
			// The sign is computed over the parameters added so far and then appended, so it has
			// to be added last.
			p.add(new Params("sign", ParametersUtil.getBitAutoSign(p)));
			request(LOGIN_URL, p);
			break;
		case R.id.regist_text:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGIST);
			break;
		case R.id.forget_text:
			startActivityForResult(new Intent(this, ForgetPasswordSetActivity.class), REQUEST_FORGET);
			break;
		case R.id.qq_text:
			oauth(SHARE_MEDIA.QQ);
			break;
		case R.id.weixin_text:
			oauth(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.weibo_text:
			oauth(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}

	/** The source number the backend keeps an OAuth identity under. */
	private static int sourceOf(SHARE_MEDIA media) {
		// For example, SINA gives 1 and QQ gives 2; WEIXIN, and any other value, gives 3.
		return media == SHARE_MEDIA.SINA ? 1 : media == SHARE_MEDIA.QQ ? 2 : 3;
	}

	private UMSocialService socialService() {
		return UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	private void oauth(final SHARE_MEDIA media) {
		socialService().doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA p) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA p) {
				// Without a uid nothing is sent to the backend.
				String uid = value == null ? null : value.getString("uid");
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(LoginActivity.this, R.string.umeng_socialize_text_login_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				// Stored before the request because the listener needs them to start registration
				// for an unknown identity.
				platform = media;
				openId = uid;
				// Cleared so a number typed into the form earlier is not saved for this social
				// user.
				phone = "";
				ArrayList<Params> params = ParametersUtil.getBitAutoBaseParams();
				params.add(new Params("method", "drarono.user.oauthlogin"));
				params.add(new Params("source", String.valueOf(sourceOf(media))));
				params.add(new Params("openid", uid));
				params.add(new Params("sign", ParametersUtil.getBitAutoSign(params)));
				request(OAUTH_LOGIN_URL, params);
			}

			@Override
			public void onError(Exception e, SHARE_MEDIA p) {
				Toast.makeText(LoginActivity.this, R.string.umeng_socialize_text_login_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA p) {
			}
		});
	}

	private void request(String url, ArrayList<Params> data) {
		// The signed list goes under "Data" inside the base parameters, and the whole map is
		// turned into the JSON body.
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("Data", data);
		JSONObject json = JsonParseUtil.beanParseToString(params);
		// Shown before the request; both listener callbacks dismiss it.
		progressDialog.show();
		loader.addRequest(Result.class, url, json, new LoginListener());
	}

	private final class LoginListener implements JsonModelRequest.ResponseListener<Result> {

		@Override
		public void onResponse(String uri, List<Result> data) {
			progressDialog.dismiss();
			// An empty reply only closes the dialog, with no message.
			if (data == null || data.size() == 0) {
				return;
			}
			Result result = data.get(0);
			Result.ResponseData rd = result.responseData;
			// Success needs all of these: status above 0, isSuccess set, and user info present. A
			// social login with status 0 and no success goes to registration, while a password
			// login with status 0 shows the server's message.
			if (result.getStatus() > 0 && rd != null && rd.isSuccess && rd.userInfo != null) {
				saveLogin(rd);
			} else if (OAUTH_LOGIN_URL.equals(uri) && result.getStatus() >= 0) {
				// An identity the backend does not know yet: register a user and bind it.
				Intent regist = new Intent(LoginActivity.this, RegisterActivity.class);
				regist.putExtra("OpenID", openId);
				// platform was set in onComplete before this request, so sourceOf matches the
				// identity being registered.
				regist.putExtra("SourceID", sourceOf(platform));
				startActivityForResult(regist, REQUEST_REGIST);
			} else {
				Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrorResponse() {
			progressDialog.dismiss();
			Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void saveLogin(Result.ResponseData rd) {
		PreferencesUtil preferencesUtil = new PreferencesUtil(this);
		preferencesUtil.save("UserID", rd.userInfo.userid);
		preferencesUtil.save("UserName", rd.userInfo.userName);
		preferencesUtil.save("Phone", phone);
		preferencesUtil.save("Ticket", rd.userInfo.ticket);
		preferencesUtil.save("StartDate", SystemInfo.getCurrentTime());
		preferencesUtil.save("Platform", platform == null ? "" : platform.name());
		// Only the first avatar is kept; when there is none, the key is removed so an earlier
		// user's avatar does not linger.
		if (rd.userInfo.avatar != null && rd.userInfo.avatar.length >= 1) {
			preferencesUtil.save("Avatar", rd.userInfo.avatar[0]);
		} else {
			preferencesUtil.delete("Avatar");
		}
		// Called only after every value above is saved.
		UserStatus.refreshLoginStatus(this);
		Intent intent = new Intent("bitauto.intent.action.LOGIN_SUCCESS");
		intent.putExtra("LoginStatus", 0);
		sendBroadcast(intent);
		Toast.makeText(this, R.string.login_success_tips, Toast.LENGTH_SHORT).show();
		setResult(resultForCaller(), new Intent().putExtra("name", rd.userInfo.userName));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The social SDK gets the result first, in case this requestCode belongs to its sign-in
		// flow.
		UMSsoHandler ssoHandler = socialService().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		Log.d(TAG, "onActivityResult, resultCode is : " + resultCode);
		// Only the result code is checked, so a matching code ends this screen whatever the
		// request code was.
		if (resultCode == BACKFROMREGIST) {
			// The new user is logged in already (CompletePersonInfoActivity saved it).
			if (!TextUtils.isEmpty(openId) && platform != null) {
				// Marks the newly registered user as a social login.
				new PreferencesUtil(this).save("Platform", platform.name());
			}
			setResult(resultForCaller(), new Intent().putExtra("name", UserStatus.USERNAME));
			finish();
		} else if (resultCode == BACKFROMFORGET) {
			// After a password reset the old password is cleared, while the phone number stays
			// filled in.
			mPassword.setText("");
		}
	}
}
