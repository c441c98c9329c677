/*
 * Settings screen: each row opens another screen through the one onClick switch, and two entries
 * build custom dialogs in place. Logout asks for confirmation, then returns to login and signs out
 * of the chat SDK. The font entry shows a slider dialog whose value lives in fontSize and is saved
 * under the key "size" through Shared. initView runs once from onCreate and also fills in the app
 * version and a masked mobile number.
 */
package com.renravik.ehuatuodoc.me;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.UpdatePwdActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	//返回
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	//更改密码
	@ViewInject(R.id.rel_setting_updatePWD)
	private RelativeLayout rel_update_password;
//	更改手机
	@ViewInject(R.id.rel_setting_phone)
	private RelativeLayout relUpdatePhone;
	//意见反馈
	@ViewInject(R.id.rel_setting_feedback)
	private RelativeLayout rel_feedback;
	//关于我们
	@ViewInject(R.id.rel_setting_about)
	private RelativeLayout rel_about;
	//退出登录
	@ViewInject(R.id.tv_setting_exitLogin)
	private TextView tvExitLogin;
	@ViewInject(R.id.rel_setting_chat)
	private RelativeLayout rel_chat_setting;
	@ViewInject(R.id.img_setting_version)
	private ImageView imgversion;
	//显示手机号
	@ViewInject(R.id.tv_ms_phone)
	private TextView tvPhone;
	//版本信息
	@ViewInject(R.id.tv_version)
	private TextView tvVersion;
	//字体设置
	@ViewInject(R.id.rel_setting_font)
	private RelativeLayout rel_font;
	/**
	 * 字体大小
	 */
	private int fontSize=14;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_set);
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		// Fills every @ViewInject field, so it must run before the listeners below are attached to
		// them.
		ViewUtils.inject(this);
		title=(TextView) findViewById(R.id.tv_head_title);
		title.setText(R.string.user_set);
		imgback.setOnClickListener(this);
		rel_chat_setting.setOnClickListener(this);
		relUpdatePhone.setOnClickListener(this);
		rel_update_password.setOnClickListener(this);
		rel_feedback.setOnClickListener(this);
		rel_about.setOnClickListener(this);
		tvExitLogin.setOnClickListener(this);
		rel_font.setOnClickListener(this);
		//显示版本信息
		tvVersion.setText("版本号："+getVersionName());
		// With no user, the phone label keeps whatever text the layout gives it.
		if(HuaApplication.user!=null){
			String phone=HuaApplication.user.getMobile();
			// Keeps the first three and the last four characters of an 11-digit number, so
			// 13812345678 becomes 138****5678.
			tvPhone.setText(phone.substring(0,3)+"****"+phone.subSequence(7,11));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.rel_setting_updatePWD:// 更改密码
			bundle.putInt("type", 0);
			startActivity(UpdatePwdActivity.class,bundle);
			break;
		case R.id.rel_setting_feedback:// 意见反馈
			startActivity(FeedbackActivity.class,null);
			break;
		case R.id.rel_setting_about:// 关于我们
			startActivity(AboutourActivity.class,null);
			break;
		case R.id.rel_setting_chat:
			startActivity(ChatSettingActivity.class,null);
			break;
		case R.id.rel_setting_phone:
			//更新手机号
			startActivity(UpdatePhoneActivity.class, null);
			break;
		case R.id.tv_setting_exitLogin:
			//退出登录
			AlertDialog dialog=new AlertDialog.Builder(this).create();
			// show() comes before setContentView because the dialog builds its own layout when it
			// is first shown. Setting the window content afterwards replaces that layout with
			// R.layout.dialog.
			dialog.show();
			Window win=dialog.getWindow();
			win.setContentView(R.layout.dialog);
			TextView close=(TextView)win.findViewById(R.id.tv_dialog_no);
			TextView makesure=(TextView)win.findViewById(R.id.tv_dialog_ok);
			makesure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Goes to the login screen first. The chat logout below runs asynchronously
					// and reports back only through the callback.
					HuaApplication.getInstance().toLogin();
					//退出环信登录
					HXSDKHelper.getInstance().logout(true,new EMCallBack() {
						
						@Override
						public void onSuccess() {
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
						
						@Override
						public void onProgress(int progress, String status) {
							
						}
						
						@Override
						public void onError(int code, String message) {
							
						}
					});
				}
			});
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.rel_setting_font:
		// 设置字体大小
				final AlertDialog fontDialog=new AlertDialog.Builder(this).create();
				fontDialog.show();
				Window fontWin=fontDialog.getWindow();
				fontWin.setContentView(R.layout.set_font);
				//要改变的文字
				final TextView tvContent=(TextView) fontWin.findViewById(R.id.tv_dialog_content);
				TextView fontClose=(TextView)fontWin.findViewById(R.id.tv_dialog_no);
				TextView fontMakeSure=(TextView)fontWin.findViewById(R.id.tv_dialog_ok);
				SeekBar seekBar=(SeekBar) fontWin.findViewById(R.id.sb_ph);
				//判断本地是否有数据
				int size=Shared.readInt(getApplicationContext(), "size");
				// A stored 0 is treated as no saved size, so the slider starts at fontSize.
				// Otherwise the slider and the sample text both start at the saved size.
				if(size==0){
					seekBar.setProgress(fontSize);
				}else{
					seekBar.setProgress(size);
					tvContent.setTextSize(size);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Each drag step updates both the shared fontSize and the sample text, so
						// the preview matches the value that will be saved.
						fontSize=progress;
						tvContent.setTextSize(progress);
					}
				});
				fontMakeSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fontDialog.dismiss();
						Shared.writeInt(getApplicationContext(), "size", fontSize);
					}
				});
				fontClose.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						fontDialog.dismiss();
						// Closing also writes fontSize, the same as confirming, so a slider change
						// is kept either way.
						Shared.writeInt(getApplicationContext(), "size", fontSize);
					}
				});
			break;
		default:
			break;
		}
	}
	/**
	 * 获取版本号
	 * @return 
	 */
	private String getVersionName() {
		// Stays empty if the package lookup throws, and then the label shows only its prefix.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
