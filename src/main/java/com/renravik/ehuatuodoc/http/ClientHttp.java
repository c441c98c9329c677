/*
 * Runs the app's HTTP calls and reports each result as a Message to the caller's Handler, with obj
 * holding the response text or, on any failure, the FAIL text. The asynchronous get, post and
 * downFile jobs run on MyThreadPool. All connections go through open for URL encoding and
 * timeouts, and get, post and request read the body through read, which treats a status of 300 or
 * above as failure. request is the one blocking call and returns null on failure instead. Download
 * progress depends on the builders map: showNotification must register a builder under the notify
 * id before downFile runs, or the download proceeds without progress updates.
 */
package com.renravik.ehuatuodoc.http;

import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.lidroid.xutils.http.RequestParams;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.home.FileDownload;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.MyThreadPool;
import com.dornetia.zgxh.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * 网络请求：结果以 Message{what, obj=返回内容} 发给 handler，失败时 obj 为失败提示
 * 
 */
public class ClientHttp {
	/**
	 * The shown activities detect failure by comparing obj with this exact text, so changing it
	 * breaks those checks.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";
	/**
	 * Eagerly created single instance; every caller shares the builders map.
	 */
	private static ClientHttp instance = new ClientHttp();
	// 下载通知栏，按通知id
	private Map<Integer, NotificationCompat.Builder> builders = new ConcurrentHashMap<Integer, NotificationCompat.Builder>();

	public static ClientHttp getInstance() {
		return instance;
	}

	/** GET */
	public void get(String url, Handler handler, int what) {
		get(url, handler, what, 0);
	}

