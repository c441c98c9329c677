/*
 * Static entry point: init stores the app key and, on its first successful call only, checks the
 * context and runs authentication; execute wraps a URL, method, parameters and callback in an
 * ApiRequest that a new RequestTask runs; the timeout methods pass through to HttpRequest.
 */
package com.baidu.apistore.sdk;

import android.app.Application;
import android.content.Context;

import com.baidu.apistore.sdk.internal.AuthInitializer;
import com.baidu.apistore.sdk.network.ApiRequest;
import com.baidu.apistore.sdk.network.ExecutorHolder;
import com.baidu.apistore.sdk.network.HttpRequest;
import com.baidu.apistore.sdk.network.Parameters;
import com.baidu.apistore.sdk.network.RequestTask;

public class ApiStoreSDK {
	private static String APP_KEY;
	private static boolean firstInit = true;
	public static final String GET = "GET";
	public static final String POST = "POST";

	public static void execute(String url, String method, Parameters params, ApiCallBack callBack) {
		ApiRequest request = new ApiRequest(url, method, params, callBack);
		RequestTask task = new RequestTask();
		try {
			task.executeOnExecutor(ExecutorHolder.getExecutor(),
					new ApiRequest[] { request });
		} catch (NoSuchMethodError e) {
			// Runs when executeOnExecutor is not found at runtime, so the task starts without the
			// shared executor.
			task.execute(new ApiRequest[] { request });
		}
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static int getConnectTimeout() {
		return HttpRequest.getConnectTimeout();
	}

	public static int getReadTimeout() {
		return HttpRequest.getReadTimeout();
	}

	public static boolean hasInit() {
		return !firstInit;
	}

	public static void init(Context context, String appKey) {
		// Stored on every call, and before the first-call block, because the bootstrap that
		// AuthInitializer runs reads it through getAppKey.
		APP_KEY = appKey;
		if (firstInit) {
			if (context == null) {
				throw new IllegalArgumentException("context can not be null");
			}
			if (!(context instanceof Application)) {
				throw new RuntimeException(
						"context must be an Application Context");
			}
			new AuthInitializer(context).authenticate();
		}
		// Reached only when nothing was thrown, so a failed first call leaves firstInit true and
		// the next init repeats the checks.
		firstInit = false;
		return;
	}

	public static void setConnectTimeout(int timeout) {
		HttpRequest.setConnectTimeout(timeout);
	}

	public static void setReadTimeout(int timeout) {
		HttpRequest.setReadTimeout(timeout);
	}
}
