/*
 * Supplies a list with ten identical article rows. Each row is inflated from the article item
 * layout once, and its child views are cached in a holder stored as the row's tag. On every bind
 * only the image grid is hidden, and no text is filled in.
 */
package com.renravik.ehuatuodoc.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

public class ArticleListAdapter extends BaseAdapter {

	private Context context;

	public ArticleListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is fixed because the adapter holds no data, so the list always shows ten rows.
		return 10;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.article_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_ai_title);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_ai_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_ai_time);
			holder.tvZan = (TextView) convertView.findViewById(R.id.tv_ai_zan);
			holder.tvPing = (TextView) convertView.findViewById(R.id.tv_ai_ping);
			holder.tvZhuan = (TextView) convertView
					.findViewById(R.id.tv_ai_zhuan);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.grid_ai);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs for new and recycled rows alike, so no row ever shows its grid.
		holder.gridView.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Keeps the looked-up child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView tvTitle, tvContent, tvTime, tvZan, tvPing, tvZhuan;
		private MyGridView gridView;
	}

}
