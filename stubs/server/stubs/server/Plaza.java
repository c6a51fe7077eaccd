/*
 * Stand-in endpoints of video plaza and cloud photos: the plaza's videos and the web
 * pages of video.portal.example (category pages linking to /vplay/ pages), the banner
 * (FoundService GetHomePlayImage), each user's uploaded videos with their likes and comments
 * (VideoService GetVideoByCondition, SupportVideo, SendVideoReply), each user's cloud pictures
 * (ImageService GetImageByCondition, a plain array; DeleteImage) and the image files they name. All in memory;
 * the users are Account's, and a user's uploads and pictures are made the first time that user asks
 * for them; the videos the app uploads (Recorder's record) join them. A comment on a user's video
 * also lands among Account's replies to that user.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Videos, pictures and seeding flags live in static maps guarded by the VIDEOS monitor. register
 * first makes twelve plaza videos (four categories times three, userId 0). A known user's first
 * myVideos or pictures call seeds two videos and four pictures, once, as SEEDED records. myVideos
 * also imports each Recorder.VIDEOS entry once by VideoID and lists the user's videos in reverse
 * order of creation. Only PUBLISHED videos are listed, liked, commented or played, and each
 * play-page visit raises the playCount that orders the banner and the hot category. Image requests
 * for unknown ids get 404; known ones get a 64×48 one-colour PNG whose colour comes from the file
 * name's hash.
 */
final class Plaza {

	static final String PORTAL = "http://video.portal.example", IMAGES = "http://api.carapp.example/images/";
	/** Published (playable) and still uploading, as the app reads a video's Status. */
	static final int PUBLISHED = 10, UPLOADING = 1;

	static final class Video {
		int videoId, userId, status, supportCount, replyCount, playCount, duration = 30;
		String title, description, tag;
		long created;
		final List<String> supporters = new ArrayList<>();
		final List<Map<String, Object>> replies = new ArrayList<>();

		String pageUrl() {
			return PORTAL + "/vplay/" + videoId + ".html";
		}
	}

	static final class Picture {
		int imageId;
		String title;
	}

	static final AtomicInteger IDS = new AtomicInteger(100);
	/** Every video: the plaza's own (userId 0) and the users' uploads. */
	static final Map<Integer, Video> VIDEOS = new LinkedHashMap<>();
	static final Map<Integer, List<Picture>> PICTURES = new LinkedHashMap<>();
	static final Map<Integer, Boolean> SEEDED = new LinkedHashMap<>();
	static final Set<String> IMPORTED = new HashSet<>();
	/** The category pages: tag.html?tag=..., cate_4 (hot), cate_5 (funny), cate_9 (accident). */
	static final String[][] CATEGORIES = {{"乐车宝", "行车记录仪里的乐车宝典"}, {"最热", "最热视频"}, {"搞笑", "搞笑视频"}, {"车祸", "车祸现场"}};

	static void register() {
		synchronized (VIDEOS) {
			for (int c = 0; c < CATEGORIES.length; c++) {
				for (int i = 1; i <= 3; i++) {
					video(0, CATEGORIES[c][1] + " " + i, CATEGORIES[c][0], PUBLISHED, 1420070400000L + (c * 3 + i) * 86400000L)
							.playCount = (c * 3 + i) * 7 % 23;
				}
			}
		}
		StandIns.on(StandIns.BACKEND, "/FoundService.svc/GetHomePlayImage", Plaza::banner);
		StandIns.on(StandIns.BACKEND, "/VideoService.svc/GetVideoByCondition", Plaza::myVideos);
		StandIns.on(StandIns.BACKEND, "/VideoService.svc/SupportVideo", Plaza::support);
		StandIns.on(StandIns.BACKEND, "/VideoService.svc/SendVideoReply", Plaza::reply);
		StandIns.on(StandIns.BACKEND, "/ImageService.svc/GetImageByCondition", Plaza::pictures);
		StandIns.on(StandIns.BACKEND, "/ImageService.svc/DeleteImage", Plaza::deletePicture);
		StandIns.on(StandIns.BACKEND, "/images/*", Plaza::image);
		StandIns.on(StandIns.BACKEND, "/tag.html", r -> category(r.query.get("tag")));
		StandIns.on(StandIns.BACKEND, "/cate_*", r -> category(r.path.substring("/cate_".length()).replace(".html", "")));
		StandIns.on(StandIns.BACKEND, "/vplay/*", Plaza::playPage);
	}

