/*
 * Writes warnings and errors either to a java.util.logging Logger or to Android's Log, gated by a
 * static enabled flag.
 */
package com.baidu.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogUtil {
	private static Logger logger;
	private static boolean enabled = true;
	/**
	 * When this is true and a logger is set, messages go to the logger prefixed with "tag: ".
	 * Otherwise Android's Log receives the tag as given.
	 */
	private static boolean useJavaLogger = false;

	public static void warn(String tag, String msg) {
		if (enabled) {
			if (useJavaLogger && logger != null) {
				logger.log(Level.WARNING, tag + ": " + msg);
			} else {
				Log.w(tag, msg);
			}
		}
	}

	/**
	 * Prints the stack trace into a string and appends it after a newline, so the trace goes
	 * through the same enabled check and destination as error.
	 */
	public static void errorWithStackTrace(String tag, String msg, Throwable tr) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		error(tag, msg + "\n" + sw.toString());
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			if (useJavaLogger && logger != null) {
				logger.log(Level.SEVERE, tag + ": " + msg);
			} else {
				Log.e(tag, msg);
			}
		}
	}
}
