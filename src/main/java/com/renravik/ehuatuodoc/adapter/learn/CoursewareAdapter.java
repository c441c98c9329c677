/*
 * Feeds a list with ten fixed article rows built from the article_item layout, and reuses recycled
 * rows through a ViewHolder kept as the view's tag. On each bind the summary text view is hidden
 * and filled with a fixed string. The row's image grid then gets a new NetGridImageAdapter over
 * three copies of one sample URL.
 */
package com.renravik.ehuatuodoc.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器--文章列表（固定10条示例数据，带九宫格图片）
 */
public class CoursewareAdapter extends BaseAdapter{
	private Context context;
	public CoursewareAdapter(Context context) { 
		super();
		this.context = context;
	}

	@Override
	public int getCount() { 
		// The row count is fixed at 10 and does not depend on any data source, so getView is asked
		// for positions 0 to 9.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object, so getItem(3) yields the Integer
		// 3.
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
			// Inflation and the findViewById lookups run only when no recycled row is passed in,
			// and the holder is cached in the tag for later binds.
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
		//文章介绍
		vh.tvContent.setVisibility(View.GONE);
		// The text is set even though the view was just set to GONE, so it shows only if other
		// code makes the view visible again.
		vh.tvContent.setText("冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗");
		
		//设置9宫格图片
		List<String> urllist = new ArrayList<String>();
		for(int i=0;i<3;i++){
			urllist.add("http://images.example/avatar/sample.jpg");
		}
		// A new grid adapter is built on every bind, so a recycled row always shows the current
		// three-entry list instead of an older one.
		vh.gridView.setAdapter(new NetGridImageAdapter(context,urllist));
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
