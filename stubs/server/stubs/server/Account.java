/*
 * Stand-in endpoints of account and the personal tab: the backend's UserService (users,
 * passwords, OAuth identities, avatars), the replies to a user's videos (messages), feedback,
 * active-user logs, versions and firmware packages, recorder operations; and the recorder's
 * firmware upload and update. All state is in memory.
 */
package stubs.server;

import static stubs.server.StandIns.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

final class Account {

	/** A user of the backend. */
	public static final class User {
		public final int id;
		public volatile String name, phone, password, avatar;

		User(int id, String name, String phone, String password) {
			this.id = id;
			this.name = name;
			this.phone = phone;
			this.password = password;
		}
	}

	/** A reply that another user left on a video of {@code toUser}. */
	public static final class VideoReply {
		public final int toUser;
		public final String userName, avatar, content, pageUrl, coverUrl;
		public final long createTime; // epoch seconds
		volatile boolean seen;

		VideoReply(int toUser, String userName, String avatar, String content, String pageUrl, String coverUrl,
				long createTime) {
			this.toUser = toUser;
			this.userName = userName;
			this.avatar = avatar;
			this.content = content;
			this.pageUrl = pageUrl;
			this.coverUrl = coverUrl;
			this.createTime = createTime;
		}
	}

	/** The users by id; user 1 is there from the start (phone 13800000000, password 123456). */
	public static final Map<Integer, User> USERS = new ConcurrentHashMap<>();
	/** OAuth identities ("source:openid") to user ids. */
	static final Map<String, Integer> OAUTH = new ConcurrentHashMap<>();
	/** The last verification code texted to each phone. */
	static final Map<String, String> SMS = new ConcurrentHashMap<>();
	/** Avatar pictures by file name. */
	static final Map<String, byte[]> AVATARS = new ConcurrentHashMap<>();
	/** Replies to the users' videos, oldest first. */
	public static final List<VideoReply> REPLIES = new CopyOnWriteArrayList<>();
	static final List<Map<String, Object>> FEEDBACK = new CopyOnWriteArrayList<>();
	static final List<Map<String, Object>> ACTIVE_LOGS = new CopyOnWriteArrayList<>();
	/** Operations queued for recorders (by SN) through AddRecorderOperate. */
	static final List<Map<String, Object>> RECORDER_OPERATIONS = new CopyOnWriteArrayList<>();
	/** Tickets of the logged-in users. */
	static final Map<String, Integer> TICKETS = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	/** The newest firmware the backend offers, and the app's newest version. */
	static volatile String latestFirmware = "LeCar-1.0.4", latestApp = "1.0";
	/** The firmware version inside the package uploaded to the recorder, until UpdateFW applies it. */
	static volatile String uploadedFirmware;

	/** The data plan of the recorder's SIM card. */
	static volatile int usedFlowMb = 120, totalFlowMb = 1024;

	static final String HOST = "http://api.carservice.example";

	static {
		addUser("lecar", "13800000000", "123456");
	}

	static User addUser(String name, String phone, String password) {
		User u = new User(NEXT_ID.getAndIncrement(), name, phone, password);
		USERS.put(u.id, u);
		return u;
	}

	/** Adds a reply to a video of {@code toUser} (the plaza's replies land here too). */
	public static void addReply(int toUser, String userName, String avatar, String content, String pageUrl,
			String coverUrl) {
		REPLIES.add(new VideoReply(toUser, userName, avatar, content, pageUrl, coverUrl,
				System.currentTimeMillis() / 1000));
	}

