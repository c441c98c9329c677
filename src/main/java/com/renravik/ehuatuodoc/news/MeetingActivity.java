/*
 * Shows a paged list of pushed meeting notices and opens a tapped one in a web view. Each page
 * reply comes back to the handler from ClientHttp: code 1 replaces the rows, as on the first load
 * and on pull-to-refresh, and code 2 adds the next page. refresh turns the reply text in the
 * message field into Meeting items in the list the adapter reads, and pageNo against totalPage
 * decides whether a load-more sends another request.
 */
package com.renravik.ehuatuodoc.news;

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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.news.MeetingAdapter;
import com.renravik.ehuatuodoc.entity.news.Meeting;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议通知
 */
public class MeetingActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.img_no)
	private ImageView imgNo;
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	private int pageNo = 1;
	/**
	 * Filled from TotalPage on each successful reply; while it is 0, onLoad sends no request.
	 */
	private int totalPage;
	private MeetingAdapter adapter;
	/**
	 * Shared with the adapter, which is made on this list, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<Meeting> list = new ArrayList<Meeting>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// Code 1 empties the list and its view first so the reply replaces the rows; code
				// 2 skips this and appends.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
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

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_metting);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText("消息列表");
		swipeLayout.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		swipeLayout.post( new Thread(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The empty header is added before refresh attaches the adapter and takes list
				// position 0, so clicked positions are one higher than list indexes.
				listView.addHeaderView(new View(getApplicationContext()));
				loadData(1);
			}
		}, 500);
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void refresh() {
		// The fixed network-failure text is only toasted, not parsed.
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				if (json.getInt("code") == 1) {
					totalPage = json.getInt("TotalPage");
					// msg holds the items as a JSON array encoded in a string, so it is read as a
					// string and parsed again.
					JSONArray ja = new JSONArray(json.getString("msg"));
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						JSONObject o = ja.getJSONObject(i);
						Meeting m = new Meeting();
						m.setTitle(o.getString("Title"));
						m.setMeetingUrl(o.getString("MeetingUrl"));
						m.setMsgStatus(o.getInt("MsgStatus"));
						list.add(m);
					}
					if (adapter == null) {
						adapter = new MeetingAdapter(getApplicationContext(),
								list);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// The click listener is set again on each successful reply; it reads the list
					// field at click time, so it sees the current rows.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// the list has a header view in front of the items
							position -= 1;
							Meeting m = list.get(position);
							if (m != null) {
								// View type 9 and the item's link go into the shared bundle for
								// the web view, and the item is then marked with status 1 and
								// redrawn.
								bundle.putInt("type", 9);
								bundle.putString("URL", m.getMeetingUrl());
								startActivity(BaseWebViewActivity.class, bundle);
								list.get(position).setMsgStatus(1);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
				if (list.size() == 0) {
					imgNo.setImageResource(R.drawable.nonews);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} else {
			showShortToast(message);
		}
	}

	/**
	 * @param code message code the response is delivered to the handler with
	 */
	private void loadData(int code) {
		ClientHttp
				.getInstance()
				.get(
						"http://api.example/App/GetMeetingPushPageList/?SiteID="
								+ HuaApplication.user.getSiteID()
								+ "&AuthorID="
								+ HuaApplication.user.getAuthorID() + "&page="
								+ pageNo, handler, code);
	}

	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With totalPage 2, a load-more at pageNo 1 moves to 2 and asks with code 2; the
				// next load-more at 2 only shows the all-loaded toast.
				if (pageNo >= totalPage) {
					swipeLayout.setLoading(false);
					showShortToast("已加载全部数据!");
				} else {
					pageNo++;
					loadData(2);
				}
			}
		}, 500);

	}

	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNo = 1;
				loadData(1);
			}
		}, 500);
	}

}
