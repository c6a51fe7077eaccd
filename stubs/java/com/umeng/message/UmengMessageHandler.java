/*
 * Stand-in for Umeng push (com.umeng.message.UmengMessageHandler), which no registry serves:
 * a message is a custom message (handed to dealWithCustomMessage) or a notification.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void handleMessage(Context context, UMessage message) {
		if (UMessage.DISPLAY_TYPE_CUSTOM.equals(message.display_type)) {
			dealWithCustomMessage(context, message);
		} else {
			dealWithNotificationMessage(context, message);
		}
	}

	public void dealWithCustomMessage(Context context, UMessage message) {
	}

	/**
	 * Umeng shows the notification here; this stub shows nothing.
	 */
	public void dealWithNotificationMessage(Context context, UMessage message) {
	}
}
