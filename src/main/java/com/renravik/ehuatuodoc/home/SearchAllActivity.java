/*
 * Provides a search screen where the user picks a category from a popup list, then either types a
 * keyword or taps one of a fixed grid of suggested terms. Both paths put the chosen category index
 * as "type" and the keyword into the bundle. They then open BaseWebViewActivity when the index is
 * 0 and DoctorExpertActivity otherwise. The category index set by the popup listener in onClick is
 * the state both paths read. The search button doubles as a cancel button while the keyword field
 * is empty.
 */
package com.renravik.ehuatuodoc.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.me.PopupWindowAdapter;
import com.renravik.ehuatuodoc.photo.GridTextViewAdapter;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.lin_asa)
	private LinearLayout lin;
	@ViewInject(R.id.et_sd_et)
	private EditText etKeyWord;
	@ViewInject(R.id.tv_sd_search)
	private TextView tvSearch;
	@ViewInject(R.id.gridView_asa)
	private MyGridView gridView;
	@ViewInject(R.id.tv_asa_keyword)
	private TextView tvType;
	private List<String> list;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_all);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}
	private void initView() {
		ViewUtils.inject(this);
		lin.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		// One bundle is reused for every launch; each launch writes both keys again, so the
		// previous keyword is always overwritten.
		bundle = new Bundle();
		final List<String> textList=new ArrayList<String>();
		textList.add("医学");
		textList.add("病例");
		textList.add("学生");
		textList.add("心血管");
		textList.add("医学会");
		textList.add("临床实践");
		textList.add("论坛");
		textList.add("期刊");
		textList.add("心脑医学");
		textList.add("生物");
		textList.add("医学");
		gridView.setAdapter(new GridTextViewAdapter(getApplicationContext(), textList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				bundle.putInt("type", type);
				bundle.putString("keyword", textList.get(position));
				// type stays 0 until a popup item is chosen, so a grid tap before any choice opens
				// the web view with the first category.
				if(type==0){
					startActivity(BaseWebViewActivity.class, bundle);
				}else{
					startActivity(DoctorExpertActivity.class, bundle);
				}
			}
			
		});
		etKeyWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The label switches on every edit; onClick later decides by this label whether to
				// search or close the screen.
				if(s.length()>0){
					tvSearch.setText(R.string.search);
				}else{
					tvSearch.setText(cn.sharesdk.onekeyshare.R.string.cancel);
				}
				
			}
		});
		// The order matters: popup positions 0, 1 and 2 become type, where 0 drives the web view
		// and 1 and 2 share the doctor screen.
		list=new ArrayList<String>();
		list.add("文章");
		list.add("医生");
		list.add("专家");
		tvType.setText(list.get(0));
		
	}
	@SuppressLint("ResourceAsColor") @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lin_asa:
			// A fresh ListView and adapter are built each time the category row is tapped, and
			// then shown through dropDownPopupWindow with the given offsets.
			final ListView listView = new ListView(getApplicationContext());
			final PopupWindowAdapter adapter = new PopupWindowAdapter(getApplicationContext(), list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TextView tv = (TextView) view.findViewById(R.id.tv_qci_name);
					tvType.setText(tv.getText().toString().trim());
					// The position is stored directly as type. For example, tapping the second row
					// sets type 1, which changes the hint and later routes searches to
					// DoctorExpertActivity.
					type=position;
					if(type==1||type==2){
						etKeyWord.setHint("请输入科室名称！");
					}else{
						etKeyWord.setHint("请输入要搜索的关键字！");
					}
					mPopuwindow.dismiss();
				}
			});
			dropDownPopupWindow(lin, -20,-10, listView, 200);
			break;
		case R.id.tv_sd_search:
			// This compares the label against the literal text rather than the resource, so the
			// search runs only if the label reads exactly "搜索". Any other label, such as the
			// cancel text shown for empty input, finishes the activity.
			if(tvSearch.getText().toString().trim().equals("搜索")){
				bundle.putInt("type", type);
				bundle.putString("keyword", etKeyWord.getText().toString().trim());
				if(type==0){
					startActivity(BaseWebViewActivity.class, bundle);
				}else{
					startActivity(DoctorExpertActivity.class, bundle);
				}
				// Clearing the field fires afterTextChanged with length 0, which puts the button
				// back to its cancel label.
				etKeyWord.setText(null);
			}else{
				finish();
			}
			break;
		}
		
	}

}
