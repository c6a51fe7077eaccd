/*
 * Searches chat channels by title and lets the user join one, reusing joinRoom from
 * InterPhoneJoinChannelBaseActivity. At start it loads the pushed "interest" channels and caches
 * them in intrestChannels. A search replaces the adapter contents. Tapping the right-hand icon of
 * the search field clears the text and restores the cached list, fetching again only when the
 * cache is empty. A channel without a password is joined at once. One with a password first goes
 * to InterPhoneInputPwdActivity, and the join runs when that screen returns a result with a
 * "room_info" extra.
 */
package com.drarono.lecargemproj;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.adapter.InterphoneAdapter;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;

import java.util.List;
import java.util.Map;

public class InterPhoneSearchChannelActivity extends InterPhoneJoinChannelBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "InterPhoneSearchChannelActivity";
    private InterphoneAdapter adapter;
    private ListView listView;
    private EditText etSearch;
    private View viewNoResult;
    private View viewIntrestChannel;
    private View viewMaybeIntrest;
    /**
     * Null until the first non-empty pushed-channel response arrives; empty responses never
     * overwrite it.
     */
    private List<InterphoneChannel> intrestChannels;

    /**
     * Used as the request code when starting the password screen and as the result code matched in
     * onActivityResult, both 0.
     */
    public static final int RESULT_PWD_ACCEPT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interphone_search_channel);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        viewNoResult = findViewById(R.id.layout_no_search_result);
        viewIntrestChannel = findViewById(R.id.intrest_space);
        viewMaybeIntrest = findViewById(R.id.layout_maybe_interst);

        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable.
                    Drawable rightDrawable = etSearch.getCompoundDrawables()[2];
                    // A hit means the touch x lies past the start of the right icon. Example:
                    // width 600, right padding 20, icon width 40 gives a threshold of 540, so x
                    // 560 clears the field.
                    if (rightDrawable != null && event.getX() > (etSearch.getWidth() - etSearch.getPaddingRight() - rightDrawable.getIntrinsicWidth())) {
                        etSearch.setText("");
                        showIntrest();
                        refreshIntrestIfNeed();
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Slog.i(TAG, "ZC onEditorAction", //
                        new String[]{});

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(etSearch.getText().toString());

                    // After starting a search, the soft keyboard is hidden using the view's window
                    // token.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        listView = (ListView) findViewById(R.id.channelList);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        adapter = new InterphoneAdapter(this);
        listView.setAdapter(adapter);

        refreshIntrest();
    }

    private void showNoResult() {
        viewNoResult.setVisibility(View.VISIBLE);
        viewIntrestChannel.setVisibility(View.GONE);
        viewMaybeIntrest.setVisibility(View.GONE);
    }

    private void showIntrest() {
        viewNoResult.setVisibility(View.GONE);
        viewIntrestChannel.setVisibility(View.VISIBLE);
        viewMaybeIntrest.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the cached pushed list when it has entries, avoiding another request.
     */
    private void refreshIntrestIfNeed() {
        if (intrestChannels != null && intrestChannels.size() > 0) {
            adapter.refreshData(intrestChannels);
        } else {
            refreshIntrest();
        }
    }

    private void refreshIntrest() {
        getLoader().addRequest(InterphoneChannel.class, "http://api.chat.example/ChatService.svc/GetChatGroupByPush", ParametersUtil.getBaseParams(), new JsonModelRequest.ResponseListener<InterphoneChannel>() {
            @Override
            public void onResponse(String uri, List<InterphoneChannel> data) {
                Log.d("zyw", "date is : " + data);
                // An empty response keeps both the current adapter contents and the cache
                // unchanged.
                if (data == null || data.size() == 0) {
                    return;
                }

                intrestChannels = data;
                adapter.refreshData(data);
            }

            @Override
            public void onErrorResponse() {
                showShortToastMsg(getResources().getString(R.string.network_error));
            }
        });
    }

    private void search(String content) {
        Map<String, Object> requestHeaders = ParametersUtil.getBaseParams();
        requestHeaders.put("Title", content);
        // Requests the first page, index 0, with up to 50 channels per page.
        requestHeaders.put("PageSize", 50);
        requestHeaders.put("PageIndex", 0);

        getLoader().addRequest(InterphoneChannel.class, "http://api.chat.example/ChatService.svc/GetChatGroupByCondition", requestHeaders, new JsonModelRequest.ResponseListener<InterphoneChannel>() {
            @Override
            public void onResponse(String uri, List<InterphoneChannel> data) {
                if (data == null || data.size() == 0) {
                    showNoResult();
                } else {
                    // Results reuse the channel area but hide the maybe-interested section, unlike
                    // showIntrest, which shows both.
                    adapter.refreshData(data);
                    viewNoResult.setVisibility(View.GONE);
                    viewIntrestChannel.setVisibility(View.VISIBLE);
                    viewMaybeIntrest.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse() {
                // A failed search shows the no_channel_name message rather than a network error.
                showShortToastMsg(getResources().getString(R.string.no_channel_name));
            }
        });
    }

    private void startInputPwd(InterphoneChannel roominfo) {
        Intent intent = new Intent(this, InterPhoneInputPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("room_info", roominfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, RESULT_PWD_ACCEPT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent is ignored. Only the result code is matched, and requestCode is not
        // checked.
        if (data != null) {
            switch (resultCode) {
                case RESULT_PWD_ACCEPT:
                    final InterphoneChannel roomInfo = (InterphoneChannel) data.getSerializableExtra("room_info");
                    // Passing true lets the join flow finish this screen after a successful join.
                    joinRoom(roomInfo, getClass(), true);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InterphoneChannel itemData = (InterphoneChannel) parent.getItemAtPosition(position);

        String pwd = itemData.getPassword();
        Log.d("zyw", "has password : " + (pwd != null && !pwd.equals("")));
        // A null or empty password joins directly; anything else asks for the password first.
        if (pwd == null || pwd.equals("")) {
            joinRoom(itemData, getClass(), true);
        } else {
            startInputPwd(itemData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
