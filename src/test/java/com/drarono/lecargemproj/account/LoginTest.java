/*
 * Drives LoginActivity and the registration screens it opens through Robolectric: fields are
 * filled by view id, buttons are clicked, and StandInServers.waitUntil polls until the
 * asynchronous work shows up as a finishing activity, a started intent or a toast. Outcomes are
 * read from the saved preferences, the UserStatus statics and the last application broadcast. The
 * OAuth test passes results back by hand, handing each screen's result code and intent to the
 * screen that started it: 30 from completing the profile, 40 from registering, 80 from login.
 */
package com.drarono.lecargemproj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.drarono.lecargemproj.CompletePersonInfoActivity;
import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.RegisterActivity;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in, and registering (also through an OAuth identity the backend does not know). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from whatever state Backend.ready() sets up.
		Backend.ready();
	}

	/**
	 * The "from" extra names the screen that opened login; the result codes asserted below differ
	 * by caller (90 from MainActivity, 80 from PersonalCenterActivity after registering).
	 */
	private static LoginActivity login(String from) {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", from)).setup().get();
	}

	/**
	 * Casts without checking, so the id must belong to an EditText in that activity's layout.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void phoneLoginSavesTheUserAndReturnsTheGatesCode() throws Exception {
		final LoginActivity a = login("MainActivity");
		type(a, R.id.load_name, "13800000000");
		type(a, R.id.password_name, "123456");
		a.findViewById(R.id.load_text_layout).performClick();
		// Login completes asynchronously; the activity finishing is the signal that it succeeded,
		// and after 10 seconds the wait stops.
		StandInServers.waitUntil(a::isFinishing, 10000);

		assertEquals(90, shadowOf(a).getResultCode());
		PreferencesUtil p = new PreferencesUtil(a);
		assertEquals(1, p.getInt("UserID", 0));
		assertEquals("lecar", p.getString("UserName"));
		assertEquals("13800000000", p.getString("Phone"));
		// A phone login stores an empty Platform, while the QQ login at the end of the OAuth test
		// stores "QQ".
		assertEquals("", p.getString("Platform"));
		assertFalse(p.getString("Ticket").isEmpty());
		assertFalse(p.getString("StartDate").isEmpty());
		assertTrue(UserStatus.ISLOGIN);
		Intent broadcast = lastBroadcast();
		assertEquals("bitauto.intent.action.LOGIN_SUCCESS", broadcast.getAction());
		// LoginStatus 0 marks a login in this broadcast; the logout in ProfileTest sends 1.
		assertEquals(0, broadcast.getIntExtra("LoginStatus", -1));
	}

	@Test
	public void wrongPasswordAndBadPhoneAreRefused() throws Exception {
		LoginActivity a = login("PersonalFragment");
		// A seven-digit number is rejected locally with a toast before anything is sent, so no
		// wait is needed here.
		type(a, R.id.load_name, "1380000");
		type(a, R.id.password_name, "123456");
		a.findViewById(R.id.load_text_layout).performClick();
		assertEquals(a.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());

		type(a, R.id.load_name, "13800000000");
		type(a, R.id.password_name, "wrong-one");
		a.findViewById(R.id.load_text_layout).performClick();
		// The wrong password only shows up once the server replies, so the test polls for the
		// toast instead of asserting at once.
		StandInServers.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(a.isFinishing());
		assertFalse(UserStatus.ISLOGIN);
	}

	/**
	 * A QQ identity the backend does not know goes to registration: phone format, password length,
	 * the texted code (a wrong one refused), nickname; the new user is logged in, the identity bound,
	 * and the next QQ login goes straight through.
	 */
	@Test
	public void unknownOAuthIdentityRegistersAndIsBound() throws Exception {
		// A nanoTime suffix makes the QQ identity new on every run, so the backend cannot already
		// know it and login has to fall through to registration.
		UMSocialService.IDENTITY = "t" + System.nanoTime();
		final LoginActivity a = login("PersonalCenterActivity");
		a.findViewById(R.id.qq_text).performClick();
		StandInServers.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		Intent toRegister = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
		// The OpenID sent to registration is the platform prefix "qq-" followed by the identity.
		assertEquals("qq-" + UMSocialService.IDENTITY, toRegister.getStringExtra("OpenID"));

		final RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		String phone = Backend.freshPhone();
		// Keeps the fresh number's length but replaces its first two digits with "12", which the
		// form rejects as a phone number.
		type(r, R.id.regist_name, "12" + phone.substring(2));
		type(r, R.id.regist_password, "secret1");
		r.findViewById(R.id.obtain_layout).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(r, R.id.regist_name, phone);
		// Five characters are refused as too short, while "secret1" (seven) is accepted on the
		// next try.
		type(r, R.id.regist_password, "12345");
		r.findViewById(R.id.obtain_layout).performClick();
		assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
		type(r, R.id.regist_password, "secret1");
		r.findViewById(R.id.obtain_layout).performClick();
		// The next button becomes enabled only after the code request succeeds, and that is what
		// the test waits on.
		StandInServers.waitUntil(() -> r.findViewById(R.id.regist_next_layout).isEnabled(), 10000);
		String code = Backend.sms(phone);

		// Picks whichever of 111111 and 222222 differs from the real texted code, so this attempt
		// is wrong whatever the code is.
		type(r, R.id.regist_verify, code.equals("111111") ? "222222" : "111111");
		r.findViewById(R.id.regist_next_layout).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(r, R.id.regist_verify, code);
		r.findViewById(R.id.regist_next_layout).performClick();
		Intent toComplete = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(CompletePersonInfoActivity.class.getName(), toComplete.getComponent().getClassName());

		final CompletePersonInfoActivity c = Robolectric.buildActivity(CompletePersonInfoActivity.class, toComplete)
				.setup().get();
		// Derives the nickname from the phone's digits after the fifth, so it differs between runs
		// just as the phone does.
		String name = "u" + phone.substring(5);
		type(c, R.id.nick_input, name);
		c.findViewById(R.id.complete_btn).performClick();
		StandInServers.waitUntil(c::isFinishing, 10000);
		// Result 30 means the profile was completed and the user is now logged in under the new
		// nickname.
		assertEquals(30, shadowOf(c).getResultCode());
		assertTrue(UserStatus.ISLOGIN);
		assertEquals(name, UserStatus.USERNAME);

		// Robolectric does not deliver results between separately built activities, so each result
		// is passed back by hand, innermost screen first.
		shadowOf(r).receiveResult(toComplete, 30, shadowOf(c).getResultIntent());
		assertEquals(40, shadowOf(r).getResultCode());
		shadowOf(a).receiveResult(toRegister, 40, shadowOf(r).getResultIntent());
		assertEquals(80, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		// The identity is bound now (BindingUser was sent after registering): QQ logs straight in.
		int userId = UserStatus.USERID;
		Backend.ready();
		StandInServers.waitUntil(() -> true, 500);
		final LoginActivity again = login("MainActivity");
		again.findViewById(R.id.qq_text).performClick();
		StandInServers.waitUntil(again::isFinishing, 10000);
		// The second QQ login must resolve to the same user id that registration created, which
		// shows the identity was bound to it.
		assertEquals(userId, UserStatus.USERID);
		assertEquals("QQ", new PreferencesUtil(again).getString("Platform"));
	}

	/**
	 * Returns the most recent broadcast sent by the application; an empty list makes get(-1)
	 * throw.
	 */
	private static Intent lastBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
