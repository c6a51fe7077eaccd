/*
 * Stand-in endpoints of the car recorder's files: live preview, snapshot, file lists over a
 * folder of sample files, thumbnails, playing, download and delete; and the backend's video upload
 * (create, send the file, commit) and the record of uploaded videos.
 *
 * The stand-in device is a folder, target/stand-in-device, made anew at each start with a few
 * sample files (VID_yyyyMMdd_HHmmss.mp4, PIC_yyyyMMdd_HHmmss.jpg, small real JPEG photos and
 * thumbnails) in the recorder's folders: Video (loop), Video_lock (locked), Video_love (shot
 * videos), Photo, Photo_lock, Thumbnail. The videos are small placeholder files: the players on
 * the phone side are Android's, which the tests' host plays.
 *
 * Two switches serve the host side of the tests (port 8888): /StandIn/Power?on=0|1 switches the
 * stand-in recorder off (every device endpoint then answers 503) or on, /StandIn/Reset makes the
 * sample files anew.
 */
package stubs.server;

import static stubs.server.StandIns.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stubs.server.StandIns.Reply;
import stubs.server.StandIns.Request;

final class Recorder {

	static final File ROOT = new File("target/stand-in-device");
	static final String[] FOLDERS = {"Video", "Video_lock", "Video_love", "Photo", "Photo_lock"};

	/** The phone the live preview is sent to (null: no preview). */
	static volatile String previewIp;
	/** False while the stand-in recorder is switched off: every device endpoint then fails. */
	static volatile boolean powered = true;

	/** Upload service: token to upload, and the videos recorded by the app's video service. */
	static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();
	static final List<Map<String, Object>> VIDEOS = new ArrayList<>();
	private static final AtomicInteger NEXT_VIDEO_ID = new AtomicInteger(1000);

	static final class Upload {
		final int videoId;
		final String title;
		volatile long bytes = -1;
		volatile boolean committed;

		Upload(int videoId, String title) {
			this.videoId = videoId;
			this.title = title;
		}
	}

	static void register() throws Exception {
		makeSamples();
		StandIns.on(StandIns.DEVICE, "/StandIn/Power", r -> {
			powered = !"0".equals(r.query.get("on"));
			return code("0");
		});
		StandIns.on(StandIns.DEVICE, "/StandIn/Reset", r -> {
			synchronized (Recorder.class) {
				makeSamples();
				previewIp = null;
				powered = true;
			}
			return code("0");
		});
		device(StandIns.DEVICE_HTTPD, "/realtimereview/start", Recorder::start);
		device(StandIns.DEVICE_HTTPD, "/realtimereview/stop", Recorder::stop);
		device(StandIns.DEVICE_HTTPD, "/realtimereview/preview", r -> previewIp != null
				? Reply.json(map("Code", "1", "isPreview", 1)) : Reply.json(map("Code", "-2", "isPreview", 0)));
		device(StandIns.DEVICE_HTTPD, "/realtimereview/snapshot", r -> {
			String name = "PIC_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
			writePhoto(new File(new File(ROOT, "Photo"), name), Color.GRAY);
			return code("1");
		});
		device(StandIns.DEVICE, "/FileList/SortedLock", r -> list("Video_lock"));
		device(StandIns.DEVICE, "/FileList/SortedLoop", r -> list("Video"));
		device(StandIns.DEVICE, "/FileList/SortedShot", r -> list("Video_love"));
		device(StandIns.DEVICE, "/FileList/SortedPic", r -> list("Photo", "Photo_lock"));
		device(StandIns.DEVICE, "/File/Thumbnail/*", r -> file(new File(new File(ROOT, "Thumbnail"), last(r))));
		device(StandIns.DEVICE, "/File/Download/*", r -> file(find(last(r))));
		device(StandIns.DEVICE, "/File/Delete/*", Recorder::delete);
		for (String folder : FOLDERS) {
			device(StandIns.DEVICE_FILES, "/" + folder + "/*", r -> file(new File(new File(ROOT, folder), last(r))));
		}

		StandIns.on(StandIns.BACKEND, "/VideoUploadService.svc/CreateVideo", Recorder::createVideo);
		StandIns.on(StandIns.BACKEND, "/VideoUploadService.svc/Upload", Recorder::upload);
		StandIns.on(StandIns.BACKEND, "/VideoUploadService.svc/CommitVideo", Recorder::commitVideo);
		StandIns.on(StandIns.BACKEND, "/VideoService.svc/AddVideo", Recorder::addVideo);
	}

