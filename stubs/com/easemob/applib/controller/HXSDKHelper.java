// Stand-in for Easemob's HXSDKHelper: the chat sign-in state, kept in memory.
package com.easemob.applib.controller;

import com.easemob.EMCallBack;

public class HXSDKHelper {
	private static HXSDKHelper instance = new HXSDKHelper();
	private boolean loggedIn = true;

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return loggedIn;
	}

	/**
	 * Succeeds at once, without the chat server.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		loggedIn = false;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
