/*
 * Lists the people the current user has invited. initView requests them with the user's site and
 * author IDs. handler parses the JSON reply into Invitation objects, appends them to list and
 * binds list to listView through InvitationPopleAdapter. A tap on a row opens
 * AddFriendDetailActivity for that person. If list is still empty after a reply, imgNo shows the
 * no-invitation picture.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.me.InvitationPopleAdapter;
import com.renravik.ehuatuodoc.entity.me.Invitation;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已邀请的人
 */
public class InvitationPopleActivity extends BaseActivity {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.img_no)
	private ImageView imgNo;
	private InvitationPopleAdapter adapter;
	/**
	 * Only handler fills this list. The adapter and the item-click listener read this same list,
	 * so a row position indexes it directly.
	 */
	private List<Invitation> list = new ArrayList<Invitation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invitation_pople);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.invitation_pople);
		loadView();

		// The reply arrives on handler tagged with what 1, the only value handleMessage parses.
		ClientHttp.getInstance().get(
				"http://api.example/common/App/HaveInviteAuthor/"
						+ "?SiteID="
						+ HuaApplication.user.getSiteID() + "&AuthorID="
						+ HuaApplication.user.getAuthorID(), handler, 1);

		linBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			// Replies with any other what get only endView and the toString above.
			if (msg.what == 1) {
				if (!message.equals("操作失败，请检查网络配置！")) {

					try {
						JSONObject item = new JSONObject(message);
						int code = item.getInt("code");
						if (code == 1) {

							// msg holds a JSON array in string form, so an array of two objects
							// adds two Invitation entries. A missing field in any entry throws and
							// jumps to the catch, which skips the adapter binding and the empty
							// check below, but the entries already added stay in list.
							JSONArray array = new JSONArray(
									item.getString("msg"));
							int lengthArray = array.length();
							for (int i = 0; i < lengthArray; i++) {
								JSONObject entry = array.getJSONObject(i);
								Invitation invitation = new Invitation();
								invitation.setToJournalID(entry.getLong("ToJournalID"));
								invitation.setToAuthorID(entry.getLong("ToAuthorID"));
								invitation.setToAuthorName(entry
										.getString("ToAuthorName"));
								invitation.setToAuthorUnit(entry
										.getString("ToAuthorUnit"));
								invitation.setToAuthorJob(entry
										.getString("ToAuthorJob"));
								invitation.setToAuthorPhoto(entry
										.getString("ToAuthorPhoto"));
								list.add(invitation);
							}

							adapter = new InvitationPopleAdapter(
									getApplicationContext(), list);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(
											getApplicationContext(),
											AddFriendDetailActivity.class);
									// Passes the tapped person's ToAuthorID as a string under the
									// key userId, e.g. 1024 becomes "1024".
									intent.putExtra(
											"userId",
											String.valueOf(list.get(position)
													.getToAuthorID()));
									startActivity(intent);
								}
							});

						}

						// Runs even when code is not 1, so a failed reply with nothing loaded
						// still shows the empty picture.
						if (list.size() == 0) {
							imgNo.setImageResource(R.drawable.no_invitation);
						}

					} catch (Exception e) {
						// Errors are only logged, and no toast is shown.
						e.printStackTrace();
					}

				} else {
					showShortToast(message);
				}

			};
		}
	};
}
