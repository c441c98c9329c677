/*
 * A web-hosted journal-selection screen. onCreate sets up the WebView and loads a page built from
 * the saved site IDs and message. The page talks back through JavaScript alert() messages, which
 * onJsAlert intercepts. A "SelJournalAction" alert posts a login with the stored phone and
 * password, and the reply reaches the handler as what 1. A successful login stores the user,
 * registers with analytics and push, then either fetches author details (what 2) or opens
 * MyContributeActivity. "Action-2", or Back at the history root, leaves the page, and when type is
 * 1 it ends the whole app.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.me.User;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import java.util.Set;

import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class MainWebActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Read from the launching intent's "type" extra and stays 0 without extras. A value of 1 makes
	 * leaving this screen close the whole app.
	 */
	private int type;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// The fixed network-failure text is shown as a toast instead of being parsed as
				// JSON.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// A UCount of 1 marks a successful login. Any other value does nothing
						// more, so the user stays on this page.
						if (json.getInt("UCount") == 1) {
							// The raw user JSON is saved under "user" and also parsed into the
							// shared HuaApplication.user that later screens read.
							Shared.writeString(getApplicationContext(),
									"user", json.getString("msg"));
							HuaApplication.user = HuaApplication.gson.fromJson(
									json.getString("msg"), User.class);
							MobclickAgent
									.onProfileSignIn(HuaApplication.user.getAuthorID());
							JPushInterface.init(getApplicationContext());
							JPushInterface.resumePush(getApplicationContext());
							Log.v("tag", HuaApplication.user.getAuthorID()
									+ "_______________");
							// The push alias is the author ID, so pushes can target this user. The
							// callback only logs the result code.
							JPushInterface.setAlias(getApplicationContext(),
									HuaApplication.user.getAuthorID(),
									new TagAliasCallback() {

										@Override
										public void gotResult(int responseCode,
												String alias, Set<String> tags) {

											Log.v("tag", responseCode + "____" + alias);

										}
									});
							// 验证用户信息是否完整
							if (!TextUtils.isEmpty(HuaApplication.user
									.getEmail())) {// 信息完整
								// 获取用户的综合信息
								params = new RequestParams();
								// A non-empty email counts as a complete profile, so the author's
								// combined details are requested and answered as what 2. With an
								// empty email, MyContributeActivity opens at once instead.
								params.addBodyParameter("SiteID",
										HuaApplication.user.getSiteID());
								params.addBodyParameter("AuthorID",
										HuaApplication.user.getAuthorID());
								ClientHttp
										.getInstance()
										.post(
												"http://api.service.example/Common/App/GetAuthorDetailInfo",
												params, handler, 2);
							} else {// 信息不完整
								startActivity(MyContributeActivity.class,
										bundle);
							}
						}
					} catch (Exception e) {
						// Parse and JSON errors are only printed, and the loading view has already
						// been ended above.
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
				break;

			case 2:
				try {
					JSONObject json = new JSONObject(message);
					// Code 1 saves the details under "userData" before opening
					// MyContributeActivity. Other codes leave the user on this page.
					if (json.getInt("code") == 1) {
						Shared.writeString(getApplicationContext(), "userData",
								json.getString("msg"));
						startActivity(MyContributeActivity.class, bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HuaApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This WebView is replaced two lines down by the layout's web_view, which is the one
		// configured and shown.
		webView = new WebView(getApplicationContext());
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		// 使webview能够支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 关键点 用于设置js脚本是否可以由WebView打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		// 关键点 符合HTML规范的HTML布局。
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置是否显示缩放控制
		webSettings.setDisplayZoomControls(false);
		// 设置webview是否可以所有文件的权限
		webSettings.setAllowFileAccess(true);
		// 设置是否支持Zoom
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 关键点 用于设置是否概述模式加载网页
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new webViewClient());// 重写一个WebViewClient类加载
		// The inherited bundle is also handed on when MyContributeActivity is opened.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		// 做安卓JS传值
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning true after confirm() stops the page's alert dialog from showing.
				// Messages not recognised here return false, so the normal alert appears.
				if (message.equals("Action-2")) {
					if (type == 1) {
						// With type 1, every activity registered with HuaApplication is finished
						// before System.exit. Otherwise only this screen closes.
						int lens = HuaApplication.getInstance().getActivities()
								.size();
						for (int i = 0; i < lens; i++) {
							if (HuaApplication.getInstance().getActivities()
									.get(i) != null) {
								HuaApplication.getInstance().getActivities()
										.get(i).finish();
							}
						}
						System.exit(0);
					} else {
						MainWebActivity.this.finish();
					}
					result.confirm();
					return true;

				} else if (message.indexOf("SelJournalAction") != -1) {
					// The site ID is the second '#'-separated part: "SelJournalAction#12" gives
					// msgs[1] = "12", which is sent as SiteID.
					String[] msgs = message.split("#");
					if (msgs != null) {
						// The loading view stays up until the handler calls endView on the reply.
						loadView();
						params = new RequestParams();
						params.addBodyParameter("LoginName", Shared
								.readString(getApplicationContext(), "phone"));
						params.addBodyParameter("Pwd", Shared.readString(
								getApplicationContext(), "password"));
						params.addBodyParameter("SiteID", msgs[1]);
						ClientHttp.getInstance().post(
								"http://api.service.example/Common/App/Login",
								params, handler, 1);
					}
					result.confirm();
					return true;

				}
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 keeps the loading view shown; it is hidden only at 100.
				if (newProgress == 100) {
					endView();
					super.onProgressChanged(view, newProgress);
				} else {
					loadView();
				}
			}
		});
		// The stored "SiteIDs" and "msg" values are joined into the query as they are.
		webView.loadUrl("http://api.service.example/SelJournalByIDs/?SiteIDStr="
				+ Shared.readString(getApplicationContext(), "SiteIDs")
				+ "&Msg="
				+ Shared.readString(getApplicationContext(), "msg"));
	}

	/**
	 * 重写一个WebViewClient类加载
	 * 
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String strUrl) {
			// Every link is loaded in this same WebView, and returning true keeps it out of an
			// external browser.
			webview.loadUrl(strUrl);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the web history. At the root it is already handled by dispatchKeyEvent
		// below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键
																			// 时的操作
			webView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent runs before onKeyDown, so at the history root the key-down closes the
		// screen, or the app when type is 1, before onKeyDown is reached.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && !webView.canGoBack()) {
			if (type == 1) {
				int lens = HuaApplication.getInstance().getActivities().size();
				for (int i = 0; i < lens; i++) {
					if (HuaApplication.getInstance().getActivities().get(i) != null) {
						HuaApplication.getInstance().getActivities().get(i)
								.finish();
					}
				}
				System.exit(0);
			} else {
				MainWebActivity.this.finish();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
