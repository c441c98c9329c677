// Stand-in for JPush's JPushInterface: push registration state, kept in memory.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean inited;
	private static String alias;

	public static void init(Context context) {
		inited = true;
	}

	public static void resumePush(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static boolean isInited() {
		return inited;
	}

	public static String getAlias() {
		return alias;
	}
}
