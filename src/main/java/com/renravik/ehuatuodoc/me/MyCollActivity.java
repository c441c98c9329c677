/*
 * Shows a menu of favourite categories. Each row puts a type number into the shared bundle and
 * opens BaseWebViewActivity. The back button closes the screen.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.dornetia.zgxh.R;

/**
 * 我的收藏
 */
public class MyCollActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rel_amc_case)
	private RelativeLayout relCase;
	@ViewInject(R.id.rel_amc_article)
	private RelativeLayout relArticle;
	@ViewInject(R.id.rel_amc_video)
	private RelativeLayout relVideo;
	@ViewInject(R.id.rel_amc_courseware)
	private RelativeLayout relCourseWare;
	@ViewInject(R.id.rel_amc_other)
	private RelativeLayout relOther;
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_coll);
		initView();
	}

	private void initView() {
		// Must follow setContentView so that the annotated row fields resolve to views in
		// activity_my_coll.
		ViewUtils.inject(this);
		title.setText(R.string.user_coll);

		// All rows and the back button share this activity as their listener, and onClick tells
		// them apart by view id.
		relCase.setOnClickListener(this);
		relArticle.setOnClickListener(this);
		relVideo.setOnClickListener(this);
		relCourseWare.setOnClickListener(this);
		relVideo.setOnClickListener(this);
		relOther.setOnClickListener(this);
		imgback.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// The type number chooses the favourites list that BaseWebViewActivity shows: case 4,
		// article 5, video 6, courseware 7 and other 8. putInt overwrites the previous type, so
		// after several taps only the latest value is sent.
		switch (v.getId()) {
		case R.id.rel_amc_case:// 案例收藏
			bundle.putInt("type", 4);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.rel_amc_article:// 文章
			bundle.putInt("type", 5);
			startActivity(BaseWebViewActivity.class, bundle);

			break;
		case R.id.rel_amc_video:// 视频
			bundle.putInt("type", 6);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.rel_amc_courseware:// 课件
			bundle.putInt("type", 7);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.rel_amc_other:// 其他
			bundle.putInt("type", 8);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.img_back:// 返回
			finish();
			break;

		default:
			break;
		}
	}
}
