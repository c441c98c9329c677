/*
 * Shows the details of one disease, looked up by the keyword passed in the launching intent.
 * initView sends the lookup request, and the reply comes back to the handler under tag 1, which
 * parses the JSON and fills the text views or shows a no-result image or a toast. The read-aloud
 * button joins section labels with the shown texts, splits the result into segments and speaks
 * them one by one. Each tag 4 message from the speech helper moves index on to the next segment.
 * status, index and sp are shared by the handler, the button and its dialog, so they are reset
 * together when reading ends or is closed.
 */
package com.renravik.ehuatuodoc.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.baidu.apistore.sdk.network.Parameters;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.renravik.ehuatuodoc.view.FloatingActionButton;
import com.renravik.ehuatuodoc.view.TextView1;
import com.dornetia.zgxh.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病详情
 */
public class DiseaseDetailsActivity extends BaseActivity implements OnClickListener{
	/**
	 * ViewUtils.inject in initView fills these fields, so they are null until that call and
	 * nothing may use them earlier.
	 */
	@ViewInject(R.id.tv_head_title)private TextView tvTitle;
	@ViewInject(R.id.sc)private ScrollView sc;
	@ViewInject(R.id.tv_dd_name)private TextView1 tvName;
	@ViewInject(R.id.img_dd)private ImageView img;
	@ViewInject(R.id.tv_dd_des)private TextView1 tvDes;
	@ViewInject(R.id.img_no)private ImageView imgNo;
	@ViewInject(R.id.tv_dd_msg)private TextView1 tvMsg;
	@ViewInject(R.id.tv_dd_disease)private TextView1 tvDisease;
	@ViewInject(R.id.tv_dd_diseasetext)private TextView1 tvDiseaseText;
	@ViewInject(R.id.tv_dd_symptom)private TextView1 tvSymptom;
	@ViewInject(R.id.tv_dd_symptomtext)private TextView1 tvSymptomText;
	@ViewInject(R.id.tv_dd_food)private TextView1 tvFood;
	@ViewInject(R.id.tv_dd_foodtext)private TextView1 tvFoodText;
	@ViewInject(R.id.tv_dd_checks)private TextView1 tvCheck;
	@ViewInject(R.id.tv_dd_checktext)private TextView1 tvCheckText;
	@ViewInject(R.id.tv_dd_drug)private TextView1 tvDrug;
	@ViewInject(R.id.tv_dd_drugtext)private TextView1 tvDrugText;
	@ViewInject(R.id.tv_dd_causetext)private TextView1 tvCauseText;
	@ViewInject(R.id.tv_dd_caretext)private TextView1 tvCareText;
	@ViewInject(R.id.tv_dd_department)private TextView1 tvDepartMent;
	@ViewInject(R.id.tv_dd_place)private TextView1 tvPlace;
	@ViewInject(R.id.od_yuyin)private FloatingActionButton fbYuYin;
	@ViewInject(R.id.od_font)private FloatingActionButton fbFont;
	@ViewInject(R.id.rel_add_btn)private RelativeLayout relBtn;
	@ViewInject(R.id.img_back)private LinearLayout linBack;
	/**
	 * 0 means idle and 1 means reading; the read button only builds and starts a new reading while
	 * this is 0.
	 */
	private int status;//是否在播放
	/**
	 * Position in segments of the piece now being spoken; the tag 4 handler advances it.
	 */
	private int index;//播放下标
	/**
	 * Picks the label of the dialog's confirm button: 1 offers pause, 2 offers resume.
	 */
	private int sp = 1;//1为播放中，2为已暂停
	/**
	 * Fallback size when no size is stored, and the size restored when the font dialog is closed
	 * without confirming.
	 */
	private int size = 14;//字体大小
	private String[] segments;//需要播放的字符串分割成数组
	
