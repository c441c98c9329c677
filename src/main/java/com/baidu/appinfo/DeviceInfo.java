/*
 * Converts a device id, an IMEI and a type to and from a JSON string.
 */
package com.baidu.appinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
	public String deviceId;
	public String imei;
	/**
	 * Default used when an instance is built directly; fromJson always overwrites it.
	 */
	public int type = 2;

	/**
	 * Returns null for an empty string, malformed JSON, any missing key, an empty deviceid or a
	 * null imei. A DeviceInfo is built only when none of these apply.
	 */
	public static DeviceInfo fromJson(String json) {
		DeviceInfo info = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				String deviceId = object.getString("deviceid");
				String imei = object.getString("imei");
				int type = object.getInt("");
				if ((!TextUtils.isEmpty(deviceId)) && (imei != null)) {
					info = new DeviceInfo();
					info.deviceId = deviceId;
					info.imei = imei;
					info.type = type;
					return info;
				}
				return null;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public final String toJson() {
		// Stays null, and is returned as null, if building the JSON throws.
		String str = null;
		try {
			JSONObject object = new JSONObject();
			str = object.put("deviceid", this.deviceId).put("imei", imei) .put("", type).toString();
		} catch (JSONException e) {
		}
		return str;
	}
}
