// Stand-in for Easemob chat demo's DateUtils: a message time as a short relative Chinese text.
package com.easemob.chatuidemo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	// Today: 凌晨/上午/下午/晚上 hh:mm; yesterday: 昨天 HH:mm; this year: M月d日 HH:mm; before: yyyy年M月d日 HH:mm.
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String pattern;
		if (sameDay(time, now)) {
			int hour = time.get(Calendar.HOUR_OF_DAY);
			if (hour < 6) {
				pattern = "凌晨 hh:mm";
			} else if (hour < 12) {
				pattern = "上午 hh:mm";
			} else if (hour < 18) {
				pattern = "下午 hh:mm";
			} else {
				pattern = "晚上 hh:mm";
			}
		} else if (sameDay(time, yesterday)) {
			pattern = "昨天 HH:mm";
		} else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