	static void register() {
		String us = "/UserService.svc/";
		StandIns.on(StandIns.BACKEND, us + "Login", Account::login);
		StandIns.on(StandIns.BACKEND, us + "OAuthLogin", Account::oauthLogin);
		StandIns.on(StandIns.BACKEND, us + "ValidateMobile", Account::validateMobile);
		StandIns.on(StandIns.BACKEND, us + "Register", Account::register);
		StandIns.on(StandIns.BACKEND, us + "BindingUser", Account::bindingUser);
		StandIns.on(StandIns.BACKEND, us + "ForgetPassword", Account::forgetPassword);
		StandIns.on(StandIns.BACKEND, us + "ChangePassword", Account::changePassword);
		StandIns.on(StandIns.BACKEND, us + "UpdateAvata", Account::updateAvatar);
		StandIns.on(StandIns.BACKEND, us + "LoginOut", Account::loginOut);
		StandIns.on(StandIns.BACKEND, "/Avatar/*", r -> {
			byte[] b = AVATARS.get(r.path.substring(r.path.lastIndexOf('/') + 1));
			return b == null ? Reply.status(404) : new Reply(200, "image/jpeg", b);
		});
		StandIns.on(StandIns.BACKEND, "/VideoService.svc/GetVideoReplyAmountByCondition", Account::replyAmount);
		StandIns.on(StandIns.BACKEND, "/VideoService.svc/GetVideoReplyByCondition", Account::replies);
		StandIns.on(StandIns.BACKEND, "/OtherService.svc/Advice", Account::advice);
		StandIns.on(StandIns.BACKEND, "/LogService.svc/AddActiveLog", r -> {
			ACTIVE_LOGS.add(map("UserName", arg(r, "UserName"), "StartDate", arg(r, "StartDate"), "EndDate",
					arg(r, "EndDate")));
			return Reply.json(map("Status", 1, "Message", "ok"));
		});
		StandIns.on(StandIns.BACKEND, "/OtherService.svc/GetVersion", r -> Reply.json(map("Status", 1, "Data",
				map("VersionCode", "3".equals(arg(r, "VersionType")) ? latestFirmware : latestApp))));
		StandIns.on(StandIns.BACKEND, "/OtherService.svc/GetDeviceVersion", Account::deviceVersion);
		StandIns.on(StandIns.BACKEND, "/Firmware/*", r -> {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			return name.equals(latestFirmware + ".zip") ? new Reply(200, "application/zip", firmwarePackage())
					: Reply.status(404);
		});
		StandIns.on(StandIns.BACKEND, "/RecorderService.svc/AddRecorderOperate", Account::recorderOperate);
		StandIns.on(StandIns.DEVICE_HTTPD, "/device/flow", r -> Reply.json(map("Code", "1", "Infos", map("ICCID",
				Core.ICCID, "Used", usedFlowMb + "MB", "Total", totalFlowMb + "MB", "ReadyDate", "2026-01-01",
				"EndDate", "2026-12-31", "Status", usedFlowMb < totalFlowMb ? "正常" : "已用完"))));
		StandIns.on(StandIns.DEVICE, "/UploadFW", Account::uploadFirmware);
		StandIns.on(StandIns.DEVICE, "/UpdateFW", r -> {
			String v = uploadedFirmware;
			if (v == null) {
				return Core.code("-1", null);
			}
			Core.firmwareVersion = v;
			uploadedFirmware = null;
			return Core.code("0", null);
		});
		// The stand-ins' own doors for a run or test: the texts sent to a phone, and a reply to a video.
		StandIns.on(StandIns.BACKEND, "/standin/sms", r -> Reply.json(map("Code", SMS.get(r.query.get("mobile")))));
		StandIns.on(StandIns.BACKEND, "/standin/reply", r -> {
			addReply(Integer.parseInt(r.query.get("to")), r.query.get("name"), r.query.get("avatar"),
					r.query.get("content"), r.query.get("page"), r.query.get("cover"));
			if (r.query.containsKey("age")) { // seconds since the reply was left
				VideoReply last = REPLIES.remove(REPLIES.size() - 1);
				REPLIES.add(new VideoReply(last.toUser, last.userName, last.avatar, last.content, last.pageUrl,
						last.coverUrl, last.createTime - Long.parseLong(r.query.get("age"))));
			}
			return Reply.json(map("Code", "0"));
		});
	}

