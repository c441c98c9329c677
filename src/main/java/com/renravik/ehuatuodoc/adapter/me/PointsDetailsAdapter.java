/*
 * Binds IntegralLogResponse entries to rows that show a description, a signed change in points and
 * a time. getView takes a recycled row's holder from its view tag and then formats each entry. The
 * description gets a trailing comma, non-negative points get an explicit plus sign, and the time
 * is built from a seconds value.
 */
package com.renravik.ehuatuodoc.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.renravik.ehuatuodoc.entity.me.IntegralLogResponse;
import com.dornetia.zgxh.R;

import java.util.Date;
import java.util.List;

public class PointsDetailsAdapter extends BaseAdapter{

    private Context context;
    private List<IntegralLogResponse> listAll;
    private IntegralLogResponse currentLog;

    public PointsDetailsAdapter(Context context, List<IntegralLogResponse> listAll){
        this.context=context;
        this.listAll=listAll;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getView never reads a null
        // listAll.
        return listAll==null?0:listAll.size();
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
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.points_details_item,null);

            holder.tvDes= (TextView) convertView.findViewById(R.id.tv_pdi_des);
            holder.tvPoints= (TextView) convertView.findViewById(R.id.tv_pdi_points);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_pdi_time);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        currentLog=listAll.get(position);
        // For a null entry nothing is set, so a recycled row keeps its earlier text.
        if (currentLog!=null){
            holder.tvDes.setText(currentLog.getDes()+",");
            String logPoints=String.valueOf(currentLog.getPoints());
            // The sign is read from the decimal text. Without a minus sign a "+" is prepended, so
            // 5 shows as +5 and 0 as +0. A value of -3 already carries its sign and shows as -3.
            if (logPoints.indexOf("-")==-1) {
                holder.tvPoints.setText("+" + currentLog.getPoints());
            }else{
                holder.tvPoints.setText(String.valueOf(currentLog.getPoints()));
            }
            // The log date is treated as seconds and multiplied by 1000L into milliseconds in long
            // arithmetic before it is formatted.
            holder.tvTime.setText(DateUtils.getTimestampString(new Date(currentLog.getLogDate() * 1000L)));
        }

        return convertView;
    }

    private class ViewHolder{
        TextView tvDes;
        TextView tvPoints;
        TextView tvTime;
    }
}
