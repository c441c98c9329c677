/*
 * Tools page where each of the first children of lin_main_util opens one activity: child i opens
 * PAGES[i], so the array order must match the layout order. The header's back button is hidden and
 * the title is set from R.string.utils.
 */
package com.renravik.ehuatuodoc.util;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

/**
 * 工具：科室手术、疾病查询、药品查询
 * 
 */
public class UtilActivity extends BaseActivity {
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	// 三个入口
	@ViewInject(R.id.lin_main_util)
	private LinearLayout linUtil;

	private static final Class<?>[] PAGES = { DepartmentsActivity.class, SearchDiseaseActivity.class,
			SearchDrugActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_util);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		linBack.setVisibility(View.GONE);
		tvTitle.setText(R.string.utils);
		for (int i = 0; i < PAGES.length; i++) {
			// Copied into a final local so each anonymous listener captures its own page class.
			final Class<?> page = PAGES[i];
			// getChildAt returns null for a missing child, so the layout needs at least as many
			// children as PAGES has entries.
			linUtil.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 科室列表只在带参数（非 null）启动时加载
					startActivity(page, bundle);
				}
			});
		}
	}
}
