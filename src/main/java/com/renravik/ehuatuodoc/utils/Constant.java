/*
 * Shared static settings: the SMS countdown length, a download folder under external storage, a
 * timestamp format for notification ids, a synchronized map of downloads in progress and a
 * notification manager slot.
 */
package com.renravik.ehuatuodoc.utils;

import android.app.NotificationManager;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 * 
 */
public class Constant {
	// 短信验证码倒计时（秒）
	public static int TIMENUM = 60;
	// 文件下载目录
	public static String DOWN_PATH = Environment.getExternalStorageDirectory().getPath() + "/ZGXH/download";
	// 通知id用的时间格式（10位，不超过int）
	public static SimpleDateFormat SDF = new SimpleDateFormat("MMddHHmmss");
	// 正在下载的地址
	public static Map<String, String> downMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Null until some code assigns it.
	 */
	public static NotificationManager mNotificationManager;
}
