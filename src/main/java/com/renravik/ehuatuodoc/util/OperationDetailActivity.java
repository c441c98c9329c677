package com.renravik.ehuatuodoc.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.util.KeyWordAdapter;
import com.renravik.ehuatuodoc.entity.util.DepartOper;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.utils.SharesUtil;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.renravik.ehuatuodoc.view.FloatingActionButton;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.renravik.ehuatuodoc.view.TextView1;
import com.dornetia.zgxh.R;

/**
 * 术后护理详情
 */
public class OperationDetailActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.tv_head_right)
	private TextView tvRight;
	@ViewInject(R.id.tv_head_title)
	private TextView tvHead;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_od_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_od_department)
	private TextView tvDepartment;
	@ViewInject(R.id.tv_od_content)
	private TextView1 tvContent;
	@ViewInject(R.id.od_yuyin)
	private FloatingActionButton fbYuYin;
	@ViewInject(R.id.od_font)
	private FloatingActionButton fbFont;
	private DepartOper departOper;
	@ViewInject(R.id.gridview_od)
	private MyGridView gridView;
	@ViewInject(R.id.img_od)
	private ImageView imgOd;
	/**
	 * 0 means speech is idle and 1 means playback has started; the voice button reads this to
	 * decide whether to start reading.
	 */
	private int status;
	/**
	 * 1 means speaking and 2 means paused; it picks the label of the dialog button and whether a
	 * tap pauses or resumes.
	 */
	private int sp=1;
	/**
	 * Default text size, used when no size has been saved and restored when the font dialog is
	 * cancelled.
	 */
	private int size=14;
	/**
	 * Position in segments of the segment being spoken; it goes back to 0 when the last segment ends or
	 * reading is closed.
	 */
	private int index;
	private String[] segments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_oper_details);
		initView();
	}
	@SuppressLint("NewApi")
	private void initView() {
		ViewUtils.inject(this);
		tvHead.setText(R.string.operdetail);
		tvRight.setText(R.string.shared);
		bundle=getIntent().getExtras();
		linBack.setOnClickListener(this);
		fbYuYin.setOnClickListener(this);
		fbFont.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		if(bundle!=null){
			departOper=(DepartOper) bundle.getSerializable("departOper");
			String name=bundle.getString("name");
			if(departOper!=null){
				tvTitle.setText(departOper.getName());
				tvDepartment.setText("科室："+name);
				// The message is HTML, so it is rendered instead of being shown as raw tags.
				tvContent.setText(Html.fromHtml(departOper.getMessage()));
				if(departOper.getKeywords()!=null&&!TextUtils.isEmpty(departOper.getKeywords())){
					String[] keywords=departOper.getKeywords().split(" ");//将关键词通过空格分割，写入数组
					KeyWordAdapter adapter=new KeyWordAdapter(getApplicationContext(),keywords);
					gridView.setAdapter(adapter);//关键词添加一个适配器
				}
				// The image path from the entity is joined straight onto the host prefix, so it
				// must begin with the separator it needs.
				HuaApplication.imageLoader.displayImage("http://tnfs.tngou.net/image"+departOper.getImg(), new ImageViewAware(imgOd), HuaApplication.options);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Message 4 marks the end of one segment; the next one is spoken until the array is
			// used up, then the button returns to its idle state.
			if(msg.what==4){//播放下一段
				if(index!=segments.length-1){//还有未播放的段落
					SpeekUtil.getInstance(getApplicationContext()).start(segments[++index], handler);
				}else{//结束
					status=0;
					index=0;
					fbYuYin.setIcon(R.drawable.read);
				}
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.od_yuyin://语音播放
			final AlertDialog dialog=new AlertDialog.Builder(this).create();
			// Text is split and reading starts only from idle; when already reading, the same
			// dialog only offers pause, resume or close.
			if(status==0){//语音播放
				status=1;
				fbYuYin.setIcon(R.drawable.no_read);//设置语音图片
				segments= SpeekUtil.getInstance(getApplicationContext()).getSegments(tvContent.getText().toString().trim());//将文本段落通过特殊的字符进行拆分 写入数组segments
				if (segments!=null&&segments.length>0) {
					// index is 0 here, either from its start value or from the reset after the
					// last segment or after close.
					SpeekUtil.getInstance(getApplicationContext()).start(segments[index], handler);//取到一个要播放的字符串
				}
			}
			dialog.setCanceledOnTouchOutside(false);//设置点之外的屏幕区域不能取消本对话框
			dialog.show();//展现出来
			Window win=dialog.getWindow();
			win.setContentView(R.layout.dialog);//设置内容样式
			TextView tvDialogTitle=(TextView) win.findViewById(R.id.tv_dialog_content);
			TextView close=(TextView) win.findViewById(R.id.tv_dialog_no);
			TextView makesure=(TextView) win.findViewById(R.id.tv_dialog_ok);
			if(sp==1){
				makesure.setText(R.string.pause);//暂停
			}else{
				makesure.setText(R.string.goOn);//继续
			}
			tvDialogTitle.setText(R.string.speek);
			close.setText(R.string.close);//关闭
			makesure.setOnClickListener(new OnClickListener() {//暂停按钮
				@Override
				public void onClick(View v) {
					if(sp==1){
						sp=2;
						dialog.dismiss();//关闭对话框
						//当开始说话的时候点击的话就暂停说话
						SpeekUtil.getInstance(getApplicationContext()).mTts.pauseSpeaking();
					}else{
						sp=1;
						dialog.dismiss();
						SpeekUtil.getInstance(getApplicationContext()).mTts.resumeSpeaking();//当暂停说话的时候，点击就继续说话
					}
				}
			});
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					status=0;//如果点击关闭，重置播放状态
					index=0;
					sp=1;
					fbYuYin.setIcon(R.drawable.read);//设置图片
					SpeekUtil.getInstance(getApplicationContext()).mTts.stopSpeaking();//终止语音播放
				}
			});
			//过3秒钟之后自动消失
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(dialog.isShowing()){//如果仍在显示状态
						dialog.dismiss();//那么过三秒之后就关闭
					}
				}
			}, 3000);
			break;
		case R.id.od_font://设置字体
			final AlertDialog fontDialog=new AlertDialog.Builder(this).create();
			fontDialog.show();
			Window fontWin=fontDialog.getWindow();
			fontWin.setContentView(R.layout.set_font);
			TextView fontClose=(TextView) fontWin.findViewById(R.id.tv_dialog_no);
			TextView fontOk=(TextView) fontWin.findViewById(R.id.tv_dialog_ok);
			final SeekBar sb=(SeekBar) fontWin.findViewById(R.id.sb_ph);
			int savedSize= Shared.readInt(getApplicationContext(), "size");//读取保存的字体大小值
			// 0 is taken as nothing saved, so the field default of 14 is used.
			if(savedSize!=0){
				sb.setProgress(savedSize);//设置滑动条的值
			}else{
				sb.setProgress(size);
			}
			sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Changes are previewed live; OK keeps the new size and cancel restores the
					// previous one.
					tvContent.setTextSize(progress);//设置文本的大小
				}
			});		
			fontOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The size is kept only in this field, so it is lost when the activity is
					// destroyed.
					size=sb.getProgress();//获取滑动条的值
					fontDialog.dismiss();//关闭对话框
				}
			});
			fontClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tvContent.setTextSize(size);//如果点击取消则恢复字体大小
					fontDialog.dismiss();
				}
			});
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_head_right:
			SharesUtil.getInstance().showShare(getApplicationContext(), tvContent.getText().toString(), getString(R.string.app_name), null);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Speech must be released here, or reading would go on after the page is closed.
		SpeekUtil.getInstance(getApplicationContext()).destroy();//停止说话，释放语音对象，清空内存，防止内存泄露
	}
}
