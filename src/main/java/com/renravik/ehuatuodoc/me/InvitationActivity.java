/*
 * Shows the invitation screen. On creation it asks the server for the user's invite code, passing
 * the site and author IDs of HuaApplication.user, and the reply comes back through handler. When
 * the reply reports success, the code is kept in the code field. The share button and the SMS row
 * both use that code, and until it is set they stop with a toast.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.SharesUtil;
import com.dornetia.zgxh.R;

import org.json.JSONObject;

/**
 * 邀请页面
 */
public class InvitationActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linback;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;

	@ViewInject(R.id.rel_sms)
	private RelativeLayout relSms;
	@ViewInject(R.id.rel_ai_pople)
	private RelativeLayout relPople;
	@ViewInject(R.id.rel_invitation_on)
	private RelativeLayout relOn;

	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	/**
	 * Null until a reply with code 1 arrives. onClick treats null or empty as not yet fetched.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invitation);
		initView();
	}

	private void initView() {
		// Fills the @ViewInject fields from the layout set above, so it has to run after
		// setContentView and before any of those fields is used.
		ViewUtils.inject(this);
		headtitle.setText(R.string.invitation);
		tvRight.setText(R.string.shared);
		linback.setOnClickListener(this);
		relSms.setOnClickListener(this);
		relPople.setOnClickListener(this);
		relOn.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		loadView();
		// The handler field is built in its field initializer, which runs before onCreate, so it
		// is ready here. The 1 tags this request.
		ClientHttp.getInstance().get(
				"http://api.example/common/App/CreateAuthorInvite/"
						+ "?SiteID="
						+ HuaApplication.user.getSiteID()
						+ "&AuthorID=" + HuaApplication.user.getAuthorID(),
				handler, 1);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_head_right:
			if (TextUtils.isEmpty(code)) {
				showShortToast("邀请码获取失败！");
				return;
			}
			// Appends the code to the invitation text, so a code ABC makes the shared text end in
			// " 邀请码：ABC".
			SharesUtil.getInstance().showShare(getApplicationContext(),
					getString(R.string.invitation_content)
							+ " 邀请码：" + code, "邀请", null);
			break;
		case R.id.rel_ai_pople:// 已邀请的人
			startActivity(InvitationPopleActivity.class, bundle);
			break;
		case R.id.rel_invitation_on:
			bundle.putInt("type", 11);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.rel_sms:// 短信邀请

			if (TextUtils.isEmpty(code)) {
				showShortToast("邀请码获取失败！");
				return;
			}
			bundle.putString("code", code);
			startActivity(SmsInvitationActivity.class, bundle);

			break;

		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			endView();
			// Any reply other than the fixed network-failure text is parsed as JSON. Code 1 means
			// msg holds the invite code, and any other value means msg holds an error text. Parse
			// errors are only logged and leave code unchanged.
			message = msg.obj.toString();
			if (!message.equals("操作失败，请检查网络配置！")) {
				try {
					JSONObject json = new JSONObject(message);
					if (json.getInt("code") == 1) {
						code = json.getString("msg");
					} else {
						showShortToast(json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showShortToast(message);
			}

		};
	};

}
