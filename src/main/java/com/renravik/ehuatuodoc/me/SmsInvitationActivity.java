/*
 * Sends an invitation SMS to a typed phone number, carrying an invite code taken from the launch
 * extras. The send button checks the number, shows the loading view and hands the split message to
 * SmsManager along with a sent-status PendingIntent. A receiver registered in initView hides the
 * loading view when the status broadcast arrives, and onDestroy unregisters it. The add icon
 * forwards the same code to ContactsActivity.
 */
package com.renravik.ehuatuodoc.me;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

import java.util.ArrayList;

public class SmsInvitationActivity extends BaseActivity{
	//返回
	@ViewInject(R.id.img_back)
	private LinearLayout linback;
	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.img_asi_add)
	private ImageView imgAdd;
	@ViewInject(R.id.et_asi_phone)
	private EditText etPhone;
	//标题
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	private String code;
	/**
	 * Action shared by the sent PendingIntent and the receiver's IntentFilter; the two must match
	 * for the status to be delivered.
	 */
	private final String SENT_SMS_ACTION="SENT_SMS_ACTION";
	//短信发送结果的接收者，关闭页面时注销
	private BroadcastReceiver sentReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_sms_invitation);
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		ViewUtils.inject(this);
		bundle=this.getIntent().getExtras();
		if(bundle!=null){
			code=bundle.getString("code");
		}
		headtitle.setText(R.string.sms_invitation);
		tvRight.setText(R.string.button_send);
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=etPhone.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					showShortToast("请输入手机号码！");
				}else if(phone.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")){
					loadView();
					//发送短信
					Intent sentIntent=new Intent(SENT_SMS_ACTION);
					PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, 0);
					SmsManager smsManager= SmsManager.getDefault();
					// divideMessage splits a text too long for one SMS into several parts.
					ArrayList<String> divideContents=smsManager.divideMessage(getString(R.string.invitation_content)+" 邀请码："+code);
					//提示是否发送成功
					ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
					// sendMultipartTextMessage expects one sent intent per part. The same
					// PendingIntent fills every slot, so the receiver can fire once for each part.
					for(int i=0 ;i<divideContents.size(); i++){
						sentIntents.add(sentPI);
					}
					smsManager.sendMultipartTextMessage(phone, null, divideContents, sentIntents,null);
				}else{
					showShortToast("请输入正确的手机号码！");
				}
			}
		});
		// Registered on the application context, which outlives this activity, so onDestroy must
		// unregister it. The field keeps the reference for that call.
		getApplicationContext().registerReceiver(sentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            	endView();
                // Only RESULT_OK shows a toast; any other result just hides the loading view.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        showShortToast("发送成功！");
                        break;
                    default:
                        break;
                }
            }}, new IntentFilter(SENT_SMS_ACTION));
		//添加
		imgAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new Bundle is built here so the code is passed on even when the activity
				// started without extras.
				bundle=new Bundle();
				bundle.putString("code", code);
				startActivity(ContactsActivity.class, bundle);
			}
		});
		linback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(sentReceiver);
		super.onDestroy();
	}
}
