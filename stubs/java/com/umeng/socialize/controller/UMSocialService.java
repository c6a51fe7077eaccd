/*
 * Stand-in for Umeng social (com.umeng.socialize.controller.UMSocialService), which no registry
 * serves: sharing and sign-in services are not rebuilt. A share is kept in this service's list
 * of posts (getPosts) and reported done; sign-in (doOauthVerify) returns the stand-in identity
 * of the platform (uid "<platform>-<IDENTITY>") and remembers it until deleteOauth.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {

	/** The user the stand-in signs in as; a test may set another. */
	public static String IDENTITY = "standin";

	/** One shared post: where it went, its text and image. */
	public static class Post {
		public final SHARE_MEDIA media;
		public final String content;
		public final Bitmap image;

		Post(SHARE_MEDIA media, String content, Bitmap image) {
			this.media = media;
			this.content = content;
			this.image = image;
		}
	}

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final List<Post> posts = new ArrayList<Post>();
	private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
	private String shareContent;
	private Bitmap shareImage;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public static class SocializeConfig {
		private final UMSsoHandler ssoHandler = new UMSsoHandler();

		/**
		 * requestCode is ignored, so every code gets the one handler, whereas Umeng gives the
		 * handler set up for that code, or null.
		 */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return ssoHandler;
		}
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareImage(Bitmap image) {
		this.shareImage = image;
	}

	public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		synchronized (posts) {
			posts.add(new Post(media, shareContent, shareImage));
		}
		if (listener != null) {
			listener.onComplete(media, 200, entity);
		}
	}

	public List<Post> getPosts() {
		synchronized (posts) {
			return new ArrayList<Post>(posts);
		}
	}

	public void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
		listener.onStart(media);
		authorized.add(media);
		Bundle value = new Bundle();
		value.putString("uid", uid(media));
		value.putString("access_token", "token-" + uid(media));
		listener.onComplete(value, media);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA media, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		if (!authorized.contains(media)) {
			listener.onComplete(-101, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid(media));
		info.put("screen_name", IDENTITY);
		info.put("profile_image_url", "");
		listener.onComplete(200, info);
	}

	public void deleteOauth(Context context, SHARE_MEDIA media, SocializeListeners.SocializeClientListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		boolean removed = authorized.remove(media);
		if (listener != null) {
			listener.onComplete(removed ? 200 : -101, entity);
		}
	}

	private static String uid(SHARE_MEDIA media) {
		return media.name().toLowerCase() + "-" + IDENTITY;
	}
}
