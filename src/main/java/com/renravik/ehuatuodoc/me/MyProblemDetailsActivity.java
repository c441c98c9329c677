/*
 * Shows one question and its answer, taken from the Serializable stored under "ask" in the
 * launching Intent's extras. The asker's photo, name, text, time and attached images fill the
 * upper views, and the answerer's photo, name, text and time fill the lower ones. Tapping an image
 * opens a full-size viewer at that position, with the whole image list passed as JSON. If the
 * answer has an audio path, tapping the voice icon streams it in a dialog; otherwise the icon is
 * hidden.
 */
package com.renravik.ehuatuodoc.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.Date;

public class MyProblemDetailsActivity extends BaseActivity {

	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.img_ask)//语音
	private ImageView imgAsk;
	@ViewInject(R.id.img_apd_doctor)//医生头像
	private RoundImageView imgDoctor;
	@ViewInject(R.id.tv_apd_doctorName)//医生名字
	private TextView tvDoctorName;
	@ViewInject(R.id.tv_apd_content)//提问内容
	private TextView tvContent;
	@ViewInject(R.id.tv_apd_time)//提问时间
	private TextView tvTime;
	@ViewInject(R.id.img_apd_expertPhone)//回答的头像
	private RoundImageView img;
	@ViewInject(R.id.tv_apd_name)//回答的名字
	private TextView tvName;
	@ViewInject(R.id.tv_ask_content)//回答的内容
	private TextView tvAskContent;
	@ViewInject(R.id.tv_adk_time)//回答的日期
	private TextView tvAskTime;
	@ViewInject(R.id.grid_problemlist_AskImage)//提问上传的图片
	private MyGridView gridView;
	@ViewInject(R.id.tv_head_title)//标题
	private TextView headtitle;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Window features must be requested before setContentView, otherwise Android throws when
		// content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_problem_details);
		initView();
	}

	private void initView() {
		// Fills every @ViewInject field from the layout set in onCreate, so it has to run before
		// any of those fields is touched below.
		ViewUtils.inject(this);
		headtitle.setText(R.string.user_quesition);
		
		
		//我的问题列表点击跳转后传过来的数据
		bundle = getIntent().getExtras();
		if (bundle != null) {
			ExpertAdviceAskList ask = (ExpertAdviceAskList) bundle.getSerializable("ask");
			//判断有数据的时候
			if(ask!=null){
				// The entity holds only relative paths; each photo, and later the audio, is loaded
				// by prefixing the same server base URL.
				HuaApplication.imageLoader.displayImage("http://api.clinic.example"+ask.getAskerPhoto(),
						new ImageViewAware(imgDoctor), HuaApplication.options);
				tvDoctorName.setText(ask.getAskerName());//提问人的名字
				tvContent.setText(ask.getAskContent());//提问的内容
				// The entity stores seconds while Date expects milliseconds; the long literal
				// 1000L keeps the product in long arithmetic, so 1,500,000,000 s becomes
				// 1,500,000,000,000 ms rather than an overflowed int.
				tvTime.setText(DateUtils.getTimestampString(new Date(ask.getAskDate()*1000L)));//提问的日期
				//选择图片的适配器,同时用来加载网络图片
				gridView.setAdapter(new NetGridImageAdapter(getApplicationContext(), ask.getAskImages()));
				//图片预览
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the same list given to the adapter, so the viewer can
						// open on the image that was tapped.
						Intent intent = new Intent(view.getContext(), NetBigPhotoActivity.class);
						//将点中的图片位置上传到预览页面
						intent.putExtra("ID", position);
						//把图片集合转换成Json字符串上传到预览界面
						intent.putExtra("imgList", HuaApplication.gson.toJson(ask.getAskImages()));
						startActivity(intent);
					}
				});
				
				HuaApplication.imageLoader.displayImage("http://api.clinic.example"+ask.getExpertPhoto(),
						new ImageViewAware(img), HuaApplication.options);
				tvName.setText(ask.getExpertName());//回答人的名字
				tvAskContent.setText(ask.getAdviceContent());//回答的内容
				if(!TextUtils.isEmpty(ask.getAdviceAudio())){
					//播放语音
					imgAsk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap creates its own player; it is released either on completion
							// or when the dialog's close button is pressed.
							final MediaPlayer mp = new MediaPlayer();
							final AlertDialog dialog = new AlertDialog.Builder(MyProblemDetailsActivity.this).create();
							dialog.show();
							Window win = dialog.getWindow();
							win.setContentView(R.layout.voice_loading);
							TextView tv = (TextView) win.findViewById(R.id.tv_vl);
							tv.setText("正在播放...");
							ImageView mimg = (ImageView) win.findViewById(R.id.pb_loading);
							// The loading image's background is cast to a frame animation and
							// started so the dialog shows activity while the stream buffers.
							AnimationDrawable animationDrawable = (AnimationDrawable) mimg.getBackground();  
							animationDrawable.start();  
							TextView close = (TextView) win.findViewById(R.id.tv_dialog_no);
							TextView makesure = (TextView) win.findViewById(R.id.tv_dialog_ok);
							// Only the close button is offered in this dialog.
							makesure.setVisibility(View.GONE);
							close.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									//准备中（尚未播放）时不能stop
									if (mp.isPlaying()) mp.stop();
									mp.release();
								}
							});
							try{
								mp.setDataSource("http://api.clinic.example"+ask.getAdviceAudio());
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// When playback ends on its own, the dialog closes and the
										// player is freed, so the close button is not needed in
										// that case.
										dialog.dismiss();
										mp.release();
									}
								});
								mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.start();
									}
								});
								// Preparation runs asynchronously so the UI thread is not blocked
								// while the remote file buffers; playback starts only in
								// onPrepared.
								mp.prepareAsync();
							}catch(Exception e){
								// If the data source cannot be set, the error is only printed and
								// the dialog remains open until close is tapped.
								e.printStackTrace();
							}
						}
					});
				}else{
					//判断语音不存在就直接隐藏语音icon
					imgAsk.setVisibility(View.GONE);
				}
				
				// Same seconds-to-milliseconds conversion as the asking date.
				tvAskTime.setText(DateUtils.getTimestampString(new Date(ask.getAdviceDate()*1000L)));//回答的日期
			}
		}
		
		//返回
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
}
