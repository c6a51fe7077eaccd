package com.drarono.lecargemproj.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Facts about the device the app runs on: its identifier (IMEI, or the Android id where the IMEI
 * can't be read) and whether it is the car's host unit, read once by init().
 */
public class SystemInfo {

	public static String IMEI = "";

	/**
	 * Whether this is the car's host unit rather than a phone: the unit is where the voice service
	 * that VoiceMessage binds (com.drarono.voice) is installed.
	 */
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
		Intent voice = new Intent("action.service.voiceservice").setPackage("com.drarono.voice");
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(voice, 0);
		hostDevice = found != null && !found.isEmpty();
	}

	public static boolean isHostDevice() {
		return hostDevice;
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
