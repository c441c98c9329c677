/*
 * Lets the user reset a password by phone number. Tapping send-code checks the number and sends a
 * GET for an SMS code whose reply reaches the handler as message 1. A reply with code 1 stores the
 * server's msg and starts a one-second Timer that posts 2 on each tick and 3 when the count is
 * used up. Submit checks the phone, code and password, sends a POST and gets its reply as message
 * 4, closing the screen on success. The countdown lives in the shared static Constant.TIMENUM,
 * where 60 means idle and gates both sending a code and starting a timer.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.FinancedMD5Utils;
import com.dornetia.zgxh.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 更改密码页面
 * 
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_setpwd_sendCode)private TextView tvSendCode;
	@ViewInject(R.id.et_setpwd_plone) private EditText setpwdphone;
	@ViewInject(R.id.et_setpwd_code) private EditText setpwdcode;
	@ViewInject(R.id.et_setpwd_pwd) private EditText setpwdpwd;
	@ViewInject(R.id.tv_setpwd_submit) private TextView setpwdsubmit;
	@ViewInject(R.id.img_back) private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title) private TextView setpwdtitle;
	@ViewInject(R.id.tv_head_right) private TextView headright;
	
	private Timer mTimer = null;
	
	/**
	 * phone is the last number read from the input; codeMsg is the msg field of a successful
	 * send-code reply, and submit compares the entered code to it, so it stays null until a send
	 * succeeds.
	 */
	private String phone, codeMsg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_password);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}
	
	/**
	 * 注入控件、设置标题并绑定点击事件
	 */
	private void initView() {
		ViewUtils.inject(this);
		bundle = getIntent().getExtras();
		if(bundle != null){
			int type = bundle.getInt("type");
			if(type == 0){
				setpwdtitle.setText(R.string.setpwd);
			}else{
				setpwdtitle.setText(R.string.setpwd_setpwd);
			}
		}
		
		imgback.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		setpwdsubmit.setOnClickListener(this);
		
		// Sets the shared counter to its idle value 60 on entry, since both the send-code tap and
		// the timer start act only when it equals 60.
		Constant.TIMENUM = 60;

	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity; timer
	 * ticks post here so that views are only touched on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {// handler
				public void handleMessage(final Message msg) {
					switch (msg.what) {
					case 1:
						endView();
						message = msg.obj.toString();
						// A reply equal to this text is shown as a toast and is not parsed as
						// JSON.
						if (message.equals("操作失败，请检查网络配置！")) {
							showShortToast("操作失败，请检查网络配置！");
							return;
						}
						try {
							JSONObject json = new JSONObject(message);
							if (json.getInt("code") == 1) {
								codeMsg = json.getString("msg");
								
								// A timer is only started from the idle value, so a repeated
								// success reply cannot start a second timer.
								if(Constant.TIMENUM == 60){
									mTimer = new Timer();
									// The first tick comes after 100 ms and then one each second:
									// 60 becomes 59 and shows "59秒", and after 60 ticks the count
									// is 0, so the next tick sends 3.
									mTimer.scheduleAtFixedRate(new TimerTask() {
										@Override
										public void run() {
											if (Constant.TIMENUM <= 0) {
												handler.sendEmptyMessage(3);
											} else {
												Constant.TIMENUM--;
												handler.sendEmptyMessage(2);
											}
										}
									}, 100, 1 * 1000);
								}
							} else {
								showShortToast(json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;

					// 验证码倒计时
					case 2:
						tvSendCode.setText(Constant.TIMENUM+"秒");
						break;
					case 3:
						// Stops the ticks and restores 60, which re-enables send-code and resets
						// the label.
						mTimer.cancel();
						Constant.TIMENUM = 60;
						tvSendCode.setText(R.string.getcode);
						break;
					case 4:
						endView();
						message = msg.obj.toString();
						if (message.equals("操作失败，请检查网络配置！")) {
							showShortToast("操作失败，请检查网络配置！");
							return;
						}
						try {
							JSONObject json = new JSONObject(message);
							if (json.getInt("code") == 1) {
								showShortToast("密码修改成功！");
								finish();
							} else {
								showShortToast(json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_setpwd_sendCode:
			// While a countdown runs the count is below 60, so taps on send-code do nothing.
			if(Constant.TIMENUM == 60){
				phone = setpwdphone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showShortToast("请输入手机号码！");
					return;
				}

				// Accepts 11 digits starting 13x, 15x except 154, 17x or 18x. For example
				// 13812345678 passes and 15412345678 fails.
				if (!phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")) {
					showShortToast("请输入正确的手机号码！");
					return;
				}

				loadView();
				// 请求获取短信验证码
				ClientHttp.getInstance().get(
						"http://api.example/Common/App/VerifyMobileForRePwd" + "?SiteID=" + "0"
								+ "&Mobile=" + phone + "&Sign="
								+ FinancedMD5Utils.getIntesen().GetMD5Code("0" + phone + "YOUR_SIGN_SECRET"),
						handler, 1);
			}
			break;
		case R.id.tv_setpwd_submit:
			phone = setpwdphone.getText().toString().trim();
			String code = setpwdcode.getText().toString().trim();
			String password = setpwdpwd.getText().toString().trim();

			if (TextUtils.isEmpty(phone)) {
				showShortToast("请输入手机号码！");
				return;
			}

			if (!phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")) {
				showShortToast("请输入正确的手机号码！");
				return;
			}

			if (TextUtils.isEmpty(code)) {
				showShortToast("请输入验证码！");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				showShortToast("请输入密码！");
				return;
			}

			if (password.length() < 6 || password.length() > 20) {
				showShortToast("请输入6-20位的密码！");
				return;
			}

			// Runs last, after the format checks, and compares the input to the msg kept from the
			// send-code reply.
			if (!code.equals(codeMsg)) {
				showShortToast("请输入正确的验证码！");
				return;
			}

			loadView();
			params = new RequestParams();
			params.addBodyParameter("SiteID", "0");
			params.addBodyParameter("Mobile", phone);
			params.addBodyParameter("NewPwd", password);
			params.addBodyParameter("Code", code);
			// Sign is the MD5 of site id "0", the phone and the same fixed suffix used for the
			// code request.
			params.addBodyParameter("Sign", FinancedMD5Utils.getIntesen().GetMD5Code("0" + phone + "YOUR_SIGN_SECRET"));
			// 调用忘记密码接口
			ClientHttp.getInstance().post("http://api.example/Common/App/RePwd", params, handler, 4);
			break;
		case R.id.img_back: // 返回
			finish();
			break;
		}
	}
}
