/*
 * Reports whether the device has a connected active network. It reads a package-level static
 * context that must be set first; until then it always reports false.
 */
package com.baidu.apistore.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
	static Context context;

	public static boolean isNetworkAvailable() {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
