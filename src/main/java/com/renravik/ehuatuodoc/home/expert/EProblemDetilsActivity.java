/*
 * Shows a paid question's details and the users who viewed it, and decides where the view-answer
 * button leads. initView fills in the content, payer count, total money and images from the
 * ExpertAdviceAskList in the extras, then posts its AdviceID with request code 1. The handler's
 * case 1 builds the viewer list for the horizontal strip. The view-answer button posts the user,
 * advice and expert IDs with code 2, and case 2 forwards the same ea in the bundle to
 * FinancedActivity or ReplyDetailsActivity depending on Status. loadView comes before each post,
 * and the handler calls endView on every message.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.expert.ScannedListAdapter;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.entity.expert.ExpertInfo;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.view.HorizontalListView;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 有问题与我悬赏
 */
public class EProblemDetilsActivity extends BaseActivity{
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.aed_listview)
	private HorizontalListView listView;
	@ViewInject(R.id.tv_head_title)
	private TextView tvHead;
	@ViewInject(R.id.tv_aed_content)
	private TextView tvContent;
	@ViewInject(R.id.gridView_aed)
	private MyGridView gridView;
	@ViewInject(R.id.tv_aed_money)
	private TextView tvMoney;
	@ViewInject(R.id.tv_aed_num)
	private TextView tvNum;
	@ViewInject(R.id.tv_aed_look)
	private TextView tvLook;
	
	/**
	 * ea is set in initView and read again later by the image click listener and the view-answer
	 * button.
	 */
	private ExpertAdviceAskList ea;
	/**
	 * The list is rebuilt from scratch on each code-1 response.
	 */
	private List<ExpertInfo> list;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// msg.what is the request code given with the post: 1 for the viewer list, 2 for the
		// answer check.
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:					
				// For either code, network-failure text is shown as a toast instead of being
				// parsed.
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("Status") == 200){
							list = new ArrayList<ExpertInfo>();
							JSONArray ja = new JSONArray(json.getString("DataList"));
							int len = ja.length();
							for(int i = 0; i < len; i++){
								JSONObject o = ja.getJSONObject(i);
								ExpertInfo e = new ExpertInfo();
								// Maps server keys to ExpertInfo: HeadPic to head photo, RealName
								// to name, WorkUnit to workplace, SectionOffice to branch. A
								// missing key throws and abandons the whole list.
								e.setHeadPhoto(o.getString("HeadPic"));
								e.setName(o.getString("RealName"));
								e.setTitle(o.getString("Title"));
								e.setWorkplace(o.getString("WorkUnit"));
								e.setBranch(o.getString("SectionOffice"));
								list.add(e);
							}
							// The adapter is set even for an empty list, but the strip is made
							// visible only when at least one viewer came back.
							ScannedListAdapter adapter = new ScannedListAdapter(getApplicationContext(), list);
							listView.setAdapter(adapter);
							if(list.size() > 0){
								listView.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else showShortToast(message);
				
				break;
			case 2:					
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						// ea is put into the launching intent's bundle before branching, so both
						// target activities receive it.
						bundle.putSerializable("ea", ea);
						// Status 300 opens FinancedActivity with type 1 and 200 opens
						// ReplyDetailsActivity; any other status does nothing beyond ending the
						// loading state.
						if(json.getInt("Status") == 300 ){
							bundle.putInt("type",1);
							startActivity(FinancedActivity.class, bundle);
						}else if(json.getInt("Status") == 200){
							startActivity(ReplyDetailsActivity.class, bundle);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else showShortToast(message);
				
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_eproblem_details);
		
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
		bundle = getIntent().getExtras();
		if(bundle != null){
			ea = (ExpertAdviceAskList) bundle.getSerializable("ea");
			if(ea != null){
				tvHead.setText(R.string.epd_details);
				tvContent.setText(ea.getAskContent());
				// The payer count gets a 人 suffix and the sum a ¥ prefix; for example, 3 and 20
				// show as "3人" and "¥20".
				tvNum.setText(ea.getPayNumber()+"人");
				tvMoney.setText("¥"+ea.getSumMoney());
				// The grid is shown only when the question has at least one image; otherwise it is
				// collapsed with GONE.
				if(ea.getAskImages().size() > 0){
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(new NetGridImageAdapter(getApplicationContext(), ea.getAskImages()));
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getApplicationContext(), NetBigPhotoActivity.class);
							intent.putExtra("ID", position);
							// Image paths from ea are passed unchanged, serialized to JSON,
							// together with the tapped position.
							intent.putExtra("imgList", HuaApplication.gson.toJson(ea.getAskImages()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
				}else gridView.setVisibility(View.GONE);
				loadView();
				Expert expert = new Expert();
				// Only AdviceID is set on the request body for the viewer list.
				expert.setAdviceID(ea.getAdviceID());
				params = new RequestParams();
				params.setContentType("application/json");
				try {
					params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert),"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 1 sends the response to the handler's viewer-list branch.
				ClientHttp.getInstance().post("http://api.example/groupapi/Browse/UserList?format=json", params, handler, 1);
			}
		}
		tvLook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadView();
				Expert expert = new Expert();
				// Each tap builds a fresh request: the current user as AuthorID, the question's
				// AdviceID, and the question's ExpertID as AdvicerID.
				expert.setAuthorID(Long.parseLong(HuaApplication.user.getAuthorID()));
				expert.setAdviceID(ea.getAdviceID());
				expert.setAdvicerID(ea.getExpertID());
				params = new RequestParams();
				params.setContentType("application/json");
				try {
					params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert),"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 2 routes the reply to the branch that picks the next screen by Status.
				ClientHttp.getInstance().post("http://api.example/groupapi/Expert/Answe?format=json", params, handler, 2);
			}
		});
		linBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
			
}
