/*
 * Fills rows of the second_item layout from a list of DoctorExpert entries and turns each expert's
 * answer count into a five-star rating. getView inflates a row once, keeps its child views in a
 * ViewHolder stored as the row's tag, and on each call binds the entry at the given position. The
 * head photo loads through the application-wide image loader only when the row is not already
 * showing that path. getItem and getItemId both return the position, so callers look the entry up
 * in their own list. The constructor keeps the caller's list reference, so changes to that list
 * show after notifyDataSetChanged.
 */
package com.renravik.ehuatuodoc.adapter.expert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.dornetia.zgxh.R;

import java.util.List;

public class SecondAdapter extends BaseAdapter{
	private Context context;
	private List<DoctorExpert> list;
	/**
	 * Holds the entry bound most recently by getView; it is overwritten on every call and read
	 * only inside that call.
	 */
	private DoctorExpert d;
	public SecondAdapter(Context context,List<DoctorExpert> list)
	{
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DoctorExpert at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		// Inflation and the findViewById lookups run only for a new row; a recycled row gets its
		// cached views back from the tag.
		if(convertView==null)
		{
			vh=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.second_item, null);
			vh.headimg=(ImageView) convertView.findViewById(R.id.img_si_head);
			vh.tvName=(TextView)convertView.findViewById(R.id.tv_si_name);
			vh.tvJob=(TextView)convertView.findViewById(R.id.tv_si_job);
			vh.tvhospital=(TextView)convertView.findViewById(R.id.tv_si_hospital);
			vh.tvbranch=(TextView)convertView.findViewById(R.id.tv_si_branch);
			vh.tvProblemNum=(TextView) convertView.findViewById(R.id.tv_si_problemNum);
			vh.tvReplyNum=(TextView) convertView.findViewById(R.id.tv_si_replyNum);
			vh.xing1=(ImageView) convertView.findViewById(R.id.img_si_x1);
			vh.xing2=(ImageView) convertView.findViewById(R.id.img_si_x2);
			vh.xing3=(ImageView) convertView.findViewById(R.id.img_si_x3);
			vh.xing4=(ImageView) convertView.findViewById(R.id.img_si_x4);
			vh.xing5=(ImageView) convertView.findViewById(R.id.img_si_x5);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		// The position is within 0..getCount()-1. A null entry skips all binding, so a recycled
		// row keeps whatever it showed before.
		d=list.get(position);
		if(d!=null)
		{
			vh.tvName.setText(d.getName());
			vh.tvJob.setText(d.getTitle());
			vh.tvhospital.setText(d.getWorkplace());
			vh.tvbranch.setText(d.getBranch());
			// The ask count gets a text label in front, while the answer count is shown as a bare
			// number.
			vh.tvProblemNum.setText("提问  "+String.valueOf(d.getAskCount()));
			vh.tvReplyNum.setText(String.valueOf(d.getAnswerCount()));
			// The photo path kept in the image tag stops a recycled row from downloading the same
			// photo again. getHeadPhoto must not return null, because equals is called on it.
			if(!d.getHeadPhoto().equals(vh.headimg.getTag()))
			{
				vh.headimg.setTag(d.getHeadPhoto());
				// The full URL is the fixed host with the stored photo path appended.
				HuaApplication.imageLoader.displayImage("http://backend.example"+d.getHeadPhoto(), new ImageViewAware(vh.headimg), HuaApplication.options);
			}
			// Every full 100 answers fills one star with xing_one, and a partial hundred puts
			// xing_three on the next star. For example, 250 gives stars 1 and 2 as xing_one and
			// star 3 as xing_three. 500 or more fills all five. The rest stay empty (xing_two), also
			// on a recycled row.
			vh.xing1.setImageResource(R.drawable.xing_two);
			vh.xing2.setImageResource(R.drawable.xing_two);
			vh.xing3.setImageResource(R.drawable.xing_two);
			vh.xing4.setImageResource(R.drawable.xing_two);
			vh.xing5.setImageResource(R.drawable.xing_two);
			// An answer count of zero or below matches none of these branches, so all five stars
			// stay empty. An exact multiple of 100 fills stars with no half star after them: for
			// example, 200 gives two full stars and three empty ones.
			if(d.getAnswerCount()>0&&d.getAnswerCount()<100)
			{
				vh.xing1.setImageResource(R.drawable.xing_three);
			}else if(d.getAnswerCount()==100)
			{
				vh.xing1.setImageResource(R.drawable.xing_one);
			}else if(d.getAnswerCount()>100&&d.getAnswerCount()<200)
			{
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_three);
			}else if(d.getAnswerCount()==200)
			{
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
			}else if(d.getAnswerCount()>200&&d.getAnswerCount()<300)
			{
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
				vh.xing3.setImageResource(R.drawable.xing_three);
			}else if(d.getAnswerCount()==300){
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
				vh.xing3.setImageResource(R.drawable.xing_one);
			}else if(d.getAnswerCount()>300&&d.getAnswerCount()<400){
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
				vh.xing3.setImageResource(R.drawable.xing_one);
				vh.xing4.setImageResource(R.drawable.xing_three);
			}else if(d.getAnswerCount()==400){
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
				vh.xing3.setImageResource(R.drawable.xing_one);
				vh.xing4.setImageResource(R.drawable.xing_one);
			}else if(d.getAnswerCount()>400&&d.getAnswerCount()<500){
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
				vh.xing3.setImageResource(R.drawable.xing_one);
				vh.xing4.setImageResource(R.drawable.xing_one);
				vh.xing5.setImageResource(R.drawable.xing_three);
			}else if(d.getAnswerCount()>=500){
				vh.xing1.setImageResource(R.drawable.xing_one);
				vh.xing2.setImageResource(R.drawable.xing_one);
				vh.xing3.setImageResource(R.drawable.xing_one);
				vh.xing4.setImageResource(R.drawable.xing_one);
				vh.xing5.setImageResource(R.drawable.xing_one);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the twelve child views of one row so that findViewById runs only when the row is
	 * inflated.
	 */
	private class ViewHolder{
		private ImageView headimg;
		private TextView tvName;
		private TextView tvJob;
		private TextView tvhospital;
		private TextView tvbranch;
		private TextView tvProblemNum;
		private TextView tvReplyNum;
		private ImageView xing1;
		private ImageView xing2;
		private ImageView xing3;
		private ImageView xing4;
		private ImageView xing5;
	}

}
