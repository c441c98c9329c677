/*
 * Shows one expert's profile from the DoctorExpert passed in the extras under "de". Name, title,
 * workplace, branch, skills and photo fill in at once. The introduction text comes from a separate
 * request, and the Handler writes its reply into the content view. The question button opens
 * AddProblemActivity with the expert's ID as a string.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import org.json.JSONObject;

/**
 * 专家详情：资料、擅长、简介，向专家提问
 */
public class ExpertDetailsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_expert_head)
	private ImageView imgHead;
	@ViewInject(R.id.tv_expert_name)
	private TextView tvName;
	@ViewInject(R.id.tv_expert_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_expert_hospital)
	private TextView tvHospital;
	@ViewInject(R.id.tv_expert_family)
	private TextView tvFamily;
	@ViewInject(R.id.tv_expert_advantage)
	private TextView tvAdvantage;
	@ViewInject(R.id.tv_expert_content)
	private TextView tvContent;
	@ViewInject(R.id.tv_expert_question)
	private TextView tvQuestion;
	/**
	 * Set only when extras exist. The question button reads it, so this screen expects to be
	 * opened with "de".
	 */
	private DoctorExpert de;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			// Anything other than the fixed network failure text is parsed as JSON. A code of 1
			// carries msg as a nested JSON string, whose Remark becomes the introduction.
			if (!message.equals("操作失败，请检查网络配置！")) {
				try {
					JSONObject json = new JSONObject(message);
					// Other codes leave the introduction view as the layout set it and show no
					// message.
					if (json.getInt("code") == 1) {
						tvContent.setText(new JSONObject(json.getString("msg")).getString("Remark"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showShortToast(message);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expert_detail);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.experts);
		linBack.setOnClickListener(this);
		tvQuestion.setOnClickListener(this);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			de = (DoctorExpert) bundle.getSerializable("de");
			tvName.setText(de.getName());
			tvTitle.setText(de.getTitle());
			tvHospital.setText(de.getWorkplace());
			tvFamily.setText(de.getBranch());
			tvAdvantage.setText(de.getSkilled());
			// The photo loads asynchronously through the shared image loader with the shared
			// options.
			HuaApplication.imageLoader.displayImage(de.getHeadPhoto(), new ImageViewAware(imgHead), HuaApplication.options);
			// 专家简介
			params = new RequestParams();
			params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
			// The expert's numeric ID is sent as text in the AuthorID field, together with the
			// current user's site ID.
			params.addBodyParameter("AuthorID", String.valueOf(de.getExpertID()));
			ClientHttp.getInstance().post("http://api.example/Common/App/GetAuthorDetailInfo", params, handler, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_expert_question:
			bundle = new Bundle();
			// Sent as a string, so the receiving screen must read it with getString.
			bundle.putString("ExpertID", String.valueOf(de.getExpertID()));
			startActivity(AddProblemActivity.class, bundle);
			break;
		}
	}
}
