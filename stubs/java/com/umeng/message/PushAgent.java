/*
 * Stand-in for Umeng push (com.umeng.message.PushAgent), which no registry serves: a push service
 * is not rebuilt. enable() hands out a token made on this device; the message handler the app
 * registers is kept so that the host side of a run or a test can deliver a message to it
 * (deliver(UMessage)), which is how a push reaches the app here.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private Context context;
	private UmengMessageHandler messageHandler;
	private boolean enabled;
	private boolean debugMode;
	private String registrationId;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		instance.context = context.getApplicationContext(); // the application of this run
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void enable() {
		enable(null);
	}

	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		if (callback != null) {
			callback.onRegistered(registrationId);
		}
	}

	/**
	 * Umeng reports the app start to its push service here; this stub does nothing.
	 */
	public void onAppStart() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	/** Hands a pushed message to the registered handler, as the push service would. */
	public void deliver(UMessage message) {
		if (messageHandler != null) {
			messageHandler.handleMessage(context, message);
		}
	}
}
