package com.drarono.lecargemproj.tools;

import android.content.Context;

/**
 * The logged-in user as the whole app sees it, reloaded from what login saves through
 * PreferencesUtil (UserID, UserName, Avatar, Phone). TOKEN is the push registration token.
 */
public class UserStatus {

	public static boolean ISLOGIN = false;
	public static int USERID = 0;
	public static String USERNAME = "";
	public static String AVATAR = "";
	public static String PHONE = "";
	public static String TOKEN = "";

	public static void refreshLoginStatus(Context context) {
		PreferencesUtil preferences = new PreferencesUtil(context);
		USERID = preferences.getInt("UserID", 0);
		USERNAME = preferences.getString("UserName");
		AVATAR = preferences.getString("Avatar");
		PHONE = preferences.getString("Phone");
		ISLOGIN = USERID > 0;
	}
}