	/** A device endpoint: answers only while the stand-in recorder is switched on. */
	private static void device(String where, String path, StandIns.Handler handler) {
		StandIns.on(where, path, r -> powered ? handler.handle(r) : Reply.status(503));
	}

	private static Reply code(String code) {
		return Reply.json(map("Code", code));
	}

	private static String last(Request r) throws Exception {
		return StandIns.decode(r.path.substring(r.path.lastIndexOf('/') + 1));
	}

	// ---------------------------------------------------------------- live preview

	/** 1: the preview now goes to ip; -3: it goes there already; -5: another phone has it; -2: no usable ip. */
	private static synchronized Reply start(Request r) {
		String ip = r.query.get("ip");
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return code("-2");
		}
		if (previewIp == null) {
			previewIp = ip;
			return code("1");
		}
		return code(previewIp.equals(ip) ? "-3" : "-5");
	}

	/** 1: stopped; 0: nothing was playing; -1: the preview belongs to another phone. */
	private static synchronized Reply stop(Request r) {
		if (previewIp == null) {
			return code("0");
		}
		if (!previewIp.equals(r.query.get("ip"))) {
			return code("-1");
		}
		previewIp = null;
		return code("1");
	}

	// ---------------------------------------------------------------- files

	/** The files of the folders, grouped by day, newest day and newest file first; -1 when there are none. */
	private static Reply list(String... folders) throws Exception {
		TreeMap<String, List<Map<String, Object>>> days = new TreeMap<>();
		for (String folder : folders) {
			File[] files = new File(ROOT, folder).listFiles();
			for (File f : files == null ? new File[0] : files) {
				String[] parts = f.getName().substring(0, f.getName().lastIndexOf('.')).split("_");
				String ymd = parts[1], hms = parts[2];
				String day = ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-" + ymd.substring(6, 8);
				String time = day + " " + hms.substring(0, 2) + ":" + hms.substring(2, 4) + ":" + hms.substring(4, 6);
				days.computeIfAbsent(day, k -> new ArrayList<>()).add(map("Name", f.getName(),
						"Time", URLEncoder.encode(time, "UTF-8"), "Type", f.getName().endsWith(".jpg") ? 1 : 2,
						"Size", f.length(), "Lock", folder.endsWith("_lock") ? 1 : 0));
			}
		}
		if (days.isEmpty()) {
			return code("-1");
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, Object>>> e : days.descendingMap().entrySet()) {
			e.getValue().sort((a, b) -> ((String) b.get("Name")).compareTo((String) a.get("Name")));
			data.add(map("date", e.getKey(), "List", e.getValue()));
		}
		return Reply.json(map("Code", "0", "Data", data));
	}

	/** The recorder file of that name, in whichever folder it is (null: none). */
	private static File find(String name) {
		for (String folder : FOLDERS) {
			File f = new File(new File(ROOT, folder), name);
			if (!name.contains("/") && !name.startsWith(".") && f.isFile()) {
				return f;
			}
		}
		return null;
	}

	private static Reply file(File f) throws Exception {
		if (f == null || f.getName().startsWith(".") || !f.isFile()) {
			return Reply.status(404);
		}
		String type = f.getName().endsWith(".jpg") ? "image/jpeg" : "video/mp4";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	/** 0: deleted, with its thumbnail; -1: no such file. */
	private static Reply delete(Request r) throws Exception {
		File f = find(last(r));
		if (f == null || !f.delete()) {
			return code("-1");
		}
		new File(new File(ROOT, "Thumbnail"), thumbName(f.getName())).delete();
		return code("0");
	}

	private static String thumbName(String name) {
		return name.substring(0, name.indexOf('.')) + ".jpg";
	}

	// ---------------------------------------------------------------- sample files

	private static void makeSamples() throws Exception {
		deleteTree(ROOT);
		for (String folder : FOLDERS) {
			new File(ROOT, folder).mkdirs();
		}
		new File(ROOT, "Thumbnail").mkdirs();
		writeVideo("Video_lock", "VID_20150805_164824.mp4", Color.RED);
		writeVideo("Video_lock", "VID_20150804_091500.mp4", Color.ORANGE);
		writeVideo("Video", "VID_20150805_170000.mp4", Color.BLUE);
		writeVideo("Video", "VID_20150805_170300.mp4", Color.CYAN);
		writeVideo("Video", "VID_20150803_120000.mp4", Color.GREEN);
		writeVideo("Video_love", "VID_20150805_171000.mp4", Color.MAGENTA);
		writePhoto(new File(new File(ROOT, "Photo"), "PIC_20150805_164900.jpg"), Color.YELLOW);
		writePhoto(new File(new File(ROOT, "Photo"), "PIC_20150804_100000.jpg"), Color.PINK);
		writePhoto(new File(new File(ROOT, "Photo_lock"), "PIC_20150805_165000.jpg"), Color.DARK_GRAY);
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		for (File c : children == null ? new File[0] : children) {
			deleteTree(c);
		}
		f.delete();
	}

	/** A small placeholder video (an MP4 type box and filler) and its thumbnail. */
	private static void writeVideo(String folder, String name, Color color) throws Exception {
		byte[] bytes = new byte[64 * 1024];
		byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		System.arraycopy(head, 0, bytes, 0, head.length);
		byte[] label = name.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(label, 0, bytes, head.length, label.length);
		Files.write(new File(new File(ROOT, folder), name).toPath(), bytes);
		writeJpeg(new File(new File(ROOT, "Thumbnail"), thumbName(name)), 160, 90, color);
	}

	/** A small real JPEG photo and its thumbnail. */
	private static void writePhoto(File f, Color color) throws Exception {
		writeJpeg(f, 320, 180, color);
		writeJpeg(new File(new File(ROOT, "Thumbnail"), thumbName(f.getName())), 160, 90, color);
	}

	private static void writeJpeg(File f, int w, int h, Color color) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillOval(w / 3, h / 4, w / 3, h / 2);
		g.dispose();
		ImageIO.write(image, "jpg", f);
	}

	// ---------------------------------------------------------------- video upload

	/** The fields of a form-encoded body, else of the query. */
	private static Map<String, String> form(Request r) throws Exception {
		Map<String, String> m = new LinkedHashMap<>(r.query);
		String body = r.text();
		if (!body.isEmpty() && !body.trim().startsWith("{") && !body.startsWith("--")) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				m.put(StandIns.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : StandIns.decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static Reply createVideo(Request r) throws Exception {
		Map<String, String> f = form(r);
		String title = f.get("title");
		if (title == null || title.isEmpty()) {
			return Reply.json(map("Code", -1, "Status", 0, "Message", "title is needed"));
		}
		String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + NEXT_VIDEO_ID.get();
		Upload u = new Upload(NEXT_VIDEO_ID.incrementAndGet(), title);
		UPLOADS.put(token, u);
		String host = r.host == null ? "api.carvideo.example" : r.host;
		return Reply.json(map("Code", 0, "Status", 1, "Data", map("uploadurl",
				"http://" + host + "/VideoUploadService.svc/Upload?token=" + token, "token", token, "videoId", u.videoId)));
	}

	/** Takes the file part of a multipart body; answers status 1 when a non-empty file came for a known token. */
	private static Reply upload(Request r) throws Exception {
		Upload u = UPLOADS.get(String.valueOf(r.query.get("token")));
		long size = filePartSize(r.body);
		if (u == null || size <= 0) {
			return Reply.json(map("Code", -1, "Status", 0));
		}
		u.bytes = size;
		return Reply.json(map("Code", 0, "Status", 1));
	}

	private static long filePartSize(byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int lineEnd = text.indexOf("\r\n");
		if (!text.startsWith("--") || lineEnd < 0) {
			return -1;
		}
		String boundary = text.substring(0, lineEnd);
		int part = text.indexOf("filename=");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
		return end < 0 ? -1 : end - (start + 4);
	}

	private static Reply commitVideo(Request r) throws Exception {
		Map<String, String> f = form(r);
		Upload u = UPLOADS.get(String.valueOf(f.get("token")));
		if (u == null || u.bytes <= 0 || !String.valueOf(u.videoId).equals(f.get("videoId"))) {
			return Reply.json(map("Code", -1, "Status", 0));
		}
		u.committed = true;
		return Reply.json(map("Code", 0, "Status", 1));
	}

	/** Records a committed upload among the user's videos. */
	private static Reply addVideo(Request r) {
		String id = r.param("VideoID"), user = Core.user(r);
		Upload u = null;
		for (Upload each : UPLOADS.values()) {
			if (String.valueOf(each.videoId).equals(id)) {
				u = each;
			}
		}
		if (u == null || !u.committed || user == null) {
			return Reply.json(map("Status", 0, "Message", "no such committed video"));
		}
		synchronized (VIDEOS) {
			VIDEOS.add(map("VideoID", u.videoId, "UserID", user, "Title", u.title, "Description",
					String.valueOf(r.param("Description")), "Tag", String.valueOf(r.param("Tag")), "Duration",
					r.param("Duration")));
		}
		return Reply.json(map("Status", 1, "Message", "ok"));
	}
}
