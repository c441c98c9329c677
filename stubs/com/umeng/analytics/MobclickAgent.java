// Stand-in for Umeng's MobclickAgent: analytics calls, recorded nowhere.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onProfileSignIn(String id) {
	}
}
