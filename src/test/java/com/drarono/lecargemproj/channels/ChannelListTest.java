/*
 * Robolectric tests drive the talk tab (InterTalkFragment) through the Talk helpers, which log a
 * user in, create channels and host the tab in an activity. Replies arrive later than the clicks
 * that cause them, so each check is polled with StandInServers.waitUntil rather than asserted at
 * once. The tests cover the own and public channel lists and the copy shown offline, the empty
 * view's search button, an error toast, and joining by tapping a row or by a scanned QR code.
 * Started activities are read from the host's shadow, and each expected intent is taken out with
 * getNextStartedActivity before the next one is checked.
 */
package com.drarono.lecargemproj.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarono.lecargemproj.InterPhoneInputPwdActivity;
import com.drarono.lecargemproj.InterPhoneRoomActivity;
import com.drarono.lecargemproj.InterPhoneSearchChannelActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.fragment.InterTalkFragment;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.QrCodeUtil;
import com.mining.app.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** From the talk tab: the channel lists, joining by a tap, joining by a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelListTest {

	/**
	 * Looks the ListView up again on every call, so the lambdas given to waitUntil always read the
	 * current adapter; getView() is null until the fragment's view exists, which Talk.talkTab is
	 * relied on to bring about.
	 */
	private static ListView list(InterTalkFragment tab) {
		return (ListView) tab.getView().findViewById(R.id.channelList);
	}

	@Test
	public void listsMyAndThePublicChannelsAndKeepsACopyForOffline() throws Exception {
		// The user creates exactly one channel, so the own list is expected to settle at a count
		// of 1 and to hide no_channel_show.
		int me = Talk.newUser();
		Talk.login(me, "ann");
		String title = Talk.newTitle("mine");
		Talk.create(me, "ann", title, null);
		final InterTalkFragment tab = new InterTalkFragment();
		Talk.talkTab(tab);
		StandInServers.waitUntil(() -> list(tab).getAdapter().getCount() == 1, 5000);
		assertEquals(title, ((InterphoneChannel) list(tab).getItemAtPosition(0)).getTitle());
		assertEquals(View.GONE, tab.getView().findViewById(R.id.no_channel_show).getVisibility());

		// btn_publicChannel switches the list to public channels; at least two are expected, and
		// every row must carry public type 1.
		tab.getView().findViewById(R.id.btn_publicChannel).performClick();
		assertTrue(list(tab).getAdapter().getCount() >= 2);
		for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
			assertEquals(1, ((InterphoneChannel) list(tab).getItemAtPosition(i)).getPublicType());
		}

		// After Talk.offline() a fresh tab still shows the one channel titled `title`, which can
		// only be the copy kept from the online load above.
		Talk.offline();
		final InterTalkFragment offline = new InterTalkFragment();
		Talk.talkTab(offline);
		StandInServers.waitUntil(() -> list(offline).getAdapter().getCount() == 1, 5000);
		assertEquals(title, ((InterphoneChannel) list(offline).getItemAtPosition(0)).getTitle());
	}

	@Test
	public void withoutChannelsShowsTheEmptyViewThatLooksForChannels() throws Exception {
		Talk.login(Talk.newUser(), "bea");
		final InterTalkFragment tab = new InterTalkFragment();
		// get() returns the hosting activity, whose shadow records the search screen started by
		// look_channel.
		Activity host = Talk.talkTab(tab).get();
		final View empty = tab.getView().findViewById(R.id.no_channel_show);
		StandInServers.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
		tab.getView().findViewById(R.id.look_channel).performClick();
		assertEquals(InterPhoneSearchChannelActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aServerErrorStatusIsShown() throws Exception {
		// A login with user 0 and an empty name is expected to draw an error status from the
		// server, shown by the tab as the toast "please log in".
		Talk.login(0, "");
		Talk.talkTab(new InterTalkFragment());
		StandInServers.waitUntil(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void tappingAChannelJoinsItAndOpensTheRoom() throws Exception {
		int me = Talk.newUser();
		Talk.login(me, "cid");
		final InterTalkFragment tab = new InterTalkFragment();
		ActivityController<Activity> talk = Talk.talkTab(tab);
		final Activity host = talk.get();
		tab.getView().findViewById(R.id.btn_publicChannel).performClick();
		StandInServers.waitUntil(() -> list(tab).getAdapter().getCount() >= 2, 5000);
		// The row's group id is read before the tap so the joined room's chat group can be
		// compared with it afterwards.
		int id = ((InterphoneChannel) list(tab).getItemAtPosition(0)).getChatGroupId();
		Talk.clickItem(list(tab), 0);
		StandInServers.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000);
		Intent room = shadowOf(host).getNextStartedActivity();
		assertEquals(InterPhoneRoomActivity.class.getName(), room.getComponent().getClassName());
		CreateRoomResult joined = (CreateRoomResult) room.getSerializableExtra("room_info");
		assertEquals(id, joined.getChatgroup().getChatGroupId());
		// The joining user is expected as the last entry of the returned user list, so that
		// entry's id must equal me.
		assertEquals(me, joined.getUserList().get(joined.getUserList().size() - 1).getUserid());
		// the list refreshes and marks the channel as the current one
		StandInServers.waitUntil(() -> ((InterphoneChannel) list(tab).getItemAtPosition(0)).isCurrent(), 5000);

		// another channel tapped, the screen left before the reply: the reply opens nothing
		Talk.clickItem(list(tab), 1);
		// The activity is destroyed right after the second tap, before the join reply can come;
		// the test then lets 1500 ms pass on the wall clock and requires that nothing new was
		// started.
		talk.pause().stop().destroy();
		long replied = System.currentTimeMillis() + 1500;
		StandInServers.waitUntil(() -> System.currentTimeMillis() > replied, 5000);
		assertEquals(null, shadowOf(host).peekNextStartedActivity());
	}

	@Test
	public void scansAChannelsQrCodeToJoinIt() throws Exception {
		int owner = Talk.newUser();
		// Both channels belong to another owner, one open and one with password "135790"; dan logs
		// in afterwards, so he scans channels he is not yet in.
		CreateRoomResult open = Talk.create(owner, "own", Talk.newTitle("qr"), null);
		CreateRoomResult locked = Talk.create(owner, "own", Talk.newTitle("qp"), "135790");
		Talk.login(Talk.newUser(), "dan");
		InterTalkFragment tab = new InterTalkFragment();
		ActivityController<Activity> host = Talk.talkTab(tab);

		Intent next = scan(host.get(), tab, open);
		assertEquals(InterPhoneRoomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(open.getChatgroup().getChatGroupId(),
				((CreateRoomResult) next.getSerializableExtra("room_info")).getChatgroup().getChatGroupId());

		// The locked channel leads to the password screen instead of the room, with id, title and
		// password carried in room_info as an InterphoneChannel.
		next = scan(host.get(), tab, locked);
		assertEquals(InterPhoneInputPwdActivity.class.getName(), next.getComponent().getClassName());
		InterphoneChannel asked = (InterphoneChannel) next.getSerializableExtra("room_info");
		assertEquals(locked.getChatgroup().getChatGroupId(), asked.getChatGroupId());
		assertEquals(locked.getChatgroup().getTitle(), asked.getTitle());
		assertEquals("135790", asked.getPassword());
	}

	/** Holds the channel's QR code before the scanner and hands its answer back to the talk tab. */
	private static Intent scan(final Activity host, InterTalkFragment tab, CreateRoomResult room) throws Exception {
		// MipcaActivityCapture.setFrame gets a 294 by 294 bitmap encoding the room; the menu's
		// scan entry then starts the scanner, which is built from the captured intent and must
		// finish with RESULT_OK. Its result intent is handed to the host by hand, and the helper
		// waits for and consumes the activity the tab starts in reply.
		MipcaActivityCapture.setFrame(QrCodeUtil.getBimapByChannel(room, 294, 294));
		tab.getView().findViewById(R.id.layout_show_menu).performClick();
		// Popup windows are tracked by the application's shadow, so the latest one is the menu
		// that layout_show_menu has just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.scan).performClick();
		Intent scanning = shadowOf(host).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scanning.getComponent().getClassName());
		ShadowActivity scanner = shadowOf(Robolectric.buildActivity(MipcaActivityCapture.class, scanning).setup().get());
		assertEquals(Activity.RESULT_OK, scanner.getResultCode());
		shadowOf(host).receiveResult(scanning, Activity.RESULT_OK, scanner.getResultIntent());
		StandInServers.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000);
		return shadowOf(host).getNextStartedActivity();
	}
}
