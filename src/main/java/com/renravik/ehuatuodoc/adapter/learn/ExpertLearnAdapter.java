/*
 * Feeds a ranking list with ten fixed rows from the expert_learn layout, and caches the child
 * views in a ViewHolder tag. Only the rank badge is bound: the top row gets a background image and
 * every other row gets a text rank.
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
 * 适配器--专家排行（固定10条示例数据）
 */
public class ExpertLearnAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Set from the position at the start of each getView call and then raised by the rank
	 * increment, so it carries no meaning between calls.
	 */
	private int index;
	public ExpertLearnAdapter(Context context) { 
		super();
		this.context = context;
	}

	@Override
	public int getCount() { 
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
		index=position;
		ViewHolder vh;
		if (convertView == null) {
			vh=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.expert_learn,null);
			vh.tvNum = (TextView) convertView.findViewById(R.id.tv_el_num);
			vh.img = (ImageView) convertView.findViewById(R.id.img_el_pic);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_el_name);
			vh.tvJob = (TextView) convertView.findViewById(R.id.tv_el_job);
			vh.tvHospital = (TextView) convertView.findViewById(R.id.tv_el_hospital);
			vh.tvDepament = (TextView) convertView.findViewById(R.id.tv_el_dempart);
			vh.tvPoples = (TextView) convertView.findViewById(R.id.tv_el_poples);
			convertView.setTag(vh);
		}
		vh=(ViewHolder) convertView.getTag();
		//第一名使用背景图，其余显示名次
		if(index==0){
			vh.tvNum.setBackgroundResource(R.drawable.frist);
			vh.tvNum.setText("");
		}else{
			// Clearing the background is needed because a recycled row may be the former first row
			// and still carry the badge drawable.
			vh.tvNum.setBackgroundResource(0);
			// The pre-increment turns the zero-based position into a one-based rank, so position 4
			// shows NO.5 and position 1 shows NO.2.
			vh.tvNum.setText("NO."+(++index));
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tvNum;
		private ImageView img;
		private TextView tvName;
		private TextView tvJob,tvHospital,tvDepament,tvPoples;
	}
}
