/*
 * Logs under one shared tag through android.util.Log, but only while SdkConfig.debugEnabled is
 * true. Each method returns Log's result, or -1 when logging is off.
 */
package com.baidu.apistore.sdk.util;

import android.util.Log;

import com.baidu.apistore.sdk.SdkConfig;

/**
 * 简易日志打印
 * 
 * 
 */
public final class LogUtil {

    /**
     * Public and non-final, so a change affects every later message.
     */
    public static String TAG = "ApiStoreSDK";

    public static int debug(String msg) {
        if (SdkConfig.debugEnabled) {
            return Log.d(TAG, msg);
        }
        return -1;
    }

    public static int info(String msg) {
        if (SdkConfig.debugEnabled) {
            return Log.i(TAG, msg);
        }
        return -1;
    }

    public static int warn(String msg) {
        if (SdkConfig.debugEnabled) {
            return Log.w(TAG, msg);
        }
        return -1;
    }

    public static int error(String msg) {
        if (SdkConfig.debugEnabled) {
            return Log.e(TAG, msg);
        }
        return -1;
    }
}
