package com.drarono.lecargemproj.radio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.constants.RecorderConfig;

/** Test helper: asks the stand-in car unit (port 8888) directly, to set up or read its state. */
final class RadioDevice {

	private RadioDevice() {
	}

	static String call(String method, String pathAndQuery) throws Exception {
		StandInServers.start();
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + RecorderConfig.IP + ":8888" + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/** The unit's now-playing line, "channel.fm#track#ms". */
	static String message() throws Exception {
		return call("GET", "/Music/Message");
	}

	static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
