/*
 * Adapter for the user's download list. Each row shows the title, the points spent followed by the
 * 学米 unit, and the download date as the entity formats it. A view holder in the row tag lets
 * recycled rows reuse their views.
 */
package com.renravik.ehuatuodoc.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renravik.ehuatuodoc.entity.me.DownLoad;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 我的下载：标题、消耗学米、下载时间
 */
public class MyDownLoadAdapter extends BaseAdapter {

	private Context context;
	private List<DownLoad> list;

	public MyDownLoadAdapter(Context context, List<DownLoad> list) {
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
		// Returns the position, not the DownLoad entry.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.download_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_di_name);
			holder.tvPoints = (TextView) convertView.findViewById(R.id.tv_di_points);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_di_time);
			// The holder caches the three text views for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownLoad d = list.get(position);
		// A null entry leaves the recycled row's previous text in place.
		if (d != null) {
			holder.tvName.setText(d.getTitle());
			// The point count is followed by the unit, so 20 is shown as "20学米".
			holder.tvPoints.setText(d.getPoints() + "学米");
			holder.tvTime.setText(d.getDownloadDateFormat());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvPoints, tvTime;
	}
}
