/*
 * Shows one case. onCreate posts the case and group IDs from the launching intent, with the user's
 * site and author IDs, and handler code 1 fills the author header, text, counters, comment list
 * and image grid from the JSON reply. Tapping praise posts to a second endpoint, and handler code
 * 2 raises the shown count. Submitting opens CommentActivity for a result; a returned comment goes
 * to the top of the static commentList and the comment count grows by one. The scroll view and
 * submit button are made visible only after a detail reply with Status 200.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.learn.CommentsAdapter;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.learn.CaseCommentResponse;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 病例详情
 * 
 */
public class CaseDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the most recently created instance so other screens can reach it; it is assigned at
	 * the end of onCreate and cleared when that instance is destroyed.
	 */
	public static CaseDetailsActivity activity;
	// 提交评论
	@ViewInject(R.id.tv_casedetail_submint)
	private TextView submint;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;

	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	// 头像
	@ViewInject(R.id.img_casedetail_image)
	private RoundImageView imghead;
	// 姓名
	@ViewInject(R.id.tv_casedetail_name)
	private TextView tvname;
	// 时间
	@ViewInject(R.id.tv_casedetail_time)
	private TextView tvtime;
	// 点赞数
	@ViewInject(R.id.tv_casedetail_praise)
	private TextView tvPraise;
	// 评论数
	@ViewInject(R.id.tv_casedetail_comcount)
	private TextView tvcomcount;
	// 病例内容
	@ViewInject(R.id.tv_caseContent)
	private TextView tvContent;
	// 评论数据集合
	public static List<CaseCommentResponse> commentList;
	/**
	 * Created anew on each successful detail reply, over commentList; onActivityResult calls
	 * notifyDataSetChanged on it, so it must already be set by then.
	 */
	private CommentsAdapter adapter;
	// 评论
	@ViewInject(R.id.list_casedetail_comments)
	private CustomListView listcomments;
	// 图片
	@ViewInject(R.id.grid_goodsImg)
	private MyGridView gridView;
	// 点赞
	@ViewInject(R.id.lin_casedetail_praise)
	private LinearLayout linPraise;
	@ViewInject(R.id.img_casedetail_praise)
	private ImageView imgpraise;
	// 病例id
	private Long caseId;
	// 组id
	private Long groupId;
	// 滚动
	@ViewInject(R.id.scr_case)
	private ScrollView sc;

	/**
	 * Runs on the main thread and switches on msg.what, the code passed to ClientHttp.post: 1 for
	 * the case detail, 2 for the praise request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closes the loading view that loadView opened before each post, whatever the reply
			// holds.
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// The fixed failure text is not JSON, so it is shown as a toast instead of parsed;
				// any other body is parsed, and a parse error only prints its stack trace.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// Only Status 200 fills the screen; any other status changes nothing.
						if (json.getInt("Status") == 200) {
							// 设置医生主页ID
							imghead.setTag(json.getString("OwnerID"));
							// 头像
							if (!TextUtils.isEmpty(json
									.getString("OwnerPhoto"))) {
								// Photo paths are relative, so the fixed API host is put in front;
								// an empty path skips loading.
								HuaApplication.imageLoader
										.displayImage("http://api.example"
												+ json.getString("OwnerPhoto"),
												new ImageViewAware(imghead),
												HuaApplication.options);
							}
							// 设置病例主人的姓名
							tvname.setText(json.getString("OwnerName"));
							// 设置病例发布时间

							tvtime.setText(DateUtils
									.getTimestampString(new Date(json
											.getLong("CaseDate") * 1000)));
							// 设置病例内容
							tvContent.setText(json.getString("CaseContent"));
							// Written as plain digits because the praise reply parses this text
							// back to an int and adds one.
							tvPraise.setText(String.valueOf(json
									.getInt("PraiseCount")));
							// Copied as given; onActivityResult parses this text as an int before
							// adding one.
							tvcomcount.setText(json.getString("CommentCount"));
							// 判断是否点赞
							if (json.getBoolean("IsPraise"))
								imgpraise.setImageResource(R.drawable.bluepraise);
							// 评论
							commentList = HuaApplication.gson
									.fromJson(
											json.getString("Comments"),
											new TypeToken<List<CaseCommentResponse>>() {
											}.getType());
							// Wraps the static list itself, so later inserts into commentList show
							// up after notifyDataSetChanged.
							adapter = new CommentsAdapter(
									getApplicationContext(), commentList,
									caseId, groupId);
							listcomments.setAdapter(adapter);
							// 设置展示图片
							JSONArray array = json.getJSONArray("CaseImages");
							// Full image addresses are kept in a final list so the click listener
							// below can pass the same list on.
							final List<String> imgList = new ArrayList<String>();
							for (int k = 0; k < array.length(); k++) {
								imgList.add("http://api.example"
										+ array.getString(k));
							}
							gridView.setAdapter(new NetGridImageAdapter(
									getApplicationContext(), imgList));
							gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(
											getApplicationContext(),
											NetBigPhotoActivity.class);
									// The big-photo screen gets the tapped position as ID and the
									// whole list as JSON; for example, tapping the third of four
									// images sends 2 and all four addresses.
									intent.putExtra("ID", position);
									intent.putExtra("imgList",
											HuaApplication.gson.toJson(imgList));
									startActivity(intent);
								}
							});
							// 设置视图显示
							sc.setVisibility(View.VISIBLE);
							submint.setVisibility(View.VISIBLE);
							// 滚动到顶部附近
							sc.smoothScrollTo(0, 20);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
				break;
			// Praise reply: Status 200 adds one to the shown count, for example 7 becomes 8, and
			// turns the icon blue; Status 400 means the user has already praised this case; any
			// other status is ignored.
			case 2:
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("Status") == 200) {
							int num = Integer.parseInt(tvPraise.getText()
									.toString());

							tvPraise.setText(String.valueOf(num + 1));
							imgpraise.setImageResource(R.drawable.bluepraise);
							ToastUtil.showToastView(getApplicationContext(),
									R.drawable.ok, "点赞成功");
						} else if (json.getInt("Status") == 400)
							showShortToast("您已经点过赞了！");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					showShortToast(message);
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_case_details);
		initView();
		// Set after initView, so the static reference only points at a screen whose views are
		// bound; onDestroy clears it only while it still points at this instance.
		activity = this;

	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.casecomment);
		imgback.setOnClickListener(this);
		submint.setOnClickListener(this);
		linPraise.setOnClickListener(this);
		imghead.setOnClickListener(this);
		// Missing extras become 0, and that value is sent to the server unchanged.
		caseId = getIntent().getLongExtra("caseId", 0);
		groupId = getIntent().getLongExtra("groupId", 0);
		// 显示圈加载
		loadView();
		LearnMain caseDetails = new LearnMain();
		caseDetails.setCaseID(new Long(caseId));
		caseDetails.setGroupID(groupId);
		caseDetails.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		caseDetails.setCurAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		// This params object, with its JSON content type, is reused by the praise request in
		// onClick, which only replaces the body.
		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(caseDetails),
					"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();

		}

		ClientHttp.getInstance().post(
				"http://api.example/groupapi/group/case/single?format=json",
				params, handler, 1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_casedetail_image:
			//查看医生主页
			if(v.getTag()!=null){
			Intent i=new Intent(getApplicationContext(), AddFriendDetailActivity.class);
			i.putExtra("userId", v.getTag().toString());
			startActivity(i);
			}
			break;
		case R.id.lin_casedetail_praise:
			loadView();
			LearnMain g = new LearnMain();
			g.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
			g.setGroupID(groupId);
			g.setCaseID(caseId);
			g.setUserID(Long.parseLong(HuaApplication.user.getAuthorID()));
			try {
				params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(g), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sends the reused params with the new body; handler case 2 closes the loading view
			// and reads the reply.
			ClientHttp.getInstance().post(
					"http://api.example/groupapi/group/case/praise?format=json",
					params, handler, 2);
			break;
		case R.id.tv_casedetail_submint:
			Intent intent = new Intent(getApplicationContext(),
					CommentActivity.class);
			intent.putExtra("caseId", caseId);
			intent.putExtra("groupId", groupId);
			intent.putExtra("type", "case");
			intent.putExtra("VectorID", 0L);
			// Type case makes CommentActivity post to the case comment endpoint and return result
			// code 1 with the new comment under caseComment.
			startActivityForResult(intent, 1);
			break;

		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Matches on resultCode 1, which CommentActivity sets after a posted comment; a result
		// without data is skipped.
		if (1 == resultCode && data != null) {
			CaseCommentResponse c = (CaseCommentResponse) data.getExtras()
					.getSerializable("caseComment");
			if (c != null) {
				// Newest first: the comment goes to index 0 of the list the adapter wraps.
				commentList.add(0, c);
				adapter.notifyDataSetChanged();
				// 设置显示评论数
				int num = Integer.parseInt(tvcomcount.getText().toString());

				// Count text goes from, for example, 5 to 6, to match the added item.
				tvcomcount.setText(String.valueOf((num + 1)));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this)
			activity = null;
	}
	

}
