/*
 * Stand-in endpoints of intercom channels: the backend's ChatService (channels, their
 * members and passwords, each user's current channel, the users one can search) and the
 * recorder's joining of a channel (:8090/chatroom/join). All state is in memory.
 *
 * Status codes of the ChatService: 1 done; -104 done, but the user (or an added user) has no
 * recorder bound; -1 not logged in; -2 a parameter is missing or wrong; -101 no such channel;
 * -102 wrong password; -103 not allowed; -109 a user to add is in the channel already.
 */
package stubs.server;

import static stubs.server.StandIns.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

/**
 * Channels are kept in in-memory maps, and every handler is synchronized on the class, so GROUPS,
 * CURRENT and USERS change under one lock. The caller comes from Core.user, and any UserName it
 * sends is recorded in USERS. hasRecorder looks in Core.RECORDER_OWNERS, so until Core's bundle
 * handler has bound a user, create, join and addUsers answer -104 but still apply the change. room
 * lists the admin first (when a member), then the other members in join order. byCondition pages
 * by skipping index*size case-insensitive title matches: PageIndex 1 with PageSize 20 skips the
 * first 20 matches.
 */
final class Channels {

	/** A channel. publicType 1: the backend's public channels; 2: private, with a password; 3: open. */
	public static final class Group {
		public final int id, publicType, admin;
		public final String title, password, channel, iconUrl, subTitle;
		/** The members' user ids, in the order they came. */
		public final Set<Integer> members = new LinkedHashSet<>();

		Group(int id, int publicType, int admin, String title, String password, String channel, String subTitle) {
			this.id = id;
			this.publicType = publicType;
			this.admin = admin;
			this.title = title;
			this.password = password;
			this.channel = channel;
			this.iconUrl = "";
			this.subTitle = subTitle;
		}
	}

	/** The channels by id. */
	public static final Map<Integer, Group> GROUPS = new LinkedHashMap<>();
	/** Each user's current channel. */
	public static final Map<Integer, Integer> CURRENT = new LinkedHashMap<>();
	/** Users the ChatService heard of (id to name) beside the accounts: every caller and every user added. */
	static final Map<Integer, String> USERS = new LinkedHashMap<>();
	/** The channel the recorder joined (null: none). */
	static volatile Integer recorderGroup;

	private static int nextId = 1001;

	static {
		group(1, 0, "Traffic", null, "430.0125", "Road news around you");
		group(1, 0, "Road trip", null, "430.0250", "Drivers on the road");
	}

	private static synchronized Group group(int publicType, int admin, String title, String password, String channel,
			String subTitle) {
		Group g = new Group(nextId++, publicType, admin, title, password, channel, subTitle);
		GROUPS.put(g.id, g);
		return g;
	}

	static void register() {
		String cs = "/ChatService.svc/";
		StandIns.on(StandIns.BACKEND, cs + "GetChatGroupByUserId", Channels::byUser);
		StandIns.on(StandIns.BACKEND, cs + "GetChatGroupByPush", Channels::byPush);
		StandIns.on(StandIns.BACKEND, cs + "GetChatGroupByCondition", Channels::byCondition);
		StandIns.on(StandIns.BACKEND, cs + "GetChatGroupDetailByCondition", Channels::detail);
		StandIns.on(StandIns.BACKEND, cs + "GetChatGroupUserByCondition", Channels::users);
		StandIns.on(StandIns.BACKEND, cs + "CreateGroup", Channels::create);
		StandIns.on(StandIns.BACKEND, cs + "AddGroup", Channels::join);
		StandIns.on(StandIns.BACKEND, cs + "AddUsersGroup", Channels::addUsers);
		StandIns.on(StandIns.BACKEND, cs + "DeleteGroupUser", Channels::deleteUser);
		StandIns.on(StandIns.BACKEND, cs + "SetCurrentGroup", Channels::setCurrent);
		StandIns.on(StandIns.DEVICE_HTTPD, "/chatroom/join", Channels::deviceJoin);
	}

	// ---- the requests

	private static synchronized Reply byUser(Request r) {
		int user = caller(r);
		if (user <= 0) {
			return Reply.json(new Object[] {status(-1, "please log in")});
		}
		List<Object> list = new ArrayList<>();
		for (Group g : GROUPS.values()) {
			if (g.publicType == 1 || g.members.contains(user)) {
				list.add(channel(g, user, 1, "ok"));
			}
		}
		return Reply.json(list);
	}

	/** Recommended: the open and public channels the user is not in, the most crowded first. */
	private static synchronized Reply byPush(Request r) {
		int user = caller(r);
		List<Group> found = new ArrayList<>();
		for (Group g : GROUPS.values()) {
			if (g.publicType != 2 && !g.members.contains(user)) {
				found.add(g);
			}
		}
		found.sort(Comparator.comparingInt((Group g) -> -g.members.size()));
		List<Object> list = new ArrayList<>();
		for (Group g : found.subList(0, Math.min(10, found.size()))) {
			list.add(channel(g, user, 1, "ok"));
		}
		return Reply.json(list);
	}

