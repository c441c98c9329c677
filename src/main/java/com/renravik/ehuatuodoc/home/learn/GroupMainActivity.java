/*
 * Shows a learning group's cases and questions on two tabs, loaded page by page from a JSON web
 * service. Tab taps, the pull-to-refresh gesture, the load-more gesture and returns from the
 * add-case and add-question screens all end in searchCaseAndQues. That method posts a request
 * carrying a callback code, and the reply comes back to the shared handler. The handler parses the
 * reply on the main thread into caseList or quesList, creates each adapter on first data and
 * notifies it afterwards. The field type decides which tab a refresh or load acts on, and the
 * status extra chooses between the group-wide and the own-item endpoints.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.learn.GroupCaseAdapter;
import com.renravik.ehuatuodoc.adapter.learn.GroupQuestionAdapter;
import com.renravik.ehuatuodoc.entity.learn.CaseList;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.entity.learn.QuestionList;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for the back button, both tab labels and both release buttons, and as
 * refresh and load listener for both RefreshLayouts, so each callback branches on the view id or
 * on type.
 */
public class GroupMainActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{

	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.swipe_case)
	private RefreshLayout relCase;
	@ViewInject(R.id.swipe_question)
	private RefreshLayout relQuestion;
	@ViewInject(R.id.list_case_list)
	private ListView caseListView;
	@ViewInject(R.id.list_question_list)
	private ListView quesListView;
	@ViewInject(R.id.tv_grouphome_case)
	private TextView tvcase;
	@ViewInject(R.id.tv_grouphome_question)
	private TextView tvquestion;
	@ViewInject(R.id.view_bingli)
	private View viewBing;
	@ViewInject(R.id.view_wenti)
	private View viewWenti;
	@ViewInject(R.id.tv_grouphome_releasecase)
	private TextView releasecase;
	@ViewInject(R.id.tv_grouphome_releasequestion)
	private TextView releasequestion;

	private GroupCaseAdapter caseadapter=null;
	private GroupQuestionAdapter queadapter=null;

	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	/**
	 * Only the value 1 uses the group-wide endpoints and shows the group name as the title; any
	 * other value uses the own-item endpoints, and only 2 adds the author filter to the request.
	 */
	private int status;
	private LearnGroup learnGroup;
	private List<CaseList> caseList=new ArrayList<CaseList>();
	private List<QuestionList> quesList=new ArrayList<QuestionList>();
	/**
	 * The page totals come from the latest parsed reply and stay 0 until one arrives, so a load
	 * before that hits the "all loaded" branch because page 1 >= 0.
	 */
	private int quesTotalPage;
	private int caseTotalPage;
	/**
	 * These counters hold the page last requested for each tab. Refreshes and returns from the add
	 * screens reset them to 1, and onLoad increments them.
	 */
	private int casePage=1;
	private int quesPage=1;
	/**
	 * Holds either "case" or "ques" and starts on cases, matching the tab that initView loads
	 * first.
	 */
	private String type="case";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_group_home);
		initView();
	}


	private void initView() {
		ViewUtils.inject(this);
		imgback.setOnClickListener(this);
		tvcase.setOnClickListener(this);
		tvquestion.setOnClickListener(this);
		releasecase.setOnClickListener(this);
		releasequestion.setOnClickListener(this);
		relCase.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        relCase.setOnRefreshListener(this);
        relCase.setOnLoadListener(this);
		relQuestion.setColorSchemeResources(R.color.color_bule2, R.color.color_bule,
                R.color.color_bule2, R.color.color_bule3);
        relQuestion.setOnRefreshListener(this);
        relQuestion.setOnLoadListener(this);
		// The inherited bundle is kept so the release buttons can later forward learnGroup in it.
		bundle =getIntent().getExtras();
		if (bundle!=null) {
			status=bundle.getInt("status");//1集团学习，2我的学习
			learnGroup=(LearnGroup) bundle.getSerializable("learnGroup");
			if (status==1) {
				headtitle.setText(learnGroup.getName());
			}else {
				headtitle.setText(R.string.my_learn);
			}		
			// Queuing this call makes the spinner start after the layout has been attached and
			// measured.
			relCase.post(new Thread(new Runnable() {
				
				@Override
				public void run() {
					relCase.setRefreshing(true);
				}
			}));
			// The empty header is added here, before showCase first sets the adapter, and page 1
			// of cases is requested with code 1 after 500 ms.
			relCase.postDelayed(new Runnable() {			
				@Override
				public void run() {
					caseListView.addHeaderView(new View(getApplicationContext()));
					searchCaseAndQues(1);				
				}
			},500);
		}		
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_grouphome_case:
			type="case";
			relCase.setVisibility(View.VISIBLE);
			relQuestion.setVisibility(View.GONE);
			viewBing.setBackgroundResource(R.color.btn_click);
			viewWenti.setBackgroundResource(android.R.color.white);
			// A request is made only when the tab has no items; otherwise switching back just
			// shows the cached rows. The header count check keeps repeated switches from stacking
			// extra headers.
			if (caseList.size()==0) {
				relCase.postDelayed(new Runnable() {			
					@Override
					public void run() {
						if (caseListView.getHeaderViewsCount() == 0)
							caseListView.addHeaderView(new View(getApplicationContext()));
						searchCaseAndQues(1);									
					}
				},500);
			}
			break;
		case R.id.tv_grouphome_question:
			type="ques";
			relQuestion.setVisibility(View.VISIBLE);
			relCase.setVisibility(View.GONE);
			viewBing.setBackgroundResource(android.R.color.white);
			viewWenti.setBackgroundResource(R.color.btn_click);
			// The question tab has no initial load, so its spinner is started here before the
			// first fetch with code 2.
			if (quesList.size()==0) {
				relQuestion.post(new Thread(new Runnable() {
					
					@Override
					public void run() {
						relQuestion.setRefreshing(true);
					}
				}));
				relQuestion.postDelayed(new Runnable() {			
					@Override
					public void run() {
						if (quesListView.getHeaderViewsCount() == 0)
							quesListView.addHeaderView(new View(getApplicationContext()));
						searchCaseAndQues(2);					
					}
				},500);
			}
			break;
		case R.id.tv_grouphome_releasecase:
			// learnGroup goes into the bundle that came in the extras, and the request code (1
			// here, 2 below) tells onActivityResult which tab to reload.
			bundle.putSerializable("learnGroup", learnGroup);
			startForResultActivity(AddCaseActivity.class, bundle, 1);
			break;
		case R.id.tv_grouphome_releasequestion:
			bundle.putSerializable("learnGroup", learnGroup);
			startForResultActivity(AddQuestionActivity.class, bundle, 2);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * what codes are those passed to searchCaseAndQues. Codes 1 and 2 replace the list with
	 * page one, and codes 5 and 6 append the next page. The refreshing or loading flag of the
	 * matching layout is cleared afterwards, even when parsing fails.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply text is stored in the inherited message field, which showCase and
			// showQuestion read, so msg.obj must not be null.
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// The adapter holds caseList itself, so it is notified right after the clear; this
				// lets a refresh replace the list instead of appending to it.
				caseList.clear();
				if (caseadapter != null) caseadapter.notifyDataSetChanged();
				showCase();
				relCase.setRefreshing(false);
				break;
			case 2:
				quesList.clear();
				if (queadapter != null) queadapter.notifyDataSetChanged();
				showQuestion();
				relQuestion.setRefreshing(false);
				break;
			case 5:
				showCase();
				relCase.setLoading(false);
				break;
			case 6:
				showQuestion();
				relQuestion.setLoading(false);
				break;

			}
		}
	};
	private void showCase(){
		// A reply equal to this fixed failure text is shown as a toast and nothing is parsed. For
		// code 1 the list has already been cleared, so the tab stays empty.
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				// TotalPage is stored as the upper bound that onLoad checks before asking for
				// another page.
				caseTotalPage = json.getInt("TotalPage");
				// Any missing key or wrong value type throws a JSONException; the catch below then
				// stops parsing the rest of the reply.
				JSONArray myJson = new JSONArray(json.getString("DataList"));
					if (myJson != null) {
					int count = myJson.length();
					for (int i = 0; i < count; i++) {
						JSONObject item = myJson.getJSONObject(i);
						CaseList caselist=new CaseList();
						caselist.setCaseID(item.getLong("CaseID"));
						caselist.setOwnerID(item.getLong("OwnerID"));
						caselist.setOwnerName(item.getString("OwnerName"));
						caselist.setOwnerPhoto(item.getString("OwnerPhoto"));
						caselist.setCaseContent(item.getString("CaseContent"));
						caselist.setCaseDate(item.getLong("CaseDate"));
						caselist.setPraiseCount(item.getInt("PraiseCount"));
						caselist.setCommentCount(item.getInt("CommentCount"));
						JSONArray array = item.getJSONArray("CaseImages");
						List<String>imgList=new ArrayList<String>();
						int len = array.length();// img数量
						for (int k = 0; k < len; k++) {
							// Image entries are paths, so each one is prefixed with the service
							// host to form a loadable URL.
							imgList.add("http://service.example" + array.getString(k));
						}
						caselist.setCaseImages(imgList);
						caseList.add(caselist);
					}
					// The adapter is created once and keeps a reference to caseList, so later
					// pages appended to the same list only need a notify.
					if (caseadapter == null) {
						caseadapter = new GroupCaseAdapter(getApplicationContext(), caseList);
						caseListView.setAdapter(caseadapter);
					} else {
						caseadapter.notifyDataSetChanged();
					}				
					// The two true flags pause image loading both while the list is scrolled and
					// while it is flung.
					caseListView.setOnScrollListener(new PauseOnScrollListener(
							HuaApplication.imageLoader, true, true));
			
					caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The case id comes from the tag the adapter puts on the row's name
							// view and is parsed as a long; rows whose tag is null are ignored.
							TextView tv=(TextView)view.findViewById(R.id.tv_case_name);
							if (tv.getTag()!=null) {
								Intent intent = new Intent(getApplicationContext(), CaseDetailsActivity.class);
								intent.putExtra("caseId", Long.parseLong(tv.getTag().toString()));
								intent.putExtra("groupId",new Long(learnGroup.getGroupID()));
							    startActivity(intent);
							}
						}
					});
				}//end if
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }else{
		   showShortToast(message);
	   }
	}
	/**
	 * Works like showCase for questions, with no image list to build and no null check around the
	 * parsed array.
	 */
	private void showQuestion(){
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json = new JSONObject(message);
				quesTotalPage = json.getInt("TotalPage");
				JSONArray myJson = new JSONArray(json.getString("DataList"));
				int len=myJson.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = myJson.getJSONObject(i);
					QuestionList q=new QuestionList();
					q.setQuestionID(item.getLong("QuestionID"));
					q.setOwnerID(item.getLong("OwnerID"));
					q.setOwnerName(item.getString("OwnerName"));
					q.setOwnerPhoto(item.getString("OwnerPhoto"));
					q.setTitle(item.getString("Title"));
					q.setDes(item.getString("Des"));
					q.setQuestionDate(item.getLong("QuestionDate"));
					q.setPraiseCount(item.getInt("PraiseCount"));
					q.setCommentCount(item.getInt("CommentCount"));
					quesList.add(q);
				}
				if (queadapter==null) {
					queadapter=new GroupQuestionAdapter(getApplicationContext(),quesList);
					quesListView.setAdapter(queadapter);
				}else {
					queadapter.notifyDataSetChanged();
				}
				quesListView.setOnScrollListener(new PauseOnScrollListener(
						HuaApplication.imageLoader, true, true));
				quesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView tv=(TextView)view.findViewById(R.id.tv_queitem_name);
						if (tv.getTag()!=null) {
							Intent intent = new Intent(getApplicationContext(), QuesitionDetailsActivity.class);
							intent.putExtra("quesId", Long.parseLong(tv.getTag().toString()));
							intent.putExtra("groupId",new Long(learnGroup.getGroupID()));
						    startActivity(intent);
						}
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showShortToast(message);
		}
	}
	// what 为回调消息码：1/2 刷新病例/问题，5/6 加载更多病例/问题
	private void searchCaseAndQues(int what){
		// Each request asks for 70 items for the user's site and this group; the author id is
		// added only for own-item lists.
		LearnMain search=new LearnMain();
		search.setPageSize(70);
		search.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		search.setGroupID(new Long(learnGroup.getGroupID()));
		if (status==2) {
			search.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		}
		// The body is the search object serialized to JSON by gson in UTF-8. The what code travels
		// with the request so the reply reaches the handler case that matches it.
		params=new RequestParams();
		params.setContentType("application/json");
		try {
			if (type.equals("case")) {
				// The tab is chosen by type, not by what, so callers must set type before calling;
				// onClick and onActivityResult do this first.
				search.setPageNo(casePage);
				params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(search),"UTF-8"));
				if (status==1) {//集团
					ClientHttp.getInstance().post("http://service.example/groupapi/group/case/list?format=json", params, handler,what);
				}else{
					ClientHttp.getInstance().post("http://service.example/groupapi/group/case/my?format=json", params, handler,what);
				}
			}else{
				search.setPageNo(quesPage);
				params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(search),"UTF-8"));
				if (status==1) {
					ClientHttp.getInstance().post("http://service.example/groupapi/group/question/list?format=json", params, handler,what);
				}else{
					ClientHttp.getInstance().post("http://service.example/groupapi/group/question/my?format=json", params, handler,what);
				}
			}
			
		} catch (Exception e) {
			// The StringEntity constructor declares UnsupportedEncodingException, which is the
			// reason for this catch.
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Any returned intent triggers a reload, whatever the result code. The matching tab is
		// selected, its page reset to 1, and page 1 requested with replace code 1 or 2.
		if (data!=null) {
			if (1==requestCode) {
				type="case";
				relCase.setVisibility(View.VISIBLE);
				relQuestion.setVisibility(View.GONE);
				viewBing.setBackgroundResource(R.color.btn_click);
				viewWenti.setBackgroundResource(android.R.color.white);
				casePage=1;
				searchCaseAndQues(1);
			}else if (2==requestCode) {
				type="ques";
				relQuestion.setVisibility(View.VISIBLE);
				relCase.setVisibility(View.GONE);
				viewBing.setBackgroundResource(android.R.color.white);
				viewWenti.setBackgroundResource(R.color.btn_click);
				quesPage=1;
				searchCaseAndQues(2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoad() {
		// Load-more acts only on the visible tab and sends append code 5 or 6, so the new page is
		// added after the existing rows.
		if (type.equals("case")) {
			relCase.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Loading stops once the page counter reaches TotalPage. For example, with
					// TotalPage 3 the pages requested are 2 and then 3, and after that a toast
					// says everything is loaded.
					if (casePage>=caseTotalPage) {
						showShortToast("已加载全部数据！");
						relCase.setLoading(false);
					}else{
						casePage++;
						searchCaseAndQues(5);
					}
				}
			}, 500);
		}else{
			relQuestion.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (quesPage>=quesTotalPage) {
						showShortToast("已加载全部数据！");
						relQuestion.setLoading(false);
					}else{
						quesPage++;
						searchCaseAndQues(6);
					}
				}
			}, 500);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh waits 500 ms, resets the visible tab to page 1 and sends code 1 or 2, so the
		// handler clears the list before adding the new page.
		if (type.equals("case")) {
			relCase.postDelayed(new Runnable() {			
				@Override
				public void run() {
					casePage=1;
					searchCaseAndQues(1);								
				}
			}, 500);
		}else{
			relQuestion.postDelayed(new Runnable() {			
				@Override
				public void run() {
					quesPage=1;
					searchCaseAndQues(2);								
				}
			}, 500);
		}
		
	}
	
}
