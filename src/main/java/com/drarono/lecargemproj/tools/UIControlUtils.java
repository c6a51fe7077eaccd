package com.drarono.lecargemproj.tools;

/**
 * Text shaping for list and title views.
 */
public class UIControlUtils {

	public static class TextFormatUtils {

		/** Longest channel name shown in full; longer names are cut and end in "...". */
		public static final int MAX_CHANNEL_NAME = 10;

		public static String getFormatChannelName(String name) {
			if (name == null) {
				return "";
			}
			name = name.trim();
			return name.length() > MAX_CHANNEL_NAME ? name.substring(0, MAX_CHANNEL_NAME) + "..." : name;
		}

		/** A video file's name as a title: the path and the extension dropped. */
		public static String getFormatVideoName(String fileName) {
			if (fileName == null) {
				return "";
			}
			String name = fileName.substring(fileName.lastIndexOf('/') + 1);
			int dot = name.lastIndexOf('.');
			return dot > 0 ? name.substring(0, dot) : name;
		}
	}
}
