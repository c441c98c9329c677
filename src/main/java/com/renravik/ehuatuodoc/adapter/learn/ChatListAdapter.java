/*
 * Supplies a list with ten chat rows that all show the same fixed text and a grid of three copies
 * of one image address. Child views are found once per inflated row and kept in a holder set as
 * the row's tag. Each bind then rewrites the text and gives the grid a new NetGridImageAdapter.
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

public class ChatListAdapter extends BaseAdapter {

	private Context context;

	public ChatListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is fixed and does not depend on any data.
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
		// Only a null convertView is inflated. Otherwise the holder comes back from getTag, which
		// relies on every row having been created here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_item, null);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_ci_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_ci_time);
			holder.tvZan = (TextView) convertView.findViewById(R.id.tv_ci_zan);
			holder.tvPing = (TextView) convertView.findViewById(R.id.tv_ci_ping);
			holder.tvZhuan = (TextView) convertView.findViewById(R.id.tv_ci_zhuan);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.grid_ci);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvContent.setText("冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗冠心病;2、高血压;3、心肌病和心力衰竭等各种疑难病症的诊断治疗");
		// The list is built fresh on each bind, so a new three-item list and a new grid adapter
		// are created every time a row appears.
		List<String> list=new ArrayList<String>();
		for (int i = 0; i <3; i++) {
			list.add("http://images.example/avatar_sample.jpg");
		}
		holder.gridView.setAdapter(new NetGridImageAdapter(context, list));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvContent, tvTime, tvZan, tvPing, tvZhuan;
		private MyGridView gridView;
	}

}
