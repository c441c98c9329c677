/*
 * Application class that builds process-wide shared state at startup: a Gson instance, the image
 * loader with memory and disk caching, the API SDK key from manifest meta-data, the notification
 * manager, push, and the logged-in user restored from preferences. Screens and adapters read these
 * static fields directly. Activities that register themselves are tracked, so toLogin can close
 * all of them on logout.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baidu.apistore.sdk.ApiStoreSDK;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renravik.ehuatuodoc.entity.me.User;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.Shared;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用
 * 
 */
public class HuaApplication extends Application {
	/**
	 * Set in onCreate; it stays null until the application is created.
	 */
	private static HuaApplication instance;
	public static Gson gson = new Gson();
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions options;
	/**
	 * Null means logged out; screens check it before opening login-only features.
	 */
	public static User user;
	/**
	 * Holds activities that call addActivity; entries are removed only by toLogin.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public static HuaApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Missing meta-data passes a null key to the SDK instead of throwing.
			ApiStoreSDK.init(this, meta == null ? null : meta.getString("apikey"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Constant.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		JPushInterface.init(this);
		String json = Shared.readString(this, "user");
		// With no stored user JSON, user stays null, which means logged out.
		user = json == null ? null : gson.fromJson(json, User.class);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public List<Activity> getActivities() {
		return activities;
	}

	/** 退出登录：清除用户信息，关闭所有页面，打开登录页 */
	public void toLogin() {
		// Clearing the stored user, user data and site ids means a later restart also comes up
		// logged out.
		Shared.writeString(this, "user", null);
		Shared.writeString(this, "userData", null);
		Shared.writeString(this, "SiteIDs", null);
		user = null;
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK is required to start an activity from an application context. CLEAR_TASK drops
		// the rest of the back stack, so the login screen is left alone.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
