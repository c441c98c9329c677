/*
 * Binds a list of DepartOper entries to list rows showing a name, a description and a remotely
 * loaded image. getView inflates the row layout only when no recycled view is given, and keeps the
 * three child views in a ViewHolder stored as the view's tag. Images load through the static
 * loader and display options on HuaApplication.
 */
package com.renravik.ehuatuodoc.adapter.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.util.DepartOper;
import com.dornetia.zgxh.R;

import java.util.List;

public class DepartOperAdapter extends BaseAdapter {

	private Context context;
	private List<DepartOper> list;
	
	public DepartOperAdapter(Context context, List<DepartOper> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows zero rows rather than failing.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.depart_oper_item, null);
			holder.imgDo = (ImageView)convertView.findViewById(R.id.img_do); 
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_do_name);
			holder.tvDes = (TextView)convertView.findViewById(R.id.tv_do_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		DepartOper d = list.get(position);
		// A null entry leaves the row's views showing whatever a recycled view last held.
		if (d != null) {
			holder.tvName.setTag(d);
			holder.tvName.setText(d.getName());
			holder.tvDes.setText(d.getDescription());
			// The image path from the entity is appended to a fixed host prefix, with no separator
			// added between them.
			String url = "http://tnfs.tngou.net/image" + d.getImg();
			holder.imgDo.setTag(url);
			if (url.equals(holder.imgDo.getTag())) {
				HuaApplication.imageLoader.displayImage(url, new ImageViewAware(holder.imgDo), HuaApplication.options);
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		
		private ImageView imgDo;
		private TextView tvName;
		private TextView tvDes;
		
	}

}
