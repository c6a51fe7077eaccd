/*
 * Stand-in servers, run in a JVM of their own: the car recorder (ports 8888, 8090, 8080) and the
 * app's backend (every backend host name maps to this machine through stubs/hosts; port 80, and
 * 443 with the self-signed key stubs/standins.p12). Each part of the app registers its
 * endpoints in a class of this package; the state they keep is in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

	/** Where an endpoint is served: the backend (ports 80 and 443) or a port of the recorder. */
	public static final String BACKEND = "backend", DEVICE = "8888", DEVICE_HTTPD = "8090", DEVICE_FILES = "8080";

	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method, path, host;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final byte[] body;

		Request(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			host = ex.getRequestHeaders().getFirst("Host");
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
			body = readAll(ex.getRequestBody());
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The JSON body, or an empty object when there is none. */
		public JsonObject json() {
			String t = text().trim();
			return t.startsWith("{") ? JsonParser.parseString(t).getAsJsonObject() : new JsonObject();
		}

		/** A value from the query, else from the JSON body (also inside its {@code Data} object). */
		public String param(String name) {
			if (query.containsKey(name)) {
				return query.get(name);
			}
			JsonObject o = json();
			if (o.has("Data") && o.get("Data").isJsonObject() && o.getAsJsonObject("Data").has(name)) {
				o = o.getAsJsonObject("Data");
			}
			return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
		}
	}

	public static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		public Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		public static Reply json(Object o) {
			return text(o instanceof String ? (String) o : GSON.toJson(o), "application/json; charset=utf-8");
		}

		public static Reply text(String s, String type) {
			return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply status(int code) {
			return new Reply(code, "text/plain", new byte[0]);
		}
	}

	public static final Gson GSON = new Gson();

	private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

	/** Serves {@code path} (a trailing {@code *} serves every path below it) at {@code where}. */
	public static void on(String where, String path, Handler handler) {
		ROUTES.put(where + " " + path, handler);
	}

	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static String decode(String s) throws Exception {
		return URLDecoder.decode(s, "UTF-8");
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Handler find(String where, String path) {
		Handler h = ROUTES.get(where + " " + path);
		String best = null;
		for (String key : ROUTES.keySet()) {
			if (h == null && key.endsWith("*") && (where + " " + path).startsWith(key.substring(0, key.length() - 1))
					&& (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return h != null ? h : best == null ? null : ROUTES.get(best);
	}

	private static void serve(HttpServer server, String where) {
		server.createContext("/", ex -> {
			try {
				Request request = new Request(ex);
				Handler h = find(where, request.path);
				Reply reply = h == null ? Reply.status(404) : h.handle(request);
				ex.getResponseHeaders().set("Content-Type", reply.type);
				ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply.body);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws Exception {
		Core.register();
		Account.register();
		Recorder.register();
		Settings.register();
		Channels.register();
		Voice.register();
		Radio.register();
		Plaza.register();

		String[][] ports = {{"80", BACKEND}, {DEVICE, DEVICE}, {DEVICE_HTTPD, DEVICE_HTTPD}, {DEVICE_FILES, DEVICE_FILES}};
		for (String[] p : ports) {
			serve(HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(p[0])), 50), p[1]);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/standins.p12")) {
			ks.load(in, "standins".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standins".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		serve(https, BACKEND);
		Voice.start();
		System.out.println("stand-ins ready");
	}
}
