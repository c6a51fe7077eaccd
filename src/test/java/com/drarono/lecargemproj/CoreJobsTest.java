package com.drarono.lecargemproj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core jobs: the recorder-binding chain of every screen, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		app = RuntimeEnvironment.getApplication();
		PreferencesUtil prefs = new PreferencesUtil(app);
		prefs.save("UserID", 4242);
		prefs.save("UserName", "driver");
		// Reads UserID and UserName back from preferences into the static login state.
		UserStatus.refreshLoginStatus(app);
		// The bind flags are static, so each test starts them from known values and lets the
		// screen bind again.
		BaseActivity.isBindRecorder = false;
		BaseActivity.isBindServer = false;
		BaseActivity.isAllowBind = true;
	}

	private static String device(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888" + path).openConnection();
		c.setRequestMethod(method);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			return r.readLine();
		}
	}

	@Test
	public void onTheRecorderWifiTheLoggedInUserIsBound() throws Exception {
		// Frees the recorder so no user is bound before the screen starts.
		device("DELETE", "/UserID");
		StandInServers.wifi(true);
		Robolectric.buildActivity(JionChatroomWithPwdActivity.class).setup();
		// Waits for both the server-side bind and the saved hardware version, since these finish
		// on network threads after setup returns.
		StandInServers.waitUntil(() -> BaseActivity.isBindServer
				&& !app.getSharedPreferences("info", Context.MODE_PRIVATE).getString("hardwareversion", "").isEmpty(), 15000);
		assertTrue(BaseActivity.isBindRecorder);
		assertTrue(app.getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("hasbindrecorder", false));
		// The recorder now reports the logged-in user's id, 4242.
		assertEquals("4242", new JSONObject(device("GET", "/UserID")).getString("Data"));
	}

	@Test
	public void aRecorderOfAnotherUserOrAnotherWifiIsLeftAlone() throws Exception {
		device("DELETE", "/UserID");
		// Binds the recorder to user 77 before the app sees it.
		device("PUT", "/UserID?userid=77&username=other");
		StandInServers.wifi(true);
		Robolectric.buildActivity(JionChatroomWithPwdActivity.class).setup();
		// Gives the network threads time to answer; waitUntil with a condition that already holds
		// then idles the main looper once so their posted results are applied.
		Thread.sleep(1500);
		StandInServers.waitUntil(() -> true, 0);
		assertTrue(BaseActivity.isConnetRecorder);
		assertFalse(BaseActivity.isBindRecorder);
		assertFalse(BaseActivity.isBindServer);

		StandInServers.wifi(false);
		Robolectric.buildActivity(JionChatroomWithPwdActivity.class).setup();
		// With the gateway elsewhere, the connect flag turns false and user 77 stays bound.
		assertFalse(BaseActivity.isConnetRecorder);
		assertEquals("77", new JSONObject(device("GET", "/UserID")).getString("Data"));
	}

	/**
	 * Builds a custom push whose extra carries the sender's user id; 4242 is the logged-in user.
	 */
	private static UMessage push(int status, int userId) throws Exception {
		return new UMessage(new JSONObject().put("display_type", "custom")
				.put("body", new JSONObject().put("title", "Channel").put("text", "news").put("custom", "room 7"))
				.put("extra", new JSONObject().put("Status", String.valueOf(status)).put("UserId", String.valueOf(userId))));
	}

	@Test
	public void pushMessagesOfOthersAreRebroadcastAndNotifiedOwnOnesDropped() throws Exception {
		// The test relies on the manifest's application class, which handles pushes.
		assertTrue(app instanceof DraroNoApplication);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		PushAgent.getInstance(app).deliver(push(1, 4242));
		// A push from the user's own id yields no broadcast and no notification.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals(0, shadowOf(nm).size());

		PushAgent.getInstance(app).deliver(push(1, 77));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// A push from user 77 is rebroadcast with the body in push_info, then a list update is
		// broadcast, and one notification is posted.
		assertEquals("bitauto.intent.action.CHANNEL_PUSH_MESSAGE", sent.get(0).getAction());
		assertTrue(sent.get(0).getStringExtra("push_info").contains("room 7"));
		assertEquals("bitauto.intent.action.UPDATE_CHAT_ROOM_LIST", sent.get(1).getAction());
		assertEquals(1, shadowOf(nm).size());
	}
}
