package com.renravik.ehuatuodoc.news;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.MainActivity;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

public class NewsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.img_back) private LinearLayout imgback;
	@ViewInject(R.id.tv_head_title) private TextView headtitle;

	@ViewInject(R.id.rel_news_learn) private RelativeLayout rellearn;
	@ViewInject(R.id.rel_news_expert) private RelativeLayout relexpert;
	@ViewInject(R.id.rel_news_friend) private RelativeLayout relfriend;
	@ViewInject(R.id.rel_news_meeting) private RelativeLayout relMetting;
	@ViewInject(R.id.rel_news_hot) private RelativeLayout relHot;
	@ViewInject(R.id.rel_news_list) private RelativeLayout relList;
	@ViewInject(R.id.rel_news_article) private RelativeLayout relArticle;
	@ViewInject(R.id.rel_news_copies) private RelativeLayout relCopies;

	@ViewInject(R.id.img_news_learnversion) private ImageView imgLearn;
	@ViewInject(R.id.img_news_expertversion) private ImageView imgExpert;
	@ViewInject(R.id.img_news_friendversion) private ImageView imgFriend;
	@ViewInject(R.id.img_news_meetingversion) private ImageView imgMeeting;
	@ViewInject(R.id.img_news_articleversion) private ImageView imgArticle;
	@ViewInject(R.id.img_news_copiesversion) private ImageView imgCopies;

	@ViewInject(R.id.tv_new_learnversion) private TextView tvLearn;
	@ViewInject(R.id.tv_new_expertversion) private TextView tvExpert;
	@ViewInject(R.id.tv_new_friendversion) private TextView tvFriend;
	@ViewInject(R.id.tv_new_meetingversion) private TextView tvMeeting;
	@ViewInject(R.id.tv_new_articleversion) private TextView tvArticle;
	@ViewInject(R.id.tv_new_copiesversion) private TextView tvCopies;
	
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		userId = HuaApplication.user.getAuthorID();
		headtitle.setText(R.string.basenews);
		imgback.setVisibility(View.GONE);
		
		rellearn.setOnClickListener(this);
		relexpert.setOnClickListener(this);
		relfriend.setOnClickListener(this);
		relMetting.setOnClickListener(this);
		relHot.setOnClickListener(this);
		relList.setOnClickListener(this);
		relArticle.setOnClickListener(this);
		relCopies.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_news_learn: //病例更新
			bundle.putInt("type", 1);
			startActivity(NewsDetailActivity.class, bundle);
			Shared.writeInt(getApplicationContext(), userId+"case", 0);
			Shared.writeInt(getApplicationContext(), userId+"question", 0);
			break;
		case R.id.rel_news_expert: // 专家团队/会诊申请
			if (HuaApplication.user.getGroupID().equals("3")) {
				bundle.putInt("type", 3);
			} else {
				bundle.putInt("type", 4);
			}
			
			startActivity(NewsDetailActivity.class, bundle);
			Shared.writeInt(getApplicationContext(), userId+"expert", 0);
			Shared.writeInt(getApplicationContext(), userId+"reply", 0);
			break;
		case R.id.rel_news_friend: // 好友会诊/邀请
			bundle.putInt("type", 5);
			startActivity(NewsDetailActivity.class, bundle);
			Shared.writeInt(getApplicationContext(), userId+"addfriend", 0);
			break;
		case R.id.rel_news_article: // 被采纳邀请
			bundle.putInt("type", 6);
			startActivity(NewsDetailActivity.class, bundle);
			Shared.writeInt(getApplicationContext(), userId+"article", 0);
			break;
		case R.id.rel_news_meeting: // 会诊申请
			startActivity(MeetingActivity.class, bundle);
			Shared.writeInt(getApplicationContext(), userId+"meeting", 0);
			break;
		case R.id.rel_news_hot: // 热点快讯
			bundle.putInt("type", 12);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.rel_news_list: // 杂志目录
			bundle.putInt("type", 13);
			startActivity(BaseWebViewActivity.class, bundle);
			break;
		case R.id.rel_news_copies: // 投稿审批
			startActivity(CopiesStatusActivity.class, bundle);
			Shared.writeInt(getApplicationContext(), userId+"copies", 0);
			break;
		default:
			break;
		}
	}

	@Override protected void onResume() {
		int casevalue;
		int questionvalue;
		int expertvalue;
		int replyvalue;
		int friendvalue;
		int meetingvalue;
		int articlevalue;
		int copiesvalue;
		int reviewed;
		if (Shared.readInt(getApplicationContext(), userId+"case") == null) {
			casevalue = 0;
		} else {
			casevalue = Shared.readInt(getApplicationContext(), userId+"case");
		}
		if (Shared.readInt(getApplicationContext(), userId+"question") == null) {
			questionvalue = 0;
		} else {
			questionvalue = Shared.readInt(getApplicationContext(), userId+"question");
		}
		if (Shared.readInt(getApplicationContext(), userId+"expert") == null) {
			expertvalue = 0;
		} else {
			expertvalue = Shared.readInt(getApplicationContext(), userId+"expert");
		}
		if (Shared.readInt(getApplicationContext(), userId+"reply") == null) {
			replyvalue = 0;
		} else {
			replyvalue = Shared.readInt(getApplicationContext(), userId+"reply");
		}
		if (Shared.readInt(getApplicationContext(), userId+"addfriend") == null) {
			friendvalue = 0;
		} else {
			friendvalue = Shared.readInt(getApplicationContext(), userId+"addfriend");
		}
		if (Shared.readInt(getApplicationContext(), userId+"meeting") == null) {
			meetingvalue = 0;
		} else {
			meetingvalue = Shared.readInt(getApplicationContext(), userId+"meeting");
		}
		if (Shared.readInt(getApplicationContext(), userId+"article") == null) {
			articlevalue = 0;
		} else {
			articlevalue = Shared.readInt(getApplicationContext(), userId+"article");
		}
		if (Shared.readInt(getApplicationContext(), userId+"copies") == null) {
			copiesvalue = 0;
		} else {
			copiesvalue = Shared.readInt(getApplicationContext(), userId+"copies");
		}
		if (Shared.readInt(getApplicationContext(), userId+"reviewed") == null) {
			reviewed = 0;
		} else {
			reviewed = Shared.readInt(getApplicationContext(), userId+"reviewed");
		}

		if (casevalue + questionvalue > 0) {
			imgLearn.setVisibility(View.VISIBLE);
			tvLearn.setText(String.valueOf(casevalue + questionvalue));
		} else {
			imgLearn.setVisibility(View.GONE);
		}
		if (expertvalue + replyvalue > 0) {
			imgExpert.setVisibility(View.VISIBLE);
			tvExpert.setText(String.valueOf(expertvalue + replyvalue));
		} else {
			imgExpert.setVisibility(View.GONE);
		}
		if (friendvalue > 0) {
			imgFriend.setVisibility(View.VISIBLE);
			tvFriend.setText(String.valueOf(friendvalue));
		} else {
			imgFriend.setVisibility(View.GONE);
		}
		if (meetingvalue > 0) {
			imgMeeting.setVisibility(View.VISIBLE);
			tvMeeting.setText(String.valueOf(meetingvalue));
		} else {
			imgMeeting.setVisibility(View.GONE);
		}
		if (articlevalue > 0) {
			imgArticle.setVisibility(View.VISIBLE);
			tvArticle.setText(String.valueOf(articlevalue));
		} else {
			imgArticle.setVisibility(View.GONE);
		}
		if (copiesvalue > 0) {
			imgCopies.setVisibility(View.VISIBLE);
			tvCopies.setText(String.valueOf(copiesvalue));
		} else {
			imgCopies.setVisibility(View.GONE);
		}
		if (casevalue + questionvalue + expertvalue + replyvalue + friendvalue
				+ meetingvalue + articlevalue + copiesvalue + reviewed > 0) {
			MainActivity.main.newsred.setVisibility(View.VISIBLE);
			MainActivity.main.newNum.setVisibility(View.VISIBLE);
			MainActivity.main.newNum.setText(String
					.valueOf(casevalue + questionvalue + expertvalue
							+ replyvalue + friendvalue + meetingvalue 
							+ articlevalue + copiesvalue +reviewed));
		} else {
			MainActivity.main.newsred.setVisibility(View.GONE);
			MainActivity.main.newNum.setVisibility(View.GONE);
		}
		super.onResume();
	}

}
