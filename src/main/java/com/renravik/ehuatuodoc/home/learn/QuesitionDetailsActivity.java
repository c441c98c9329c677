/*
 * Shows one question from a learning group with its author, time, praise count and comments. The
 * user can praise the question, add a comment or open the author's profile. initView reads quesId
 * and groupId from the intent and posts a detail request. Reply 1 fills the views, builds the
 * comment list and adapter, and only then reveals the scroll view and submit button. Praise reuses
 * the params created in initView and is answered as reply 2, and a comment returned from
 * CommentActivity goes to the top of the list and raises the shown count.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.renravik.ehuatuodoc.adapter.learn.CommentsQuesAdapter;
import com.renravik.ehuatuodoc.entity.learn.CaseCommentResponse;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 学习者中问题详情页面
 */
public class QuesitionDetailsActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_title)
	private TextView tvtitle;
	@ViewInject(R.id.img_quesdetail_image)
	private RoundImageView imghead;
	@ViewInject(R.id.tv_quesdetail_name)
	private TextView tvname;
	@ViewInject(R.id.tv_quesdetail_time)
	private TextView tvtime;
	@ViewInject(R.id.img_quesdetail_praise)
	private ImageView imgpraise;
	@ViewInject(R.id.tv_quesdetail_praise)
	private TextView tvpraisenum;
	@ViewInject(R.id.lin_quesdetail_praise)
	private LinearLayout linpraise;
	@ViewInject(R.id.tv_caseContent)
	private TextView tvqueContent;
	@ViewInject(R.id.tv_quesdetail_comcount)
	private TextView tvcomcount;
	@ViewInject(R.id.tv_quesdetail_putque)
	private TextView putque;
	@ViewInject(R.id.list_quesdetail_comments)
	private CustomListView listcomments;
	@ViewInject(R.id.scr_ques_case)
	private ScrollView sc;
	@ViewInject(R.id.tv_quesdetail_submint)
	private TextView submint;// 提交评论
	private CommentsQuesAdapter adapter;
	/**
	 * Read from the intent extras quesId and groupId, and 0 when an extra is absent.
	 */
	private Long questionID;// 问题id
	private Long groupId;
	/**
	 * Set from OwnerID by reply 1.
	 */
	private Long ownerId;
	/**
	 * Static so that other classes can reach the comment list and this activity. Both are
	 * overwritten each time a detail page is created; activity is cleared when that page is destroyed.
	 */
	public static List<CaseCommentResponse> commentList;

	/**
	 * Set at the end of onCreate, after initView, and cleared in onDestroy only by the same
	 * instance.
	 */
	public static QuesitionDetailsActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_quesition_details);
		initView();
		activity = this;

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply calls endView first, matching the loadView before each post.
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			// Unlike case 2, this reply has no Status check; a missing field throws and leaves the
			// scroll view hidden, with a failure toast.
			case 1:// 请求问题详情
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject j = new JSONObject(message);
						// An empty photo path skips loading and leaves the image view as it was.
						if (!TextUtils.isEmpty(j.getString("OwnerPhoto"))) {
							HuaApplication.imageLoader.displayImage(
									"http://api.learn.example"
											+ j.getString("OwnerPhoto"),
									new ImageViewAware(imghead),
									HuaApplication.options);
						}
						ownerId = j.getLong("OwnerID");
						tvname.setText(j.getString("OwnerName"));
						// QuestionDate is in seconds; multiplying by 1000 gives the milliseconds
						// Date expects, so 1,700 becomes 1,700,000.
						tvtime.setText(DateUtils.getTimestampString(new Date(j
								.getLong("QuestionDate") * 1000)));
						tvtitle.setText(j.getString("Title"));
						tvqueContent.setText(j.getString("Des"));
						tvpraisenum.setText(String.valueOf(j
								.getInt("PraiseCount")));
						tvcomcount.setText(String.valueOf(j
								.getInt("CommentCount")));
						// Only ever turns the icon blue; a false value leaves the icon from the
						// layout.
						if (j.getBoolean("IsPraise")) {
							imgpraise.setImageResource(R.drawable.bluepraise);
						}
						// commentList and adapter are set only here, after a successful load, and
						// onActivityResult uses both.
						commentList = HuaApplication.gson.fromJson(
								j.getString("Comments"),
								new TypeToken<List<CaseCommentResponse>>() {
								}.getType());
						adapter = new CommentsQuesAdapter(
								getApplicationContext(), commentList,
								questionID, groupId);
						listcomments.setAdapter(adapter);
						// Scrolls to the top before the content is revealed.
						sc.smoothScrollTo(0, 0);
						sc.setVisibility(View.VISIBLE);
						submint.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						showShortToast("数据加载失败！");
					}
				} else {
					showShortToast(message);
				}
				break;
			case 2:// 问题点赞
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// On 200 the shown count is parsed back from the text view and increased
						// by one, so 5 becomes 6. Status 400 means the user has already praised;
						// any other status shows nothing.
						if (json.getInt("Status") == 200) {
							int num = Integer.parseInt(tvpraisenum.getText()
									.toString());
							tvpraisenum.setText(String.valueOf(num + 1));
							ToastUtil.showToastView(getApplicationContext(),
									R.drawable.ok, "点赞成功");
							imgpraise.setImageResource(R.drawable.bluepraise);
						} else if (json.getInt("Status") == 400) {
							showShortToast("您已经点过赞了！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
				break;

			default:
				break;
			}
		};
	};

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.quecomment);
		questionID = getIntent().getLongExtra("quesId", 0);
		groupId = getIntent().getLongExtra("groupId", 0);
		imgback.setOnClickListener(this);
		submint.setOnClickListener(this);
		linpraise.setOnClickListener(this);
		imghead.setOnClickListener(this);
		loadView();
		LearnMain q = new LearnMain();
		// Non-numeric user IDs make Long.parseLong throw here.
		q.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		q.setGroupID(groupId);
		q.setQuestionID(questionID);
		q.setCurAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
		// This params object is kept, and the praise request later replaces its body.
		params = new RequestParams();
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(q),
					"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply reaches handler with what = 1.
		ClientHttp
				.getInstance()
				.post(
						"http://api.learn.example/groupapi/group/question/single?format=json",
						params, handler, 1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_quesdetail_image:// 跳到提问者详情页面
			Intent i = new Intent(getApplicationContext(),
					AddFriendDetailActivity.class);
			// ownerId stays null until the details load, so an early tap passes the string
			// "null".
			i.putExtra("userId", String.valueOf(ownerId));
			startActivity(i);
			break;
		case R.id.lin_quesdetail_praise:
			loadView();
			// Builds a fresh body with UserID instead of CurAuthorID; the reply reaches handler
			// with what = 2.
			LearnMain qp = new LearnMain();
			qp.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
			qp.setGroupID(groupId);
			qp.setQuestionID(questionID);
			qp.setUserID(Long.parseLong(HuaApplication.user.getAuthorID()));
			try {
				params.setBodyEntity(new StringEntity(HuaApplication.gson
						.toJson(qp), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ClientHttp
					.getInstance()
					.post(
							"http://api.learn.example/groupapi/group/question/praise?format=json",
							params, handler, 2);
			break;
		case R.id.tv_quesdetail_submint:// 跳到评论页面
			Intent intent = new Intent(getApplicationContext(),
					CommentActivity.class);
			intent.putExtra("quesId", questionID);
			intent.putExtra("groupId", groupId);
			// CommentActivity receives the question, the group, a VectorID of 0 and type "ques",
			// with request code 1.
			intent.putExtra("VectorID", 0L);
			intent.putExtra("type", "ques");
			startActivityForResult(intent, 1);
			break;
		case R.id.img_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 with data is handled, and requestCode is not checked. The comment is
		// inserted at index 0 so it shows first, and the count text goes up by one, for example 3
		// to 4.
		if (resultCode == 1 && data != null) {
			CaseCommentResponse c = (CaseCommentResponse) data.getExtras()
					.getSerializable("quesComment");
			if (c != null) {
				commentList.add(0,c);
				adapter.notifyDataSetChanged();
				int num = Integer
						.parseInt(tvcomcount.getText().toString());
				tvcomcount.setText(String.valueOf(num + 1));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points here, so destroying an older page does not
		// wipe the reference to a newer one.
		if (activity == this)
			activity = null;
	}

}
