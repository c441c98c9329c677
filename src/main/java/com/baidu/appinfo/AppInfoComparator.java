package com.baidu.appinfo;

import java.util.Comparator;

final class AppInfoComparator implements Comparator {
	final DeviceIdProvider provider;
	
	AppInfoComparator(DeviceIdProvider paramDeviceIdProvider) {
		this.provider = paramDeviceIdProvider;
	}

	@Override
	public final int compare(Object paramObject1, Object paramObject2) {
		AppInfo localAppInfo1 = (AppInfo) paramObject1;
		AppInfo localAppInfo2 = (AppInfo) paramObject2;
		int i = localAppInfo2.priority - localAppInfo1.priority;
		if (i == 0) {
			boolean bool1 = localAppInfo1.pinned;
			boolean bool2 = localAppInfo2.pinned;
			if ((bool1) && (bool2)) {
				i = 0;
			} else if (bool1) {
				i = -1;
			} else if (bool2) {
				i = 1;
			} else {
				i = 0;
			}
		}
		return i;
	}
}
