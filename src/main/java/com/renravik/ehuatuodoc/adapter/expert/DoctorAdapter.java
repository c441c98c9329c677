/*
 * Fills doctor_item rows from a list of DoctorExpert, showing name, workplace and head photo. A
 * ViewHolder is kept in each inflated row's tag, so recycled rows skip the findViewById lookups.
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

/**
 * 会诊医院
 * 
 */
public class DoctorAdapter extends BaseAdapter{

	private Context context;
	private List<DoctorExpert> list;
	/**
	 * Holds the element being bound during getView only.
	 */
	private DoctorExpert ex;

	public DoctorAdapter(Context context, List<DoctorExpert> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.doctor_item, null);
			holder.headimg = (ImageView) convertView.findViewById(R.id.img_expertitem_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_expertitem_name);
			holder.tvhospital = (TextView) convertView.findViewById(R.id.tv_expertitem_hospital);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ex = list.get(position);
		if (null != ex) {
			holder.tvName.setText(ex.getName());
            holder.tvhospital.setText(ex.getWorkplace());

            //头像
            if (!ex.getHeadPhoto().equals(holder.headimg.getTag())) {
                // The image view's tag keeps the URL last requested for it, so a recycled row
                // reloads only when the photo URL differs. getHeadPhoto must not be null or equals
                // throws.
                holder.headimg.setTag(ex.getHeadPhoto());
                HuaApplication.imageLoader.displayImage(ex.getHeadPhoto(), new ImageViewAware(holder.headimg), HuaApplication.options);
            }

		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView headimg;
		private TextView tvName, tvhospital;
	}
}
