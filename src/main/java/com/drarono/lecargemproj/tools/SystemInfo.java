package com.drarono.lecargemproj.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the device the app runs on: its identifier (IMEI, or the Android id where the IMEI
 * can't be read) and whether it is the car's host unit, read once by init().
 */
public class SystemInfo {

	public static String IMEI = "";

	/** This app is the phone side; the car's host unit runs its own build. */
	private static boolean hostDevice = false;

	private final Context context;

	public SystemInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public void init() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			// no READ_PHONE_STATE or no IMEI on this device
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		IMEI = id == null ? "" : id;
	}

	public static boolean isHostDevice() {
		return hostDevice;
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
