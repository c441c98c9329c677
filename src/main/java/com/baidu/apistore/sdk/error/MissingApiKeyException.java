/*
 * Checked exception raised when no API key is configured.
 */
package com.baidu.apistore.sdk.error;

public final class MissingApiKeyException extends Exception {
	public MissingApiKeyException() {
		super("Can not find apikey! please set apikey in AndroidManifest.xml");
	}
}
