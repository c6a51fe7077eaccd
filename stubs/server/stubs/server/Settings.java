/*
 * Stand-in endpoints of recorder settings and car links: the recorder's video
 * resolution, e-dog, Wi-Fi password, SD card (format), Bluetooth (the devices around it, its
 * bonds) and FM transmitter; the backend's RecorderService unbinding; and the download server
 * (port 7001) that the recorder-settings screen names. The bound user of the recorder is kept
 * by Core (GET/PUT/DELETE /UserID).
 */
package stubs.server;

import static stubs.server.StandIns.map;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

final class Settings {

	/** Recording resolution ("720" or "1080"), e-dog on/off, the hotspot's password. */
	static volatile String resolution = "1080";
	static volatile boolean edogOn;
	static volatile String wifiPassword = "12345678";

	/** The SD card in the recorder: "ok", "damaged" (needs a format) or "none". */
	static volatile String sdCard = "ok";

	/** The Bluetooth devices in the recorder's range, each with its pin; the bonded ones. */
	static final Map<String, String> NEARBY = new LinkedHashMap<>();
	static final Set<String> BONDS = Collections.synchronizedSet(new LinkedHashSet<>());

	/** The recorder sends its sound out by Bluetooth or by its FM transmitter, one at a time. */
	static volatile boolean btOn, fmOn;
	/** The FM frequency in tenths of MHz (800 to 1100). */
	static volatile int fmFrequency = 875;

	/** The files the download server holds. */
	static final Map<String, byte[]> DOWNLOADS = new LinkedHashMap<>();

	static void register() throws Exception {
		NEARBY.put("BITA-BTP", "0000");
		NEARBY.put("Car Stereo", "1234");

		StandIns.on(StandIns.DEVICE_HTTPD, "/realtimereview/get_resolution",
				r -> Reply.json(map("Code", "1", "Resolution", resolution)));
		StandIns.on(StandIns.DEVICE_HTTPD, "/realtimereview/set_resolution", Settings::setResolution);
		StandIns.on(StandIns.DEVICE_HTTPD, "/edog/switch", Settings::edogSwitch);
		StandIns.on(StandIns.DEVICE_HTTPD, "/edog/status", r -> Core.code(edogOn ? "1" : "0", null));
		StandIns.on(StandIns.DEVICE_HTTPD, "/storage/format", Settings::format);
		// Not the recorder's: the hand of a run or test that inserts, damages or removes the card.
		StandIns.on(StandIns.DEVICE_HTTPD, "/StandIn/SDCard", r -> {
			sdCard = r.query.get("state");
			return Core.code("0", sdCard);
		});
		StandIns.on(StandIns.DEVICE, "/Wifi/Password", Settings::wifiPassword);

		StandIns.on(StandIns.DEVICE, "/BT", r -> mode(r, true));
		StandIns.on(StandIns.DEVICE, "/FM", r -> mode(r, false));
		StandIns.on(StandIns.DEVICE, "/BT/status", r -> Reply.json(map("Code", "0", "isEnabled", btOn)));
		StandIns.on(StandIns.DEVICE, "/FM/status",
				r -> Reply.json(map("Code", "0", "isEnabled", fmOn, "freq", fmFrequency)));
		StandIns.on(StandIns.DEVICE, "/BT/scan", Settings::scan);
		StandIns.on(StandIns.DEVICE, "/BT/AutoPair", Settings::pair);
		StandIns.on(StandIns.DEVICE, "/BT/RemoveBond",
				r -> Core.code(BONDS.remove(String.valueOf(r.query.get("device"))) ? "0" : "-1", null));
		StandIns.on(StandIns.DEVICE, "/FM/Frequency", Settings::frequency);

		StandIns.on(StandIns.BACKEND, "/RecorderService.svc/UnbundlingRecorderUser", Settings::unbundle);

		startDownloadServer();
	}

