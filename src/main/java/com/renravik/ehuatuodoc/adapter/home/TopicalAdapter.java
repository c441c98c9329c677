/*
 * Adapter for the home hot-topic list. Each row shows a title and a cover image, loaded
 * asynchronously with the shared display options. Rows are recycled, and a view holder stored in
 * each row's tag avoids repeated view lookups.
 */
package com.renravik.ehuatuodoc.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.home.MainHot;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 首页热点列表
 */
public class TopicalAdapter extends BaseAdapter {

	private Context context;
	private List<MainHot> list;

	public TopicalAdapter(Context context, List<MainHot> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the MainHot entry, so callers that want the entry must
		// index their own list.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.topical_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_ti);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_ti_content);
			// The holder caches both child views, so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainHot m = list.get(position);
		// A null entry leaves the recycled row showing whatever it displayed last.
		if (m != null) {
			holder.tvContent.setText(m.getTitle());
			HuaApplication.imageLoader.displayImage(m.getTitlePhoto(), new ImageViewAware(holder.img), HuaApplication.options);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView tvContent;
	}
}
