/*
 * Fetches the department catalogue from the remote API and lists the department names. When extras
 * are present, initView sends the request, and the handler flattens each group's department array
 * into one list and attaches DepartmentAdapter. Tapping a row passes that row's Department in the
 * same extras bundle to DepartOperActivity.
 */
package com.renravik.ehuatuodoc.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.util.Department;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentsActivity extends BaseActivity {
	@ViewInject(R.id.list_department)
	private ListView listView;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	/**
	 * Filled once by the handler and read by position in DepartmentAdapter.
	 */
	private List<Department> list = new ArrayList<Department>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			// Logs the raw reply at verbose level.
			Log.v("tag", message);
			if (msg.what == 1) {
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// The tngou array holds groups, each with its own departments array; both
						// levels are flattened in order, so groups of 3 and 2 departments give 5
						// rows.
						JSONArray ja = new JSONArray(json.getString("tngou"));
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							JSONObject o = ja.getJSONObject(i);

							JSONArray ja1 = new JSONArray(o
									.getString("departments"));
							int len2 = ja1.length();
							for (int j = 0; j < len2; j++) {
								JSONObject o1 = ja1.getJSONObject(j);
								Department d = new Department();
								d.setId(o1.getInt("id"));
								d.setName(o1.getString("name"));
								list.add(d);
							}

						}
						// The adapter is set only after every group is parsed; a parse error skips
						// this step and the list stays empty.
						listView.setAdapter(new DepartmentAdapter());
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								TextView tv = (TextView) view
										.findViewById(R.id.tv_di_name);
								// The Department comes from the tag that getView put on the name
								// view.
								if (tv.getTag() != null) {
									Department d = (Department) tv.getTag();
									if (d != null) {
										// Reuses the extras bundle; initView sends the request
										// only when that bundle is non-null.
										bundle.putSerializable("department", d);
										startActivity(DepartOperActivity.class,
												bundle);
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_department);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText(R.string.department);

		bundle = this.getIntent().getExtras();
		// Without extras no request is sent and the list stays empty.
		if (bundle != null) {
			loadView();
			ClientHttp.getInstance().baiduApi(
					"http://apis.baidu.com/tngou/operation/dclassify", null,
					handler, 1);
		}
		linBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	public class DepartmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Department; getView reads the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag; a new row is inflated and its
			// name view cached.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.department_item, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_di_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Department d = list.get(position);
			if (d != null) {
				// Tagging the name view with the Department lets the click listener get it back
				// without using the position.
				holder.tvName.setTag(d);
				holder.tvName.setText(d.getName());
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tvName;

		}

	}

}
