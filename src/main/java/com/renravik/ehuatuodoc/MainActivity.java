/*
 * Main screen with a four-tab bottom bar. Instead of launching each tab's Activity, it hosts that
 * Activity's view inside this one. A page is created through Instrumentation the first time its
 * tab is chosen, with this activity as parent, and its decor view is swapped into a container
 * frame. Lifecycle calls are forwarded, so only the visible page is resumed, and only while this
 * screen is resumed. A static reference keeps at most one instance alive, and a stored "mainType"
 * value picks the starting tab once. Tabs 2 and 3 need a logged-in user; without one, the login
 * screen opens instead.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.home.HomeActivity;
import com.renravik.ehuatuodoc.me.UserActivity;
import com.renravik.ehuatuodoc.news.NewsActivity;
import com.renravik.ehuatuodoc.util.UtilActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

/**
 * 主界面：底部导航（首页、工具、消息、我），上方显示对应页面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Points to the latest instance. A new instance finishes the previous one, and onDestroy
	 * clears the field only if it still points to itself.
	 */
	public static MainActivity main;

	@ViewInject(R.id.lin_main_bottom)
	private LinearLayout linBottom;
	@ViewInject(R.id.lin_main_home)
	private LinearLayout linhome;
	@ViewInject(R.id.lin_main_util)
	private LinearLayout linUtil;
	@ViewInject(R.id.lin_main_news)
	private LinearLayout linnews;
	@ViewInject(R.id.lin_main_me)
	private LinearLayout linme;
	@ViewInject(R.id.img_main_home)
	private ImageView imghome;
	@ViewInject(R.id.img_main_util)
	private ImageView imgUtil;
	@ViewInject(R.id.img_main_news)
	private ImageView imgnews;
	@ViewInject(R.id.img_main_me)
	private ImageView imgme;
	@ViewInject(R.id.tv_main_home)
	private TextView tvhome;
	@ViewInject(R.id.tv_main_util)
	private TextView tvUtil;
	@ViewInject(R.id.tv_main_news)
	private TextView tvnews;
	@ViewInject(R.id.tv_main_me)
	private TextView tvme;
	@ViewInject(R.id.iv_main_newsred)
	public ImageView newsred;
	@ViewInject(R.id.tv_main_newNum)
	public TextView newNum;

	/**
	 * Tab order matches switchTab's index and the bottom bar: 0 home, 1 util, 2 news, 3 me.
	 */
	private static final Class<?>[] TABS = { HomeActivity.class, UtilActivity.class, NewsActivity.class,
			UserActivity.class };
	// 各标签页面，在本页面内创建并显示
	private Activity[] pages = new Activity[TABS.length];
	private Instrumentation instrumentation = new Instrumentation();
	private FrameLayout container;
	/**
	 * Set to -1 until the first tab is shown, so the first switch pauses nothing and is never
	 * treated as a re-select.
	 */
	private int current = -1;
	/**
	 * True only between onResume and onPause; pages are resumed and paused only while it is true.
	 */
	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		HuaApplication.getInstance().addActivity(this);
		if (main != null) {
			main.finish();
		}
		main = this;
		ViewUtils.inject(this);
		// The container is taken as the second child of the bottom bar's parent, so the layout
		// must keep that child order.
		container = (FrameLayout) ((ViewGroup) linBottom.getParent()).getChildAt(1);
		linhome.setOnClickListener(this);
		linUtil.setOnClickListener(this);
		linnews.setOnClickListener(this);
		linme.setOnClickListener(this);
		// Reads the requested start tab and resets it to 0, so the request applies to this launch
		// only. A stored 3 with no user starts on tab 0.
		int type = Shared.readInt(getApplicationContext(), "mainType");
		Shared.writeInt(getApplicationContext(), "mainType", 0);
		// 消息和我需要登录
		switchTab(type >= 2 && HuaApplication.user == null ? 0 : type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_main_home:
			switchTab(0);
			break;
		case R.id.lin_main_util:
			switchTab(1);
			break;
		case R.id.lin_main_news:
			switchTab(2);
			break;
		case R.id.lin_main_me:
			switchTab(3);
			break;
		}
	}

	/** 切换标签 */
	private void switchTab(int type) {
		// Re-selecting the visible tab does nothing.
		if (type == current) {
			return;
		}
		// A login-only tab with no user opens the login screen and leaves the current tab in
		// place.
		if (type >= 2 && HuaApplication.user == null) {
			startActivity(LoginActivity.class, null);
			return;
		}
		// The outgoing page is paused only if it was actually resumed.
		if (current >= 0 && resumed) {
			instrumentation.callActivityOnPause(pages[current]);
		}
		// Only one page's view is attached at a time; the other pages stay in pages with their
		// state intact.
		container.removeAllViews();
		// Pages are created once and reused, so each keeps its state across tab switches.
		if (pages[type] == null) {
			pages[type] = createPage(TABS[type]);
		}
		container.addView(pages[type].getWindow().getDecorView());
		current = type;
		// During onCreate, resumed is false, so the page is resumed later by onResume instead of
		// here.
		if (resumed) {
			instrumentation.callActivityOnResume(pages[type]);
		}
		// Each icon and label takes its selected look only when its index equals type.
		imghome.setImageResource(type == 0 ? R.drawable.home1 : R.drawable.home);
		imgUtil.setImageResource(type == 1 ? R.drawable.utils_end : R.drawable.utils_start);
		imgnews.setImageResource(type == 2 ? R.drawable.news1 : R.drawable.news);
		imgme.setImageResource(type == 3 ? R.drawable.user1 : R.drawable.user);
		int on = getResources().getColor(R.color.btn_click), off = getResources().getColor(R.color.main_normal);
		tvhome.setTextColor(type == 0 ? on : off);
		tvUtil.setTextColor(type == 1 ? on : off);
		tvnews.setTextColor(type == 2 ? on : off);
		tvme.setTextColor(type == 3 ? on : off);
	}

	/** 创建标签页面（以本页面为父页面） */
	private Activity createPage(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// Looks up the page's manifest entry, which is passed to newActivity along with the
		// intent.
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		try {
			// This activity serves as both context and parent. The page goes through create and
			// start right away; resume comes later from switchTab or onResume.
			Activity page = instrumentation.newActivity(cls, this, null, getApplication(), intent, info,
					getTitle(), this, cls.getName(), null);
			instrumentation.callActivityOnCreate(page, null);
			instrumentation.callActivityOnStart(page);
			return page;
		} catch (Exception e) {
			// Any failure while creating a page is rethrown unchecked, so the tab switch crashes
			// rather than showing an empty container.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// current is set by the switchTab call in onCreate before the first resume, so it indexes
		// a created page.
		instrumentation.callActivityOnResume(pages[current]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		instrumentation.callActivityOnPause(pages[current]);
	}

	@Override
	protected void onDestroy() {
		// Stops and then destroys every page that was created, whether visible or not.
		for (Activity page : pages) {
			if (page != null) {
				instrumentation.callActivityOnStop(page);
				instrumentation.callActivityOnDestroy(page);
			}
		}
		if (main == this) {
			main = null;
		}
		super.onDestroy();
	}
}
