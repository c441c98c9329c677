/*
 * Shows an unlocked expert answer passed in under "ea": the question text, payer count, total
 * amount, text answer, an optional image grid and an optional voice answer. The voice row toggles
 * a single MediaPlayer held in mp. A tap with no player creates, prepares and starts one from the
 * server path, and a tap while one exists releases it. Completion and destroy release it too.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

/**
 * 专家回答详情：问题、图片、文字回答和语音回答
 */
public class ReplyDetailsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_aep_content)
	private TextView tvContent;
	@ViewInject(R.id.gridView_aepd)
	private MyGridView gridView;
	@ViewInject(R.id.tv_aep_num)
	private TextView tvNum;
	@ViewInject(R.id.tv_aep_money)
	private TextView tvMoney;
	@ViewInject(R.id.tv_aep_answer)
	private TextView tvAnswer;
	@ViewInject(R.id.rel_reed)
	private RelativeLayout relVoice;
	/**
	 * Set only when extras exist. getAskImages must return a non-null list, because its size is
	 * read directly.
	 */
	private ExpertAdviceAskList ea;
	private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expre_problem_details);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.answerque);
		linBack.setOnClickListener(this);
		relVoice.setOnClickListener(this);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			ea = (ExpertAdviceAskList) bundle.getSerializable("ea");
			tvContent.setText(ea.getAskContent());
			tvNum.setText(ea.getPayNumber() + "人");
			tvMoney.setText("¥" + ea.getSumMoney());
			tvAnswer.setText(ea.getAdviceContent());
			// With no images the grid keeps its layout state; otherwise each tap opens the
			// full-screen viewer.
			if (ea.getAskImages().size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new NetGridImageAdapter(getApplicationContext(), ea.getAskImages()));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getApplicationContext(), NetBigPhotoActivity.class);
						intent.putExtra("ID", position);
						// The viewer gets the tapped index under ID and the whole list as a JSON
						// string under imgList.
						intent.putExtra("imgList", HuaApplication.gson.toJson(ea.getAskImages()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}
			// An empty or null audio path hides the voice row, so the voice tap is only reachable
			// when a path exists.
			relVoice.setVisibility(TextUtils.isEmpty(ea.getAdviceAudio()) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rel_reed:
			// 再点一次停止播放
			if (mp != null) {
				stopVoice();
				showShortToast("已停止播放");
				break;
			}
			mp = new MediaPlayer();
			try {
				// The answer's audio path is appended directly to the server host, so it must
				// begin with a slash.
				mp.setDataSource("http://api.example" + ea.getAdviceAudio());
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						player.start();
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						stopVoice();
					}
				});
				// Preparation runs in the background and playback starts in onPrepared. Completion
				// releases the player, so the next tap starts afresh.
				mp.prepareAsync();
				showShortToast("正在播放语音回答...");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed setup releases the half-made player, which leaves mp null again so a
				// later tap can retry.
				stopVoice();
				showShortToast("语音播放失败！");
			}
			break;
		}
	}

	private void stopVoice() {
		if (mp != null) {
			// Release frees the player's resources, and nulling mp is the state the toggle tests.
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopVoice();
		super.onDestroy();
	}
}
