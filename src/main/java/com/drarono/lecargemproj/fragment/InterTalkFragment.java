/*
 * Shows the user's intercom channels in a list split into a private tab and a public tab, and lets
 * the user join a channel by tapping it or by scanning a QR code. When online, channel data comes
 * from a web request and is also written to a local database. When offline, or when that request
 * fails, the list is read back from the database through the onData callback. Joining posts the
 * channel id, password and user name to a server, opens the room screen on success and broadcasts
 * a list-update action, which this fragment's own receiver answers with a quiet reload. The shown
 * tab is tracked both by mCurTab and by which tab button is disabled, and the views, loader and
 * context must exist before any refresh runs.
 */
package com.drarono.lecargemproj.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mining.app.zxing.MipcaActivityCapture;
import com.drarono.lecargemproj.InterPhoneCreateActivity;
import com.drarono.lecargemproj.InterPhoneInputPwdActivity;
import com.drarono.lecargemproj.InterPhoneRoomActivity;
import com.drarono.lecargemproj.InterPhoneSearchChannelActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.adapter.InterphoneAdapter;
import com.drarono.lecargemproj.mode.JsonModelRequest.ResponseListener;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.DBHelper;
import com.drarono.lecargemproj.tools.DBHelper.OnGetDataListenr;
import com.drarono.lecargemproj.tools.DBHelper.OnUpdateDataListener;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, item-click and database listener, so DBHelper results come back to
 * onData, onError, onUpdateSuccess and onUpdateFail on this instance.
 */
