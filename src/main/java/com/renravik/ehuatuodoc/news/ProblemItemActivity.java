/*
 * Shows one question and its expert reply. initView posts the advice ID and the user's site ID as
 * a JSON body, and the handler receives the reply string with what code 1. On status 200 the
 * handler reveals the hidden scroll view and fills in the question text, time and image grid. It
 * then fills the expert photo, name, reply text and reply time, and adds a play control when an
 * audio path is present. Tapping a grid image opens NetBigPhotoActivity with the tapped position
 * and the URL list; tapping the play control streams the audio inside a dialog.
 */
package com.renravik.ehuatuodoc.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题详情
 */
public class ProblemItemActivity extends BaseActivity {
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.grid_problemlist_AskImage)
	private MyGridView gridView;
	@ViewInject(R.id.tv_apd_content)
	private TextView tvContent;
	@ViewInject(R.id.tv_apd_time)
	private TextView tvTime;
	@ViewInject(R.id.img_apd_expertPhone)
	private RoundImageView img;
	@ViewInject(R.id.tv_apd_name)
	private TextView tvName;
	@ViewInject(R.id.tv_ask_content)
	private TextView tvAskContent;
	@ViewInject(R.id.tv_adk_time)
	private TextView tvAskTime;
	@ViewInject(R.id.img_ask)
	private ImageView imgAsk;
	@ViewInject(R.id.ap_sc)
	private ScrollView sc;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();

			if (msg.what == 1) {
				// The fixed failure text is shown as a toast. A parse error or a missing key in
				// any other reply is caught and printed, and the fields set before it stay as they
				// are.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						final JSONObject json = new JSONObject(message);

						// Any other status leaves the scroll view hidden as initView set it, so
						// the screen stays empty.
						if (json.getInt("Status") == 200) {
							sc.setVisibility(View.VISIBLE);
							tvContent.setText(json.getString("AskContent"));
							// AskDate is taken as seconds and scaled to milliseconds before
							// formatting, e.g. 1500 becomes 1500000 ms after the epoch.
							tvTime.setText(DateUtils
									.getTimestampString(new Date(json
											.getLong("AskDate") * 1000)));
							JSONArray array = json.getJSONArray("AskImages");
							// Each image entry is a path appended to the fixed host prefix to form
							// a full URL. The list is final so the click listener below can send
							// it.
							final List<String> imgList = new ArrayList<String>();
							for (int k = 0; k < array.length(); k++) {
								imgList.add("http://api.service.example"
										+ array.getString(k));
							}
							NetGridImageAdapter adapter = new NetGridImageAdapter(
									getApplicationContext(), imgList);
							gridView.setAdapter(adapter);
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(view
											.getContext(),
											NetBigPhotoActivity.class);
									// The tapped position goes as extra "ID" and the whole URL
									// list as "imgList", turned into a JSON string by the shared
									// Gson.
									intent.putExtra("ID", position);
									intent.putExtra("imgList",
											HuaApplication.gson.toJson(imgList));
									startActivity(intent);
								}
							});

							HuaApplication.imageLoader.displayImage(
									"http://api.service.example"
											+ json.getString("ExpertPhoto"),
									new ImageViewAware(img),
									HuaApplication.options);
							tvName.setText(json.getString("ExpertName"));
							tvAskContent.setText(json
									.getString("AdviceContent"));
							// An empty AdviceAudio hides the play icon. Otherwise each tap creates
							// its own player and dialog for that one playback.
							if (!TextUtils.isEmpty(json.getString("AdviceAudio"))) {
								imgAsk.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										final MediaPlayer mp = new MediaPlayer();
										final AlertDialog dialog = new AlertDialog.Builder(
												ProblemItemActivity.this)
												.create();
										dialog.show();
										Window win = dialog.getWindow();
										// After show(), the dialog's window gets the voice_loading
										// layout, and its label, animated image and buttons are
										// looked up from that window; the OK button is hidden so
										// only cancel remains.
										win.setContentView(R.layout.voice_loading);
										TextView message = (TextView) win
												.findViewById(R.id.tv_vl);
										message.setText("正在播放...");
										ImageView imageView = (ImageView) win
												.findViewById(R.id.pb_loading);
										// The background is cast to AnimationDrawable and started,
										// so the layout must give pb_loading an animation-list
										// background.
										AnimationDrawable animationDrawable = (AnimationDrawable) imageView
												.getBackground();
										animationDrawable.start();
										TextView dialogcancal = (TextView) win
												.findViewById(R.id.tv_dialog_no);
										TextView dialogsure = (TextView) win
												.findViewById(R.id.tv_dialog_ok);
										dialogsure.setVisibility(View.GONE);

										dialogcancal
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Closing the dialog stops playback and releases
														// the player.
														dialog.dismiss();
														//准备中（尚未播放）时不能stop
														if (mp.isPlaying()) mp.stop();
														mp.release();

													}

												});

										try {
											// The audio path is appended to the same host prefix,
											// reading the json captured from the handler at tap
											// time.
											mp.setDataSource(
													"http://api.service.example"
															+ json.getString("AdviceAudio"));
											mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													// The dialog closes with playback, so close never stops a released player.
													dialog.dismiss();
													mp.release();
												}
											});
											// Prepared in the background, so the network fetch of
											// the audio does not block the UI thread; playback
											// starts once it is ready.
											mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.start();
												}
											});
											mp.prepareAsync();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
							} else
								imgAsk.setVisibility(View.GONE);

							// AdviceDate uses the same seconds-to-milliseconds scaling as AskDate.
							tvAskTime.setText(DateUtils
									.getTimestampString(new Date(json
											.getLong("AdviceDate") * 1000)));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_problem_details);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		// Kept hidden until a status 200 reply fills it.
		sc.setVisibility(View.GONE);

		// Users whose group ID is "3" see the answer title; every other group sees the question
		// title.
		if (HuaApplication.user.getGroupID().equals("3"))
			headtitle.setText(R.string.user_answer);
		else
			headtitle.setText(R.string.user_quesition);
		// Defaults to 0 when the intent carries no adviceID.
		Long adviceID = getIntent().getLongExtra("adviceID", 0);
		loadView();
		params = new RequestParams();
		params.setContentType("application/json");
		Expert ep = new Expert();
		// The site ID string must parse as a long, or parseLong throws before any request is sent.
		ep.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		ep.setAdviceID(adviceID);
		// If the body cannot be built, the exception is printed and the post below still goes out
		// with the params as they are.
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson
					.toJson(ep), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply reaches handler with what code 1, the only code it handles.
		ClientHttp.getInstance().post(
				"http://api.service.example/groupapi/group/advice/single?format=json",
				params, handler, 1);

		imgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

}
