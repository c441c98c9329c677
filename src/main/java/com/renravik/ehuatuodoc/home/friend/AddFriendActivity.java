/*
 * Searches for people to add as friends and shows the results page by page in a pull-to-refresh
 * list. A search, a pull-down refresh and a pull-up load all send the same paged request through
 * searchFriend. Its what code picks whether the reply replaces (1) or extends (2) the list.
 * ClientHttp posts the reply text to handler, which has showRecommendFriend parse it into the
 * shared myList. page, totalPage and keyword persist between requests, so refresh and load reuse
 * the last searched keyword.
 */
package com.renravik.ehuatuodoc.home.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.renravik.ehuatuodoc.adapter.friend.MyFriendAdapter;
import com.renravik.ehuatuodoc.entity.chat.FriendInfo;
import com.renravik.ehuatuodoc.entity.chat.MyFriendsRequest;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RefreshLayout;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		RefreshLayout.OnLoadListener{
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_no)
	private ImageView nomessage;
	@ViewInject(R.id.swipe_container)
	private RefreshLayout swipeLayout;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.et_wordkey)
	private EditText et;
	@ViewInject(R.id.img_amf_search)
	private ImageView imageSearch;
	/**
	 * One-based page to request; a search or refresh resets it to 1 and onLoad raises it by one.
	 */
	private int page = 1;//数据页数
	/**
	 * Taken from TotalPage in each parsed reply; it stays 0 until a reply parses.
	 */
	private int totalPage;//总页数
	private String keyword;
	/**
	 * The adapter is given this same list, so it is changed in place and the adapter is then
	 * notified.
	 */
	private List<FriendInfo> myList = new ArrayList<FriendInfo>();//列表数据
	private MyFriendAdapter myAdapter;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// showRecommendFriend reads this field, so it must be set before either case runs.
			message = msg.obj.toString();
			switch (msg.what) {
			// Clearing before parsing makes a refresh or new search show only the new first page;
			// the adapter is told at once so it does not keep drawing removed rows.
			case 1:
				myList.clear();
				if (myAdapter != null) myAdapter.notifyDataSetChanged();
				showRecommendFriend();
				swipeLayout.setRefreshing(false);
				break;
			// A load reply is appended after the rows already shown.
			case 2:
				showRecommendFriend();
				swipeLayout.setLoading(false);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 软键盘弹出时平移窗口
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_friend);
		initView();
	}

	private void initView() {
		// Fills the @ViewInject fields from the layout set in onCreate; they stay null until this
		// call.
		ViewUtils.inject(this);
		headtitle.setText(R.string.addfriend);
		swipeLayout.setColorSchemeResources(R.color.color_bule2,R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		imageSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty and just shows the toast.
				keyword=et.getText().toString().trim();
				if(TextUtils.isEmpty(keyword)){
					showShortToast("请输入要搜索的关键字！");
				}else{
					// 隐藏软键盘
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					// Posted to the layout's queue so the spinner starts on the UI thread after
					// the current layout pass.
					swipeLayout.post(new Thread(new Runnable() {
				          @Override
				          public void run() {
				        	  swipeLayout.setRefreshing(true);
				          }
					}));
					swipeLayout.postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	// The first search adds an empty header view to the list; later searches
			            	// keep that one instead of adding more.
			            	if (listView.getHeaderViewsCount() == 0)
			            		listView.addHeaderView(new View(getApplicationContext()));
			            	// A new keyword always starts again from the first page.
			            	page=1;
			            	searchFriend(1);
			            }
			        }, 500);
				
				}
			}
		});
		/**
		 * 返回
		 */
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 推荐好友列表
	 */
	private void showRecommendFriend() {
		// Any text other than this fixed failure text is parsed as JSON; the failure text is shown
		// as a toast instead.
		if (!message.equals("操作失败，请检查网络配置！")) {
			try {
				JSONObject json=new JSONObject(message);
				// A missing TotalPage or DataList throws into the catch; after a what 1 reply the
				// list is then left empty.
				totalPage=json.getInt("TotalPage");
				JSONArray myJson = new JSONArray(json.getString("DataList"));
				// A missing field in an entry stops the loop, keeping the entries already added.
				for (int i = 0; i < myJson.length(); i++) {
					JSONObject j = myJson.getJSONObject(i);
					FriendInfo f = new FriendInfo();
					f.setAuthorID(j.getLong("AuthorID"));
					f.setName(j.getString("Name"));
					f.setPhoto(j.getString("HeadPhoto"));
					f.setWorkplace(j.getString("Workplace"));
					f.setBranch(j.getString("Branch"));
					f.setTitle(j.getString("Title"));
					myList.add(f);
				}
				// The adapter is made once on the first parsed reply; later replies only notify
				// it.
				if (myAdapter == null) {
					myAdapter = new MyFriendAdapter(this, myList,2);
					listView.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
				// An empty list shows the no-message image; resource 0 clears it.
				if(myList.size()==0){
					nomessage.setImageResource(R.drawable.no_msg);
				}else{
					nomessage.setImageResource(0);
				}
				// Pauses image loading while the list scrolls or flings; both listeners are set
				// again on every reply.
				listView.setOnScrollListener(new PauseOnScrollListener(
						HuaApplication.imageLoader, true, true));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The friend is read from the name view's tag rather than myList by
						// position, since the empty header view shifts positions by one.
						TextView tv=(TextView)view.findViewById(R.id.tv_frienditem_name);
						if(tv.getTag()!=null){
							FriendInfo f=(FriendInfo)tv.getTag();
							Intent intent=new Intent(getApplicationContext(), AddFriendDetailActivity.class);
							// AddFriendDetailActivity reads this id back from the "userId" extra.
							intent.putExtra("userId",String.valueOf(f.getAuthorID()));
							startActivity(intent);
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
	/**
	 * what becomes msg.what in the reply: 1 replaces the list and 2 appends to it.
	 */
	private void searchFriend(int what) {
		// Ten results per page; the site and user ids are parsed as longs, so a non-numeric id
		// throws NumberFormatException.
		MyFriendsRequest myfriend=new MyFriendsRequest();
		myfriend.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		myfriend.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		myfriend.setPageNo(page);
		myfriend.setPageSize(10);
		myfriend.setKey(keyword);
		params=new RequestParams();
		try {
			// If the body cannot be built, the error is only printed and the request is still
			// sent.
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(myfriend),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A random number from 0 to 9999 is added as rnd, so the request URL varies from call to
		// call.
		Random rand = new Random();
		params.setContentType("application/json");
		ClientHttp.getInstance().post("http://api.example/groupapi/group/friends/recommend"
				+"?format=json&rnd="+rand.nextInt(10000), params, handler, what);
	}
	@Override
	public void onLoad() {
		swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
    			// When the last page is already shown, no request is sent and a toast says all is
    			// loaded. A totalPage still 0 from a failed reply also counts as all loaded.
    			if(page>=totalPage){
    				showShortToast("已加载全部数据");
    				swipeLayout.setLoading(false);
    			}else{
    				// Example: with page 1 and totalPage 3, page becomes 2 and the reply is
    				// appended.
    				page++;
    				searchFriend(2);
    			}
            }
       }, 500);
	}
	@Override
	public void onRefresh() {
		swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
              	// Refresh keeps the current keyword but starts over at page 1.
              	page=1;
            	searchFriend(1);
            }
        }, 500);
		
	}
}
