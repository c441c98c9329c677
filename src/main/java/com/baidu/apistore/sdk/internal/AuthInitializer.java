/*
 * Prepares and records the identity used for authentication. The constructor runs SdkBootstrap,
 * which reads the telephony device id and checks the app key, and it also hands the context to
 * NetworkChecker. authenticate then fills the shared AuthManager and marks it initialized.
 */
package com.baidu.apistore.sdk.internal;

import android.content.Context;

import com.baidu.appinfo.DeviceIdProvider;
import com.baidu.apistore.sdk.util.LogUtil;

public final class AuthInitializer {
	private Context context;

	public AuthInitializer(Context context) {
		this.context = context;

		/**
		 * SdkBootstrap
		 * 
		 * SDK启动引导,初始化设备id并检查apikey
		 */
		SdkBootstrap.init(context);
		NetworkChecker.context = context;
	}

	/**
	 * Does its work only while AuthManager's state is 0, so repeated calls keep the first values.
	 */
	public final void authenticate() {
		// 如果没有验证过才做验证
		if (AuthManager.getInstance().getState() == 0) {
			// 获取deviceID
			String deviceId = DeviceIdProvider.getDeviceId(this.context);

			// The IMEI comes from the value SdkBootstrap read in the constructor, so the
			// constructor must already have run.
			AuthManager.getInstance().cuid = deviceId;
			LogUtil.debug("" + deviceId);

			// 设置IMEI
			AuthManager.getInstance().setImei(SdkBootstrap.getDeviceId());
			AuthManager.getInstance().setAuthToken("");
			// 输入参数完毕，标记验证成功
			AuthManager.getInstance().markInitialized();
		}
	}
}
