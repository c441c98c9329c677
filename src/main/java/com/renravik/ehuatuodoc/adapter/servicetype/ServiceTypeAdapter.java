/*
 * Lists service types as text rows. Each row inflates service_type_item and shows the channel name
 * of the ServiceType at that position. The constructor keeps the caller's list reference, so later
 * changes to that list show once the adapter is refreshed.
 */
package com.renravik.ehuatuodoc.adapter.servicetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renravik.ehuatuodoc.entity.ServiceType;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 栏目 / 学科分类
 */
public class ServiceTypeAdapter extends BaseAdapter {

	private Context context;
	private List<ServiceType> list;

	public ServiceTypeAdapter(Context context, List<ServiceType> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list == null ? 0 : list.size();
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
		// The row is inflated only when no recycled view is offered, while its text is set on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.service_type_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_serviceType);
		tv.setText(list.get(position).getChannelName());
		return convertView;
	}
}
