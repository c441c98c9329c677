/*
 * Feeds a list with ten fixed video rows from the video_item layout, and caches the title,
 * content, time, count and image views in a ViewHolder tag. None of these views is given data
 * after lookup, so each row shows the layout's own contents.
 */
package com.renravik.ehuatuodoc.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornetia.zgxh.R;

/**
 * 适配器--视频列表（固定10条示例数据）
 */
public class VideoListAdapter extends BaseAdapter{
	private Context context;
	public VideoListAdapter(Context context) { 
		super();
		this.context = context;
	}

	@Override
	public int getCount() { 
		// Always ten rows, so positions 0 to 9 are passed to getView.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.video_item,null);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_vi_title);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_vi_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_vi_time);
			vh.tvZan = (TextView) convertView.findViewById(R.id.tv_vi_zan);
			vh.tvPing = (TextView) convertView.findViewById(R.id.tv_vi_ping);
			vh.tvZhuan = (TextView) convertView.findViewById(R.id.tv_vi_zhuan);
			vh.img = (ImageView) convertView.findViewById(R.id.img_vi);
			convertView.setTag(vh);
		}
		// The holder is fetched from the tag for both new and recycled rows, and a recycled row is
		// returned unchanged.
		vh=(ViewHolder) convertView.getTag();
		
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvZan,tvPing,tvZhuan;
		private ImageView img;
	}
}
