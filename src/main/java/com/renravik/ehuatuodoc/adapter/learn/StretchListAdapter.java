/*
 * Feeds a list with ten fixed article rows from the article_item layout and shows no images. Child
 * views are looked up once per inflated row and cached in a ViewHolder tag. On each bind only the
 * image grid's visibility is set, and the text views keep what the layout gives them.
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

/**
 * 适配器--文章列表（固定10条示例数据，不显示图片）
 */
public class StretchListAdapter extends BaseAdapter{
	private Context context;
	public StretchListAdapter(Context context) { 
		super();
		this.context = context;
	}

	@Override
	public int getCount() { 
		// Always ten rows, no matter what data exists.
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
		ViewHolder vh;
		if (convertView == null) {
			vh=new ViewHolder();
			// Inflation and the lookups happen only for a new row, and a recycled row reuses the
			// holder from its tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.article_item,null);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_ai_title);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_ai_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_ai_time);
			vh.tvZan = (TextView) convertView.findViewById(R.id.tv_ai_zan);
			vh.tvPing = (TextView) convertView.findViewById(R.id.tv_ai_ping);
			vh.tvZhuan = (TextView) convertView.findViewById(R.id.tv_ai_zhuan);
			//九宫格图片
			vh.gridView = (MyGridView) convertView.findViewById(R.id.grid_ai);
			convertView.setTag(vh);
		}
		vh=(ViewHolder) convertView.getTag();
		//隐藏图片
		vh.gridView.setVisibility(View.GONE);
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvZan,tvPing,tvZhuan;
		private MyGridView gridView;
	}
}
