/*
 * Shows a paged list of doctors or experts for one department, named by the "keyword" extra, and
 * grows it with pull-to-refresh and load-more. initView reads the extras and sets the refresh
 * layout as both listeners. After 500 ms it adds a blank header and requests page 1. Each request
 * goes through ClientHttp with the handler. The handler's what value (1 refresh, 2 load-more)
 * decides whether the shared list is cleared before refresh() parses the JSON and appends rows.
 * The "type" extra picks both the endpoint and the adapter that renders the list.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.expert.DoctorAdapter;
import com.renravik.ehuatuodoc.adapter.expert.ExpertAdapter;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室医生专家
 * 
 */
public class DoctorExpertActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	// 标题
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	// 刷新控件
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	// 列表
	@ViewInject(R.id.list)
	private ListView listView;
	/**
	 * Shows an empty-state image once the list ends up with no entries.
	 */
	@ViewInject(R.id.img_no)
	private ImageView imgNo;
	// 分页索引
	private int page = 1;
	// 总页数
	private int totalPage;
	/**
	 * Only one of the two adapters is ever created, chosen by type, and both wrap the same list
	 * object so notifyDataSetChanged sees appended rows.
	 */
	private DoctorAdapter doctorAdapter;
	private ExpertAdapter expertAdapter;
	/**
	 * Backing list for whichever adapter is in use; it is cleared only when a refresh (what 1)
	 * reply arrives.
	 */
	private List<DoctorExpert> list = new ArrayList<DoctorExpert>();
	/**
	 * 1 selects the author page list and DoctorAdapter, and any other value, including the default
	 * 0, selects the expert list and ExpertAdapter.
	 */
	private int type;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_expert);
		initView();

	}

	private void initView() {
		ViewUtils.inject(this);

		// Without extras nothing is loaded and only the back button is wired.
		bundle = getIntent().getExtras();
		if (null != bundle) {
			type = bundle.getInt("type");
			keyword = bundle.getString("keyword");
			headtitle.setText(keyword);
			swipeLayout.setColorSchemeResources(R.color.color_bule2,
					R.color.color_bule, R.color.color_bule2,
					R.color.color_bule3);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setOnLoadListener(this);
			// Posting defers the spinner until the layout has been attached and measured.
			swipeLayout.post(new Thread(new Runnable() {

				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			swipeLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The blank header shifts every list position by one, which the item click
					// listener undoes with position - 1; it is added before refresh() first sets
					// an adapter.
					listView.addHeaderView(new View(getApplicationContext()));
					loading(1);
				}
			}, 500);
		}
		imgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoctorExpertActivity.this.finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply text is kept in the inherited message field so refresh() can read it.
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// A refresh reply replaces the rows, so old ones are dropped before parsing, while
				// a load-more reply (what 2) appends to them.
				list.clear();
				refresh();
				swipeLayout.setRefreshing(false);
				break;
			case 2:
				refresh();
				swipeLayout.setLoading(false);
				break;
			}
		}
	};

	private void refresh() {
		// The network-failure text arrives in place of JSON and is shown as a toast rather than
		// parsed.
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject obj = new JSONObject(message);
				if (obj.getInt("code") == 1) {
					// TotalPage feeds onLoad's end-of-data check; "msg" holds a JSON array encoded
					// as a string, so it is parsed a second time.
					totalPage = obj.getInt("TotalPage");
					JSONArray array = new JSONArray(obj.getString("msg"));
					int len = array.length();
					for (int j = 0; j < len; j++) {
						JSONObject o = array.getJSONObject(j);
						DoctorExpert e = new DoctorExpert();
						e.setExpertID(o.getInt("AuthorID"));
						e.setHeadPhoto(o.getString("AuthorPhoto"));
						e.setName(o.getString("AuthorName"));
						e.setWorkplace(o.getString("WorkUnit"));
						e.setTitle(o.getString("Job"));
						e.setBranch(o.getString("SectionOffice"));
						e.setSkilled(o.getString("ResearchTopics"));
						list.add(e);
					}

					// The adapter is created on the first successful reply, and later replies only
					// notify it because the list object stays the same.
					if (type == 1) {
						if (doctorAdapter == null) {
							doctorAdapter = new DoctorAdapter(
									getApplicationContext(), list);
							listView.setAdapter(doctorAdapter);
						} else {
							doctorAdapter.notifyDataSetChanged();

						}
					} else {
						if (expertAdapter == null) {
							expertAdapter = new ExpertAdapter(
									getApplicationContext(), list);
							listView.setAdapter(expertAdapter);
						} else {
							expertAdapter.notifyDataSetChanged();
						}
					}
					// 设置滚动时不加载图片
					listView.setOnScrollListener(new PauseOnScrollListener(
							HuaApplication.imageLoader, true, true));

					// Opens the profile of the tapped row, passing its author ID as a string under
					// "userId".
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 列表有一个头部视图，位置需减一
							DoctorExpert e = list.get(position - 1);
							if (e != null) {
								Intent intent = new Intent(getApplicationContext(),
										AddFriendDetailActivity.class);
								intent.putExtra("userId",
										String.valueOf(e.getExpertID()));
								startActivity(intent);
							}
						}
					});
				} else {
					// On any code other than 1 the server's msg is shown and the rows already
					// loaded stay.
					showShortToast(obj.getString("msg"));
				}
				// Runs after either branch, so an error reply on an empty list also shows the
				// no-data image.
				if (list.size() == 0) {
					imgNo.setImageResource(R.drawable.no_msg);
				}
			} catch (Exception e) {
				// Parse errors are only logged; rows appended before the failing element remain in
				// the list.
				e.printStackTrace();
			}
		} else {
			showShortToast(message);
		}
	}

	/**
	 * The parameter becomes the handler's what value (1 replace, 2 append), while the field
	 * this.type picks the endpoint; the current page field is sent, so callers set page first.
	 */
	private void loading(int type) {
		if (this.type == 1) {
			ClientHttp.getInstance().get(
					"http://service.example/common/app/GetAuthorPageList/?SectionOffice=" + keyword
							+ "&page=" + page, handler, type);
		} else {
			ClientHttp.getInstance().get(
					"http://service.example/common/app/GetExpertPageList/?SectionOffice=" + keyword
							+ "&page=" + page, handler, type);
		}
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: with totalPage 3, two loads fetch pages 2 and 3, and a third at page 3
				// only stops the spinner and shows the all-loaded toast.
				if (page == totalPage) {
					swipeLayout.setLoading(false);
					showShortToast("已加载全部数据");
				} else {
					page++;
					loading(2);
				}
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Restarting at page 1 together with the handler's clear on what 1 rebuilds the
				// list from the start.
				page = 1;
				loading(1);
			}
		}, 500);

	}
}