	/**
	 * Runs on the main thread, so it can update views directly; tag 1 carries the lookup reply and
	 * tag 4 means a spoken segment has finished.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==1){
				endView();
				// Any reply other than the network-failure text is parsed as JSON; that text is
				// shown as a toast instead.
				message = msg.obj.toString();
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						// With status false, the content and buttons are not made visible here and
						// only the no-result image is set.
						if(json.getBoolean("status")){
							sc.setVisibility(View.VISIBLE);
							relBtn.setVisibility(View.VISIBLE);
							tvName.setText(json.getString("name"));
							// Html.fromHtml turns the markup in each field into styled text, and
							// the read-aloud button later speaks the plain text taken back through
							// getText.
							tvDes.setText(Html.fromHtml(json.getString("description")));
							// The image path from the reply is appended to a fixed base address,
							// and the shared image loader loads it asynchronously.
							HuaApplication.imageLoader.displayImage("http://tnfs.tngou.net/image"+json.getString("img"), new ImageViewAware(img), HuaApplication.options);
							tvMsg.setText(Html.fromHtml(json.getString("message")));
							tvDisease.setText(Html.fromHtml(json.getString("disease")));
							tvDiseaseText.setText(Html.fromHtml(json.getString("diseasetext")));
							tvSymptom.setText(Html.fromHtml(json.getString("symptom")));
							tvSymptomText.setText(Html.fromHtml(json.getString("symptomtext")));
							tvFood.setText(Html.fromHtml(json.getString("food")));
							tvFoodText.setText(Html.fromHtml(json.getString("foodtext")));
							tvCheck.setText(Html.fromHtml(json.getString("checks")));
							tvCheckText.setText(Html.fromHtml(json.getString("checktext")));
							tvDrug.setText(Html.fromHtml(json.getString("drug")));
							tvDrugText.setText(Html.fromHtml(json.getString("drugtext")));
							tvCauseText.setText(Html.fromHtml(json.getString("causetext")));
							tvCareText.setText(Html.fromHtml(json.getString("caretext")));
							tvDepartMent.setText(Html.fromHtml(json.getString("department")));
							tvPlace.setText(Html.fromHtml(json.getString("place")));
						}else{
							imgNo.setImageResource(R.drawable.no_msg);
						}
					} catch (JSONException e) {
						// A missing key or bad JSON stops the filling at that field, so the fields
						// set before it keep their new text.
						e.printStackTrace();
					}
				}else{
					showShortToast(message);
				}
			}
			//播放结束
			if(msg.what == 4){
				// Example with 3 segments: the end of piece 0 starts piece 1, the end of piece 1
				// starts piece 2, and the end of piece 2 resets status, index and the icon.
				if(index!=segments.length - 1){
					SpeekUtil.getInstance(getApplicationContext()).start(segments[++index],handler);
				}else{
					status = 0;
					index = 0;
					fbYuYin.setIcon(R.drawable.read);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_disease_details);
		// Registers this page in the application's activity list.
		HuaApplication.getInstance().addActivity(this);
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		ViewUtils.inject(this);
		fbYuYin.setOnClickListener(this);
		fbFont.setOnClickListener(this);
		linBack.setOnClickListener(this);
		String keyword = getIntent().getStringExtra("keyword");
		// Without a keyword no request is sent and the title keeps its layout text.
		if(keyword!=null&&!TextUtils.isEmpty(keyword)){
			tvTitle.setText(keyword);
			// Starts the loading state, which endView in the tag 1 handler ends when the reply
			// arrives.
			loadView();
			Parameters para = new Parameters();
			// The name goes in as it is; the SDK URL-encodes it as UTF-8 for the lookup request.
			para.put("name", keyword);
			// The last argument, 1, is the what value the reply is delivered under, matching the
			// handler's first branch.
			ClientHttp.getInstance().baiduApi("http://apis.baidu.com/tngou/disease/name", para, handler, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//语音播放
		case R.id.od_yuyin:
			// A dialog is made on every press, whether reading is starting or already running, and
			// it offers pause or resume plus close.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			if(status==0){
				status=1;
				fbYuYin.setIcon(R.drawable.no_read);
				// Each section's text is preceded by its label from string resources, so the
				// spoken text names every part.
				StringBuffer sb = new StringBuffer();
				sb.append(getString(R.string.dda_name)).append(tvName.getText().toString()).append(getString(R.string.dda_des))
				.append(tvDes.getText().toString()).append(getString(R.string.dda_msg)).append(tvMsg.getText().toString())
				.append(getString(R.string.dda_disease)).append(tvDisease.getText().toString()).append(getString(R.string.dda_diseaseText))
				.append(tvDiseaseText.getText().toString()).append(getString(R.string.dda_symptom)).append(tvSymptom.getText().toString())
				.append(getString(R.string.dda_symptomText)).append(tvSymptomText.getText().toString()).append(getString(R.string.dda_food))
				.append(tvFood.getText().toString()).append(getString(R.string.dda_foodText)).append(tvFoodText.getText().toString())
				.append(getString(R.string.dda_checks)).append(tvCheck.getText().toString()).append(getString(R.string.dda_checksText))
				.append(tvCheckText.getText().toString()).append(getString(R.string.dda_drug)).append(tvDrug.getText().toString())
				.append(getString(R.string.dda_drugText)).append(tvDrugText.getText().toString()).append(getString(R.string.dda_causeText))
				.append(tvCauseText.getText().toString()).append(getString(R.string.dda_careText)).append(tvCareText.getText().toString())
				.append(getString(R.string.dda_department)).append(tvDepartMent.getText().toString()).append(getString(R.string.dda_place))
				.append(tvPlace.getText().toString());
				// getSegments splits the text into the pieces that are spoken one at a time through
				// tag 4.
				segments = SpeekUtil.getInstance(getApplicationContext()).getSegments(sb.toString().trim());
				if(segments!=null&&segments.length>0){
					// Playback starts from the current index. The tag 4 handler sets it back to 0
					// after the last piece, and close does so when reading stops midway.
					SpeekUtil.getInstance(getApplicationContext()).start(segments[index],handler);
				}
			}
			// The delayed runnable below also dismisses the dialog after 3 seconds if no button
			// has done so.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window win = dialog.getWindow();
			// Replacing the window content after show swaps the default dialog body for the custom
			// layout.
			win.setContentView(R.layout.dialog);
			TextView tvDialogTitle = (TextView) win.findViewById(R.id.tv_dialog_content);
			TextView close = (TextView) win.findViewById(R.id.tv_dialog_no);
			TextView makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
			if(sp==1){
				makesure.setText(R.string.pause);
			}else{
				makesure.setText(R.string.goOn);
			}
			tvDialogTitle.setText(R.string.speek);
			close.setText(R.string.close);
			makesure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(sp==1){
						sp = 2;
						dialog.dismiss();
						// Pause and resume act on the speech engine directly, leaving index
						// untouched, so resuming continues the same segment.
						SpeekUtil.getInstance(getApplicationContext()).mTts.pauseSpeaking();
					}else{
						sp = 1;
						dialog.dismiss();
						SpeekUtil.getInstance(getApplicationContext()).mTts.resumeSpeaking();
					}
				}
			});
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Resetting all three lets the next press start again from the first segment
					// with the pause label.
					status = 0;
					index = 0;
					sp = 1;
					fbYuYin.setIcon(R.drawable.read);
					SpeekUtil.getInstance(getApplicationContext()).mTts.stopSpeaking();
				}
			});
			// The isShowing check skips the dismiss when a button already closed the dialog.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}, 3000);
			break;
		//选择字体		
		case R.id.od_font:
			final AlertDialog fontDialog = new AlertDialog.Builder(this).create();
			fontDialog.show();
			Window fontWin = fontDialog.getWindow();
			fontWin.setContentView(R.layout.set_font);
			TextView fontClose = (TextView) fontWin.findViewById(R.id.tv_dialog_no);
			TextView fontMakeSure = (TextView) fontWin.findViewById(R.id.tv_dialog_ok);
			final SeekBar sb = (SeekBar) fontWin.findViewById(R.id.sb_ph);
			// A stored value of 0 counts as no stored size and falls back to size.
			int savedSize = Shared.readInt(getApplicationContext(), "size");
			if(savedSize!=0){
				sb.setProgress(savedSize);
			}else{
				sb.setProgress(size);
			}
			sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Each move resizes the views at once as a preview; nothing is stored here.
					setSize(progress);
				}
			});
			fontMakeSure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming keeps the previewed size as the new fallback, while close calls
					// setSize(size) to undo the preview.
					size = sb.getProgress();
					fontDialog.dismiss();
				}
			});
			fontClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSize(size);
					fontDialog.dismiss();
				}
			});
			break;
		//返回	
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置textview字体
	 * @param progress
	 */
	private void setSize(int progress){
		// The same size is applied to all 17 detail views; the header title is left unchanged.
		tvName.setTextSize(progress);
		tvDes.setTextSize(progress);
		tvMsg.setTextSize(progress);
		tvDisease.setTextSize(progress);
		tvDiseaseText.setTextSize(progress);
		tvSymptom.setTextSize(progress);
		tvSymptomText.setTextSize(progress);
		tvFood.setTextSize(progress);
		tvFoodText.setTextSize(progress);
		tvCheck.setTextSize(progress);
		tvCheckText.setTextSize(progress);
		tvDrug.setTextSize(progress);
		tvDrugText.setTextSize(progress);
		tvCauseText.setTextSize(progress);
		tvCareText.setTextSize(progress);
		tvDepartMent.setTextSize(progress);
		tvPlace.setTextSize(progress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shuts down the speech helper together with this page, since the handler it calls back
		// into belongs to this activity.
		SpeekUtil.getInstance(getApplicationContext()).destroy();
	}
	
}
