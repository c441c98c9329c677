/*
 * Sends a feedback title and body for the current user. A submit tap checks that both trimmed
 * fields are non-empty, builds form parameters with SiteID and AuthorID, shows the loading view
 * and posts through ClientHttp; the handler ends the loading view and reads the reply. A reply
 * with code 1 shows the success text and closes the screen. Any other code shows the server's msg,
 * and the failure text is shown as it came.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.dornetia.zgxh.R;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.et_feedback_title)
	private EditText etTitle;
	@ViewInject(R.id.et_feedback_content)
	private EditText etContent;
	@ViewInject(R.id.tv_feedback_comment)
	private TextView tvSubmit;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			endView();
			message = msg.obj.toString();
			// Matches ClientHttp's FAIL text exactly; anything else is parsed as JSON, and a parse
			// error or missing key is only printed, leaving the screen open.
			if (!message.equals("操作失败，请检查网络配置！")) {
				try {
					JSONObject json = new JSONObject(message);
					if (json.getInt("code") == 1) {
						showShortToast(getString(R.string.feedbackOK));
						finish();
					} else {
						showShortToast(json.getString("msg"));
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
		setContentView(R.layout.activity_feedback);
		HuaApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		headtitle.setText(R.string.feedback);
		linBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_feedback_comment:
			String title = etTitle.getText().toString().trim();
			String content = etContent.getText().toString().trim();
			// Title is checked before content, so only one prompt shows even when both are empty.
			if (TextUtils.isEmpty(title)) {
				showShortToast("请输入反馈标题！");
			} else if (TextUtils.isEmpty(content)) {
				showShortToast("请输入反馈内容！");
			} else {
				// params is inherited from BaseActivity and replaced on each submit; with no
				// entity or files, ClientHttp.post sends these as a urlencoded form.
				params = new RequestParams();
				params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
				params.addBodyParameter("AuthorID", HuaApplication.user.getAuthorID());
				params.addBodyParameter("Title", title);
				params.addBodyParameter("Content", content);
				loadView();
				ClientHttp.getInstance().post("http://api.example/common/App/AddFeedback", params, handler, 1);
			}
			break;
		}
	}
}
