/*
 * Wraps the system TelephonyManager to read the device id.
 */
package com.baidu.apistore.sdk.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

final class TelephonyHelper {
	private TelephonyManager telephonyManager;
	Context context;

	protected TelephonyHelper(Context context) {
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.context = context;
	}

	protected final String getDeviceId() {
		String imei = null;
		// If the platform throws SecurityException instead of returning the id, null is returned.
		try {
			imei = this.telephonyManager.getDeviceId();
		} catch (SecurityException e) {
		}
		return imei;
	}
}
