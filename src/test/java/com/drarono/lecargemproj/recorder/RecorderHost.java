package com.drarono.lecargemproj.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarono.lecargemproj.StandInServers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part for the recorder tests: the stand-in recorder's switches, surfaces, media players. */
final class RecorderHost {

	/** The players the app created, in order. */
	static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<>();

	private RecorderHost() {
	}

	/** Starts the stand-in servers, makes the recorder's sample files anew and records created players. */
	static void setUp() throws Exception {
		StandInServers.start();
		get("http://127.0.0.1:8888/StandIn/Reset");
		// PLAYERS is static, so it is cleared before each test.
		PLAYERS.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
	}

	/** Lets the app run (main looper, frames, network threads) until the condition holds. */
	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Advances the main looper's clock by 20 ms; the sleep below gives real-time threads,
			// like network ones, time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// The condition is checked once more after the time runs out, before this check fails.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** Switches the stand-in recorder on or off. */
	static void power(boolean on) throws Exception {
		get("http://127.0.0.1:8888/StandIn/Power?on=" + (on ? 1 : 0));
	}

	static File deviceFile(String folder, String name) {
		// Relative to the working directory, where the test servers keep the device's files.
		return new File(new File("target/stand-in-device", folder), name);
	}

	/** The surface of the view appears, as the window system would make it. */
	static void surfaceCreated(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Iterates over a copy, since a callback may add or remove callbacks.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	private static void get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any reply other than 200 fails the setup at once.
			if (c.getResponseCode() != 200) {
				throw new IllegalStateException(url + ": " + c.getResponseCode());
			}
		} finally {
			c.disconnect();
		}
	}
}
