/*
 * Binds a list of CaseList records to case_item rows, showing the owner's name and avatar, a cover
 * image, content, time, and praise and comment counts. Child views are found once per inflated row
 * and kept in a ViewHolder tag. Images load asynchronously through the imageLoader and options
 * held statically on HuaApplication.
 */
package com.renravik.ehuatuodoc.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.learn.CaseList;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.dornetia.zgxh.R;

import java.util.Date;
import java.util.List;

/**
 * 病例适配器
 * 
 */
public class GroupCaseAdapter extends BaseAdapter {
	// 上下文
	private Context context;
	private List<CaseList> list;

	public GroupCaseAdapter(Context context, List<CaseList> list) {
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
					R.layout.case_item, null);
			vh.headimg = (RoundImageView) convertView
					.findViewById(R.id.img_case_image);// 头像
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_case_name);// 名字
			vh.titleimg = (ImageView) convertView
					.findViewById(R.id.img_case);// 图片
			vh.tvContent = (TextView) convertView
					.findViewById(R.id.tv_case_content);// 内容
			vh.tvtime = (TextView) convertView.findViewById(R.id.tv_case_time);// 时间
			vh.tvpraise = (TextView) convertView
					.findViewById(R.id.tv_case_praise);// 赞
			vh.tvcomments = (TextView) convertView
					.findViewById(R.id.tv_case_comments);// 评论
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		// If an entry is null, the row is returned with whatever it was last bound to.
		CaseList l = list.get(position);
		if (l != null) {
			vh.tvName.setTag(l.getCaseID());
			vh.tvName.setText(l.getOwnerName());
			// 头像
			if (!l.getOwnerPhoto().equals(vh.headimg.getTag())) {
				vh.headimg.setTag(l.getOwnerPhoto());
				HuaApplication.imageLoader.displayImage(
						"http://app.example" + l.getOwnerPhoto(), new ImageViewAware(
								vh.headimg), HuaApplication.options);
			}
			// 图片
			if (l.getCaseImages() !=null && l.getCaseImages().size() > 0) {
				vh.titleimg.setTag(l.getCaseImages().get(0));
				// The tag was just set to this URL, so the first image loads on every bind of a
				// case that has images. The false argument tells ImageViewAware not to measure the
				// view's actual size. With no images, the previous cover stays in place.
				if (l.getCaseImages().get(0).equals(vh.titleimg.getTag())) {
					HuaApplication.imageLoader.displayImage(
							l.getCaseImages().get(0),
							new ImageViewAware(vh.titleimg, false),
							HuaApplication.options);
				}
			}
			// The case date is read as seconds and scaled to milliseconds, and the long literal
			// keeps the product in long; for example, 1500000000 becomes 1500000000000 ms.
			vh.tvtime.setText(DateUtils.getTimestampString(new Date(l.getCaseDate()*1000L)));
			// 内容
			vh.tvContent.setText(l.getCaseContent());
			vh.tvpraise.setText(String.valueOf(l.getPraiseCount()));
			vh.tvcomments.setText(String.valueOf(l.getCommentCount()));
		}
		return convertView;
	}

	private class ViewHolder {
		private RoundImageView headimg;
		private TextView tvName;
		private ImageView titleimg;
		private TextView tvContent,tvtime,tvpraise,tvcomments;
	}
}
