/*
 * Shows an article detail screen with a title bar, praise, comment and forward buttons, and a
 * comment list. initView injects the views and sets this activity as the click listener for four
 * of them. onClick then switches on the view id, and only the back button has a case that acts.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.learn.CommentsAdapter;
import com.renravik.ehuatuodoc.view.CustomListView;
import com.dornetia.zgxh.R;

/**
 * 学习成才===文章详情
 */
public class ArticleDetailsActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.img_back)
    private LinearLayout linBack;
    @ViewInject(R.id.tv_head_title)
    private TextView headtitle;
    @ViewInject(R.id.tv_head_right)
    private TextView tvRight;
    @ViewInject(R.id.tv_aad_praise)
    private TextView tvPraise;
    @ViewInject(R.id.tv_aad_comment)
    private TextView tvComment;
    @ViewInject(R.id.tv_aad_transmit)
    private TextView tvTransmit;

    @ViewInject(R.id.list_aad)
    private CustomListView listView;
    /**
     * Declared for the comment list but not created or attached in this code.
     */
    private CommentsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_details);
        HuaApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        // The injected fields below are null until this call has run.
        ViewUtils.inject(this);

        // All four views share this activity as their listener, so onClick tells them apart by
        // view id.
        tvTransmit.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        linBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The praise, comment and forward ids match no case, so taps on those views do nothing
        // here.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

}
