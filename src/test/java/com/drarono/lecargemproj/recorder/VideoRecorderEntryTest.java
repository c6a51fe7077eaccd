/*
 * Drives VideoRecorderActivity through its entry flow under Robolectric. RecorderHost.setUp
 * prepares the environment, and each test sets the static UserStatus.ISLOGIN flag. The logged-out
 * case inspects the LoginActivity intent, then feeds a result back so the screen continues. The
 * logged-in case turns StandInServers.wifi on and checks that the link screen opens once, that the
 * snapshot button works and that the review button starts the file manager.
 */
package com.drarono.lecargemproj.recorder;

import static com.drarono.lecargemproj.recorder.RecorderHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarono.lecargemproj.FileManagerFragmentActivity;
import com.drarono.lecargemproj.LinkStereoSetActivity;
import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.VideoRecorderActivity;
import com.drarono.lecargemproj.tools.UserStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The recorder's entry screen: login first, the link screen once, then snapshot and the file manager. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderEntryTest {

	@Before
	public void setUp() throws Exception {
		RecorderHost.setUp();
		// ISLOGIN is static and outlives each test, so it is reset both before and after each one
		// to keep tests from affecting each other.
		UserStatus.ISLOGIN = false;
	}

	@After
	public void tearDown() {
		UserStatus.ISLOGIN = false;
	}

	@Test
	public void loggedOutItAsksToLogInAndShowsTheRecorderAfterwards() throws Exception {
		StandInServers.wifi(false);
		ActivityController<VideoRecorderActivity> controller = Robolectric.buildActivity(VideoRecorderActivity.class).setup();
		VideoRecorderActivity activity = controller.get();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("VideoRecorderActivity", login.getStringExtra("from"));
		// A null camera icon shows that the recorder layout is not built while login is pending.
		assertNull(activity.findViewById(R.id.camera_icon));

		UserStatus.ISLOGIN = true;
		// ISLOGIN is flipped before the result arrives, so the activity sees a logged-in user when
		// it handles the return from login with request code 70.
		shadowOf(activity).receiveResult(login, 70, new Intent());
		// With Wi-Fi off, the logged-in screen shows the not-linked view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.not_link_show).getVisibility());
	}

	@Test
	public void onTheRecordersWifiTheLinkScreenOpensOnceAndSnapshotAndFilesWork() throws Exception {
		UserStatus.ISLOGIN = true;
		StandInServers.wifi(true);
		ActivityController<VideoRecorderActivity> controller = Robolectric.buildActivity(VideoRecorderActivity.class).setup();
		VideoRecorderActivity activity = controller.get();
		assertEquals(LinkStereoSetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming runs the entry checks again. Getting no second started activity
		// proves the link screen opens only once.
		controller.pause().resume();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.camera_icon).performClick();
		// The snapshot completes asynchronously, so the toast is polled for up to 10000 ms.
		waitFor(() -> "拍照成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		activity.findViewById(R.id.recorder_review).performClick();
		Intent files = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileManagerFragmentActivity.class.getName(), files.getComponent().getClassName());
		// The extra tells the file manager that a recorder is linked.
		assertTrue(files.getBooleanExtra("haslinkrecorder", false));
	}
}