	private static synchronized Reply byCondition(Request r) {
		int user = caller(r);
		String title = r.param("Title");
		int size = intParam(r, "PageSize", 20), index = intParam(r, "PageIndex", 0);
		List<Object> list = new ArrayList<>();
		if (title == null || title.trim().isEmpty() || size <= 0) {
			return Reply.json(list);
		}
		int skip = index * size;
		for (Group g : GROUPS.values()) {
			if (g.title.toLowerCase().contains(title.trim().toLowerCase()) && skip-- <= 0 && list.size() < size) {
				list.add(channel(g, user, 1, "ok"));
			}
		}
		return Reply.json(list);
	}

	private static synchronized Reply detail(Request r) {
		int user = caller(r);
		Group g = GROUPS.get(intParam(r, "ChatGroupId", 0));
		if (g == null) {
			return Reply.json(status(-101, "no such channel"));
		}
		return Reply.json(room(g, user, 1, "ok"));
	}

	private static synchronized Reply users(Request r) {
		caller(r);
		String q = r.param("Query");
		List<Object> list = new ArrayList<>();
		if (q == null || q.trim().isEmpty()) {
			return Reply.json(list);
		}
		q = q.trim().toLowerCase();
		for (Map.Entry<Integer, String> u : knownUsers().entrySet()) {
			if (String.valueOf(u.getKey()).equals(q) || (u.getValue() != null && u.getValue().toLowerCase().contains(q))) {
				Map<String, Object> m = user(u.getKey());
				m.put("Status", 1);
				m.put("Message", "ok");
				list.add(m);
			}
		}
		return Reply.json(list);
	}

	private static synchronized Reply create(Request r) {
		int user = caller(r);
		if (user <= 0) {
			return Reply.json(status(-1, "please log in"));
		}
		String title = r.param("Title"), password = r.param("Password");
		int type = intParam(r, "PublicType", 0);
		if (title == null || title.trim().isEmpty() || (type != 2 && type != 3)
				|| (type == 2 && (password == null || !password.matches("\\d{6}")))) {
			return Reply.json(status(-2, "title, type and (for a private channel) a 6-digit password are needed"));
		}
		String channel = r.param("Channel");
		Group g = group(type, user, title, type == 2 ? password : null, channel == null ? "" : channel, "");
		g.members.add(user);
		boolean allBound = hasRecorder(user);
		for (int added : dataUsers(r)) {
			g.members.add(added);
		}
		return Reply.json(room(g, user, allBound ? 1 : -104, "channel created"));
	}

	private static synchronized Reply join(Request r) {
		int user = caller(r);
		if (user <= 0) {
			return Reply.json(status(-1, "please log in"));
		}
		Group g = GROUPS.get(intParam(r, "ChatGroupId", 0));
		if (g == null) {
			return Reply.json(status(-101, "no such channel"));
		}
		if (g.password != null && !g.password.equals(r.param("Password"))) {
			return Reply.json(status(-102, "wrong password"));
		}
		g.members.add(user);
		CURRENT.put(user, g.id);
		return Reply.json(room(g, user, hasRecorder(user) ? 1 : -104, "joined"));
	}

	private static synchronized Reply addUsers(Request r) {
		int user = caller(r);
		Group g = GROUPS.get(intParam(r, "ChatGroupId", 0));
		if (g == null) {
			return Reply.json(status(-101, "no such channel"));
		}
		if (!g.members.contains(user)) {
			return Reply.json(status(-103, "only members add members"));
		}
		List<Integer> added = dataUsers(r);
		if (added.isEmpty()) {
			return Reply.json(status(-2, "no user to add"));
		}
		boolean already = false, unbound = false;
		for (int u : added) {
			already |= !g.members.add(u);
			unbound |= !hasRecorder(u);
		}
		int status = already ? -109 : unbound ? -104 : 1;
		return Reply.json(room(g, user, status, already ? "the user is in the channel already" : "added"));
	}

	private static synchronized Reply deleteUser(Request r) {
		int user = caller(r);
		Group g = GROUPS.get(intParam(r, "ChatGroupId", 0));
		if (g == null) {
			return Reply.json(status(-101, "no such channel"));
		}
		if ("true".equalsIgnoreCase(r.param("IsDissolve"))) {
			if (g.admin != user) {
				return Reply.json(status(-103, "only the admin dissolves the channel"));
			}
			GROUPS.remove(g.id);
			CURRENT.values().removeIf(id -> id == g.id);
			if (recorderGroup != null && recorderGroup == g.id) {
				recorderGroup = null;
			}
			return Reply.json(status(1, "channel dissolved"));
		}
		int target = intParam(r, "GroupUserId", 0);
		if (target != user && g.admin != user) {
			return Reply.json(status(-103, "only the admin removes members"));
		}
		if (!g.members.remove(target)) {
			return Reply.json(status(-2, "not a member"));
		}
		if (Integer.valueOf(g.id).equals(CURRENT.get(target))) {
			CURRENT.remove(target);
		}
		return Reply.json(status(1, target == user ? "left the channel" : "member removed"));
	}

