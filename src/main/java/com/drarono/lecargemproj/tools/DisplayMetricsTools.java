package com.drarono.lecargemproj.tools;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current screen.
 */
public class DisplayMetricsTools {

	public static int dip2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest, e.g. 3 dp at density 1.5 is 4.5, plus 0.5, giving 5.
		return (int) (dip * scale + 0.5f);
	}
}
