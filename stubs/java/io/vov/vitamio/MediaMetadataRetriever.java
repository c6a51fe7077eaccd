/*
 * Stand-in for Vitamio's MediaMetadataRetriever (not served by any registry): handed on to
 * Android's own android.media.MediaMetadataRetriever. Vitamio names metadata by string keys;
 * "duration" maps to Android's duration key.
 */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;

public class MediaMetadataRetriever {

	private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

	public MediaMetadataRetriever(Context context) {
	}

	/** A file path, or a network address (which Android takes with its request headers). */
	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		if (path.contains("://")) {
			retriever.setDataSource(path, new HashMap<String, String>());
		} else {
			retriever.setDataSource(path);
		}
	}

	public String extractMetadata(String keyCode) throws IllegalStateException {
		if ("duration".equals(keyCode)) {
			return retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
		}
		// Keys other than "duration" give null here; Vitamio reads other keys too.
		return null;
	}

	public Bitmap getFrameAtTime(long timeUs) {
		return retriever.getFrameAtTime(timeUs);
	}

	public void release() {
		try {
			retriever.release();
		} catch (IOException e) {
			// nothing left to free
		}
	}
}
