/*
 * Shows one user's profile and lets the current user send them a friend request. initView reads
 * the target id from the "userId" extra and requests the profile with what code 1. Confirming the
 * dialog sends the add request with what code 2. A single handler handles both replies, ending the
 * loading view that each request started. Both requests go through the shared params field.
 */
package com.renravik.ehuatuodoc.home.friend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 詳情
 */
public class AddFriendDetailActivity extends BaseActivity{
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.rimg_addfriddail_head)
	private RoundImageView headimg;
	@ViewInject(R.id.tv_addfriddail_name)
	private TextView tvname;
	@ViewInject(R.id.tv_addfriddail_position)
	private TextView tvtitle;
	@ViewInject(R.id.tv_addfriddail_appellation)
	private TextView tvappellation;
	@ViewInject(R.id.tv_addfriddail_hospital)
	private TextView tvhospital;
	@ViewInject(R.id.tv_addfriddail_room)
	private TextView tvroom;
	@ViewInject(R.id.tv_addfriddail_introduction)
	private TextView tvintroduction;
	@ViewInject(R.id.tv_addfriddail_submint)
	private TextView tvsubmint;
	@ViewInject(R.id.sc_adf)
	private ScrollView sc;
	/**
	 * The target user's id as a string, used in both requests and in the self-add check.
	 */
	private String toAuthorId;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every reply, matching the loadView call made before each request.
			endView();
			message = msg.obj.toString();
			Log.v("tag", message);
			// The profile reply is an object whose msg is itself a JSON string holding the
			// profile.
			if (msg.what == 1) {
				if (!message
						.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject j = new JSONObject(message);
						// Any code other than 1 shows msg as the toast text.
						if (j.getInt("code") == 1) {
							JSONObject json = new JSONObject(j.getString("msg"));
							tvname.setText(json.getString("AuthorName"));
							tvtitle.setText(json.getString("JobName"));
							tvhospital.setText(json.getString("WorkUnit"));
							tvroom.setText(json.getString("SectionOffice"));
							// Both the title and appellation views get JobName.
							tvappellation.setText(json.getString("JobName"));
							tvintroduction.setText(json.getString("Remark"));
							// An empty AuthorPhoto skips loading, so headimg keeps its layout
							// image.
							if(!TextUtils.isEmpty(json.getString("AuthorPhoto"))){
								HuaApplication.imageLoader.displayImage(json.getString("AuthorPhoto"),
										new ImageViewAware(headimg), HuaApplication.options);
							}
							// The profile area is made visible only after a profile parses.
							sc.setVisibility(View.VISIBLE);
						}else {
							showShortToast(j.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						showShortToast("数据加载失败！");
					}
				}else {
					showShortToast(message);
				}
			}else if(msg.what==2){
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json=new JSONObject(message);
						// Status 200 means the request was sent and closes the screen; 400 means
						// already friends; any other status shows nothing.
						if(json.getInt("Status")==200){//加好友成功
							showShortToast("已发送，等待对方验证通过！");
							finish();
						}else if(json.getInt("Status")==400){//已经是好友
							showShortToast("已经是好友，不能重复添加！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_friend_detail);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.addFriends);
		// Null if the extra is missing; the add request then fails at Long.valueOf.
		toAuthorId=getIntent().getStringExtra("userId");
		loadView();
		params = new RequestParams();
		params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
		params.addBodyParameter("AuthorID", toAuthorId);
		ClientHttp.getInstance().post(
				"http://api.example/Common/App/GetAuthorDetailInfo",
				params, handler, 1);
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvsubmint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HuaApplication.user.getAuthorID().equals(toAuthorId)){//不能加自己
					showShortToast("自己不能加自己！");
				}else{
					// show() comes before setContentView on the window so the dialog's window
					// exists when its content is replaced with the custom layout.
					final AlertDialog dialog =new AlertDialog.Builder(AddFriendDetailActivity.this).create();
					dialog.show();
					Window win=dialog.getWindow();
					win.setContentView(R.layout.dialog);
					TextView close=(TextView)win.findViewById(R.id.tv_dialog_no);
					TextView makesure=(TextView)win.findViewById(R.id.tv_dialog_ok);
					TextView title=(TextView)win.findViewById(R.id.tv_dialog_content);
					title.setText("确定添加为好友吗？");
					makesure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							loadView();
							// LearnMain carries the JSON body: site as JournalID, the current user
							// as AuthorID and the target as ToAuthorID.
							LearnMain addf=new LearnMain();
							addf.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
							addf.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
							addf.setToAuthorID(Long.valueOf(toAuthorId));
							try {
								// Reuses the params built for the profile request, now with a JSON
								// body and content type.
								params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(addf),"UTF-8"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							params.setContentType("application/json");
							ClientHttp.getInstance().post(
									"http://api.example/groupapi/group/friends/add"+"?format=json",
									params, handler, 2);
						}
					});
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
}
