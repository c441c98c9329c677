/*
 * Fills expert_item rows from a list of DoctorExpert with name, bracketed title, workplace,
 * branch, skills and head photo. Each inflated row keeps a ViewHolder in its tag for reuse. The
 * head image is fetched only when its URL differs from the one stored on the image view.
 */
package com.renravik.ehuatuodoc.adapter.expert;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * 专家
 * 
 */
public class ExpertAdapter extends BaseAdapter{

	private Context context;
	private List<DoctorExpert> list;
	/**
	 * Holds the element being bound during getView only.
	 */
	private DoctorExpert e;

	public ExpertAdapter(Context context, List<DoctorExpert> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DoctorExpert.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.expert_item, null);
			holder.headimg = (ImageView) convertView.findViewById(R.id.img_expertitem_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_expertitem_name);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_expertitem_title);
			holder.tvhospital = (TextView) convertView.findViewById(R.id.tv_expertitem_hospital);
			holder.tvbranch = (TextView) convertView.findViewById(R.id.tv_expertitem_branch);
			holder.tvcontent = (TextView) convertView.findViewById(R.id.tv_expertitem_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		e = list.get(position);
		if(null != e){
			holder.tvName.setText(e.getName());

            if (!TextUtils.isEmpty(e.getTitle())) {
                holder.tvtitle.setText("【"+e.getTitle()+"】");
            }else{
                // Clears a title left over from a recycled row; without this, a blank title would
                // show the previous expert's text.
                holder.tvtitle.setText(null);
            }

            holder.tvhospital.setText(e.getWorkplace());

			holder.tvbranch.setText(e.getBranch());

			// Prefixes the skills with "擅长：". A null value is shown as "擅长：null" by string
			// concatenation.
			holder.tvcontent.setText("擅长："+e.getSkilled());

			//头像
			if (!e.getHeadPhoto().equals(holder.headimg.getTag())) {
				// Records the URL on the image view so that binding the same expert again does not
				// request the photo again. getHeadPhoto must not be null.
				holder.headimg.setTag(e.getHeadPhoto());
				HuaApplication.imageLoader.displayImage(e.getHeadPhoto(), new ImageViewAware(holder.headimg), HuaApplication.options);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView headimg;
		private TextView tvName, tvtitle, tvhospital, tvbranch, tvcontent;
	}

}
