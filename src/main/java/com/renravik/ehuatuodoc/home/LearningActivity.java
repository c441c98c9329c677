/*
 * Shows a medical news web page and treats JavaScript alerts as commands: share, read aloud and
 * close. Read-aloud text is split into segments by SpeekUtil, which is handed the handler; each
 * message 4 starts the next segment. status marks whether a reading is under way and playState
 * whether it is playing or paused. Both are shared by the alert handler, the dialog buttons and
 * the back key.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.utils.SharesUtil;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.dornetia.zgxh.R;

/**
 * 医学动态
 * */
public class LearningActivity extends BaseActivity {

	private WebView webView;

	/**
	 * 1 while playing and 2 while paused; it also picks the label of the dialog's confirm button.
	 */
	private int playState = 1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Advances to the next segment; after the last one it resets status and index, so the
			// next read-aloud request starts over. With 3 segments, index goes 0, 1, 2, and the
			// message after segment 2 resets.
			case 4:
				if (index != speechSegments.length - 1) {
					SpeekUtil.getInstance(getApplicationContext()).start(
							speechSegments[++index], handler);
				} else {
					status = 0;
					index = 0;
				}
				break;
			}
		};
	};

	private String[] speechSegments;

	private int index;

	/**
	 * 0 when idle and 1 while segments are being read; a read-aloud alert starts reading only when
	 * it is 0.
	 */
	private int status;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setDisplayZoomControls(false);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		// 设置出现缩放工具
		webSettings.setSupportZoom(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				// 覆写shouldOverrideUrlLoading 实现内部显示网页
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				boolean res = false;
				// Share alerts are split on '#', and at least three parts are needed: parts[1] and
				// parts[2] go to the share call along with the app name.
				if (message.indexOf("CommonShareArea") != -1) {
					String parts[] = message.split("#");
					if(parts != null && parts.length > 2){
						SharesUtil.getInstance().showShare(
								getApplicationContext(),
								parts[1],
								getString(R.string.app_name),
								parts[2]);
					}
					// Confirming and returning true marks the alert as handled, so the WebView
					// shows no default dialog; unmatched alerts return false.
					result.confirm();
					res = true;
				}else if(message.indexOf("ActionSpeech") != -1){
					// The marker is removed so only the text to read remains.
					message = message.replace("ActionSpeech", "");
					final AlertDialog dialog = new AlertDialog.Builder(LearningActivity.this).create();
					// 数据进行语音播报
					if(status == 0){
						status = 1;
						index = 0;
						playState = 1;
						speechSegments = new String[0];
						speechSegments = SpeekUtil.getInstance(getApplicationContext()).getSegments(message);
						if(speechSegments != null && speechSegments.length > 0){
							SpeekUtil.getInstance(getApplicationContext()).start(speechSegments[index], handler);
						}
					}
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.dialog);
					TextView tvDialogTitle = (TextView) win
							.findViewById(R.id.tv_dialog_content);
					TextView close = (TextView) win
							.findViewById(R.id.tv_dialog_no);
					TextView makesure = (TextView) win
							.findViewById(R.id.tv_dialog_ok);
					if(playState == 1){
						makesure.setText(R.string.pause);
					}else{
						makesure.setText(R.string.goOn);
					}
					tvDialogTitle.setText(R.string.speek);
					close.setText(R.string.close);
					makesure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles the speech engine between pause and resume, closing the
							// dialog either way.
							if(playState == 1){
								playState = 2;
								dialog.dismiss();
								SpeekUtil.getInstance(getApplicationContext()).mTts.pauseSpeaking();
							}else{
								playState = 1;
								dialog.dismiss();
								SpeekUtil.getInstance(getApplicationContext()).mTts.resumeSpeaking();
							}
						}
					});
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Stopping resets status, so the next read-aloud request starts a new
							// reading.
							status = 0;
							SpeekUtil.getInstance(getApplicationContext()).mTts.stopSpeaking();
						}
					});
					// The control dialog closes itself after three seconds if it is still open.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}, 3 * 1000);
					result.confirm();
					res = true;
				} else if (message.equals("Action-2")) {
					LearningActivity.this.finish();
					result.confirm();
					res = true;
				}
				return res;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading view stays up until the page reports 100 percent.
				if (newProgress == 100) {
					endView();
					super.onProgressChanged(view, newProgress);
				} else {
					loadView();
				}
			}
		});
		webView.loadUrl("http://api.example/xsdt_yzck?JOURNALLD=201607080003");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Back with page history goes back one page and ends any reading by resetting status and
		// releasing SpeekUtil; otherwise the default back handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			status = 0;
			SpeekUtil.getInstance(getApplicationContext()).destroy();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
