package com.renravik.ehuatuodoc.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.photo.GridTextViewAdapter;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索疾病
 */
public class SearchDiseaseActivity extends BaseActivity{

	@ViewInject(R.id.tv_head_title)
	private TextView tvTitle;
	@ViewInject(R.id.gridView_asd)
	private MyGridView gridView;
	@ViewInject(R.id.et_sd_et)
	private EditText et;
	@ViewInject(R.id.et_sd_search)
	private TextView tvSearch;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_disease);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText(R.string.search_disease);
		tvSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=et.getText().toString().trim();
				// Input that is empty after trimming does not open the detail page.
				if(TextUtils.isEmpty(str)){
					showShortToast("请输入疾病名称！");
				}else{
					Intent intent=new Intent(getApplicationContext(),DiseaseDetailsActivity.class);
					intent.putExtra("keyword", str);
					startActivity(intent);
					// The box is cleared after the detail page is launched, so returning to this
					// page shows an empty field.
					et.setText(null);//清空
				}
			}
		});
		// Fixed list of suggested terms; it is final so the click listener can index into it.
		final List<String> textList=new ArrayList<String>();
		textList.add("感冒");
		textList.add("急性鼻炎");
		textList.add("哮喘");
		textList.add("前列腺炎");
		textList.add("恶性淋巴瘤");
		textList.add("肾结石");
		textList.add("盆腔炎");
		textList.add("宫颈糜烂");
		textList.add("脑膜炎");
		textList.add("腹泻");
		GridTextViewAdapter adapter=new GridTextViewAdapter(getApplicationContext(),textList);
		gridView.setAdapter(adapter);//gridVIew中应用自己定义的适配器
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getApplicationContext(),DiseaseDetailsActivity.class);
				// The position matches the list order, so the term tapped is sent as the keyword.
				intent.putExtra("keyword", textList.get(position));
				startActivity(intent);
			}
		});
		linBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();//关闭 回到上一界面
			}
		});
	}
}
