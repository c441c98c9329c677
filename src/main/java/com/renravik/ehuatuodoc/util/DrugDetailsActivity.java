/*
 * Shows the details of one drug and can read them aloud or resize their text. The drug id comes
 * from the launching intent and is sent to a Baidu API drug endpoint; the reply arrives at the
 * shared handler, which parses the JSON and fills the detail TextViews. The read-aloud button
 * joins the section labels and texts, splits them into segments through SpeekUtil, and speaks them
 * one at a time, with each later handler message moving on to the next segment. The fields status,
 * index and sp are shared by the click listeners and the handler, and onDestroy releases the
 * speech engine.
 */
package com.renravik.ehuatuodoc.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.baidu.apistore.sdk.network.Parameters;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.renravik.ehuatuodoc.view.FloatingActionButton;
import com.dornetia.zgxh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品详情
 *
 */
public class DrugDetailsActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_drugName)
	private TextView tvName;
	@ViewInject(R.id.tv_drugCompany)
	private TextView tvCompany;
	@ViewInject(R.id.tv_drugBase)
	private TextView tvBase;
	@ViewInject(R.id.tv_drugEn)
	private TextView tvEn;
	@ViewInject(R.id.tv_drug_composition)
	private TextView tvComposition;
	@ViewInject(R.id.tv_drug_character)
	private TextView tvCharacter;
	@ViewInject(R.id.tv_drug_adapt)
	private TextView tvAdapt;
	@ViewInject(R.id.tv_drug_usage)
	private TextView tvUsage;
	@ViewInject(R.id.tv_drug_badness)
	private TextView tvBadness;
	@ViewInject(R.id.tv_drug_taboo)
	private TextView tvTaboo;
	@ViewInject(R.id.tv_drug_notice)
	private TextView tvNotice;
	@ViewInject(R.id.tv_drug_expectant)
	private TextView tvExpectant;
	@ViewInject(R.id.tv_drug_child)
	private TextView tvChild;
	@ViewInject(R.id.tv_drug_old)
	private TextView tvOld;
	@ViewInject(R.id.tv_drug_mutual)
	private TextView tvMutual;
	@ViewInject(R.id.tv_drug_excess)
	private TextView tvExcess;
	@ViewInject(R.id.tv_drug_truth)
	private TextView tvTruth;
	@ViewInject(R.id.sc_dd)
	private ScrollView sc;
	@ViewInject(R.id.od_yuyin)
	private FloatingActionButton fbYuYin;
	@ViewInject(R.id.od_font)
	private FloatingActionButton fbFont;
	/**
	 * Decides both the dialog button label (pause or resume) and which call it makes; it is reset
	 * to 1 when reading is closed.
	 */
	private int sp = 1; // 1 开始播放,2暂停
	/**
	 * Default text size in sp units, used as the seek bar start when nothing nonzero is stored
	 * under "size", and restored when the font dialog is closed.
	 */
	private int size = 14;
	/**
	 * Text pieces from SpeekUtil, spoken in order; only set when a fresh reading starts.
	 */
	private String[] segments;
	/**
	 * Position of the segment now being spoken; it starts at 0 and is advanced only by the
	 * handler.
	 */
	private int index;
	/**
	 * Guards the read button so that a second tap while reading only reopens the control dialog
	 * instead of restarting speech.
	 */
	private int status; // 0 未播出,1已播出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drug_detaills);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * View injection must run before any field below is touched, because all the widget fields are
	 * null until ViewUtils fills them.
	 */
	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText(R.string.drug_detils);
		fbYuYin.setOnClickListener(this);
		fbFont.setOnClickListener(this);
		linBack.setOnClickListener(this);
		String id = getIntent().getStringExtra("id");
		// Without an id no request is made, so the screen keeps its layout defaults and no reply
		// ever reaches the handler.
		if (id != null) {
			loadView();
			Parameters para = new Parameters();
			para.put("type", "show");
			para.put("drugid", id);
			// The final argument 1 becomes the message code the handler checks before parsing the
			// drug reply.
			ClientHttp.getInstance().baiduApi(
					"http://apis.baidu.com/medlive/drugs/drugapi", para,
					handler, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.od_yuyin:
			// Every tap on the read button opens this dialog; only the status check below decides
			// whether speech also starts.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			if (status == 0) {
				status = 1;
				fbYuYin.setIcon(R.drawable.no_read);
				// The fixed labels are placed between the field texts so the spoken result keeps
				// the same section order as the screen.
				StringBuffer sb = new StringBuffer();
				sb.append(tvName.getText().toString());
				sb.append(tvCompany.getText().toString());
				sb.append(getString(R.string.drug_base));
				sb.append(tvBase.getText().toString());
				sb.append(getString(R.string.drug_en));
				sb.append(tvEn.getText().toString());
				sb.append(getString(R.string.drug_composition));
				sb.append(tvComposition.getText().toString());
				sb.append(getString(R.string.drug_character));
				sb.append(tvCharacter.getText().toString());
				sb.append(getString(R.string.drug_adapt));
				sb.append(tvAdapt.getText().toString());
				sb.append(getString(R.string.drug_usage));
				sb.append(tvUsage.getText().toString());
				sb.append(getString(R.string.drug_badness));
				sb.append(tvBadness.getText().toString());
				sb.append(getString(R.string.drug_taboo));
				sb.append(tvTaboo.getText().toString());
				sb.append(getString(R.string.drug_notice));
				sb.append(tvNotice.getText().toString());
				sb.append(getString(R.string.drug_expectant));
				sb.append(tvExpectant.getText().toString());
				sb.append(getString(R.string.drug_child));
				sb.append(tvChild.getText().toString());
				sb.append(getString(R.string.drug_old));
				sb.append(tvOld.getText().toString());
				sb.append(getString(R.string.drug_mutual));
				sb.append(tvMutual.getText().toString());
				sb.append(getString(R.string.drug_excess));
				sb.append(tvExcess.getText().toString());
				sb.append(getString(R.string.drug_truth));
				sb.append(tvTruth.getText().toString());
				segments = SpeekUtil.getInstance(getApplicationContext()).getSegments(
						sb.toString().trim());
				// An empty or null split leaves status at 1 with nothing spoken, so the control
				// dialog still appears.
				if (segments != null && segments.length > 0) {
					SpeekUtil.getInstance(getApplicationContext()).start(
							segments[index], handler);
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
			// The button offers the opposite of the current state: "pause" while playing,
			// "continue" while paused.
			if (sp == 1) {
				makesure.setText(R.string.pause);
			} else {
				makesure.setText(R.string.goOn);
			}
			tvDialogTitle.setText(R.string.speek);
			close.setText(R.string.close);
			makesure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sp == 1) {
						sp = 2;
						dialog.dismiss();
						SpeekUtil.getInstance(getApplicationContext()).mTts
								.pauseSpeaking();
					} else {
						sp = 1;
						dialog.dismiss();
						SpeekUtil.getInstance(getApplicationContext()).mTts
								.resumeSpeaking();
					}
				}
			});
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing stops speech and resets index and sp, so a later fresh read starts
					// from the first segment, playing.
					dialog.dismiss();
					status = 0;
					index = 0;
					sp = 1;
					fbYuYin.setIcon(R.drawable.read);
					SpeekUtil.getInstance(getApplicationContext()).mTts
							.stopSpeaking();
				}
			});
			// The dialog closes itself after 3000 ms if it is still open; speech keeps its current
			// state because only the buttons change sp or status.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, 3000);
			break;
		// The font dialog previews sizes live and either keeps the new size or rolls back to the
		// last kept one.
		case R.id.od_font:
			final AlertDialog fontDialog = new AlertDialog.Builder(this)
					.create();
			fontDialog.show();
			Window fontWindow = fontDialog.getWindow();
			fontWindow.setContentView(R.layout.set_font);

			TextView fontClose = (TextView) fontWindow
					.findViewById(R.id.tv_dialog_no);
			TextView fontSure = (TextView) fontWindow
					.findViewById(R.id.tv_dialog_ok);
			final SeekBar sb = (SeekBar) fontWindow.findViewById(R.id.sb_ph);
			// A stored value of 0 is treated as "nothing saved", so the field default of 14 is
			// used instead.
			int size = Shared.readInt(getApplicationContext(), "size");
			if (size != 0) {
				sb.setProgress(size);
			} else {
				sb.setProgress(this.size);
			}
			sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Each drag step resizes every detail view at once, which gives a live preview
					// before confirming.
					setSize(progress);
				}
			});
			fontSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming only copies the progress into the field, and that field is what a
					// later close rolls back to.
					DrugDetailsActivity.this.size = sb.getProgress();
					fontDialog.dismiss();
				}
			});
			fontClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling reapplies the last confirmed size, which undoes any preview made
					// by dragging.
					setSize(DrugDetailsActivity.this.size);
					fontDialog.dismiss();
				}
			});
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies one size to all seventeen detail TextViews; the title bar is left as it is.
	 */
	private void setSize(int progress) {
		tvName.setTextSize(progress);
		tvCompany.setTextSize(progress);
		tvBase.setTextSize(progress);
		tvEn.setTextSize(progress);
		tvComposition.setTextSize(progress);
		tvCharacter.setTextSize(progress);
		tvAdapt.setTextSize(progress);
		tvUsage.setTextSize(progress);
		tvBadness.setTextSize(progress);
		tvTaboo.setTextSize(progress);
		tvNotice.setTextSize(progress);
		tvExpectant.setTextSize(progress);
		tvChild.setTextSize(progress);
		tvOld.setTextSize(progress);
		tvMutual.setTextSize(progress);
		tvExcess.setTextSize(progress);
		tvTruth.setTextSize(progress);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Handles two message codes, 1 for the drug reply and 4 for speech progress; endView runs
		// first for every message.
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			if (msg.what == 1) {
				// When the reply equals the fixed failure text, it is shown as a toast and not
				// parsed as JSON.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// The scroll view becomes visible only after a successful reply, so a
						// failed lookup leaves the details hidden.
						if (json.getString("errMsg").equals("success")) {
							sc.setVisibility(View.VISIBLE);
							// Reading retData with getString and then parsing it again accepts
							// either a nested object or a JSON-encoded string.
							JSONObject json2 = new JSONObject(json
									.getString("retData"));
							JSONArray myJson = new JSONArray(json2
									.getString("base"));
							// Entries from "base" are matched by bs_field; any unknown field is
							// skipped, and a missing field leaves its view unchanged.
							for (int i = 0; i < myJson.length(); i++) {
								JSONObject json3 = myJson.getJSONObject(i);
								if (json3.getString("bs_field").equals(
										"generic_name")) {
									tvTitle.setText(json3
											.getString("bs_value"));
									// The generic name fills three places: the title bar, the
									// bracketed heading, and the base section.
									tvName.setText("【"
											+ json3.getString("bs_value") + "】");
									tvBase.setText(json3.getString("bs_value"));
								} else if (json3.getString("bs_field").equals(
										"english_name")) {
									tvEn.setText(json3.getString("bs_value"));
								} else if (json3.getString("bs_field").equals(
										"cp_indications")) {
									tvAdapt.setText(Html.fromHtml(json3
											.getString("bs_value")));
								} else if (json3
										.getString("bs_field")
										.equals("cp_dosage_administration")) {
									tvUsage.setText(Html.fromHtml(json3
											.getString("bs_value")));
								}
							}
							// Entries from "detail" are matched by ddf_field against fixed English
							// keys; most values are rendered as HTML, while Characters,
							// AdverseReactions, Contraindications and Corporation are set as plain
							// text.
							JSONArray myJson2 = new JSONArray(json2
									.getString("detail"));
							for (int j = 0; j < myJson2.length(); j++) {
								JSONObject json4 = myJson2.getJSONObject(j);
								if (json4.getString("ddf_field").equals(
										"Ingredients")) {
									tvComposition.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"Characters")) {
									tvCharacter.setText(json4
											.getString("dd_value"));
								} else if (json4.getString("ddf_field").equals(
										"AdverseReactions")) {
									tvBadness.setText(json4
											.getString("dd_value"));
								} else if (json4.getString("ddf_field").equals(
										"Contraindications")) {
									tvTaboo.setText(json4
											.getString("dd_value"));
								} else if (json4.getString("ddf_field").equals(
										"Cautions")) {
									tvNotice.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"PregnancyAndNursingMothers")) {
									tvExpectant.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"PediatricUse")) {
									tvChild.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"GeriatricUse")) {
									tvOld.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"DrugInteraction")) {
									tvMutual.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"Overdosage")) {
									tvExcess.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4
										.getString("ddf_field")
										.equals("PharmacologicalAndToxicological")) {
									tvTruth.setText(Html.fromHtml(json4
											.getString("dd_value")));
								} else if (json4.getString("ddf_field").equals(
										"Corporation")) {
									tvCompany
											.setText(json4.getString("dd_value"));
								}
							}
						} else {
							// A reply whose errMsg is not "success" shows a not-found toast and
							// leaves the scroll view hidden.
							showShortToast("没有查询到该药品数据！");
						}
					} catch (JSONException e) {
						// A missing key or bad JSON stops parsing at that point, so the views
						// filled before the error keep their new text.
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
			}
			// speak the next segment, or reset once the last one is done
			if (msg.what == 4) {
				// Needs segments from a started reading; index only advances here, so each segment-done
				// message plays the next one until the last, then resets status, index and the
				// icon for a fresh read.
				if (index != segments.length - 1) {
					// With three segments, index 0 plays first; messages at index 0 and then 1
					// play segments 1 and 2, and the message at index 2 hits the reset branch.
					SpeekUtil.getInstance(getApplicationContext()).start(
							segments[++index], handler);
				} else {
					status = 0;
					index = 0;
					fbYuYin.setIcon(R.drawable.read);
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared speech engine when the screen closes, so it is not still speaking a
		// segment afterwards.
		SpeekUtil.getInstance(getApplicationContext()).destroy();
	}

}
