/*
 * Typed reads and writes on the private preferences file "zgxh", plus loading the stored user
 * record from JSON.
 */
package com.renravik.ehuatuodoc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.me.UserData;

/**
 * SharedPreferences 存取
 * 
 */
public class Shared {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("zgxh", Context.MODE_PRIVATE);
	}

	/** value 为 null 时删除该项 */
	public static void writeString(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is saved.
		sp(context).edit().putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void writeInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	/** 未保存时为 0 */
	public static Integer readInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static UserData getUserData(Context context) {
		String json = readString(context, "userData");
		// Null when nothing is stored under "userData"; otherwise Gson maps the JSON to UserData.
		return json == null ? null : HuaApplication.gson.fromJson(json, UserData.class);
	}
}
