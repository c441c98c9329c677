/*
 * Checked exception signalling that no network connection is available.
 */
package com.baidu.apistore.sdk.error;

public final class NetworkException extends Exception {
	public NetworkException() {
		super("Network not avalible, please check your connection.");
	}
}
