/*
 * Shows two paged lists in tabs, experts and asked questions, each inside a pull-to-refresh layout
 * that also loads more at the bottom. load builds a JSON body with a page number and posts it to
 * one of two endpoints, passing the shared handler and an index code. The codes are 1 and 3 for
 * experts and 2 and 4 for questions; 1 and 2 replace a list and 3 and 4 append to it.
 * handleMessage stores the response text in message, then refreshE or refreshQ parses it into
 * eList or qlist and binds the adapter. type records the visible tab and decides which list onLoad
 * and onRefresh act on.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.expert.ProblemListAdapter;
import com.renravik.ehuatuodoc.adapter.expert.SecondAdapter;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AbranchActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_ab_experts)
	private TextView tvExperts;
	@ViewInject(R.id.tv_ab_question)
	private TextView tvquestion;
	@ViewInject(R.id.view_experts)
	private View expertsUnderline;
	@ViewInject(R.id.view_question)
	private View questionUnderline;
	@ViewInject(R.id.swipe_experts)
	private RefreshLayout relExperts;
	@ViewInject(R.id.swipe_question)
	private RefreshLayout relQuestion;
	@ViewInject(R.id.list_experts_list)
	private ListView expertsListView;
	@ViewInject(R.id.list_question_list)
	private ListView quesListView;
	private SecondAdapter expertsAdapter;
	private ProblemListAdapter questionAdapter;
	private int type;
	/**
	 * Pages count from 1; onRefresh resets them to 1 and onLoad increments before requesting.
	 */
	private int ePage = 1;
	private int qPage = 1;
	/**
	 * These hold the total page count from the last successful response. They stay 0 until then,
	 * so onLoad stops at once if no data has arrived.
	 */
	private int eTotal;
	private int qTotal;
	private List<DoctorExpert> eList = new ArrayList<DoctorExpert>();
	private List<ExpertAdviceAskList> qlist = new ArrayList<ExpertAdviceAskList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_abranch);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.second);
		linBack.setOnClickListener(this);
		tvExperts.setOnClickListener(this);
		tvquestion.setOnClickListener(this);
		relExperts.setOnClickListener(this);
		relQuestion.setOnClickListener(this);
		relExperts.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		relExperts.setOnRefreshListener(this);
		relExperts.setOnLoadListener(this);
		relQuestion.setColorSchemeResources(R.color.color_bule2,
				R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		relQuestion.setOnRefreshListener(this);
		relQuestion.setOnLoadListener(this);
		// The spinner is shown on the next frame, and the first experts load starts half a second
		// later.
		relExperts.post(new Thread(new Runnable() {
			@Override
			public void run() {
				relExperts.setRefreshing(true);
			}
		}));
		relExperts.postDelayed(new Runnable() {
			public void run() {
				// The empty header shifts list positions by one.
				expertsListView.addHeaderView(new View(getApplicationContext()));
				load(1);
			}
		}, 500);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The raw response text is kept in the inherited message field so that refreshE and
			// refreshQ can read it.
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// A refresh clears the list before parsing, so a failed request or a non-200
				// status leaves the experts list empty rather than stale.
				eList.clear();
				if (expertsAdapter != null) expertsAdapter.notifyDataSetChanged();
				refreshE();
				relExperts.setRefreshing(false);
				break;
			case 2:
				qlist.clear();
				if (questionAdapter != null) questionAdapter.notifyDataSetChanged();
				refreshQ();
				relQuestion.setRefreshing(false);
				break;
			case 3:
				// Load-more codes skip the clear and append the next page to what is already
				// shown.
				refreshE();
				relExperts.setLoading(false);
				break;
			case 4:
				refreshQ();
				relQuestion.setLoading(false);
				break;

			}
		};
	};

	private void refreshE() {
		// A network failure arrives as this exact text and is shown as a toast. Any other text is
		// parsed as JSON, and parse errors are only printed.
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				// Only a Status of 200 updates eTotal and the list; other statuses change nothing
				// here.
				if (json.getInt("Status") == 200) {
					eTotal = json.getInt("TotalPage");
					List<DoctorExpert> list = HuaApplication.gson.fromJson(json
							.getString("DataList"),
							new TypeToken<List<DoctorExpert>>() {
							}.getType());
					eList.addAll(list);
					// The adapter is created once around eList itself, so later appends only need
					// notifyDataSetChanged.
					if (expertsAdapter == null) {
						expertsAdapter = new SecondAdapter(getApplicationContext(),
								eList);
						expertsListView.setAdapter(expertsAdapter);
					} else {
						expertsAdapter.notifyDataSetChanged();
					}
					// The click listener is set again on every successful page, and each one reads
					// eList at the moment of the click.
					expertsListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// the list has a header view at position 0
									DoctorExpert de = eList.get(position - 1);
									bundle = new Bundle();
									bundle.putSerializable("de", de);
									startActivity(EProblemListActivity.class,
											bundle);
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

	private void refreshQ() {
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				if (json.getInt("Status") == 200) {
					qTotal = json.getInt("TotalPage");
					JSONArray questionJson = new JSONArray(
							json.getString("DataList"));
					// Questions are built field by field. A missing key throws, which skips the
					// rest of the page and the adapter update but keeps the items already added to
					// qlist.
					for (int i = 0; i < questionJson.length(); i++) {
						JSONObject j = questionJson.getJSONObject(i);
						ExpertAdviceAskList ea = new ExpertAdviceAskList();
						ea.setSumMoney(j.getDouble("SumMoney"));
						ea.setPayNumber(j.getInt("PayNumber"));
						ea.setAdviceID(j.getLong("AdviceID"));
						ea.setAskerID(j.getLong("AskerID"));
						JSONArray array = j.getJSONArray("AskImages");
						List<String> list = new ArrayList<String>();
						for (int k = 0; k < array.length(); k++) {
							// Each image path from AskImages is made absolute by prefixing the API
							// host.
							list.add("http://api.example" + array.getString(k));
						}
						ea.setAskImages(list);
						ea.setAskContent(j.getString("AskContent"));

						ea.setExpertID(j.getLong("ExpertID"));
						ea.setAdviceContent(j.getString("AdviceContent"));
						ea.setAdviceAudio(j.getString("AdviceAudio"));
						qlist.add(ea);
					}
					if (questionAdapter == null) {
						questionAdapter = new ProblemListAdapter(
								getApplicationContext(), qlist);
						quesListView.setAdapter(questionAdapter);
					} else {
						questionAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showShortToast(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ab_experts:
			type = 0;
			expertsUnderline.setBackgroundResource(R.color.btn_click);
			questionUnderline.setBackgroundResource(android.R.color.white);
			relExperts.setVisibility(View.VISIBLE);
			relQuestion.setVisibility(View.GONE);
			break;
		case R.id.tv_ab_question:
			type = 1;
			expertsUnderline.setBackgroundResource(android.R.color.white);
			questionUnderline.setBackgroundResource(R.color.btn_click);
			relExperts.setVisibility(View.GONE);
			relQuestion.setVisibility(View.VISIBLE);
			// Questions are fetched only when the tab opens with an empty list; later visits reuse
			// what is already loaded.
			if (qlist.size() == 0) {
				relQuestion.post(new Thread(new Runnable() {
					@Override
					public void run() {
						relQuestion.setRefreshing(true);
					}
				}));
				relQuestion.postDelayed(new Runnable() {
					public void run() {
						
						quesListView.addHeaderView(new View(
								getApplicationContext()));
						load(2);
					}
				}, 500);

			}
			break;
		case R.id.img_back:
			finish();
			break;
		}

	}

	private void load(final int index) {
		final Expert expert = new Expert();
		expert.setJournalID(Long.parseLong("201607080003"));
		expert.setGroupID(Shared.readString(getApplicationContext(), "groupId"));
		// The page number and the endpoint both follow index (odd for experts, even for
		// questions), not the current tab, so switching tabs before a posted load runs is harmless.
		if (index % 2 == 1) {
			expert.setPageNo(ePage);
		} else {
			expert.setPageNo(qPage);
		}
		expert.setPageSize(10);
		// params is an inherited field replaced on each call. If building the body throws, the
		// request is still posted without a body.
		params = new RequestParams();
		try {
			Log.v("tag", HuaApplication.gson.toJson(expert));
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setContentType("application/json");
		if (index % 2 == 1) {
			ClientHttp
					.getInstance()
					.post(
							"http://api.example/groupapi/group/expert/orderlist?format=json",
							params, handler, index);
		} else {
			ClientHttp
					.getInstance()
					.post(
							"http://api.example/groupapi/ExpertAdvice/Question?format=json",
							params, handler, index);
		}
	}

	@Override
	public void onLoad() {
		// type decides which list gets paged, so a load-more gesture acts on the visible tab.
		if (type == 0) {
			relExperts.postDelayed(new Runnable() {
				public void run() {
					// >= rather than equality, so a TotalPage of 0 (nothing found) also stops.
					if (ePage >= eTotal) {
						showShortToast("已加载全部数据！");
						relExperts.setLoading(false);
					} else {
						// For example, with eTotal 3 and ePage 1, the next two loads request pages
						// 2 and 3, and the one after that stops with the toast.
						ePage++;
						load(3);
					}
				}
			}, 500);
		} else {
			relQuestion.postDelayed(new Runnable() {
				public void run() {
					if (qPage >= qTotal) {
						showShortToast("已加载全部数据！");
						relQuestion.setLoading(false);
					} else {
						qPage++;
						load(4);
					}
				}
			}, 500);
		}
	}

	@Override
	public void onRefresh() {
		if (type == 0) {
			relExperts.postDelayed(new Runnable() {
				public void run() {
					// This resets to page 1 and sends code 1, which makes the handler clear eList
					// before the new first page is added.
					ePage = 1;
					load(1);
				}
			}, 500);
		} else {
			relQuestion.postDelayed(new Runnable() {
				public void run() {
					qPage = 1;
					load(2);
				}
			}, 500);

		}
	}

}
