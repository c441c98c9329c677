package com.renravik.ehuatuodoc.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.photo.GridTextViewAdapter;
import com.renravik.ehuatuodoc.utils.MyThreadPool;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索药品
 */
public class SearchDrugActivity extends BaseActivity{

	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.et_sd_et)
	private AutoCompleteTextView et;
	@ViewInject(R.id.gridView_asd)
	private MyGridView gridView;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	/**
	 * Maps each drug name to its id. Duplicate names keep the id that came last.
	 */
	private Map<String, String> map=new HashMap<String, String>();//存数据源
	private List<String> listString=new ArrayList<String>();//装要显示的数据
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Message 1 is sent by search() with its own reply as obj. The fixed failure text marks
			// a null response.
			if(msg.what==1){
				String message=(String) msg.obj;
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						// Cleared before parsing so results from an earlier query never mix with
						// the new ones. A failed parse leaves the list empty.
						listString.clear();//每次执行之前都要清空要显示的数据
						JSONObject json=new JSONObject(message);
						if(json.getString("errMsg").equals("success")){
							JSONObject retJson=new JSONObject(json.getString("retData"));
							JSONArray myJson=new JSONArray(retJson.getString("data"));
							for(int i=0;i<myJson.length();i++){
								JSONObject item=myJson.getJSONObject(i);
								map.put(item.getString("dsName"), item.getString("drugId"));//药品名对应药品id
								listString.add(item.getString("dsName"));//把药品名添加到要显示的数据中
							}
						}
						// A new adapter is built for every response. The item listener finds the
						// id by the name shown, through map.
						ArrayAdapter<String> aAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.drug_item,listString);
						et.setAdapter(aAdapter);
						aAdapter.notifyDataSetChanged();//通知适配器刷新数据
						et.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent=new Intent(getApplicationContext(),DrugDetailsActivity.class);
								intent.putExtra("id", map.get((String) parent.getItemAtPosition(position)));
								startActivity(intent);
								// Clearing the box fires onTextChanged again, so one more search
								// runs with an empty keyword.
								et.setText(null);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showShortToast(message);
				}			
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_drug);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText(R.string.search_drug);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit starts a request, so several replies can arrive in any order, and the
				// last one to arrive is what is shown.
				search(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		final List<String> textList=new ArrayList<String>();
		textList.add("白加黑");
		textList.add("前列腺");
		textList.add("健胃消食");
		textList.add("八珍膏");
		textList.add("板蓝根胶囊");
		textList.add("参苓白术");
		textList.add("心莲胶囊");
		textList.add("当归红枣");
		GridTextViewAdapter adapter=new GridTextViewAdapter(getApplicationContext(),textList);
		gridView.setAdapter(adapter);//gridVIew中应用自己定义的适配器
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text also fires the watcher, so this tap searches twice for the same
				// term.
				et.setText(textList.get(position));
				search(textList.get(position));
			}
		});
		linBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();//关闭 回到上一界面
			}
		});
	}
	/**
	 * 搜索
	 * @param keyWords
	 */
	private void search(final String keyWords) {
		MyThreadPool.getInstance().submit(new Runnable() {			
			@Override
			public void run() {
				try {
					// Only the first page of at most 40 results is requested. The keyword is
					// URL-encoded as UTF-8.
					String message = ClientHttp.getInstance().request("http://apis.baidu.com/medlive/drugs/drugapi",
							"type=list&key="+URLEncoder.encode(keyWords, "UTF-8")+"&page=1&pagesize=40");
					// A null response is turned into the failure text, so the handler shows a
					// toast instead of parsing.
					if (message == null) {
						message = "操作失败，请检查网络配置！";
					}
					handler.obtainMessage(1, message).sendToTarget();
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, no message is sent and the suggestions stay as they were.
					e.printStackTrace();
				}							
			}
		});
	}
}
