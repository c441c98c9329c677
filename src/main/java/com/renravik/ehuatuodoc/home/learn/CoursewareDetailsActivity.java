/*
 * Sets up the courseware detail screen. It binds the views, sets this activity as click listener
 * for the praise, comment, forward and back views, and fills the image grid with three copies of
 * one fixed image address. Only the back view has an action; clicks on the others reach the
 * default branch and do nothing.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.learn.CommentsAdapter;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 课件详情
 * 
 */
public class CoursewareDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	// 头部标题、右边标题
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	// 返回
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	// 点赞、评论、转发
	@ViewInject(R.id.tv_aad_praise)
	private TextView tvPraise;
	@ViewInject(R.id.tv_aad_comment)
	private TextView tvComment;
	@ViewInject(R.id.tv_aad_transmit)
	private TextView tvTransmit;
	// 评论列表
	@ViewInject(R.id.list_acd)
	private CustomListView listView;
	private CommentsAdapter adapter;
	// 展示图片
	@ViewInject(R.id.grid_acd)
	private MyGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_courseware_details);
		HuaApplication.getInstance().addActivity(this);
		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Views must be injected before any listener is set, or the fields would still be null.
		ViewUtils.inject(this);
		tvTransmit.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvPraise.setOnClickListener(this);
		linBack.setOnClickListener(this);

		List<String> list = new ArrayList<String>();
		// Three identical entries, so the grid always shows three copies of the same image.
		for (int i = 0; i < 3; i++) {
			list.add("http://avatar.example/0/3/8/2_sample.jpg");
		}
		gridView.setAdapter(new NetGridImageAdapter(getApplicationContext(), list));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

}
