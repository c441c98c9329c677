/*
 * Produces a per-install device identifier: an uppercase MD5 hex digest of the IMEI, the Android
 * ID and a random UUID. The record is saved as JSON in private shared preferences, so later
 * launches return the same value instead of generating a new one. The value is also cached in a
 * static field. The getter is synchronized, so two concurrent first calls cannot generate and
 * store two different ids.
 */
package com.baidu.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备标识(cuid): IMEI、ANDROID_ID和随机UUID的摘要，首次生成后保存，之后不变
 */
public final class DeviceIdProvider {
	private static final String TAG = "DeviceIdProvider";
	private static final String PREFS_NAME = "com.baidu.deviceid";
	private static final String KEY_INFO = "deviceinfo";
	private static String deviceId;

	public static synchronized String getDeviceId(Context context) {
		if (deviceId == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// A missing stored entry passes null to fromJson. When no stored info comes back, a
			// new id is generated and saved.
			DeviceInfo info = DeviceInfo.fromJson(prefs.getString(KEY_INFO, null));
			if (info == null) {
				info = new DeviceInfo();
				info.imei = readImei(context);
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// The random UUID makes the id differ between installs, even on a device with the
				// same IMEI and Android ID.
				info.deviceId = md5Hex(info.imei + androidId + UUID.randomUUID());
				// commit() writes synchronously, so the id is on disk before it is returned.
				prefs.edit().putString(KEY_INFO, info.toJson()).commit();
			}
			deviceId = info.deviceId;
		}
		return deviceId;
	}

	private static String readImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A missing IMEI and a missing permission both become an empty string, so the digest
			// input is still built.
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			LogUtil.warn(TAG, "no permission to read IMEI");
			return "";
		}
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF turns the signed byte into 0..255. For example, 10 gives "a",
				// which becomes "A", and the padding makes it "0A". Every byte therefore takes two
				// characters, 32 in all.
				String hs = Integer.toHexString(b & 0xFF).toUpperCase();
				if (hs.length() == 1) {
					sb.append("0");
				}
				sb.append(hs);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LogUtil.errorWithStackTrace(TAG, "md5 failed", e);
			// If MD5 is unavailable, a random UUID string is returned and stored in place of a
			// digest.
			return UUID.randomUUID().toString();
		}
	}
}
