package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.FeedbackActivity;
import com.drarono.lecargemproj.LecarInfoActiviy;
import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.LoginOutActivity;
import com.drarono.lecargemproj.MainActivity;
import com.drarono.lecargemproj.MessageActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.UpdateActivity;
import com.drarono.lecargemproj.tools.UserStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login gate, the personal tab, and recorder info with the Wi-Fi reset. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

	private String phone, name;

	@Before
	public void setUp() throws Exception {
		Backend.ready();
		phone = Backend.freshPhone();
		// The phone is 11 digits, so the name keeps the last six: 13912345678 gives h345678.
		name = "h" + phone.substring(5);
		// This user is registered with a small base64 avatar; the no-avatar case registers its own
		// user.
		Backend.register(phone, name, "secret1", "AAECAwQF");
	}

	@After
	public void tearDown() {
		// The bind flags are static and the third test sets them, so they are cleared after every
		// test.
		MainActivity.isBindRecorder = false;
		MainActivity.isBindServer = false;
		MainActivity.isConnetRecorder = false;
	}

	/** The gate asks to log in; the personal tab then shows the user, the new-reply dot and opens its rows. */
	@Test
	public void gateThenPersonalTab() throws Exception {
		StandInServers.wifi(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash
		// After the splash the gate is started for a result, from MainActivity.
		Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("MainActivity", toLogin.getStringExtra("from"));

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.load_name)).setText(phone);
		((EditText) login.findViewById(R.id.password_name)).setText("secret1");
		login.findViewById(R.id.load_text_layout).performClick();
		StandInServers.waitUntil(login::isFinishing, 10000);
		// A reply to the user's video is left before the result reaches MainActivity, so the
		// personal tab later finds it as new.
		Backend.reply(UserStatus.USERID, "fan", "great drive", "http://video.portal.example/v/1", 0);
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_view).getVisibility());

		main.findViewById(R.id.personalcenter_text).performClick();
		// The tab's views and the reply dot come after a network answer, so the test waits for the
		// dot rather than idling once.
		StandInServers.waitUntil(() -> main.findViewById(R.id.message_have) != null
				&& main.findViewById(R.id.message_have).getVisibility() == View.VISIBLE, 10000);
		assertEquals(name, ((TextView) main.findViewById(R.id.personal_login_btn)).getText().toString());
		// Waits for another background fetch to store its status under dogstatus before rows are
		// clicked.
		StandInServers.waitUntil(() -> main.getSharedPreferences("info", 0).contains("dogstatus"), 10000);

		int[] rows = {R.id.personal_head_icon, R.id.message_layout, R.id.update_layout, R.id.feedback_layout,
				R.id.recorder_info_layout};
		Class<?>[] screens = {LoginOutActivity.class, MessageActivity.class, UpdateActivity.class, FeedbackActivity.class,
				LecarInfoActiviy.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			// Some rows start their screen from the application context instead of the activity,
			// so both are checked.
			if (started == null) {
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// Opening the message row clears the new-reply dot.
		assertEquals(View.GONE, main.findViewById(R.id.message_have).getVisibility());
		main.findViewById(R.id.flow_layout).performClick(); // not linked to the recorder
		assertEquals("请先连接主机", ShadowToast.getTextOfLatestToast());
	}

	/** A user registered without an avatar is shown by name, with the default head art. */
	@Test
	public void aUserWithoutAvatarIsShownByName() throws Exception {
		StandInServers.wifi(false);
		String bare = Backend.freshPhone();
		Backend.register(bare, "n" + bare.substring(5), "secret1");
		// Logging in through the login screen leaves the login state in preferences for the
		// MainActivity built next.
		Backend.logIn(bare, "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash
		main.findViewById(R.id.personalcenter_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView login = (TextView) main.findViewById(R.id.personal_login_btn);
		assertEquals("n" + bare.substring(5), login.getText().toString());
		// A logged-in name is only a label, not a login button.
		assertFalse(login.isClickable());
		ImageView head = (ImageView) main.findViewById(R.id.personal_head_icon);
		assertEquals(R.drawable.btn_touxiang_normal, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	/** Linked and bound, the recorder's page shows its identity and bound user, and resets its Wi-Fi. */
	@Test
	public void recorderInfoAndWifiReset() throws Exception {
		HttpURLConnection free = (HttpURLConnection) new URL("http://127.0.0.1:8888/UserID").openConnection();
		free.setRequestMethod("DELETE");
		// Reading the response code makes the DELETE request go out and frees the recorder of any
		// bound user.
		free.getResponseCode();
		MainActivity.isBindRecorder = false;
		MainActivity.isBindServer = false;
		Backend.logIn(phone, "secret1");
		StandInServers.wifi(true);
		// Only setup is needed: the bind runs on network threads and the wait below watches the
		// static flags.
		Robolectric.buildActivity(MainActivity.class).setup(); // the app binds the linked recorder to the user
		StandInServers.waitUntil(() -> MainActivity.isBindRecorder && MainActivity.isBindServer, 15000);

		final LecarInfoActiviy info = Robolectric.setupActivity(LecarInfoActiviy.class);
		// The page fills its fields from the recorder's answers, so the test waits until the bound
		// user's name shows.
		StandInServers.waitUntil(() -> name.equals(text(info, R.id.recorder_user_name)), 10000);
		assertEquals("860000000000001", text(info, R.id.sn_name));
		assertEquals("89860000000000000001", text(info, R.id.iccid_name));

		info.findViewById(R.id.reset_wifi_lay).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StandInServers.waitUntil(() -> info.getString(R.string.wifi_reset_ok).equals(ShadowToast.getTextOfLatestToast()), 10000);

		StandInServers.wifi(false); // away from the recorder: what the page last read
		// Off the recorder's network the page shows the values it saved on the last read, so the
		// name and SSID are still set.
		LecarInfoActiviy cached = Robolectric.setupActivity(LecarInfoActiviy.class);
		assertEquals(name, text(cached, R.id.recorder_user_name));
		assertTrue(text(cached, R.id.ssid_name).length() > 0);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
