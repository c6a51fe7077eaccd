/*
 * Stand-in for Umeng social (com.umeng.socialize.controller.listener.SocializeListeners), which no
 * registry serves: the callbacks of sharing, of removing a sign-in, of signing in and of reading
 * the signed-in user's profile. Status/eCode 200 means done.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity);
	}

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA media);

		/** value holds "uid" and "access_token". */
		void onComplete(Bundle value, SHARE_MEDIA media);

		void onError(Exception e, SHARE_MEDIA media);

		void onCancel(SHARE_MEDIA media);
	}

	public interface UMDataListener {
		void onStart();

		/** info holds "uid", "screen_name" and "profile_image_url". */
		void onComplete(int status, Map<String, Object> info);
	}
}
