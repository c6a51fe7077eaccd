package com.drarono.lecargemproj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarono.audio.data.receiver.RemoteControllerBroadcastReceiver;
import com.drarono.lecargemproj.account.Backend;
import com.drarono.lecargemproj.fragment.InterTalkFragment;
import com.drarono.lecargemproj.fragment.KaolaFragment;
import com.drarono.lecargemproj.fragment.PersonalFragment;
import com.drarono.lecargemproj.fragment.VideoRecorderFragment;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: MainActivity as the manifest names it, with the login gate and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		// wifi(false) puts the gateway off loopback, so no test here binds a recorder.
		StandInServers.wifi(false);
		app = RuntimeEnvironment.getApplication();
	}

	/** A user registered at the stand-in backend; returns its phone (the password is "secret1"). */
	private static String newUser(String name) throws Exception {
		String phone = Backend.freshPhone();
		Backend.register(phone, name, "secret1");
		return phone;
	}

	private static ActivityController<MainActivity> launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Checks that the manifest's launcher entry is MainActivity before the test builds that
		// activity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	private static void splash() {
		// Advances the main looper's clock 2000 ms so the delayed step after the splash runs
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/**
	 * A tab counts as selected when its text has the selected colour, its top drawable was made
	 * from the pressed art, and exactly one fragment, of the given class, is not hidden.
	 */
	private static void assertTab(MainActivity main, int tabId, int pressedArt, Class<?> fragment) {
		TextView tab = (TextView) main.findViewById(tabId);
		assertEquals(main.getResources().getColor(R.color.bottom_select), tab.getCurrentTextColor());
		BitmapDrawable top = (BitmapDrawable) tab.getCompoundDrawables()[1];
		assertEquals(pressedArt, shadowOf(top).getCreatedFromResId());
		android.app.Fragment shown = null;
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// A second visible fragment fails here, before the class check.
				assertNull("one fragment shows", shown);
				shown = f;
			}
		}
		assertTrue(fragment.isInstance(shown));
	}

	@Test
	public void aLoggedOutStartShowsTheSplashThenLogsInAndShowsTheRecorderTab() throws Exception {
		String phone = newUser("starter");
		MainActivity main = launch().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.first_enter_image).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
		splash();
		assertEquals(View.GONE, main.findViewById(R.id.first_enter_image).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bottom_view).getVisibility());

		// The gate is started for a result, so the test can later hand the login result back to
		// MainActivity.
		Intent gate = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals("MainActivity", gate.getStringExtra("from"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
		((EditText) login.findViewById(R.id.load_name)).setText(phone);
		((EditText) login.findViewById(R.id.password_name)).setText("secret1");
		login.findViewById(R.id.load_text_layout).performClick();
		StandInServers.waitUntil(login::isFinishing, 10000);
		// Login finishes the screen with result code 90, which MainActivity's result handling is
		// given next.
		assertEquals(90, shadowOf(login).getResultCode());
		assertTrue(UserStatus.ISLOGIN);

		shadowOf(main).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Runs what receiving the result posted, after which the bottom bar is visible and the
		// recorder tab is selected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_view).getVisibility());
		assertTab(main, R.id.recorder_text, R.drawable.recorder_press, VideoRecorderFragment.class);
	}

	private void loggedIn(String phone) throws Exception {
		// Logs in straight at the backend and copies the returned id and name into preferences, so
		// the app starts logged in without the login screen.
		JSONObject user = new JSONObject(Backend.post("/UserService.svc/Login", null, "mobile", phone, "userpwd", "secret1"))
				.getJSONObject("Data").getJSONObject("UserInfo");
		PreferencesUtil prefs = new PreferencesUtil(app);
		prefs.save("UserID", user.getInt("UserId"));
		prefs.save("UserName", user.getString("UserName"));
		UserStatus.refreshLoginStatus(app);
	}

	@Test
	public void aLoggedInStartGoesToTheTabsAndEachTabShowsItsFragment() throws Exception {
		loggedIn(newUser("tabber"));
		MainActivity main = launch().get();
		splash();
		// Logged in, the splash starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTab(main, R.id.recorder_text, R.drawable.recorder_press, VideoRecorderFragment.class);

		main.findViewById(R.id.talk_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(main, R.id.talk_text, R.drawable.talk_press, InterTalkFragment.class);
		BitmapDrawable recorderArt = (BitmapDrawable) ((TextView) main.findViewById(R.id.recorder_text))
				.getCompoundDrawables()[1];
		// Leaving a tab puts its normal art back.
		assertEquals(R.drawable.recorder_nor, shadowOf(recorderArt).getCreatedFromResId());

		main.findViewById(R.id.radio_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(main, R.id.radio_text, R.drawable.radio_press, KaolaFragment.class);

		main.findViewById(R.id.personalcenter_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(main, R.id.personalcenter_text, R.drawable.mine_press, PersonalFragment.class);

		main.findViewById(R.id.recorder_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(main, R.id.recorder_text, R.drawable.recorder_press, VideoRecorderFragment.class);
	}

	@Test
	public void backTwiceWithinTwoSecondsOrTheFinishBroadcastLeavesTheApp() throws Exception {
		MainActivity main = launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast and keeps the activity open; a second within two
		// seconds finishes it.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());

		MainActivity other = launch().get();
		// Another MainActivity instance closes on this broadcast without any key press.
		app.sendBroadcast(new Intent("com.drarono.finish.process"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void theNextStartOfALoggedInUserSendsTheActiveUseLog() throws Exception {
		String phone = newUser("daily");
		loggedIn(phone);
		String name = UserStatus.USERNAME;
		ActivityController<MainActivity> main = launch();
		PreferencesUtil prefs = new PreferencesUtil(app);
		String start = prefs.getString("StartDate");
		assertFalse(start.isEmpty());
		// Start and end dates are saved to preferences on launch and on the way out.
		main.pause().stop().destroy();
		String end = prefs.getString("EndDate");
		assertFalse(end.isEmpty());

		// Calling onCreate again stands for a new process start, which sends the saved dates to
		// the backend.
		app.onCreate(); // the next start of the app's process
		StandInServers.waitUntil(() -> Backend.get("/standin/activelogs?UserName=" + URLEncoder.encode(name, "UTF-8"))
				.contains(end), 10000);
		JSONObject log = new JSONArray(Backend.get("/standin/activelogs?UserName=" + URLEncoder.encode(name, "UTF-8")))
				.getJSONObject(0);
		assertEquals(start, log.getString("StartDate"));
		assertEquals(end, log.getString("EndDate"));
		// After the log is sent a start date is still present in preferences.
		assertTrue(prefs.getString("StartDate").length() > 0);
	}

	/** Every activity, service and receiver class of the app is declared, so Android can start each. */
	@Test
	public void everyComponentOfTheAppIsDeclared() throws Exception {
		PackageManager pm = app.getPackageManager();
		Path classes = Paths.get("target/classes");
		List<String> names;
		try (Stream<Path> files = Files.walk(classes)) {
			// Turns paths into class names: com/drarono/lecargemproj/MainActivity.class loses its
			// six-character .class ending and becomes com.drarono.lecargemproj.MainActivity.
			names = files.map(p -> classes.relativize(p).toString()).filter(n -> n.endsWith(".class") && n.startsWith("com" + File.separator + "drarono"))
					.map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
					.collect(Collectors.toList());
		}
		int checked = 0;
		for (String n : names) {
			// Loads without initializing, so no static initializer of an app class runs just for
			// this check.
			Class<?> c = Class.forName(n, false, getClass().getClassLoader());
			// Only top-level concrete classes can be declared components, so abstract, member,
			// anonymous and local classes are skipped.
			if (Modifier.isAbstract(c.getModifiers()) || c.isMemberClass() || c.isAnonymousClass() || c.isLocalClass()) {
				continue;
			}
			ComponentName component = new ComponentName(app, n);
			if (Activity.class.isAssignableFrom(c)) {
				assertNotNull(n, pm.getActivityInfo(component, 0));
			} else if (Service.class.isAssignableFrom(c)) {
				assertNotNull(n, pm.getServiceInfo(component, 0));
			} else if (c == RemoteControllerBroadcastReceiver.class) {
				continue; // registered by CloudChatService itself, on the car unit only
			} else if (BroadcastReceiver.class.isAssignableFrom(c)) {
				assertNotNull(n, pm.getReceiverInfo(component, 0));
			} else {
				continue;
			}
			checked++;
		}
		// A floor on the number of checked components, so a wrong classes path or an empty walk
		// cannot pass.
		assertTrue(checked > 50);
	}
}
