/*
 * Waits two seconds, then picks the first real screen from the logged-in user and stored site
 * data, and closes itself. onCreate posts the Runnable, which sends message 1 to the Handler that
 * does the routing.
 */
package com.renravik.ehuatuodoc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.renravik.ehuatuodoc.home.MainWebActivity;
import com.renravik.ehuatuodoc.me.UserDataActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

/**
 * 闪屏页面
 * 
 */
public class StartActivity extends BaseActivity {
	private Handler handler; // 延时任务

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A user with no email goes to profile entry first; with no user, a stored
					// SiteIDs value leads to the web home, otherwise to MainActivity.
					if (HuaApplication.user != null) {
						if (TextUtils.isEmpty(HuaApplication.user.getEmail())) {
							startActivity(UserDataActivity.class, null);
						} else {
							startActivity(MainActivity.class, null);
						}
					} else {
						if (Shared.readString(getApplicationContext(),"SiteIDs") != null) {
							startActivity(MainWebActivity.class, null);
						} else {
							startActivity(MainActivity.class, null);
						}
					}
					finish();
				}
				// Removes any still-pending post of run; by this point it has already fired.
				handler.removeCallbacks(run);
			}
		};
		handler.postDelayed(run, 2000);
	}

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
}