public class InterTalkFragment extends Fragment implements OnClickListener,
        OnItemClickListener,OnGetDataListenr,OnUpdateDataListener {

    private static final String TAG = "InterTalkFragment";
    /**
     * These request codes tell the scanner's result apart from the password screen's result in
     * onActivityResult.
     */
    private static final int SCANNING_REQUEST_CODE = 0;
    private static final int INPUT_PSW_REQUEST_CODE = 1;

    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Tab currently chosen, starting on the private tab; only TAB_MY_CHANNEL lets the empty-state
     * layout show. A static constant may be used here before its textual declaration.
     */
    private int mCurTab = TAB_MY_CHANNEL;

    private static final int TAB_MY_CHANNEL = 12;
    private static final int TAB_PUB_CHANNEL = 13;

    private TextView btnPublicChannel;
    private TextView btnPrivateChannel;
    private ListView channelList;
    private InterphoneAdapter adapter;
    private RelativeLayout noChannelLayout;
    private Button jumpSearch;
    /**
     * Set by a network refresh that returned no private channel, and kept so onResume and tab
     * clicks can restore the empty-state layout. Reads from the local database leave it as it was.
     */
    private boolean isShowNoChannelLayout = false;
    /**
     * Lets onDestroy unregister the receivers only after startReceiver has registered them.
     */
    private boolean hasStartReceiver;
    private LeCarModelLoader loader;
    private ProgressDialog progressDialog;

    /**
     * Both lists are rebuilt as new objects on every successful load and handed to the adapter.
     * They stay null until the first load finishes.
     */
    private ArrayList<InterphoneChannel> privateChannelList;
    private ArrayList<InterphoneChannel> publicChannelList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and wires the views here; data loading waits for onActivityCreated, when
        // the host activity is available as a context.
        View view = inflater.inflate(R.layout.interphone_activity, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Slog.i(TAG, "ZC ---onActivityResult---requestCode:" + requestCode +",resultCode" + resultCode);
        // The scanner returns its text in the result extra. The expected form is parts joined by
        // the literal &**& separator: the group id, a Base64 title and optionally a password.
        if (requestCode == SCANNING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Slog.i(TAG, "zc ---onActivityResult---获取二维码扫描结果：" + result);
            Slog.i("Scan QRCode: " + result);
            android.util.Log.d("zyw", "Scan QRCode: " + result);
            if (!result.contains("&**&")) {
                Slog.i(TAG, "ZC 二维码格式不对");
                return;
            }
            Slog.i(TAG, "ZC 二维码格式正确");
            // The asterisks are escaped because split takes a regular expression. For example, a
            // text like abcde42&**&T splits into two parts, and substring(5) drops the first five
            // characters of abcde42, so the group id becomes 42.
            String[] arrays = result.split("&\\*\\*&");
            String groupId = arrays[0];
            String password;
            String title;
            InterphoneChannel roomInfo = new InterphoneChannel();
            // Bad Base64 throws IllegalArgumentException, and a non-numeric id throws
            // NumberFormatException, which is a subclass of it. A missing second part, or an id
            // shorter than five characters, throws an index exception. Each of these ends the
            // handling with only a log line.
            try {
                title = new String(Base64.decode(arrays[1], Base64.DEFAULT));
                roomInfo.setChatGroupId(Integer.parseInt(groupId.substring(5)));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                Slog.i(TAG, "ZC 二维码格式不对");
                return;
            }
            roomInfo.setTitle(title);
            // Exactly three parts means a password was included, so the user is sent to the
            // password screen with the channel, and its answer returns under
            // INPUT_PSW_REQUEST_CODE. Any other part count joins directly with no password set.
            if (arrays.length == 3) {
                Slog.i(TAG, "ZC 扫描的频道有密码，即将跳转到输入密码页 ");
                password = arrays[2];
                roomInfo.setPassword(password);
                Intent intent = new Intent(mContext,
                        InterPhoneInputPwdActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("room_info", roomInfo);
                intent.putExtras(bundle2);
                startActivityForResult(intent, INPUT_PSW_REQUEST_CODE);
            }else{
                // 进入房间
                joinRoom(roomInfo, getClass(), false);
            }
        }else if(requestCode == INPUT_PSW_REQUEST_CODE && resultCode == 0 && data != null){
            // The password screen is expected to return result code 0 together with the channel,
            // under the same room_info key it was sent with.
            InterphoneChannel roomInfo=(InterphoneChannel) data.getSerializableExtra("room_info");
            joinRoom(roomInfo, getClass(), false);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context must be set first, because initPopWindow, initData and startReceiver all use
        // it. The views from onCreateView already exist at this point.
        mContext=getActivity();
        initPopWindow();
        initData();
        startReceiver();
        
    }
    
    /**
     * Reloads with the progress dialog when a login-success broadcast carries LoginStatus 0. A
     * missing extra defaults to 1 and is ignored, as is any other value.
     */
    private BroadcastReceiver loginSuccess = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int login_status = intent.getIntExtra("LoginStatus", 1);
            switch (login_status) {
                case 0:
                    refreshChannelListData(true);
                    break;

            }

        }
    };

    /**
     * Reloads the list without a dialog on the list-update action that joinRoom sends.
     * ROOM_DISMISS is registered too, but it falls to the else branch and is only logged.
     */
    private class MSGBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Slog.i(TAG, "ZC MSGBroadcastReceiver.onReceive:" + intent.getAction());
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST")) {
                refreshChannelListData(false);
            } else {
                Log.e("MIKO-PRINT-MSG", "InterTalkActivity {DROP ACTION} [" + action + "]");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the empty-state layout on return when the private tab is current, using the
        // flag left by the last network load. On the public tab the layout stays hidden.
        if (mCurTab == TAB_MY_CHANNEL) {
            if (isShowNoChannelLayout) {
                noChannelLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noChannelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hasStartReceiver) {
            stopReceiver();
        }
    }

    /**
     * Both receivers were registered on the activity context, so they have to be unregistered on
     * that same context.
     */
    private void stopReceiver() {
        mContext.unregisterReceiver(msgReceiver);
        mContext.unregisterReceiver(loginSuccess);
    }

    private void initView(View view) {
        channelList = (ListView) view.findViewById(R.id.channelList);
        channelList.setOnItemClickListener(this);
        view.findViewById(R.id.layout_show_menu).setOnClickListener(this);
        btnPrivateChannel = (TextView) view.findViewById(R.id.btn_myChannel);
        btnPrivateChannel.setOnClickListener(this);
        btnPublicChannel = (TextView) view.findViewById(R.id.btn_publicChannel);
        btnPublicChannel.setOnClickListener(this);
        noChannelLayout = (RelativeLayout) view.findViewById(R.id.no_channel_show);
        jumpSearch = (Button) view.findViewById(R.id.look_channel);
        jumpSearch.setOnClickListener(this);
    }
    

    /**
     * The adapter is attached before the first refresh so that the response and database callbacks
     * can push lists into it.
     */
    private void initData() {
        loader = LeCarModelLoader.getInstance(mContext);
        adapter = new InterphoneAdapter(mContext);
        channelList.setAdapter(adapter);
        refreshChannelListData(true);
    }

    private MSGBroadcastReceiver msgReceiver;

    /**
     * The flag is set before registration so that onDestroy unregisters exactly what this method
     * registers.
     */
    private void startReceiver() {
        hasStartReceiver = true;
        msgReceiver = new MSGBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST");
        filter.addAction("bitauto.intent.action.ROOM_DISMISS");
        mContext.registerReceiver(msgReceiver, filter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bitauto.intent.action.LOGIN_SUCCESS");
        mContext.registerReceiver(loginSuccess, intentFilter);

    }


    @Override
    public void onClick(View v) {
        // Each tab click records the tab, recolours the two labels, flips both buttons' enabled
        // state through resetButtonSate and redraws the list. refreshListView then shows the list
        // of whichever button ended up disabled.
        switch (v.getId()) {
            case R.id.btn_myChannel:
                mCurTab = TAB_MY_CHANNEL;
                if (isShowNoChannelLayout) {
                    noChannelLayout.setVisibility(View.VISIBLE);
                }
                btnPrivateChannel.setTextColor(getResources().getColor(R.color.item_choose));
                btnPublicChannel.setTextColor(getResources().getColor(R.color.item_color));
                resetButtonSate();
                refreshListView();
                break;
            case R.id.btn_publicChannel:
                mCurTab = TAB_PUB_CHANNEL;
                // The empty-state layout belongs to the private tab only, so it is hidden while
                // public channels are shown.
                if (isShowNoChannelLayout) {
                    noChannelLayout.setVisibility(View.GONE);
                }
                btnPrivateChannel.setTextColor(getResources().getColor(R.color.item_color));
                btnPublicChannel.setTextColor(getResources().getColor(R.color.item_choose));
                resetButtonSate();
                refreshListView();
                break;
            case R.id.layout_show_menu:
                // Opens the menu below the tapped view, shifted 25 pixels left and 25 pixels down,
                // and only if it is not already open.
                if (popupWindow != null && (!popupWindow.isShowing())) {
                    popupWindow.showAsDropDown(v, -25, 25);
                }
                break;
            case R.id.look_channel:
                Intent intent = new Intent(mContext, InterPhoneSearchChannelActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Joining needs the server, so with no connection the user only gets a network-error
        // toast.
        if(NetworkUtils.isOnline(mContext)){
        InterphoneChannel roomInfo = (InterphoneChannel) parent
                .getItemAtPosition(position);
        // 进入房间
        joinRoom(roomInfo, getClass(), false);
        }else{
            ToastUtils.showToast(mContext, R.string.network_error);
        }
    }

    /**
     * Flips the enabled flag of each tab button. The disabled button marks the tab on screen, and
     * refreshListView relies on that.
     */
    private void resetButtonSate() {
        btnPrivateChannel.setEnabled(!btnPrivateChannel.isEnabled());
        btnPublicChannel.setEnabled(!btnPublicChannel.isEnabled());
    }

    /**
     * Sends the join request with the base parameters plus group id, password and user name, then
     * opens the room screen with the server's reply. Statuses 1 and -104 both lead into the room;
     * any other status just closes the dialog.
     */
    private void joinRoom(final InterphoneChannel roomInfo,
            final Class<?> broadcastFrom,final boolean finish) {
        showProgressDialog();
        Map<String, Object> requestHeaders = ParametersUtil.getBaseParams();
        requestHeaders.put("ChatGroupId", roomInfo.getChatGroupId());
        requestHeaders.put("Password", roomInfo.getPassword());
        requestHeaders.put("UserName", UserStatus.USERNAME);
                loader.addRequest(CreateRoomResult.class, "http://api.carchat.example/ChatService.svc/AddGroup", 
                        requestHeaders,new ResponseListener<CreateRoomResult>() {

                            @Override
                            public void onResponse(String url,
                                    List<CreateRoomResult> data) {

                                    // The screen may have been left before the reply came.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Only the first element of the reply is read. It carries the
                                    // status and the room data passed on to the room screen.
                                    CreateRoomResult groupInfo = data.get(0);
                                    if (groupInfo.getStatus() != 1) {
                                        if(groupInfo.getStatus() == -104){                                        
                                            Intent intent = new Intent(mContext, InterPhoneRoomActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("room_info", groupInfo);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            // This broadcast reaches the fragment's own
                                            // MSGBroadcastReceiver, which reloads the channel list
                                            // without a dialog.
                                            sendMyBroadcast(
                                                    "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                                    broadcastFrom.getClass());
                                        }else{
                                            dismissProgressDialog();
                                        }
                                    }else {
                                        Intent intent = new Intent(mContext, InterPhoneRoomActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("room_info", groupInfo);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        sendMyBroadcast(
                                                "bitauto.intent.action.UPDATE_CHAT_ROOM_LIST",
                                                broadcastFrom.getClass());
                                    }

                            }

                            @Override
                            public void onErrorResponse() {
                                Slog.i(TAG, "ZC ---joinRoom.onResponse,onErrorResponse:");
                                dismissProgressDialog();
                                ToastUtils.showToast(mContext, R.string.network_error);
                            }
                        });
    }

    /**
     * Builds the menu popup once. Being focusable and outside-touchable, with a background
     * drawable set, lets a touch outside it or the back key close it.
     */
    private void initPopWindow() {
        popupWindow = new PopupWindow();
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.chat_room_create_menu,
                null, false);
        TextView create = (TextView) view.findViewById(R.id.create);
        TextView scan = (TextView) view.findViewById(R.id.scan);
        TextView search = (TextView) view.findViewById(R.id.search_talk_activity);
        popupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));
        OnClickListener menuClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.create:
                        popupWindow.dismiss();
                        intent = new Intent(mContext, InterPhoneCreateActivity.class);
                        startActivity(intent);
                        break;
                    // The scanner's text comes back to onActivityResult under
                    // SCANNING_REQUEST_CODE.
                    case R.id.scan:
                        popupWindow.dismiss();
                        Intent openCameraIntent = new Intent();
                        openCameraIntent.setClass(mContext, MipcaActivityCapture.class);
                        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);
                        break;
                    // This case has no break and falls into default, which does nothing more.
                    case R.id.search_talk_activity:
                        popupWindow.dismiss();
                        Intent intentSearch = new Intent(mContext, InterPhoneSearchChannelActivity.class);
                        startActivity(intentSearch);
                    default:
                        break;
                }
            }
        };
        create.setOnClickListener(menuClickListener);
        scan.setOnClickListener(menuClickListener);
        search.setOnClickListener(menuClickListener);
    }

    /**
     * The sender is attached as a Class value under msg_from; Class is Serializable, so it can
     * travel as an intent extra.
     */
    private void sendMyBroadcast(String action, Class<?> from) {
        Intent intent = new Intent(action);
        intent.putExtra("msg_from", from);
        mContext.sendBroadcast(intent);
    }

    /**
     * The dialog is created once and reused. The back key can cancel it, but taps outside it
     * cannot.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminateDrawable(getResources()
                    .getDrawable(R.drawable.progress_bar));
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Loads channels from the server when online, saves the reply to the local database and splits
     * it into the two tabs. With no network, or when the request fails, the saved channels are
     * read instead and arrive in onData or onError.
     */
    private void refreshChannelListData(boolean isShowNetWaitingProgressDialog) {
        if(isShowNetWaitingProgressDialog){
            showProgressDialog();            
        }
        if(NetworkUtils.isOnline(mContext)){
        loader.addRequest(InterphoneChannel.class,
                "http://api.carchat.example/ChatService.svc/GetChatGroupByUserId",
                ParametersUtil.getBaseParams(),
                new ResponseListener<InterphoneChannel>() {
                    @Override
                    public void onResponse(String url,
                            List<InterphoneChannel> data) {
                        android.util.Log.d("zyw","onResponse  ，data is : " + data);
                        dismissProgressDialog();
                        if (data != null && data.size() >0) {
                            //响应成功，写入数据库
                            DBHelper dbHelper = new DBHelper();
                            // The database write reports to onUpdateSuccess or onUpdateFail, which
                            // both do nothing, so the screen does not wait for it.
                            dbHelper.updateLitepalData(data,InterTalkFragment.this);
                            // The first element's status stands for the whole reply. Any status
                            // other than 1 shows that element's message as a toast and leaves the
                            // lists unchanged.
                            InterphoneChannel result = data.get(0);
                            if (result.getStatus() != 1) {
                                ToastUtils.showToast(mContext, result.getMessage());
                            } else {
                                privateChannelList = new ArrayList<InterphoneChannel>();
                                publicChannelList = new ArrayList<InterphoneChannel>();
                                for (InterphoneChannel interphoneChannel : data) {
                                    // A publicType of 1 marks a public channel; every other value
                                    // counts as private.
                                    if (interphoneChannel.getPublicType() == 1) {
                                        publicChannelList.add(interphoneChannel);
                                    } else {
                                        privateChannelList.add(interphoneChannel);
                                    }
                                }
                                // For example, a reply of three public channels and no private
                                // ones sets the flag and shows the empty-state layout if the
                                // private tab is current. The layout reappears when the user later
                                // returns to that tab.
                                if (privateChannelList.size() <= 0) {
                                    isShowNoChannelLayout = true;
                                    if (mCurTab == TAB_MY_CHANNEL) {
                                        noChannelLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    isShowNoChannelLayout = false;
                                    noChannelLayout.setVisibility(View.GONE);
                                }
                                refreshListView();
                            }
                        } else {
                            // A null or empty reply is treated like a network error, and in this
                            // case the local database is not read.
                            ToastUtils.showToast(mContext,
                                    R.string.network_error);
                        }
                    }
                    @Override
                    public void onErrorResponse() {
                        Slog.i(TAG, "ZC refreshChannelListData.onErrorResponse");
                        dismissProgressDialog();
                        DBHelper dbHelper = new DBHelper();
                        dbHelper.getLitepalData(InterphoneChannel.class,InterTalkFragment.this);
                    }
                });
        }else{
            //无网络，读取本地数据
            DBHelper dbHelper = new DBHelper();
            dbHelper.getLitepalData(InterphoneChannel.class,InterTalkFragment.this);
        }
    }
    
    /**
     * Checks the private button first. If neither button is disabled, the adapter keeps what it
     * already shows.
     */
    private void refreshListView() {
        if (!btnPrivateChannel.isEnabled()) {
           adapter .refreshData(privateChannelList);
        } else if (!btnPublicChannel.isEnabled()) {
            adapter.refreshData(publicChannelList);
        }
    }

    @Override
    public void onUpdateSuccess() {
      //ignore
    }

    @Override
    public void onUpdateFail() {
        //ignore
    }

    @Override
    public void onData(Object o) {
        // The database callback hands over an untyped object, cast here to a list of channels and
        // split the same way as a network reply. The empty-state flag and layout are not touched,
        // so they keep the state from the last network load.
        List<InterphoneChannel> result = (List<InterphoneChannel>) o;
        privateChannelList = new ArrayList<InterphoneChannel>();
        publicChannelList = new ArrayList<InterphoneChannel>();
        for(InterphoneChannel interphoneChannel : result){
            if (interphoneChannel.getPublicType() == 1) {
                publicChannelList.add(interphoneChannel);
            }else{
                privateChannelList.add(interphoneChannel);
            }
        }
        Slog.i(TAG, "zc 读取数据库完成，即将刷新界面");
        refreshListView();
        // Closing here covers the offline path, where refreshChannelListData may have opened the
        // dialog but no network reply will close it.
        dismissProgressDialog();
    }

    @Override
    public void onError() {
        // A failed database read only closes the dialog, and the list keeps its previous contents.
        Slog.i(TAG, "ZC ---onError---读取数据失败");
        dismissProgressDialog();
    }
}
