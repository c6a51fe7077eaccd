package com.drarono.lecargemproj.mode;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.drarono.lecargemproj.request.IData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A Volley request whose reply is parsed into a List of the given type: an IData type parses the
 * reply itself (IData.parseJsonArray, with the reply's Status set on it first); any other type
 * is read with gson, one element per entry of a JSON array reply, or the single object of an
 * object reply. The listener hears, on the main thread, the request's URL and the list, or
 * onErrorResponse when the request or the parsing failed.
 */
public class JsonModelRequest<T> extends Request<List<T>> {

	public interface ResponseListener<T> {
		void onResponse(String uri, List<T> data);

		void onErrorResponse();
	}

	private static final int TIMEOUT_MS = 10000;

	private final Class<T> clazz;
	private final byte[] body;
	private final ResponseListener<T> listener;

	public JsonModelRequest(int method, String url, Class<T> clazz, JSONObject body,
			final ResponseListener<T> listener) {
		// With a null listener, errors and replies are both dropped.
		super(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onErrorResponse();
				}
			}
		});
		this.clazz = clazz;
		// Encoded once as UTF-8 to match getBodyContentType. Null means no body, as for GET.
		this.body = body == null ? null : body.toString().getBytes(Charset.forName("UTF-8"));
		this.listener = listener;
		// Never cached, so every call goes to the network.
		setShouldCache(false);
		// 10 s timeout, 0 retries, backoff 1: one attempt only, so a POST is never sent twice.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return body;
	}

	@Override
	protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			// Charset from the reply headers, UTF-8 when none is given.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(parse(clazz, text), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> parse(Class<T> clazz, String text) throws Exception {
		text = text.trim();
		List<T> list = new ArrayList<T>();
		// An IData type needs a public no-argument constructor for newInstance. Status is set
		// before parseJsonArray so the parser can read it.
		if (IData.class.isAssignableFrom(clazz)) {
			JSONObject json = new JSONObject(text);
			IData<T> parser = (IData<T>) clazz.newInstance();
			parser.setStatus(json.optInt("Status"));
			List<T> parsed = parser.parseJsonArray(json);
			// A null result from the parser gives an empty list.
			if (parsed != null) {
				list.addAll(parsed);
			}
		} else if (text.startsWith("[")) {
			Gson gson = new Gson();
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add(gson.fromJson(array.get(i).toString(), clazz));
			}
		} else {
			new JSONObject(text); // a reply that is no JSON object is an error
			list.add(new Gson().fromJson(text, clazz));
		}
		return list;
	}

	@Override
	protected void deliverResponse(List<T> response) {
		if (listener != null) {
			// For GET this URL carries the query parameters.
			listener.onResponse(getUrl(), response);
		}
	}
}
