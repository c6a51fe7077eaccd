/*
 * Stand-in for the Vitamio media library (not served by any registry): its playing is handed on
 * to Android's own android.media.MediaPlayer, so there are no native codecs to unpack.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/** Vitamio answers whether its native libraries are unpacked; this stand-in has none to unpack. */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
