/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves: called back with the
 * device's push token when push is enabled.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
