/*
 * Stand-in for LitePal (org.litepal.LitePalApplication), which no registry serves: the app
 * extends it only as its Application; it keeps the application's context at hand.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context context;

	public LitePalApplication() {
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
