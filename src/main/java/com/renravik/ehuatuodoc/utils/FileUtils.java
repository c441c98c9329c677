/*
 * File helpers for external storage availability, the download folder and human-readable sizes.
 */
package com.renravik.ehuatuodoc.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 * 
 */
public class FileUtils {

	/** SD卡是否可用 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 下载目录是否存在（不存在则创建） */
	public static boolean checkSaveLocationExists() {
		if (!isSDCardEnable()) {
			return false;
		}
		File dir = new File(Constant.DOWN_PATH);
		// True if the folder already exists or mkdirs creates it; a plain file at that path makes
		// both checks fail, so the result is false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 文件大小转换为 B/KB/MB/GB */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Uses binary steps of 1024 with two decimals: 1536 gives "1.50KB" and 1023 stays "1023B".
		// Negative sizes fall into the byte branch.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
