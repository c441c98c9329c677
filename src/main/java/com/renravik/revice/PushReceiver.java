/*
 * Counts unread push messages per user and type. When a user is logged in, it parses the push's
 * extra JSON, builds a key from the user's author id followed by the "type" value, and increments
 * the stored counter under that key. Any parse or storage failure is printed and the push is
 * ignored.
 */
package com.renravik.revice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.utils.Shared;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息（别名为用户ID）：附加字段 type（case、question、expert、reply、addfriend、meeting、article、copies、reviewed）的未读数加一
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (HuaApplication.user == null) {
			return;
		}
		try {
			JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			String key = HuaApplication.user.getAuthorID() + extra.getString("type");
			Shared.writeInt(context, key, Shared.readInt(context, key) + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
