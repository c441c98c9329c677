/*
 * Changes the signed-in user's mobile number in two server steps: first request a verification
 * code for the new number, then submit the number together with the code. Responses reach handler
 * by what code: 1 for the code request and 4 for the update. Codes 2 and 3 drive a 60-second
 * resend countdown kept in the global Constant.TIMENUM, and new code requests are blocked while it
 * is below 60. After a successful update, a chat account is created for the new number and the app
 * returns to login.
 */
package com.renravik.ehuatuodoc.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.MD5Utils;
import com.dornetia.zgxh.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener{
	//返回
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	//标题
	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	//验证码发送
	@ViewInject(R.id.tv_up_sendCode)
	private TextView tvSendCode;
	//完成
	@ViewInject(R.id.tv_up_complete)
	private TextView tvComplete;
	//手机号
	@ViewInject(R.id.et_up_phone)
	private EditText etPhone;
	//验证码
	@ViewInject(R.id.et_up_code)
	private EditText etCode;
	//验证码倒计时
	private Timer mTimer = null;
	/**
	 * Holds the code returned in the server's msg field after a successful request. Completion is
	 * sent only when the typed code equals it.
	 */
	private String codeMsg="";
	private String phone="";
	//验证码
	private String code="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_phone);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText(R.string.update_phone);
		linBack.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		// Resets the shared countdown so that a value left over from an earlier screen does not
		// block sending.
		Constant.TIMENUM=60;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_up_sendCode:
			//获取验证码
			if(Constant.TIMENUM==60){
			 phone=etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showShortToast("请输入手机号码！");
			}else if(!phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")){
				showShortToast("请输入正确的手机号码！");
				} else if(phone.equals(HuaApplication.user.getMobile())){
					showShortToast("请输入要更换的手机号码！");
				}else {
					
					loadView();
					// The response comes back to handler as what 1.
					ClientHttp.getInstance().get("http://api.example/Common/App/VerifyMobileUpdate/?SiteID="+HuaApplication.user.getSiteID()+"&AuthorID="+HuaApplication.user.getAuthorID()+"&Mobile="+phone, handler, 1);
				}
			}
			break;
		case R.id.tv_up_complete:
			//完成
			 code=etCode.getText().toString().trim();
			 phone=etPhone.getText().toString().trim();
			 if (TextUtils.isEmpty(phone)) {
					showShortToast("请输入手机号码！");
				}else if (TextUtils.isEmpty(code)) {
					showShortToast("请输入验证码！");
				} else if(!phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")){
						showShortToast("请输入正确的手机号码！");
					}else if(!code.equals(codeMsg)){
						showShortToast("请输入正确的验证码！");
					}else {
						loadView();
						ClientHttp.getInstance().get("http://api.example/Common/App/UpdateMobile/?SiteID="+HuaApplication.user.getSiteID()+"&AuthorID="+HuaApplication.user.getAuthorID()+"&Mobile="+phone+"&Code="+code, handler, 4);
					}
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views. The timer thread posts messages here instead of updating the text itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 获取验证码
				endView();
				message = msg.obj.toString();
				Log.v("tag",message);
				// This fixed failure text is shown as it is, rather than parsed as JSON.
				if (message.equals("操作失败，请检查网络配置！")) {
					showShortToast(message);
				} else {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("code") == 1) {
							codeMsg=json.getString("msg");
							// A timer starts only when none is counting, so a second response
							// cannot add a second timer.
							if(Constant.TIMENUM==60){
							mTimer = new Timer();
							// The first tick comes after 100 ms, then one every second. Starting
							// from 60, sixty ticks show 59秒 down to 0秒, and the next tick sends 3.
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
							}, 100, 1000);
						}
						} else {
							
							showShortToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				tvSendCode.setText(Constant.TIMENUM+"秒");
				break;
			case 3:
				// Stops the timer and restores 60 so sending is allowed again, then resets the
				// button text.
				mTimer.cancel();
				Constant.TIMENUM = 60;
				tvSendCode.setText(R.string.getcode);
				break;
			case 4:
				//更改成功
				endView();
				message = msg.obj.toString();
				if (message.equals("操作失败，请检查网络配置！")) {
					showShortToast(message);
				} else {
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							// createAccountOnServer makes a blocking network call, so it runs off
							// the main thread. The password is the digest MD5Utils produces from
							// the phone number.
							new Thread(new Runnable() {
								public void run() {
									try {
										EMChatManager.getInstance().createAccountOnServer(phone, MD5Utils.getIntesen().GetMD5Code(phone));
									} catch (final Exception e) {
										e.printStackTrace();
									}
									// 手机号已更换：聊天账号创建失败也退出重新登录
									runOnUiThread(new Runnable() {
										public void run() {
											//退出重新登录
											try {
												endView();
												HuaApplication.getInstance().toLogin();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							}).start();
								
							
						}
						// Shown for both success and failure responses.
						showShortToast(json.getString("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
