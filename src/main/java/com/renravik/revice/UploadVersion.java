/*
 * Downloads the app package from UserActivity.downPath to ZGXH.apk at the external storage root,
 * with progress shown in a notification built by ClientHttp. The download reports back through the
 * handler. A FileDownload result cancels the notification and opens the saved file with the
 * package installer; any other message turns the notification into a failure notice. In both cases
 * the service then stops itself.
 */
package com.renravik.revice;

import java.io.File;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.dornetia.zgxh.R;
import com.renravik.ehuatuodoc.entity.home.FileDownload;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.me.UserActivity;
import com.renravik.ehuatuodoc.utils.Constant;

/**
 * 下载新版本（UserActivity.downPath）到 外部存储/ZGXH.apk，通知栏显示进度，完成后打开安装
 * 
 */
public class UploadVersion extends Service {
	/**
	 * The same id is given to the download and to the notification, so the handler can cancel or
	 * update the notification ClientHttp shows.
	 */
	private static final int NOTIFY_ID = 1001;
	private NotificationCompat.Builder builder;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof FileDownload) {
				Constant.mNotificationManager.cancel(NOTIFY_ID);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(((FileDownload) msg.obj).getSavePath())),
						"application/vnd.android.package-archive");
				// Needed because the activity is started from a service context, which has no task
				// of its own.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			} else {
				builder.setProgress(0, 0, false).setContentText("新版本下载失败");
				Constant.mNotificationManager.notify(NOTIFY_ID, builder.build());
			}
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileDownload download = new FileDownload();
		download.setTitle(getString(R.string.app_name));
		download.setDownPath(UserActivity.downPath);
		download.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZGXH.apk");
		download.setNotifyId(NOTIFY_ID);
		builder = ClientHttp.getInstance().showNotification(null, NOTIFY_ID);
		ClientHttp.getInstance().downFile(handler, download);
		// The system will not recreate the service after killing it, so an interrupted download is
		// not restarted.
		return START_NOT_STICKY;
	}
}
