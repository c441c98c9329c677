/*
 * Binds a list of QuestionList records to question_item rows: the owner's name and avatar, title,
 * description, time, and praise and comment counts. Child views are looked up once per inflated
 * row and cached in a ViewHolder tag. The avatar is fetched asynchronously through the imageLoader
 * and display options held on HuaApplication.
 */
package com.renravik.ehuatuodoc.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.QuestionList;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.Date;
import java.util.List;

/**
 * 问题适配器
 * 
 */
public class GroupQuestionAdapter extends BaseAdapter {
	// 上下文
	private Context context;
	private List<QuestionList> list;

	public GroupQuestionAdapter(Context context, List<QuestionList> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the QuestionList at it, so callers must read the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_item, null);
			vh.headimg = (RoundImageView) convertView
					.findViewById(R.id.img_questionitem_image);// 头像
			vh.tvName = (TextView) convertView
					.findViewById(R.id.tv_queitem_name);// 名字
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_question_title);//标题
			vh.tvContent = (TextView) convertView
					.findViewById(R.id.tv_queitem_content);// 内容
			vh.tvtime = (TextView) convertView.findViewById(R.id.tv_queitem_time);// 时间
			vh.tvpraise = (TextView) convertView
					.findViewById(R.id.tv_queitem_praise);// 赞
			vh.tvcomments = (TextView) convertView
					.findViewById(R.id.tv_queitem_comments);// 评论
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		QuestionList l = list.get(position);
		// If an entry is null, every field of the recycled row keeps its earlier content.
		if (l != null) {
			// The question ID is stored as the name view's tag, and nothing in this class reads it
			// back.
			vh.tvName.setTag(l.getQuestionID());
			vh.tvName.setText(l.getOwnerName());
			vh.tvTitle.setText(l.getTitle());
			// 头像
			if (!l.getOwnerPhoto().equals(vh.headimg.getTag())) {
				vh.headimg.setTag(l.getOwnerPhoto());
				HuaApplication.imageLoader.displayImage(
						"http://app.example" + l.getOwnerPhoto(), new ImageViewAware(
								vh.headimg), HuaApplication.options);
			}
			// The question date is read as seconds and multiplied by 1000 as a long; for example,
			// 1500000000 becomes 1500000000000 ms.
			vh.tvtime.setText(DateUtils.getTimestampString(new Date(l.getQuestionDate()*1000L)));
			// 内容
			vh.tvContent.setText(l.getDes());
			vh.tvpraise.setText(String.valueOf(l.getPraiseCount()));
			vh.tvcomments.setText(String.valueOf(l.getCommentCount()));
		}
		return convertView;
	}

	private class ViewHolder {
		private RoundImageView headimg;
		private TextView tvName;
		private TextView tvContent,tvtime,tvpraise,tvcomments,tvTitle;
	}
}
