package com.drarono.lecargemproj.request;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply type that turns the reply's JSON into its list itself. LeCarModelLoader makes one
 * instance, sets the reply's Status on it and hands the reply to parseJsonArray. By default the
 * reply's "Data" is read with gson into the class given to the constructor (the subclass itself
 * when none is given): each element when dataIsArray(), else the one object.
 */
public abstract class IData<T> {

	/**
	 * transient keeps gson from reading or writing these fields when a subclass is parsed as its
	 * own data class.
	 */
	private transient Class<T> dataClass;
	private transient int replyStatus;

	@SuppressWarnings("unchecked")
	public IData() {
		// In the no-arg form the subclass is its own data class, so each element of Data becomes a
		// new instance of it.
		this.dataClass = (Class<T>) getClass();
	}

	public IData(Class<T> dataClass) {
		this.dataClass = dataClass;
	}

	public List<T> parseJsonArray(JSONObject json) {
		List<T> list = new ArrayList<T>();
		Object data = json.opt("Data");
		Gson gson = new Gson();
		// An array Data is read only when dataIsArray is overridden to true. Otherwise an array, a
		// missing Data or a primitive gives an empty list. With dataIsArray true and a single
		// object, the list holds that one object.
		if (dataIsArray() && data instanceof JSONArray) {
			JSONArray array = (JSONArray) data;
			for (int i = 0; i < array.length(); i++) {
				list.add(gson.fromJson(array.opt(i).toString(), dataClass));
			}
		} else if (data instanceof JSONObject) {
			list.add(gson.fromJson(data.toString(), dataClass));
		}
		return list;
	}

	public boolean dataIsArray() {
		return false;
	}

	public int getStatus() {
		return replyStatus;
	}

	public void setStatus(int status) {
		this.replyStatus = status;
	}
}
