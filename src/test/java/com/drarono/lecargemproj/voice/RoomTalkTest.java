/*
 * Robolectric voice tests run on VoiceTestBase, whose members supply the room, users A and B, the
 * backend and peer helpers, and the clock wait. The first test creates a CloudChatService, makes
 * binds to it return its binder, and opens the room screen for A. It then checks that
 * press-and-hold exchanges control messages with a peer for B and sends it the recorded frames.
 * The second binds A to the recorder and checks that the room passes to it: the chat service is
 * stopped and the talk control is hidden.
 */
package com.drarono.lecargemproj.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.drarono.audio.service.CloudChatService;
import com.drarono.lecargemproj.InterPhoneRoomActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RoomTalkTest extends VoiceTestBase {

	/** Press and hold in the room screen sends the microphone's frames to the other member. */
	@Test
	public void pressAndHoldTalksToTheOtherMember() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(CloudChatService.class).create();
		// Any bind to a CloudChatService intent now returns the binder of the service built here,
		// so the room screen talks to this instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CloudChatService.class),
				new ComponentName(app, CloudChatService.class), service.get().onBind(null));
		// A joins the room on the backend, and the reply, read by Gson as a CreateRoomResult, is
		// what the room screen gets as room_info.
		JSONObject joined = backend("AddGroup", new JSONObject().put("UserID", userA).put("ChatGroupId", room));
		Intent intent = new Intent(app, InterPhoneRoomActivity.class)
				.putExtra("room_info", new Gson().fromJson(joined.toString(), CreateRoomResult.class));
		ActivityController<InterPhoneRoomActivity> screen = Robolectric.buildActivity(InterPhoneRoomActivity.class, intent).setup();
		deliverCommands();
		waitClock(this::registered, 20000);
		// B's peer is created only after A's registration has been awaited on the clock.
		Peer b = peer(userB, "86" + userB);

		View talk = screen.get().findViewById(R.id.controller_space);
		// Pressing down must make B receive "41" and show the hint popup; the first three frames B
		// hears must equal recorded frames 0, 1 and 2 in that order.
		touch(talk, MotionEvent.ACTION_DOWN);
		b.expect("41");
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		for (int f = 0; f < 3; f++) {
			byte[] heard = b.heard(5000);
			assertArrayEquals(recorded.get(f), heard);
		}
		// B's "ycmsstart" must be answered with "20"; releasing then sends "40" and hides the
		// hint.
		b.send("ycmsstart");
		b.expect("20");

		touch(talk, MotionEvent.ACTION_UP);
		b.expect("40");
		assertFalse(hint.isShowing());
		screen.pause().stop().destroy();
	}

	/** In the car (the recorder is bound to A): the phone leaves the voice room and the recorder joins. */
	@Test
	public void carModeHandsTheRoomToTheRecorder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInServers.wifi(true);
		CarUnitTest.recorder("DELETE", "http://127.0.0.1:8888/UserID");
		CarUnitTest.recorder("PUT", "http://127.0.0.1:8888/UserID?userid=" + userA + "&username=a");
		try {
			JSONObject joined = backend("AddGroup", new JSONObject().put("UserID", userA).put("ChatGroupId", room));
			// without a current room of A, the car unit's lookup names the room only once the recorder joined it
			backend("SetCurrentGroup", new JSONObject().put("UserID", userA).put("ChatGroupId", ""));
			Intent intent = new Intent(app, InterPhoneRoomActivity.class)
					.putExtra("room_info", new Gson().fromJson(joined.toString(), CreateRoomResult.class));
			ActivityController<InterPhoneRoomActivity> screen = Robolectric.buildActivity(InterPhoneRoomActivity.class, intent).setup();
			// The hand-over is taken as done once the car unit's lookup names this room as
			// GroupId.
			StandInServers.waitUntil(() -> String.valueOf(room).equals(Peer.lookup("0", "3").optString("GroupId")), 10000);
			// The phone's chat service is stopped, and no started service intent may carry cmd 6.
			assertEquals(CloudChatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				assertFalse(started.getIntExtra("cmd", -1) == 6);
			}
			// In car mode the press-to-talk area is hidden.
			assertEquals(View.GONE, screen.get().findViewById(R.id.controller_space).getVisibility());
			screen.pause().stop().destroy();
		} finally {
			CarUnitTest.recorder("DELETE", "http://127.0.0.1:8888/UserID");
		}
	}

	/**
	 * Builds one event at (10, 10) with equal down and event times, dispatches it to the view and
	 * recycles it, returning it to MotionEvent's pool.
	 */
	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
