/*
 * Keeps four chat switches, each stored as a string in Shared under its own key, and redraws all
 * four after every tap. A switch counts as on unless its stored value is exactly "0", so a key
 * never written reads as on, and so does null. Each row click goes through toggle, which writes
 * the opposite value and then calls show. show also hides the sound and vibrate rows while
 * notifications are off, without changing their stored values.
 */
package com.renravik.ehuatuodoc.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

/**
 * 聊天设置：新消息通知、声音、振动、扬声器播放语音（默认开启，保存在 Shared）
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.rl_switch_notification)
	private RelativeLayout rlNotification;
	@ViewInject(R.id.rl_switch_sound)
	private RelativeLayout rlSound;
	@ViewInject(R.id.rl_switch_vibrate)
	private RelativeLayout rlVibrate;
	@ViewInject(R.id.rl_switch_speaker)
	private RelativeLayout rlSpeaker;
	@ViewInject(R.id.iv_switch_open_notification)
	private ImageView openNotification;
	@ViewInject(R.id.iv_switch_close_notification)
	private ImageView closeNotification;
	@ViewInject(R.id.iv_switch_open_sound)
	private ImageView openSound;
	@ViewInject(R.id.iv_switch_close_sound)
	private ImageView closeSound;
	@ViewInject(R.id.iv_switch_open_vibrate)
	private ImageView openVibrate;
	@ViewInject(R.id.iv_switch_close_vibrate)
	private ImageView closeVibrate;
	@ViewInject(R.id.iv_switch_open_speaker)
	private ImageView openSpeaker;
	@ViewInject(R.id.iv_switch_close_speaker)
	private ImageView closeSpeaker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_conversation_settings);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.chat_setting);
		linBack.setOnClickListener(this);
		rlNotification.setOnClickListener(this);
		rlSound.setOnClickListener(this);
		rlVibrate.setOnClickListener(this);
		rlSpeaker.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_switch_notification:
			toggle("chat_notification");
			break;
		case R.id.rl_switch_sound:
			toggle("chat_sound");
			break;
		case R.id.rl_switch_vibrate:
			toggle("chat_vibrate");
			break;
		case R.id.rl_switch_speaker:
			toggle("chat_speaker");
			break;
		}
	}

	private boolean isOn(String key) {
		return !"0".equals(Shared.readString(getApplicationContext(), key));
	}

	private void toggle(String key) {
		// Turning on writes "1" rather than removing the key: an unset key reads on, the first tap
		// writes "0", and the next tap writes "1".
		Shared.writeString(getApplicationContext(), key, isOn(key) ? "0" : "1");
		show();
	}

	/** 开关图标；关闭新消息通知时隐藏声音和振动两项 */
	private void show() {
		boolean notification = isOn("chat_notification");
		setSwitch(openNotification, closeNotification, notification);
		setSwitch(openSound, closeSound, isOn("chat_sound"));
		setSwitch(openVibrate, closeVibrate, isOn("chat_vibrate"));
		setSwitch(openSpeaker, closeSpeaker, isOn("chat_speaker"));
		// GONE rows receive no clicks, so sound and vibrate can change only while notifications
		// are on.
		rlSound.setVisibility(notification ? View.VISIBLE : View.GONE);
		rlVibrate.setVisibility(notification ? View.VISIBLE : View.GONE);
	}

	/**
	 * open and close are paired images; INVISIBLE rather than GONE keeps the space each takes in
	 * the layout.
	 */
	private void setSwitch(ImageView open, ImageView close, boolean on) {
		open.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		close.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
	}
}
