/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves:
 * an analytics service is not rebuilt. It only counts the pages resumed and paused.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private static int resumed;

	/**
	 * Umeng records the page session for its analytics here; this stub only counts.
	 */
	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}
}
