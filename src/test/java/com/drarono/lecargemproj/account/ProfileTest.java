/*
 * Registers a fresh phone with password "first-pass" before each test, then checks three account
 * flows. The forgotten-password screen must refuse a wrong texted code, accept the right one and
 * set a password that a later login uses. The profile screen must show the logged-in user and
 * upload an avatar picked through ImageCaptureActivity's gallery result. The exit button must
 * clear the stored user, broadcast a logout and reopen login.
 */
package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.drarono.lecargemproj.ForgetPasswordSetActivity;
import com.drarono.lecargemproj.ImageCaptureActivity;
import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.LoginOutActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password, profile and avatar, and log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Set anew in setUp, so each test works with its own registered account.
	 */
	private String phone;

	@Before
	public void setUp() throws Exception {
		Backend.ready();
		phone = Backend.freshPhone();
		Backend.register(phone, "p" + phone.substring(5), "first-pass");
	}

	@Test
	public void forgottenPasswordIsReplacedAndLogsIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_text).performClick();
		Intent toForget = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ForgetPasswordSetActivity.class.getName(), toForget.getComponent().getClassName());

		final ForgetPasswordSetActivity f = Robolectric.buildActivity(ForgetPasswordSetActivity.class, toForget).setup().get();
		((EditText) f.findViewById(R.id.forget_phone)).setText(phone);
		f.findViewById(R.id.forget_obtain).performClick();
		// The set-password button is enabled only after the code request succeeds.
		StandInServers.waitUntil(() -> f.findViewById(R.id.set_pass_btn).isEnabled(), 10000);
		String code = Backend.sms(phone);
		((EditText) f.findViewById(R.id.forget_verify)).setText(code.equals("111111") ? "222222" : "111111");
		((EditText) f.findViewById(R.id.forget_input)).setText("second-pass");
		f.findViewById(R.id.set_pass_btn).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.forget_verify)).setText(code);
		f.findViewById(R.id.set_pass_btn).performClick();
		StandInServers.waitUntil(f::isFinishing, 10000);
		// Result code 10 is what the reset screen returns to login on success.
		assertEquals(10, shadowOf(f).getResultCode());

		// Logging in with the new password afterwards is what proves the reset was stored on the
		// server.
		Backend.logIn(phone, "second-pass");
		assertTrue(UserStatus.ISLOGIN);
		assertEquals(phone, UserStatus.PHONE);
	}

	@Test
	public void profileShowsTheUserAndTakesANewAvatar() throws Exception {
		Backend.logIn(phone, "first-pass");
		final LoginOutActivity a = Robolectric.setupActivity(LoginOutActivity.class);
		assertEquals(UserStatus.USERNAME, text(a, R.id.nick_description));
		assertEquals(phone, text(a, R.id.bind_description));

		a.findViewById(R.id.change_head).performClick();
		Intent toCapture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImageCaptureActivity.class.getName(), toCapture.getComponent().getClassName());
		File picture = new File(a.getCacheDir(), "me.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a real 120 by 120 JPEG at quality 90, so the picked file can be decoded and
			// uploaded.
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class, toCapture).setup().get();
		capture.findViewById(R.id.dcim_photo).performClick();
		Intent toGallery = shadowOf(capture).getNextStartedActivityForResult().intent;
		// Hands the gallery's answer back to the capture screen by hand, with the file's Uri as
		// the intent data.
		shadowOf(capture).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(capture.isFinishing());
		// The capture screen's own result code and intent are passed on to the profile, which
		// starts the upload.
		shadowOf(a).receiveResult(toCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		StandInServers.waitUntil(() -> a.getString(R.string.avatar_change_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(UserStatus.AVATAR.startsWith("http://api.carservice.example/Avatar/"));
		// The avatar address stored for the user is under the API host's /Avatar/ path, and
		// fetching that path from the backend must return content.
		assertTrue(Backend.get(UserStatus.AVATAR.substring("http://api.carservice.example".length())).length() > 0);
	}

	@Test
	public void exitClearsTheUserAndEndsOnTheLoginScreen() throws Exception {
		Backend.logIn(phone, "first-pass");
		LoginOutActivity a = Robolectric.setupActivity(LoginOutActivity.class);
		a.findViewById(R.id.exit).performClick();

		assertFalse(UserStatus.ISLOGIN);
		PreferencesUtil p = new PreferencesUtil(a);
		// Logging out resets UserID to 0 and the name to empty in the saved preferences.
		assertEquals(0, p.getInt("UserID", 0));
		assertEquals("", p.getString("UserName"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// LoginStatus 1 in the last broadcast marks a logout; a login sends 0.
		assertEquals(1, sent.get(sent.size() - 1).getIntExtra("LoginStatus", -1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Login is reopened with "PersonalFragment" as its "from" extra, and the profile screen
		// finishes.
		assertEquals("PersonalFragment", next.getStringExtra("from"));
		assertTrue(a.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
