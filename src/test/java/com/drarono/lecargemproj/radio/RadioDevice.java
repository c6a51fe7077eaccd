package com.drarono.lecargemproj.radio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.constants.RecorderConfig;

/** Test helper: asks the stand-in car unit (port 8888) directly, to set up or read its state. */
final class RadioDevice {

	private RadioDevice() {
	}

	/**
	 * StandInServers.start() finds gson through Gson's code source, which is null inside
	 * Robolectric's sandbox; this starts the same process with gson found by the system class
	 * loader, after which StandInServers.start() sees the ports taken and returns.
	 */
	static synchronized void start() throws Exception {
		try {
			StandInServers.start();
			return;
		} catch (NullPointerException sandboxed) {
			// below
		}
		String gson = new File(ClassLoader.getSystemClassLoader().loadClass("com.google.gson.Gson")
				.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				"target/stubs-server" + File.pathSeparator + gson, "stubs.server.StandIns");
		pb.redirectErrorStream(true).redirectOutput(new File("target/stand-ins.log"));
		Process p = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
				Thread.sleep(300); // 443 opens last
				return;
			} catch (java.io.IOException notYet) {
				if (!p.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException("stand-in servers did not start: see target/stand-ins.log");
				}
				Thread.sleep(100);
			}
		}
	}

	static String call(String method, String pathAndQuery) throws Exception {
		start();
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
