/*
 * Searches chat rooms by title as the user types, loads further pages when the list is pulled up,
 * and joins the room the user taps. Each edit resets paging, clears the list and schedules one
 * search a second later through a handler; each search asks for MAX_COUNT rooms at the current
 * index. A reply is dropped unless its keyword still matches the current text; a matching page is
 * appended and advances index, and a short page turns off further pulling. Tapping a room joins it
 * at once when it has no password, otherwise a password screen returns the room to the same join
 * request, and a successful join opens the room screen.
 */
package com.drarono.lecargemproj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baoyz.pg.PG;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.UserStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchChatRoom extends BaseActivity implements AdapterView.OnItemClickListener {

	private EditText searchCondition;
	private LeCarModelLoader loader;
	private PullToRefreshListView result;

	private static final int MSG_DO_SEARCH = 0;

	/**
	 * Page size sent with each search; a reply shorter than this marks the last page.
	 */
	private int MAX_COUNT = 5;

	/**
	 * Latest search text, set on every edit and read when the delayed search fires, on pull-up,
	 * and to discard stale replies.
	 */
	private String keyWord;
	/**
	 * Page number sent as PageIndex; reset to 0 on each edit and advanced only after a non-empty
	 * matching page is appended, so an empty or failed reply leaves the next pull on the same
	 * page.
	 */
	private int index = 0;

	private SimpleAdapter simpleAdapter;
	/**
	 * Backing rows for simpleAdapter; each map holds name, id, pwd and the room object, but only
	 * "name" is bound to the row view.
	 */
	private List<Map<String, Object>> adapter_data = new ArrayList<Map<String, Object>>();

	private MyHandler myHandler = new MyHandler(this);

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_chat_room);
		searchCondition = (EditText) findViewById(R.id.search);
		result = (PullToRefreshListView) findViewById(R.id.rooms);

		loader = getLoader();

		searchCondition.addTextChangedListener(new MyTextWatcher());
		simpleAdapter = new SimpleAdapter(this, adapter_data,
				R.layout.chat_room_item, new String[] { "name" },
				new int[] { R.id.room_name });

		result.setOnItemClickListener(this);
		result.setAdapter(simpleAdapter);
		result.setScrollingWhileRefreshingEnabled(false);
		// Only pulling from the bottom loads more; the pull-down callback below does nothing.
		result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		result.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Loads the next page for the current text, using the index left by the last
				// appended page.
				doSearch(keyWord);
			}
		});
	}

	/**
	 * Builds the paged query on the shared base parameters; the listener records which keyword the
	 * request was made for.
	 */
	private void doSearch(String keyword) {
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("Title", keyword);
		params.put("PageIndex", index);
		params.put("PageSize", MAX_COUNT);
		loader.addRequest(InterphoneChannel.class, "http://api.app.example/ChatService.svc/GetChatGroupByCondition",
				params, new SearchResponse(keyword));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			finish();
			break;
		}
	}

	private final class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Slog.v("beforeTextChanged " + s + " start " + start + " count "
					+ count + " after " + after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Slog.v("onTextChanged " + s + " start " + start + " before "
					+ before + " count " + count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Slog.v("afterTextChanged " + s);
			index = 0;
			keyWord = s.toString();
			if (!TextUtils.isEmpty(keyWord)) {
				// Dropping the pending message before rescheduling means only the last edit within
				// a second searches, e.g. typing "a" then "b" quickly sends one search for "ab";
				// an empty field schedules nothing.
				myHandler.removeMessages(MSG_DO_SEARCH);
				myHandler.sendEmptyMessageDelayed(MSG_DO_SEARCH, 1000);
			}

			// Turns pull-up back on in case a short page turned it off, then clears the old rows.
			result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			adapter_data.clear();
			simpleAdapter.notifyDataSetChanged();
		}
	}

	private final class SearchResponse implements
			JsonModelRequest.ResponseListener<InterphoneChannel> {

		private final String requestKeyword;

		SearchResponse(String requestKeyword) {
			this.requestKeyword = requestKeyword;
		}

		@Override
		public void onResponse(String uri, List<InterphoneChannel> chatRoomList) {
			// The spinner is stopped even for stale replies so the pull gesture does not stay
			// stuck.
			dismissProgressDialog();
			result.onRefreshComplete();
			// A reply for older text is ignored, e.g. results for "a" arriving after the text
			// became "ab".
			if (!TextUtils.equals(requestKeyword, keyWord)) {
				return;
			}
			// Only a non-empty page changes the list or index; with MAX_COUNT 5, a page of 3 rooms
			// also turns off pulling, while exactly 5 leaves it on.
			if (chatRoomList != null && chatRoomList.size() != 0) {
				if (chatRoomList == null || chatRoomList.size() <= 0) {
					return;
				}

				if (chatRoomList.size() < MAX_COUNT) { // 最后一次请求,不可以继续向上刷新
					Slog.i("Last Request, message length is "
							+ chatRoomList.size());
					result.setMode(PullToRefreshBase.Mode.DISABLED);
				}

				// The password and full room object are stored with each row for the click
				// handler.
				for (InterphoneChannel room : chatRoomList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", room.getTitle());
					map.put("id", room.getChatGroupId());
					map.put("pwd", room.getPassword());
					map.put("room", room);
					adapter_data.add(map);
				}
				simpleAdapter.notifyDataSetChanged();
				index++;
			}
		}

		@Override
		public void onErrorResponse() {
			dismissProgressDialog();
			result.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions reported by the list are one ahead of adapter_data indexes, so one is
		// subtracted.
		Map<String, Object> map = adapter_data.get(position - 1);
		int groupId = (Integer) map.get("id");
		String pwd = (String) map.get("pwd");
		if (TextUtils.isEmpty(pwd)) {
			joinInRoom(groupId, pwd);
		} else {
			// As in the channel search, a room with a password is joined once the user has typed it.
			Intent intent = new Intent(this, InterPhoneInputPwdActivity.class);
			intent.putExtra("room_info", (InterphoneChannel) map.get("room"));
			// onActivityResult checks neither request nor result code, only whether data came
			// back.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The returned intent carries the room, with the password the user entered, under
			// "room_info".
			InterphoneChannel room = (InterphoneChannel) data.getSerializableExtra("room_info");
			joinInRoom(room.getChatGroupId(), room.getPassword());
		}
	}

	/**
	 * Sends the join request for the current user; the progress dialog shown here is closed in
	 * both callbacks.
	 */
	private void joinInRoom(int groupId, String pwd) {
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("ChatGroupId", groupId);
		params.put("UserName", UserStatus.USERNAME);
		params.put("Password", pwd);
		showProgressDialog();

		loader.addRequest(CreateRoomResult.class,
				"http://api.app.example/ChatService.svc/AddGroup", params,
				new JsonModelRequest.ResponseListener<CreateRoomResult>() {
					@Override
					public void onResponse(String uri, List<CreateRoomResult> data) {
						dismissProgressDialog();
						// Only the first result is read; an empty reply just closes the dialog.
						if (data == null || data.size() == 0) {
							return;
						}

						CreateRoomResult r = data.get(0);
						int code = r.getStatus();
						// Statuses -102 and -2 show a toast and stop; any other status, other
						// negatives included, opens the room screen with the result converted to a
						// Parcelable.
						if (code < 0) {
							if (code == -102) {
								showShortToastMsg("Invalidate Password");
								return;
							}
						}

						if (code == -2) {
							showShortToastMsg("参数错误");
							return;
						}
						
						Intent intent = new Intent();
						intent.setClass(SearchChatRoom.this, InterPhoneRoomActivity.class);
						intent.putExtra("room_info", PG.convertParcelable(r));
						startActivity(intent);
					}

					@Override
					public void onErrorResponse() {
						dismissProgressDialog();
					}

				});
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		public MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_DO_SEARCH:
					// keyWord is read when the message fires, so the search uses the newest text
					// rather than the text at scheduling time.
					doSearch(keyWord);
					break;
				}
			}
		}
	}
}
