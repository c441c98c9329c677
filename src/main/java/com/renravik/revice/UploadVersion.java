package com.renravik.revice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dornetia.zgxh.R;
import com.renravik.ehuatuodoc.me.UserActivity;

/** Downloads the new version (UserActivity.downPath) to <external>/ZGXH.apk showing its progress, then opens the installer. */
public class UploadVersion extends Service {

	private static final int NOTIFY_ID = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name)).setContentText("正在下载新版本 0%")
				.setProgress(100, 0, false).setOngoing(true);
		manager.notify(NOTIFY_ID, builder.build());
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZGXH.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UserActivity.downPath).openConnection();
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int shown = 0, len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0 && done * 100 / total >= shown + 5) {
					shown = (int) (done * 100 / total);
					builder.setProgress(100, shown, false).setContentText("正在下载新版本 " + shown + "%");
					manager.notify(NOTIFY_ID, builder.build());
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			manager.cancel(NOTIFY_ID);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			builder.setProgress(0, 0, false).setOngoing(false).setContentText("新版本下载失败");
			manager.notify(NOTIFY_ID, builder.build());
		}
	}
}
