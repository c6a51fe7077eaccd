/*
 * Lets a new user pick a nickname and an optional avatar, registers the account with a remote user
 * service, and binds a third-party identity if the launching intent supplied one. onCreate reads
 * the extra params, open id and source id from the intent. onClick checks the nickname, shows the
 * spinner and calls request, which merges device, base and signed register parameters with the
 * image fields into one JSON body. RegisterResponseListener handles both the register and bind
 * replies and tells them apart by URL. On a successful register it stores the login data,
 * broadcasts the login, calls bindUser and finishes with result code 30; onActivityResult fills
 * imageName and imageByte beforehand.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.request.Params;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.BitmapUtil;
import com.drarono.lecargemproj.tools.DisplayMetricsTools;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PicFilePickUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CompletePersonInfoActivity extends Activity {
	private RelativeLayout head_set_layout;
	private ImageView head_image;

	private Button btn;
	private EditText nickName;
	private LeCarModelLoader loader;
	private ProgressDialog progressDialog;
	private int SELECT_PIC_KITKAT = 0;
	private int SELECT_PIC = 1;
	/**
	 * Result code handed to setResult after a successful register, so the caller can tell this
	 * outcome apart.
	 */
	private final int BACKTOREGIST = 30; 
	private String imageName;
	/**
	 * imageName and imageByte both stay null until a picture is picked in onActivityResult, and
	 * request puts them into the body as they are.
	 */
	private String imageByte;
	private String uid;
	/**
	 * Defaults to -1 when the intent has no "SourceID"; bindUser treats -1 as no third-party
	 * source and sends nothing.
	 */
	private int sourceId;
	private ArrayList<Params> paramses;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completepersoninfo);
		// Null when the intent carries no "Params" extra; getRegisterParams then adds nothing
		// extra before signing.
		paramses = (ArrayList<Params>) getIntent().getSerializableExtra("Params");
		uid = getIntent().getStringExtra("OpenID");
		sourceId = getIntent().getIntExtra("SourceID",-1);
		initView();
		initProgessDialog();
		loader = LeCarModelLoader.getInstance(this);
	}

	private void initView() {
		head_set_layout = (RelativeLayout) findViewById(R.id.head_set_layout);
		head_image = (ImageView) findViewById(R.id.head_image);
		btn = (Button) findViewById(R.id.complete_btn);
		nickName = (EditText) findViewById(R.id.nick_input);
	}
	
	private void request(){
		Map<String,Object> params = ParametersUtil.getBaseMobileInfoParams();
		Map<String ,Object> baseParams =ParametersUtil.getBaseParams();
		// Base params are put after the mobile-info params, so a key present in both ends up with
		// the base value.
		params.putAll(baseParams);
		params.put("ImageName", imageName);
		params.put("FileData", imageByte);
		// "Data" holds the signed Params list itself, and JsonParseUtil turns the whole map into
		// the JSON body.
		params.put("Data", getRegisterParams());
		JSONObject beanJson = JsonParseUtil.beanParseToString(params);
		loader.addRequest(Result.class,"https://api.carservice.example/UserService.svc/Register" , beanJson,
					new RegisterResponseListener());
		
	}
	
	private ArrayList<Params> getRegisterParams(){
		String nn = nickName.getText().toString();
		ArrayList<Params> p = ParametersUtil.getBitAutoBaseParams();
		p.add(new Params("method","drarono.user.register"));
		p.add(new Params("userName",nn));
		p.add(new Params("registersource",String.valueOf(14)));
		if(paramses!=null)
			p.addAll(paramses);
		// The sign is computed from the list as it stands here, so it must be the last entry
		// added; params appended after this line would not be passed to getBitAutoSign.
		p.add(new Params("sign",ParametersUtil.getBitAutoSign(p)));
		return p;
	}
	
	private void bindUser(){
		// Runs only when both an open id and a source id arrived with the intent.
		if(!TextUtils.isEmpty(uid) && sourceId!=-1){
			Map<String,Object> map=ParametersUtil.getBaseParams();
			ArrayList<Params> p = ParametersUtil.getBitAutoBaseParams();
			p.add(new Params("method","drarono.user.bindoauthuser"));
			p.add(new Params("source",String.valueOf(sourceId)));
			// bindUser is called after UserStatus.refreshLoginStatus in the register reply, so
			// USERID is read once that refresh has run.
			p.add(new Params("userid",String.valueOf(UserStatus.USERID)));
			p.add(new Params("openid",uid));
			p.add(new Params("sign",ParametersUtil.getBitAutoSign(p)));
			map.put("Data", p);
			JSONObject beanJson = JsonParseUtil.beanParseToString(map);
			// Shares the register listener; onResponse uses this URL to route the reply to the
			// bind branch.
			loader.addRequest(Result.class,"https://api.carservice.example/UserService.svc/BindingUser" , beanJson,
						new RegisterResponseListener());
		}
	}
	
	private class RegisterResponseListener implements JsonModelRequest.ResponseListener<Result>{

		@Override
		public void onResponse(String uri, List<Result> data) {
			// Dismissed before any checks, so the spinner also closes on an empty or failed reply.
			dismissProgressDialog();
			if(data == null || data.size() == 0)
				return;
			Result r = data.get(0);
			// A status of zero or below is treated as failure and shows a fixed toast, without
			// looking at the response data.
			if(r.getStatus() <= 0){
				Toast.makeText(getApplicationContext(),"注册失败", Toast.LENGTH_SHORT).show();
			}else{
				Result.ResponseData rd = r.getData();
				if(rd.isSuccess){
					if("https://api.carservice.example/UserService.svc/Register".equals(uri)){
						PreferencesUtil preferencesUtil=new PreferencesUtil(getApplicationContext());
						preferencesUtil.save("UserID",rd.userInfo.userid);
						preferencesUtil.save("UserName",rd.userInfo.userName);
						preferencesUtil.save("Ticket",rd.userInfo.ticket);
						preferencesUtil.save("StartDate",SystemInfo.getCurrentTime());
						String[] avatars = rd.userInfo.avatar;
						// Only the first avatar entry is stored, and only when the array is
						// non-null and non-empty.
						if(avatars!=null && avatars.length >= 1)
							preferencesUtil.save("Avatar", avatars[0]);
						UserStatus.refreshLoginStatus(CompletePersonInfoActivity.this);
						Intent intent = new Intent("bitauto.intent.action.LOGIN_SUCCESS");
						intent.putExtra("LoginStatus",0);
						sendBroadcast(intent);
						Toast.makeText(getApplicationContext(), R.string.register_success_tips, Toast.LENGTH_SHORT).show();
						// The bind request is queued before finish, and its success reply only
						// writes a log line.
						bindUser();
						Intent da=new Intent();
				        setResult(BACKTOREGIST, da);
						finish();
					}else if("https://api.carservice.example/UserService.svc/BindingUser".equals(uri)){
						Slog.i("Bind User Success!");
					}
				}else{
					String username = rd.validateMsg.getUserName();
					Log.d("RegisterActivity", "completPerson INfo ," + "userName is : " + username);
					if(username != null){
						// Maps the server's username validation codes, ignoring case, to string
						// resources; an unknown code or a null name shows no toast.
						if(username.equalsIgnoreCase("nameexists")){
							Toast.makeText(getApplicationContext(), R.string.name_exist, Toast.LENGTH_SHORT).show();
						}else if(username.equalsIgnoreCase("maxlength")){
							Toast.makeText(getApplicationContext(), R.string.name_long, Toast.LENGTH_SHORT).show();
						}else if(username.equalsIgnoreCase("minlength")){
							Toast.makeText(getApplicationContext(), R.string.name_short, Toast.LENGTH_SHORT).show();
						}else if(username.equalsIgnoreCase("required")){
							Toast.makeText(getApplicationContext(), R.string.name_require, Toast.LENGTH_SHORT).show();
						}else if(username.equalsIgnoreCase("filter")){
							Toast.makeText(getApplicationContext(), R.string.name_filter, Toast.LENGTH_SHORT).show();
						}
					}
					
					// The mobile and create-status messages are only logged, never shown to the
					// user.
					String mobile = rd.validateMsg.getMobile();
					Log.d("RegisterActivity", "complete " + "mobile is : " + mobile);
					
					String createStatus = rd.validateMsg.getCreateStatus();
					Log.d("RegisterActivity", "complet " + "createStatus is : " + createStatus);
					
				}
			}
		}

		@Override
		public void onErrorResponse() {
			dismissProgressDialog();
		}
		
	}

	private void choosePic() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_PIC);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_set_layout:
			choosePic();
			break;
		case R.id.complete_btn:
			String nn = nickName.getText().toString();
			// An empty nickname stops here, before the spinner is shown or any request is sent.
			if(TextUtils.isEmpty(nn)){
				Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog();
			request();
			break;
		case R.id.complete_back_icon:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode, so any OK result is treated as a picked
		// image.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			Slog.d(uri.toString());
			try {
				String path = PicFilePickUtil.selectImage(this, data);
				// Keeps the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
				imageName = path.substring(path.lastIndexOf("/") + 1);
				Slog.d(path);
				// Decodes the picked image scaled to 80dp by 80dp, converted to pixels for this
				// screen.
				Bitmap head =BitmapUtil.getBitmapByStream(this, uri,DisplayMetricsTools.dip2px(this, 80), DisplayMetricsTools.dip2px(this, 80));
				Bitmap compressBitmap=BitmapUtil.compressImage(head);
				Bitmap bitmap = BitmapUtil.makeRoundCorner(compressBitmap);
				head_image.setImageBitmap(bitmap);
				// The upload string is made from the compressed bitmap, not the round-cornered one
				// shown in head_image.
				imageByte = BitmapUtil.convertBitmapToString(compressBitmap);
			} catch (FileNotFoundException exception) {
				Slog.e("Exception", exception.getMessage(), exception);
			}
		}
	}
	private void initProgessDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		// The back key can cancel the spinner, but a touch outside it cannot.
		progressDialog.setCancelable(true);
	}

	public void showProgressDialog() {
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}
}
