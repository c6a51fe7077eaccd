/*
 * Joins the current user to a chat channel through the chat service and, when the phone is linked
 * to a recorder device, asks that device to join the same channel. joinRoom sends the channel id,
 * password and user name. On an accepted status it opens the room screen with the returned group,
 * sends a chat-room-list update broadcast and may finish. If the device is linked, it first queues
 * deviceJoinIfDeviceBindMe, which asks the device for its bound user id and calls deviceJoin only
 * for a match. deviceJoin calls the device's join endpoint and records the current chat group.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.content.Intent;
import android.os.Bundle;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.DeviceBindResult;
import com.drarono.lecargemproj.result.DeviceCommonResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.DeviceStatus;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.List;
import java.util.Map;

public class InterPhoneJoinChannelBaseActivity extends BaseActivity {
    private static final String TAG = "InterPhoneJoinChannelBaseActivity";

    /**
     * 调用主机服务加入频道
     * 
     * @param roomInfo
     */
    protected void deviceJoin(final CreateRoomResult roomInfo, final Class<?> broadcastFrom, final boolean finish) {
        Slog.i(TAG, "ZC ---deviceJoin---调用", //
                new String[]{});

        // The device is reached at RecorderConfig.IP on port 8090, with the group id and the
        // current user id passed as query parameters.
        String url = "http://" + RecorderConfig.IP + ":8090/chatroom/join?groupID=" + roomInfo.getChatgroup().getChatGroupId() + "&userID=" + UserStatus.USERID;
        getLoader().addRequestWithGet(DeviceCommonResult.class, url, null, new JsonModelRequest.ResponseListener<DeviceCommonResult>() {
            @Override
            public void onResponse(String uri, List<DeviceCommonResult> data) {
                // Only the first element of the response list is read, so the loader is expected
                // to deliver at least one result here.
                DeviceCommonResult result = data.get(0);

                Slog.i(TAG, "ZC ---onResponse---调用主机加频道接口返回result.getMessage:" + result.getMessage(), //
                        new String[]{});

                Slog.i(TAG, "ZC ---onResponse---" + result.getCode(), //
                        new String[]{});

                // Only code 1 stores the group as the device's current chat group. Any other code
                // still sends the broadcast and may finish the screen below.
                if (1 == result.getCode()) {
                    DeviceStatus.setCurChatGroupId(roomInfo.getChatgroup().getChatGroupId());
                }

                sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST", broadcastFrom.getClass());

                if (finish) {
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                Slog.i(TAG, "ZC ---deviceJoin---onErrorResponse", //
                        new String[]{});

                // A failed device call shows a toast and dismisses the progress dialog but does
                // not finish the screen.
                showShortToastMsg(getResources().getString(R.string.alert_device_vs_error));

                dismissProgressDialog();
            }
        });
    }

    /**
     * 判断用户是否是绑定到设备用户 如果是将loginID发送给设备端
     * 
     * @param roomInfo
     */
    private void deviceJoinIfDeviceBindMe(final CreateRoomResult roomInfo, final Class<?> broadcastFrom, final boolean finish) {
        Slog.i(TAG, "ZC ---BaseAcitivity.deviceJoinIfDeviceBindMe---调用", //
                new String[]{});

        // The device's bound user id is read from port 8888, a different port from the join
        // endpoint used by deviceJoin.
        String url = "http://" + RecorderConfig.IP + ":8888/UserID";
        getLoader().addRequestWithGet(DeviceBindResult.class, url, null, new JsonModelRequest.ResponseListener<DeviceBindResult>() {
            @Override
            public void onResponse(String uri, List<DeviceBindResult> data) {
                DeviceBindResult result = data.get(0);
                // Both conditions must hold: code 0 and a user id equal to UserStatus.USERID.
                // Otherwise the device is left alone, and nothing is logged or shown.
                if (0 == result.getCode() && result.getUserId() == UserStatus.USERID) {
                    deviceJoin(roomInfo, broadcastFrom, finish);
                }
            }

            @Override
            public void onErrorResponse() {
                Slog.i(TAG, "ZC deviceJoinIfDeviceBindMe.onErrorResponse:", //
                        new String[]{});
            }
        });
    }

    /**
     * 把我加入频道
     */
    protected void joinRoom(final InterphoneChannel roomInfo, final Class<?> broadcastFrom, final boolean finish) {
        showProgressDialog();
        // The base parameters are extended with the channel id, its password and the current user
        // name before being posted.
        Map<String, Object> requestHeaders = ParametersUtil.getBaseParams();
        requestHeaders.put("ChatGroupId", roomInfo.getChatGroupId());
        requestHeaders.put("Password", roomInfo.getPassword());
        requestHeaders.put("UserName", UserStatus.USERNAME);
        getLoader().addRequest(CreateRoomResult.class, "http://api.chat.example/ChatService.svc/AddGroup", requestHeaders, new JsonModelRequest.ResponseListener<CreateRoomResult>() {

            @Override
            public void onResponse(String uri, List<CreateRoomResult> data) {
                CreateRoomResult groupInfo = data.get(0);

                // Statuses 1 and -104 are both handled as a successful join. Any other status
                // dismisses the dialog and shows the server's message instead.
                if (groupInfo.getStatus() == 1 || groupInfo.getStatus() == -104) {
                    // The device join check is only queued while a recorder link is detected. The
                    // room screen opens either way.
                    if (isLinkRecorder()) {
                        deviceJoinIfDeviceBindMe(groupInfo, broadcastFrom, finish);
                    }

                    // The room screen receives the returned CreateRoomResult under the key
                    // "room_info".
                    Intent intent = new Intent(InterPhoneJoinChannelBaseActivity.this, InterPhoneRoomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("room_info", groupInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST", broadcastFrom.getClass());

                    if (finish) {
                        finish();
                    }
                } else {
                    dismissProgressDialog();
                    showShortToastMsg(groupInfo.getMessage());
                }
            }

            @Override
            public void onErrorResponse() {
                Slog.i(TAG, "ZC ---joinRoom.onResponse,onErrorResponse:", //
                        new String[]{});

                dismissProgressDialog();
            }
        });
    }

    /**
     * Overridable hook that wraps NetworkUtils.isLinkRecorder with this activity as the context.
     */
    protected boolean isLinkRecorder() {
        return NetworkUtils.isLinkRecorder(this);
    }
}
