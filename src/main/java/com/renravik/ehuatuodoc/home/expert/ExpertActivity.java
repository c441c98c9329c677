/*
 * Lists experts for the current user, with two modes chosen by the user's group ID. When the ID is
 * "3", the askerlist endpoint, DoctorAdapter and DoctorDetailsActivity are used; otherwise the
 * expert list endpoint, ExpertAdapter and ExpertDetailsActivity. Loading follows a paged scheme:
 * searchData posts page pageNo, and the handler's code 1 clears listAll before refresh parses
 * while code 3 appends. The header's right text opens AbranchActivity.
 */
package com.renravik.ehuatuodoc.home.expert;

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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.expert.DoctorAdapter;
import com.renravik.ehuatuodoc.adapter.expert.ExpertAdapter;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
	
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.img_no)
	private ImageView imgno;
	/**
	 * Only one of adapter and doctorAdapter is created, picked by the group ID in refresh; both
	 * would wrap the same listAll.
	 */
	private ExpertAdapter adapter;
	
	private DoctorAdapter doctorAdapter;
	
	private List<DoctorExpert> listAll=new ArrayList<DoctorExpert>();
	private int pageNo = 1;
	
	/**
	 * Stays 0 until a response is parsed, so an early onLoad stops at once.
	 */
	private int totalPage;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			message=msg.obj.toString();
			switch (msg.what) {
			case 1:
				// Clears the shared list and notifies whichever adapter exists, so a refresh
				// replaces the rows rather than appending.
				listAll.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				if (doctorAdapter != null) doctorAdapter.notifyDataSetChanged();
				refresh();
				swipeLayout.setRefreshing(false);
				break;
			case 3:
				refresh();
				swipeLayout.setLoading(false);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_expert);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		
		ViewUtils.inject(this);
		
		tvRight.setText(R.string.academia);
		
		// Group "3" gets the myexpert title; every other group gets user_expert.
		if (HuaApplication.user.getGroupID().equals("3"))
			headtitle.setText(R.string.myexpert);
		else
			headtitle.setText(R.string.user_expert);

		swipeLayout.setColorSchemeResources(R.color.color_bule2,R.color.color_bule, R.color.color_bule2,R.color.color_bule3);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);

		swipeLayout.post(new Thread(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		
		// The empty header occupies list position 0, which is why item clicks subtract one from
		// the position.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.addHeaderView(new View(getApplicationContext()));
				searchData(1);
			}
		}, 500);
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AbranchActivity.class,bundle);
			}
		});
		
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Unlike the question list, there is no Status check: a reply without TotalPage or DataList
	 * throws, the error is printed, and the list is left as it was.
	 */
	private void refresh() {
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				
				totalPage = json.getInt("TotalPage");
				JSONArray expertjson = new JSONArray(json.getString("DataList"));
				
				for (int i = 0; i < expertjson.length(); i++) {
					JSONObject j = expertjson.getJSONObject(i);
					DoctorExpert expert = new DoctorExpert();
					
					// The ID field in each entry depends on the mode: AuthorID for group "3",
					// ExpertID otherwise.
					if (HuaApplication.user.getGroupID().equals("3")) {
						expert.setExpertID(j.getInt("AuthorID"));
					} else {
						expert.setExpertID(j.getInt("ExpertID"));
					}
					
					expert.setName(j.getString("Name"));
					// HeadPhoto is stored already prefixed with the server base.
					expert.setHeadPhoto("http://appserver.example" + j.getString("HeadPhoto"));
					expert.setTitle(j.getString("Title"));
					expert.setWorkplace(j.getString("Workplace"));
					expert.setBranch(j.getString("Branch"));
					expert.setSkilled(j.getString("Skilled"));
					listAll.add(expert);
				}
					
					if (HuaApplication.user.getGroupID().equals("3")) {
						if (doctorAdapter == null) {
							doctorAdapter = new DoctorAdapter(getApplicationContext(),listAll);
							listView.setAdapter(doctorAdapter);
						} else
							doctorAdapter.notifyDataSetChanged();
					} else {
						if (adapter == null) {
							adapter = new ExpertAdapter(getApplicationContext(),listAll);
							listView.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();
					}
					
				// Pauses image loading while the list scrolls or flings.
				listView.setOnScrollListener(new PauseOnScrollListener(HuaApplication.imageLoader, true, true));
				
				// Reinstalled on every successful parse. Position 1, the first row below the
				// header, maps to listAll.get(0).
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						DoctorExpert de = listAll.get(position - 1);
						if (de != null) {
							// Stored under "de", the key EProblemListActivity reads its expert
							// from.
							bundle.putSerializable("de", de);
							
							if (HuaApplication.user.getGroupID().equals("3")) {
								startActivity(DoctorDetailsActivity.class,bundle);
							} else {
								startActivity(ExpertDetailsActivity.class,bundle);
							}
						}
					}
				});
				
				// Shows the no_msg image when the list is empty; resource 0 clears it once rows
				// exist.
				if (listAll.size() == 0)
					imgno.setImageResource(R.drawable.no_msg);
				else
					imgno.setImageResource(0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			showShortToast(message);
		}
	}

	
	/*
	 * index is passed on to the request and comes back as the handler's message code
	 */
	private void searchData(int index) {
		Expert expert = new Expert();
		expert.setJournalID(Long.parseLong("201607080003"));//期刊
		// The user's AuthorID must be numeric; Long.parseLong throws NumberFormatException
		// otherwise, outside the try block.
		expert.setExpertID(Long.parseLong(HuaApplication.user.getAuthorID()));//用户ID
		expert.setGroupID(Shared.readString(getApplicationContext(),"groupId"));//身份
		expert.setPageNo(pageNo);
		expert.setPageSize(10);

		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The endpoint follows the same group split that refresh uses to pick the ID field and
		// adapter.
		if (HuaApplication.user.getGroupID().equals("3")) {
			ClientHttp.getInstance().post("http://appserver.example/groupapi/group/advice/askerlist?format=json", params, handler, index);
		} else {
			ClientHttp.getInstance().post("http://appserver.example/groupapi/group/expert/list?format=json", params, handler, index);
		}
	}
	
    @Override
    public void onLoad() {
        // The 500 ms delay runs the page check on the UI thread after the load gesture.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops at the last known page count (also when it is 0). Otherwise it advances
                // and appends with code 3.
                if(pageNo>=totalPage){
                	showShortToast("已加载全部数据！");
                	swipeLayout.setLoading(false);
                }else{
                	pageNo++;
                	searchData(3);
                }
            }
        }, 500);
    }
    
	@Override
	public void onRefresh() {
		// Waits 500 ms, then restarts at page 1 with code 1, so the handler clears listAll first.
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNo = 1;
				searchData(1);
			}
		}, 500);
	}
}
