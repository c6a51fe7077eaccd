/*
 * Checks LeCarModelLoader against a local HttpServer started fresh for each test on a free port:
 * POST bodies carry the parameters as JSON, GET puts them in the query, replies are parsed into
 * the listener's list, and a failing request reaches onErrorResponse. The server handler records
 * the last method and body in fields that the test thread reads once the Heard listener reports
 * done. Heard also records whether the callback ran on the main looper.
 */
package com.drarono.lecargemproj.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarono.lecargemproj.StandInServers;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.request.IData;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loader every screen talks to the backend through. */
@RunWith(RobolectricTestRunner.class)
public class LeCarModelLoaderTest {

	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, hence volatile.
	 */
	private volatile String lastBody, lastMethod;

	/** A tiny backend: /echo answers Status 1 and the request's "Name"; /videos a Data array; /broken 500. */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url() reads the chosen one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			lastMethod = ex.getRequestMethod();
			lastBody = read(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			String reply;
			int code = 200;
			try {
				if (path.equals("/echo")) {
					// An empty body means a GET, so the query string is echoed instead, e.g.
					// "id=7".
					String name = lastBody.isEmpty() ? ex.getRequestURI().getQuery() : new JSONObject(lastBody).getString("Name");
					reply = new JSONObject().put("Status", 1).put("Message", name).toString();
				} else if (path.equals("/videos")) {
					reply = "{\"Status\":1,\"Data\":[{\"ImageUrl\":\"i1\",\"PageUrl\":\"p1\",\"Title\":\"one\",\"Ordering\":2},"
							+ "{\"ImageUrl\":\"i2\",\"PageUrl\":\"p2\",\"Title\":\"two\",\"Ordering\":1}]}";
				} else {
					code = 500;
					reply = "oops";
				}
			} catch (Exception e) {
				// A body that is not JSON, or that lacks Name, ends here as a 400 carrying the
				// exception text.
				code = 400;
				reply = e.toString();
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			// Uses the byte length, not the character count, since UTF-8 text such as the Chinese
			// name takes more bytes than characters.
			ex.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Collects what the listener hears. */
	static class Heard<T> implements JsonModelRequest.ResponseListener<T> {
		/**
		 * Volatile because the callback thread and the polling test thread may differ.
		 */
		volatile String uri;
		volatile List<T> data;
		volatile boolean error;
		volatile boolean onMain;

		@Override
		public void onResponse(String uri, List<T> data) {
			// Records the calling thread so tests can check that callbacks arrive on the main
			// looper.
			onMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
			this.uri = uri;
			this.data = data;
		}

		@Override
		public void onErrorResponse() {
			onMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
			error = true;
		}

		/**
		 * Polled by waitUntil; either outcome ends the wait.
		 */
		boolean done() {
			return data != null || error;
		}
	}

	@Test
	public void postsJsonAndParsesTheReplyWithTheUrlAsUri() throws Exception {
		LeCarModelLoader loader = LeCarModelLoader.getInstance(RuntimeEnvironment.getApplication());
		// Starts from the shared base parameters and adds Name, which /echo sends back as Message.
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("Name", "车友");
		Heard<Result> heard = new Heard<>();
		loader.addRequest(Result.class, url("/echo"), params, heard);
		StandInServers.waitUntil(heard::done, 10000);

		assertEquals("POST", lastMethod);
		assertEquals("车友", new JSONObject(lastBody).getString("Name"));
		// For a POST the listener's uri is the request URL exactly as given.
		assertEquals(url("/echo"), heard.uri);
		assertTrue(heard.onMain);
		assertEquals(1, heard.data.size());
		assertEquals(1, heard.data.get(0).getStatus());
		assertEquals("车友", heard.data.get(0).getMessage());
		// A plain Result reply with no Data parses with getData null.
		assertNull(heard.data.get(0).getData());
	}

	@Test
	public void getPutsTheParametersInTheQuery() throws Exception {
		Heard<Result> heard = new Heard<>();
		LeCarModelLoader.getInstance(RuntimeEnvironment.getApplication()).addRequestWithGet(Result.class,
				url("/echo"), java.util.Collections.singletonMap("id", 7), heard);
		StandInServers.waitUntil(heard::done, 10000);
		assertEquals("GET", lastMethod);
		assertEquals("id=7", heard.data.get(0).getMessage());
		// For a GET the uri includes the built query: url("/echo") + "?id=7".
		assertEquals(url("/echo") + "?id=7", heard.uri);
	}

	/** A reply type whose entries are the elements of the reply's Data array. */
	public static class Video extends IData<Video> {
		/**
		 * Maps the reply's Title key onto this field.
		 */
		@com.google.gson.annotations.SerializedName("Title")
		String title;

		public Video() {
			super(Video.class);
		}

		@Override
		public boolean dataIsArray() {
			return true;
		}
	}

	@Test
	public void anIDataTypeParsesTheReplyItself() throws Exception {
		Heard<Video> heard = new Heard<>();
		LeCarModelLoader.getInstance(RuntimeEnvironment.getApplication()).addRequest(Video.class,
				url("/videos"), new JSONObject(), heard);
		StandInServers.waitUntil(heard::done, 10000);
		// Entries keep the array's order, "one" then "two", although their Ordering values are 2
		// and 1.
		assertEquals(2, heard.data.size());
		assertEquals("one", heard.data.get(0).title);
		assertEquals("two", heard.data.get(1).title);
	}

	@Test
	public void aFailedRequestReportsAnError() throws Exception {
		Heard<Result> heard = new Heard<>();
		LeCarModelLoader.getInstance(RuntimeEnvironment.getApplication()).addRequest(Result.class,
				url("/broken"), new JSONObject(), heard);
		StandInServers.waitUntil(heard::done, 10000);
		// A 500 reply reaches onErrorResponse, still on the main thread, and no data arrives.
		assertTrue(heard.error);
		assertTrue(heard.onMain);
		assertNull(heard.data);
	}
}
