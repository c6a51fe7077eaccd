/*
 * Runs the screen for creating an intercom channel: the owner picks public or private mode, names
 * the room, optionally sets a password and adds guest members in a grid, then submits. memberList
 * backs the grid and always ends with the add and kick buttons, so guests are inserted before them
 * and every change is redrawn with adapter.refreshData. complete validates the form and hands off
 * to commit, which picks a random frequency and posts the room to the server. A successful reply
 * opens the success screen with the result and closes this one.
 */
package com.drarono.lecargemproj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.adapter.MemberGridAdapter;
import com.drarono.lecargemproj.datastructure.member.ButtonItem;
import com.drarono.lecargemproj.datastructure.member.Member;
import com.drarono.lecargemproj.datastructure.member.MemberItem;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UserStatus;
import com.drarono.lecargemproj.widget.NoScrollGridView;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterPhoneCreateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MemberGridAdapter.ItemDeleteLitener {

    private static final String TAG = InterPhoneCreateActivity.class.getSimpleName();

    // 朋友列表
    private LinkedList<MemberItem> memberList = new LinkedList<MemberItem>();
    private MemberGridAdapter adapter;
    private NoScrollGridView gridView;

    private View pwdSpace;
    private View public_channel_hint;
    private ImageView selectPublic;
    private ImageView selectPrivate;

    /**
     * The two flags are always changed together by setPublicType and setPrivateType, so exactly
     * one is true; the room starts as public.
     */
    private boolean roomPublic = true;
    private boolean roomPrivate = false;

    /**
     * These codes are sent to the server as PublicType.
     */
    private static final class ROOM_CHANNEL_TYPE {
        public static final int PUBLIC = 3;
        public static final int PRIVATE = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interphone_create_chatroom);
        initView();
        initData();
    }

    private void initView() {
        gridView = (NoScrollGridView) findViewById(R.id.user_manager);
        adapter = new MemberGridAdapter(this, this, MemberGridAdapter.ADAPTER_RIGHTS.ADMIN);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.complete).setOnClickListener(this);

        pwdSpace = findViewById(R.id.pwd_space);
        public_channel_hint = findViewById(R.id.public_channel_hint);
        selectPublic = (ImageView) findViewById(R.id.public_icon);
        selectPrivate = (ImageView) findViewById(R.id.private_icon);

        findViewById(R.id.layout_switch_public).setOnClickListener(this);
        findViewById(R.id.layout_switch_private).setOnClickListener(this);

        // Matches the default public flags, so the password fields start hidden and the public
        // hint shows.
        switchPrivateOrPublic(false);
    }

    private void initData() {
        // 初始，显示添加和删除按钮
        ButtonItem add = new ButtonItem(MemberItem.ITEM_TYPE.ADD);
        memberList.addLast(add);
        ButtonItem kick = new ButtonItem(MemberItem.ITEM_TYPE.KICK);
        memberList.addLast(kick);

        Member admin = new Member(Member.MEMBER_RIGHT.ADMIN);
        admin.setIcon(UserStatus.AVATAR);
        admin.setUserId(UserStatus.USERID);
        admin.setName(UserStatus.USERNAME);
        // Adding the admin first gives [admin, ADD, KICK]. The rule that the two buttons stay last
        // is what onActivityResult relies on when it inserts at size minus 2.
        memberList.addFirst(admin);

        adapter.refreshData(memberList);
    }

    /**
     * 用于初始化显示服务器返回的房间信息
     */
    private void syncServerInfo(CreateRoomResult serverRoomInfo) {
        memberList.clear();
        refreshUsersGrid(serverRoomInfo, memberList);
        adapter.refreshData(memberList);
    }

    private void refreshUsersGrid(CreateRoomResult serverRoomInfo, LinkedList<MemberItem> memberList) {
    }

    private void switchPrivateOrPublic(boolean isPrivate) {
        if (isPrivate) {
            showPwdSpace();
            hidePublicChannelHint();
        } else {
            hidePwdSpace();
            showPublicChannelHint();
        }
    }

    private void showPwdSpace() {
        pwdSpace.setVisibility(View.VISIBLE);
    }

    private void hidePwdSpace() {
        pwdSpace.setVisibility(View.GONE);
    }

    private void showPublicChannelHint() {
        public_channel_hint.setVisibility(View.VISIBLE);
    }

    private void hidePublicChannelHint() {
        public_channel_hint.setVisibility(View.GONE);
    }

    /**
     * 点击完成按钮，进行校验，通过后提交处理。
     */
    private void complete() {
        // The name is read from the field only when complete is clicked, so nothing is checked
        // while the user types.
        String roomName = ((TextView) findViewById(R.id.room_name)).getText().toString();
        if (roomPublic) {// 新建公聊频道
            if (TextUtils.isEmpty(roomName)) {
                showShortToastMsg(R.string.username_tips);
            } else {
                // A name with a leading or trailing space gets the same tip as an empty one. A
                // name of 10 characters fails the check below, while 9 characters pass.
                if (roomName.startsWith(" ") || roomName.endsWith(" ")) {
                    showShortToastMsg(R.string.username_tips);
                    return;
                }
                if (roomName.length() > 9) {
                    showShortToastMsg(R.string.channel_name_too_long);
                    return;
                }
                // The empty password is never sent, because commit adds Password only for private
                // rooms.
                commit(roomName, "");//密码为空
            }
        } else {
            // 新建密聊频道
            String pwd = ((TextView) findViewById(R.id.room_pwd)).getText().toString();
            String confirm = ((TextView) findViewById(R.id.confirm_pwd)).getText().toString();
            if (isValid(roomName, pwd, confirm)) {
                commit(roomName, pwd);
            }
        }
    }

    /**
     * 创建私聊校验
     */
    private boolean isValid(String roomName, String pwd, String confirm) {
        // The checks run in order and only the first failure shows a toast. The result is true
        // only when the name is non-empty and untrimmed, the two passwords match, and the password
        // is 6 characters that Integer.valueOf accepts.
        boolean valid = false;
        if (TextUtils.isEmpty(roomName)) {
            showShortToastMsg(R.string.username_tips);
        } else if (roomName.startsWith(" ") || roomName.endsWith(" ")) {
            showShortToastMsg(R.string.username_start_end);
        } else {
            if (!pwd.equals(confirm)) {
                showShortToastMsg(R.string.pwd_check_tips);
            } else {
                // For example, "012345" passes, "12a456" fails to parse and shows pwd_tips, and
                // "12345" fails the length test.
                if (pwd.length() == 6) {
                    try {
                        Integer.valueOf(pwd);
                        valid = true;
                    } catch (Exception ex) {
                        showShortToastMsg(R.string.pwd_tips);
                    }
                } else {
                    showShortToastMsg(R.string.pwd_tips);
                }
            }
        }

        return valid;
    }

    /**
     * 频道类型
     */
    private int getRoomChannelType() {
        // Private is checked first, giving 2; public gives 3. The value 0 would appear only if
        // both flags were false, which the setters never allow.
        int type = 0;
        if (roomPrivate) {
            type = ROOM_CHANNEL_TYPE.PRIVATE;
        } else if (roomPublic) {
            type = ROOM_CHANNEL_TYPE.PUBLIC;
        }
        return type;
    }

    /**
     * constract json, null if there are no guest members
     */
    private JSONArray getRoomUsersJson() throws JSONException {
        // Only Member entries with GUEST rights are sent. The admin and the ADD and KICK buttons
        // are skipped, each guest becoming an object with UserId and UserName.
        JSONArray jsonArray = new JSONArray();
        for (MemberItem each : memberList) {
            if (each.getItemType() == MemberItem.ITEM_TYPE.MEMBER) {
                Member memberEach = (Member) each;
                if (memberEach.getRight() == Member.MEMBER_RIGHT.GUEST) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("UserId", memberEach.getUserId());
                    jsonObj.put("UserName", memberEach.getName());
                    jsonArray.put(jsonObj);
                }
            }
        }
        // Returning null instead of an empty array lets commit send JSONObject.NULL for a room
        // with no guests.
        if (jsonArray.length() == 0) {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * 提交,创建房间
     */
    private void commit(String roomName, String pwd) {
        try {
            /*随机选取430.0000-439.9875MHz 共计800个频点 步进12.5KHz*/
            Random r = new Random();
            DecimalFormat dcmFmt = new DecimalFormat("000.0000");
            // The index is 0 to 799, and each step is 0.0125 MHz. For example, index 3 gives
            // 430.0375 and index 799 gives 439.9875, formatted with four decimals as "430.0375".
            double channel = 430.0 + ((double) r.nextInt(800)) * (12.5 / 1000);//单位MHZ
            String channelText = dcmFmt.format(channel);

            Map<String, Object> params = ParametersUtil.getBaseParams();
            params.put("Title", roomName);
            if (roomPrivate) params.put("Password", pwd);
            params.put("Channel", channelText);
            params.put("UserName", UserStatus.USERNAME);
            params.put("PublicType", getRoomChannelType());

            Object roomUsersJson = getRoomUsersJson();
            // The JSON array itself goes into the map, or JSONObject.NULL when there are no
            // guests, so Data is always present.
            params.put("Data", roomUsersJson == null ? JSONObject.NULL : roomUsersJson);

            // The dialog is shown before the request and dismissed in both callbacks, so it closes
            // on success, on error or on an empty reply.
            showProgressDialog();
            getLoader().addRequest(CreateRoomResult.class, "http://api.carchat.example/ChatService.svc/CreateGroup", params,
                    new JsonModelRequest.ResponseListener<CreateRoomResult>() {
                        @Override
                        public void onResponse(String uri, final List<CreateRoomResult> data) {
                            dismissProgressDialog();
                            // A null or empty reply list just leaves the user on this screen with
                            // no message.
                            if (data != null && data.size() != 0) {
                                CreateRoomResult r = data.get(0);
                                // Any positive status or -104 counts as success. Only -104 skips
                                // the server message toast, and every other status shows the
                                // message and stays here.
                                if (r.getStatus() > 0 || r.getStatus() == -104) {
                                    if (r.getStatus() != -104) {
                                        showShortToastMsg(r.getMessage());
                                    }
                                    // Others are told to refresh the room list. The first result
                                    // is then passed on as room_info, and this screen finishes so
                                    // Back does not return to the finished form.
                                    sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST", getClass());
                                    Intent intent = new Intent(InterPhoneCreateActivity.this, InterPhoneCreateSuccessActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("room_info", r);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    InterPhoneCreateActivity.this.finish();
                                } else {
                                    showShortToastMsg(r.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse() {
                            dismissProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 朋友搜索页面的请求码
     */
    private static final int SEARCHCODE = 0;

    /**
     * 跳转到朋友搜索
     */
    private void searchMember(int position) {
        Intent intent = new Intent(this, InterPhoneSearcUserActivity.class);
        intent.putExtra("position", position);
        // SEARCHCODE is 0; the position extra tells the search screen which grid cell was tapped.
        startActivityForResult(intent, SEARCHCODE);
    }

    /**
     * 判断成员是否已经存在
     */
    private boolean isMemberExist(Member member) {
        // Only Member entries are compared by user id; the button items are skipped by the
        // instanceof test.
        for (MemberItem m : memberList) {
            if ((m instanceof Member) && (((Member) m).getUserId() == member.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 接收返回的参数处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any reply carrying data is handled whatever the request or result code. A chosen user
        // already in the grid shows an alert and is not added.
        if (data != null) {
            Member member = (Member) data.getSerializableExtra("member_info");
            if (isMemberExist(member)) {
                ToastUtils.showToast(this, R.string.alert_user_already_add);
                return;
            }
            // 把选择的成员插入添加按钮的前面
            int p = memberList.size() - 2;
            // With [admin, ADD, KICK], the size is 3 and p is 1, so the list becomes [admin,
            // member, ADD, KICK].
            memberList.add(p, member);
            adapter.refreshData(memberList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 关闭
                InterPhoneCreateActivity.this.finish();
                break;
            case R.id.layout_switch_public:
                selectPublic.setBackgroundResource(R.drawable.ic_checked_hl);
                selectPrivate.setBackgroundResource(R.drawable.ic_checked_nor);

                // The flags are set before the panel is switched, so getRoomChannelType and commit
                // see the mode the icons show.
                setPublicType();
                switchPrivateOrPublic(false);
                break;
            case R.id.layout_switch_private:
                selectPublic.setBackgroundResource(R.drawable.ic_checked_nor);
                selectPrivate.setBackgroundResource(R.drawable.ic_checked_hl);

                setPrivateType();
                switchPrivateOrPublic(true);
                break;
            case R.id.complete:
                complete();
                break;
            default:
                break;
        }
    }

    private void setPublicType() {
        roomPublic = true;
        roomPrivate = false;
    }

    private void setPrivateType() {
        roomPublic = false;
        roomPrivate = true;
    }

    /**
     * Grid成员Item响应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // In edit mode, a tap on a member or the add button only closes edit mode, and the search
        // screen opens only when not editing. The kick button toggles edit mode on and off.
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        switch (item.getItemType()) {
            case MEMBER:
                if (adapter.getEditStatue() == MemberGridAdapter.EDIT_STATUS.EDIT) {
                    adapter.closeEdit();
                }
                break;
            case ADD:
                if (adapter.getEditStatue() == MemberGridAdapter.EDIT_STATUS.EDIT) {
                    adapter.closeEdit();
                    break;
                } else {
                    // 跳转到朋友搜索界面, 并记下按钮点击的位置, 以便插入被选中的成员
                    searchMember(position);
                }
                break;
            case KICK:
                if (adapter.getEditStatue() == MemberGridAdapter.EDIT_STATUS.CLOSE) {
                    adapter.startEdit();
                } else {
                    adapter.closeEdit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除成员按钮事件的响应
     */
    @Override
    public void onItemDelete(Member member) {
        // The member is removed by list equality and the grid is redrawn. Edit mode is then closed
        // after every single deletion.
        memberList.remove(member);
        adapter.refreshData(memberList);
        adapter.closeEdit();
    }

}
