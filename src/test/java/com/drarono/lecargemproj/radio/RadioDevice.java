package com.drarono.lecargemproj.radio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.constants.RecorderConfig;

/** Test helper: asks the stand-in car unit (port 8888) directly, to set up or read its state. */
final class RadioDevice {

	private RadioDevice() {
	}

	static String call(String method, String pathAndQuery) throws Exception {
		return call(method, "8888", pathAndQuery);
	}

	/** A GET on the unit's httpd (port 8090). */
	static String httpd(String pathAndQuery) throws Exception {
		return call("GET", "8090", pathAndQuery);
	}

	private static String call(String method, String port, String pathAndQuery) throws Exception {
		// Started here too, so setup calls made before an activity is built find the unit running.
		StandInServers.start();
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + RecorderConfig.IP + ":" + port + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		// getInputStream throws on an HTTP error status, so a failed setup call fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// UTF-8, as answers carry Chinese channel and track names.
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/** The unit's now-playing line, "channel.fm#track#ms". */
	static String message() throws Exception {
		return call("GET", "/Music/Message");
	}
}
