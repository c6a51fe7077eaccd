/*
 * Keeps one Volley queue for the process and wraps each call in a JsonModelRequest. The map form
 * of addRequest turns the parameters into a JSON object first, and addRequestWithGet moves them
 * into the URL instead.
 */
package com.drarono.lecargemproj.mode;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarono.lecargemproj.tools.JsonParseUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the app's backend requests on one Volley queue: POST with a JSON body, or GET with the
 * parameters in the query. Replies arrive, parsed, through JsonModelRequest.ResponseListener.
 */
public class LeCarModelLoader {

	private static LeCarModelLoader instance;

	private final RequestQueue queue;

	private LeCarModelLoader(Context context) {
		// The application context keeps the queue from holding on to the Activity that first asked
		// for it.
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized LeCarModelLoader getInstance(Context context) {
		if (instance == null) {
			instance = new LeCarModelLoader(context);
		}
		return instance;
	}

	public <T> void addRequest(Class<T> clazz, String url, Map<String, ?> params,
			JsonModelRequest.ResponseListener<T> listener) {
		addRequest(clazz, url, JsonParseUtil.buildJsonObject(params), listener);
	}

	public <T> void addRequest(Class<T> clazz, String url, JSONObject params,
			JsonModelRequest.ResponseListener<T> listener) {
		// A null JSON object is sent as {}, so every POST carries a body.
		queue.add(new JsonModelRequest<T>(Request.Method.POST, url, clazz,
				params == null ? new JSONObject() : params, listener));
	}

	public <T> void addRequestWithGet(Class<T> clazz, String url, Map<String, ?> params,
			JsonModelRequest.ResponseListener<T> listener) {
		if (params != null && !params.isEmpty()) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, ?> e : params.entrySet()) {
				builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
			}
			url = builder.build().toString();
		}
		queue.add(new JsonModelRequest<T>(Request.Method.GET, url, clazz, null, listener));
	}
}
