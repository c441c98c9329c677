package com.baidu.appinfo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
	public String deviceId;
	public String imei;
	public int type = 2;

	public static DeviceInfo fromJson(String paramString) {
		DeviceInfo localDeviceInfo = null;
		if (!TextUtils.isEmpty(paramString)) {
			try {
				JSONObject localJSONObject = new JSONObject(paramString);
				String str1 = localJSONObject.getString("deviceid");
				String str2 = localJSONObject.getString("imei");
				int i = localJSONObject.getInt("");
				if ((!TextUtils.isEmpty(str1)) && (str2 != null)) {
					localDeviceInfo = new DeviceInfo();
					localDeviceInfo.deviceId = str1;
					localDeviceInfo.imei = str2;
					localDeviceInfo.type = i;
					return localDeviceInfo;
				}
				return null;
			} catch (JSONException localJSONException) {
				return null;
			}
		}
		return null;
	}

	public final String toJson() {
		String str = null;
		try {
			JSONObject localJSONObject = new JSONObject();
			str = localJSONObject.put("deviceid", this.deviceId).put("imei", imei) .put("", type).toString();
		} catch (JSONException localJSONException) {
		}
		return str;
	}
}
