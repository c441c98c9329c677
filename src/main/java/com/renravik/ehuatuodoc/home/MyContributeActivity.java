/*
 * Shows the author's contribution pages in a WebView above a native four-tab bottom bar, using the
 * signed-in user's site, author and role IDs. The page sends "Action-2" to close and
 * "Download#..." alerts to ask for a file. For a download, the save path is checked against
 * Constant.DOWN_PATH, and then the download starts at once, asks to confirm a points charge, or
 * offers to buy points. downLoad records the path in Constant.downMap, starts ClientHttp.downFile
 * and shows a progress notification. The handler's what 8 completes that notification, clears the
 * map entry and reports the download to the server.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.MainActivity;
import com.renravik.ehuatuodoc.entity.home.FileDownload;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.me.UserDataActivity;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 我的投稿 Web
 * 
 */
public class MyContributeActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	@ViewInject(R.id.lin_main_bottom)
	private LinearLayout linBottom;
	// 首页
	@ViewInject(R.id.lin_main_home)
	private LinearLayout linhome;
	// 工具
	@ViewInject(R.id.lin_main_util)
	private LinearLayout linUtil;
	// 新闻
	@ViewInject(R.id.lin_main_news)
	private LinearLayout linnews;
	// 我
	@ViewInject(R.id.lin_main_me)
	private LinearLayout linme;
	@ViewInject(R.id.img_main_home)
	private ImageView imghome;
	@ViewInject(R.id.img_main_news)
	private ImageView imgnews;
	@ViewInject(R.id.img_main_me)
	private ImageView imgme;
	@ViewInject(R.id.img_main_util)
	private ImageView imgUtil;
	@ViewInject(R.id.tv_main_home)
	private TextView tvhome;
	// 文献工具
	@ViewInject(R.id.tv_main_util)
	private TextView tvUtil;
	@ViewInject(R.id.tv_main_news)
	private TextView tvnews;
	@ViewInject(R.id.tv_main_me)
	private TextView tvme;
	@ViewInject(R.id.tv_main_newNum)
	public TextView newNum;
	@ViewInject(R.id.iv_main_newsred)
	public ImageView newsred;
	/**
	 * Holds whichever confirmation dialog is showing; each new dialog replaces it.
	 */
	private AlertDialog dialog;
	private Window win;
	private TextView tvDialogTitle, close, makesure;
	/**
	 * The file from the latest Download alert. downLoad and the dialog buttons read it, so a newer
	 * alert replaces what they act on.
	 */
	private FileDownload download;
	// 系统通知用builder创建通知栏
	private NotificationCompat.Builder mBuilder;

	/**
	 * Only what 8, the download reply, is handled; any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:// 文件下载
				message = msg.obj.toString();
				if (!message.equals("操作失败，请检查网络配置！")) {
					// The reply object carries the finished FileDownload, and its notify ID picks
					// which notification to update.
					FileDownload download = (FileDownload) msg.obj;
					if (download != null) {
						mBuilder.setContentTitle(download.getTitle());
						mBuilder.setContentText("下载完成");
						// 完成删除进度条并更改样式
						mBuilder.setProgress(0, 0, false);
						// 显示通知
						Constant.mNotificationManager.notify(
								download.getNotifyId(), mBuilder.build());
						// 在map中删除此次下载的路径
						Constant.downMap.remove(download.getDownPath());

						// 如果下载成功，则更新检索下载记录
						params = new RequestParams();
						params.addBodyParameter("SiteID",
								HuaApplication.user.getSiteID());
						params.addBodyParameter("AuthorID",
								HuaApplication.user.getAuthorID());
						params.addBodyParameter("Title", download.getTitle());
						params.addBodyParameter("FileName",
								download.getFileName());
						params.addBodyParameter("FilePath",
								download.getDownPath());
						params.addBodyParameter("Points", download.getPoints());
						ClientHttp
								.getInstance()
								.post(
										"http://api.service.example/common/App/HandleDownload",
										params, null, 0);
					}
				} else {
					showShortToast(message);
				}
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Replaced by the layout's web_view two lines down; only that one is configured.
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
		// Fills the @ViewInject fields from the layout. It must run after setContentView and
		// before the listener calls below, which use those fields.
		ViewUtils.inject(this);
		linhome.setOnClickListener(this);
		linUtil.setOnClickListener(this);
		linnews.setOnClickListener(this);
		linme.setOnClickListener(this);

		webView.setWebViewClient(new webViewClient());// 重写一个WebViewClient类加载
		linBottom.setVisibility(View.VISIBLE);
		// The 150-pixel bottom margin keeps the page clear of the bottom bar that was just made
		// visible.
		setMargins(webView, 0, 0, 0, 150);
		// 做安卓JS传值
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				if (message.equals("Action-2")) {
					finish();
					result.confirm();
					return true;
				} else if (message.indexOf("Download") != -1) {// 下载文件
					// The expected form is "Download#title#fileName#downPath#suffix#code#points".
					// With fewer than seven parts the alert is only confirmed. For example, title
					// "Report" and suffix ".pdf" save to DOWN_PATH/Report.pdf.
					String[] msgs = message.split("#");
					if (msgs != null && msgs.length >= 7) {
						download = new FileDownload();
						download.setTitle(msgs[1]);
						download.setFileName(msgs[2]);
						download.setDownPath(msgs[3]);
						download.setSavePath(Constant.DOWN_PATH + "/" + msgs[1]
								+ msgs[4]);
						// The save path contains the page-supplied title. If it resolves outside
						// DOWN_PATH (for example a title of "../x"), the alert is confirmed and
						// nothing is downloaded.
						if (!isInsideFolder(
								new File(Constant.DOWN_PATH),
								new File(download.getSavePath()))) {
							result.confirm();
							return true;
						}
						download.setCode(msgs[5]);
						download.setPoints(msgs[6]);
						// The notification ID is the current time formatted by Constant.SDF.
						// Integer.parseInt throws if that text is not a whole number within int
						// range.
						download.setNotifyId(Integer
								.parseInt(Constant.SDF.format(new Date())));
						// Without a save location, only the SD-card toast is shown.
						if (FileUtils.checkSaveLocationExists()) {
							// Code "1" downloads at once and "2" first asks to confirm the points
							// charge. Any other code offers to buy points in BuyPointsActivity.
							if (download.getCode().equals("1")) {// 免费文件则直接开始下载
								downLoad();
							} else if (download.getCode().equals("2")) {
								// 创建dialog
								dialog = new AlertDialog.Builder(
										MyContributeActivity.this).create();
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
								tvDialogTitle.setText("下载此文件将扣除"
										+ download.getPoints() + "学米！");
								makesure.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 关闭dialog
										dialog.dismiss();
										downLoad();
									}
								});
								close.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 关闭dialog
										dialog.dismiss();
									}
								});
							} else {
								// 创建dialog
								dialog = new AlertDialog.Builder(
										MyContributeActivity.this).create();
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
										// 关闭dialog
										dialog.dismiss();
										startActivity(BuyPointsActivity.class,
												bundle);
									}
								});
								close.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 关闭dialog
										dialog.dismiss();
									}
								});
							}
						} else {
							showShortToast("请先安装SD卡！");
						}
					}
					result.confirm();
					return true;
				}
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					endView();
					super.onProgressChanged(view, newProgress);
				} else {
					loadView();
				}
			}
		});
		webView.loadUrl("http://api.service.example/Mobile?SiteID="
				+ HuaApplication.user.getSiteID() + "&AuthorID="
				+ HuaApplication.user.getAuthorID() + "&RoleID="
				+ HuaApplication.user.getRoleID());
	}

	@Override
	public void onClick(View v) {
		// Each tab passes its index, from 0 (home) to 3 (me), to skip.
		switch (v.getId()) {
		case R.id.lin_main_home:
			skip(0);
			break;
		case R.id.lin_main_util:
			skip(1);
			break;
		case R.id.lin_main_news:
			skip(2);
			break;
		case R.id.lin_main_me:
			skip(3);
			break;
		}
	}

	/**
	 * A signed-in user with an empty email is sent to UserDataActivity. Otherwise, including when
	 * user is null, the tab index is saved under "mainType" for MainActivity. This screen finishes
	 * either way.
	 */
	private void skip(int type) {
		// 验证用户信息是否完整
		if (HuaApplication.user != null
				&& TextUtils.isEmpty(HuaApplication.user.getEmail())) {// 信息不完整
			Intent intent = new Intent(getApplicationContext(),
					UserDataActivity.class);
			startActivity(intent);
		} else {
			// 跳转到主界面
			Shared.writeInt(getApplicationContext(), "mainType", type);
			startActivity(MainActivity.class, bundle);
		}
		this.finish();
	}

	/**
	 * 下载文件
	 * 
	 */
	private void downLoad() {
		// Stops with a toast if a file already exists at the save path. downMap is keyed by
		// download path, so a request for a path that is still downloading does nothing and shows
		// no toast. The handler removes the key when the download finishes.
		File file = new File(download.getSavePath());
		if (!file.isFile()) {
			if (Constant.downMap.get(download.getDownPath()) == null) {
				// 在下载容器中加入此条数据
				Constant.downMap.put(download.getDownPath(),
						download.getDownPath());
				ClientHttp.getInstance().downFile(handler, download);
				// 设置通知栏样式及其参数
				mBuilder = ClientHttp.getInstance().showNotification(mBuilder,
						download.getNotifyId());
				showShortToast("开始下载！");
			}
		} else {
			showShortToast("该文件已下载过！");
		}
	}

	/**
	 * 重写一个WebViewClient类加载
	 * 
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load inside this WebView instead of an external browser.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 返回键为页面返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web history first; at the root the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键
																			// 时的操作
			webView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The base gets a trailing
	 * separator so that a base of /sd/down does not accept /sd/downloads/a. The base folder itself
	 * does not count as inside, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Does nothing when the view's layout params hold no margins. requestLayout makes the new
	 * margins take effect.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v
					.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
}
