/*
 * Stand-in for Umeng social (com.umeng.socialize.bean.SHARE_MEDIA), which no registry serves:
 * the platforms the app shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only five platforms here; Umeng's SHARE_MEDIA lists many more.
	 */
	SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
