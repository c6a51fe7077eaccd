package com.drarono.lecargemproj.account;

import android.content.Intent;
import android.widget.EditText;

import com.drarono.lecargemproj.LoginActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper of this package: the stand-in backend's own doors, fresh phone numbers, logging out. */
public final class Backend {

	/**
	 * One Random serves all calls.
	 */
	private static final Random RANDOM = new Random();

	private Backend() {
	}

	/** Starts the stand-ins and leaves the app logged out. */
	static void ready() throws Exception {
		StandInServers.start();
		PreferencesUtil p = new PreferencesUtil(RuntimeEnvironment.getApplication());
		// Removes every stored login key, then refreshes UserStatus so its statics read as logged
		// out.
		for (String key : new String[] {"UserID", "UserName", "Avatar", "Phone", "Platform", "Ticket"}) {
			p.delete(key);
		}
		UserStatus.refreshLoginStatus(RuntimeEnvironment.getApplication());
	}

	/** Logs in through the login screen, as its caller "from" would. */
	static void logIn(String phone, String password) throws Exception {
		// The "from" extra tells the login screen who asked, and here it is the personal tab.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "PersonalFragment"))
				.setup().get();
		((EditText) a.findViewById(R.id.load_name)).setText(phone);
		((EditText) a.findViewById(R.id.password_name)).setText(password);
		a.findViewById(R.id.load_text_layout).performClick();
		// Returns once the login screen has finished itself after the backend's answer.
		StandInServers.waitUntil(a::isFinishing, 10000);
	}

	/** A phone number no user has yet. */
	public static String freshPhone() {
		// "139" plus eight zero-padded digits is always 11 digits. For example, nextInt returning
		// 42 gives "13900000042".
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** The verification code the backend last texted to the phone. */
	static String sms(String phone) throws Exception {
		// optString gives "" when the backend has no code for the phone.
		return new JSONObject(get("/standin/sms?mobile=" + phone)).optString("Code");
	}

	/** A reply to a video of the user, left ageSeconds ago. */
	static void reply(int toUser, String name, String content, String page, long ageSeconds) throws Exception {
		get("/standin/reply?to=" + toUser + "&name=" + URLEncoder.encode(name, "UTF-8") + "&content="
				+ URLEncoder.encode(content, "UTF-8") + "&page=" + URLEncoder.encode(page, "UTF-8") + "&age=" + ageSeconds);
	}

	/** Registers a user the way the register screens do (code texted, then Register); returns its id. */
	public static int register(String phone, String name, String password) throws Exception {
		return register(phone, name, password, null);
	}

	/** Registers a user with an avatar picture (base64, the FileData of the register screen). */
	static int register(String phone, String name, String password, String avatar) throws Exception {
		// The same fixed code is validated first and then used for Register.
		post("/UserService.svc/ValidateMobile", null, "mobile", phone, "verificationcode", "424242");
		JSONObject reply = new JSONObject(post("/UserService.svc/Register", avatar, "mobile", phone,
				"verificationcode", "424242", "userpwd", password, "userName", name));
		// Throws if the reply lacks Data.UserInfo, so a refused registration fails the test.
		return reply.getJSONObject("Data").getJSONObject("UserInfo").getInt("UserId");
	}

	/** POSTs a signed request's Data ({Key, Value} pairs), with a picture as FileData when one is given. */
	public static String post(String path, String fileData, String... keysAndValues) throws Exception {
		JSONArray data = new JSONArray();
		// Arguments come in key, value pairs, and an odd count throws when reading the missing
		// last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(new JSONObject().put("Key", keysAndValues[i]).put("Value", keysAndValues[i + 1]));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.carservice.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			// org.json drops a key whose value is null, so FileData is sent only when a picture is
			// given.
			out.write(new JSONObject().put("Data", data).put("FileData", fileData).toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter reads the whole body as one token, and an empty body gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		} finally {
			// A non-2xx reply makes getInputStream throw, and the connection is still closed here.
			c.disconnect();
		}
	}

	public static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.carservice.example" + path).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		} finally {
			c.disconnect();
		}
	}
}
