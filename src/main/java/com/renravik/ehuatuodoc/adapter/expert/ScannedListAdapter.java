/*
 * Fills expert_learn rows from a list of ExpertInfo with name, bracketed title, workplace, branch
 * and head photo. Each row keeps a ViewHolder in its tag.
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
import com.renravik.ehuatuodoc.entity.expert.ExpertInfo;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 已浏览列表是数据源
 * 
 */
public class ScannedListAdapter extends BaseAdapter {
	
	private List<ExpertInfo> list;
	/**
	 * Holds the element being bound during getView only.
	 */
	private ExpertInfo e;
	private Context context;
	
	public ScannedListAdapter(Context context, List<ExpertInfo> list) {
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ExpertInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.expert_learn, null);
			holder.tvNum=(TextView) convertView.findViewById(R.id.tv_el_num);
			holder.img=(ImageView) convertView.findViewById(R.id.img_el_pic);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_el_name);
			holder.tvJob=(TextView) convertView.findViewById(R.id.tv_el_job);
			holder.tvHospital=(TextView) convertView.findViewById(R.id.tv_el_hospital);
			holder.tvDepament=(TextView) convertView.findViewById(R.id.tv_el_dempart);
			holder.tvPoples=(TextView) convertView.findViewById(R.id.tv_el_poples);
			holder.imgEl=(ImageView) convertView.findViewById(R.id.img_el);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		e = list.get(position);
		if(null != e){
			// The layout is shared with other lists, so the number, people-count and extra icon
			// views are hidden on every bind.
			holder.tvNum.setVisibility(View.GONE);
			holder.tvPoples.setVisibility(View.GONE);
			holder.imgEl.setVisibility(View.GONE);
			holder.tvName.setText(e.getName());
			// Brackets are always added, so an empty title shows "【】" and a null one shows
			// "【null】".
			holder.tvJob.setText("【"+e.getTitle()+"】");
			holder.tvHospital.setText(e.getWorkplace());
			holder.tvDepament.setText(e.getBranch());
			// There is no URL check on the image view here, so every bind requests the photo
			// again, including when a recycled row shows the same expert.
			HuaApplication.imageLoader.displayImage(e.getHeadPhoto(), new ImageViewAware(holder.img), HuaApplication.options);
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView tvNum,tvName,tvJob,tvHospital,tvDepament,tvPoples;
		private ImageView img,imgEl;
	}
}
