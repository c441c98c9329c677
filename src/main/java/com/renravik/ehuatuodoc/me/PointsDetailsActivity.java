/*
 * Lists the user's points log page by page, with pull-to-refresh and load-more. loadData posts
 * each request with a status of 1 or 2, and the reply comes back to the handler, which on 1 clears
 * listAll first and on 2 appends, then stops the matching spinner; refresh parses the JSON into
 * listAll. pageNo and totalPage are shared by the listeners: onRefresh resets pageNo to 1, onLoad
 * raises it only while pages remain, and each successful reply sets totalPage.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.me.PointsDetailsAdapter;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.entity.me.IntegralLogResponse;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.renravik.ehuatuodoc.view.RefreshLayout.OnLoadListener;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 积分明细
 * 
 */
public class PointsDetailsActivity extends BaseActivity implements OnRefreshListener, OnLoadListener {

	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_no)
	private ImageView imgNo;
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;//返回键
	/**
	 * 自定义的下拉刷新控件
	 */
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.list)
	private ListView listView;
	
	private PointsDetailsAdapter adapter; 
	private int pageNo = 1;
	/**
	 * Stays 0 until a reply succeeds, so a load-more before then stops at once.
	 */
	private int totalPage;
	
	/**
	 * Shared with the adapter, which is created once over this list, so later additions appear
	 * after notifyDataSetChanged.
	 */
	private List<IntegralLogResponse> listAll = new ArrayList<IntegralLogResponse>();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			switch (msg.what){
			case 1: //第一次加载或刷新
				listAll.clear(); //刷新要清除数据
				refresh();
				// refresh catches its own parse errors, so the spinner is stopped here even for a
				// malformed reply.
				swipeLayout.setRefreshing(false);
				break;
			case 2: //为加载更多
				refresh();
				swipeLayout.setLoading(false);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_points_details);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.points_details); //标题
		swipeLayout.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,R.color.color_bule2,R.color.color_bule3);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		//第一次加载
		swipeLayout.post(new Thread(new Runnable() {
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		}));
		//加载数据
		swipeLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.addHeaderView(new View(getApplicationContext()));
				loadData(1);
			}
		}, 500);
		
		imgback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 刷新
	 */
	private void refresh() {
		// A reply equal to the fixed failure text is only toasted; other replies update totalPage
		// and append DataList only when Status is 200.
		if(!message.equals("操作失败，请检查网络配置！")){
			try {
				JSONObject json = new JSONObject(message);
				if(json.getInt("Status") == 200){ //连接成功
					totalPage = json.getInt("TotalPage"); //总页数
					List<IntegralLogResponse> list = HuaApplication.gson.fromJson(
							json.getString("DataList"),	new TypeToken<List<IntegralLogResponse>>() {}.getType());//把返回的数据集合赋给list
					listAll.addAll(list);
					if(adapter == null){
						adapter = new PointsDetailsAdapter(getApplicationContext(), listAll);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					if(listAll.size() == 0){
						imgNo.setImageResource(R.drawable.no_msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showShortToast(message);
		}
	}
	
	
	/**
	 * 查询积分明细
	 *  status 1第一次加载或刷新  2加载更多
	 */
	private void loadData(int status) {
		// The body is a LearnMain as JSON holding the user's site and author ids parsed to longs,
		// pageNo and a page size of 20; status goes along with handler and matches handleMessage's
		// cases.
		LearnMain learnMain = new LearnMain();
		learnMain.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		learnMain.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		learnMain.setPageNo(pageNo);
		learnMain.setPageSize(20);
		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(learnMain),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientHttp.getInstance().post("http://app-api.example/groupapi/user/integral/logs?format=json", params, handler, status);
	}
	
	@Override
	public void onLoad() { //加载更多
		swipeLayout.postDelayed(new Runnable() {
			public void run() {
				// With totalPage 3, two load-mores fetch pages 2 and 3; the third finds 3 >= 3,
				// stops the spinner and toasts instead of requesting.
				if(pageNo >= totalPage){
					swipeLayout.setLoading(false);
					showShortToast("已加载全部数据");
				}else{
					pageNo++;
					loadData(2);
				}
			}
		}, 500);
	}

	@Override
	public void onRefresh() { //刷新
		swipeLayout.postDelayed(new Runnable() {
			public void run() {
				pageNo = 1;
				loadData(1);
			}
		}, 500);
	}
}
