/*
 * Hosts a web page in a WebView and turns the page's JavaScript alert() messages into native
 * actions: closing the screen, toasts, a call confirmation, sharing, text-to-speech and paid file
 * downloads. The start page depends on the user's group ID. One handler serves two flows: what 4
 * marks the end of a spoken segment so the next one starts, and any other message carries a
 * download result, which finishes the notification and reports the download to the server. Speech
 * state sits in status, index, playState and speechSegments, shared by the alert callback, the
 * dialog buttons, the handler and the back key.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.home.FileDownload;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.utils.SharesUtil;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.dornetia.zgxh.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class EducationActivity extends BaseActivity {

	private WebView webView;

	/**
	 * These dialog fields are used by the download prompts; the call and speech branches use local
	 * variables of the same names.
	 */
	private AlertDialog dialog;
	private Window win;
	private TextView tvDialogTitle;
	private TextView close;
	private TextView makesure;
	/**
	 * Builder returned by showNotification in downLoad and reused by the handler to mark the same
	 * notification finished.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * The latest download request parsed from the page; downLoad reads it.
	 */
	private FileDownload download;
	/**
	 * Text split by SpeekUtil into pieces spoken in order; index is the piece being spoken.
	 */
	private String[] speechSegments;
	private int index;
	/**
	 * 0 means no speech session, 1 means one is running; a new ActionSpeech alert only starts
	 * speaking at 0.
	 */
	private int status;
	/**
	 * 1 playing, 2 paused; it picks the speech dialog's button label and what the button does
	 * next.
	 */
	private int playState = 1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除系统标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持viewport
		webSettings.setUseWideViewPort(true);
		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 不显示缩放图标
		webSettings.setDisplayZoomControls(false);
		// 可以访问文件
		webSettings.setAllowFileAccess(true);
		// 支持平移变焦
		webSettings.setBuiltInZoomControls(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// Keeps link navigation inside this WebView instead of handing it to another app.
		webView.setWebViewClient(new webViewClient());

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true tells WebView the alert was handled, and unrecognised messages
				// return false so the default alert dialog appears.
				boolean flag = true;
				if (message.equals("Action-2")) {

					EducationActivity.this.finish();
					// Each handled branch confirms the JsResult, since the page's alert() call
					// stays blocked until it is answered.
					result.confirm();

				} else if (message.equals("Action-xfsq-1")) {
					showShortToast("提交成功！");
					result.confirm();

				} else if (message.equals("Action-xfsq-2")) {
					showShortToast("不能重复提交！");
					result.confirm();

				} else if (message.equals("Action-xfsq-3")) {
					showShortToast("请将数据填写完整！");
					result.confirm();

				} else if (message.equals("Action-cellPhone")) {
					final AlertDialog dialog = new AlertDialog.Builder(
							EducationActivity.this).create();
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.dialog);
					TextView close = (TextView) win
							.findViewById(R.id.tv_dialog_no);
					TextView makesure = (TextView) win
							.findViewById(R.id.tv_dialog_ok);
					TextView tvDialogTitle = (TextView) win
							.findViewById(R.id.tv_dialog_content);
					tvDialogTitle.setText("确定拨打4001234567电话吗？");

					makesure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// ACTION_CALL dials directly rather than opening the dialer, which
							// needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:4001234567"));
							startActivity(intent);
						}

					});
					close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					result.confirm();
				} else if (message.indexOf("CommonShareArea") != -1) {
					// The message is split on '#', and parts[2] is passed to showShare before
					// parts[1].
					String parts[] = message.split("#");
					if (parts != null && parts.length > 0) {
						SharesUtil.getInstance().showShare(
								getApplicationContext(), parts[2], parts[1], null);
					}
					result.confirm();

				} else if (message.indexOf("ActionSpeech") != -1) {
					// Speaking starts only when no session is active, so a repeated alert during
					// playback just reopens the control dialog with the current pause or continue
					// label.
					String word = message.replace("ActionSpeech", "");
					final AlertDialog dialog = new AlertDialog.Builder(EducationActivity.this).create();
					if (status == 0) {
						status = 1;
						index = 0;
						playState = 1;
						speechSegments = new String[] {};
						speechSegments = SpeekUtil.getInstance(getApplicationContext())
								.getSegments(word);
						if (speechSegments != null && speechSegments.length > 0) {
							SpeekUtil.getInstance(getApplicationContext()).start(
									speechSegments[index], handler);
						}
					}
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.dialog);
					TextView tvDialogTitle = (TextView) win
							.findViewById(R.id.tv_dialog_content);
					TextView close = (TextView) win.findViewById(R.id.tv_dialog_no);
					TextView makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
					if (playState == 1) {
						makesure.setText(R.string.pause);
					} else {
						makesure.setText(R.string.goOn);
					}
					tvDialogTitle.setText(R.string.speek);
					close.setText(R.string.close);

					// Switches the shared TTS engine between pause and resume and records the new
					// state for the next dialog's label.
					makesure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (playState == 1) {
								playState = 2;
								dialog.dismiss();
								SpeekUtil.getInstance(getApplicationContext()).mTts
										.pauseSpeaking();
							} else {
								playState = 1;
								dialog.dismiss();
								SpeekUtil.getInstance(getApplicationContext()).mTts
										.resumeSpeaking();
							}
						}
					});
					// Stopping resets status so the next ActionSpeech alert begins a fresh
					// session.
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							status = 0;
							SpeekUtil.getInstance(getApplicationContext()).mTts
									.stopSpeaking();
						}
					});

					// Hides the dialog after 3 seconds; playback goes on, since only the buttons
					// change speech state.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
								
							}
						}
					}, 3 * 1000);
					result.confirm();

				} else if (message.indexOf("Download") != -1) {
					// Fields after the marker are title, file name, download URL, a suffix
					// appended to the title for the save name, code and points. Example:
					// "Download#Report#r.pdf#url#.pdf#2#10" saves to DOWN_PATH/Report.pdf and asks
					// before deducting 10 points. Messages with fewer than 7 parts are confirmed
					// and ignored.
					String[] downloadStrings = message.split("#");
					if (downloadStrings != null && downloadStrings.length >= 7) {
						download = new FileDownload();
						download.setTitle(downloadStrings[1]);
						download.setFileName(downloadStrings[2]);
						download.setDownPath(downloadStrings[3]);
						download.setSavePath(Constant.DOWN_PATH + "/"
								+ downloadStrings[1] + downloadStrings[4]);
						download.setCode(downloadStrings[5]);
						download.setPoints(downloadStrings[6]);
						// The notification ID is the current time formatted with Constant.SDF and
						// parsed as an int, so that format must give digits that fit an int or
						// parseInt throws.
						download.setNotifyId(Integer.parseInt(Constant.SDF
								.format(new Date())));
						// Title and suffix come from the page, so the resolved save path must stay
						// under DOWN_PATH, and a request outside it is dropped without a message.
						if (!isInDownPath(download.getSavePath())) {
							result.confirm();
							return true;
						}
						if (FileUtils.checkSaveLocationExists()) {
							// Code "1" downloads at once, "2" asks to confirm the point deduction,
							// and any other value offers to buy points instead.
							if (download.getCode().equals("1")) {
								downLoad();
							} else if (download.getCode().equals("2")) {
								dialog = new AlertDialog.Builder(EducationActivity.this)
										.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
								win = dialog.getWindow();
								win.setContentView(R.layout.dialog);
								tvDialogTitle = (TextView) win
										.findViewById(R.id.tv_dialog_content);
								close = (TextView) win
										.findViewById(R.id.tv_dialog_no);
								makesure = (TextView) win
										.findViewById(R.id.tv_dialog_ok);
								tvDialogTitle.setText("下载此文件将扣除"+download.getPoints()+"学米！");
								makesure.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										downLoad();
									}
								});
								close.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							} else {
								dialog = new AlertDialog.Builder(EducationActivity.this)
										.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
								win = dialog.getWindow();
								win.setContentView(R.layout.dialog);
								tvDialogTitle = (TextView) win
										.findViewById(R.id.tv_dialog_content);
								close = (TextView) win
										.findViewById(R.id.tv_dialog_no);
								makesure = (TextView) win
										.findViewById(R.id.tv_dialog_ok);
								tvDialogTitle.setText("您的学米已不足，是否在线支付购买学米");
								makesure.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Passes the inherited bundle field on to the purchase
										// screen.
										startActivity(BuyPointsActivity.class,
												bundle);
									}
								});
								close.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
						} else {
							showShortToast("请先安装SD卡！");
						}
					}
					result.confirm();

				} else {
					flag = false;
				}
				return flag;

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					/** 网页加载完成 */
					endView();
					super.onProgressChanged(view, newProgress);
				} else {
					/** 加载中 */
					loadView();
				}
			}

		});

		if (HuaApplication.user.getGroupID().equals("3")) {
			webView.loadUrl("http://service.example/Mobile/ContributionInfo/Wait/?&SiteID="
					+ HuaApplication.user.getSiteID() + "&AuthorID="
					+ HuaApplication.user.getAuthorID() + "");
		} else {
			webView.loadUrl("http://service.example/furtherEducation?" + "ChannelID="
					+ Shared.readInt(getApplicationContext(), "ChannelID")
					+ "&AuthorID=" + HuaApplication.user.getAuthorID()
					+ "&SiteID=" + HuaApplication.user.getSiteID() + "&RoleID="
					+ HuaApplication.user.getRoleID());
		}


	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so DOWN_PATH/../x lands outside and fails
	 * the prefix test. The added separator stops a sibling such as DOWN_PATH + "2/x" from
	 * matching. The base directory itself, and any path that throws IOException while resolving,
	 * returns false.
	 */
	private boolean isInDownPath(String path) {
		try {
			File base = new File(Constant.DOWN_PATH)
					.getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.getPath().startsWith(
					base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Skips files already on disk and URLs already in Constant.downMap, which marks downloads in
	 * flight until the handler removes the entry on completion. Only a new download starts the
	 * request and its progress notification.
	 */
	private void downLoad() {
		File file = new File(download.getSavePath());
		if (!file.isFile()) {
			if (Constant.downMap.get(download.getDownPath()) == null) {
				Constant.downMap.put(download.getDownPath(), download.getDownPath());
				ClientHttp.getInstance().downFile(
						handler, download);
				mBuilder = ClientHttp.getInstance().showNotification(
						mBuilder, download.getNotifyId());
				showShortToast("开始下载！");
			}
		} else {
			showShortToast("该文件已下载过！");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 4) {
				// Segments play one after another: each completion moves index on and starts the
				// next, and the last one resets the session. Example: with 3 segments, completions
				// at index 0 and 1 start segments 1 and 2, and the one at index 2 sets status back
				// to 0.
				if (index != speechSegments.length - 1) {
					SpeekUtil.getInstance(getApplicationContext()).start(
							speechSegments[++index], handler);
				} else {
					status = 0;
					index = 0;
				}

			} else {
				// Any other what value is a download result: msg.obj is either the network-failure
				// text or the finished FileDownload.
				message = msg.obj.toString();
				if (!message.equals("操作失败，请检查网络配置！")) {
					FileDownload download = (FileDownload) msg.obj;
					if (download != null) {
						// Reuses the builder from downLoad under the same notification ID;
						// setProgress(0, 0, false) removes the progress bar.
						mBuilder.setContentTitle(download.getTitle());
						mBuilder.setContentText("下载完成");
						mBuilder.setProgress(0, 0, false);
						Constant.mNotificationManager.notify(download.getNotifyId(),
								mBuilder.build());
						// Clearing the in-flight mark lets the same URL be requested again once
						// its file no longer exists.
						Constant.downMap.remove(download.getDownPath());
						params = new RequestParams();
						params.addBodyParameter("SiteID",
								HuaApplication.user.getSiteID());// 站点ID
						params.addBodyParameter("AuthorID",
								HuaApplication.user.getAuthorID());// 作者ID
						params.addBodyParameter("Title", download.getTitle());// 文件标题
						params.addBodyParameter("FileName", download.getFileName());// 文件名字
						params.addBodyParameter("FilePath", download.getDownPath());// 下载路径
						params.addBodyParameter("FilePath", download.getDownPath());// 下载路径
						params.addBodyParameter("Points", download.getPoints());// 所需学米
						// Reports the finished download with site, author, file and points, and
						// passes no handler for the reply.
						ClientHttp.getInstance().post(
								"http://service.example/common/App/HandleDownload", params, null,
								0);
					}
				} else {
					showShortToast(message);
				}
			}
		}
	};

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, which builds the history the back key
			// walks.
			view.loadUrl(url);
			return true;

		}
	}

	/** 设置回退 覆盖默认的后退键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the web history and ends speech by destroying the TTS helper and
		// resetting status; without history it falls through to the superclass handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			status = 0;
			SpeekUtil.getInstance(getApplicationContext()).destroy();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
