/*
 * Shows a list of service categories loaded from one of two endpoints, chosen by the integer
 * "type" extra, and opens the next screen for the tapped row. initView sends the request, and a
 * shared Handler parses the reply: message 1 expects a code/msg JSON whose msg is a Gson list,
 * while any other code expects a Status/DataList JSON built item by item. Each branch sets its own
 * adapter and click listener over the list field, and the screen a click opens differs by branch.
 */
package com.renravik.ehuatuodoc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.adapter.servicetype.ServiceTypeAdapter;
import com.renravik.ehuatuodoc.entity.ServiceType;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.home.expert.ExpertActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTypeActivity extends BaseActivity {

	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.list_serviceType)
	private ListView listview;
	@ViewInject(R.id.tv_ast_title)
	private TextView tvHint;
	/**
	 * Stays 0 when the activity starts without extras, which selects the category-list request.
	 */
	private int type;
	private List<ServiceType> list = new ArrayList<ServiceType>();
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Hides the loading view for every message before any check, so it is dismissed even
			// when parsing fails.
			endView();
			message = msg.obj.toString();
			if(msg.what == 1){
				if(!message.equals("操作失败，请检查网络配置！")){
					try{
						JSONObject json = new JSONObject(message);
						if(json.getInt("code") == 1){
							// Replaces the list field, which the click listener reads by position,
							// so the rows and the lookup stay aligned.
							list = HuaApplication.gson.fromJson(json.getString("msg"), 
									new TypeToken<List<ServiceType>>(){}.getType());
							listview.setAdapter(new ServiceTypeAdapter(getApplicationContext(),list));
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									ServiceType serviceType = list.get(position);
									if(serviceType != null){
										// 无附加参数启动时 bundle 为空
										if(bundle == null){
											bundle = new Bundle();
										}
										// Reuses the incoming extras when present, so their keys
										// travel along with serviceType to RecordsActivity.
										bundle.putSerializable("serviceType", serviceType);
										startActivity(RecordsActivity.class, bundle);
									}
								}
							});
						}else{
							showShortToast(json.getString("msg"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					showShortToast("操作失败，请检查网络配置！");
				}
			}else{
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						// A Status other than 200 shows nothing and leaves the list as it was.
						if(json.getInt("Status") == 200){
							JSONArray jsonArray = new JSONArray(json.getString("DataList"));
							int len = jsonArray.length();
							for(int i=0;i<len;i++){
								JSONObject item = jsonArray.getJSONObject(i);
								ServiceType serviceType = new ServiceType();
								serviceType.setGroupID(item.getInt("GroupID"));
								serviceType.setChannelName(item.getString("Name"));
								// Items are appended rather than replacing the list, so a repeated
								// reply would add duplicate rows.
								list.add(serviceType);
							}
							listview.setAdapter(new ServiceTypeAdapter(getApplicationContext(),list));
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									ServiceType serviceType = list.get(position);
									// The chosen GroupID is handed on through Shared as a string
									// under groupId, not in the bundle; ExpertActivity receives
									// only the incoming extras.
									Shared.writeString(getApplicationContext(), "groupId", String.valueOf(serviceType.getGroupID()));
									startActivity(ExpertActivity.class, bundle);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showShortToast("操作失败，请检查网络配置！");
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_type);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView(){
		ViewUtils.inject(this);
		tvTitle.setText(R.string.subject_class);
		bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("type");
		}
		loadView();
		// Type 0 uses a plain GET answered as message 1; any other type posts a JSON-serialized
		// Expert with ISPertinence 1, answered as message 2.
		if(type == 0){
			ClientHttp.getInstance().get("http://api.clinic-app.example/App/GetSiteClassList", handler, 1);
		}else{
			tvHint.setVisibility(View.GONE);
			Expert expert = new Expert();
			expert.setISPertinence(1);
			expert.setJournalID(Long.parseLong("000000000000"));
			params = new RequestParams();
			params.setContentType("application/json");
			try {
				params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert),"UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ClientHttp.getInstance().post("http://api.clinic-app.example/groupapi/expert/groupinfo?format=json", params, handler, 2);
		}
		linBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
