package com.renravik.ehuatuodoc.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.news.NewsDetailAdapter;
import com.renravik.ehuatuodoc.entity.news.MyMessages;
import com.renravik.ehuatuodoc.entity.news.MyMessagesRequest;
import com.renravik.ehuatuodoc.entity.news.SetMessageStatusRequest;
import com.renravik.ehuatuodoc.home.learn.CaseDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.QuesitionDetailsActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity
		implements SwipeRefreshLayout.OnRefreshListener, com.renravik.ehuatuodoc.view.RefreshLayout.OnLoadListener {
	@ViewInject(R.id.img_back) private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title) private TextView headtitle;
	@ViewInject(R.id.swipe_container) private RefreshLayout swipeLayout;
	@ViewInject(R.id.img_no) private ImageView nomessage;
	@ViewInject(R.id.list) private ListView listView;
	private List<MyMessages> listAll = new ArrayList<MyMessages>();
	private NewsDetailAdapter adapter;
	private int pageNo = 1;// 当前页数
	private int totalPage;
	private List<Integer> messageTypes;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_detail);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText("消息列表");
		bundle = getIntent().getExtras();
		if (bundle != null) {
			int num = bundle.getInt("type");
			messageTypes = new ArrayList<Integer>();
			if (num == 1) {
				messageTypes.add(1);
				messageTypes.add(2);
			} else if (num == 3) {
				messageTypes.add(3);
			} else if (num == 4) {
				messageTypes.add(4);
			} else if (num == 5) {
				messageTypes.add(5);
			} else if (num == 6) {
				messageTypes.add(6);
			}

			swipeLayout.setColorSchemeResources(R.color.color_bule2,
					R.color.color_bule, R.color.color_bule2,
					R.color.color_bule3);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setOnLoadListener(this);
			swipeLayout.post(new Thread(new Runnable() {
				@Override public void run() {
					swipeLayout.setRefreshing(true);
				}
			}));
			swipeLayout.postDelayed(new Runnable() {
				@Override public void run() {
					listView.addHeaderView(new View(getApplicationContext()));
					loadData(1);
				}
			}, 500);

		}

		imgback.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData(int actionType) {
		MyMessagesRequest se = new MyMessagesRequest();
		se.setJournalID(Long.parseLong(HuaApplication.user.getSiteID())); // 网站ID
		se.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		se.setMessageType(messageTypes);
		se.setPageNo(pageNo);
		se.setPageSize(10);
		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(se), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ClientHttp.getInstance().post("http://api.example/groupapi/group/mymessages?format=json", params, handler,
				actionType);
	}
	

	@Override public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {

			@Override public void run() {
				pageNo = 1;
				loadData(1);
			}

		}, 500);

	}

	@Override public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
			@Override public void run() {
				if (pageNo >= totalPage) { // 已是最后一页
					showShortToast("已加载全部数据");
					swipeLayout.setLoading(false);
				} else {
					pageNo++;
					loadData(2);
				}
			}
		}, 500);
	}

	private Handler handler = new Handler() {

		@Override public void handleMessage(Message msg) {
			message = msg.obj.toString();
			Log.v("tag", message);
			switch (msg.what) {
			case 1:
				listAll.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				showData();
				swipeLayout.setRefreshing(false);
				break;
			case 2:
				showData();
				swipeLayout.setLoading(false);
				break;
			}
		}

	};

	private void showData() {
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject jo = new JSONObject(message);
				int flag = jo.getInt("Status");
				if (flag == 200) {
					totalPage = jo.getInt("TotalPage");
					JSONArray jsonArray = new JSONArray(
							jo.getString("DataList"));
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject j2 = jsonArray.getJSONObject(i);
						MyMessages mm = new MyMessages();
						mm.setMessageID(j2.getLong("MessageID"));
						mm.setMessageDate(j2.getLong("MessageDate"));
						mm.setMessageBody(j2.getString("MessageBody"));
						mm.setMessageType(j2.getInt("MessageType"));
						mm.setAuthorID(j2.getLong("AuthorID"));
						mm.setToAuthorID(j2.getLong("ToAuthorID"));
						mm.setMsgStatus(j2.getInt("MsgStatus"));
						mm.setGroupID(j2.getLong("GroupID"));
						mm.setObjID(j2.getLong("ObjID"));
						listAll.add(mm);

					}

					if (adapter == null) {
						adapter = new NewsDetailAdapter(this, listAll);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					if (listAll.size() == 0) {
						nomessage.setImageResource(R.drawable.nonews);
					} else {
						nomessage.setImageResource(0);
					}
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// position 0 is the list header
							MyMessages mes = listAll.get(position -1);
							if (mes != null) {
								listAll.get(position -1).setMsgStatus(1);
								adapter.notifyDataSetChanged();
								if (mes.getMessageType() == 1) { // 病例更新
									bundle.putLong("caseId", mes.getObjID());
									bundle.putLong("groupId", mes.getGroupID());
									startActivity(CaseDetailsActivity.class,bundle);
								} else if (mes.getMessageType() == 2) { // 问题更新
									bundle.putLong("quesId", mes.getObjID());
									bundle.putLong("groupId", mes.getGroupID());
									startActivity(QuesitionDetailsActivity.class,bundle);
								} else if (mes.getMessageType() == 3|| mes.getMessageType() == 4) { // 3专家团队
									bundle.putLong("adviceID", mes.getObjID());
									startActivity(ProblemItemActivity.class,bundle);
								} 
								SetMessageStatusRequest smsr = new SetMessageStatusRequest();
								smsr.setJournalID(Long.valueOf(HuaApplication.user.getSiteID()));
								List<Long> messageID = new ArrayList<Long>();
								messageID.add(mes.getMessageID());
								smsr.setMessageID(messageID);
								smsr.setMsgStatus(1);
								RequestParams params = new RequestParams();
								params.setContentType("application/json");
								try {
									params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(smsr), "UTF-8"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								ClientHttp.getInstance().post(
										"http://api.example/groupapi/group/messages/setstatus?format=json",
										params, handler, 5);
							}
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showShortToast(message);
		}
	}

}
