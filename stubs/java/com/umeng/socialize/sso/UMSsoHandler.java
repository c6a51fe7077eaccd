/*
 * Stand-in for Umeng social (com.umeng.socialize.sso.UMSsoHandler), which no registry serves:
 * takes the result of a platform's sign-in screen; the stand-in signs in without one, so a
 * result only is noted.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	private int lastRequestCode;

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
	}
}