	/** A request value: a signed request's Data entry {Key, Value}, else a plain parameter. */
	static String arg(Request r, String key) {
		JsonObject o = r.json();
		if (o.has("Data") && o.get("Data").isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray("Data")) {
				JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : null;
				if (p != null && p.has("Key") && key.equals(p.get("Key").getAsString())) {
					return p.get("Value").isJsonNull() ? null : p.get("Value").getAsString();
				}
			}
		}
		return r.param(key);
	}

	static Reply result(int status, String message, Object data) {
		return Reply.json(data == null ? map("Status", status, "Message", message)
				: map("Status", status, "Message", message, "Data", data));
	}

	static Map<String, Object> userInfo(User u) {
		String ticket = UUID.randomUUID().toString();
		TICKETS.put(ticket, u.id);
		return map("UserId", u.id, "UserName", u.name, "Ticket", ticket, "Avatar",
				u.avatar == null ? new String[0] : new String[] {u.avatar});
	}

	static User byPhone(String phone) {
		for (User u : USERS.values()) {
			if (u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	static User byName(String name) {
		for (User u : USERS.values()) {
			if (u.name.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	static User user(Request r) {
		String id = arg(r, "userid");
		if (id == null) {
			id = Core.user(r);
		}
		try {
			return id == null ? null : USERS.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Reply login(Request r) {
		User u = byPhone(arg(r, "mobile"));
		if (u == null) {
			return result(-1, "用户不存在", null);
		}
		if (!u.password.equals(arg(r, "userpwd"))) {
			return result(-1, "密码错误", null);
		}
		return result(1, "ok", map("IsSuccess", true, "UserInfo", userInfo(u)));
	}

	private static Reply oauthLogin(Request r) {
		Integer id = OAUTH.get(arg(r, "source") + ":" + arg(r, "openid"));
		User u = id == null ? null : USERS.get(id);
		return u == null ? result(1, "unknown identity", map("IsSuccess", false))
				: result(1, "ok", map("IsSuccess", true, "UserInfo", userInfo(u)));
	}

	private static Reply validateMobile(Request r) {
		String mobile = arg(r, "mobile"), code = arg(r, "verificationcode");
		if (mobile == null || !mobile.matches("[1][358]\\d{9}")) {
			return result(1, "ok", map("IsSuccess", false, "ValidateMsg", map("Mobile", "Errormobile")));
		}
		if (byPhone(mobile) != null) {
			return result(1, "ok", map("IsSuccess", false, "ValidateMsg", map("Mobile", "mobileexists")));
		}
		SMS.put(mobile, code); // the text the backend sends
		return result(1, "ok", map("IsSuccess", true));
	}

	private static synchronized Reply register(Request r) {
		String mobile = arg(r, "mobile"), name = arg(r, "userName"), pwd = arg(r, "userpwd");
		String code = arg(r, "verificationcode");
		if (mobile == null || code == null || !code.equals(SMS.get(mobile))) {
			return result(1, "ok", map("IsSuccess", false, "ValidateMsg", map("Mobile", "codeerror")));
		}
		if (byPhone(mobile) != null) {
			return result(1, "ok", map("IsSuccess", false, "ValidateMsg", map("Mobile", "mobileexists")));
		}
		String nameError = name == null || name.trim().isEmpty() ? "required"
				: name.length() < 2 ? "minlength" : name.length() > 16 ? "maxlength"
						: byName(name) != null ? "nameexists" : null;
		if (nameError != null) {
			return result(1, "ok", map("IsSuccess", false, "ValidateMsg", map("UserName", nameError)));
		}
		if (pwd == null || pwd.length() < 6) {
			return result(1, "ok", map("IsSuccess", false, "ValidateMsg", map("CreateStatus", "passworderror")));
		}
		User u = addUser(name, mobile, pwd);
		SMS.remove(mobile);
		String image = r.param("FileData");
		if (image != null && !image.isEmpty()) {
			setAvatar(u, image);
		}
		return result(1, "ok", map("IsSuccess", true, "UserInfo", userInfo(u)));
	}

	private static Reply bindingUser(Request r) {
		User u = user(r);
		String source = arg(r, "source"), openid = arg(r, "openid");
		if (u == null || source == null || openid == null || openid.isEmpty()) {
			return result(1, "ok", map("IsSuccess", false));
		}
		OAUTH.put(source + ":" + openid, u.id);
		return result(1, "ok", map("IsSuccess", true));
	}

	private static Reply forgetPassword(Request r) {
		User u = byPhone(arg(r, "mobile"));
		if (u == null) {
			return result(1, "ok", map("IsSuccess", false));
		}
		SMS.put(u.phone, arg(r, "verificationcode"));
		return result(1, "ok", map("IsSuccess", true, "Data", map("UserId", u.id)));
	}

	private static Reply changePassword(Request r) {
		User u = user(r);
		String pwd = arg(r, "newpwd");
		if (u == null || pwd == null || pwd.length() < 6) {
			return result(1, "ok", map("IsSuccess", false));
		}
		u.password = pwd;
		return result(1, "ok", map("IsSuccess", true));
	}

	static void setAvatar(User u, String base64) {
		String file = u.id + "-" + UUID.randomUUID() + ".jpg";
		AVATARS.put(file, Base64.getMimeDecoder().decode(base64));
		u.avatar = HOST + "/Avatar/" + file;
	}

	private static Reply updateAvatar(Request r) {
		User u = user(r);
		String image = r.param("FileData");
		if (u == null || image == null || image.isEmpty()) {
			return result(1, "ok", map("IsSuccess", false));
		}
		setAvatar(u, image);
		return result(1, "ok", map("IsSuccess", true, "Avatars", new String[] {u.avatar}));
	}

	private static Reply loginOut(Request r) {
		User u = user(r);
		if (u == null) {
			return result(0, "not logged in", null);
		}
		TICKETS.values().removeIf(id -> id == u.id);
		return result(1, "ok", null);
	}

	private static List<VideoReply> repliesTo(Request r) {
		User u = user(r);
		List<VideoReply> mine = new ArrayList<>();
		for (VideoReply v : REPLIES) {
			if (u != null && v.toUser == u.id) {
				mine.add(0, v); // newest first
			}
		}
		return mine;
	}

	private static Reply replyAmount(Request r) {
		if (user(r) == null) {
			return result(0, "not logged in", null);
		}
		int unseen = 0;
		for (VideoReply v : repliesTo(r)) {
			unseen += v.seen ? 0 : 1;
		}
		return result(1, "ok", unseen);
	}

	private static Reply replies(Request r) {
		if (user(r) == null) {
			return result(0, "not logged in", null);
		}
		List<VideoReply> mine = repliesTo(r);
		int index = Integer.parseInt(arg(r, "PageIndex")), size = Integer.parseInt(arg(r, "PageSize"));
		List<Map<String, Object>> page = new ArrayList<>();
		for (int i = index * size; i < mine.size() && i < (index + 1) * size; i++) {
			VideoReply v = mine.get(i);
			v.seen = true;
			page.add(map("UserName", v.userName, "Avatar30", v.avatar, "Content", v.content, "CreateTime",
					String.valueOf(v.createTime), "PageUrl", v.pageUrl, "CoverImageUrl", v.coverUrl));
		}
		return result(1, "ok", page);
	}

	private static Reply advice(Request r) {
		String content = arg(r, "Content");
		if (content == null || content.trim().isEmpty() || content.length() > 200) {
			return result(-1, "empty or too long", null);
		}
		FEEDBACK.add(map("UserID", Core.user(r), "Content", content, "ContactWay", arg(r, "ContactWay")));
		return result(1, "ok", null);
	}

	/** The firmware entry (type 6, "code-version") and the app entry (type 2). */
	private static Reply deviceVersion(Request r) {
		String fw = latestFirmware;
		return result(1, "ok", new Object[] {
				map("VersionType", 6, "VersionCode", "85-" + fw.substring(fw.indexOf('-') + 1), "DownloadUrl",
						HOST + "/Firmware/" + fw + ".zip"),
				map("VersionType", 2, "VersionCode", latestApp, "DownloadUrl", HOST + "/App/LeCar.apk")});
	}

	/** A firmware package: a zip whose VERSION entry names the firmware it installs. */
	static byte[] firmwarePackage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("VERSION"));
			zip.write(latestFirmware.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** Takes a firmware package (alone or inside a multipart body) and keeps the version it installs. */
	private static Reply uploadFirmware(Request r) throws Exception {
		byte[] b = r.body;
		for (int i = 0; i + 3 < b.length; i++) {
			if (b[i] == 'P' && b[i + 1] == 'K' && b[i + 2] == 3 && b[i + 3] == 4) {
				try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(b, i, b.length - i))) {
					for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
						if (e.getName().equals("VERSION")) {
							uploadedFirmware = new String(StandIns.readAll(zip), StandardCharsets.UTF_8).trim();
							return Core.code("0", null);
						}
					}
				}
				break;
			}
		}
		return Core.code("-1", null);
	}

	private static Reply recorderOperate(Request r) {
		String sn = arg(r, "RecorderSN"), user = Core.user(r), type = arg(r, "OperateType");
		if (sn == null || sn.isEmpty() || user == null || !user.equals(Core.RECORDER_OWNERS.get(sn))) {
			return result(0, "recorder not bound to this user", null);
		}
		RECORDER_OPERATIONS.add(map("RecorderSN", sn, "OperateType", type, "UserID", user));
		return result(1, "ok", null);
	}
}
