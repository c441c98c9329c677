/*
 * Singleton that opens the system share chooser for plain text with a subject.
 */
package com.renravik.ehuatuodoc.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 分享（系统分享）
 * 
 */
public class SharesUtil {
	private static SharesUtil instance = new SharesUtil();

	public static SharesUtil getInstance() {
		return instance;
	}

	/** url 可为 null */
	public void showShare(Context context, String text, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A non-null url goes on its own line after the text.
		intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
		Intent chooser = Intent.createChooser(intent, "分享到");
		// NEW_TASK lets a non-Activity context, such as the application, start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
