/*
 * Stand-in for Umeng push (com.umeng.message.entity.UMessage), which no registry serves: a pushed
 * message as JSON, {"display_type": "custom"|"notification", "body": {"title", "text",
 * "custom"}, "extra": {...}}.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public static final String DISPLAY_TYPE_CUSTOM = "custom";
	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

	public String display_type;
	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	private final JSONObject raw;

	/**
	 * Reads only display_type, title, text, custom and extra; Umeng's UMessage also fills fields
	 * such as msg_id, ticker and after_open.
	 */
	public UMessage(JSONObject raw) throws JSONException {
		this.raw = raw;
		display_type = raw.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
		JSONObject body = raw.optJSONObject("body");
		if (body != null) {
			title = body.optString("title", null);
			text = body.optString("text", null);
			custom = body.optString("custom", null);
		}
		JSONObject ex = raw.optJSONObject("extra");
		if (ex != null) {
			for (Iterator<String> keys = ex.keys(); keys.hasNext();) {
				String k = keys.next();
				extra.put(k, ex.getString(k));
			}
		}
	}

	public JSONObject getRaw() {
		return raw;
	}

	@Override
	public String toString() {
		return raw.toString();
	}
}
