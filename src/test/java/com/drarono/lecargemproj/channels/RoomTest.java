package com.drarono.lecargemproj.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarono.lecargemproj.InterPhoneRoomActivity;
import com.drarono.lecargemproj.InterPhoneRoomOptionActivity;
import com.drarono.lecargemproj.InterPhoneSearcUserActivity;
import com.drarono.lecargemproj.QCodeActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.datastructure.member.Member;
import com.drarono.lecargemproj.fragment.InterTalkFragment;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.InterphoneChannel;
import com.drarono.lecargemproj.tools.QrCodeUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** In the room: members, leaving, quitting and dissolving, options and QR, pushes. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

	/**
	 * Passes the created room as the serializable room_info extra, so the screen starts on that
	 * channel; setup runs the lifecycle up to a resumed activity.
	 */
	private static InterPhoneRoomActivity open(CreateRoomResult room) {
		return Robolectric.buildActivity(InterPhoneRoomActivity.class, Talk.roomIntent(InterPhoneRoomActivity.class, room))
				.setup().get();
	}

	/**
	 * Keeps only Member items from the grid's adapter, so other cells such as the add cell are
	 * dropped; the result keeps the grid's order, which the assertions use to check who comes
	 * first.
	 */
	private static List<Integer> members(InterPhoneRoomActivity room) {
		GridView grid = (GridView) room.findViewById(R.id.grid_members);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i) instanceof Member) {
				ids.add(((Member) grid.getAdapter().getItem(i)).getUserId());
			}
		}
		return ids;
	}

	/**
	 * Answers the most recently shown AlertDialog, so it must follow right after the click that
	 * opens the confirmation, or an older dialog is clicked instead.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsTheAdminFirstAddsAMemberAndKicksOne() throws Exception {
		int me = Talk.newUser(), guest = Talk.newUser(), friend = Talk.newUser();
		final String friendName = "kim" + friend;
		// The friend must be known to the ChatService before the user search can find it by name.
		Talk.known(friend, friendName);
		CreateRoomResult created = Talk.create(me, "joe", Talk.newTitle("room"), "123456", guest);
		Talk.login(me, "joe");
		final InterPhoneRoomActivity room = open(created);
		// The creator comes first and the member passed to create follows: [me, guest].
		assertEquals(java.util.Arrays.asList(me, guest), members(room));
		GridView grid = (GridView) room.findViewById(R.id.grid_members);

		// Position 2 comes right after the two member cells; clicking it starts the user search
		// that pickUser answers.
		Talk.clickItem(grid, 2); // add
		Talk.pickUser(room, friendName);
		// The friend appears only once the add has reached the backend and the grid has reloaded,
		// so this polls for up to 5000 ms.
		StandInServers.waitUntil(() -> members(room).contains(friend), 5000);

		// the friend is a recent contact now
		ListView recent = (ListView) Robolectric.buildActivity(InterPhoneSearcUserActivity.class).setup().get()
				.findViewById(R.id.list_userList);
		// A newly opened search screen lists recent contacts, and the friend just added must be
		// the first of them.
		assertEquals(friend, ((Member) recent.getAdapter().getItem(0)).getUserId());

		// With three members now, the grid's last cell is clicked, after which the guest's cell
		// must show its delete image.
		int kick = grid.getAdapter().getCount() - 1;
		Talk.clickItem(grid, kick);
		// Builds a new cell from the adapter's current data at the guest's index, so the delete
		// image's visibility reflects the mode just turned on.
		View guestCell = grid.getAdapter().getView(members(room).indexOf(guest), null, grid);
		View delete = guestCell.findViewById(R.id.grid_delete_image);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The delete asks for confirmation, and the member leaves the grid only after it.
		confirm();
		StandInServers.waitUntil(() -> !members(room).contains(guest), 5000);
		// The remaining members keep their order: [me, friend].
		assertEquals(java.util.Arrays.asList(me, friend), members(room));
	}

	@Test
	public void leavesQuitsOrDissolvesAndTheListFollows() throws Exception {
		int owner = Talk.newUser(), me = Talk.newUser();
		// A null password makes an open channel owned by someone else, so this user is only a
		// member of it.
		CreateRoomResult theirs = Talk.create(owner, "lea", Talk.newTitle("their"), null, me);
		Talk.login(me, "max");
		final InterTalkFragment tab = new InterTalkFragment();
		final Activity host = Talk.talkTab(tab).get();
		final ListView list = (ListView) tab.getView().findViewById(R.id.channelList);
		// The talk tab loads the channel list from the backend, so it stays empty until that reply
		// arrives.
		StandInServers.waitUntil(() -> list.getAdapter().getCount() == 1, 5000);
		Talk.clickItem(list, 0);
		StandInServers.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000);
		// Keeps the intent the tab started so the same room can be opened again after it finishes.
		Intent roomIntent = shadowOf(host).getNextStartedActivity();
		// Opening the room marks its list item as the current channel.
		StandInServers.waitUntil(() -> ((InterphoneChannel) list.getItemAtPosition(0)).isCurrent(), 5000);

		InterPhoneRoomActivity room = Robolectric.buildActivity(InterPhoneRoomActivity.class, roomIntent).setup().get();
		// Leaving closes the screen but keeps the membership: the channel stays in the list, only
		// no longer current.
		room.findViewById(R.id.btn_leave_room).performClick();
		confirm();
		StandInServers.waitUntil(room::isFinishing, 5000);
		StandInServers.waitUntil(() -> !((InterphoneChannel) list.getItemAtPosition(0)).isCurrent(), 5000);

		room = Robolectric.buildActivity(InterPhoneRoomActivity.class, roomIntent).setup().get();
		// For a member who is not the owner, the delete button reads delete_quit.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_quit),
				((TextView) room.findViewById(R.id.text_delete_room)).getText().toString());
		room.findViewById(R.id.layout_quit_room).performClick();
		confirm();
		StandInServers.waitUntil(room::isFinishing, 5000);
		// Quitting removes the channel from the list, and with none left the tab shows its
		// no-channel view.
		StandInServers.waitUntil(() -> list.getAdapter().getCount() == 0
				&& tab.getView().findViewById(R.id.no_channel_show).getVisibility() == View.VISIBLE, 5000);

		// The owner logs in on the same phone to take the dissolve path of the same button.
		Talk.login(owner, "lea");
		room = open(theirs);
		room.findViewById(R.id.layout_quit_room).performClick();
		confirm();
		StandInServers.waitUntil(room::isFinishing, 5000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dissolve_ok),
				ShadowToast.getTextOfLatestToast());
		// After dissolving, the owner's detail lookup of the group answers Status -101.
		assertEquals(-101, Talk.chat("GetChatGroupDetailByCondition",
				"{\"UserID\":" + owner + ",\"ChatGroupId\":" + theirs.getChatgroup().getChatGroupId() + "}")
				.getInt("Status"));
	}

	@Test
	public void showsTheOptionsAndSharesTheChannelsQrCode() throws Exception {
		int me = Talk.newUser();
		// Passing a password makes this a type 2 channel, so the options show the password and its
		// button.
		CreateRoomResult created = Talk.create(me, "ned", Talk.newTitle("opt"), "654321");
		Talk.login(me, "ned");
		InterPhoneRoomActivity room = open(created);
		room.findViewById(R.id.optional).performClick();
		Intent options = shadowOf(room).getNextStartedActivity();
		assertEquals(InterPhoneRoomOptionActivity.class.getName(), options.getComponent().getClassName());
		InterPhoneRoomOptionActivity screen = Robolectric.buildActivity(InterPhoneRoomOptionActivity.class, options)
				.setup().get();
		// The channel id shown is the Channel value that Talk.create sends.
		assertEquals("431.0000", ((TextView) screen.findViewById(R.id.channel_id)).getText().toString());
		assertEquals("654321", ((TextView) screen.findViewById(R.id.text_channel_psw)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_channel_pwd).getVisibility());

		screen.findViewById(R.id.btn_channel_qcode).performClick();
		Intent qr = shadowOf(screen).getNextStartedActivity();
		assertEquals(QCodeActivity.class.getName(), qr.getComponent().getClassName());
		QCodeActivity code = Robolectric.buildActivity(QCodeActivity.class, qr).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.image_qrcode)).getDrawable()).getBitmap();
		// Hands the shown bitmap to the scanner screen, whose result intent then carries the
		// decoded text under "result", so the image itself is checked and not just the string
		// behind it.
		com.mining.app.zxing.MipcaActivityCapture.setFrame(shown);
		ShadowActivity scanner = shadowOf(Robolectric.buildActivity(com.mining.app.zxing.MipcaActivityCapture.class)
				.setup().get());
		String payload = scanner.getResultIntent().getStringExtra("result");
		assertEquals(QrCodeUtil.getQrCodeContent(created), payload);
		// The room's password is the last part of the payload.
		assertTrue(payload.endsWith("&**&654321"));

		code.findViewById(R.id.share_qcode).performClick();
		// The latest dialog is the share target picker, and its weixin target completes the share.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a custom push in the shape the app reads: the body text becomes the toast, and extra
	 * carries Status, UserId, GroupId and Detail, all as strings.
	 */
	private static void push(int status, int user, int group, String detail) throws Exception {
		JSONObject msg = new JSONObject().put("display_type", "custom")
				.put("body", new JSONObject().put("title", "channel").put("text", "news " + status))
				.put("extra", new JSONObject().put("Status", "" + status).put("UserId", "" + user)
						.put("GroupId", "" + group).put("Detail", detail));
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(new UMessage(msg));
		// Delivery is handled through the main looper, so idling it runs that work before the test
		// checks the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pushesRefreshTheRoomOrCloseItWhenDissolvedOrKicked() throws Exception {
		int owner = Talk.newUser(), me = Talk.newUser(), other = Talk.newUser();
		CreateRoomResult created = Talk.create(owner, "ola", Talk.newTitle("push"), null, me, other);
		int id = created.getChatgroup().getChatGroupId();
		Talk.login(me, "pat");
		final InterPhoneRoomActivity room = open(created);
		// The backend drops the other member first, so the reload the push starts finds them gone.
		Talk.chat("DeleteGroupUser", "{\"UserID\":" + owner + ",\"ChatGroupId\":" + id + ",\"GroupUserId\":" + other
				+ ",\"IsDissolve\":false}");
		// A status 2 push whose Detail does not list this user shows its text and refreshes the
		// members, while the room stays open.
		push(2, owner, id, owner + "," + other);
		StandInServers.waitUntil(() -> "news 2".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(room.isFinishing());
		StandInServers.waitUntil(() -> !members(room).contains(other), 5000);

		// The same status with this user's id in Detail closes the room.
		push(2, owner, id, "" + me);
		StandInServers.waitUntil(room::isFinishing, 5000);

		InterPhoneRoomActivity again = open(created);
		// A status 1 push closes the reopened room, and its text "news 1" is the last toast.
		push(1, owner, id, "" + owner);
		StandInServers.waitUntil(again::isFinishing, 5000);
		assertEquals("news 1", ShadowToast.getTextOfLatestToast());
	}
}
