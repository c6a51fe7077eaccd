/*
 * Asks for a channel's password before joining. The channel comes in through the room_info extra,
 * and its title is shown cut to 8 characters. The typed text is compared with the channel's
 * password. On a match, the channel is returned as room_info with result code 0 and the screen
 * closes.
 */
package com.drarono.lecargemproj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.ToastUtils;

public class InterPhoneInputPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPwd;

    private InterphoneChannel roomInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interphone_input_pwd);
        initView();
        initData();
    }

    private void initView() {
        etPwd = (EditText) findViewById(R.id.et_pwd);
    }

    private void initData() {
        roomInfo = (InterphoneChannel) getIntent().getSerializableExtra("room_info");
        ((TextView) findViewById(R.id.title)).setText(dealTitle(roomInfo.getTitle()));
    }

    private String dealTitle(String title) {
        // For example, a 10-character title shows its first 8 characters plus "...". A title of 8
        // characters or fewer is shown as is.
        return title.length() > 8 ? title.substring(0, 8) + "..." : title;
    }

    private void confirm(String strInput) {
        // An empty field shows a prompt to enter the password. A wrong one shows an error and
        // leaves the screen open for another try.
        if (strInput == null || strInput.equals("")) {
            ToastUtils.showToast(this, R.string.load_password);
        } else {
            String roomPwd = roomInfo.getPassword();
            if (!strInput.equals(roomPwd)) {
                ToastUtils.showToast(this, R.string.psw_error);
            } else {
                Intent intent = new Intent();
                intent.putExtra("room_info", roomInfo);
                setResult(0, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 关闭
                InterPhoneInputPwdActivity.this.finish();
                break;
            case R.id.btn_confirm:// 确认
                confirm(etPwd.getText().toString());
                break;
            default:
                break;
        }
    }

}
