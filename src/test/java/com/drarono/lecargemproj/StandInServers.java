package com.drarono.lecargemproj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: starts the stand-in servers (stubs/server) once, and plays the phone's network. */
public final class StandInServers {

	/**
	 * The servers count as up only when every one of these ports accepts a connection.
	 */
	private static final int[] PORTS = {80, 443, 8888, 8090, 8080, 7001, 9100};

	private StandInServers() {
	}

	/** Starts the stand-in servers in a JVM of their own unless they run already; stops them at exit. */
	public static synchronized void start() throws Exception {
		// Being synchronized and checking first means servers already running, even from an
		// earlier run, are reused and not started twice.
		if (listening()) {
			return;
		}
		// Inside Robolectric's sandbox a class has no code source: ask the system class loader.
		String url = ClassLoader.getSystemResource("com/google/gson/Gson.class").getPath();
		// The resource URL has the form "file:…jar!/com/…", and the text before '!' is the Gson
		// jar. Gson must therefore be loaded from a jar, because without '!' indexOf returns -1
		// and substring throws.
		String gson = new File(new java.net.URI(url.substring(0, url.indexOf('!')))).getPath();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				"target/stubs-server" + File.pathSeparator + gson, "stubs.server.StandIns");
		// The child's output goes to the log named in the failure message below.
		pb.redirectErrorStream(true).redirectOutput(new File("target/stand-ins.log"));
		final Process p = pb.start();
		// The child is stopped only when the test JVM exits, so all test classes share it.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Gives up after 30 s, or at once if the child process has exited.
		long end = System.currentTimeMillis() + 30000;
		while (!listening()) {
			if (!p.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("stand-in servers did not start: see target/stand-ins.log");
			}
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		for (int port : PORTS) {
			try (Socket s = new Socket()) {
				// Each port gets 200 ms, and the first one refusing makes the whole check false.
				s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/** The phone is on WiFi whose gateway is the recorder (linked = true) or another network. */
	public static void wifi(boolean linked) {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the per-type and the active network info are set, so either query sees a connected
		// WiFi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the lowest byte.
		dhcp.gateway = linked ? 0x0100007f : 0x0101a8c0; // 127.0.0.1, or 192.168.1.1
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** Runs the main looper until the condition holds, while network threads answer. */
	public static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling runs work posted to the main thread, such as results from network threads,
			// before the condition is checked. With millis 0 the condition is still checked once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + millis + " ms");
			}
			// The short pause lets background threads make progress between checks.
			Thread.sleep(20);
		}
	}
}
