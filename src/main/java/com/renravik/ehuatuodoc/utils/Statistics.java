/*
 * Logs one registration under the tag "statistics" with an MMddHHmmss timestamp.
 */
package com.renravik.ehuatuodoc.utils;

import android.util.Log;

/**
 * 统计
 * 
 */
public class Statistics {

	/** 记录一次注册（只写日志，没有统计接口） */
	public static void logRegister() {
		Log.i("statistics", "register " + Constant.SDF.format(new java.util.Date()));
	}
}
