/*
 * Adapter that shows a list of strings, one per row, for drop-down popups.
 */
package com.renravik.ehuatuodoc.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 下拉弹窗中的选项
 */
public class PopupWindowAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public PopupWindowAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string; callers index their own list to get the text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout is inflated only when there is no recycled view, but the text view is
			// looked up on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.qualification_code_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_qci_name);
		tv.setText(list.get(position));
		return convertView;
	}
}
