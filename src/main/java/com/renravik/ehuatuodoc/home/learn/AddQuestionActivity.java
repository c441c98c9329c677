/*
 * Collects a question title and description and posts them as JSON, with site, group and author
 * IDs, to the group question-submit endpoint. onClick validates the input and builds a LearnMain,
 * and ClientHttp sends it. The reply reaches handler as message 1, and a Status of 200 sets result
 * code 2 and closes the screen; any other reply shows a toast or is only logged.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.dornetia.zgxh.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发布问题
 */
public class AddQuestionActivity extends BaseActivity implements OnClickListener {

    //声明
    @ViewInject(R.id.tv_head_title)
    private TextView headtitle;
    @ViewInject(R.id.img_back)
    private LinearLayout imgback;
    @ViewInject(R.id.tv_addque_submint)
    private TextView submint;//提交
    @ViewInject(R.id.et_addque_title)
    private EditText title;//标题
    @ViewInject(R.id.et_addque_content)
    private EditText content;//内容
    /**
     * Read from the "learnGroup" extra; while it is null, a valid submit sends nothing.
     */
    private LearnGroup learnGroup;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ends the loading state begun in onClick, whatever the reply turns out to be.
                    endView();
                    message = msg.obj.toString();
                    if (message.equals("操作失败，请检查网络配置！")) {
                        showShortToast(message);
                    } else {
                        try {
                            JSONObject json = new JSONObject(message);
                            if (json.getInt("Status") == 200) {
                                Intent intent = new Intent(getApplicationContext(), GroupMainActivity.class);
                                // Result code 2 marks a submitted question, as distinct from code
                                // 1 used for cases.
                                setResult(2, intent);
                                finish();
                                ToastUtil.showToastView(getApplicationContext(), R.drawable.ok, json.getString("msg"));
                            } else {
                                showShortToast("问题提交失败！");
                            }
                        } catch (Exception e) {
                            // A body that fails to parse, or lacks "Status" or "msg", is only
                            // logged and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HuaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_question);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        headtitle.setText(R.string.addquesition);
        imgback.setOnClickListener(this);
        submint.setOnClickListener(this);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            learnGroup = (LearnGroup) bundle.getSerializable("learnGroup");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_addque_submint:
                String strTitle = title.getText().toString().trim();
                String des = content.getText().toString().trim();
                // The title is checked before the description, so only the first missing field is
                // reported; whitespace-only input counts as empty because of trim.
                if (TextUtils.isEmpty(strTitle)) {
                    showShortToast("请输入问题标题！");
                } else if (TextUtils.isEmpty(des)) {
                    showShortToast("请输入问题描述！");
                } else if (learnGroup != null) {
                    loadView();
                    LearnMain addQuesion = new LearnMain();
                    // A non-numeric site or author ID throws NumberFormatException here, after
                    // loadView has already run.
                    addQuesion.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
                    addQuesion.setGroupID(new Long(learnGroup.getGroupID()));
                    addQuesion.setUserID(Long.parseLong(HuaApplication.user.getAuthorID()));
                    addQuesion.setTitle(strTitle);
                    addQuesion.setDes(des);
                    params = new RequestParams();
                    params.setContentType("application/json");
                    try {
                        params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(addQuesion), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The reply is delivered to handler with what = 1.
                    ClientHttp.getInstance().post("http://api.example/groupapi/group/question/submit?format=json", params, handler, 1);
                }
                break;
        }
    }

}
