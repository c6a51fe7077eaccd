package com.drarono.lecargemproj.constants;

import android.os.Environment;

/**
 * Where the app keeps its files: a folder of the app under the external storage, with the
 * pictures and videos saved from the recorder in folders of their own. Each path ends in "/".
 */
public class FileConfig {

	public static class StorageDir {
		/**
		 * Resolved once, when the class loads; the other paths are built on it.
		 */
		public static final String SD_BASIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.drarono.lecargemproj/files/";
		public static final String SD_PIC_ROOT_PATH = SD_BASIC_PATH + "Pictures/";
		public static final String SD_VIDEO_ROOT_PATH = SD_BASIC_PATH + "Videos/";
	}
}
