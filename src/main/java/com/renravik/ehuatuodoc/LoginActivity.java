/*
 * Login screen: validates phone and password, posts them, and routes the user according to the
 * reply. One handler receives both server replies on the main thread and dispatches on what: 1 for
 * the login reply and 2 for the follow-up author-detail request. A single matching account stores
 * the user and then either opens the profile screen or fetches details before opening the main
 * screen. Several accounts store their site list and open a web screen so the user can pick one.
 * phone and password are kept in fields from the click until the reply arrives.
 */
package com.renravik.ehuatuodoc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.renravik.ehuatuodoc.entity.me.User;
import com.renravik.ehuatuodoc.home.MainWebActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.me.UserDataActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.img_login_home)
	private LinearLayout linHome;
	@ViewInject(R.id.et_login_plone)
	private EditText etPhone;
	@ViewInject(R.id.et_login_pwd)
	private EditText etPwd;
	@ViewInject(R.id.tv_login_login)
	private TextView tvLogin;
	@ViewInject(R.id.tv_login_forget)
	private TextView tvForget;
	@ViewInject(R.id.tv_login_reg)
	private TextView tvReg;
	private String phone, password;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The network-failure text is not JSON, so it is checked first; parsing it would
			// throw.
			message = msg.obj.toString();
			if (message.equals("操作失败，请检查网络配置！")) {
				endView();
				showShortToast(message);
				return;
			}
			try {
				JSONObject json = new JSONObject(message);
				switch (msg.what) {
				case 1:// 登录
					int count = json.getInt("UCount");
					// Credentials are saved for any positive count, so a later site choice can log
					// in again with them.
					if (count >= 1) {// 选择期刊时用它们再次登录
						Shared.writeString(getApplicationContext(), "phone", phone);
						Shared.writeString(getApplicationContext(), "password", password);
					}
					if (count == 1) {
						// A single account clears any site list left over from an earlier
						// multi-account login.
						Shared.writeString(getApplicationContext(), "SiteIDs", null);
						Shared.writeString(getApplicationContext(), "user", json.getString("msg"));
						HuaApplication.user = HuaApplication.gson.fromJson(json.getString("msg"), User.class);
						// Both the analytics sign-in and the push alias use the author id.
						MobclickAgent.onProfileSignIn(HuaApplication.user.getAuthorID());
						JPushInterface.setAlias(getApplicationContext(), HuaApplication.user.getAuthorID(), null);
						// An empty email marks the profile as incomplete. The user goes to the
						// data screen, the detail request is skipped, and the dialog closes here.
						if (TextUtils.isEmpty(HuaApplication.user.getEmail())) {// 信息不完整
							endView();
							startActivity(UserDataActivity.class, null);
							finish();
						} else {// 获取用户的综合信息
							// When an email is present, the dialog stays open while the detail
							// request runs; its reply arrives with what 2, which closes it.
							params = new RequestParams();
							params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
							params.addBodyParameter("AuthorID", HuaApplication.user.getAuthorID());
							ClientHttp.getInstance().post(
									"http://api.service.example/Common/App/GetAuthorDetailInfo", params, handler, 2);
						}
					} else if (count > 1) {// 多个期刊，先选择期刊
						endView();
						// The site list and message are written to preferences before this screen
						// finishes, so they outlive it.
						Shared.writeString(getApplicationContext(), "SiteIDs", json.getString("SiteIDs"));
						Shared.writeString(getApplicationContext(), "msg", json.getString("msg"));
						bundle.putInt("type", 1);
						startActivity(MainWebActivity.class, bundle);
						finish();
					} else {
						endView();
						showShortToast(json.getString("msg"));
					}
					break;
				case 2:// 用户综合信息
					endView();
					// Code 1 saves the detail JSON and opens the main screen. Any other code shows
					// the server message and stays on this screen.
					if (json.getInt("code") == 1) {
						Shared.writeString(getApplicationContext(), "userData", json.getString("msg"));
						startActivity(MainActivity.class, null);
						finish();
					} else {
						showShortToast(json.getString("msg"));
					}
					break;
				}
			} catch (Exception e) {
				endView();
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		linHome.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		tvReg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_login:
			// Input is trimmed, so a whitespace-only field counts as empty.
			phone = etPhone.getText().toString().trim();
			password = etPwd.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showShortToast("请输入手机号码！");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showShortToast("请输入密码！");
				return;
			}
			loadView();
			params = new RequestParams();
			params.addBodyParameter("LoginName", phone);
			params.addBodyParameter("Pwd", password);
			ClientHttp.getInstance().post("http://api.service.example/Common/App/Login", params, handler, 1);
			break;
		case R.id.tv_login_reg:
			startActivity(RegisterActivity.class, null);
			break;
		case R.id.tv_login_forget:// 忘记密码
			// Reuses the shared bundle with type 1 when opening the password screen.
			bundle.putInt("type", 1);
			startActivity(UpdatePwdActivity.class, bundle);
			break;
		// Opens the main screen without logging in; login-only tabs there send the user back to
		// this screen.
		case R.id.img_login_home:// 不登录，先看首页
			startActivity(MainActivity.class, null);
			finish();
			break;
		}
	}
}
