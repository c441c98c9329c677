/*
 * Shows the signed-in user's points total and photo, and links to two further screens. onCreate
 * registers the activity with HuaApplication, sets the layout and then calls initView, which must
 * come after setContentView because ViewUtils.inject looks up the annotated views in that layout.
 * Clicks on the rule row, the details row and the back button all arrive in one onClick, which
 * switches on the view id.
 */
package com.renravik.ehuatuodoc.me;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.me.UserData;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

/**
 * 积分
 * 
 */
public class PointsActivity extends BaseActivity implements OnClickListener{
	
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_ap_userpic) //头像
	private RoundImageView imgPhoto;
	@ViewInject(R.id.rel_ap_rule) //规则
	private RelativeLayout relRule;
	@ViewInject(R.id.rel_ap_details) //明细
	private RelativeLayout relDetails;
	@ViewInject(R.id.img_back) //返回
	private LinearLayout linback;
	@ViewInject(R.id.tv_TotalPoints)//积分
	private TextView tvPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_points);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.user_integral); //标题
		
		linback.setOnClickListener(this); //返回
		relRule.setOnClickListener(this); //规则
		relDetails.setOnClickListener(this); //明细
		
		// The total and the photo are filled only when Shared returns stored user data; otherwise
		// the layout's defaults stay. The total is the user's points with 学米 appended, so 120
		// gives "120学米".
		UserData userData = Shared.getUserData(getApplicationContext());
		if(userData != null){
			tvPoints.setText(HuaApplication.user.getPoints()+"学米"); //当前积分
			
			HuaApplication.imageLoader.displayImage(userData.getAuthorPhoto(), new ImageViewAware(imgPhoto), HuaApplication.options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rel_ap_rule:
				// The rule page gets the inherited bundle with "type" set to 10. The details row
				// passes the same bundle on, so after a rule click it still carries that key.
				bundle.putInt("type", 10);
				startActivity(BaseWebViewActivity.class, bundle); //规则
				break;
			case R.id.rel_ap_details:
				startActivity(PointsDetailsActivity.class, bundle);//明细
				break;
			case R.id.img_back:
				finish();//返回
				break;
		}
	}
}
