/*
 * Hosts a WebView page picked by an integer "type" extra and turns the page's JavaScript alert()
 * messages into native actions: closing the screen, downloading files with a notification,
 * sharing, reading text aloud and showing favourite results. onJsAlert parses each alert, downLoad
 * starts a transfer through ClientHttp, and the single handler receives both download results and
 * speech-segment signals. Speech state (status, playState, index, speechSegments) is read and
 * reset by the alert callback, the dialog buttons, the handler and page-load progress. downLoad
 * must have set mBuilder before a download result reaches the handler, because the handler updates
 * that builder's notification.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.home.FileDownload;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.SharesUtil;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.dornetia.zgxh.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class BaseWebViewActivity extends BaseActivity {
    private WebView webView;
    /**
     * Filled from the most recent Download alert and read later by downLoad, including from dialog
     * button clicks, so it always refers to whichever alert arrived last.
     */
    private FileDownload currentDownload;
    private Window win;
    private TextView tvDialogTitle, close, makesure;
    /**
     * One dialog field is reused for the points-confirm, buy-points and speech dialogs, so each
     * new alert overwrites the reference the older buttons dismiss.
     */
    private AlertDialog dialog;
    /**
     * Pieces of text read aloud one after another; index marks the piece currently playing.
     */
    private String[] speechSegments;
    private LinearLayout lin;
    /**
     * status is 1 while a speech session is running and 0 when idle; playState is 1 while playing
     * and 2 while paused, and picks the speech dialog's button label.
     */
    private int status, playState = 1,index;
    /**
     * Notification builder returned by ClientHttp.showNotification in downLoad and reused by the
     * handler to show completion under the same notification id.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Passed both to SpeekUtil.start and to ClientHttp.downFile, so it receives speech progress
     * (what 4) as well as download results (any other what).
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                // Plays segments in order: with three segments, index goes 0→1→2 on successive
                // what-4 messages, and when index is 2 the session ends and both status and index
                // return to 0.
                if (index != speechSegments.length - 1) {
                    SpeekUtil.getInstance(getApplicationContext()).start(speechSegments[++index], handler);
                } else {
                    status = 0;
                    index = 0;
                }
            } else {
                // Non-speech messages carry either failure text or a FileDownload, so the text is
                // compared first and the object is only cast when it is not the network-failure
                // message.
                message = msg.obj.toString();
                if (message.equals("操作失败，请检查网络配置！")) {
                    showShortToast(message);
                } else {
                    FileDownload download = (FileDownload) msg.obj;
                    if (download != null) {
                        mBuilder.setContentTitle(download.getTitle());
                        mBuilder.setContentText("下载完成");
                        // Zero max and progress with indeterminate false removes the progress bar
                        // from the notification left by the download.
                        mBuilder.setProgress(0, 0, false);
                        Constant.mNotificationManager.notify(download.getNotifyId(), mBuilder.build());
                        // Clearing the downMap entry lets the same download path be started again
                        // by downLoad.
                        Constant.downMap.remove(download.getDownPath());
                        // Reports the finished download with the user's site and author ids and
                        // the points value from the alert.
                        params = new RequestParams();
                        params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
                        params.addBodyParameter("AuthorID", HuaApplication.user.getAuthorID());
                        params.addBodyParameter("Title", download.getTitle());
                        params.addBodyParameter("FileName", download.getFileName());
                        params.addBodyParameter("FilePath", download.getDownPath());
                        params.addBodyParameter("Points", download.getPoints());
                        ClientHttp.getInstance().post("http://api.example/common/App/HandleDownload", params, null, 0);
                    }
                }
            }
        }
    };

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        lin = (LinearLayout) findViewById(R.id.lin_webview);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Loading each clicked URL in this same WebView and returning true keeps navigation inside
        // the activity instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Alerts act as a message channel from the page; every handled branch calls
            // result.confirm so the page's script, blocked on alert(), continues.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.v("tag", message);
                if (message.equals("Action-2")) {
                    finish();
                    result.confirm();
                    return true;
                } else if (message.indexOf("Download") != -1) {
                    // Expected layout is marker#title#fileName#downPath#suffix#code#points; for
                    // example title "Guide" and suffix ".pdf" give the save path
                    // DOWN_PATH/Guide.pdf. Fewer than seven parts skips everything.
                    String[] strs = message.split("#");
                    if (strs != null && strs.length >= 7) {
                        currentDownload = new FileDownload();
                        currentDownload.setTitle(strs[1]);
                        currentDownload.setFileName(strs[2]);
                        currentDownload.setDownPath(strs[3]);
                        currentDownload.setSavePath(Constant.DOWN_PATH + "/" + strs[1] + strs[4]);
                        // Title and suffix come from the page, so the save path is only accepted
                        // when its canonical form stays inside the download directory; otherwise
                        // the alert is confirmed with nothing done.
                        if (!isInDownloadDir(currentDownload.getSavePath())) {
                            result.confirm();
                            return true;
                        }
                        currentDownload.setCode(strs[5]);
                        currentDownload.setPoints(strs[6]);
                        // Notification id is the current time formatted by Constant.SDF and parsed
                        // as an int, so the format must yield a number in int range.
                        currentDownload.setNotifyId(Integer.parseInt(Constant.SDF.format(new Date())));
                        if (FileUtils.checkSaveLocationExists()) {
                            // Code "1" downloads at once, "2" first asks to confirm the points
                            // deduction, and any other code offers to buy points instead.
                            if (currentDownload.getCode().equals("1")) {
                                downLoad();
                            } else if (currentDownload.getCode().equals("2")) {
                                dialog = new AlertDialog.Builder(BaseWebViewActivity.this).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                win = dialog.getWindow();
                                win.setContentView(R.layout.dialog);
                                tvDialogTitle = (TextView) win.findViewById(R.id.tv_dialog_content);
                                close = (TextView) win.findViewById(R.id.tv_dialog_no);
                                makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
                                // Shows the points value from the alert in the deduction warning.
                                tvDialogTitle.setText("下载此文件将扣除" + currentDownload.getPoints() + "学米！");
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
                                dialog = new AlertDialog.Builder(BaseWebViewActivity.this).create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                win = dialog.getWindow();
                                win.setContentView(R.layout.dialog);
                                tvDialogTitle = (TextView) win.findViewById(R.id.tv_dialog_content);
                                close = (TextView) win.findViewById(R.id.tv_dialog_no);
                                makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
                                tvDialogTitle.setText("您的学米已不足，是否在线支付购买学米");
                                makesure.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Opens the purchase screen with the same extras this
                                        // activity was started with.
                                        startActivity(BuyPointsActivity.class, bundle);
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
                    return true;
                } else if (message.indexOf("CommonShareArea") != -1) {
                    String[] msges = message.split("#");
                    if (msges != null && msges.length > 0) {
                        // Fields 2 and 1 of the #-separated message are passed to showShare in
                        // that order.
                        SharesUtil.getInstance().showShare(getApplicationContext(), msges[2], msges[1], null);
                    }
                    result.confirm();
                    return true;
                } else if (message.indexOf("ActionSpeech") != -1) {
                    String str = message.replace("ActionSpeech", "");
                    dialog = new AlertDialog.Builder(BaseWebViewActivity.this).create();
                    // A new session only starts when idle; while one runs, the dialog still
                    // appears so the user can pause, resume or close it.
                    if (status == 0) {
                        status = 1;
                        index = 0;
                        playState = 1;
                        speechSegments =new String [0];
                        // If getSegments returns null or an empty array, no playback starts.
                        speechSegments = SpeekUtil.getInstance(getApplicationContext()).getSegments(str);
                        if (speechSegments != null && speechSegments.length > 0) {
                            SpeekUtil.getInstance(getApplicationContext()).start(speechSegments[index], handler);
                        }
                    }
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    win = dialog.getWindow();
                    win.setContentView(R.layout.dialog);
                    tvDialogTitle = (TextView) win.findViewById(R.id.tv_dialog_content);
                    close = (TextView) win.findViewById(R.id.tv_dialog_no);
                    makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
                    // Button label follows playState, so it reads pause while playing and go-on
                    // while paused.
                    if (playState == 1) {
                        makesure.setText(R.string.pause);
                    } else {
                        makesure.setText(R.string.goOn);
                    }
                    tvDialogTitle.setText(R.string.speek);
                    close.setText(R.string.close);
                    makesure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Toggles playState and calls the matching TTS pause or resume, then
                            // dismisses the dialog.
                            if (playState == 1) {
                                playState = 2;
                                dialog.dismiss();
                                SpeekUtil.getInstance(getApplicationContext()).mTts.pauseSpeaking();
                            } else {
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
                            // Resetting status lets the next ActionSpeech alert start a fresh
                            // session.
                            status = 0;
                            SpeekUtil.getInstance(getApplicationContext()).mTts.stopSpeaking();
                        }
                    });
                    // Auto-dismisses the speech dialog after 3000 ms; a posted Runnable is run
                    // directly and never reaches handleMessage, so it does not interfere with the
                    // what-4 logic.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 3000);
                    result.confirm();
                    return true;
                } else if (message.equals("AddFav-1")) {
                    ToastUtil.showToastView(getApplicationContext(), R.drawable.ok, "收藏成功！");
                    result.confirm();
                    return true;
                } else if (message.equals("AddFav-0")) {
                    showShortToast("添加收藏失败！");
                    result.confirm();
                    return true;
                } else if (message.equals("CancelFav-1")) {
                    showShortToast("已取消该收藏！");
                    result.confirm();
                    return true;
                } else if (message.equals("CancelFav-0")) {
                    showShortToast("无法取消！");
                    result.confirm();
                    return true;
                }
                // Unrecognised alerts return false so WebChromeClient's default alert handling
                // applies.
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A finished page load hides the loading view and ends any speech session,
                // resetting status and releasing SpeekUtil.
                if (newProgress == 100) {
                    endView();
                    status = 0;
                    SpeekUtil.getInstance(getApplicationContext()).destroy();
                    super.onProgressChanged(view, newProgress);
                } else {
                    loadView();
                }
            }

        });
        // bundle is an inherited field; Bundle.getInt returns 0 for a missing key, so an absent
        // "type" behaves like type 0.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            int type = bundle.getInt("type");
            int ContentID = bundle.getInt("ContentID");
            int ChannelID = bundle.getInt("ChannelID");
            String keyword = bundle.getString("keyword");
            String URL = bundle.getString("URL");
            if (type == 0) {
                webView.loadUrl("http://api.example/Mobile/Magazine/MagazineSearch/?Title=" + keyword + "&AuthorID=" + HuaApplication.user.getAuthorID()
                        + "&SiteID=" + HuaApplication.user.getSiteID());
            } else if (type == 1) {
                webView.loadUrl("http://api.example/BannerContent/?itemid=" + ContentID);
            } else if (type == 2) {
                webView.loadUrl("http://api.example/HotContent/?ChannelID=" + ChannelID + "&itemid=" + ContentID);
            } else if (type == 3) {
                // Types 3 and 9 load the "URL" extra as given.
                webView.loadUrl(URL);
            } else if (type == 4) {
                webView.loadUrl("http://api.example/MyFavorites/Case/?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID() + "&page=1");
            } else if (type == 5) {
                webView.loadUrl("http://api.example/MyFavorites/Article/?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID()
                        + "&page=1");
            } else if (type == 6) {
                webView.loadUrl("http://api.example/MyFavorites/Video/?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID() + "&page=1");
            } else if (type == 7) {
                webView.loadUrl("http://api.example/MyFavorites/Courseware/?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID() + "&page=1");
            } else if (type == 8) {
                webView.loadUrl("http://api.example/MyFavorites/Other/?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID() + "&page=1");
            } else if (type == 9) {
                webView.loadUrl(URL);
            } else if (type == 10) {
                webView.loadUrl("http://api.example/StaticPage/PointsNote");
            } else if (type == 11) {
                webView.loadUrl("http://api.example/StaticPage/InviteCodeNote");
            } else if (type == 12) {
                webView.loadUrl("http://api.example/Mobile/Magazine/MsgMagazineHot/?SiteID=" + HuaApplication.user.getSiteID());
            } else if (type == 13) {
                webView.loadUrl("http://api.example/Mobile/Magazine/MsgMagazineList/?SiteID=" + HuaApplication.user.getSiteID());
            } else if (type == 14) {
                webView.loadUrl("http://api.example/htbProtrol.html");
                // Only this type shows the header bar, with a fixed title and a back button that
                // closes the screen.
                lin.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_head_title)).setText("用户注册协议");
                findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else if (type == 15) {
                // A title_pd of 1000 selects the first page; any other value, including a missing
                // key read as 0, selects the contribution status page.
                if (bundle.getInt("title_pd") == 1000) {
                    webView.loadUrl("http://api.example/lwzd?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID=" + HuaApplication.user.getAuthorID());
                } else {
                    webView.loadUrl("http://api.example/Mobile/ContributionInfo/NewStatusByJournal?SiteID=" + HuaApplication.user.getSiteID() + "&AuthorID="
                            + HuaApplication.user.getAuthorID());
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a title such as "../x" cannot place the
     * file outside Constant.DOWN_PATH.
     */
    private static boolean isInDownloadDir(String path) {
        try {
            String base = new File(Constant.DOWN_PATH + "/").getCanonicalPath();
            // The trailing separator stops a sibling directory whose name merely starts with the
            // download directory's name from passing the prefix test.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    private void downLoad() {
        File file = new File(currentDownload.getSavePath());
        // An existing regular file at the save path is reported as already downloaded and nothing
        // is fetched.
        if (!file.isFile()) {
            // downMap, keyed by download path, ignores a second request for a path already in
            // progress until the handler removes it.
            if (Constant.downMap.get(currentDownload.getDownPath()) == null) {
                Constant.downMap.put(currentDownload.getDownPath(), currentDownload.getDownPath());
                ClientHttp.getInstance().downFile(handler, currentDownload);
                // Keeps the returned builder so the handler can later mark this notification
                // complete.
                mBuilder = ClientHttp.getInstance().showNotification(mBuilder, currentDownload.getNotifyId());
                showShortToast("开始下载！");
            }
        } else {
            showShortToast("该文件已下载过！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and only leaves the activity when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
