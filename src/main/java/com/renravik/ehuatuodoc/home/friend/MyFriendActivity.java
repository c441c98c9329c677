/*
 * Shows the signed-in user's friend list, fetched by loadFriends on every resume and again when
 * the keyboard's search action fires, using the trimmed keyword text as the filter. Each reply
 * arrives as a Message at the handler, which rebuilds the shared list in place and notifies the
 * adapter. Tapping a row opens AddFriendDetailActivity for that friend. The header's right text
 * opens AddFriendActivity, and the request row opens NewsDetailActivity with type 5.
 */
package com.renravik.ehuatuodoc.home.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.friend.MyFriendAdapter;
import com.renravik.ehuatuodoc.entity.chat.FriendInfo;
import com.renravik.ehuatuodoc.entity.chat.MyFriendsRequest;
import com.renravik.ehuatuodoc.news.NewsDetailActivity;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的好友：好友列表（可按关键字搜索），好友请求，添加好友
 */
public class MyFriendActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.et_keyword)
	private EditText etKeyword;
	@ViewInject(R.id.lin_myfriend)
	private LinearLayout linRequest;
	@ViewInject(R.id.list_chat)
	private ListView listView;
	@ViewInject(R.id.img_no)
	private ImageView imgNo;
	/**
	 * Backing store shared with MyFriendAdapter, which holds this same reference; it is cleared
	 * and refilled in place and never replaced.
	 */
	private List<FriendInfo> list = new ArrayList<FriendInfo>();
	private MyFriendAdapter adapter;
	/**
	 * msg.obj is either the response body or the network-failure text, which is the same string as
	 * ClientHttp's FAIL and is recognised only by exact match. Only Status 200 rebuilds the list.
	 * Any other status, or a JSON error, prints the exception and leaves the rows as they were.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			if (!message.equals("操作失败，请检查网络配置！")) {
				try {
					JSONObject json = new JSONObject(message);
					if (json.getInt("Status") == 200) {
						// If any entry lacks one of the keys below, getLong or getString throws
						// and jumps to the catch, so notifyDataSetChanged is skipped for that
						// reply.
						list.clear();
						JSONArray ja = new JSONArray(json.getString("DataList"));
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							FriendInfo f = new FriendInfo();
							f.setAuthorID(j.getLong("AuthorID"));
							f.setName(j.getString("Name"));
							f.setPhoto(j.getString("HeadPhoto"));
							f.setWorkplace(j.getString("Workplace"));
							f.setBranch(j.getString("Branch"));
							f.setTitle(j.getString("Title"));
							list.add(f);
						}
						adapter.notifyDataSetChanged();
						// An empty result shows the no-friend picture; resource 0 clears the image
						// once there are rows.
						if (list.size() == 0) {
							imgNo.setImageResource(R.drawable.no_friend);
						} else {
							imgNo.setImageResource(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showShortToast(message);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_friend);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.list_friends);
		tvRight.setText(R.string.addfriend);
		tvRight.setOnClickListener(this);
		linBack.setOnClickListener(this);
		linRequest.setOnClickListener(this);
		// Created before onResume first calls loadFriends, so the handler always has an adapter to
		// notify.
		adapter = new MyFriendAdapter(this, list, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), AddFriendDetailActivity.class);
				// AuthorID is a long in FriendInfo but travels as a String extra under "userId".
				intent.putExtra("userId", String.valueOf(list.get(position).getAuthorID()));
				startActivity(intent);
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed (returns true); any other action falls back
				// to default handling. The keyboard is hidden before the request so the results
				// are not covered.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
					loadFriends();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list after returning from the add-friend or request
		// screens.
		loadFriends();
	}

	/** 好友列表（Status 1 = 已是好友），关键字为空时列出全部 */
	private void loadFriends() {
		MyFriendsRequest request = new MyFriendsRequest();
		// SiteID and AuthorID are held as strings on the user and parsed here; a non-numeric value
		// throws NumberFormatException out of loadFriends.
		request.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		request.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		request.setStatus(1);
		request.setPageNo(1);
		// Only page 1, with up to 100 friends, is ever requested.
		request.setPageSize(100);
		request.setKey(etKeyword.getText().toString().trim());
		postJson("http://api.example/groupapi/group/friends/list?format=json", request, handler, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_head_right:
			startActivity(AddFriendActivity.class, null);
			break;
		case R.id.lin_myfriend:
			// 好友请求（消息类型 5），可在列表中同意或拒绝
			bundle = new Bundle();
			bundle.putInt("type", 5);
			startActivity(NewsDetailActivity.class, bundle);
			break;
		}
	}
}
