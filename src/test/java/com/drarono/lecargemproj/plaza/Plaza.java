package com.drarono.lecargemproj.plaza;

import android.content.Context;

import com.drarono.lecargemproj.tools.PreferencesUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.ParametersUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper of the plaza tests: talks to the stand-in backend, and logs a user in as LoginActivity does. */
final class Plaza {

	/**
	 * The counter starts at the clock's nanoseconds modulo 1,000,000, so separate runs start at
	 * different numbers in practice. Each call takes the next number.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private Plaza() {
	}

	static String http(String method, String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws on an error status such as 404 or 500, so a refused request
		// fails the calling test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop reads until read returns -1. With a 4096-byte buffer, read never returns 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a new user (named name and a number) at the stand-in backend, as the account screens do, and logs it in. */
	static int newUser(String name) throws Exception {
		int n = PHONES.incrementAndGet();
		// The number is padded to eight digits after 139. For example, 42 gives "13900000042".
		String mobile = "139" + String.format("%08d", n);
		// Only the last four digits are added to the name. For example, 123456 with "album" gives
		// "album3456".
		name = name + n % 10000;
		String base = "http://api.app.example/UserService.svc/";
		// The mobile is validated with the code before Register, and Register sends the same code.
		http("POST", base + "ValidateMobile", new JSONObject().put("mobile", mobile).put("verificationcode", "1234").toString());
		JSONObject reply = new JSONObject(http("POST", base + "Register", new JSONObject().put("mobile", mobile)
				.put("userName", name).put("userpwd", "123456").put("verificationcode", "1234").toString()));
		JSONObject user = reply.getJSONObject("Data").getJSONObject("UserInfo");
		login(user.getInt("UserId"), user.getString("UserName"));
		return user.getInt("UserId");
	}

	/** Waits until a request sent now through the app's loader has its answer (and so, in practice, those sent before). */
	static void settle() throws Exception {
		final boolean[] done = new boolean[1];
		// The answer itself is ignored; only its arrival matters.
		LeCarModelLoader.getInstance(RuntimeEnvironment.getApplication()).addRequest(Result.class,
				"http://api.carapp.example/FoundService.svc/GetHomePlayImage", ParametersUtil.getBaseParams(),
				new JsonModelRequest.ResponseListener<Result>() {
					@Override
					public void onResponse(String uri, List<Result> data) {
						done[0] = true;
					}

					@Override
					public void onErrorResponse() {
						done[0] = true;
					}
				});
		StandInServers.waitUntil(() -> done[0], 10000);
	}

	/** Saves the user as LoginActivity does and reloads UserStatus. */
	static void login(int userId, String name) {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtil prefs = new PreferencesUtil(ctx);
		prefs.save("UserID", userId);
		prefs.save("UserName", name);
		UserStatus.refreshLoginStatus(ctx);
	}

	static void logout() {
		Context ctx = RuntimeEnvironment.getApplication();
		// UserID 0 marks no user. refreshLoginStatus then reads the app as logged out.
		new PreferencesUtil(ctx).save("UserID", 0);
		UserStatus.refreshLoginStatus(ctx);
	}
}
