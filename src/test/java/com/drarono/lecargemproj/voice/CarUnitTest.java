package com.drarono.lecargemproj.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarono.audio.service.CloudChatService;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.voice.Const;
import com.drarono.voice.IVoiceRemoteService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service on the car unit (the host device, as the car unit's build says): the recorder is
 * bound to user A and joined A's room.
 */
@RunWith(RobolectricTestRunner.class)
public class CarUnitTest extends VoiceTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void onTheCarUnit() throws Exception {
		hostDevice(true);
		// Deleting first means the following PUT starts from a recorder with no user.
		recorder("DELETE", "http://127.0.0.1:8888/UserID");
		recorder("PUT", "http://127.0.0.1:8888/UserID?userid=" + userA + "&username=a");
		recorder("GET", "http://127.0.0.1:8090/chatroom/join?groupID=" + room + "&userID=" + userA);
	}

	@After
	public void offTheCarUnit() throws Exception {
		hostDevice(false);
		recorder("DELETE", "http://127.0.0.1:8888/UserID");
	}

	/** The service rejoins the recorder's room by itself; the wheel's talk key talks. */
	@Test
	public void rejoinsTheLastRoomAndTalksWithTheWheelKey() throws Exception {
		Peer b = peer(userB, "86" + userB);
		service = Robolectric.buildService(CloudChatService.class).create();
		// Blocks until registered() holds or 20000 passes on the clock that waitClock advances.
		waitClock(this::registered, 20000);

		app.sendBroadcast(new Intent("action.dog.notice.micstart"));
		// Idling the main looper runs the broadcast receiver, so deliverCommands can then send the
		// command it queued.
		shadowOf(Looper.getMainLooper()).idle();
		deliverCommands();
		// B gets code 41 when talk starts and 40 when it stops. The audio B hears must equal the
		// first recorded buffer.
		b.expect("41");
		byte[] heard = b.heard(5000);
		assertArrayEquals(recorded.get(0), heard);

		app.sendBroadcast(new Intent("action.dog.notice.micstop"));
		shadowOf(Looper.getMainLooper()).idle();
		deliverCommands();
		b.expect("40");
	}

	/** The room screen joins right after the service starts: the key talks at once, each press and release sent once. */
	@Test
	public void aRoomOpenedAtTheStartReplacesTheRejoinAndTheKeyIsSentOnce() throws Exception {
		Peer b = peer(userB, "86" + userB);
		joinFromPhone(); // command 6, before the automatic rejoin 5 s after the start

		app.sendBroadcast(new Intent("action.dog.notice.micstart"));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one command per key event proves the press is not sent twice.
		assertEquals(1, deliverCommands());
		b.expect("41");
		byte[] heard = b.heard(5000);
		assertArrayEquals(recorded.get(0), heard);
		// Advancing 6 s passes the automatic rejoin time. No new code for B and audio still
		// arriving show that the earlier join replaced the rejoin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(b.codes.poll(1, TimeUnit.SECONDS)); // no second registration dropped the talker
		assertTrue(b.heard(5000) != null);

		app.sendBroadcast(new Intent("action.dog.notice.micstop"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, deliverCommands());
		b.expect("40");
	}

	/** "Joined" is spoken through the voice service once it is bound, else broadcast. */
	@Test
	public void speaksTheJoinThroughTheVoiceServiceOrByBroadcast() throws Exception {
		service = Robolectric.buildService(CloudChatService.class).create();
		waitClock(this::registered, 20000);
		// Keeps the last VOICE broadcast, since several broadcasts may have been sent.
		Intent said = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("action.intent.VOICE".equals(i.getAction())) {
				said = i;
			}
		}
		assertEquals("com.drarono.voice", said.getPackage());
		assertEquals("加入聊天室成功", said.getStringExtra(Const.CONTENT));
		// Pending work is settled before destroy so the second service starts without leftovers
		// from the first.
		settle();
		service.destroy();

		final List<String> spoken = new ArrayList<>();
		// The voiceservice intent now binds to this stub, so the next service speaks through
		// addVoiceMessage instead of a broadcast.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("action.service.voiceservice").setPackage("com.drarono.voice"),
				new ComponentName("com.drarono.voice", "VoiceService"), new IVoiceRemoteService.Stub() {
					@Override
					public void addVoiceMessage(int type, String msg) {
						// spoken is shared with the polling lambda below, so both sides lock on
						// it.
						synchronized (spoken) {
							spoken.add(type + " " + msg);
						}
					}
				});
		forgetRegistered();
		service = Robolectric.buildService(CloudChatService.class).create();
		waitClock(() -> {
			synchronized (spoken) {
				return spoken.contains(Const.OTHER + " 加入聊天室成功");
			}
		}, 20000);
		assertTrue(registered());
	}

	/** The car unit is the device with its voice service app installed. */
	private static void hostDevice(boolean host) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName voice = new ComponentName("com.drarono.voice", "com.drarono.voice.VoiceService");
		if (host) {
			shadowOf(app.getPackageManager()).addServiceIfNotPresent(voice);
			shadowOf(app.getPackageManager()).addIntentFilterForService(voice,
					new android.content.IntentFilter("action.service.voiceservice"));
		} else {
			shadowOf(app.getPackageManager()).removeService(voice);
		}
		// IMEI is saved and put back around init, so only the host check is recomputed and the
		// IMEI value the tests rely on is kept.
		String imei = SystemInfo.IMEI;
		new SystemInfo(app).init();
		SystemInfo.IMEI = imei;
		// Setup fails at once if SystemInfo has not picked up the change.
		assertEquals(host, SystemInfo.isHostDevice());
	}

	static void recorder(String method, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// Reading the response code makes the request actually run; the body is ignored.
		c.getResponseCode();
		c.disconnect();
	}
}
