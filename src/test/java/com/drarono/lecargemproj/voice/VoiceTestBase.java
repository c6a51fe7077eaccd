package com.drarono.lecargemproj.voice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarono.audio.AudioWrapper;
import com.drarono.audio.Config;
import com.drarono.audio.NetworkWrapper;
import com.drarono.audio.service.CloudChatService;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A room of the stand-in backend with two members: user A on this phone, user B a plain client of
 * the voice server (Peer). The microphone gives numbered 20 ms frames; what AudioTrack is given is
 * kept in {@link #played}.
 */
public abstract class VoiceTestBase {

	static final String POST_URL = Config.POST_URL;
	private static final Random RANDOM = new Random();

	int userA, userB, room;
	/**
	 * Synchronized because the recorder thread adds frames while the test thread reads them.
	 */
	final List<byte[]> recorded = Collections.synchronizedList(new ArrayList<byte[]>());
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	final List<AutoCloseable> closeAfter = new ArrayList<>();
	ServiceController<CloudChatService> service;

	/**
	 * Called from whichever thread writes to AudioTrack; it locks played, as played() does.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};

	@Before
	public void setUpRoom() throws Exception {
		StandInServers.start();
		StandInServers.wifi(false);
		// An even id in 100000..899998 (nextInt gives 0..399999); userB is the odd one above it,
		// so two pairs never share an id.
		userA = 100000 + 2 * RANDOM.nextInt(400000);
		userB = userA + 1;
		UserStatus.ISLOGIN = true;
		UserStatus.USERID = userA;
		UserStatus.USERNAME = "a" + userA;
		SystemInfo.IMEI = "35" + userA;
		room = backend("CreateGroup", new JSONObject().put("UserID", userA).put("UserName", "a" + userA)
				.put("Title", "v" + userA).put("PublicType", 3)).getJSONObject("ChatGroup").getInt("ChatGroupId");
		backend("AddGroup", new JSONObject().put("UserID", userA).put("ChatGroupId", room));
		backend("AddGroup", new JSONObject().put("UserID", userB).put("ChatGroupId", room));
		// Each read takes 20 ms, one frame's time, and gives a new frame: byte i of frame n is n *
		// 7 + i cut to a byte, e.g. frame 2, byte 300 gives 314 - 256 = 58.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupted read gives no bytes and records no frame.
					return 0;
				}
				byte[] frame = new byte[sizeInBytes];
				for (int i = 0; i < sizeInBytes; i++) {
					frame[i] = (byte) (recorded.size() * 7 + i);
				}
				recorded.add(frame);
				System.arraycopy(frame, 0, audioData, offsetInBytes, sizeInBytes);
				return sizeInBytes;
			}
		});
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDownRoom() throws Exception {
		if (service != null) {
			// Waits first, for the reason given on settle.
			settle();
			service.destroy();
		}
		for (AutoCloseable c : closeAfter) {
			c.close();
		}
		AudioWrapper.getInstance().release();
		NetworkWrapper.getInstance().releaseSocketAndTasks();
		// These shadow hooks are static; left in place they would reach the next test.
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
	}

	/** A ChatService request of the stand-in backend, as the app's channel screens make it. */
	static JSONObject backend(String method, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.chat.example/ChatService.svc/" + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// "\\A" matches only at the start, so the whole body is one token; an empty body
			// throws NoSuchElementException.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	Peer peer(int user, String imei) throws Exception {
		Peer p = new Peer(String.valueOf(user), imei);
		closeAfter.add(p);
		return p;
	}

	/** The voice service as the room screen starts it: command 6 with the room and the user. */
	ServiceController<CloudChatService> joinFromPhone() throws Exception {
		Intent join = new Intent(RuntimeEnvironment.getApplication(), CloudChatService.class)
				.putExtra("cmd", 6).putExtra("roomID", room).putExtra("userID", String.valueOf(userA));
		service = Robolectric.buildService(CloudChatService.class, join).create().startCommand(0, 1);
		waitClock(this::registered, 20000);
		return service;
	}

	/**
	 * Gives the registering thread the moment it needs, after saving its registration, to start
	 * reading the socket: a release before that leaves NetworkWrapper reading a socket it no longer has.
	 */
	static void settle() throws InterruptedException {
		Thread.sleep(300);
	}

	/** What the service saves when the voice server took its registration. */
	boolean registered() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE)
				.getBoolean("isRegisted", false);
	}

	/**
	 * commit() writes at once, so registered() stays false until the service saves a new
	 * registration.
	 */
	void forgetRegistered() {
		RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
				.remove("isRegisted").commit();
	}

	/** Hands the service the commands that receivers and screens started it with; returns how many. */
	int deliverCommands() {
		Intent started;
		int delivered = 0;
		// Every started intent is taken off the queue; those for other components are dropped, not
		// counted.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent() != null && CloudChatService.class.getName().equals(started.getComponent().getClassName())) {
				// service must already be created when this is called.
				service.withIntent(started).startCommand(0, 2);
				delivered++;
			}
		}
		return delivered;
	}

	byte[] played() {
		synchronized (played) {
			return played.toByteArray();
		}
	}

	/** Like StandInServers.waitUntil, while the main looper's clock runs half a second a step. */
	static void waitClock(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The looper clock moves 500 ms a step while the deadline is wall time: 50 steps of
			// about 20 ms real time move it 25 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Checked only after the first idle step, so the clock moves even if the condition
			// already holds.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}
}
