/*
 * Shows one expert's profile header and a paged list of that expert's questions, built from the
 * DoctorExpert passed in the intent extras under "de". searchData posts a JSON request for page
 * pageNo, with 10 items per page, and tags it with a code that comes back as the handler's
 * msg.what. Code 1 clears listAll before refresh parses the reply, and code 3 appends to it.
 * onRefresh, onLoad and refresh share pageNo and totalPage. When "de" is absent, only the back
 * button is wired and nothing is requested.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.expert.ProblemListAdapter;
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

/**
 * 专家详情或者学者详情--专家问题列表
 */
public class EProblemListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

	@ViewInject(R.id.tv_head_title)
	private TextView tvHead;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;

	@ViewInject(R.id.list)
	private ListView listView;
	private ProblemListAdapter adapter;
	
	@ViewInject(R.id.img_aep)
	private ImageView img;
	@ViewInject(R.id.tv_aep_name)
	private TextView tvName;
	@ViewInject(R.id.tv_aep_job)
	private TextView tvJob;
	@ViewInject(R.id.tv_aep_hospital)
	private TextView tvHospital;
	@ViewInject(R.id.tv_aep_par)
	private TextView tvPar;
	@ViewInject(R.id.tv_aep_problemNum)
	private TextView tvNum;
	@ViewInject(R.id.tv_aep_replyNum)
	private TextView tvReplyNum;
	@ViewInject(R.id.img_aep_x1)
	private ImageView xing1;
	@ViewInject(R.id.img_aep_x2)
	private ImageView xing2;
	@ViewInject(R.id.img_aep_x3)
	private ImageView xing3;
	@ViewInject(R.id.img_aep_x4)
	private ImageView xing4;
	@ViewInject(R.id.img_aep_x5)
	private ImageView xing5;
	
	/**
	 * One-based page number sent with each request; onRefresh resets it to 1 and onLoad increments
	 * it before asking for the next page.
	 */
	private int pageNo = 1;
	/**
	 * The expert from the extras; searchData reads its ExpertID, so requests are only scheduled
	 * when it is non-null.
	 */
	private DoctorExpert de;
	/**
	 * Stays 0 until the first successful response. onLoad stops once pageNo reaches it.
	 */
	private int totalPage;
	/**
	 * Backing list handed to the adapter itself, so adding or clearing here followed by
	 * notifyDataSetChanged is enough to update the list view.
	 */
	private List<ExpertAdviceAskList> listAll = new ArrayList<ExpertAdviceAskList>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		// msg.what is the index given to searchData, and msg.obj's text becomes the message that
		// refresh parses.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// Clearing before parsing makes a pull-to-refresh replace the rows instead of
				// appending a duplicate first page; the immediate notify keeps the adapter from
				// reporting a stale count.
				listAll.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				refresh();
				swipeLayout.setRefreshing(false);
				break;
			case 3:
				refresh();
				// Code 3 comes from onLoad, so it ends the footer loading state instead of the top
				// spinner.
				swipeLayout.setLoading(false);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_expert_problemlist);
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {

		ViewUtils.inject(this);
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			de = (DoctorExpert) bundle.getSerializable("de");
			if (de != null) {
				// The header reads "Name(Title)", for example "Li(Chief Physician)" when those are
				// the two values.
				tvHead.setText(de.getName() + "(" + de.getTitle() + ")");
				tvName.setText(de.getName());
				tvJob.setText(de.getTitle());
				tvHospital.setText(de.getWorkplace());
				tvPar.setText(de.getBranch());
				
				tvNum.setText("提问  "+String.valueOf(de.getAskCount()));
				tvReplyNum.setText(String.valueOf(de.getAnswerCount()));
				
				// The photo path is relative and gets the server base prefixed before loading.
				HuaApplication.imageLoader.displayImage("http://appserver.example" + de.getHeadPhoto(), new ImageViewAware(img), HuaApplication.options);
				
				// Each full hundred answers fills one star with xing_one, and a partial hundred
				// shows xing_three on the next star. For example, 250 gives stars 1 and 2 xing_one
				// and star 3 xing_three, and 500 or more fills all five. A count of 0 or less
				// matches no branch, so the stars keep their layout images.
				if (de.getAnswerCount() > 0 && de.getAnswerCount() < 100) {
					xing1.setImageResource(R.drawable.xing_three);
				} else if (de.getAnswerCount() == 100) {
					xing1.setImageResource(R.drawable.xing_one);
				} else if (de.getAnswerCount() > 100 && de.getAnswerCount() < 200) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_three);
				} else if (de.getAnswerCount() == 200) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
				} else if (de.getAnswerCount() > 200 && de.getAnswerCount() < 300) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
					xing3.setImageResource(R.drawable.xing_three);
				} else if (de.getAnswerCount() == 300) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
					xing3.setImageResource(R.drawable.xing_one);
				} else if (de.getAnswerCount() > 300 && de.getAnswerCount() < 400) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
					xing3.setImageResource(R.drawable.xing_one);
					xing4.setImageResource(R.drawable.xing_three);
				} else if (de.getAnswerCount() == 400) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
					xing3.setImageResource(R.drawable.xing_one);
					xing4.setImageResource(R.drawable.xing_one);
				} else if (de.getAnswerCount() > 400 && de.getAnswerCount() < 500) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
					xing3.setImageResource(R.drawable.xing_one);
					xing4.setImageResource(R.drawable.xing_one);
					xing5.setImageResource(R.drawable.xing_three);
				} else if (de.getAnswerCount() >= 500) {
					xing1.setImageResource(R.drawable.xing_one);
					xing2.setImageResource(R.drawable.xing_one);
					xing3.setImageResource(R.drawable.xing_one);
					xing4.setImageResource(R.drawable.xing_one);
					xing5.setImageResource(R.drawable.xing_one);
				}

				swipeLayout.setColorSchemeResources(R.color.color_bule2,
						R.color.color_bule, R.color.color_bule2,
						R.color.color_bule3);
				swipeLayout.setOnRefreshListener(this);
				swipeLayout.setOnLoadListener(this);

				// Queued on the view's message queue, so the spinner is switched on after onCreate
				// returns rather than during it.
				swipeLayout.post(new Thread(new Runnable() {

					@Override
					public void run() {
						swipeLayout.setRefreshing(true);
					}
				}));
				
				// After 500 ms, an empty header view is added and page 1 is requested with code 1.
				// The header is added before refresh first calls setAdapter, which older ListView
				// versions require.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.addHeaderView(new View(getApplicationContext()));
						searchData(1);
					}
				}, 500);
			}
		}
		
		linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Toasts the network-failure text as is. Any other text is parsed as JSON, and only Status 200
	 * updates totalPage and appends the DataList rows. A parse error is printed, and rows added
	 * before the failing entry stay in listAll.
	 */
	private void refresh() {
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				
				if (json.getInt("Status") == 200) {
					totalPage = json.getInt("TotalPage");
					JSONArray questionJson = new JSONArray(json.getString("DataList"));
					for (int i = 0; i < questionJson.length(); i++) {
						JSONObject j = questionJson.getJSONObject(i);
						
						ExpertAdviceAskList ea = new ExpertAdviceAskList();
						ea.setSumMoney(j.getDouble("SumMoney"));
						ea.setPayNumber(j.getInt("PayNumber"));
						ea.setAdviceID(j.getLong("AdviceID"));
						ea.setAskerID(j.getLong("AskerID"));
						
						// AskImages must be present as an array; each relative path is prefixed
						// with the server base.
						JSONArray array = j.getJSONArray("AskImages");
						List<String> imgList = new ArrayList<String>();
						for (int k = 0; k <array.length(); k++) {
							imgList.add("http://appserver.example" + array.getString(k));
						}
						ea.setAskImages(imgList);
						
						ea.setAskContent(j.getString("AskContent"));
						ea.setExpertID(j.getLong("ExpertID"));
						ea.setAdviceContent(j.getString("AdviceContent"));
						ea.setAdviceAudio(j.getString("AdviceAudio"));
						listAll.add(ea);
					}
					
					// The adapter is created on the first successful parse, wrapping listAll;
					// later parses only need a notify.
					if (adapter == null) {
						adapter = new ProblemListAdapter(getApplicationContext(),listAll);
						listView.setAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			showShortToast(message);
		}
	}

	
	/**
	 * index is returned as the handler's message code: 1 to replace the list and 3 to append to
	 * it. If building the body entity throws, the error is printed and the post is still sent with
	 * params as far as they were set.
	 */
	private void searchData(int index) {
		Expert expert = new Expert();
		expert.setJournalID(Long.parseLong("201607080003"));//期刊
		expert.setGroupID(Shared.readString(getApplicationContext(),"groupId"));//身份
		// Dereferences de, which initView guarantees is non-null before any request is scheduled.
		expert.setExpertID(de.getExpertID());
		expert.setPageNo(pageNo);
		expert.setPageSize(10);

		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientHttp.getInstance().post("http://appserver.example/groupapi/ExpertAdvice/Question?format=json", params, handler, index);
	}
    @Override
    public void onLoad() {
        // Stops once the current page reaches the server's page count. Otherwise it requests the
        // next page after a 500 ms delay.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pageNo>=totalPage){
                	showShortToast("已加载全部数据！");
                	swipeLayout.setLoading(false);
                }else{
                	pageNo++;
                	// Code 3 makes the handler append the new page to listAll without clearing it.
                	searchData(3);
                }
            }
        }, 500);
    }
	/**
	 * Waits 500 ms, then reloads from page 1 with code 1, so the handler clears the old rows
	 * before parsing.
	 */
	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNo = 1;
				searchData(1);
			}
		}, 500);
	}
}
