package com.drarono.lecargemproj.tools;

/**
 * Formats of times shown by the players.
 */
public class FormatUtil {

	/** Seconds as mm:ss, or hh:mm:ss from one hour on. */
	public static String formatSeconds(long seconds) {
		// For example, 3725 gives 01:02:05 and 125 gives 02:05.
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}
