package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.recorder.RecorderHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.drarono.lecargemproj.MainActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.fragment.VideoRecorderFragment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The recorder tab's live preview (start, status polling, stop, the device's refusals) and snapshot. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {

	/** Hosts the recorder tab as the main screen does: full-screen changes come back to it. */
	public static class Host extends Activity implements VideoRecorderFragment.OnVideoChangeListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The fragment is the activity's only content, so findViewById on the host reaches the
			// fragment's views.
			getFragmentManager().beginTransaction().add(android.R.id.content, new VideoRecorderFragment()).commit();
		}

		/**
		 * Full-screen changes are accepted and ignored, because these tests only need the listener
		 * to exist.
		 */
		@Override
		public void onVidoChange(boolean full) {
		}
	}

	private ActivityController<Host> controller;
	private Host host;

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		// Describes the stream to the shadow player, with a duration of -1 and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("udp://@:5000"), new ShadowMediaPlayer.MediaInfo(-1, 0));
		MainActivity.isConnetRecorder = true;
		MainActivity.mPhoneIP = "192.168.43.20";
		controller = Robolectric.buildActivity(Host.class).setup();
		host = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy(); // leaving stops the preview and its polling
		Thread.sleep(300);
		MainActivity.isConnetRecorder = false;
		MainActivity.mPhoneIP = null;
	}

	private View view(int id) {
		return host.findViewById(id);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Reads the first line of the device's answer directly, bypassing the app, to see what state
	 * the recorder itself is in.
	 */
	private static String device(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.nextLine();
		}
	}

	@Test
	public void previewStartsPlaysTheStreamFollowsTheDeviceAndStopsWhenLeft() throws Exception {
		view(R.id.frag_three_hint_btn).performClick();
		waitFor(() -> view(R.id.frag_original_bg).getVisibility() == View.GONE, 10000);
		// Robolectric never creates the surface on its own, and the stream player exists only
		// after this call.
		RecorderHost.surfaceCreated((SurfaceView) view(R.id.frag_surface));
		ShadowMediaPlayer player = RecorderHost.PLAYERS.get(0);
		assertEquals(DataSource.toDataSource("udp://@:5000"), player.getDataSource());
		waitFor(() -> view(R.id.frag_three_hint_btn).getVisibility() == View.GONE
				&& view(R.id.frag_turn_icon).getVisibility() == View.VISIBLE, 10000);
		// The device reports Code 1 with isPreview 1 while it streams to the phone.
		assertEquals("{\"Code\":\"1\",\"isPreview\":1}", device("/realtimereview/preview"));

		controller.pause();
		// Pausing the activity must release the player (state END) and tell the device to stop,
		// which then reports Code -2 with isPreview 0.
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.END, 10000);
		assertEquals("{\"Code\":\"-2\",\"isPreview\":0}", device("/realtimereview/preview"));

		controller.resume(); // back on the tab, a tap on replay plays the stream again
		view(R.id.frag_three_hint_btn).performClick();
		// A second player after resuming shows that the stream was started again rather than
		// reused.
		waitFor(() -> RecorderHost.PLAYERS.size() == 2, 10000);
	}

	@Test
	public void previewAlreadyGoingToThisPhonePlaysAgain() throws Exception {
		// Puts the device into preview toward this phone's own address before the tap, so the app
		// must accept that it already has the preview and play again.
		device("/realtimereview/start?ip=192.168.43.20");
		view(R.id.frag_three_hint_btn).performClick();
		waitFor(() -> view(R.id.frag_original_bg).getVisibility() == View.GONE, 10000);
		RecorderHost.surfaceCreated((SurfaceView) view(R.id.frag_surface));
		assertEquals(DataSource.toDataSource("udp://@:5000"), RecorderHost.PLAYERS.get(0).getDataSource());
	}

	@Test
	public void previewHeldByAnotherPhoneIsRefusedWithItsToast() throws Exception {
		// The preview now belongs to another address, so the app must show other_play, keep the
		// replay button and create no player.
		device("/realtimereview/start?ip=192.168.43.30");
		view(R.id.frag_three_hint_btn).performClick();
		waitFor(() -> string(R.string.other_play).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(View.VISIBLE, view(R.id.frag_three_hint_btn).getVisibility());
		assertTrue(RecorderHost.PLAYERS.isEmpty());
	}

	@Test
	public void startWithoutTheAddressOfThePhoneAsksToStartAgain() throws Exception {
		// Without a phone address, the start is refused with the re_play toast and the play hint
		// stays visible.
		MainActivity.mPhoneIP = null;
		view(R.id.frag_three_hint_btn).performClick();
		waitFor(() -> string(R.string.re_play).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(View.VISIBLE, view(R.id.frag_real_play_hint).getVisibility());
	}

	@Test
	public void snapshotIsTakenOnTheRecorder() throws Exception {
		// An empty name makes deviceFile return the Photo folder itself, so the count is of the
		// photos in it.
		int before = RecorderHost.deviceFile("Photo", "").list().length;
		view(R.id.frag_camera_icon).performClick();
		waitFor(() -> string(R.string.camera_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
		File[] photos = RecorderHost.deviceFile("Photo", "").listFiles();
		assertEquals(before + 1, photos.length);
	}
}
