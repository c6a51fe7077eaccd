/*
 * Stand-in endpoints of the recorder-binding chain: the recorder's identity, its SIM
 * (ICCID), its firmware version and the user bound to it; the backend's RecorderService binding
 * of a recorder to a user.
 */
package stubs.server;

import static stubs.server.StandIns.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

final class Core {

	/** The stand-in recorder's identity. */
	static final String IMEI = "860000000000001", ICCID = "89860000000000000001";
	static volatile String firmwareVersion = "LeCar-1.0.3";

	/** The user the recorder is bound to (null: none), and that user's name. */
	static volatile String boundUserId, boundUserName;

	/** The backend's bindings: recorder SN to user id. */
	static final Map<String, String> RECORDER_OWNERS = new ConcurrentHashMap<>();

	static void register() {
		StandIns.on(StandIns.DEVICE, "/Status/IMEI", r -> code("0", IMEI));
		StandIns.on(StandIns.DEVICE_HTTPD, "/device/info",
				r -> Reply.json(map("Code", "1", "Infos", map("ICCID", ICCID, "IMEI", IMEI, "SN", IMEI, "BLUNAME", "LeCar-BT"))));
		StandIns.on(StandIns.DEVICE, "/Status/Firmware/Version", r -> code("0", firmwareVersion));
		StandIns.on(StandIns.DEVICE, "/UserID", Core::userId);
		StandIns.on(StandIns.BACKEND, "/RecorderService.svc/BundlingRecorderUser", Core::bundle);
		// For runs and tests: the active-use logs the backend received from one user.
		StandIns.on(StandIns.BACKEND, "/standin/activelogs", r -> Reply.json(Account.ACTIVE_LOGS.stream()
				.filter(log -> String.valueOf(log.get("UserName")).equals(r.query.get("UserName")))
				.collect(java.util.stream.Collectors.toList())));
	}

	/** The recorder's own answer: one line of JSON with a Code and, when there is one, Data. */
	static Reply code(String code, Object data) {
		return Reply.json(data == null ? map("Code", code) : map("Code", code, "Data", data));
	}

	private static Reply userId(Request r) {
		switch (r.method) {
		case "GET":
			return boundUserId == null ? code("-1", null)
					: Reply.json(map("Code", "0", "Data", boundUserId, "UserName", boundUserName));
		case "PUT":
			String id = r.query.get("userid");
			if (id == null || id.isEmpty() || (boundUserId != null && !boundUserId.equals(id))) {
				return code("-1", null);
			}
			boundUserId = id;
			boundUserName = r.query.get("username");
			return code("0", null);
		case "DELETE":
			boundUserId = null;
			boundUserName = null;
			return code("0", null);
		default:
			return Reply.status(405);
		}
	}

	/** The user id a backend request names, in any of the spellings the app's requests use. */
	static String user(Request r) {
		for (String k : new String[] {"UserID", "UserId", "userid", "userId"}) {
			String v = r.param(k);
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return null;
	}

	private static Reply bundle(Request r) {
		String sn = r.param("RecorderSN"), user = user(r);
		if (sn == null || sn.isEmpty() || user == null) {
			return Reply.json(map("Status", 0, "Message", "RecorderSN and user are needed"));
		}
		RECORDER_OWNERS.put(sn, user); // the recorder itself keeps one owner; the backend follows it
		return Reply.json(map("Status", 1, "Message", "ok"));
	}
}
