/*
 * Lists the operations of one department, ten per page, with pull-to-refresh and load-more. The
 * department comes from the intent extras, and after a short delay loading(1) asks the remote API
 * for page 1. The handler routes what code 1 (refresh: clear, then fill) and code 3 (next page:
 * append) through refresh(), which parses the reply into the shared list and updates the adapter.
 * onLoad advances page until it reaches totalpage, and onRefresh resets it to 1. Tapping a row
 * opens OperationDetailActivity with the department name and the chosen operation.
 */
package com.renravik.ehuatuodoc.util;

import android.annotation.SuppressLint;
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

import com.baidu.apistore.sdk.network.Parameters;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.util.DepartOperAdapter;
import com.renravik.ehuatuodoc.entity.util.DepartOper;
import com.renravik.ehuatuodoc.entity.util.Department;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室手术
 */

public class DepartOperActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	@ViewInject(R.id.img_no)
	private ImageView nomessage;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	private DepartOperAdapter adapter;
	private Department department;
	/**
	 * page is the last page requested, starting at 1; totalpage is read from each parsed reply and
	 * stays 0 until the first one.
	 */
	private int page = 1, totalpage;
	/**
	 * The adapter holds this same list, so it is cleared and appended in place rather than
	 * replaced.
	 */
	private List<DepartOper> list = new ArrayList<DepartOper>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// A refresh empties the list and redraws before parsing, so a failed refresh
				// leaves an empty list along with the toast.
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				refresh();
				swipeLayout.setRefreshing(false);
				break;
			case 3:
				refresh();
				// Stops the load-more indicator whether or not the page parsed.
				swipeLayout.setLoading(false);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_depart_oper);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.department_oper);

		bundle = this.getIntent().getExtras();
		// Without extras no department is set and nothing loads; onRefresh or onLoad would then
		// hit a null department in loading.
		if (bundle != null) {
			department = (Department) bundle.getSerializable("department");
		
			swipeLayout.setColorSchemeResources(R.color.color_bule2,
					R.color.color_bule, R.color.color_bule2,
					R.color.color_bule3);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setOnLoadListener(this);
			// Posting defers setRefreshing(true) to the view's message queue, so it runs after
			// onCreate returns.
			swipeLayout.post(new Thread(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The empty header is added before refresh() first sets the adapter. It shifts
					// row positions by one, and clicks read the row's tag rather than using the
					// position.
					listView.addHeaderView(new View(getApplicationContext()));
					loading(1);
				}
			}, 500);
		}

		linBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	private void refresh() {
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				// A missing key throws and ends parsing at that item; items added before it stay
				// in the list.
				totalpage = json.getInt("totalpage");
				JSONArray ja = new JSONArray(json.getString("list"));
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					JSONObject o = ja.getJSONObject(i);
				
					DepartOper d=new DepartOper();
					d.setId(o.getInt("id"));
					d.setName(o.getString("name"));
					d.setImg(o.getString("img"));
					d.setKeywords(o.getString("keywords"));
					d.setDescription(o.getString("description"));
					d.setMessage(o.getString("message"));
					list.add(d);
				}

				if (adapter == null) {
					adapter = new DepartOperAdapter(getApplicationContext(),
							list);
					listView.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
				// An empty list shows the no-message image; resource 0 clears it.
				if (list.size() == 0)
					nomessage.setImageResource(R.drawable.no_msg);
				else
					nomessage.setImageResource(0);
				// Image loading pauses while the list scrolls or flings.
				listView.setOnScrollListener(new PauseOnScrollListener(
						HuaApplication.imageLoader, true, true));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView tv = (TextView) view
								.findViewById(R.id.tv_do_name);
						// Rows whose name view carries no DepartOper tag do nothing.
						if (tv.getTag() != null) {
							DepartOper d = (DepartOper) tv.getTag();
							if (d != null) {
								// The intent's extras bundle is reused, so the department extra
								// travels on together with the name and the operation.
								bundle.putString("name", department.getName());
								bundle.putSerializable("departOper", d);
								startActivity(OperationDetailActivity.class,
										bundle);
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			showShortToast(message);
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// At or past totalpage (also a totalpage of 0) no more pages are asked for.
				if (page >= totalpage) {
					showShortToast("已加载全部数据！");
					swipeLayout.setLoading(false);
				} else {
					// Example: with totalpage 3, the next loads request pages 2 and 3, and the
					// load after that shows the all-loaded toast.
					page++;
					loading(3);
				}
			}
		}, 500);

	}

	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page goes back to 1 so later loads count forward from the start again.
				page = 1;
				loading(1);
			}
		}, 500);

	}

	/**
	 * Sends the department id, the current page and 10 rows per page; the reply goes to handler
	 * with the given what code.
	 */
	private void loading(int what) {

		// 创建Parameters实体
		Parameters para = new Parameters();
		// 添加请求参数
		para.put("id", department.getId());
		para.put("page", page);
		para.put("rows", 10);
		// 网络请求
		ClientHttp.getInstance().baiduApi("http://apis.baidu.com/tngou/operation/department", para, handler, what);
		
	}
}
