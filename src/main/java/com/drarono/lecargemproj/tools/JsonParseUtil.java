package com.drarono.lecargemproj.tools;

import com.drarono.lecargemproj.request.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Builds the JSON body of a request from its parameter map. Nested maps become objects, lists
 * become arrays, and a request.Params becomes {"Key": key, "Value": value}.
 */
public class JsonParseUtil {

	public static JSONObject beanParseToString(Map<String, ?> map) {
		return buildJsonObject(map);
	}

	public static JSONObject buildJsonObject(Map<String, ?> map) {
		JSONObject json = new JSONObject();
		if (map == null) {
			return json;
		}
		try {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				json.put(entry.getKey(), toJson(entry.getValue()));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	private static Object toJson(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Params) {
			Params p = (Params) value;
			JSONObject o = new JSONObject();
			o.put("Key", p.getKey());
			o.put("Value", p.getValue() == null ? JSONObject.NULL : p.getValue());
			return o;
		}
		if (value instanceof Map) {
			return buildJsonObject((Map<String, ?>) value);
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJson(item));
			}
			return array;
		}
		if (value.getClass().isArray() && value instanceof Object[]) {
			JSONArray array = new JSONArray();
			for (Object item : (Object[]) value) {
				array.put(toJson(item));
			}
			return array;
		}
		return value;
	}
}
