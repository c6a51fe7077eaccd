package com.drarono.lecargemproj.settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Test helper: asks the stand-in recorder (on this machine) directly, as a second phone would. */
final class Device {

	private Device() {
	}

	static JSONObject call(String method, String portAndPath) throws Exception {
		// portAndPath starts with the port, as in "8888/BT/status".
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + portAndPath).openConnection();
		c.setRequestMethod(method);
		// Reads only the first line, so the reply's JSON must fit on one line. A 4xx or 5xx status
		// makes getInputStream throw rather than return.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			return new JSONObject(in.readLine());
		} finally {
			c.disconnect();
		}
	}
}
