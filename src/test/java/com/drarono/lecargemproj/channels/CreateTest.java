/*
 * Tests creating an intercom channel in InterPhoneCreateActivity. First it walks the form's name
 * and password checks in order, then it runs a successful creation with an invited friend, and
 * last a server refusal. Talk sets up users and the logged-in account, opens the member picker and
 * makes unique titles. Results are read from the toast text and from the serialized
 * CreateRoomResult carried to InterPhoneCreateSuccessActivity, which then opens
 * InterPhoneRoomActivity when the join button is clicked.
 */
package com.drarono.lecargemproj.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarono.lecargemproj.InterPhoneCreateActivity;
import com.drarono.lecargemproj.InterPhoneCreateSuccessActivity;
import com.drarono.lecargemproj.InterPhoneRoomActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.result.ChatGroupUser;
import com.drarono.lecargemproj.result.CreateRoomResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Creating a channel with invited members, the success screen, and the rules of the form. */
@RunWith(RobolectricTestRunner.class)
public class CreateTest {

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Fills all three fields and clicks complete each time, so every call is one full submit of
	 * the form.
	 */
	private static void complete(InterPhoneCreateActivity form, String name, String pwd, String confirm) {
		((EditText) form.findViewById(R.id.room_name)).setText(name);
		((EditText) form.findViewById(R.id.room_pwd)).setText(pwd);
		((EditText) form.findViewById(R.id.confirm_pwd)).setText(confirm);
		form.findViewById(R.id.complete).performClick();
	}

	@Test
	public void checksTheNameAndThePassword() throws Exception {
		Talk.login(Talk.newUser(), "gil");
		InterPhoneCreateActivity form = Robolectric.buildActivity(InterPhoneCreateActivity.class).setup().get();
		// A ten-letter name is refused as too long before the password is looked at.
		complete(form, "abcdefghij", "", "");
		assertEquals(text(R.string.channel_name_too_long), ShadowToast.getTextOfLatestToast());
		// A leading space is refused with username_tips while the channel is still public.
		complete(form, " room", "", "");
		assertEquals(text(R.string.username_tips), ShadowToast.getTextOfLatestToast());

		// Turns on the private switch, so the remaining attempts also go through the password
		// checks.
		form.findViewById(R.id.layout_switch_private).performClick();
		// A trailing space in the name is refused with username_start_end, not username_tips.
		complete(form, "room ", "123456", "123456");
		assertEquals(text(R.string.username_start_end), ShadowToast.getTextOfLatestToast());
		complete(form, "room", "123456", "123457");
		assertEquals(text(R.string.pwd_check_tips), ShadowToast.getTextOfLatestToast());
		// Both five digits and a six-character password with a letter in it are refused with the
		// same pwd_tips message.
		complete(form, "room", "12345", "12345");
		assertEquals(text(R.string.pwd_tips), ShadowToast.getTextOfLatestToast());
		complete(form, "room", "12a456", "12a456");
		assertEquals(text(R.string.pwd_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// None of the refused submits may start another screen.
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void createsAChannelWithAnInvitedMemberThenJoinsIt() throws Exception {
		int friend = Talk.newUser();
		final String friendName = "hal" + friend;
		Talk.known(friend, friendName);
		int me = Talk.newUser();
		Talk.login(me, "ivy");
		final InterPhoneCreateActivity form = Robolectric.buildActivity(InterPhoneCreateActivity.class).setup().get();
		GridView grid = (GridView) form.findViewById(R.id.user_manager);
		// Position 0 in the member grid is the admin, so position 1 is the add button.
		Talk.clickItem(grid, 1); // the add button after the admin
		Talk.pickUser(form, friendName);

		final String title = Talk.newTitle("new");
		complete(form, title, "", "");
		// Creation is asynchronous, so the test peeks for the started success intent without
		// taking it off the queue.
		StandInServers.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 5000);
		Intent done = shadowOf(form).getNextStartedActivity();
		assertEquals(InterPhoneCreateSuccessActivity.class.getName(), done.getComponent().getClassName());
		CreateRoomResult room = (CreateRoomResult) done.getSerializableExtra("room_info");
		assertEquals(title, room.getChatgroup().getTitle());
		// With the private switch left off and no password, the created group reports public type
		// 3.
		assertEquals(3, room.getChatgroup().getPublicType());
		assertEquals(me, room.getChatgroup().getUserId());
		// The member list holds the creator and the one invited friend, with the friend at index
		// 1.
		assertEquals(2, room.getUserList().size());
		ChatGroupUser invited = room.getUserList().get(1);
		assertEquals(friend, invited.getUserid());
		assertTrue(form.isFinishing());

		final InterPhoneCreateSuccessActivity success = Robolectric
				.buildActivity(InterPhoneCreateSuccessActivity.class, done).setup().get();
		assertNotNull(((ImageView) success.findViewById(R.id.img_qcode)).getDrawable());
		success.findViewById(R.id.share_wechat_friend).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		success.findViewById(R.id.btn_join_chat_room).performClick();
		StandInServers.waitUntil(() -> shadowOf(success).peekNextStartedActivity() != null, 5000);
		Intent room2 = shadowOf(success).getNextStartedActivity();
		assertEquals(InterPhoneRoomActivity.class.getName(), room2.getComponent().getClassName());
		assertTrue(success.isFinishing());
	}

	@Test
	public void aRefusedCreateShowsTheServersMessage() throws Exception {
		// User id 0 with an empty name makes the server refuse the create, and its message "please
		// log in" is shown as the toast.
		Talk.login(0, "");
		InterPhoneCreateActivity form = Robolectric.buildActivity(InterPhoneCreateActivity.class).setup().get();
		complete(form, "room", "", "");
		StandInServers.waitUntil(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}
}
