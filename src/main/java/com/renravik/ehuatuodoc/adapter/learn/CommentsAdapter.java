/*
 * Shows the comments on a case and lets the user open a commenter's profile, reply to a commenter,
 * or praise a comment. Each bind fills a recycled row from a CaseCommentResponse and chains tags
 * so a praise click can reach the comment ID: the praise layout holds the count view, the count
 * view holds the icon, and the icon holds the comment ID. The click saves the count view and icon
 * in the tvPraise and img fields and posts the request. The handler later reads those same fields,
 * so a reply updates whichever row was clicked most recently.
 */
package com.renravik.ehuatuodoc.adapter.learn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.utils.DateUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.CaseCommentResponse;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.home.learn.CaseDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.CommentActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * @Description 评论列表适配器
 */
public class CommentsAdapter extends BaseAdapter {

	private Context context;
	private List<CaseCommentResponse> list;
	/**
	 * These IDs are set once in the constructor. They are sent with every praise request and
	 * passed to the reply screen.
	 */
	private Long caseId,groupId;
	/**
	 * Written by the praise click listener and read by the handler when the server answers. All
	 * rows share it.
	 */
	private TextView tvPraise;
	private ImageView img;
	
	public CommentsAdapter(Context context,List<CaseCommentResponse> list,Long caseId,Long groupId){
		this.context = context;
		this.list=list;
		this.caseId=caseId;
		this.groupId=groupId;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty list view.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the comment, so getItem(3) yields 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comments_item, null);
			holder.headimg = (RoundImageView) convertView.findViewById(R.id.img_comments_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_comments_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_cmments);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tv_comment_praise);
			holder.linPraise = (LinearLayout) convertView.findViewById(R.id.lin_comment_praise);
			holder.linComment = (LinearLayout) convertView.findViewById(R.id.lin_comment_comment);
			holder.imgPraise = (ImageView) convertView.findViewById(R.id.img_case_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CaseCommentResponse c=list.get(position);
		
		if(c!=null){
			// The answerer ID doubles as the avatar's tag. A recycled row already showing this
			// answerer skips reloading the image, and the same tag is sent as userId on an avatar
			// click. getAnswererID must not return null, because equals is called on it.
			if(!c.getAnswererID().equals(holder.headimg.getTag())){
				holder.headimg.setTag(c.getAnswererID());
				HuaApplication.imageLoader.displayImage("http://api.example"+c.getAnswererPhoto(), new ImageViewAware(holder.headimg),HuaApplication.options);
			}
			// A nonzero VectorID marks a reply. The name then reads as the answerer, a gray reply
			// word, then the replied-to user, rendered through Html.fromHtml.
			if(c.getVectorID()!=0){
				holder.tvName.setText(Html.fromHtml(c.getAnswerer()+"<font color='gray'>回复</font>"+c.getVector()));
			}else{
				holder.tvName.setText(c.getAnswerer());
			}
			holder.tvContent.setText(c.getCommentDes());
			// The date is treated as seconds and multiplied by 1000 for Date's milliseconds, so
			// 1500000000 becomes 1500000000000.
			holder.tvTime.setText(DateUtils.getTimestampString(new Date(c.getCommentDate()*1000)));
			holder.tvPraiseNum.setText(String.valueOf(c.getPraiseCount()));
			
			// The tag chain is rebuilt on every bind so that a recycled row's praise click uses
			// this row's comment ID.
			holder.imgPraise.setTag(c.getCommentID());
			holder.tvPraiseNum.setTag(holder.imgPraise);
			holder.linPraise.setTag(holder.tvPraiseNum); 
			
			// The icon follows the praise state in the response, with bluepraise meaning already
			// praised.
			if(c.isIsPraise()){
				holder.imgPraise.setImageResource(R.drawable.bluepraise);
			}else{
				holder.imgPraise.setImageResource(R.drawable.zambia);
			}
			
			holder.headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){
						Intent i = new Intent(context, AddFriendDetailActivity.class);
						i.putExtra("userId",v.getTag().toString());
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
			});
			
			// Walks the tag chain from the clicked layout down to the comment ID. It builds a
			// LearnMain with the site, group, case, comment and user IDs and posts it as JSON,
			// with the reply arriving at the handler as message what 1. The site and author IDs
			// must be numeric strings, or Long.parseLong throws.
			holder.linPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){
						tvPraise=(TextView) v.getTag();
						if(tvPraise.getTag()!=null){
							img = (ImageView) tvPraise.getTag();
							if(img.getTag()!=null){
								LearnMain request=new LearnMain();
								request.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
								request.setGroupID(groupId);
								request.setCaseID(caseId);
								request.setCommentID(Long.parseLong(img.getTag().toString()));
								request.setUserID(Long.parseLong(HuaApplication.user.getAuthorID()));
								RequestParams params = new RequestParams();
								params.setContentType("application/json");
								// If building the entity fails, the stack trace is printed and the
								// request is still posted without this body.
								try {
									params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(request),"UTF-8"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								ClientHttp.getInstance().post("http://api.example/groupapi/group/case/comment/praise?format=json", params, handler, 1);
							}
						}
					}
				}
			});
			
			// The reply button carries the answerer ID, which is compared with the logged-in
			// author ID to block replying to oneself.
			holder.linComment.setTag(c.getAnswererID());
			holder.linComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){
						if(HuaApplication.user.getAuthorID().equals(v.getTag().toString())){
							Toast.makeText(context, "自己不能回复自己！", Toast.LENGTH_LONG).show();
						}else{
							// Launched from the static CaseDetailsActivity.activity with request
							// code 1 so that activity receives the result. It passes type "case"
							// and the answerer ID as VectorID.
							Intent intent=new Intent(CaseDetailsActivity.activity, CommentActivity.class);
							intent.putExtra("caseId", caseId);
							intent.putExtra("groupId", groupId);
							intent.putExtra("type", "case");
							intent.putExtra("VectorID", Long.parseLong(v.getTag().toString()));
							CaseDetailsActivity.activity.startActivityForResult(intent, 1);
						}
					}
				}
			});
		}
		
		return convertView;
	}

	
	/**
	 * Handles the praise reply posted with what 1. A reply equal to the fixed failure string is
	 * toasted as is. Otherwise it is parsed as JSON: Status 200 adds one to the shown count and
	 * turns the icon blue, Status 400 shows ResponseMessage, and any other status does nothing.
	 * Parse errors are only printed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message reply) {
			if (reply.what == 1) {
				String msg = reply.obj.toString();
				Log.v("tag", msg);
				if (!msg.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(msg);
						if (json.getInt("Status") == 200) {
							// The count is read back from the view's text rather than from the
							// list, so "4" on screen becomes "5".
							int num = Integer.parseInt(tvPraise.getText()
									.toString());
							tvPraise.setText(String.valueOf(num + 1));
							img.setImageResource(R.drawable.bluepraise);
							ToastUtil.showToastView(context, R.drawable.ok,
									"点赞成功");
						} else if (json.getInt("Status") == 400) {
							Toast.makeText(context,
									json.getString("ResponseMessage"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * Child views are found once per inflated row and reused through the row tag.
	 */
	private class ViewHolder{
		private TextView tvName,tvContent,tvTime,tvPraiseNum;
		private LinearLayout linPraise,linComment;
		private RoundImageView headimg;
		private ImageView imgPraise;
	}
}
