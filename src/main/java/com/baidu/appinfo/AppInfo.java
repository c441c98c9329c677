/*
 * Mutable holder that pairs an ApplicationInfo with a priority and with enabled and pinned flags.
 */
package com.baidu.appinfo;

import android.content.pm.ApplicationInfo;

final class AppInfo {
	public ApplicationInfo info;
	public int priority = 0;
	public boolean enabled = false;
	public boolean pinned = false;
}
