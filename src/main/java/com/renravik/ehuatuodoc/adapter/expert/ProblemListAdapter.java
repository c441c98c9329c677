/*
 * Fills expert_problem_item rows from a list of ExpertAdviceAskList with question text, payer
 * count, total money and an optional image grid. Tapping a grid image opens NetBigPhotoActivity
 * with the tapped index and the row's image list as gson JSON. Tapping the look view opens
 * EProblemDetilsActivity with the row's item passed as a Serializable extra. Each row keeps a
 * ViewHolder in its tag.
 */
package com.renravik.ehuatuodoc.adapter.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.NetGridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.home.expert.EProblemDetilsActivity;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 问题列表
 */
public class ProblemListAdapter extends BaseAdapter {

	private List<ExpertAdviceAskList> listAll;
	/**
	 * Holds the element being bound; it changes on every getView call, so click handlers must not
	 * read it later.
	 */
	private ExpertAdviceAskList e;
	private Context context;
	
	public ProblemListAdapter(Context context, List<ExpertAdviceAskList> listAll){
		this.context=context;
		this.listAll=listAll;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return listAll==null?0:listAll.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ExpertAdviceAskList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.expert_problem_item, null);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tv_epi_content);
			holder.tvNum=(TextView) convertView.findViewById(R.id.tv_epi_num);
			holder.tvMoney=(TextView) convertView.findViewById(R.id.tv_epi_money);
			holder.tvLook=(TextView) convertView.findViewById(R.id.tv_epi_look);
            holder.gridView=(MyGridView) convertView.findViewById(R.id.gridView_epi);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		e = listAll.get(position);
		if(null != e){
			holder.tvContent.setText(e.getAskContent());
			// Shows the payer count with the suffix "人", for example 3 becomes "3人".
			holder.tvNum.setText(e.getPayNumber()+"人");
			holder.tvMoney.setText("¥"+e.getSumMoney());
            // The row's item is stored on the look view so the click handler reads it from the
            // view at click time, which stays correct after the row is reused for another
            // position.
            holder.tvLook.setTag(e);

            // getAskImages must not be null. An empty list hides the grid with GONE, so it takes
            // no space in the row.
            if (e.getAskImages().size()>0){
                holder.gridView.setVisibility(View.VISIBLE);
                holder.gridView.setAdapter(new NetGridImageAdapter(context, e.getAskImages()));
                // 保存当前行的数据，点击时使用本行图片
                final ExpertAdviceAskList item = e;
                // The listener's position is the index within this row's grid, and it is sent as
                // "ID" together with the whole image list.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, NetBigPhotoActivity.class);
                        intent.putExtra("ID", position);
                        intent.putExtra("imgList", HuaApplication.gson.toJson(item.getAskImages()));
                        // NEW_TASK lets startActivity work when the context passed in is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.gridView.setVisibility(View.GONE);
            }

            //查看问题详情
            holder.tvLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts nothing when no item was stored on the tapped view.
                    if(v.getTag()!=null){
                        Intent intent = new Intent(context, EProblemDetilsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ea", (ExpertAdviceAskList)v.getTag());
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView tvContent,tvNum,tvMoney,tvLook;
        MyGridView gridView;
	}
}
