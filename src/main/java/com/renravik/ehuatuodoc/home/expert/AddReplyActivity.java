/*
 * Lets an expert answer a question with text (typed or dictated) and an optional MP3 voice clip.
 * Tapping the voice row starts recording and opens a dialog. Confirming stops the recording and
 * uploads the file with tag 2, and the url in the reply is kept in audioUrl; cancelling stops it
 * and marks the file for deletion. Submit posts an Expert JSON with AdviceID, the text and
 * audioUrl under tag 1, and on success it opens MyProblemActivity and finishes. Playback, upload
 * and deletion all use the file named by voiceFileName in external storage.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.me.MyProblemActivity;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.IatUtils;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.dornetia.zgxh.R;

import java.io.File;
import java.io.IOException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddReplyActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.img_right)
	private ImageView imgRight;
	@ViewInject(R.id.img_addreply)
	private ImageView imgAddreply;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_comments_submit)
	private TextView submit;
	@ViewInject(R.id.et_adddreply)
	private EditText etContent;
	@ViewInject(R.id.tv_voice_length)
	private TextView tvLength;
	@ViewInject(R.id.lin_comments_sendvoice)
	private LinearLayout sendvoice;
	@ViewInject(R.id.lin_addreply)
	private LinearLayout linAddreply;

	private Mp3Recorder recorder;
	/**
	 * Stays null until an upload reply with status 200 arrives, so submit may send no audio url.
	 */
	private String audioUrl;
	/**
	 * A random double turned into a string, for example "4821.3390415", which gives the file name
	 * "4821.3390415.mp3"; it is set once per onCreate.
	 */
	public static String voiceFileName;
	private String AdviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_addreply);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		imgRight.setImageResource(R.drawable.yuyin);
		headtitle.setText(R.string.answer);
		imgback.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		sendvoice.setOnClickListener(this);
		submit.setOnClickListener(this);
		imgAddreply.setOnClickListener(this);
		AdviceID = getIntent().getStringExtra("AdviceID");
		voiceFileName = (Math.random() * 10000) + "";
		recorder = new Mp3Recorder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_addreply:
			// A new player is made on each tap and released on close, on completion, or when setup
			// fails.
			final MediaPlayer mp = new MediaPlayer();
			final AlertDialog dialog1 = new Builder(this).create();
			dialog1.show();
			Window win = dialog1.getWindow();
			win.setContentView(R.layout.voice_loading);
			TextView tvTitle = (TextView) win.findViewById(R.id.tv_vl);
			tvTitle.setText("正在播放...");
			ImageView imageView = (ImageView) win.findViewById(R.id.pb_loading);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
			animationDrawable.start();
			TextView close = (TextView) win.findViewById(R.id.tv_dialog_no);
			TextView makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
			makesure.setVisibility(View.GONE);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog1.dismiss();
					mp.stop();
					mp.release();
				}
			});
			try {
				// The path must match the one used for upload and deletion below.
				mp.setDataSource(Environment.getExternalStorageDirectory() + File.separator + voiceFileName + ".mp3");
				mp.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer player) {
						dialog1.dismiss();
						mp.release();
					}
				});
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
				dialog1.dismiss();
				mp.release();
			}
			break;
		case R.id.lin_comments_sendvoice:
			if (FileUtils.isSDCardEnable()) {
				try {
					// If starting fails, the IOException is only logged and the dialog still
					// opens.
					recorder.startRecording();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final AlertDialog dialog = new Builder(this).create();
				dialog.show();
				Window win1 = dialog.getWindow();
				win1.setContentView(R.layout.voice_loading);
				ImageView imageView1 = (ImageView) win1.findViewById(R.id.pb_loading);
				AnimationDrawable animationDrawable1 = (AnimationDrawable) imageView1.getBackground();
				animationDrawable1.start();
				TextView close1 = (TextView) win1.findViewById(R.id.tv_dialog_no);
				TextView makesure1 = (TextView) win1.findViewById(R.id.tv_dialog_ok);
				// Confirm stops the recording, shows its size, and sends the file as the multipart
				// field "file" with tag 2.
				makesure1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						try {
							recorder.stopRecording();
						} catch (IOException e) {
							e.printStackTrace();
						}
						linAddreply.setVisibility(View.VISIBLE);
						File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + voiceFileName + ".mp3");
						tvLength.setText("文件大小：" + FileUtils.formatFileSize(tempFile.length()));
						loadView();
						params = new RequestParams();
						params.addBodyParameter("file", tempFile);
						ClientHttp.getInstance().post("http://appjk.example/groupapi/group/audioupload?format=json", params, handler, 2);
					}
				});
				close1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						try {
							recorder.stopRecording();
						} catch (IOException e) {
							e.printStackTrace();
						}
						File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + voiceFileName + ".mp3");
						if (tempFile.isFile()) {
							// deleteOnExit removes the file only when the VM exits, not right
							// away.
							tempFile.deleteOnExit();
						}

					}
				});

			} else {
				showShortToast("请先安装SD卡！");
			}

			break;
		case R.id.tv_comments_submit:
			String content = etContent.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				loadView();
				Expert expert = new Expert();
				expert.setJournalID(Long.parseLong("201607080003"));
				// AdviceID comes from the intent and must be numeric, or parseLong throws.
				expert.setAdviceID(Long.parseLong(AdviceID));
				expert.setAdviceContent(content);
				// This holds whatever url the last successful upload set, or null.
				expert.setAdviceAudio(audioUrl);
				params = new RequestParams();
				params.setContentType("application/json");
				try {
					params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ClientHttp.getInstance().post("http://appjk.example/groupapi/group/expert/answer?format=json", params, handler, 1);
			} else {
				showShortToast("请输入您要答复的内容！");
			}
			break;
		case R.id.img_right:
			IatUtils.getInstance().start(this, etContent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both tags end the loading view and read msg.obj as text, so a reply with no object
			// would throw here.
			endView();
			message = msg.obj.toString();
			if (msg.what == 1) {
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// A non-200 status shows nothing. If "msg" is missing, getString throws
						// after the new screen has already started, and the exception is only
						// logged.
						if (json.getInt("Status") == 200) {
							showShortToast("答复成功！");
							startActivity(MyProblemActivity.class, bundle);
							finish();
							ToastUtil.showToastView(getApplicationContext(), R.drawable.ok, json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
			} else if (msg.what == 2) {
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("Status") == 200) {
							// The url is stored only on status 200; on other replies audioUrl
							// keeps its earlier value.
							audioUrl = json.getString("url");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		try {
			// Called whether or not a recording is active; an IOException is only logged, so
			// onDestroy still completes.
			recorder.stopRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
