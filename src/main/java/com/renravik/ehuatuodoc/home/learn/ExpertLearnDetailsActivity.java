/*
 * Shows a tabbed detail screen for a group: a ViewPager of five fragments (articles, courseware,
 * video, activities, chat) with a PagerSlidingTabStrip bound to it. MyPagerAdapter takes its page
 * count and tab titles from one array. It creates each fragment on first request and caches it in
 * a field of the activity. The header's right text opens a join confirmation dialog, and the back
 * area finishes the activity.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.view.PagerSlidingTabStrip;
import com.dornetia.zgxh.R;

public class ExpertLearnDetailsActivity extends FragmentActivity {

	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager)
	private ViewPager pager;

	private DisplayMetrics dm;

	/**
	 * Filled lazily by MyPagerAdapter.getItem, one instance per page position.
	 */
	private ArticleListFragment articleListFragment;
	private CoursewareFragment coursewareFragment;
	private VideoListFragment videoListFragment;
	private StretchListFragment stretchListFragment;
	private ChatFragment chatFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expertlearn_details);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		ViewUtils.inject(this);
		tvRight.setText(R.string.add_group);
		dm = getResources().getDisplayMetrics();
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		tabs.setViewPager(pager);
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are converted from dp and sp to pixels with the display metrics and truncated by
		// the int cast; for example, 4 dp at a density of 2.0 gives 8 px, and 16 sp at a scaled
		// density of 2.0 gives 32.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#2AB4C1"));
		tabs.setSelectedTextColor(Color.parseColor("#2AB4C1"));
		tabs.setTabBackground(0);

		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog.Builder(ExpertLearnDetailsActivity.this).create();
				// show() comes before setContentView so that the custom dialog layout replaces the
				// default content AlertDialog builds when shown.
				dialog.show();
				Window win = dialog.getWindow();
				win.setContentView(R.layout.dialog);
				final TextView close = (TextView) win.findViewById(R.id.tv_dialog_no);
				final TextView makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
				final TextView content = (TextView) win.findViewById(R.id.tv_dialog_content);
				content.setText("确定加入该圈子吗？");
				// Both the confirm and cancel buttons only close the dialog.
				makesure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order fixes the page positions: indexes 0 to 4 match the cases in getItem, and the
		 * array length is the page count.
		 */
		private final String[] titles = { "文章","课件","视频","活动","闲聊"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only for pages not yet in the fragment manager,
			// and the fields keep one instance per position. A position outside 0 to 4 would
			// return null, but getCount limits positions to that range.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (articleListFragment == null) {
					articleListFragment = new ArticleListFragment();
				}
				fragment = articleListFragment;
				break;

			case 1:
				if (coursewareFragment == null) {
					coursewareFragment = new CoursewareFragment();
				}
				fragment = coursewareFragment;
				break;

			case 2:
				if (videoListFragment == null) {
					videoListFragment = new VideoListFragment();
				}
				fragment = videoListFragment;
				break;

			case 3:
				if (stretchListFragment == null) {
					stretchListFragment = new StretchListFragment();
				}
				fragment = stretchListFragment;
				break;
			
			case 4:
				if (chatFragment == null) {
					chatFragment = new ChatFragment();
				}
				fragment = chatFragment;
				break;
			}
			return fragment;
		}
	}
}
