/*
 * Runs phone-number registration in two steps. Tapping the obtain view checks the number and
 * password, draws a six-digit code, sends it with the number to the ValidateMobile service through
 * the shared loader, and keeps the number, code and password in current_Params. A successful reply
 * enables the next button and starts a 60-second lockout on the obtain view. Tapping next compares
 * the typed code with the drawn one and, on a match, opens CompletePersonInfoActivity with those
 * params. A result code of 30 from there is passed back as 40 and closes this screen.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterActivity extends Activity{

	/**注册界面*/

	public static final String TAG = "RegisterActivity";

	private EditText mUserName;
	private EditText mPassword;
	private EditText mVerifyCode;
	private TextView code;
	private Button mNext;
	private ImageView back;
	private LeCarModelLoader loader;
	private MyCountDown myCountDown;
	private ArrayList<Params> current_Params;
	/**
	 * Code drawn on the last obtain tap; it is replaced on each tap.
	 */
	private int validateCode;
	/**
	 * Result code expected from CompletePersonInfoActivity; BACKTOLOGIN is the code this screen
	 * hands back to its own caller.
	 */
	private final int RESULTFORMCOMPLETE=30;
	private final int BACKTOLOGIN=40;
	private String uid;
	private int sourceID;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		findViews();
		// OpenID and SourceID come from the launching intent and are only forwarded to the next
		// screen; -1 marks a missing SourceID.
		uid=getIntent().getStringExtra("OpenID");
		sourceID=getIntent().getIntExtra("SourceID", -1);
		// 60000 ms in all with a tick each 1000 ms, so the obtain view counts down once per
		// second.
		myCountDown=new MyCountDown(60000, 1000);
		loader = LeCarModelLoader.getInstance(this);
		initProgessDialog();
	}
	
	private void findViews(){
		mUserName=(EditText) findViewById(R.id.regist_name);
		mPassword=(EditText) findViewById(R.id.regist_password);
		mVerifyCode=(EditText) findViewById(R.id.regist_verify);
		code=(TextView) findViewById(R.id.obtain_layout);
		mNext=(Button) findViewById(R.id.regist_next_layout);
		back=(ImageView) findViewById(R.id.regist_back_icon);
	}
	
	/**
	 * Wraps the signed list under the "Data" key of the base parameter map, turns it into JSON and
	 * queues it on the loader; the reply arrives in ValidateMobileListener, which also closes the
	 * progress dialog.
	 */
	public void request(ArrayList<Params> paramses) {
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("Data", paramses);
		JSONObject jsonObject = JsonParseUtil.beanParseToString(params);
		
		loader.addRequest(Result.class, "http://api.app.example/UserService.svc/ValidateMobile", jsonObject,
				new ValidateMobileListener());
	}
	
	/**
	 * The sign entry is computed from the list as it stands at that point, so it is added last,
	 * after method, mobile and verificationcode.
	 */
	private ArrayList<Params> getRequestParams(String phoneNumber,int code) {
		ArrayList<Params> paramses = ParametersUtil.getBitAutoBaseParams();
		paramses.add(new Params("method", "drarono.user.validatemobile"));
		paramses.add(new Params("mobile", phoneNumber));
		paramses.add(new Params("verificationcode", String.valueOf(code)));
		paramses.add(new Params("sign", ParametersUtil.getBitAutoSign(paramses)));
		return paramses;
	}
	
	/** 
     * 判断手机号码是否合理 
     * 
     * @param mobiles 
     */  
    private static boolean isMobileNO(String mobiles) {  
        /* 
            第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9 
        */  
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
        // Null or empty input is rejected before the regex; matches needs the whole string to fit,
        // so exactly 11 digits: 13812345678 passes, 1381234567 fails.
        if (TextUtils.isEmpty(mobiles)) return false;  
        else return mobiles.matches(telRegex);  
    }  

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.regist_back_icon:
			this.finish();
			break;

		case R.id.obtain_layout:
			String phoneNum=mUserName.getText().toString();
			String pwd=mPassword.getText().toString();
			if(!isMobileNO(phoneNum)) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the length of the password is checked, and it must be at least 6 characters.
			if(pwd.length()<6) {
				Toast.makeText(getApplicationContext(), "密码长度不够",Toast.LENGTH_SHORT).show();
		    	return;
			}
			/**
			 * 本地生成验证码
			 */
			validateCode=new SecureRandom().nextInt(900000)+ 100000;
			// nextInt(900000) gives 0 to 899999, so adding 100000 yields a six-digit code from
			// 100000 to 999999, which is sent here and kept for the later comparison.
			ArrayList<Params> paramses = getRequestParams(phoneNum,validateCode);
			// The dialog is shown before the request and closed by the listener on either reply or
			// error.
			showProgressDialog();
		    request(paramses);
		    /**
		     * 注册接口用的参数
		     */
		    current_Params=new ArrayList<Params>();
		    // These entries are rebuilt on every obtain tap, so the next screen gets the number,
		    // code and password of the latest tap.
		    current_Params.add(new Params("mobile", phoneNum));
		    current_Params.add(new Params("verificationcode", String.valueOf(validateCode)));
		    current_Params.add(new Params("userpwd", pwd));
			break;
			
		case R.id.regist_next_layout:
			String verifycode=mVerifyCode.getText().toString();
			// Exact string comparison: with code 482913, "482913" matches but " 482913" or "48291"
			// does not.
			if(String.valueOf(validateCode).equals(verifycode)) {
				Intent intent=new Intent();
				intent.putExtra("Params", current_Params);
				Log.d(TAG, "uid is ; "+uid);
				// OpenID and SourceID are attached only when present, so the next screen finds
				// them absent rather than empty or -1.
				if(!TextUtils.isEmpty(uid))
				    intent.putExtra("OpenID",uid);
				Log.d(TAG, "sourceId is : "+sourceID);
				if(sourceID != -1)
				    intent.putExtra("SourceID",sourceID);
				intent.setClass(getApplicationContext(), CompletePersonInfoActivity.class);
				// Request code 100 is not checked in onActivityResult; only the result code
				// matters there.
				this.startActivityForResult(intent, 100);
			} else {
				Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
			    
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("zyw", "RegisterActivity,onActivityResult, resultCode is : "+resultCode);
		// Completion from the next screen: hand BACKTOLOGIN to this screen's caller and close, so
		// going back does not return to the form.
		if(resultCode==RESULTFORMCOMPLETE) {
			Log.d(TAG, "back from CompletePersonInfoActivity");
			data.getStringExtra("name");
			Intent intent=new Intent();
			this.setResult(BACKTOLOGIN, intent);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick or finish touches the views of a destroyed screen.
		myCountDown.cancel();;
	}

	/**
	 *创建网络请求提示环等待框，在后台进行网络请求时使用
	 */
	private void initProgessDialog() {
		progressDialog = new ProgressDialog(RegisterActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		// The back key can dismiss the dialog, but touches outside it cannot.
		progressDialog.setCancelable(true);
	}
	
	/**
	 * 显示网络请求进度提示框。
	 */
	public void showProgressDialog() {
		progressDialog.show();
	}

	/**
	 * 取消网络请求进度提示框。
	 */
	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}
	
	private final class ValidateMobileListener implements JsonModelRequest.ResponseListener<Result> {

		@Override
		public void onResponse(String uri, List<Result> data) {
		// The dialog is closed first, so every reply path leaves the screen usable.
		dismissProgressDialog();
		// Only the first parsed Result is read.
		Result result=data.get(0);
		// Status -1 shows the server's message; any other status goes on to the response data.
		if (result.getStatus() == -1) {
			Log.d(TAG, "result is : "+result.getMessage());
			Toast.makeText(RegisterActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		else {
		
		Result.ResponseData responseData=result.responseData;
		// Missing data or isSuccess false counts as failure; only the mobile messages mobileexists
		// and Errormobile, in any case, get a toast, and anything else shows nothing.
		if (null == responseData || !responseData.isSuccess) {
			if (null != responseData) {
			String validateMsg=responseData.validateMsg.getMobile();
			responseData.validateMsg.getCreateStatus();
			if(null != validateMsg){
			   if(validateMsg.equalsIgnoreCase("mobileexists"))//手机已经注册
			       Toast.makeText(getApplicationContext(), R.string.mobile_enrolled, Toast.LENGTH_SHORT).show();
			   else if (validateMsg.equalsIgnoreCase("Errormobile")) {//手机号有错误
			       Toast.makeText(getApplicationContext(), R.string.mobile_error, Toast.LENGTH_SHORT).show();
			   } 
			}
			}
		} else {
			// On success, next is enabled and the 60-second lockout on the obtain view begins.
			mNext.setEnabled(true);
			Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
			myCountDown.start();
		}
		}
		
		}

		@Override
		public void onErrorResponse() {
			// Errors only close the dialog, so the user can tap obtain again.
			dismissProgressDialog();
		}
		
	}
	
	/**
	 * Counts down the wait before another code can be requested, using the obtain view as the
	 * display.
	 */
	private final class MyCountDown extends CountDownTimer{

		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			code.setEnabled(false);
			// Integer division truncates: 59800 ms left shows 59.
			code.setText(millisUntilFinished/1000+"秒后重新获取");
		}

		@Override
		public void onFinish() {
			// When time runs out the obtain view is usable again with its original label.
			code.setEnabled(true);
			code.setText(R.string.obtain_verify);
		}
		
	}
}
