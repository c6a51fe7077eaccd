/*
 * Shows one talk room: it takes the room passed in the launching intent, lays its members out as a
 * grid, and lets the user talk either through the phone or through a connected recorder device.
 * Room state lives in roomInfo and memberList, and syncServerInfo replaces both and hands the list
 * to the grid adapter whenever a room snapshot arrives. On resume and when the network comes back,
 * the activity asks the recorder on the local link which user it is bound to, and that answer
 * picks the talk mode. Member, leave and delete actions go through the base loader, and their
 * results are spread by broadcasts so list screens refresh.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.adapter.MemberGridAdapter;
import com.drarono.lecargemproj.adapter.MemberGridAdapter.ADAPTER_RIGHTS;
import com.drarono.lecargemproj.adapter.MemberGridAdapter.EDIT_STATUS;
import com.drarono.lecargemproj.datastructure.member.ButtonItem;
import com.drarono.lecargemproj.datastructure.member.Member;
import com.drarono.lecargemproj.datastructure.member.Member.MEMBER_RIGHT;
import com.drarono.lecargemproj.datastructure.member.MemberItem;
import com.drarono.lecargemproj.datastructure.member.MemberItem.ITEM_TYPE;
import com.drarono.lecargemproj.mode.JsonModelRequest.ResponseListener;
import com.drarono.lecargemproj.result.ChatGroupUser;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.DeviceBindResult;
import com.drarono.lecargemproj.result.LeaveRoomResult;
import com.drarono.lecargemproj.tools.InterPhoneMobileTalkManager;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UIControlUtils.TextFormatUtils;
import com.drarono.lecargemproj.tools.UserStatus;
import com.drarono.lecargemproj.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterPhoneRoomActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, MemberGridAdapter.ItemDeleteLitener {

    private static final String TAG = "InterPhoneRoomActivity";

    /**
     * Label is set by initRights to dissolve or quit depending on ownership; its quit layout is
     * hidden for public rooms in initData.
     */
    private TextView btnDeleteRoom;

    private MemberGridAdapter adapter;

    /**
     * Grid rows in display order: admin tile first (non-public rooms only), then guests, then the
     * ADD and KICK buttons. syncServerInfo rebuilds this same instance in place, and userNotExist
     * scans it for duplicates.
     */
    private LinkedList<MemberItem> memberList = new LinkedList<MemberItem>();

    /**
     * Latest room snapshot; first set from the intent inside initData, so initRights,
     * refreshChatRoomInfo and the manager constructor in onCreate depend on initData running
     * before them.
     */
    private CreateRoomResult roomInfo;

    private NoScrollGridView gridView;

    /**
     * Visible only in mobile talk mode; also handed to the talk manager.
     */
    private View controllerSpace;

    private TextView textPressToTalk;

    private View btnSwitchToCar;

    private View btnSwitchToMobile;

    private Context mContext;

    private ScrollView scrollView;

    /**
     * Set together with isAdminTak as an opposite pair by switchToCar and switchToMobile; before
     * either runs both are false, and refreshBtnState then changes nothing.
     */
    private boolean isMobileTalk;

    private boolean isAdminTak;

    private MSGBroadcastReceiver msgReceiver;

    private PushBroadcastReceiver pushReceiver;

    /**
     * Built in onCreate after initData because it needs roomInfo and controllerSpace; released in
     * onDestroy.
     */
    private InterPhoneMobileTalkManager manager;

    /**
     * 管理员身份 isAdmin
     */
    private boolean isAdmin = false;

    /**
     * True only when the recorder answered with code 0 and a user id equal to the current user's;
     * it gates the car button in onClick and chooses the mode in initTalkMode.
     */
    private boolean isDeviceBindMe = false;

    /**
     * 是否正在请求判断记录仪是否与当前用户一致
     */
    private boolean isIniting = false;

    /**
     * The two values getMyRoomRights derives by comparing the room owner id with the current user
     * id.
     */
    private enum ROOM_RIGHTS {
        ADMIN, GUEST
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before initData fills them, roomInfo must be set before
        // initRights and the refresh, and the manager takes roomInfo and controllerSpace.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interphone_room);
        mContext = this;
        initView();
        initData();
        initRights();
        // The intent copy is shown at once; this fetch then replaces it with the server's current
        // detail.
        refreshChatRoomInfo();
        startReceiver();

        manager = new InterPhoneMobileTalkManager(this, controllerSpace, roomInfo, null, getLoader(),null);
        manager.regist();
        registNetWorkChangeListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initIfDeviceBindMe();
    }

    @Override
    protected void onDestroy() {
        // Undoes every registration made in onCreate; the receivers registered there must be
        // unregistered before the activity is destroyed, or Android reports them as leaked.
        stopReceiver();
        manager.unregist();
        unRegistNetWorkChangeListener();
        super.onDestroy();
    }

    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view_talk_room);
        // Posting defers the scroll until the view has been laid out, so the page opens at its
        // top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        findViewById(R.id.optional).setOnClickListener(this);
        findViewById(R.id.btn_leave_room).setOnClickListener(this);
        findViewById(R.id.layout_quit_room).setOnClickListener(this);
        textPressToTalk = (TextView) findViewById(R.id.text_press_to_talk);
        controllerSpace = findViewById(R.id.controller_space);
        btnSwitchToCar = findViewById(R.id.car);
        btnSwitchToCar.setOnClickListener(this);
        btnSwitchToMobile = findViewById(R.id.mobile);
        btnSwitchToMobile.setOnClickListener(this);
        btnDeleteRoom = (TextView) findViewById(R.id.text_delete_room);
        gridView = (NoScrollGridView) findViewById(R.id.grid_members);
        gridView.setOnItemClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Precondition: the launcher must supply a CreateRoomResult with a chat group under
        // "room_info"; every later step reads it.
        CreateRoomResult intentRoomInfo = (CreateRoomResult) intent
                .getSerializableExtra("room_info");
        // Starts with guest rights; initRights raises them to admin once roomInfo is known.
        adapter = new MemberGridAdapter(this, this, ADAPTER_RIGHTS.GUEST);
        gridView.setAdapter(adapter);

        String channelName = TextFormatUtils.getFormatChannelName(intentRoomInfo
                .getChatgroup().getTitle());
        ((TextView) findViewById(R.id.title)).setText(channelName);
        // Fills roomInfo and the grid from the intent copy before any network reply arrives.
        syncServerInfo(intentRoomInfo);
        // Public rooms (publicType 1) offer no delete or quit controls; refreshUsersGrid also
        // leaves out their admin tile.
        if (intentRoomInfo.getChatgroup().getPublicType() == 1) {
            btnDeleteRoom.setVisibility(View.GONE);
            findViewById(R.id.layout_quit_room).setVisibility(View.GONE);
        }
    }

    /**
     * Runs at the end of every binding check: a recorder bound to this user selects car mode,
     * anything else selects mobile mode, and the buttons are then repainted.
     */
    private void initTalkMode() {
        if (isDeviceBindMe) {
            switchToCar();
        } else {
            switchToMobile();
        }
        refreshBtnState();
    }

    /**
     * Registered in onCreate for connectivity changes: coming online repeats the binding check,
     * going offline only shows a toast.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Slog.i(TAG, "ZC 收到网络变化广播---initIfDeviceBindMe准备调用---", new Object[0]);
            if (NetworkUtils.isOnline(context)) {
                //已连网
                initIfDeviceBindMe();
            } else {
                ToastUtils.showToast(InterPhoneRoomActivity.this,
                        R.string.network_error);
            }
        }
    };

    private void registNetWorkChangeListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
    }

    private void unRegistNetWorkChangeListener() {
        unregisterReceiver(netWorkReceiver);
    }

    /**
     * Requests the detail of the room whose id is in roomInfo and rebuilds the grid from the first
     * returned element. It then broadcasts so the room list screen refreshes. On error it only
     * hides the progress dialog and keeps the old state.
     */
    private void refreshChatRoomInfo() {
        showProgressDialog();
        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("ChatGroupId", roomInfo.getChatgroup().getChatGroupId());
        getLoader().addRequest(
                CreateRoomResult.class,
                "http://api.chat-service.example/ChatService.svc/GetChatGroupDetailByCondition",
                params, new ResponseListener<CreateRoomResult>() {
                    @Override
                    public void onResponse(String uri,
                                           List<CreateRoomResult> data) {
                        CreateRoomResult result = data.get(0);
                        syncServerInfo(result);
                        dismissProgressDialog();
                        sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                InterTalkActivity.class);
                    }

                    @Override
                    public void onErrorResponse() {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Appends rows to basicDataList without clearing it, so callers clear it first. Example: users
     * A(id 5), B, C with owner id 5 in a non-public room give [A, B, C, ADD, KICK]; in a public
     * room they give [B, C, ADD, KICK]. If no user matches the owner id, the admin tile is still
     * added, with none of its fields set.
     */
    private void refreshUsersGrid(CreateRoomResult chatRoomInfo,
                                  LinkedList<MemberItem> basicDataList) {
        ArrayList<ChatGroupUser> userList = chatRoomInfo.getUserList();
        int adminId = chatRoomInfo.getChatgroup().getUserId();
        Member admin = new Member(MEMBER_RIGHT.ADMIN);
        for (ChatGroupUser chatGroupUser : userList) {

            if (chatGroupUser.getUserid() != adminId) {
                Member guest = new Member(MEMBER_RIGHT.GUEST);
                guest.setName(chatGroupUser.getUserName());
                guest.setUserId(chatGroupUser.getUserid());
                guest.setIcon(chatGroupUser.getAvatar120());
                basicDataList.addLast(guest);
            } else {
                admin.setName(chatGroupUser.getUserName());
                admin.setUserId(chatGroupUser.getUserid());
                admin.setIcon(chatGroupUser.getAvatar120());
            }
        }
        // Only non-public rooms get the admin tile, and it is put at the head so it shows first.
        if (chatRoomInfo.getChatgroup().getPublicType() != 1) {
            basicDataList.addFirst(admin);
        }
        // The ADD and KICK buttons always occupy the last two grid cells.
        ButtonItem add = new ButtonItem(ITEM_TYPE.ADD);
        basicDataList.addLast(add);
        ButtonItem kick = new ButtonItem(ITEM_TYPE.KICK);
        basicDataList.addLast(kick);
    }

    private void initRights() {
        // Ownership is decided once here from the current roomInfo; later snapshots do not rerun
        // this.
        int adminUserId = roomInfo.getChatgroup().getUserId();
        if (adminUserId == UserStatus.USERID) {
            adapter.setRights(ADAPTER_RIGHTS.ADMIN);
            isAdmin = true;
            btnDeleteRoom.setText(getResources().getString(
                    R.string.channel_dissolve));
        } else {
            adapter.setRights(ADAPTER_RIGHTS.GUEST);
            btnDeleteRoom.setText(getResources().getString(
                    R.string.delete_quit));

        }
    }

    /**
     * Highlights the selected mode's button and dims the other; when neither flag is set, the
     * backgrounds are left as they were.
     */
    private void refreshBtnState() {
        if (isMobileTalk) {
            btnSwitchToCar.setBackgroundResource(R.drawable.ic_cheji_nor);
            btnSwitchToMobile
                    .setBackgroundResource(R.drawable.ic_shoujiduijiang_press);
        } else if (isAdminTak) {
            btnSwitchToCar.setBackgroundResource(R.drawable.ic_cheji_press);
            btnSwitchToMobile
                    .setBackgroundResource(R.drawable.ic_shoujiduijiang_nor);
        }
    }

    private void showControllerView() {
        controllerSpace.setVisibility(View.VISIBLE);
    }

    private void hideControllerView() {
        controllerSpace.setVisibility(View.GONE);
    }

    private void swichCarOrMobile(View v) {
        // Car mode needs a live recorder link, checked here apart from the binding flag; mobile
        // mode needs no check.
        if (btnSwitchToCar == v) {
            if (com.drarono.lecargemproj.tools.NetworkUtils.isLinkRecorder(this)) {
                switchToCar();
            } else {
                ToastUtils.showToast(this,
                        R.string.alert_connect_device_please);
            }
        } else if (btnSwitchToMobile == v) {
            switchToMobile();
        }
    }

    private void switchToCar() {
        Slog.i(TAG, "ZC ---switchToCar---调用",new Object[0]);
        // The on-screen controller is hidden because talking goes through the device; false tells
        // the manager to use the device rather than the app.
        hideControllerView();
        isMobileTalk = false;
        isAdminTak = true;
        textPressToTalk.setText(R.string.press_controller_to_talk);
        manager.switchAppOrDevice(false);
    }

    private void switchToMobile() {
        // Shows the on-screen controller, and passes true so the manager routes talk through the
        // app.
        showControllerView();
        isMobileTalk = true;
        isAdminTak = false;
        textPressToTalk.setText(R.string.press_phone_to_talk);
        manager.switchAppOrDevice(true);
    }

    private ROOM_RIGHTS getMyRoomRights() {
        // Example: owner id 5 with UserStatus.USERID 5 gives ADMIN; any other current id gives
        // GUEST.
        return roomInfo.getChatgroup().getUserId() == UserStatus.USERID ? ROOM_RIGHTS.ADMIN
                : ROOM_RIGHTS.GUEST;
    }

    private void leaveRoomDialog() {
        // Confirmation step; only the positive button calls leaveRoom, and cancelling just closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.alert_dialog_title));
        builder.setMessage(getString(R.string.alert_quik_talk_confirm));
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        leaveRoom();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        builder.setCancelable(true);
        builder.show();
    }

    private void leaveRoom() {
        // Clears the user's current group by sending JSONObject.NULL as ChatGroupId rather than
        // leaving the key out.
        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("ChatGroupId", JSONObject.NULL);
        getLoader()
                .addRequest(
                        LeaveRoomResult.class,
                        "http://api.chat-service.example/ChatService.svc/SetCurrentGroup",
                        params,
                        new ResponseListener<LeaveRoomResult>() {

                            @Override
                            public void onResponse(String uri,
                                                   List<LeaveRoomResult> data) {
                                LeaveRoomResult result = data.get(0);
                                // Both status 1 and status -104 count as left: the screen closes
                                // and the room list is told to refresh; any other status shows the
                                // server message.
                                if (result.getStatus() == 1
                                        || result.getStatus() == -104) {
                                    finish();
                                    sendMyBroadcast(
                                            "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                            InterPhoneRoomActivity.this.getClass());
                                } else {
                                    showShortToastMsg(result.getMessage());
                                }
                            }

                            @Override
                            public void onErrorResponse() {
                                ToastUtils.showToast(mContext,
                                        R.string.alert_quit_room_fail);
                            }
                        });
    }

    /**
     * Asks the recorder which user it is bound to and stores the answer in isDeviceBindMe; every
     * path that gets past the guard ends in initTalkMode.
     */
    private void initIfDeviceBindMe() {
        Slog.i(TAG, "ZC ---initIfDeviceBindMe调用---",new Object[0]);
        if (isIniting) {
            Slog.i(TAG, "ZC ---isIniting---initIfDeviceBindMe拒绝",new Object[0]);
            return;
        }

        // The progress dialog opens before the early exit, so each branch below must dismiss it.
        showProgressDialog();
        // With no recorder link there is nothing to ask, so mobile mode is chosen at once without
        // a request.
        if (!com.drarono.lecargemproj.tools.NetworkUtils.isLinkRecorder(this)) {
            isDeviceBindMe = false;
            dismissProgressDialog();
            initTalkMode();
            return;
        }
        // Set only once a request is really queued, so the early exit above never leaves the guard
        // stuck.
        isIniting = true;
        // The recorder is reached over plain HTTP on port 8888 at the address held in
        // RecorderConfig.IP.
        String url = "http://" + RecorderConfig.IP + ":8888/UserID";
        getLoader().addRequestWithGet(DeviceBindResult.class, url, null,
                new ResponseListener<DeviceBindResult>() {

                    @Override
                    public void onResponse(String uri,
                                           List<DeviceBindResult> data) {
                        isIniting = false;
                        DeviceBindResult result = data.get(0);
                        // A non-zero code is treated the same as a foreign user: not bound.
                        if (result.getCode() == 0) {
                            if (result.getUserId() == UserStatus.USERID) {
                                // 检查记录仪id是否与我一致
                                isDeviceBindMe = true;
                            } else {
                                isDeviceBindMe = false;
                            }
                        } else {
                            isDeviceBindMe = false;
                        }
                        dismissProgressDialog();
                        initTalkMode();
                    }

                    @Override
                    public void onErrorResponse() {
                        Slog.i(TAG, "ZC deviceJoinIfDeviceBindMe.onErrorResponse:",new Object[0]);
                        isIniting = false;
                        isDeviceBindMe = false;
                        dismissProgressDialog();
                        initTalkMode();
                    }

                });
    }

    /**
     * The isAdmin flag picks the dialog text and is passed on to deleteRoom as the dissolve
     * request.
     */
    private void deleteRoomDialog(final boolean isAdmin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.alert_dialog_title));
        if (isAdmin) {
            builder.setMessage(getString(R.string.alert_delete_channel_confirm));
        } else {
            builder.setMessage(getString(R.string.alert_delete_quit_room_confirm));
        }
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteRoom(isAdmin);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Cancelling also leaves the grid's edit mode, so the delete marks disappear.
     */
    private void deleteMemberDialog(final Member member) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.alert_dialog_title));
        builder.setMessage("您确定要删除成员：" + member.getName() + "?");
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteMember(member);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        adapter.closeEdit();
                    }
                });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Removes another member with IsDissolve false. On success it broadcasts the user list update,
     * which this activity's own msgReceiver answers by fetching the room again, and that refetch
     * updates the grid.
     */
    private void deleteMember(final Member member) {
        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("ChatGroupId", roomInfo.getChatgroup().getChatGroupId());
        params.put("GroupUserId", member.getUserId());
        params.put("IsDissolve", false);
        getLoader().addRequest(
                LeaveRoomResult.class,
                "http://api.chat-service.example/ChatService.svc/DeleteGroupUser", params,
                new ResponseListener<LeaveRoomResult>() {

                    @Override
                    public void onResponse(String uri,
                                           List<LeaveRoomResult> data) {
                        LeaveRoomResult result = data.get(0);
                        if (result.getStatus() == 1) {
                            sendMyBroadcast(
                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                    InterPhoneRoomActivity.this.getClass());
                            sendMyBroadcast(
                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_USER_LIST",
                                    InterPhoneRoomActivity.this.getClass());
                        } else {
                            showShortToastMsg(result.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                    }
                });
        // Edit mode is closed as soon as the request is queued, without waiting for the reply.
        adapter.closeEdit();
    }

    /**
     * Uses the same endpoint as deleteMember but passes the current user's id; isAdmin true asks
     * to dissolve the whole room, false only removes this user.
     */
    private void deleteRoom(final boolean isAdmin) {

        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("ChatGroupId", roomInfo.getChatgroup().getChatGroupId());
        params.put("GroupUserId", UserStatus.USERID);
        params.put("IsDissolve", isAdmin);
        getLoader().addRequest(
                LeaveRoomResult.class,
                "http://api.chat-service.example/ChatService.svc/DeleteGroupUser", params,
                new ResponseListener<LeaveRoomResult>() {

                    @Override
                    public void onResponse(String uri,
                                           List<LeaveRoomResult> data) {
                        LeaveRoomResult result = data.get(0);
                        if (result.getStatus() == 1) {
                            // Only a dissolve gets its own success toast; in both cases the list
                            // is refreshed and the screen closes.
                            if (isAdmin) {
                                showShortToastMsg(R.string.dissolve_ok);
                            }
                            sendMyBroadcast(
                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                    InterPhoneRoomActivity.this.getClass());
                            finish();
                        } else {
                            showShortToastMsg(result.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        ToastUtils.showToast(mContext, "操作失败，请检查网络");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id for each control registered in initView.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.optional:
                Intent intent = new Intent(this,
                        InterPhoneRoomOptionActivity.class);
                Bundle bundle = new Bundle();
                // The options screen receives the current room snapshot, not the one from the
                // launching intent.
                bundle.putSerializable("room_info", roomInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.car:
                // Car mode needs both the binding flag checked here and the live link checked
                // inside swichCarOrMobile.
                if (isDeviceBindMe) {
                    swichCarOrMobile(v);
                    refreshBtnState();
                } else {
                    ToastUtils
                            .showToast(this, R.string.alert_connect_device_please);
                }
                break;
            case R.id.mobile:
                swichCarOrMobile(v);
                refreshBtnState();
                break;
            case R.id.btn_leave_room:
                leaveRoomDialog();
                break;
            case R.id.layout_quit_room:
                deleteRoomDialog(isAdmin);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        switch (item.getItemType()) {
            case MEMBER:
                if (adapter.getEditStatue() == EDIT_STATUS.EDIT) {
                    adapter.closeEdit();
                }
                break;
            case ADD:
                if (adapter.getEditStatue() == EDIT_STATUS.EDIT) {
                    adapter.closeEdit();
                } else {
                    searchMember(position);
                }
                break;
            case KICK:
                if (adapter.getEditStatue() == EDIT_STATUS.CLOSE) {
                    adapter.startEdit();
                } else {
                    adapter.closeEdit();
                }
                break;
        }
    }

    private void searchMember(int position) {
        // The tapped grid position goes along to the search screen, and the result comes back in
        // onActivityResult under request code 0.
        Intent intent = new Intent(this, InterPhoneSearcUserActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is handled, whatever its codes; the chosen member is read
        // from "member_info".
        if (data != null) {
            Member member = (Member) data
                    .getSerializableExtra("member_info");
            Slog.i(TAG, "ZC ---onActivityResult---data.getParcelableExtra:" + member,new Object[0]);
            try {
                // Duplicates are caught here, before any request; a JSONException while building
                // the payload triggers a user list refresh instead.
                if (userNotExist(member)) {
                    addUserToChatRoom(member);
                } else {
                    ToastUtils.showToast(this, R.string.alert_user_exist);
                }
            } catch (JSONException e) {
                sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_USER_LIST",
                        getClass());
            }
        }
    }

    /**
     * Linear scan that skips button rows and compares user ids only. Example: grid ids {5, 8} with
     * candidate 8 returns false, and candidate 9 returns true.
     */
    private boolean userNotExist(Member member) {
        for (MemberItem m : memberList) {
            if (!(m instanceof Member)) {
                continue;
            }
            Member mem = (Member) m;

            if (mem.getUserId() == member.getUserId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds one user to the room, named by the current user's name. Statuses 1, -104 and -109 all
     * adopt the returned room and refresh the list, and -104 also shows a long toast. Any other
     * status shows the server message. Errors are only logged.
     */
    private void addUserToChatRoom(Member member) throws JSONException {
        Map<String, Object> params = ParametersUtil.getBaseParams();
        params.put("ChatGroupId", roomInfo.getChatgroup().getChatGroupId());
        params.put("Data", getUserJsonData(member));
        params.put("UserName", UserStatus.USERNAME);
        getLoader().addRequest(
                CreateRoomResult.class,
                "http://api.chat-service.example/ChatService.svc/AddUsersGroup", params,
                new ResponseListener<CreateRoomResult>() {

                    @Override
                    public void onResponse(String uri,
                                           List<CreateRoomResult> data) {
                        CreateRoomResult result = data.get(0);
                        Slog.i(TAG, "zc ---addUserToChatRoom.onResponse---result.getStatus():"
                                        + result.getStatus() + ",result.getMessage():"
                                        + result.getMessage(),new Object[0]);
                        if (result.getStatus() == 1) {
                            syncServerInfo(result);
                            sendMyBroadcast(
                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                    InterPhoneRoomActivity.this.getClass());
                        } else if (result.getStatus() == -104) {
                            //提示该用户未绑定记录仪
                            ToastUtils.showLongToast(InterPhoneRoomActivity.this,
                                    "该用户未绑定记录仪");
                            syncServerInfo(result);
                            sendMyBroadcast(
                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                    InterPhoneRoomActivity.this.getClass());
                        } else if (result.getStatus() == -109) {
                            syncServerInfo(result);
                            sendMyBroadcast(
                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                    InterPhoneRoomActivity.this.getClass());
                        } else {
                            ToastUtils.showLongToast(InterPhoneRoomActivity.this,
                                    result.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        Slog.e(TAG, "zc ---addUserToChatRoom.onErrorResponse-添加用户回调错误--",new Object[0]);
                    }
                });
    }

    /**
     * Builds a one-element array such as [{"UserId":42,"UserName":"x"}] for member id 42 named
     * "x".
     */
    private JSONArray getUserJsonData(Member member) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("UserId", member.getUserId());
        obj.put("UserName", member.getName());
        array.put(obj);
        return array;
    }

    private void syncServerInfo(CreateRoomResult serverRoomInfo) {
        // The grid always mirrors the latest snapshot; clearing first is required because
        // refreshUsersGrid only appends.
        roomInfo = serverRoomInfo;
        memberList.clear();
        refreshUsersGrid(roomInfo, memberList);
        adapter.refreshData(memberList);
    }

    private void startReceiver() {
        // Two receivers: one refetches the room on user list updates, the other handles channel
        // push messages; both are unregistered in onDestroy.
        msgReceiver = new MSGBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bitauto.intent.action.UPDATE_CHAT_ROOM_USER_LIST");
        registerReceiver(msgReceiver, filter);

        pushReceiver = new PushBroadcastReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("bitauto.intent.action.CHANNEL_PUSH_MESSAGE");
        registerReceiver(pushReceiver, filter1);
    }

    private void stopReceiver() {
        unregisterReceiver(msgReceiver);
        unregisterReceiver(pushReceiver);
    }

    /**
     * Any user list update, including ones this activity sends itself, refetches the room detail;
     * other actions are only logged.
     */
    private class MSGBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mSource = intent.getStringExtra("msg_from");
            Log.e("ROOM-PRINT-MSG", "InterPhoneRoomActivity Receiv msg by "
                    + mSource + " => " + intent.getAction());

            String action = intent.getAction();
            if (action != null) {
                if (action.equals("bitauto.intent.action.UPDATE_CHAT_ROOM_USER_LIST")) {
                    refreshChatRoomInfo();
                } else {
                    Log.e("ROOM-PRINT-MSG",
                            "InterPhoneRoomActivity {DROP ACTION} [" + action
                                    + "]");
                }
            }

        }
    }

    /**
     * Parses a push JSON with "body" and "extra" objects, then decides whether this screen closes
     * or refreshes. Any missing key or unparsable text ends in the catch and changes nothing.
     */
    private class PushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pushMessage = intent
                    .getStringExtra("push_info");
            Slog.i(TAG, "ZC onReceive,pushMessage:" + pushMessage,new Object[0]);
            try {
                JSONObject jsonObject = new JSONObject(pushMessage);
                JSONObject jsonBody = jsonObject.getJSONObject("body");
                JSONObject jsonExtra = jsonObject.getJSONObject("extra");
                int status = jsonExtra.getInt("Status");
                int groupId = jsonExtra.getInt("GroupId");
                String detail = jsonExtra.getString("Detail");
                // "Detail" holds one user id or a comma-separated list. Example: "7,12" with
                // current user 12 sets the flag, while " 12" with a space does not, because ids
                // are compared as exact strings.
                boolean isDetailContainsMe = false;
                if(detail.contains(",")){
                    String[] details = detail.split(",");
                    for(String d : details){
                        Slog.i(TAG,"ZC 遍历details:"+d,new Object[0]);
                        if(d.equals(String.valueOf(UserStatus.USERID))){
                            isDetailContainsMe = true;
                            break;
                        }
                    }
                }else{
                    if(detail.equals(String.valueOf(UserStatus.USERID))){
                        isDetailContainsMe = true;
                    }else{
                        isDetailContainsMe = false;
                    }
                }

                // Status 1 for this room closes the screen. Status 2 naming this user also closes
                // it. Every other push, including status 1 for another room, shows the text and
                // refetches this room.
                if (status == 1 && groupId == roomInfo.getChatgroup().getChatGroupId()) {
                    String alertText = jsonBody.getString("text");
                    ToastUtils.showToast(mContext, alertText);
                    sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                            InterTalkActivity.class);
                    finish();
                } else if (status == 2 && isDetailContainsMe) {
                    sendMyBroadcast("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                            InterTalkActivity.class);
                    String alertText = jsonBody.getString("text");
                    ToastUtils.showToast(mContext, alertText);
                    finish();
                } else {
                    String alertText = jsonBody.getString("text");
                    ToastUtils.showToast(mContext, alertText);
                    refreshChatRoomInfo();
                }

            } catch (JSONException e) {
                Slog.i(TAG, "ZC ---onReceive---捕获异常："+e.getMessage(),new Object[0]);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemDelete(Member member) {
        deleteMemberDialog(member);
    }

}
