/*
 * Shows the user's learning groups in two lists, joined groups and recommended ones, and lets the
 * user join a recommended group. initView posts one home request with a LearnMain body. The
 * handler splits the returned CommendGroupList by IsJoined into myGrouplist and recommendGrouplist
 * and binds a GroupAdapter to each. A join tap stores the row's group in learnGroup and asks for
 * confirmation in a dialog; confirming reuses learnMain and params for the join request. On
 * success the handler moves learnGroup from the recommended list to the joined list; reply 1 is
 * the home load and reply 2 is the join.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LearnActivity extends BaseActivity {
	@ViewInject(R.id.list_learn_recommend)
	private CustomListView recommend;// 推荐
	@ViewInject(R.id.list_learn_mygroup)
	private CustomListView mygroup;// 我的群组
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.tv_mygroup)
	private TextView tvMygroup;
	@ViewInject(R.id.tv_al_recommendgroup)
	private TextView tvRecommendGroup;
	/**
	 * The group being joined, read by the reply 2 branch to know which row to move; taps in the
	 * joined list also overwrite it before opening the group's details.
	 */
	private LearnGroup learnGroup;
	/**
	 * Both lists are appended to only by the reply 1 branch, split by IsJoined; the reply 2 branch
	 * moves one entry from this list to myGrouplist.
	 */
	private List<LearnGroup> recommendGrouplist = new ArrayList<LearnGroup>();
	private List<LearnGroup> myGrouplist = new ArrayList<LearnGroup>();
	private GroupAdapter adapter;
	private GroupAdapter myadapter;
	/**
	 * Built once in initView and reused for the join request, so the join body also carries the
	 * home request's fields, such as ISPertinence and CommentCount.
	 */
	private LearnMain learnMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_learn);
		initView();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every reply calls endView first, pairing it with the loadView before each post,
			// whatever the outcome.
			endView();
			message = msg.obj.toString();
			if (msg.what == 1) {
				// The fixed network-failure text is shown as a toast. Any other reply is parsed as
				// JSON, and a parse error only prints the stack trace.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// Any other status leaves both lists and their headers hidden, with no
						// message.
						if (json.getInt("Status") == 200) {
							tvMygroup.setVisibility(View.VISIBLE);
							tvRecommendGroup.setVisibility(View.VISIBLE);
							List<LearnGroup> listAll = HuaApplication.gson
									.fromJson(
											json.getString("CommendGroupList"),
											new TypeToken<List<LearnGroup>>() {
											}.getType());
							int len = listAll.size();
							// Example: three groups with IsJoined true, false and false give one
							// joined row and two recommended rows.
							for (int i = 0; i < len; i++) {
								if (listAll.get(i).isIsJoined())
									myGrouplist.add(listAll.get(i));
								else
									recommendGrouplist.add(listAll.get(i));
							}
							// Status 1 hides the join button in each row, and status 2 shows it.
							myadapter = new GroupAdapter(myGrouplist, 1);
							mygroup.setAdapter(myadapter);
							adapter = new GroupAdapter(recommendGrouplist, 2);
							recommend.setAdapter(adapter);
							//跳转到群组详情页面
							mygroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									learnGroup = myGrouplist.get(position);
									bundle.putSerializable("learnGroup", learnGroup);
									bundle.putInt("status", 1);//1：已经加入的群组
									startActivity(GroupMainActivity.class, bundle);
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
			if (msg.what == 2) {
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("Status") == 200) {
							// learnGroup was set by the join button that started this request.
							// Adding it to myGrouplist and then removing the same object from
							// recommendGrouplist moves the row. The joined list gets a fresh
							// adapter, while the recommended list's adapter is only notified.
							if (learnGroup != null) {
								myGrouplist.add(learnGroup);
								myadapter = new GroupAdapter(myGrouplist, 1);
								mygroup.setAdapter(myadapter);
								recommendGrouplist.remove(learnGroup);
								adapter.notifyDataSetChanged();
							}
						} else {
							showShortToast("加入失败！");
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

	private void initView() {
		// xUtils fills the @ViewInject fields here, so none of them may be used before this call.
		ViewUtils.inject(this);
		headtitle.setText(R.string.user_learn);
		loadView();
		learnMain = new LearnMain();
		// The user's IDs are held as strings; Long.parseLong throws NumberFormatException on a
		// non-numeric value, and onCreate fails with it.
		learnMain.setISPertinence(1);
		learnMain.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
		learnMain.setMemberID(Long.parseLong(HuaApplication.user.getAuthorID()));
		learnMain.setCommentCount(50);
		params = new RequestParams();
		params.setContentType("application/json");
		// If encoding fails, the exception is only printed and the request is still posted,
		// without this body.
		try {
			params.setBodyEntity(new StringEntity(HuaApplication.gson
					.toJson(learnMain), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply reaches handler with what = 1.
		ClientHttp
				.getInstance()
				.post(
						"http://api.learn.example/groupapi/group/home?format=json",
						params, handler, 1);
		tvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the inherited bundle, which may still hold a learnGroup put there by an
				// earlier tap in the joined list.
				startActivity(ExpertLearnActivity.class, bundle);
			}
		});
		/**
		 * 返回
		 */
		imgback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds one list of LearnGroup rows and holds that list by reference, so handler changes
	 * appear after a notify. status decides whether the join button is visible.
	 */
	private class GroupAdapter extends BaseAdapter {
		private List<LearnGroup> list;
		private int status;

		public GroupAdapter(List<LearnGroup> list, int status) {
			this.list = list;
			this.status = status;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the group; the item click reads the group from myGrouplist
			// by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A row is inflated, and its views cached in a ViewHolder tag, only
			// when no old row is passed in.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.learnitem, null);
				holder.headimg = (ImageView) view
						.findViewById(R.id.img_learnitem_image);
				holder.tvName = (TextView) view
						.findViewById(R.id.tv_learnitem_title);
				holder.tvjoin = (TextView) view
						.findViewById(R.id.tv_learnitem_join);
				holder.tvUserNum = (TextView) view
						.findViewById(R.id.tv_user_num);
				holder.tvLearnNum = (TextView) view
						.findViewById(R.id.tv_learn_num);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The join button carries its row's group as a tag, so the click handler knows which
			// group was tapped, even on a recycled row.
			holder.tvjoin.setTag(list.get(position));
			holder.tvName.setText(list.get(position).getName());
			holder.tvUserNum.setText(String.valueOf(list.get(position).getMemberCount()));
			// The learn count is cases plus questions; for example, 3 cases and 4 questions show
			// 7.
			holder.tvLearnNum.setText(String.valueOf(list.get(position).getCaseCount()+list.get(position).getQuestionCount()));
			// The logo is a server-relative path, so the API host is put in front of it. An empty
			// logo skips loading and shows the default image, also on a recycled row.
			if (!TextUtils.isEmpty(list.get(position).getLogo())) {
				HuaApplication.imageLoader.displayImage("http://api.learn.example"
						+ list.get(position).getLogo(), new ImageViewAware(
						holder.headimg), HuaApplication.options);
			} else {
				HuaApplication.imageLoader.cancelDisplayTask(holder.headimg);
				holder.headimg.setImageResource(R.drawable.userpic_default);
			}
			if (status == 1) {
				holder.tvjoin.setVisibility(View.GONE);
			} else {
				holder.tvjoin.setVisibility(View.VISIBLE);
			}

			/**
			 * 加入群组
			 */
			holder.tvjoin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// learnGroup is set as soon as the dialog opens, before confirmation, and
					// cancelling leaves it set.
					if (v.getTag() != null) {
						learnGroup = (LearnGroup) v.getTag();
						// 加入群组确认框
						final AlertDialog dialog = new AlertDialog.Builder(
								LearnActivity.this).create();
						dialog.show();
						Window win = dialog.getWindow();
						win.setContentView(R.layout.dialog);
						TextView close = (TextView) win
								.findViewById(R.id.tv_dialog_no);
						TextView makesure = (TextView) win
								.findViewById(R.id.tv_dialog_ok);
						TextView content = (TextView) win
								.findViewById(R.id.tv_dialog_content);
						content.setText("确定加入" + learnGroup.getName() + "吗？");
						makesure.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Adds GroupID and UserID to the shared learnMain, replaces the
								// body of the shared params and posts; the reply reaches handler
								// with what = 2.
								dialog.dismiss();
								loadView();
								learnMain.setGroupID(new Long(learnGroup
										.getGroupID()));
								learnMain.setUserID(Long
										.parseLong(HuaApplication.user
												.getAuthorID()));
								try {
									params.setBodyEntity(new StringEntity(
											HuaApplication.gson
													.toJson(learnMain),
											"UTF-8"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								ClientHttp
										.getInstance()
										.post(
												"http://api.learn.example/groupapi/group/join?format=json",
												params, handler, 2);
							}
						});
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
			});
			return view;
		}

		private class ViewHolder {
			private ImageView headimg;
			private TextView tvName;
			private TextView tvUserNum;
			private TextView tvLearnNum;
			private TextView tvjoin;
		}

	}

}
