/*
 * Checked exception signalling use of the SDK before initialization.
 */
package com.baidu.apistore.sdk.error;

public final class NotInitializedException extends Exception {
	public NotInitializedException() {
		super("ApiStoreSDK not initilize");
	}
}
