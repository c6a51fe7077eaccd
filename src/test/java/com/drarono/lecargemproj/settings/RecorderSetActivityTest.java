/*
 * Tests the settings rows of RecorderSetActivity against the recorder endpoints on ports 8888 and
 * 8090 reached through Device.call. Each test clicks a row, confirms a dialog where one appears
 * and polls for the result toast. It then checks up to three places: the recorder's state read
 * back over HTTP, the activity's info shared preferences, and the static bind flags on
 * BaseActivity. bundle posts to the backend directly, so binding can be observed from outside the
 * app.
 */
package com.drarono.lecargemproj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.drarono.lecargemproj.BaseActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.RecorderSetActivity;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.VideoResolutionSetActivity;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecorderSetActivityTest {

	private ActivityController<RecorderSetActivity> controller;
	private RecorderSetActivity activity;

	@Before
	public void open() throws Exception {
		StandInServers.start();
		controller = Robolectric.buildActivity(RecorderSetActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * These are the preferences the activity saves its settings to, such as dogstatus and
	 * hasbindrecorder.
	 */
	private SharedPreferences info() {
		return activity.getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	private void waitForToast(final String text) throws Exception {
		StandInServers.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The e-dog switch asks the recorder for the opposite state; only its yes turns and saves it. */
	@Test
	public void edogSwitchTurnsOnAndOff() throws Exception {
		activity.findViewById(R.id.dog_switch).performClick();
		waitForToast("电子狗打开成功");
		// Each saved flag is read with the opposite default, so a missing key fails the assertion.
		assertTrue(info().getBoolean("dogstatus", false));
		// The recorder reports Code 1 when the e-dog is on, and 0 after it is switched off below.
		assertEquals("1", Device.call("GET", "8090/edog/status").getString("Code"));

		activity.findViewById(R.id.dog_switch).performClick();
		waitForToast("电子狗关闭成功");
		assertFalse(info().getBoolean("dogstatus", true));
		assertEquals("0", Device.call("GET", "8090/edog/status").getString("Code"));
	}

	/** The resolution row opens its screen; it shows the recorder's resolution and sets another, which this screen then shows. */
	@Test
	public void resolutionIsReadSetAndShown() throws Exception {
		// Sets 1080 directly on the recorder so the resolution screen starts from a known value.
		Device.call("GET", "8090/realtimereview/set_resolution?resolution=1080");
		activity.findViewById(R.id.video_resolution_layout).performClick();
		// The row click only records a start intent, so the next screen is built from that intent
		// here.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoResolutionSetActivity.class.getName(), next.getComponent().getClassName());

		VideoResolutionSetActivity set = Robolectric.buildActivity(VideoResolutionSetActivity.class, next).setup().get();
		final View superSelect = set.findViewById(R.id.super_select);
		StandInServers.waitUntil(() -> superSelect.getVisibility() == View.VISIBLE, 10000);
		// At 1080 the super mark is visible and the high mark is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.high_select).getVisibility());

		set.findViewById(R.id.hight_layout).performClick();
		waitForToast("设置720p分辨率成功");
		assertEquals(View.VISIBLE, set.findViewById(R.id.high_select).getVisibility());
		assertEquals(View.GONE, superSelect.getVisibility());
		assertEquals("720", Device.call("GET", "8090/realtimereview/get_resolution").getString("Resolution"));

		// Pause and resume make the settings screen read the resolution again, so its hint now
		// shows high_video.
		controller.pause().resume();
		assertEquals(activity.getString(R.string.high_video),
				((TextView) activity.findViewById(R.id.reselution_hint_text)).getText().toString());
	}

	private void formatWithCard(String state, String toast) throws Exception {
		// Sets the card state that the recorder's format answer depends on before the row is
		// clicked.
		Device.call("PUT", "8090/StandIn/SDCard?state=" + state);
		activity.findViewById(R.id.format_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button is the one that confirms formatting in this dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast(toast);
	}

	/** Formatting after the confirmation: a damaged card is formatted, a sound one needs none, a missing one fails (-1). */
	@Test
	public void formatGivesTheRecordersThreeAnswers() throws Exception {
		// The finally restores the ok card state, so a failed step never leaves a missing card for
		// later tests.
		try {
			formatWithCard("damaged", "格式化成功");
			formatWithCard("ok", "存储卡正常,无需格式化");
			formatWithCard("none", "格式化失败");
		} finally {
			Device.call("PUT", "8090/StandIn/SDCard?state=ok");
		}
	}

	/** Unbinding clears the recorder's user, then the backend's binding, then the bind flags. */
	@Test
	public void unbindClearsRecorderBackendAndFlags() throws Exception {
		// With both flags false, the row only shows the nobind_recorder toast.
		BaseActivity.isBindRecorder = false;
		BaseActivity.isBindServer = false;
		activity.findViewById(R.id.device_unbind_layout).performClick();
		assertEquals(activity.getString(R.string.nobind_recorder), ShadowToast.getTextOfLatestToast());

		PreferencesUtil prefs = new PreferencesUtil(activity);
		prefs.save("UserID", 7);
		prefs.save("UserName", "driver");
		UserStatus.refreshLoginStatus(activity);
		// nanoTime gives a serial that is new on each run, so the backend holds no earlier binding
		// for it.
		String sn = "SN" + System.nanoTime();
		// Status 1 means the backend accepted the binding to user 7, which sets up a bound
		// recorder to undo.
		assertEquals(1, bundle(sn, 7));
		// Deleting first clears any user left on the recorder, so the PUT below returns 0.
		Device.call("DELETE", "8888/UserID");
		assertEquals("0", Device.call("PUT", "8888/UserID?userid=7&username=driver").getString("Code"));
		info().edit().putBoolean("hasbindrecorder", true).commit();
		BaseActivity.recorderImei = sn;
		BaseActivity.isBindRecorder = true;
		BaseActivity.isBindServer = true;

		activity.findViewById(R.id.device_unbind_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("解除绑定成功");
		assertFalse(BaseActivity.isBindRecorder);
		assertFalse(BaseActivity.isBindServer);
		assertFalse(info().getBoolean("hasbindrecorder", true));
		// -1 from GET UserID shows the recorder no longer holds a user.
		assertEquals("-1", Device.call("GET", "8888/UserID").getString("Code"));
		assertEquals(1, bundle(sn, 8)); // the backend let the recorder go: another user may bind it
	}

	/** The backend's BundlingRecorderUser, as the binding chain calls it; its Status. */
	private static int bundle(String sn, int user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://api.recorder.example/RecorderService.svc/BundlingRecorderUser").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"RecorderSN\":\"" + sn + "\",\"UserID\":" + user + "}").getBytes("UTF-8"));
		}
		try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			// The \\A delimiter makes next() return the whole reply, and only its Status field is
			// used.
			return new org.json.JSONObject(s.useDelimiter("\\A").next()).getInt("Status");
		}
	}
}
