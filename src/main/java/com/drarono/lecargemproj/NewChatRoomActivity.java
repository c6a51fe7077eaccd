/*
 * Validates a room name and a password typed twice, then asks the chat service to create a group
 * with a randomly chosen channel. The loader from onCreate sends the request while a progress
 * dialog is shown. Both listener callbacks close that dialog. A positive status returns RESULT_OK
 * and closes the screen.
 */
package com.drarono.lecargemproj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewChatRoomActivity extends BaseActivity {

	private EditText name;
	private EditText pwd;
	private EditText confirm_pwd;
	
	//频道间隔
	private double unit = 0.0125;
	
	/**
	 * Set in onCreate; the complete branch of onClick relies on it being non-null.
	 */
	private LeCarModelLoader loader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chat_room);
		
		name = (EditText) findViewById(R.id.room_name);
		pwd = (EditText) findViewById(R.id.room_pwd);
		confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
		
		loader = getLoader();
	}
	
	/**
	 * On the complete path, the first failed check shows a toast and returns, so no request is
	 * sent and no dialog appears.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.complete:
			// 聊天室名字
			String roomName = name.getText().toString();
			String pwd_one = pwd.getText().toString();
			String pwd_confirm = confirm_pwd.getText().toString();
			// The name must be 1 to 10 characters; an 11-character name is rejected just like an
			// empty one.
			if(TextUtils.isEmpty(roomName) || roomName.length() > 10) {
				showShortToastMsg(R.string.username_tips);
				return;
			}
			// Both fields must be non-empty and match exactly, with case counted.
			if(TextUtils.isEmpty(pwd_one) 
					|| TextUtils.isEmpty(pwd_confirm)
					|| !(pwd_one.equals(pwd_confirm))) {
				showShortToastMsg(R.string.pwd_check_tips);
				return;
			}
			// Adds k*0.0125 to 430 with k from 0 to 799, giving 430.0 to 439.9875; for example, k
			// = 400 gives 435.0.
			double channel = 430 + (new Random().nextInt(800)) * unit;
			Map<String, Object> params = ParametersUtil.getBaseParams();
			params.put("Title", roomName);
			params.put("Password", pwd_one);
			params.put("Channel", channel);
			params.put("UserName", UserStatus.USERNAME);
			showProgressDialog();
			loader.addRequest(CreateRoomResult.class, "http://api.carvideo.example/ChatService.svc/CreateGroup", params, new MyResponseListener());
			break;
		default:
			break;
		}
	}
	
	private final class MyResponseListener implements
			JsonModelRequest.ResponseListener<CreateRoomResult> {

		@Override
		public void onResponse(String requestUri, List<CreateRoomResult> results) {
			dismissProgressDialog();
			// With no result the dialog is already gone and the screen stays open without a
			// message.
			if(results == null || results.size() == 0) {
				return;
			}
			CreateRoomResult result = results.get(0);
			// A status of zero or below leaves the screen open with no toast.
			if(result.getStatus() > 0) {
				showShortToastMsg("Create Chat Room Success");
				setResult(RESULT_OK);
				finish();
				return;
			}
		}

		@Override
		public void onErrorResponse() {
			dismissProgressDialog();
		}

	}

}
