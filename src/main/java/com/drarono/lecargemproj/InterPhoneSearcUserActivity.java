/*
 * Lets the user pick another user and returns that choice to the calling screen. Recent contacts
 * are shown first, and a server search by free-text query can replace them. Both sources fill the
 * shared usersList, which is handed to the adapter after each change. Picking an item saves it as
 * a recent contact, unless it matches the stored UserID preference. The pick is then returned with
 * the caller's "position" extra under result code 0.
 */
package com.drarono.lecargemproj;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.adapter.SearchFriendAdapter;
import com.drarono.lecargemproj.datastructure.member.Member;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.result.ChatGroupUser;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.RecentContactUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InterPhoneSearcUserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "InterPhoneSearcUserActivity";
	private ListView list;
	private EditText etSearch;
	private SearchFriendAdapter adapter;
	/**
	 * Shared by loadRecentUser and search; search clears it and fills it with new results.
	 */
	private ArrayList<Member> usersList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interphone_search_user_activity);

		initView();
		initData();
	}

	private void initView() {

		list = (ListView) findViewById(R.id.list_userList);
		list.setOnItemClickListener(this);

		etSearch = (EditText) findViewById(R.id.et_id_input);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Slog.i(TAG, "ZC onEditorAction", //
						new String[]{});

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(etSearch.getText().toString());
				}
				// Returning false leaves the editor action to the default handling as well.
				return false;
			}
		});
	}

	private void initData() {
		adapter = new SearchFriendAdapter(this);

		list.setAdapter(adapter);

		loadRecentUser();
	}

	/**
	 * 载入最近联系人
	 */
	private void loadRecentUser() {
		// If reading recent contacts fails, the trace is printed and the adapter is still
		// refreshed with whatever the list holds, possibly nothing.
		try {
			LinkedList<Member> members = RecentContactUtil.getRecent();
			usersList.addAll(members);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.refreshData(usersList);
	}

	private void search(String strSearch) {

		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("Query", strSearch);
		getLoader().addRequest(ChatGroupUser.class, "http://api.chat.example/ChatService.svc/GetChatGroupUserByCondition", params, new JsonModelRequest.ResponseListener<ChatGroupUser>() {
			@Override
			public void onResponse(String uri, List<ChatGroupUser> data) {
				// A null or empty response only shows a toast, so the previously shown list stays
				// in place.
				if (data == null || data.size() == 0) {
					ToastUtils.showToast(InterPhoneSearcUserActivity.this, R.string.no_search_result);

					return;
				}

				// Only the first element's status is checked; a value other than 1 shows that
				// element's message and discards the whole response.
				if (data.get(0).getStatus() != 1) {
					showShortToastMsg(data.get(0).getMessage());
					return;
				}

				usersList.clear();
				for (ChatGroupUser chatGroupUser : data) {
					Member member = chatGroupUserToMember(chatGroupUser);
					// The current user, compared against UserStatus.USERID, is left out of the
					// results.
					if (member.getUserId() != UserStatus.USERID) {
						usersList.add(member);
					}
				}

				adapter.refreshData(usersList);

				if (data.size() <= 0) {
					ToastUtils.showToast(InterPhoneSearcUserActivity.this, R.string.no_search_result);
				}
			}

			@Override
			public void onErrorResponse() {
				ToastUtils.showToast(InterPhoneSearcUserActivity.this, R.string.network_error);
			}
		});

	}

	private Member chatGroupUserToMember(ChatGroupUser user) {
		// Every search result becomes a GUEST member, using the 120-size avatar as its icon.
		Member member = new Member(Member.MEMBER_RIGHT.GUEST);
		member.setIcon(user.getAvatar120());
		member.setUserId(user.getUserid());
		member.setName(user.getUserName());
		return member;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The caller's "position" extra, defaulting to 0, is echoed back unchanged so the caller
		// can tell which slot the pick belongs to.
		int requestPosition = getIntent().getIntExtra("position", 0);
		Member member = (Member) parent.getItemAtPosition(position);
		try {
			// Here the comparison uses the UserID stored in preferences, defaulting to 0, rather
			// than UserStatus.USERID.
			if (member.getUserId() != PreferencesUtil.getCurrentInstance().getInt("UserID", 0)) {
				RecentContactUtil.saveOrUpdateRecentMember(member);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("member_info", member);
		intent.putExtra("position", requestPosition);

		setResult(0, intent);

		Log.i(TAG, "ZC 选择用户的id为：" + member.getUserId());

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_search_friend:
				search(etSearch.getText().toString());
				break;
		}
	}
}
