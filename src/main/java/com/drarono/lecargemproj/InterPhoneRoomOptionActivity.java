/*
 * Shows the details of a chat channel received as a serialized CreateRoomResult under "room_info":
 * its channel number, formatted title and, when allowed, its password. It also opens a QR code
 * screen for the same room. initView must run before initData, because initData hides and fills
 * views that initView looks up.
 */
package com.drarono.lecargemproj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.tools.StringUtils;
import com.drarono.lecargemproj.tools.UIControlUtils;
import com.drarono.lecargemproj.tools.UserStatus;

public class InterPhoneRoomOptionActivity extends BaseActivity implements View.OnClickListener {

    private View viewPwd;
    private View viewQCode;

    private TextView textPwd;

    private CreateRoomResult roomInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interphone_room_optinal);

        initView();
        initData();
    }

    private void initView() {
        viewPwd = findViewById(R.id.btn_channel_pwd);
        viewQCode = findViewById(R.id.btn_channel_qcode);
        textPwd = (TextView) findViewById(R.id.text_channel_psw);
        // Only the QR code view is registered with this listener in this method.
        viewQCode.setOnClickListener(this);
    }

    private void initData() {
        roomInfo = (CreateRoomResult) getIntent().getSerializableExtra("room_info");

        TextView tvRoomId = (TextView) findViewById(R.id.channel_id);
        // The channel number is turned into text by prefixing an empty string.
        tvRoomId.setText("" + roomInfo.getChatgroup().getChannel());

        TextView tvName = (TextView) findViewById(R.id.channel_name);

        String channelName = UIControlUtils.TextFormatUtils.getFormatChannelName(roomInfo.getChatgroup().getTitle());

        tvName.setText(channelName);

        // The password row stays visible only when the group's owner id equals the current user
        // and the password is non-empty. Either check alone hides it.
        int adminId = roomInfo.getChatgroup().getUserId();
        if (adminId != UserStatus.USERID) {
            viewPwd.setVisibility(View.GONE);
        }

        // For publicType 1, the channel id row and its divider are both hidden.
        if (roomInfo.getChatgroup().getPublicType() == 1) {
            findViewById(R.id.btn_channel_id).setVisibility(View.GONE);
            findViewById(R.id.diliver_channel_id).setVisibility(View.GONE);
        }

        String password = roomInfo.getChatgroup().getPassword();

        if (StringUtils.isEmpty(password)) {
            viewPwd.setVisibility(View.GONE);
        } else {
            textPwd.setText(password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_channel_qcode:
                jumpToQCodeActivity();
                break;
        }
    }

    private void jumpToQCodeActivity() {
        Intent intent = new Intent(this, QCodeActivity.class);
        Bundle bundle = new Bundle();
        // The same room object is passed on under the same "room_info" key.
        bundle.putSerializable("room_info", roomInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
