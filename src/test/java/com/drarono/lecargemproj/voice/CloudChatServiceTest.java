/*
 * Drives CloudChatService under Robolectric in the room that VoiceTestBase sets up, and checks it
 * from two sides. One side is its binder (joinChatRoom, startRecord, stopRecord); the other is a
 * Peer that sends the voice server's text codes and UDP frames. Playback is checked against the
 * bytes that the AudioTrack shadow gathers in played(), the lowered music against the music stream
 * volume, and registration against the isRegisted preference. Calls that block on the service run
 * while waitClock moves the main looper's clock on.
 */
package com.drarono.lecargemproj.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.drarono.audio.Config;
import com.drarono.audio.NetworkWrapper;
import com.drarono.audio.service.CloudChatService;
import com.drarono.audio.service.ICloudChatService;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.tools.SystemInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudChatServiceTest extends VoiceTestBase {

	/** Another member's frames are played, the music turned down meanwhile and back after. */
	@Test
	public void playsWhatAnotherMemberSays() throws Exception {
		// The music starts at volume 8, so both the drop to 1 while B talks and the return to 8
		// afterwards can be seen.
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		joinFromPhone();
		Peer b = peer(userB, "86" + userB);

		// B announces its turn with ycmsstart and must get 21 back before the phone's music drops.
		b.send("ycmsstart");
		b.expect("21");
		StandInServers.waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 1, 5000);
		// Three 320-byte frames of the pattern i*3+1 (1, 4, 7, ...), so a reordered or lost frame
		// changes the bytes compared below.
		byte[] said = new byte[3 * 320];
		for (int i = 0; i < said.length; i++) {
			said[i] = (byte) (i * 3 + 1);
		}
		// Gives the phone a moment after the volume drop; the frames then go out 20 ms apart, the
		// pace of the microphone frames in VoiceTestBase.
		Thread.sleep(300);
		for (int f = 0; f < 3; f++) {
			b.voice(Arrays.copyOfRange(said, f * 320, f * 320 + 320));
			Thread.sleep(20);
		}
		StandInServers.waitUntil(() -> played().length >= said.length, 5000);
		// Only the first 960 played bytes are compared, since the track may be given more than B
		// sent.
		assertArrayEquals(said, Arrays.copyOf(played(), said.length));

		// ycmsend and its reply 31 end B's turn, after which the music must be back at 8.
		b.send("ycmsend");
		b.expect("31");
		StandInServers.waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 8, 5000);
	}

	/** The voice server drops the phone's socket (its IMEI registers anew): the service joins again. */
	@Test
	public void joinsAgainAfterTheSocketDrops() throws Exception {
		ICloudChatService chat = ICloudChatService.Stub.asInterface(joinFromPhone().get().onBind(null));
		Peer b = peer(userB, "86" + userB);
		// Clearing the flag makes the wait below see the new registration instead of the first
		// one.
		forgetRegistered();

		// A second client registers user A with another IMEI. Once the phone has registered again,
		// this client's socket has ended, which its reader reports as closed.
		Peer usurper = peer(userA, "35" + userA);
		waitClock(this::registered, 20000);
		assertEquals("closed", usurper.next());

		// The phone's recording reaches B as 41 and the stop as 40, which shows the new socket is
		// in the room.
		chat.startRecord();
		b.expect("41");
		chat.stopRecord();
		b.expect("40");
	}

	/** The voice server refuses to register a client for a room it doesn't know. */
	@Test
	public void refusesAnUnknownRoom() throws Exception {
		// Registers through NetworkWrapper alone, with no service, at the address the lookup gives
		// for user A.
		JSONObject where = Peer.lookup(String.valueOf(userA));
		Config.SERVER_IP = where.getString("Ip");
		Config.SERVER_TCP_PORT = where.getInt("Port");
		final List<String> heard = new ArrayList<>();
		NetworkWrapper wrapper = NetworkWrapper.getInstance();
		wrapper.setSocketConnectionListener(new NetworkWrapper.SocketConnectionListener() {
			@Override
			public void disconnect(int code) {
				heard.add("disconnect " + code);
			}

			@Override
			public void registered(boolean registered, String message) {
				heard.add(registered + " " + message);
			}

			@Override
			public void onResponse(int received) {
				heard.add("code " + received);
			}

			@Override
			public void connected() {
				heard.add("connected");
			}
		});
		assertTrue(wrapper.startSocket());
		// The 99 prefix gives the server a room it doesn't know; the listener must hear connected
		// and then a failed registration, and nothing else.
		wrapper.register("99" + room, String.valueOf(userA), SystemInfo.IMEI);
		assertEquals(Arrays.asList("connected", "false TCP Register Fail"), heard);
	}

	/** joinChatRoom waits for the answer: true once registered, false for a user in no room. */
	@Test
	public void joinChatRoomWaitsForTheAnswer() throws Exception {
		// Created with no start command, so only joinChatRoom joins the room.
		service = Robolectric.buildService(CloudChatService.class).create();
		ICloudChatService chat = ICloudChatService.Stub.asInterface(service.get().onBind(null));
		assertTrue(join(chat, room, userA));
		settle();
		// userA is at most 899998 and userB one more, so user 900001 belongs to no room here and
		// the join must answer false.
		assertFalse(join(chat, room + 1, 900001));
	}

	/** The voice server that the lookup names is down: joinChatRoom answers false, it doesn't wait for ever. */
	@Test
	public void joinChatRoomAnswersWhenTheVoiceServerIsDown() throws Exception {
		int down;
		// The port is taken and released at once, so nothing should be listening on it and a
		// connect there fails.
		try (ServerSocket free = new ServerSocket(0)) {
			down = free.getLocalPort();
		}
		byte[] reply = String.format("{\"Status\":1,\"Ip\":\"127.0.0.1\",\"Port\":%d,\"GroupId\":\"%d\",\"UserId\":\"%d\"}",
				down, room, userA).getBytes(StandardCharsets.UTF_8);
		HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lookup.createContext("/", x -> {
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		lookup.start();
		// Stopped with the other closeAfter entries in tearDownRoom.
		closeAfter.add(() -> lookup.stop(0));
		// Config.POST_URL is static and seen by later tests, so the finally block restores it even
		// when the assertion fails.
		String postUrl = Config.POST_URL;
		Config.POST_URL = "http://127.0.0.1:" + lookup.getAddress().getPort() + "/";
		try {
			service = Robolectric.buildService(CloudChatService.class).create();
			assertFalse(join(ICloudChatService.Stub.asInterface(service.get().onBind(null)), room, userA));
		} finally {
			Config.POST_URL = postUrl;
		}
	}

	/**
	 * joinChatRoom blocks until it has an answer, so it runs on its own thread while waitClock
	 * moves the main looper on for up to 20 s; get() then returns its result or throws what it
	 * threw, wrapped.
	 */
	private static boolean join(ICloudChatService chat, int room, int user) throws Exception {
		FutureTask<Boolean> joining = new FutureTask<>(() -> chat.joinChatRoom(room, String.valueOf(user)));
		new Thread(joining).start();
		waitClock(joining::isDone, 20000);
		return joining.get();
	}
}
