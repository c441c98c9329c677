/*
 * Reads the telephony device id into static state for AuthInitializer and checks that an app key
 * has been set.
 */
package com.baidu.apistore.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.error.MissingApiKeyException;

final class SdkBootstrap {
	private static String deviceId;
	private static TelephonyHelper deviceReader;

	protected static String getDeviceId() {
		return deviceId;
	}

	protected static void init(Context context) {
		deviceReader = new TelephonyHelper(context);
		deviceId = deviceReader.getDeviceId();

		// A missing key only prints a stack trace, and init still completes.
		if (TextUtils.isEmpty(ApiStoreSDK.getAppKey())) {
			try {
				throw new MissingApiKeyException();
			} catch (MissingApiKeyException e) {
				e.printStackTrace();
			}
		}
	}
}
