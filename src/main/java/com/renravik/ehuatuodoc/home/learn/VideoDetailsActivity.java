/*
 * Shows a video detail screen with forward, comment and praise buttons and a comment list.
 * onCreate sets the layout, registers the activity with the application object and injects the
 * views. initView then attaches onClick to the three action buttons and the back view.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.learn.CommentsAdapter;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.dornetia.zgxh.R;

public class VideoDetailsActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.tv_aad_transmit)
	private TextView tvTransmit;// 转发
	@ViewInject(R.id.tv_aad_comment)
	private TextView tvComment;// 评论
	@ViewInject(R.id.tv_aad_praise)
	private TextView tvPraise;// 点赞
	@ViewInject(R.id.list_aad)
	private CustomListView listView;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	private CommentsAdapter adapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_details);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		// Fills the @ViewInject fields, which the listener setup below depends on.
		ViewUtils.inject(this);
		tvTransmit.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvPraise.setOnClickListener(this);
		linBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back view has a case, and it closes the screen; clicks on the other three
		// registered views fall to default and do nothing.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
