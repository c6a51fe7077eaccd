package com.drarono.lecargemproj.voice;

import com.drarono.lecargemproj.StandInServers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Starts the stand-in servers like StandInServers.start(), finding gson through the system class
 * loader: inside Robolectric's sandbox, Gson's CodeSource has no location.
 */
final class VoiceServers {

	private static final int[] PORTS = {80, 443, 8888, 8090, 8080};

	private VoiceServers() {
	}

	static synchronized void start() throws Exception {
		if (listening()) {
			return;
		}
		URL gson = ClassLoader.getSystemResource("com/google/gson/Gson.class");
		String jar = gson.getPath();
		jar = new File(new URL(jar.substring(0, jar.indexOf('!'))).toURI()).getPath();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				"target/stubs-server" + File.pathSeparator + jar, "stubs.server.StandIns");
		pb.redirectErrorStream(true).redirectOutput(new File("target/stand-ins.log"));
		final Process p = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (!listening()) {
			if (!p.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("stand-in servers did not start: see target/stand-ins.log");
			}
			Thread.sleep(100);
		}
		StandInServers.start();
	}

	private static boolean listening() {
		for (int port : PORTS) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
