/*
 * Resets a password in two steps over the network, both sent through the shared LeCarModelLoader.
 * For the obtain area, onClick checks the phone number, makes a six-digit code, sends it with the
 * number in a signed ForgetPassword request, and starts a 60-second countdown that blocks further
 * taps; a successful reply stores the returned user id and enables the set button. For the set
 * button, the typed code must equal the stored one and the password must have at least six
 * characters; then a signed ChangePassword request is sent for the stored user id. On success the
 * activity returns result code 10 and finishes.
 */
package com.drarono.lecargemproj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.request.Params;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordSetActivity extends BaseActivity {

	protected static final String TAG = "ForgetPassword";
	private LeCarModelLoader loader;
	/**
	 * Result code handed to setResult once the password change succeeds.
	 */
	private final int BACKTOLOGIN = 10;

	private String from;
	private ArrayList<Params> resetParams;
	/**
	 * Zero means no code has been generated yet, and the set-button branch rejects it.
	 */
	private int validateCode;
	/**
	 * Filled by ValidateMobileListener; until a successful reply arrives it stays 0, and
	 * getResetParams sends it as is.
	 */
	private int userID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpasswordset);
		mContext = getApplicationContext();
		findViews();
		loader = LeCarModelLoader.getInstance(this);
		from = getIntent().getStringExtra("from");
		Log.d(TAG, "from : " + from);
	}

	private Context mContext;
	private EditText mUserName;
	private EditText mPassword;
	private EditText mVerifyCode;
	private RelativeLayout mObtainLayout;
	private Button mButton;
	private TextView mObtainHint;

	private void findViews() {
		mUserName = (EditText) findViewById(R.id.forget_phone);
		mPassword = (EditText) findViewById(R.id.forget_input);
		mVerifyCode = (EditText) findViewById(R.id.forget_verify);
		mObtainLayout = (RelativeLayout) findViewById(R.id.forget_obtain);
		mButton = (Button) findViewById(R.id.set_pass_btn);
		mObtainHint = (TextView) findViewById(R.id.forget_pass_hint);
	}

	private TimeCount time;

	/**
	 * Countdown shown on the obtain hint while a code is pending; it keeps the obtain area
	 * unclickable until onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mObtainHint.setText("重新验证");
			// Clicking is allowed again only when the countdown ends, so a new code can be
			// requested.
			mObtainLayout.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mObtainLayout.setClickable(false);
			// Integer division drops the fraction, so for example 45300 ms left shows 45.
			mObtainHint.setText(millisUntilFinished / 1000 + "秒重发验证码");
		}
	}

	/**
	 * Puts the params under "Data" inside the base parameter map and turns it into JSON. It then
	 * queues the request with ValidateMobileListener as the reply handler.
	 */
	public void request(ArrayList<Params> params) {
		Map<String, Object> m = ParametersUtil.getBaseParams();
		m.put("Data", params);
		JSONObject param = JsonParseUtil.beanParseToString(m);
		loader.addRequest(Result.class,
				"http://api.carservice.example/UserService.svc/ForgetPassword", param,
				new ValidateMobileListener());
	}

	public void resetRequest(ArrayList<Params> params) {
		Map<String, Object> m = ParametersUtil.getBaseParams();
		m.put("Data", params);
		JSONObject param = JsonParseUtil.beanParseToString(m);
		loader.addRequest(Result.class,
				"https://api.carservice.example/UserService.svc/ChangePassword", param,
				new ModifyPassWordListener());
	}

	/**
	 * The sign is computed from the six entries already in the list, so it must be added last;
	 * anything added after it is not covered.
	 */
	private ArrayList<Params> getForgetParams(String phoneNumber, int code) {
		ArrayList<Params> params = new ArrayList<Params>();
		params.add(new Params("timestamp", String.valueOf(getTime())));
		params.add(new Params("app_key", "APP_KEY_PLACEHOLDER"));
		params.add(new Params("v", "1.0"));
		params.add(new Params("method", "drarono.user.getuserbymobile"));
		params.add(new Params("mobile", phoneNumber));
		params.add(new Params("verificationcode", String.valueOf(code)));
		params.add(new Params("sign", ParametersUtil.getBitAutoSign(params)));
		return params;
	}

	private ArrayList<Params> getResetParams(String newpassword) {
		Log.d(TAG, "user is : " + String.valueOf(userID));
		// Starts from the shared base params, then adds method, user id and new password before
		// signing.
		ArrayList<Params> params = ParametersUtil.getBitAutoBaseParams();
		params.add(new Params("method", "drarono.user.changeuserpwd"));
		params.add(new Params("userid", String.valueOf(userID)));
		params.add(new Params("newpwd", newpassword));
		params.add(new Params("sign", ParametersUtil.getBitAutoSign(params)));
		return params;
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting with 1 and then 3, 5 or 8: "13812345678" passes,
		// "12812345678" fails.
		String telRegex = "[1][358]\\d{9}";
		// A null or empty number is rejected before the regex runs.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.forget_obtain:
			String phoneNum = mUserName.getText().toString();
			if (isMobileNO(phoneNum)) {
				// nextInt(900000) gives 0 to 899999, so the code falls in 100000 to 999999 and is
				// always six digits.
				validateCode = new SecureRandom().nextInt(900000) + 100000;
				ArrayList<Params> params = getForgetParams(phoneNum,
						validateCode);
				request(params);
				// 60 seconds in total, ticking once per second.
				time = new TimeCount(60000, 1000);
				time.start();
			} else {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.set_pass_btn:
			String verifyCode = mVerifyCode.getText().toString();
			String password = mPassword.getText().toString();
			// Compares the decimal text of the stored code with the trimmed input, so surrounding
			// spaces in the field are ignored.
			if (validateCode == 0
					|| !String.valueOf(validateCode).equals(verifyCode.trim())) {
				Toast.makeText(mContext, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			}
			// For example, a five-character password is refused and no request is sent.
			if (password.length() < 6) {
				Toast.makeText(mContext, "密码长度不够", Toast.LENGTH_SHORT).show();
				break;
			}

			resetParams = getResetParams(password);
			resetRequest(resetParams);

			break;
		}
	}

	/**
	 * Seconds since the epoch, used as the timestamp param.
	 */
	public static long getTime() {
		return System.currentTimeMillis() / 1000;
	}

	private final class ValidateMobileListener implements
			JsonModelRequest.ResponseListener<Result> {
		public void onResponse(String tag, List<Result> res) {
			// Only the first result in the list is read.
			Result result = res.get(0);
			// A status of -1 shows the server's own message and stops there.
			if (result.getStatus() == -1) {
				Toast.makeText(mContext, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				Result.ResponseData responseData = result.responseData;
				// A missing responseData counts as a failure, the same as isSuccess being false.
				if (responseData == null || !responseData.isSuccess) {
					Toast.makeText(mContext, "手机校验失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					mButton.setEnabled(true);
					// Kept for the later ChangePassword request built in getResetParams.
					userID = result.responseData.getData().userid;
					Log.d(TAG, "obtain user id : " + userID);
					Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		public void onErrorResponse() {

		}
	}

	private final class ModifyPassWordListener implements
			JsonModelRequest.ResponseListener<Result> {
		public void onResponse(String tag, List<Result> res) {
			Result result = res.get(0);
			// Same status check as in the validation reply.
			if (result.getStatus() == -1) {
				Toast.makeText(mContext, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				Result.ResponseData responseData = result.responseData;
				Log.d(TAG, "responseData is " + responseData);
				if (responseData != null) {
					Log.d(TAG,
							" responseData.isSuccess is : "
									+ responseData.isSuccess);
				}
				if (responseData == null || !responseData.isSuccess) {
					Toast.makeText(mContext, "密码设置失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, "密码设置成功", Toast.LENGTH_SHORT).show();
					Intent toIntent = new Intent();
					// Returns BACKTOLOGIN with an empty intent, so the caller can tell that a
					// reset succeeded.
					setResult(BACKTOLOGIN, toIntent);
					finish();
				}
			}
		}

		public void onErrorResponse() {

		}
	}
}