	static Video video(int userId, String title, String tag, int status, long created) {
		Video v = new Video();
		v.videoId = IDS.incrementAndGet();
		v.userId = userId;
		v.title = title;
		v.description = title;
		v.tag = tag;
		v.status = status;
		v.created = created;
		VIDEOS.put(v.videoId, v);
		return v;
	}

	/** A user's first request makes that user's uploads (one published, one still uploading) and cloud pictures. */
	static void seed(int userId) {
		if (!Account.USERS.containsKey(userId) || SEEDED.put(userId, true) != null) {
			return;
		}
		long now = System.currentTimeMillis();
		video(userId, "我的行车记录 " + userId, "乐车宝", PUBLISHED, now - 2 * 86400000L).description = "上班路上";
		video(userId, "刚上传的视频 " + userId, "乐车宝", UPLOADING, now).description = "还在上传";
		List<Picture> pics = new ArrayList<>();
		for (String t : new String[] {"IMG_20150301_081500", "IMG_20150302_162935", "IMG_20150301_093012", "IMG_20150228_235959"}) {
			Picture p = new Picture();
			p.imageId = IDS.incrementAndGet();
			p.title = t;
			pics.add(p);
		}
		PICTURES.put(userId, pics);
	}

	static int userId(StandIns.Request r) {
		String id = r.param("UserId");
		try {
			return id == null ? 0 : Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static StandIns.Reply result(int status, String message) {
		return StandIns.Reply.json(StandIns.map("Status", status, "Message", message, "Data", null));
	}

	static StandIns.Reply banner(StandIns.Request r) {
		int size = intParam(r, "PageSize", 4), index = intParam(r, "PageIndex", 0);
		List<Object> data = new ArrayList<>();
		synchronized (VIDEOS) {
			List<Video> shown = new ArrayList<>();
			for (Video v : VIDEOS.values()) {
				if (v.status == PUBLISHED) {
					shown.add(v);
				}
			}
			shown.sort(Comparator.comparingInt((Video v) -> -v.playCount).thenComparingInt(v -> v.videoId));
			for (int i = index * size; i < Math.min(shown.size(), (index + 1) * size); i++) {
				Video v = shown.get(i);
				data.add(StandIns.map("ImageUrl", IMAGES + "video_" + v.videoId + ".png", "PageUrl", v.pageUrl(), "Title", v.title,
						"Ordering", i + 1));
			}
		}
		return StandIns.Reply.json(StandIns.map("Status", 1, "Message", "", "Data", data));
	}

	static StandIns.Reply myVideos(StandIns.Request r) {
		int user = userId(r);
		if (!Account.USERS.containsKey(user)) {
			return result(0, "no such user");
		}
		List<Object> data = new ArrayList<>();
		synchronized (VIDEOS) {
			seed(user);
			importUploads();
			for (Video v : VIDEOS.values()) {
				if (v.userId == user) {
					data.add(0, videoJson(v));
				}
			}
		}
		return StandIns.Reply.json(StandIns.map("Status", 1, "Message", "", "Data", data));
	}

	/** The videos the app uploaded (Recorder's record of committed uploads) join their users' videos. */
	static void importUploads() {
		synchronized (Recorder.VIDEOS) {
			for (Map<String, Object> up : Recorder.VIDEOS) {
				int user;
				try {
					user = Integer.parseInt(String.valueOf(up.get("UserID")));
				} catch (NumberFormatException e) {
					continue;
				}
				if (IMPORTED.add(String.valueOf(up.get("VideoID")))) {
					Video v = video(user, String.valueOf(up.get("Title")), String.valueOf(up.get("Tag")), PUBLISHED,
							System.currentTimeMillis());
					v.description = String.valueOf(up.get("Description"));
					v.duration = Integer.parseInt(String.valueOf(up.get("Duration")));
				}
			}
		}
	}

	static Map<String, Object> videoJson(Video v) {
		return StandIns.map("VideoId", v.videoId, "UserId", v.userId, "Title", v.title, "Description", v.description,
				"TagName", v.tag, "CoverImageUrl", IMAGES + "video_" + v.videoId + ".png", "PageUrl", v.pageUrl(),
				"RepayUrl", v.pageUrl() + "#reply", "PlayCount", v.playCount, "SuportCount", v.supportCount,
				"ReplyCount", v.replyCount, "FavoriteCount", 0, "InformCount", 0, "Duration", v.duration, "PlayerType", 1,
				"Status", v.status, "StatusName", v.status == PUBLISHED ? "已发布" : "上传中", "UniqueId", "v" + v.videoId,
				"VideoDate", String.valueOf(v.created / 1000), "CreateTime", v.created, "Trajectory", "", "TrajectoryName", "");
	}

	static StandIns.Reply support(StandIns.Request r) {
		String user = r.param("UserName");
		synchronized (VIDEOS) {
			Video v = VIDEOS.get(intParam(r, "VideoId", 0));
			if (v == null || v.status != PUBLISHED) {
				return result(0, "no such video");
			}
			if (user == null || user.isEmpty() || v.supporters.contains(user)) {
				return result(0, "already supported");
			}
			v.supporters.add(user);
			v.supportCount++;
			return result(1, "ok");
		}
	}

	static StandIns.Reply reply(StandIns.Request r) {
		String user = r.param("UserName"), content = r.param("Content");
		synchronized (VIDEOS) {
			Video v = VIDEOS.get(intParam(r, "VideoId", 0));
			if (v == null || v.status != PUBLISHED) {
				return result(0, "no such video");
			}
			if (content == null || content.trim().isEmpty()) {
				return result(0, "empty comment");
			}
			v.replies.add(StandIns.map("UserName", user, "Content", content, "ParentId", intParam(r, "ParentId", 0),
					"Source", intParam(r, "Source", 0), "CreateTime", System.currentTimeMillis()));
			v.replyCount++;
			if (v.userId > 0) { // the owner finds it among the replies to his videos
				String avatar = null;
				for (Account.User u : Account.USERS.values()) {
					avatar = u.name.equals(user) ? u.avatar : avatar;
				}
				Account.addReply(v.userId, user, avatar, content, v.pageUrl(), IMAGES + "video_" + v.videoId + ".png");
			}
			return result(1, "ok");
		}
	}

	static StandIns.Reply pictures(StandIns.Request r) {
		int user = userId(r);
		List<Object> data = new ArrayList<>();
		synchronized (VIDEOS) {
			seed(user);
			for (Picture p : PICTURES.getOrDefault(user, new ArrayList<>())) {
				data.add(StandIns.map("ImageId", p.imageId, "UserId", user, "Title", p.title, "ImageUrl",
						IMAGES + "pic_" + p.imageId + ".png"));
			}
		}
		return StandIns.Reply.json(data);
	}

	static StandIns.Reply deletePicture(StandIns.Request r) {
		int user = userId(r), id = intParam(r, "ImageId", 0);
		synchronized (VIDEOS) {
			List<Picture> pics = PICTURES.get(user);
			if (pics != null && pics.removeIf(p -> p.imageId == id)) {
				return result(1, "ok");
			}
		}
		return result(-1, "no such picture");
	}

	/** /images/video_N.png and /images/pic_N.png: a plain picture, its colour made from the name. */
	static StandIns.Reply image(StandIns.Request r) throws Exception {
		String name = r.path.substring("/images/".length());
		synchronized (VIDEOS) {
			boolean known = false;
			if (name.matches("video_\\d+\\.png")) {
				known = VIDEOS.containsKey(Integer.parseInt(name.replaceAll("\\D", "")));
			} else if (name.matches("pic_\\d+\\.png")) {
				int id = Integer.parseInt(name.replaceAll("\\D", ""));
				for (List<Picture> pics : PICTURES.values()) {
					known |= pics.stream().anyMatch(p -> p.imageId == id);
				}
			}
			if (!known) {
				return StandIns.Reply.status(404);
			}
		}
		return new StandIns.Reply(200, "image/png", png(64, 48, name.hashCode()));
	}

	static StandIns.Reply category(String key) {
		String tag;
		boolean hot = "4".equals(key);
		if (hot) {
			tag = null;
		} else if ("5".equals(key)) {
			tag = CATEGORIES[2][0];
		} else if ("9".equals(key)) {
			tag = CATEGORIES[3][0];
		} else if (CATEGORIES[0][0].equals(key)) {
			tag = CATEGORIES[0][0];
		} else {
			return StandIns.Reply.status(404);
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(hot ? "最热视频" : tag).append("</title></head><body><header>video portal</header><ul>");
		synchronized (VIDEOS) {
			List<Video> list = new ArrayList<>();
			for (Video v : VIDEOS.values()) {
				if (v.status == PUBLISHED && (hot || v.tag.equals(tag))) {
					list.add(v);
				}
			}
			list.sort(hot ? Comparator.comparingInt((Video v) -> -v.playCount) : Comparator.comparingLong((Video v) -> -v.created));
			for (Video v : list) {
				html.append("<li><a href=\"").append(v.pageUrl()).append("\"><img src=\"").append(IMAGES).append("video_")
						.append(v.videoId).append(".png\">").append(escape(v.title)).append("</a> 播放 ").append(v.playCount)
						.append("</li>");
			}
		}
		return StandIns.Reply.text(html.append("</ul></body></html>").toString(), "text/html; charset=utf-8");
	}

	/** A video's play page; each visit counts as a play. */
	static StandIns.Reply playPage(StandIns.Request r) {
		String id = r.path.substring("/vplay/".length()).replace(".html", "");
		synchronized (VIDEOS) {
			Video v = id.matches("\\d+") ? VIDEOS.get(Integer.parseInt(id)) : null;
			if (v == null || v.status != PUBLISHED) {
				return StandIns.Reply.status(404);
			}
			v.playCount++;
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
					.append(escape(v.title)).append("</title></head><body><h1>").append(escape(v.title)).append("</h1><video src=\"")
					.append(PORTAL).append("/media/").append(v.videoId).append(".mp4\" poster=\"").append(IMAGES).append("video_")
					.append(v.videoId).append(".png\"></video><p>播放 ").append(v.playCount).append(" · 赞 ").append(v.supportCount)
					.append(" · 评论 ").append(v.replyCount).append("</p><ul>");
			for (Map<String, Object> reply : v.replies) {
				html.append("<li>").append(escape(String.valueOf(reply.get("UserName")))).append(": ")
						.append(escape(String.valueOf(reply.get("Content")))).append("</li>");
			}
			return StandIns.Reply.text(html.append("</ul></body></html>").toString(), "text/html; charset=utf-8");
		}
	}

	static int intParam(StandIns.Request r, String name, int def) {
		String s = r.param(name);
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A solid-colour PNG of w x h pixels. */
	static byte[] png(int w, int h, int seed) throws Exception {
		byte[] rgb = {(byte) (96 + (seed & 0x7f)), (byte) (96 + (seed >> 8 & 0x7f)), (byte) (96 + (seed >> 16 & 0x7f))};
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String kind, byte[] data) {
		byte[] k = kind.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
		CRC32 crc = new CRC32();
		crc.update(k);
		crc.update(data);
		out.write(k, 0, 4);
		out.write(data, 0, n);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
	}
}
