/*
 * Shows a fixed array of keyword strings, one per row, in the text view of the keyword_item
 * layout.
 */
package com.renravik.ehuatuodoc.adapter.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornetia.zgxh.R;

/**
 * 手术关键词
 */
public class KeyWordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null, because getCount reads its length directly instead of mapping null to zero
	 * as the list-based adapters do.
	 */
	private String[] keywords;

	public KeyWordAdapter(Context context, String[] keywords) {
		this.context = context;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords.length;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.keyword_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_skill_item);
		// The position indexes the array directly and is valid from 0 to length minus 1.
		tv.setText(keywords[position]);
		return convertView;
	}
}