	/** GET，arg1 原样放入 msg.arg1 */
	public void get(final String url, final Handler handler, final int what, final int arg1) {
		MyThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = read(open(url, "GET"));
				} catch (Exception e) {
					e.printStackTrace();
					body = FAIL;
				}
				// Exactly one message is sent whether the request succeeds or fails; arg2 is
				// always 0.
				handler.obtainMessage(what, arg1, 0, body).sendToTarget();
			}
		});
	}

	/** POST：有 JSON 实体时发实体，有文件时 multipart，否则表单；handler 可为 null */
	public void post(final String url, final RequestParams params, final Handler handler, final int what) {
		MyThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					HttpURLConnection conn = open(url, "POST");
					conn.setDoOutput(true);
					HttpEntity entity = params.getBodyEntity();
					if (entity != null) {
						String type = params.getContentType();
						// If the params give no content type, the entity's own header is used; if
						// both are null, no Content-Type is set.
						if (type == null && entity.getContentType() != null) {
							type = entity.getContentType().getValue();
						}
						if (type != null) {
							conn.setRequestProperty("Content-Type", type);
						}
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					} else if (!params.getFileParams().isEmpty()) {
						writeMultipart(conn, params);
					} else {
						// Form body: pairs joined by &, with each name and value UTF-8 URL-encoded
						// and a null value sent as empty, e.g. a=1 and b=null give a=1&b=.
						StringBuilder sb = new StringBuilder();
						for (NameValuePair p : params.getBodyParams()) {
							if (sb.length() > 0) {
								sb.append('&');
							}
							sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
									.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
						}
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(sb.toString().getBytes("UTF-8"));
						out.close();
					}
					body = read(conn);
				} catch (Exception e) {
					e.printStackTrace();
					body = FAIL;
				}
				// With a null handler the request still runs but its result is dropped.
				if (handler != null) {
					handler.obtainMessage(what, body).sendToTarget();
				}
			}
		});
	}

	/** 百度 API Store 接口（GET） */
	public void baiduApi(String url, Parameters para, final Handler handler, final int what) {
		// Does not use MyThreadPool. On success the SDK's responseString is forwarded; on any
		// error FAIL is sent whatever the status.
		ApiStoreSDK.execute(url, ApiStoreSDK.GET, para, new ApiCallBack() {
			@Override
			public void onSuccess(int status, String responseString) {
				handler.obtainMessage(what, responseString).sendToTarget();
			}

			@Override
			public void onError(int status, String responseString, Exception e) {
				handler.obtainMessage(what, FAIL).sendToTarget();
			}
		});
	}

	/** 同步 GET url?query（带 apikey），失败返回 null */
	public String request(String url, String query) {
		try {
			HttpURLConnection conn = open(url + "?" + query, "GET");
			// The apikey header carries the SDK's app key.
			conn.setRequestProperty("apikey", ApiStoreSDK.getAppKey());
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载文件：成功 what=8, obj=download；失败 obj=失败提示 */
	public void downFile(final Handler handler, final FileDownload download) {
		MyThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				File file = new File(download.getSavePath());
				try {
					HttpURLConnection conn = open(download.getDownPath(), "GET");
					// Checked here because the download streams the body itself instead of going
					// through read.
					if (conn.getResponseCode() >= 300) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength gives -1 when the server sends no length, and then total >
					// 0 below turns progress updates off.
					long total = conn.getContentLength(), done = 0;
					int percent = 0;
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						NotificationCompat.Builder builder = builders.get(download.getNotifyId());
						// Updates only after at least 5 more percent. For example, with total 1000
						// and percent 0, nothing happens until done reaches 50; percent then takes
						// the real value, say 5, and the next update waits for 10.
						if (total > 0 && builder != null && done * 100 / total >= percent + 5) {
							percent = (int) (done * 100 / total);
							builder.setContentTitle(download.getTitle()).setContentText(percent + "%")
									.setProgress(100, percent, false);
							Constant.mNotificationManager.notify(download.getNotifyId(), builder.build());
						}
					}
					out.close();
					in.close();
					// The builder is dropped on success; the notification stays as last shown
					// here.
					builders.remove(download.getNotifyId());
					handler.obtainMessage(8, download).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, deletes the partial file, drops the builder, cancels its
					// notification and removes the entry keyed by the download URL from
					// Constant.downMap.
					file.delete();
					builders.remove(download.getNotifyId());
					Constant.mNotificationManager.cancel(download.getNotifyId());
					Constant.downMap.remove(download.getDownPath());
					// Failure uses the same what 8 as success; the handler tells them apart by obj
					// being FAIL instead of the FileDownload.
					handler.obtainMessage(8, FAIL).sendToTarget();
				}
			}
		});
	}

	/** 下载通知栏（builder 为 null 时新建） */
	public NotificationCompat.Builder showNotification(NotificationCompat.Builder builder, int notifyId) {
		if (builder == null) {
			builder = new NotificationCompat.Builder(HuaApplication.getInstance());
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("正在下载").setContentText("0%")
				.setProgress(100, 0, false);
		// Registering under notifyId lets downFile find the builder; a second call with the same
		// id replaces it.
		builders.put(notifyId, builder);
		Constant.mNotificationManager.notify(notifyId, builder.build());
		return builder;
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		// 同 Android 的 HttpURLConnection：非 ASCII 字符按 UTF-8 百分号编码
		StringBuilder u = new StringBuilder();
		// Walks by code point so a surrogate pair is encoded as one character. ASCII, including
		// spaces, passes through unchanged, while e.g. 中 becomes %E4%B8%AD.
		for (int i = 0, c; i < url.length(); i += Character.charCount(c))
			u.append((c = url.codePointAt(i)) < 128 ? String.valueOf((char) c) : URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(u.toString()).openConnection();
		conn.setRequestMethod(method);
		// 15 s to connect and 15 s per read; a timeout throws IOException into the caller's catch.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/** 读取返回内容，状态码 >= 300 视为失败 */
	private String read(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() >= 300) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Always decoded as UTF-8, whatever charset the response declares.
		return out.toString("UTF-8");
	}

	private void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
		// The current time in milliseconds gives a different boundary for each request.
		String boundary = "----ZGXH" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// Text fields are written first, then the files, then the closing boundary with its
		// trailing --.
		for (NameValuePair p : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
					+ "\"; filename=\"" + f.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f.getValue());
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// CRLF ends each file part before the next boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
