/*
 * Orders AppInfo entries by descending priority and breaks ties by putting pinned entries first.
 */
package com.baidu.appinfo;

import java.util.Comparator;

final class AppInfoComparator implements Comparator {
	final DeviceIdProvider provider;
	
	AppInfoComparator(DeviceIdProvider provider) {
		this.provider = provider;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		AppInfo first = (AppInfo) o1;
		AppInfo second = (AppInfo) o2;
		// Subtracting first from second puts the higher priority first. For example, priorities 5
		// and 2 give -3, so the entry with 5 sorts ahead.
		int i = second.priority - first.priority;
		if (i == 0) {
			boolean firstPinned = first.pinned;
			boolean secondPinned = second.pinned;
			if ((firstPinned) && (secondPinned)) {
				i = 0;
			} else if (firstPinned) {
				i = -1;
			} else if (secondPinned) {
				i = 1;
			} else {
				i = 0;
			}
		}
		return i;
	}
}
