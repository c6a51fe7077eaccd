package com.drarono.lecargemproj.settings;

import com.drarono.lecargemproj.StandInServers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Test helper: StandInServers.start() finds gson's jar through its code source, which is null
 * inside Robolectric's sandbox; this starts the same stand-in servers with the jar found through
 * the class loader, after which StandInServers.start() sees them listening.
 */
final class Servers {

	private Servers() {
	}

	static synchronized void start() throws Exception {
		if (!listening()) {
			URL gson = com.google.gson.Gson.class.getClassLoader().getResource("com/google/gson/Gson.class");
			String jar = new URL(gson.getPath().substring(0, gson.getPath().indexOf('!'))).toURI().getPath();
			ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", "target/stubs-server" + File.pathSeparator + jar, "stubs.server.StandIns");
			pb.redirectErrorStream(true).redirectOutput(new File("target/stand-ins.log"));
			final Process p = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			long end = System.currentTimeMillis() + 30000;
			while (!listening() && p.isAlive() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		}
		StandInServers.start();
	}

	private static boolean listening() {
		for (int port : new int[] {80, 443, 8888, 8090, 8080, 7001}) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
