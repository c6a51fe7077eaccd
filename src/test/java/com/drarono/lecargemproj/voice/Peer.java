/*
 * Acts as the second member of a room on two channels: a TCP socket for text messages framed by
 * the bytes 0x8B and 0x8E, and a UDP socket for voice frames. The constructor asks the backend
 * where the voice server is and registers as group:user:imei:1. It then takes the first reply as
 * the UDP port, sends its IMEI there and waits for 11; only after that do send, expect, voice and
 * heard apply. A daemon thread fills the codes queue, which next and expect take from in order.
 */
package com.drarono.lecargemproj.voice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/** The other member of a room in a test: a plain client of the stand-in voice server. */
final class Peer implements AutoCloseable {

	final Socket socket;
	final DatagramSocket udp = new DatagramSocket();
	final BlockingQueue<String> codes = new LinkedBlockingQueue<>();
	final InetSocketAddress server;
	/**
	 * The UDP port the server names after registration; voice sends every frame to it.
	 */
	int udpPort;

	/** Asks the backend where the voice server is, as the app does, and connects to it. */
	static JSONObject lookup(String userId) throws Exception {
		return lookup(userId, "2");
	}

	/** The lookup of a phone (platform 2) or of the car unit (platform 3). */
	static JSONObject lookup(String userId, String platform) throws Exception {
		// Posts UserId and ThePlatform as JSON; the \A delimiter makes next() return the whole
		// reply body, which is parsed as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(VoiceTestBase.POST_URL).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("UserId", userId).put("ThePlatform", platform).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	Peer(String userId, String imei) throws Exception {
		JSONObject where = lookup(userId);
		server = new InetSocketAddress(where.getString("Ip"), where.getInt("Port"));
		socket = new Socket(server.getAddress(), server.getPort());
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
		send(where.getString("GroupId") + ":" + userId + ":" + imei + ":1");
		// The first message after registering is taken as the UDP port; a reply that is not a
		// number throws NumberFormatException.
		udpPort = Integer.parseInt(next());
		udp.send(new DatagramPacket(imei.getBytes(), imei.length(), server.getAddress(), udpPort));
		expect("11");
	}

	private void read() {
		try {
			InputStream in = socket.getInputStream();
			StringBuilder text = null;
			// Bytes outside a 0x8B...0x8E pair are dropped. Each byte becomes one char, so only
			// ASCII text reads back unchanged. At end of stream or on an error the queue gets
			// "closed".
			for (int b; (b = in.read()) >= 0;) {
				if (b == 0x8B) {
					text = new StringBuilder();
				} else if (b == 0x8E && text != null) {
					codes.add(text.toString());
					text = null;
				} else if (text != null) {
					text.append((char) b);
				}
			}
		} catch (Exception ignored) {
		}
		codes.add("closed");
	}

	void send(String text) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(0x8B);
		out.write(text.getBytes(StandardCharsets.US_ASCII));
		out.write(0x8E);
		out.flush();
	}

	String next() throws Exception {
		// Waits up to 20 s; a missing message fails the test instead of blocking it.
		String code = codes.poll(20, TimeUnit.SECONDS);
		if (code == null) {
			throw new AssertionError("no message from the voice server");
		}
		return code;
	}

	void expect(String code) throws Exception {
		String got = next();
		if (!code.equals(got)) {
			throw new AssertionError("expected " + code + " from the voice server, got " + got);
		}
	}

	void voice(byte[] frame) throws Exception {
		udp.send(new DatagramPacket(frame, frame.length, server.getAddress(), udpPort));
	}

	/** The next voice datagram, or null when none arrives within the time. */
	byte[] heard(int millis) throws Exception {
		byte[] buf = new byte[4096];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		// The timeout stays on the socket for later receives too.
		udp.setSoTimeout(millis);
		try {
			udp.receive(p);
		} catch (SocketTimeoutException e) {
			return null;
		}
		// Trimmed to the datagram's length; a datagram longer than 4096 bytes comes back cut to
		// that size.
		return java.util.Arrays.copyOf(buf, p.getLength());
	}

	@Override
	public void close() throws Exception {
		socket.close();
		udp.close();
	}
}
