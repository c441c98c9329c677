/*
 * Takes the text of a comment on a case or a question, chosen by the type extra, and posts it as
 * JSON together with the group, vector and user IDs. The handler turns a Status 200 reply into one
 * CaseCommentResponse built from DataList, returns it with result code 1 and finishes, so the
 * calling screen can insert it without reloading. The text can also be filled by voice input,
 * which is released in onDestroy.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.CaseCommentResponse;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.IatUtils;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.dornetia.zgxh.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 发送评论类
 *
 */

public class CommentActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	/**
	 * Only one of quesId and caseId is set, chosen by type in initView; the other stays null.
	 */
	private Long quesId,caseId,groupId,VectorID;
	/**
	 * The value ques means a question comment; any other value, such as case, is sent as a case
	 * comment.
	 */
	private String type;
	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	//右边讯飞语音
	@ViewInject(R.id.img_right)
	private ImageView imgRight;
	//评论内容
	@ViewInject(R.id.et_comments_content)
	private EditText content;
	//提交
	@ViewInject(R.id.tv_comments_submit)
	private TextView submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_comment);
		initView();

	}
	private void initView(){
		ViewUtils.inject(this);
		headtitle.setText(R.string.sendComments);
		//设置右边图标
		imgRight.setImageResource(R.drawable.yuyin);
		imgback.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		submit.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		
		// The intent must carry type, because equals is called on it directly.
		if (type.equals("ques")) {
			quesId = getIntent().getLongExtra("quesId", 0);
		} else {
			caseId = getIntent().getLongExtra("caseId", 0);

		}
       
		groupId = getIntent().getLongExtra("groupId", 0);
		// Defaults to 0 when absent; CaseDetailsActivity sends 0 explicitly.
		VectorID = getIntent().getLongExtra("VectorID", 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comments_submit://提交评论
			// Trimmed, so input made only of whitespace counts as empty and produces only a toast.
			String strContent=content.getText().toString().trim();
			if(TextUtils.isEmpty(strContent)){
				showShortToast("请输入您要评论的内容！");
			}else{
				//显示圈加载
				loadView();
				// 网络请求
				params = new RequestParams();
				// Case comments use handler code 1 and question comments code 2; each submit
				// builds a fresh params object.
				if (type.equals("case")) {
					//病例的评论
					LearnMain g=new LearnMain();
					g.setJournalID(Long.parseLong(HuaApplication.user
							.getSiteID()));
					g.setCaseID(caseId);
					g.setGroupID(groupId);
					g.setVectorID(VectorID);
					g.setAnswererID(Long.parseLong(HuaApplication.user
							.getAuthorID()));
					g.setCommentDes(strContent);
					try {
						params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(g),
								"UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.setContentType("application/json");
					ClientHttp.getInstance()
							.post(
									"http://api.example/groupapi/group/case/comment?format=json",
									params, handler, 1);
				} else {
					//问题的评论
					LearnMain qc=new LearnMain();
					qc.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
					qc.setGroupID(groupId);
					qc.setQuestionID(quesId);
					qc.setVectorID(VectorID);
					qc.setAnswererID(Long.parseLong(HuaApplication.user.getAuthorID()));
					qc.setCommentDes(content.getText().toString());
					try {
						params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(qc),
								"UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					params.setContentType("application/json");
					ClientHttp.getInstance().post(
							"http://api.example/groupapi/group/question/comment?format=json",
							params, handler, 2);
				}
			}
			break;
			
       case R.id.img_back://退出
			finish();
			break;
			//语音
		case R.id.img_right:
			// The voice helper gets the content field to write into; onDestroy releases it.
			IatUtils.getInstance().start(this, content);
			break;
		
		default:
			break;
		}
		

	}
	/**
	 * Both cases parse DataList into one CaseCommentResponse and finish with result code 1; they
	 * differ only in the bundle key and the target class.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the loading view opened on submit, before the reply is read.
			endView();
			message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				// The fixed failure text is shown as it is; any other body is parsed as JSON.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("Status") == 200) {
							//构造新评论并返回给病例详情
							CaseCommentResponse c=new CaseCommentResponse();
		                    
							JSONArray array=json.getJSONArray("DataList");
							// Each entry overwrites the same object, so with several entries the
							// last one is returned, and an empty DataList returns an object with
							// only default fields.
							for(int i=0;i<array.length();i++){
								JSONObject o=array.getJSONObject(i);
								c.setCommentID(o.getLong("CommentID"));
								c.setCommentDes(o.getString("CommentDes"));
								c.setVectorID(o.getLong("VectorID"));
								c.setVector(o.getString("Vector"));
								c.setVectorPhoto(o.getString("VectorPhoto"));
								c.setAnswererID(o.getLong("AnswererID"));
								c.setAnswerer(o.getString("Answerer"));
								c.setAnswererPhoto(o.getString("AnswererPhoto"));
								c.setPraiseCount(o.getLong("PraiseCount"));
								c.setCommentDate(o.getLong("CommentDate"));
								c.setIsPraise(o.getBoolean("IsPraise"));
								
							}
							// The bundle is the field inherited from BaseActivity; caseComment is
							// the key CaseDetailsActivity reads in onActivityResult.
							bundle.putSerializable("caseComment", c);
							Intent intent = new Intent(getApplicationContext(),
									CaseDetailsActivity.class);
							intent.putExtras(bundle);
							// Result code 1 is the value CaseDetailsActivity checks; it is set
							// before finish so the caller receives it.
							setResult(1, intent);
							finish();
							
							// Shows the server's msg text after finish, through the application
							// context.
							ToastUtil.showToastView(getApplicationContext(), R.drawable.ok, json.getString("msg"));
						} else {
							showShortToast("评论失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A missing field or malformed JSON also counts as a failed comment.
						showShortToast("评论失败！");
					}
				} else {
					showShortToast(message);
				}
				break;
			case 2:
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("Status") == 200) {
							
							CaseCommentResponse c=new CaseCommentResponse();
		                    
							JSONArray array=json.getJSONArray("DataList");
							for(int i=0;i<array.length();i++){
								JSONObject o=array.getJSONObject(i);
								c.setCommentID(o.getLong("CommentID"));
								c.setCommentDes(o.getString("CommentDes"));
								c.setVectorID(o.getLong("VectorID"));
								c.setVector(o.getString("Vector"));
								c.setVectorPhoto(o.getString("VectorPhoto"));
								c.setAnswererID(o.getLong("AnswererID"));
								c.setAnswerer(o.getString("Answerer"));
								c.setAnswererPhoto(o.getString("AnswererPhoto"));
								c.setPraiseCount(o.getLong("PraiseCount"));
								c.setCommentDate(o.getLong("CommentDate"));
								c.setIsPraise(o.getBoolean("IsPraise"));
								
							}
							// Question comments go back under quesComment, with the same result
							// code 1.
							bundle.putSerializable("quesComment", c);
							Intent intent = new Intent(getApplicationContext(),
									QuesitionDetailsActivity.class);
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
							

							ToastUtil.showToastView(getApplicationContext(), R.drawable.ok, json.getString("msg"));

						} else {
							showShortToast("评论失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showShortToast("评论失败！");
					}
				} else {
					showShortToast(message);
				}
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the voice helper started from img_right.
		IatUtils.getInstance().onDestroy();
	}

}
