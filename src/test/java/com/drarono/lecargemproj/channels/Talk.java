package com.drarono.lecargemproj.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drarono.lecargemproj.InterPhoneSearcUserActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.fragment.InterTalkFragment;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper of the channel jobs: the logged-in user, another phone on the backend, the talk tab. */
final class Talk {

	private static final Random RANDOM = new Random();

	private Talk() {
	}

	/** A user id no other test uses, so the stand-ins' shared state keeps tests apart. */
	static int newUser() {
		// Ids fall in 100000..899999. Random picks make a clash between tests unlikely, not
		// impossible.
		return 100000 + RANDOM.nextInt(800000);
	}

	/** A short channel title no other test uses (at most 9 characters). */
	static String newTitle(String prefix) {
		// Prefix plus four digits, for example "find4821". Prefixes of up to five characters stay
		// under the ten-character limit.
		return prefix + (1000 + RANDOM.nextInt(9000));
	}

	/** Logs the user in as login saves it, online through a WiFi that is not the recorder's. */
	static void login(int id, String name) throws Exception {
		StandInServers.start();
		Application app = RuntimeEnvironment.getApplication();
		PreferencesUtil prefs = new PreferencesUtil(app);
		prefs.save("UserID", id);
		prefs.save("UserName", name);
		UserStatus.refreshLoginStatus(app);
		// This comes after the refresh and leaves the phone off the recorder's WiFi. Callers
		// needing that WiFi call wifi(true) after login.
		StandInServers.wifi(false);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A ChatService request made by another phone (the JSON body names its user). */
	static JSONObject chat(String method, String body) throws Exception {
		// No port is given, so these requests go to port 80 on the loopback address.
		return new JSONObject(http("POST", "http://127.0.0.1/ChatService.svc/" + method, body));
	}

	/** The user asks for the channel list on another phone, so the ChatService knows the user. */
	static void known(int user, String name) throws Exception {
		http("POST", "http://127.0.0.1/ChatService.svc/GetChatGroupByUserId",
				"{\"UserID\":" + user + ",\"UserName\":\"" + name + "\"}");
	}

	static String http(String verb, String url, String body) throws Exception {
		StandInServers.start();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(verb);
		// Only requests with a body open the output stream; the DELETE and PUT calls below send
		// none.
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws for error statuses, so a failing backend call fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	/** Creates a channel on the backend as user (type 3 open, or 2 with the password). */
	static CreateRoomResult create(int user, String name, String title, String password, int... members)
			throws Exception {
		StringBuilder data = new StringBuilder("[");
		for (int m : members) {
			// A comma is written only after the first member, since the builder's length is 1
			// while it holds just "[".
			data.append(data.length() > 1 ? "," : "").append("{\"UserId\":").append(m).append(",\"UserName\":\"u")
					.append(m).append("\"}");
		}
		JSONObject body = new JSONObject().put("UserID", user).put("UserName", name).put("Title", title)
				.put("PublicType", password == null ? 3 : 2).put("Channel", "431.0000")
				.put("Data", new org.json.JSONArray(data.append("]").toString()));
		if (password != null) {
			body.put("Password", password);
		}
		// The backend's reply is parsed straight into the type the screens receive under
		// "room_info".
		return new Gson().fromJson(chat("CreateGroup", body.toString()).toString(), CreateRoomResult.class);
	}

	/** The recorder is bound to user (none: null), on the stand-in recorder. */
	static void recorderBoundTo(Integer user) throws Exception {
		// The old binding is cleared first, so one left by an earlier test cannot remain when user
		// is null.
		http("DELETE", "http://127.0.0.1:8888/UserID", null);
		if (user != null) {
			http("PUT", "http://127.0.0.1:8888/UserID?userid=" + user + "&username=u" + user, null);
		}
	}

	/** The talk tab: InterTalkFragment in an activity, as the main screen holds it. */
	static ActivityController<Activity> talkTab(InterTalkFragment tab) {
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		// commitNow makes the fragment's view exist before this returns.
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		return host;
	}

	static void clickItem(AdapterView<?> list, int position) {
		// Pending adapter updates are run before the click. The row id passed is simply the
		// position.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The user search that screen started: finds the user by name, picks it and hands the result back. */
	static void pickUser(Activity screen, String name) throws Exception {
		Intent searching = shadowOf(screen).getNextStartedActivity();
		assertEquals(InterPhoneSearcUserActivity.class.getName(), searching.getComponent().getClassName());
		InterPhoneSearcUserActivity users = Robolectric.buildActivity(InterPhoneSearcUserActivity.class, searching)
				.setup().get();
		((EditText) users.findViewById(R.id.et_id_input)).setText(name);
		users.findViewById(R.id.btn_search_friend).performClick();
		final ListView found = (ListView) users.findViewById(R.id.list_userList);
		StandInServers.waitUntil(() -> found.getAdapter().getCount() == 1, 5000);
		clickItem(found, 0);
		assertTrue(users.isFinishing());
		// The search screen's result is passed back to the screen that started it.
		shadowOf(screen).receiveResult(searching, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
	}

	static Intent roomIntent(Class<?> screen, CreateRoomResult room) {
		Bundle b = new Bundle();
		b.putSerializable("room_info", room);
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(b);
	}
}
