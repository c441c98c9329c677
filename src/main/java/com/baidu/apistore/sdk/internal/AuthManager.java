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
	private int state = 0;

	private AuthManager() {
	}

	public static AuthManager getInstance() {
		return instance;
	}

	public final void setImei(String paramString) {
		this.imei = paramString;
	}

	public final int getState() {
		return this.state;
	}

	public final void setAuthToken(String paramString) {
		this.authToken = paramString;
	}

	public final void markInitialized() {
		this.state = 1;
	}

	public final Map buildAuthParams() {
		Map localHashMap = new HashMap();
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("cuid", this.cuid);
			localJSONObject.put("imei", this.imei);
			localJSONObject.put("", this.authToken);
		} catch (JSONException localJSONException1) {
			LogUtil.error("as-auth json failed");
		}
		try {
			Object localObject = RsaEncryptor.encrypt(localJSONObject.toString());
			localHashMap.put("asauth", localObject);
		} catch (Exception localException) {
			LogUtil.error("as-auth encryptIntoBase64 failed");
		}
		return localHashMap;
	}
}
