/*
 * Robolectric tests cover the channel search screen, the password screen and the room search
 * screen. Each test creates channels through Talk, logs in a different user, builds the screen,
 * enters a query and polls the list. Tapping a password channel starts InterPhoneInputPwdActivity,
 * whose result code and intent the test passes back to the search screen with receiveResult,
 * because Robolectric delivers no result between the two activities by itself. The recorder test
 * also follows DeviceStatus's current chat group id, which it expects the join to set.
 */
package com.drarono.lecargemproj.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.drarono.lecargemproj.InterPhoneInputPwdActivity;
import com.drarono.lecargemproj.InterPhoneRoomActivity;
import com.drarono.lecargemproj.InterPhoneSearchChannelActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.SearchChatRoom;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.DeviceStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Searching channels, the password screen, and the base join with the recorder. */
@RunWith(RobolectricTestRunner.class)
public class SearchJoinTest {

	/**
	 * Sets the query, then fires IME_ACTION_SEARCH through onEditorAction, as a keyboard search
	 * key would.
	 */
	private static void search(InterPhoneSearchChannelActivity screen, String text) {
		EditText field = (EditText) screen.findViewById(R.id.et_search);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void recommendsChannelsAndFindsThemByTitle() throws Exception {
		String title = Talk.newTitle("find");
		Talk.create(Talk.newUser(), "own", title, null);
		Talk.login(Talk.newUser(), "eve");
		final InterPhoneSearchChannelActivity screen = Robolectric.buildActivity(InterPhoneSearchChannelActivity.class)
				.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.channelList);
		// Before any query, the list is expected to hold recommended channels, so a non-empty list
		// is awaited first.
		StandInServers.waitUntil(() -> list.getAdapter().getCount() > 0, 5000);

		search(screen, title);
		StandInServers.waitUntil(() -> list.getAdapter().getCount() == 1
				&& title.equals(((InterphoneChannel) list.getItemAtPosition(0)).getTitle()), 5000);
		// Once a search result shows, layout_maybe_interst, the block around the recommendations,
		// is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.layout_maybe_interst).getVisibility());

		// A title that no channel has should show layout_no_search_result instead.
		search(screen, "no such channel");
		StandInServers.waitUntil(() -> screen.findViewById(R.id.layout_no_search_result).getVisibility() == View.VISIBLE,
				5000);
	}

	@Test
	public void aPasswordChannelAsksForItsPasswordAndTheRecorderJoinsToo() throws Exception {
		String title = Talk.newTitle("lock");
		CreateRoomResult locked = Talk.create(Talk.newUser(), "own", title, "246810");
		int me = Talk.newUser();
		Talk.login(me, "fay");
		// Binding the recorder to fay and turning wifi on make the join go through the recorder as
		// well; the current group id is reset to -1 first, so the wait below passes only once the
		// join has set it to the channel's id.
		Talk.recorderBoundTo(me);
		StandInServers.wifi(true);
		DeviceStatus.setCurChatGroupId(-1);
		final InterPhoneSearchChannelActivity screen = Robolectric.buildActivity(InterPhoneSearchChannelActivity.class)
				.setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.channelList);
		search(screen, title);
		StandInServers.waitUntil(() -> list.getAdapter().getCount() == 1, 5000);
		Talk.clickItem(list, 0);
		Intent asking = shadowOf(screen).getNextStartedActivity();
		assertEquals(InterPhoneInputPwdActivity.class.getName(), asking.getComponent().getClassName());

		InterPhoneInputPwdActivity pwd = Robolectric.buildActivity(InterPhoneInputPwdActivity.class, asking).setup()
				.get();
		EditText field = (EditText) pwd.findViewById(R.id.et_pwd);
		// A wrong password, "111111", shows psw_error and leaves the screen open; only the
		// channel's own "246810" finishes it.
		field.setText("111111");
		pwd.findViewById(R.id.btn_confirm).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.psw_error),
				ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
		field.setText("246810");
		pwd.findViewById(R.id.btn_confirm).performClick();
		assertTrue(pwd.isFinishing());
		ShadowActivity answered = shadowOf(pwd);

		// The password screen's result is fed back against the same request intent that started
		// it.
		shadowOf(screen).receiveResult(asking, answered.getResultCode(), answered.getResultIntent());
		final int id = locked.getChatgroup().getChatGroupId();
		StandInServers.waitUntil(() -> DeviceStatus.getCurChatGroupId() == id, 5000);
		Intent room = shadowOf(screen).getNextStartedActivity();
		assertEquals(InterPhoneRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(id, ((CreateRoomResult) room.getSerializableExtra("room_info")).getChatgroup().getChatGroupId());
		// With the room intent consumed the queue must be empty: the join opens a single room
		// screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity()); // one room screen, not two
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theRoomSearchAsksForARoomsPasswordBeforeJoining() throws Exception {
		String title = Talk.newTitle("shut");
		Talk.create(Talk.newUser(), "own", title, "135790");
		Talk.login(Talk.newUser(), "gus");
		SearchChatRoom screen = Robolectric.buildActivity(SearchChatRoom.class).setup().get();
		((EditText) screen.findViewById(R.id.search)).setText(title);
		// SearchChatRoom is given only a text change, with no search action; advancing the main
		// looper by one second lets any search it schedules from that change run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.rooms)).getRefreshableView();
		// The PullToRefreshListView's inner list counts a header and a footer, so 3 means exactly
		// one room, at position 1, which is then tapped.
		StandInServers.waitUntil(() -> list.getAdapter().getCount() == 3, 5000); // the room between header and footer
		Talk.clickItem(list, 1);
		Intent asking = shadowOf(screen).getNextStartedActivity();
		assertEquals(InterPhoneInputPwdActivity.class.getName(), asking.getComponent().getClassName());

		InterPhoneInputPwdActivity pwd = Robolectric.buildActivity(InterPhoneInputPwdActivity.class, asking).setup()
				.get();
		((EditText) pwd.findViewById(R.id.et_pwd)).setText("135790");
		pwd.findViewById(R.id.btn_confirm).performClick();
		shadowOf(screen).receiveResult(asking, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		StandInServers.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
		assertEquals(InterPhoneRoomActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
