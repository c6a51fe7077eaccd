/*
 * Stand-in endpoints of radio and music on the car unit: the music (type 1) and radio
 * (type 2) channel lists, the source (music or FM), the playing channel and track, play/pause,
 * next/previous, the tracks the unit has cached (every track it has played) and those collected
 * from the app. State in memory; every answer is one line of JSON with a Code.
 */
package stubs.server;

import static stubs.server.StandIns.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

final class Radio {

	/** Channel id to name, per type: 1 music, 2 radio. */
	static final Map<Long, String> MUSIC = new LinkedHashMap<>(), RADIO = new LinkedHashMap<>();
	static {
		String[] music = {"经典金曲", "欧美流行", "流行经典", "留声岁月", "年轻流行", "古典交响", "寂寞", "爱情", "旅行"};
		String[] radio = {"新闻", "搞笑", "财经", "小说", "科技", "相声评书", "脱口秀", "汽车", "情感", "军事", "广播剧",
				"生活健康", "星座风水", "亲子", "长篇评书", "综合", "恐怖惊悚", "体育", "乐活"};
		for (int i = 0; i < music.length; i++) {
			MUSIC.put(301L + i, music[i]);
		}
		for (int i = 0; i < radio.length; i++) {
			RADIO.put(401L + i, radio[i]);
		}
	}

	/** How many tracks each channel holds, and the seconds after which the app asks again. */
	static final int TRACKS = 20, REFRESH_MS = 30000;

	/** The source the unit plays ("Music" or "FM"), and whether the Kaola music switch is on. */
	static volatile String source = "FM";
	static volatile boolean musicSwitch = false;

	/** The playing channel (0: none yet), its track, or a file played from the lists; play state. */
	static long channel;
	static int track;
	static String file;
	static boolean playing;

	static final Set<String> CACHED = new LinkedHashSet<>(), COLLECTED = new LinkedHashSet<>();

	/** For runs and tests: an entry the radio list carries as it is (PUT /StandIn/RadioEntry?raw=). */
	static volatile String rawRadioEntry;

	static void register() {
		StandIns.on(StandIns.DEVICE, "/Music/GetRadioChannel", Radio::channels);
		StandIns.on(StandIns.DEVICE, "/Music/ChangeChannel", Radio::changeChannel);
		StandIns.on(StandIns.DEVICE, "/Music/Control", Radio::control);
		StandIns.on(StandIns.DEVICE, "/Music/Message", r -> message());
		StandIns.on(StandIns.DEVICE, "/Music/GetCacheList", r -> list(CACHED));
		StandIns.on(StandIns.DEVICE, "/Music/GetCollectList", r -> list(COLLECTED));
		StandIns.on(StandIns.DEVICE, "/Music/Play", Radio::play);
		StandIns.on(StandIns.DEVICE, "/Music", Radio::collect);
		StandIns.on(StandIns.DEVICE, "/Radio", Radio::source);
		StandIns.on(StandIns.DEVICE, "/Event/Music", Radio::musicSwitch);
		StandIns.on(StandIns.DEVICE_HTTPD, "/kaola/isplaying", r -> isPlaying());
		StandIns.on(StandIns.DEVICE, "/StandIn/RadioEntry", r -> {
			rawRadioEntry = "PUT".equals(r.method) ? r.query.get("raw") : null;
			return Core.code("0", null);
		});
	}

	private static Reply channels(Request r) {
		Map<Long, String> channels = "1".equals(r.query.get("type")) ? MUSIC : "2".equals(r.query.get("type")) ? RADIO : null;
		if (channels == null) {
			return Core.code("-1", null);
		}
		List<Object> data = new ArrayList<>();
		for (Map.Entry<Long, String> c : channels.entrySet()) {
			data.add(map("filename", c.getKey() + "#" + c.getValue()));
		}
		if (channels == RADIO && rawRadioEntry != null) {
			data.add(map("filename", rawRadioEntry));
		}
		return Core.code("0", data);
	}

	private static String name(long id) {
		return MUSIC.containsKey(id) ? MUSIC.get(id) : RADIO.get(id);
	}

	private static String trackName() {
		return file != null ? file : name(channel) + "第" + (track + 1) + "期";
	}

	/** Starts the current track: the unit keeps what it plays in its cache. */
	private static void start() {
		playing = true;
		CACHED.add(trackName());
	}

	private static synchronized Reply changeChannel(Request r) {
		long id;
		try {
			id = Long.parseLong(r.query.get("channelid"));
		} catch (RuntimeException e) {
			return Core.code("-1", null);
		}
		if (name(id) == null) {
			return Core.code("-1", null);
		}
		channel = id;
		track = 0;
		file = null;
		start();
		return Core.code("0", null);
	}

	private static synchronized Reply control(Request r) {
		String command = String.valueOf(r.query.get("command"));
		if (channel == 0 && file == null) {
			return Core.code("-1", null); // nothing chosen yet
		}
		switch (command) {
		case "play":
			start();
			break;
		case "pause":
			if (!playing) {
				return Core.code("-1", null);
			}
			playing = false;
			break;
		case "next":
		case "prev":
			int to = command.equals("next") ? track + 1 : track - 1;
			if (channel == 0 || to < 0 || to >= TRACKS) {
				return Core.code("-1", null);
			}
			track = to;
			file = null;
			start();
			break;
		default:
			return Core.code("-1", null);
		}
		return Core.code("0", null);
	}

	/** "<channel>.fm#<track>#<ms until the app asks again>". */
	private static synchronized Reply message() {
		if (channel == 0 && file == null) {
			return Core.code("-1", null);
		}
		String from = channel == 0 ? "本地" : name(channel);
		return Core.code("0", from + ".fm#" + trackName() + "#" + REFRESH_MS);
	}

	private static synchronized Reply list(Set<String> names) {
		List<Object> data = new ArrayList<>();
		for (String n : names) {
			data.add(map("filename", n));
		}
		return Core.code("0", data);
	}

	private static synchronized Reply play(Request r) {
		String name = r.query.get("filename");
		if (name == null || !(CACHED.contains(name) || COLLECTED.contains(name))) {
			return Core.code("-1", null);
		}
		file = name;
		start();
		return Core.code("0", null);
	}

	/** PUT with no query: collect the track that plays. GET: the music switch. */
	private static synchronized Reply collect(Request r) {
		if (r.method.equals("GET")) {
			return Reply.json(map("Code", "0", "data", musicSwitch ? "1" : "0"));
		}
		if (!r.method.equals("PUT") || !r.query.isEmpty() || (channel == 0 && file == null)) {
			return Core.code("-1", null);
		}
		COLLECTED.add(trackName());
		return Core.code("0", null);
	}

	private static Reply source(Request r) {
		String to = r.query.get("changeradio");
		if (!"Music".equalsIgnoreCase(to) && !"FM".equalsIgnoreCase(to)) {
			return Core.code("-1", null);
		}
		source = to;
		return Core.code("0", null);
	}

	private static Reply musicSwitch(Request r) {
		if (r.method.equals("GET")) {
			return Reply.json(map("Code", "0", "data", musicSwitch ? "1" : "0"));
		}
		String to = r.query.get("switch");
		if (!"0".equals(to) && !"1".equals(to)) {
			return Core.code("-1", null);
		}
		musicSwitch = to.equals("1");
		return Core.code("0", null);
	}

	/** Code "1" while a track plays, "0" when idle or paused. */
	private static synchronized Reply isPlaying() {
		return Core.code(playing ? "1" : "0", null);
	}
}
