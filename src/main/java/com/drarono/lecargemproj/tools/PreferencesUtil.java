package com.drarono.lecargemproj.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store for the logged-in user and the activity log dates. Every instance,
 * whether made with a context or taken from getCurrentInstance() after init(), reads and writes
 * the same preferences file.
 */
public class PreferencesUtil {

	public static final String FILE_NAME = "user_info";

	private static final PreferencesUtil current = new PreferencesUtil();

	private SharedPreferences preferences;

	private PreferencesUtil() {
	}

	public PreferencesUtil(Context context) {
		init(context);
	}

	public static PreferencesUtil getCurrentInstance() {
		return current;
	}

	public void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/** Returns the stored string, or "" when there is none. */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void save(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void delete(String key) {
		preferences.edit().remove(key).commit();
	}
}
