/*
 * Shows an expert lecture screen with two tabs: one is a pull-to-refresh list, the other a scroll
 * view holding two lists. onClick switches between them by swapping visibility and marker colours,
 * and for the second tab it gives both lists new adapters. The refresh list is filled 500 ms after
 * creation, and its item clicks open ExpertLearnDetailsActivity; the header's right text opens
 * CreateLearnActivity. The handler stops either the refresh or the load-more indicator, depending
 * on msg.what.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.learn.ExpertLearnAdapter;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

/**
 * 类说明：专家学堂
 * 
 */
public class ExpertLearnActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.swipe_second)
	private RefreshLayout relSecond;
	@ViewInject(R.id.list_second_list)
	private ListView secondListView;
	@ViewInject(R.id.tv_aa_second)
	private TextView tvSecond;
	@ViewInject(R.id.tv_aa_baseme)
	private TextView tvBaseme;
	@ViewInject(R.id.list_myCreate)
	private CustomListView myListView;
	@ViewInject(R.id.list_myAdd)
	private CustomListView addListView;
	@ViewInject(R.id.sc_ael)
	private ScrollView sc;
	@ViewInject(R.id.view_second)
	private View vs;
	@ViewInject(R.id.view_baseme)
	private View vb;

	private ExpertLearnAdapter myAdapter;
	private ExpertLearnAdapter addAdapter;
	/**
	 * Adapter of the refresh list, created in the delayed setup step.
	 */
	private ExpertLearnAdapter expertLearnAdapter;

	// 设置当前类型
	private int type;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				relSecond.setRefreshing(false);
				break;
			
			case 5:
				relSecond.setLoading(false);
				break;
				
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expert_learn);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		ViewUtils.inject(this);
		tvRight.setText(R.string.create_learn);
		headtitle.setText(R.string.second);
		linBack.setOnClickListener(this);
		tvSecond.setOnClickListener(this);
		tvBaseme.setOnClickListener(this);
		relSecond.setOnClickListener(this);
		// 下拉刷新样式
		relSecond.setColorSchemeResources(R.color.color_bule2, R.color.color_bule, R.color.color_bule2,
				R.color.color_bule3);
		relSecond.setOnRefreshListener(this);
		relSecond.setOnLoadListener(this);
		// 数据载入中
		relSecond.post(new Thread(new Runnable() {
			@Override
			public void run() {
				relSecond.setRefreshing(true);
			}
		}));

		relSecond.postDelayed(new Runnable() {
			@Override
			public void run() {
			
				// The empty header is added before setAdapter, which older ListView versions
				// require; it takes position 0, so data rows start at position 1.
				secondListView.addHeaderView(new View(getApplicationContext()));
				relSecond.setRefreshing(false);
				expertLearnAdapter = new ExpertLearnAdapter(getApplicationContext());
				secondListView.setAdapter(expertLearnAdapter);
				
				secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Every row, the header included, opens the same details screen with
						// bundle; position is not used.
						startActivity(ExpertLearnDetailsActivity.class,bundle);
					}
				});
			}  
		}, 500);
		
		// 创建群
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(CreateLearnActivity.class, bundle);
			}
		});

		// This replaces the listener that was set on linBack earlier. Both finish the activity.
		linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_aa_second:
			type = 0;
			// The tab markers vs and vb swap between btn_click and white, so only the chosen tab
			// is highlighted.
			vs.setBackgroundResource(R.color.btn_click);
			vb.setBackgroundResource(android.R.color.white);
			relSecond.setVisibility(View.VISIBLE);
			sc.setVisibility(View.GONE);
			break;

		case R.id.tv_aa_baseme:
			type = 1;
			vs.setBackgroundResource(android.R.color.white);
			vb.setBackgroundResource(R.color.btn_click);
			relSecond.setVisibility(View.GONE);
			sc.setVisibility(View.VISIBLE);

			// Each tap on this tab builds fresh adapters for both lists and scrolls the view back
			// to the top.
			myAdapter = new ExpertLearnAdapter(getApplicationContext());
			myListView.setAdapter(myAdapter);

			addAdapter = new ExpertLearnAdapter(getApplicationContext());
			addListView.setAdapter(addAdapter);
			sc.smoothScrollTo(0, 0);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Called by the pull-down gesture; the spinner is stopped by handler message 1.
		relSecond.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 500);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		// RefreshLayout calls this when more items are wanted; the load indicator is stopped by
		// handler message 5.
		relSecond.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 500);
	}


}
