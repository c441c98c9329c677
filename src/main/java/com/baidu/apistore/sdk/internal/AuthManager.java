/*
 * Process-wide singleton that holds the identifiers used to authenticate requests. AuthInitializer
 * fills cuid, IMEI and token, then sets the state. buildAuthParams packs these values into JSON,
 * encrypts it with RsaEncryptor and returns it under the key asauth.
 */
package com.baidu.apistore.sdk.internal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.apistore.sdk.util.LogUtil;
import com.baidu.apistore.sdk.util.RsaEncryptor;

public final class AuthManager {
	private static AuthManager instance = new AuthManager();
	String cuid;
	private String imei;
	private String authToken;
	/**
	 * Stays 0 until markInitialized sets it to 1. AuthInitializer checks this value so that it
	 * authenticates only once.
	 */
	private int state = 0;

	private AuthManager() {
	}

	public static AuthManager getInstance() {
		return instance;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	public final int getState() {
		return this.state;
	}

	public final void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public final void markInitialized() {
		this.state = 1;
	}

	public final Map buildAuthParams() {
		Map params = new HashMap();
		JSONObject auth = new JSONObject();
		try {
			auth.put("cuid", this.cuid);
			auth.put("imei", this.imei);
			auth.put("", this.authToken);
		} catch (JSONException e) {
			LogUtil.error("as-auth json failed");
		}
		// Each step catches its own errors. If the JSON step fails, the object built so far is
		// still encrypted. If encryption fails, the method returns an empty map and does not
		// throw.
		try {
			params.put("asauth", RsaEncryptor.encrypt(auth.toString()));
		} catch (Exception e) {
			LogUtil.error("as-auth encryptIntoBase64 failed");
		}
		return params;
	}
}
