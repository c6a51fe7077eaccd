package com.drarono.lecargemproj.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.drarono.lecargemproj.constants.RecorderConfig;

/**
 * The phone's network state: online or not, its type, and whether it is on the recorder's
 * hotspot (WiFi whose DHCP gateway is RecorderConfig.IP, the same check BaseActivity makes).
 */
public class NetworkUtils {

	public static final int TYPE_NONE = -1;

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isLinkRecorder(Context context) {
		if (!isWifi(context)) {
			return false;
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		return dhcp != null && RecorderConfig.IP.equalsIgnoreCase(formatIp(dhcp.gateway));
	}

	/** DhcpInfo holds addresses with the first octet in the lowest byte. */
	static String formatIp(int addr) {
		return (addr & 0xff) + "." + ((addr >>> 8) & 0xff) + "." + ((addr >>> 16) & 0xff) + "."
				+ ((addr >>> 24) & 0xff);
	}

	/** ConnectivityManager's type of the active network, or TYPE_NONE when offline. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() ? info.getType() : TYPE_NONE;
	}

	public static String getNetworkStringByType(int type) {
		switch (type) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "MOBILE";
		case TYPE_NONE:
			return "NONE";
		default:
			return "OTHER(" + type + ")";
		}
	}
}
