// Stand-in for JPush's JPushInterface: push registration state, kept in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static String alias;

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	/**
	 * Calls back at once with code 0, unlike JPush, which answers asynchronously.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static String getAlias() {
		return alias;
	}

	/** A custom message pushed to an alias: broadcast to the app's receiver when it is this device's alias. */
	public static void push(Context context, String toAlias, String extras) {
		if (toAlias.equals(alias)) context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra(EXTRA_EXTRA, extras));
	}
}
