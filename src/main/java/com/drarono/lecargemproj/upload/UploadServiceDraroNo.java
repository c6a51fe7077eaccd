package com.drarono.lecargemproj.upload;

import android.content.Context;

/**
 * Holds the app's one UploadManger, so that every screen posts its uploads through the same one.
 */
public class UploadServiceDraroNo {
	private static UploadManger uploadManager;

	public static synchronized UploadManger getUploadManager(Context context) {
		if (uploadManager == null) {
			uploadManager = new UploadManger(context.getApplicationContext());
		}
		return uploadManager;
	}
}
