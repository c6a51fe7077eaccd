package com.drarono.lecargemproj.tools;

import android.content.Context;
import android.os.Build;

import com.drarono.lecargemproj.request.Params;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters every backend request starts from. Each getter returns a fresh map or list,
 * so callers may add to it.
 */
public class ParametersUtil {

	/** The app key of the signed user API; a placeholder, the real key is not in this source. */
	public static final String APP_KEY = "APP_KEY_PLACEHOLDER";
	public static final String API_VERSION = "1.0";
	/** Platform code of this (phone) app in the backend's requests. */
	public static final String PLATFORM = "2";

	private static ParametersUtil instance;

	private ParametersUtil() {
	}

	public static synchronized ParametersUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ParametersUtil();
		}
		return instance;
	}

	/** The logged-in user and the device: UserID, UserName, DeviceId, Platform, Token. */
	public static Map<String, Object> getBaseParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", UserStatus.USERID);
		params.put("UserName", UserStatus.USERNAME);
		params.put("DeviceId", SystemInfo.IMEI);
		params.put("Platform", PLATFORM);
		params.put("Token", UserStatus.TOKEN);
		return params;
	}

	/** The phone's make, model and system, for logs and feedback. */
	public static Map<String, Object> getBaseMobileInfoParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MobileBrand", Build.BRAND);
		params.put("MobileModel", Build.MODEL);
		params.put("MobileSystem", "Android " + Build.VERSION.RELEASE);
		params.put("IMEI", SystemInfo.IMEI);
		return params;
	}

	/** The base parameters naming the user whose own items are asked for. */
	public static Map<String, Object> getUserInfo() {
		Map<String, Object> params = getBaseParams();
		params.put("UserId", UserStatus.USERID);
		return params;
	}

	/** The request for the voice server's address: the base parameters and the device. */
	public HashMap<String, Object> getHostIPAndPortRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>(getBaseParams());
		params.put("IMEI", SystemInfo.IMEI);
		return params;
	}

	/** timestamp (seconds), app_key and v of the signed user API. */
	public static ArrayList<Params> getBitAutoBaseParams() {
		ArrayList<Params> params = new ArrayList<Params>();
		params.add(new Params("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new Params("app_key", APP_KEY));
		params.add(new Params("v", API_VERSION));
		return params;
	}

	/**
	 * The sign of a signed request: the MD5 (lower-case hex) of its key/value pairs, sorted by
	 * key and joined as key1value1key2value2...; a "sign" entry already present is left out.
	 */
	public static String getBitAutoSign(ArrayList<Params> params) {
		List<Params> sorted = new ArrayList<Params>();
		for (Params p : params) {
			if (!"sign".equals(p.getKey())) {
				sorted.add(p);
			}
		}
		Collections.sort(sorted, new Comparator<Params>() {
			@Override
			public int compare(Params a, Params b) {
				return a.getKey().compareTo(b.getKey());
			}
		});
		StringBuilder sb = new StringBuilder();
		for (Params p : sorted) {
			sb.append(p.getKey()).append(p.getValue() == null ? "" : p.getValue());
		}
		return md5(sb.toString());
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
