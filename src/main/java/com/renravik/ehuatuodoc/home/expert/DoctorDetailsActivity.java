/*
 * Shows one doctor's profile and that doctor's first question to the signed-in user. initView
 * reads a DoctorExpert from the launching intent's extras and posts a JSON Expert query with
 * request code 1. The handler then fills in the name, hospital, head photo, question text and
 * image grid from the response. The shown question's AdviceID is kept as the tag of the name view,
 * and the reply button later reads it to open AddReplyActivity. loadView and endView bracket the
 * request, and the scroll view becomes visible only after a successful parse.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生详情
 */
public class DoctorDetailsActivity extends BaseActivity{

	/**
	 * The view fields below are bound by ViewUtils.inject in initView, so they are null until
	 * initView runs.
	 */
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title)
	private TextView title;
	@ViewInject(R.id.img_doctor_head)
	private RoundImageView headimg;
	@ViewInject(R.id.tv_doctor_name)
	private TextView tvName;
	@ViewInject(R.id.tv_doctor_hospital)
	private TextView tvHospital;
	@ViewInject(R.id.tv_doctor_content)
	private TextView tvContent;
	@ViewInject(R.id.grid_doctorImg)
	private MyGridView gridView;
	@ViewInject(R.id.tv_doctor_answer)
	private TextView tvAnswer;
	@ViewInject(R.id.sc_doctor)
	private ScrollView scDoctor;
	
	/**
	 * Handles the result of the post in initView on the main thread; msg.what carries the request
	 * code 1 passed with that post.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// endView runs before any parsing, so the loading state started by loadView ends
			// whether or not the response parses.
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:			
				// A reply equal to this network-failure text is shown as a toast instead of being
				// parsed as JSON.
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("Status") == 200){
							// DoctorInfo arrives as a string field, so it is parsed again as its
							// own JSON object.
							JSONObject doctorInfo = new JSONObject(json.getString("DoctorInfo"));
							tvName.setText(doctorInfo.getString("Name"));
							tvHospital.setText(doctorInfo.getString("Workplace"));
							if(!TextUtils.isEmpty(doctorInfo.getString("HeadPhoto"))){
								// HeadPhoto is a path appended to the API host; an empty path
								// leaves the current head image as it is.
								HuaApplication.imageLoader.displayImage("http://api.example"+doctorInfo.getString("HeadPhoto"), new ImageViewAware(headimg), HuaApplication.options);
							}
							JSONArray ja = new JSONArray(json.getString("DataList"));
							// The loop reads only index 0 of DataList; an empty array makes
							// getJSONObject throw, the catch prints the error and the scroll view
							// stays hidden.
							for(int i = 0; i < 1; i++){
								JSONObject o = ja.getJSONObject(i);
								// The AdviceID stored as the name view's tag is the key the reply
								// button sends on.
								tvName.setTag(o.getInt("AdviceID"));
								tvContent.setText(o.getString("AskContent"));
								JSONArray array = o.getJSONArray("AskImages");
								final List<String> imgList = new ArrayList<String>();
								for(int k = 0; k < array.length(); k++){
									// Each image path gets the host prefix; imgList is final so
									// the click listener can serialize this same list.
									imgList.add("http://api.example"+array.getString(k));
								}
								NetGridImageAdapter imgAdapter = new NetGridImageAdapter(getApplicationContext(), imgList);
								gridView.setAdapter(imgAdapter);
								gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent intent = new Intent(getApplicationContext(), NetBigPhotoActivity.class);
										// NetBigPhotoActivity receives the tapped position as "ID"
										// and the whole list as a JSON string under "imgList".
										intent.putExtra("ID", position);
										intent.putExtra("imgList", HuaApplication.gson.toJson(imgList));
										startActivity(intent);
									}
								});
							}
							// This line is reached only when every field above parsed, so a
							// failure partway leaves some views filled but the page hidden.
							scDoctor.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else showShortToast(message);
				
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_doctor_detail);
		
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
		title.setText("医生信息");
		// Without extras or a "de" entry no request is sent, and only the back and reply listeners
		// are set.
		bundle = getIntent().getExtras();
		if(bundle != null){
			DoctorExpert de = (DoctorExpert) bundle.getSerializable("de");
			if(de != null){
				loadView();
				Expert expert = new Expert();
				// The request body holds a fixed journal ID, the signed-in user's AuthorID as
				// ExpertID, the viewed doctor's ExpertID as AuthorID, and an advice count of 1.
				expert.setJournalID(Long.parseLong("201607080003"));
				expert.setExpertID(Long.parseLong(HuaApplication.user.getAuthorID()));
				expert.setAuthorID(de.getExpertID());
				expert.setAdviceCount(1);
				params = new RequestParams();
				params.setContentType("application/json");
				try {
					// If building the body fails, the error is printed and the post is still sent.
					params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert),"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Request code 1 routes the reply to case 1 of handler.
				ClientHttp.getInstance().post("http://api.example/groupapi/group/advice/askerinfo?format=json", params, handler, 1);
			}
		}
		imgback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvAnswer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AddReplyActivity.class);
				// Reads the tag set in handler; AddReplyActivity receives the AdviceID as a string
				// extra.
				intent.putExtra("AdviceID", tvName.getTag().toString());
				startActivity(intent);
			}
		});
	}

}
