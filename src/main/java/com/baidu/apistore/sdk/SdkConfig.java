/*
 * Holds a global, mutable debug flag that starts off.
 */
package com.baidu.apistore.sdk;

public final class SdkConfig {
	public static boolean debugEnabled = false;
}