	private static synchronized Reply setCurrent(Request r) {
		int user = caller(r);
		if (user <= 0) {
			return Reply.json(status(-1, "please log in"));
		}
		String id = r.param("ChatGroupId");
		if (id == null || id.isEmpty()) {
			CURRENT.remove(user);
			return Reply.json(status(1, "left"));
		}
		Group g = GROUPS.get(Integer.parseInt(id));
		if (g == null || !g.members.contains(user)) {
			return Reply.json(status(-101, "no such channel of yours"));
		}
		CURRENT.put(user, g.id);
		return Reply.json(status(1, "ok"));
	}

	/** The recorder joins a channel for its bound user. */
	private static synchronized Reply deviceJoin(Request r) {
		String userId = r.query.get("userID");
		if (Core.boundUserId == null || !Core.boundUserId.equals(userId)) {
			return Reply.json(map("Code", 0, "Message", "the recorder is not bound to this user"));
		}
		Group g = GROUPS.get(parse(r.query.get("groupID"), 0));
		if (g == null || !g.members.contains(parse(userId, 0))) {
			return Reply.json(map("Code", 0, "Message", "no such channel of the user"));
		}
		recorderGroup = g.id;
		return Reply.json(map("Code", 1, "Message", "joined"));
	}

	// ---- helpers

	/** The calling user (0: none); the ChatService learns the user's name from the request. */
	private static int caller(Request r) {
		int user = parse(Core.user(r), 0);
		String name = r.param("UserName");
		if (user > 0 && name != null && !name.isEmpty()) {
			USERS.put(user, name);
		}
		return user;
	}

	/** The users of the request's Data array ([{UserId, UserName}]), made known. */
	private static List<Integer> dataUsers(Request r) {
		List<Integer> ids = new ArrayList<>();
		JsonElement data = r.json().get("Data");
		if (data instanceof JsonArray) {
			for (JsonElement e : (JsonArray) data) {
				JsonObject o = e.getAsJsonObject();
				int id = o.has("UserId") ? o.get("UserId").getAsInt() : 0;
				if (id > 0) {
					if (o.has("UserName") && !o.get("UserName").isJsonNull()) {
						USERS.putIfAbsent(id, o.get("UserName").getAsString());
					}
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** The backend's users (the accounts, and the users the ChatService heard of) by id, with their names. */
	private static Map<Integer, String> knownUsers() {
		Map<Integer, String> all = new LinkedHashMap<>(USERS);
		for (Account.User u : Account.USERS.values()) {
			all.put(u.id, u.name);
		}
		return all;
	}

	private static boolean hasRecorder(int user) {
		return Core.RECORDER_OWNERS.containsValue(String.valueOf(user));
	}

	private static Map<String, Object> status(int status, String message) {
		return map("Status", status, "Message", message);
	}

	private static Map<String, Object> channel(Group g, int user, int status, String message) {
		Map<String, Object> m = status(status, message);
		m.put("PublicType", g.publicType);
		m.put("ChatGroupId", g.id);
		m.put("UserId", g.admin);
		m.put("Title", g.title);
		m.put("Password", g.password == null ? "" : g.password);
		m.put("IconUrl", g.iconUrl);
		m.put("Channel", g.channel);
		m.put("Amount", g.members.size());
		m.put("SubTitle", g.subTitle);
		m.put("Current", Integer.valueOf(g.id).equals(CURRENT.get(user)));
		return m;
	}

	private static Map<String, Object> user(int id) {
		Account.User account = Account.USERS.get(id);
		String avatar = account == null || account.avatar == null ? "" : account.avatar;
		return map("UserId", id, "UserName", knownUsers().getOrDefault(id, "user" + id), "Avatar120", avatar);
	}

	/** A channel with its members, the admin first. */
	private static Map<String, Object> room(Group g, int user, int status, String message) {
		List<Object> users = new ArrayList<>();
		if (g.members.contains(g.admin)) {
			users.add(user(g.admin));
		}
		for (int m : g.members) {
			if (m != g.admin) {
				users.add(user(m));
			}
		}
		return map("Status", status, "Message", message, "ChatGroup", channel(g, user, 1, "ok"), "UserList", users);
	}

	private static int intParam(Request r, String name, int fallback) {
		return parse(r.param(name), fallback);
	}

	private static int parse(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
