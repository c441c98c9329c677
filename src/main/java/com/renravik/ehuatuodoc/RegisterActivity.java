/*
 * Drives phone-number registration in two server round trips: a tap on the send-code view
 * validates the number and sends a GET to the verify-mobile endpoint, and a tap on the complete
 * view validates every field and POSTs the registration form. Both replies come back through one
 * Handler, keyed by message code, which also runs the resend countdown. The countdown lives in the
 * shared static Constant.TIMENUM, where 60 means idle: initView resets it, timer ticks lower it,
 * and message 3 restores it.
 */
package com.renravik.ehuatuodoc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.FinancedMD5Utils;
import com.renravik.ehuatuodoc.utils.Statistics;
import com.dornetia.zgxh.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_register_des)
	private TextView tvDes;
	@ViewInject(R.id.tv_register_sendCode)
	private TextView tvSendCode;
	@ViewInject(R.id.tv_register_complete)
	private TextView tvComplete;
	@ViewInject(R.id.et_register_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_register_code)
	private EditText etCode;
	@ViewInject(R.id.et_register_password)
	private EditText etPassword;
	@ViewInject(R.id.et_register_invitation)
	private EditText etInvitation;
	private String phone;
	/**
	 * Holds the msg field of a successful send-code reply; the complete tap compares the typed
	 * code to it, so it stays null, and every attempt is rejected, until a code has been sent.
	 */
	private String codeMsg;
	private Timer mTimer = null;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				endView();
				message = msg.obj.toString();
				if(!message.equals("操作失败，请检查网络配置！")){
					try{
						JSONObject json = new JSONObject(message);
						if(json.getInt("code") == 1){
							codeMsg = json.getString("msg");
							// Starting the timer only at 60 keeps a second reply from stacking
							// another timer while one is running.
							if(Constant.TIMENUM == 60){
								// 启动定时器
								mTimer = new Timer();
								// The first tick comes after 100 ms, then one per second, on the
								// timer thread; it only changes the counter and posts messages, so
								// the label is set on the main thread. From 60 the label shows 59秒
								// at about 0.1 s and 0秒 at about 59.1 s, and the tick at about
								// 60.1 s posts 3.
								mTimer.scheduleAtFixedRate(new TimerTask() {
									public void run() {
										if(Constant.TIMENUM<=0){
											handler.sendEmptyMessage(3);
										}else{
											Constant.TIMENUM--;
											handler.sendEmptyMessage(2);
										}
									}
								}, 100, 1000);// 100毫秒后开始，每秒执行一次
							}
						}else{
							showShortToast(json.getString("msg"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					endView();
					showShortToast("操作失败，请检查网络配置！");
				}
				break;
			case 2:
				tvSendCode.setText(Constant.TIMENUM+"秒");
				break;
			// Stopping the timer and putting TIMENUM back to 60 makes the send-code tap accepted
			// again.
			case 3:
				mTimer.cancel();
				Constant.TIMENUM = 60;
				tvSendCode.setText(R.string.getcode);
				break;
			case 4:
				endView();
				message = msg.obj.toString();
				if(!message.equals("操作失败，请检查网络配置！")){
					try{
						JSONObject json = new JSONObject(message);
						if(json.getInt("code") == 1){
							// Opens login with whatever the inherited bundle field holds, then
							// finishes this screen so back does not return to the form.
							startActivity(LoginActivity.class, bundle);
							finish();
							showShortToast("注册成功！");
							Statistics.logRegister();
						}else{
							showShortToast(json.getString("msg"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					endView();
					showShortToast("操作失败，请检查网络配置！");
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView(){
		ViewUtils.inject(this);
		tvTitle.setText(R.string.register);
		linBack.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		tvDes.setOnClickListener(this);
		SpannableStringBuilder style = new SpannableStringBuilder(tvDes.getText().toString());  
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_click));  
		// Colors the last 10 characters of the description, so the text must be at least 10
		// characters long or the start index is negative.
		style.setSpan(blueSpan, tvDes.getText().toString().length()-10,tvDes.getText().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tvDes.setText(style);
		Constant.TIMENUM = 60;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_register_des:
			bundle = new Bundle();
			bundle.putInt("type", 14);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.tv_register_sendCode:
			// Taps during a countdown, while TIMENUM is below 60, are ignored.
			if(Constant.TIMENUM == 60){
				phone = etPhone.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					showShortToast("请输入手机号码！");
					return;
				}
				// Accepts 11 digits starting 13, 15, 17 or 18, with 154 excluded by the character
				// class; for example 13812345678 passes and 15412345678 fails.
				if(!phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")){
					showShortToast("请输入正确的手机号码！");
					return;
				}
				loadView();
				ClientHttp.getInstance().get(
						"http://api.clinic-app.example/Common/App/VerifyMobile?SiteID="+"000000000000"+"&Mobile="+phone+"&Sign=" +
						FinancedMD5Utils.getIntesen().GetMD5Code("000000000000"+phone+"YOUR_SIGN_KEY"), handler, 1);
			}
			break;
		case R.id.tv_register_complete:
			phone = etPhone.getText().toString().trim();
			String code = etCode.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				showShortToast("请输入手机号码！");
				return;
			}
			if(TextUtils.isEmpty(code)){
				showShortToast("请输入验证码！");
				return;
			}
			if(TextUtils.isEmpty(password)){
				showShortToast("请输入密码！");
				return;
			}
			if(!phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")){
				showShortToast("请输入正确的手机号码！");
				return;
			}
			if(password.length() < 6 || password.length() > 20){
				showShortToast("请输入6-20位的密码！");
				return;
			}
			// The code is checked against codeMsg on the device before the request is sent; the
			// server also receives it as Code.
			if(!code.equals(codeMsg)){
				showShortToast("请输入正确的验证码！");
				return;
			}
			loadView();
			params = new RequestParams();
			params.addBodyParameter("SiteID", "000000000000");
			params.addBodyParameter("Mobile", phone);
			params.addBodyParameter("Pwd", password);
			params.addBodyParameter("Code", code);
			params.addBodyParameter("InviteCode", etInvitation.getText().toString().trim());
			params.addBodyParameter("Sign", FinancedMD5Utils.getIntesen().GetMD5Code(0+phone+"YOUR_SIGN_KEY"));
			ClientHttp.getInstance().post("http://api.clinic-app.example/Common/App/Register", params, handler, 4);
			break;
		}
	}
}
