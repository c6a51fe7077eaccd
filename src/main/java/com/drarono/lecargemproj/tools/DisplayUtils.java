/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.drarono.lecargemproj.tools;

import android.content.Context;

/**
 * Screen measures.
 */
public class DisplayUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