	private static Reply setResolution(Request r) {
		String v = r.query.get("resolution");
		if (!"720".equals(v) && !"1080".equals(v)) {
			return Core.code("-1", null);
		}
		resolution = v;
		return Core.code("1", null);
	}

	private static Reply edogSwitch(Request r) {
		String v = r.query.get("status");
		if (!"0".equals(v) && !"1".equals(v)) {
			return Core.code("-1", null);
		}
		edogOn = "1".equals(v);
		return Core.code("1", null);
	}

	/** 1: the damaged card is formatted; 2: the card is sound and needs none; -1: no card. */
	private static Reply format(Request r) {
		switch (sdCard) {
		case "damaged":
			sdCard = "ok";
			return Core.code("1", null);
		case "ok":
			return Core.code("2", null);
		default:
			return Core.code("-1", null);
		}
	}

	private static Reply wifiPassword(Request r) {
		String v = r.query.get("password");
		if ("GET".equals(r.method)) {
			return Core.code("0", wifiPassword);
		}
		if (v == null || !v.matches("[0-9]{8}")) {
			return Core.code("-1", null);
		}
		wifiPassword = v;
		return Core.code("0", null);
	}

	/** /BT?mode= and /FM?mode=: turning one on turns the other off. */
	private static Reply mode(Request r, boolean bt) {
		String v = r.query.get("mode");
		if (!"0".equals(v) && !"1".equals(v)) {
			return Core.code("-1", null);
		}
		boolean on = "1".equals(v);
		if (bt) {
			btOn = on;
			fmOn = fmOn && !on;
		} else {
			fmOn = on;
			btOn = btOn && !on;
		}
		return Core.code("0", null);
	}

	private static Reply scan(Request r) throws Exception {
		StringBuilder names = new StringBuilder();
		for (String name : NEARBY.keySet()) {
			names.append(names.length() == 0 ? "" : ",").append(URLEncoder.encode(name, "UTF-8"));
		}
		return Core.code("0", names.toString());
	}

	private static Reply pair(Request r) {
		String device = r.query.get("device"), pin = r.query.get("pin");
		if (device == null || !NEARBY.containsKey(device) || !NEARBY.get(device).equals(pin)) {
			return Core.code("-1", null);
		}
		BONDS.add(device);
		return Core.code("0", null);
	}

	private static Reply frequency(Request r) {
		int f;
		try {
			f = Integer.parseInt(r.query.get("frequency"));
		} catch (NumberFormatException e) {
			return Core.code("-1", null);
		}
		if (f < 800 || f > 1100) {
			return Core.code("-1", null);
		}
		fmFrequency = f;
		return Core.code("0", null);
	}

	/** Drops the binding of a recorder, when it is bound (and to the user asking, if one is named). */
	private static Reply unbundle(Request r) {
		String sn = r.param("RecorderSN"), user = Core.user(r);
		String owner = sn == null ? null : Core.RECORDER_OWNERS.get(sn);
		if (owner == null) {
			return Reply.json(map("Status", 0, "Message", "recorder not bound"));
		}
		if (user != null && !owner.equals(user)) {
			return Reply.json(map("Status", 0, "Message", "recorder bound to another user"));
		}
		Core.RECORDER_OWNERS.remove(sn, owner);
		return Reply.json(map("Status", 1, "Message", "ok"));
	}

	/** The download server on port 7001: GET /Download/NAME sends the file, or 404. */
	private static void startDownloadServer() throws Exception {
		byte[] sample = new byte[64 * 1024];
		for (int i = 0; i < sample.length; i++) {
			sample[i] = (byte) (i * 31 + (i >> 8));
		}
		DOWNLOADS.put("Wildlife.wmv", sample);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7001), 20);
		server.createContext("/Download/", ex -> {
			byte[] body = DOWNLOADS.get(ex.getRequestURI().getPath().substring("/Download/".length()));
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
			ex.close();
		});
		server.start();
	}
}
