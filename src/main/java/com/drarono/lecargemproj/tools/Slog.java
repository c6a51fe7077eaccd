package com.drarono.lecargemproj.tools;

import android.util.Log;

/**
 * The app's log helper: android.util.Log with a default tag and printf-style arguments.
 */
public class Slog {

	private static final String TAG = "LeCar";

	private static String format(String msg, Object... args) {
		return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
	}

	public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void i(String tag, String msg, Object... args) { Log.i(tag, format(msg, args)); }

	public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void d(String tag, String msg, Object... args) { Log.d(tag, format(msg, args)); }

	public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }
	public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

	public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void e(String tag, String msg, Object... args) { Log.e(tag, format(msg, args)); }
	public static void e(String tag, String msg, Throwable tr) { Log.e(tag, String.valueOf(msg), tr); }
}
