/*
 * Sends HTTP GET or POST requests on a shared background thread pool and reports the outcome
 * through a RequestListener callback. request wraps its arguments in a Request runnable and
 * returns at once. For GET, the parameters are URL-encoded into the query string. For POST, they
 * are sent as a JSON object body built by buildJsonObject. Only the first line of the response is
 * delivered, and any exception during building, connecting or I/O reaches onError instead.
 */
package com.drarono.audio.server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class NetWork {
	public static final String TAG = "NetWork";
	/**
	 * The cached pool makes threads on demand and reuses idle ones; being static, it is shared by
	 * every NetWork instance.
	 */
	private static ExecutorService exec = Executors.newCachedThreadPool();

	public enum METHOD {
		GET, POST
	}

	public void request(String url, METHOD method,
			HashMap<String, Object> params, RequestListener listener) {
		// The listener is later called on a pool thread, never on the caller's thread.
		Request request = new Request(url, method, params, listener);
		exec.execute(request);
	}

	private class Request implements Runnable {
		private String requestUrl;
		private HashMap<String, Object> params;
		private RequestListener requestListener;
		private METHOD method;

		public Request(String requestUrl, METHOD method,
				HashMap<String, Object> params, RequestListener requestListener) {
			super();
			this.requestUrl = requestUrl;
			this.params = params;
			this.requestListener = requestListener;
			this.method = method;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			BufferedReader reader = null;
			try {
				if (method == METHOD.GET) {
					// params is dereferenced directly, so a null map ends in onError through the
					// catch below; an empty map leaves the URL unchanged.
					if (params.size() > 0) {
						StringBuilder sb = new StringBuilder(requestUrl);
						sb.append("?");
						for (String key : params.keySet()) {
							String value = URLEncoder.encode(String
									.valueOf(params.get(key)), "UTF-8");
							sb.append(key + "=" + value);
							sb.append("&");
						}
						// Example: {a=1, b="x y"} gives "url?a=1&b=x+y&" (order follows HashMap
						// iteration), then the trailing '&' is removed.
						sb.deleteCharAt(sb.lastIndexOf("&"));
						requestUrl = sb.toString();
						Log.i(TAG, requestUrl);
					}
				}

				URL url = new URL(requestUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod(method.name());
				if (method == METHOD.POST) {
					// getOutputStream throws unless doOutput is set first.
					conn.setDoOutput(true);
				}

				conn.setUseCaches(false);
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/json");
				if (method == METHOD.POST) {
					if (params.size() > 0) {
						String body = buildJsonObject(
								params).toString();
						// Content-Length uses the same getBytes() conversion as the write below,
						// so the header matches the bytes sent.
						conn.setRequestProperty("Content-Length",
								String.valueOf(body.getBytes().length));
						DataOutputStream os = new DataOutputStream(
								conn.getOutputStream());
						os.write(body.getBytes());
						os.flush();
						os.close();
					}
				}
				// For HTTP error statuses this throws an IOException, which lands in onError.
				InputStream is = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				// only the first line of the response is delivered
				String line = reader.readLine();
				// An empty body triggers neither callback.
				if (line != null) {
					requestListener.onResponse(line);
				}

			} catch (Exception e) {
				// An exception thrown by onResponse itself also lands here, so onError can follow
				// onResponse.
				requestListener.onError(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Returns null, not an empty object, for a null or empty map; POST calls this only with a
	 * non-empty map. A put that throws is logged and skipped, so that key is missing from the
	 * result.
	 */
	public static JSONObject buildJsonObject(Map<String, Object> nameValuePairs) {
		JSONObject jsonObject = null;
		if (nameValuePairs != null && nameValuePairs.size() > 0) {
			jsonObject = new JSONObject();
			for (String key : nameValuePairs.keySet()) {
				try {
					jsonObject.put(key, nameValuePairs.get(key));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return jsonObject;
	}

	public interface RequestListener {
		void onResponse(String response);

		void onError(Exception e);
	}

}
