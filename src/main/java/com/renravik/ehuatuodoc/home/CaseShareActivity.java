/*
 * Hosts a case-sharing web page for the current user in a WebView and bridges it to native code
 * through JavaScript alerts. One alert text closes the screen, alerts containing a marker open the
 * share sheet, and all others fall back to the default dialog. Page load progress drives the
 * loading view.
 */
package com.renravik.ehuatuodoc.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.utils.SharesUtil;
import com.dornetia.zgxh.R;

/**
 * 案例分享（网页）
 */
public class CaseShareActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		HuaApplication.getInstance().addActivity(this);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				if (message.equals("Action-2")) {
					finish();
				} else if (message.indexOf("CommonShareArea") != -1) {
					// The text is split on '#' and needs at least three parts. For example,
					// "CommonShareArea#x#y" calls showShare with y, then x.
					String parts[] = message.split("#");
					if (parts.length > 2) {
						SharesUtil.getInstance().showShare(getApplicationContext(), parts[2], parts[1], null);
					}
				} else {
					return false;
				}
				// Confirming the handled alert lets the page's alert() call return without any
				// dialog being shown.
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					endView();
				} else {
					loadView();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.loadUrl("http://api.example/CaseShare/?SiteID=" + HuaApplication.user.getSiteID()
				+ "&AuthorID=" + HuaApplication.user.getAuthorID());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and closes the screen only when there is no
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
