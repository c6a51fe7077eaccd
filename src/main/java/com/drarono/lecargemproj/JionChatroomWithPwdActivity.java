/*
 * Password screen for joining a chat room, shown with the join_chat_pwd layout. onClick finishes
 * on the back id, and on the confirm id it passes the password field's text to joinRoom.
 */
package com.drarono.lecargemproj;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarono.lecargemproj.result.InterphoneChannel;

public class JionChatroomWithPwdActivity extends BaseActivity implements View.OnClickListener{

	private InterphoneChannel roomInfo;
	private EditText etPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_chat_pwd);
		initView();
		initData();
	}

	private void initView() {
		etPwd = (EditText) findViewById(R.id.field_value);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		case R.id.confirm: {
			// The text is read at click time, so it is whatever the field holds when confirm is
			// pressed.
			joinRoom(etPwd.getText().toString());
			break;
		}
		default:
			break;
		}
	}

	private void joinRoom(String pwd) {
	}
}
