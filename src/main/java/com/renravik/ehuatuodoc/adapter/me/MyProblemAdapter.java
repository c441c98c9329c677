/*
 * Binds ExpertAdviceAskList entries to rows that show a text, a time and a fee. The constructor's
 * type decides whether each row shows the reply fields or the question fields. getView takes a
 * recycled row's holder from its view tag, chooses the content and date by that type, and formats
 * the date as a timestamp string.
 */
package com.renravik.ehuatuodoc.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.dornetia.zgxh.R;

import java.util.Date;
import java.util.List;

public class MyProblemAdapter extends BaseAdapter{

    private Context context;
    private List<ExpertAdviceAskList> listAll;
    private ExpertAdviceAskList currentProblem;
    /**
     * Set once in the constructor, so every row uses the same branch in getView.
     */
    private int type;//为3时显示回复内容，否则显示提问内容

    public MyProblemAdapter(Context context, List<ExpertAdviceAskList> listAll, int type){
        this.context=context;
        this.listAll=listAll;
        this.type=type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The list view only asks getView for positions below this
        // count, so listAll is read there without a null check.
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
            convertView=LayoutInflater.from(context).inflate(R.layout.myproblem_item,null);

            holder.tvContent= (TextView) convertView.findViewById(R.id.tv_mproi_content);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_mproi_time);
            holder.tvMoney= (TextView) convertView.findViewById(R.id.tv_mproi_money);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        currentProblem=listAll.get(position);
        if (currentProblem!=null){

            // With type 3 a row shows the advice text and advice date. Any other value, for
            // example 1, shows the ask text and ask date.
            if (type==3){
                holder.tvContent.setText(currentProblem.getAdviceContent());
                // The date is treated as seconds and scaled to milliseconds for Date, so
                // 1500000000 becomes 1500000000000. The 1000L literal makes the multiplication run
                // in long arithmetic.
                holder.tvTime.setText(DateUtils.getTimestampString(new Date(currentProblem.getAdviceDate() * 1000L)));
            }else {
                holder.tvContent.setText(currentProblem.getAskContent());
                holder.tvTime.setText(DateUtils.getTimestampString(new Date(currentProblem.getAskDate() * 1000L)));
            }

            // The fee is turned into a string and a fixed unit suffix is appended.
            holder.tvMoney.setText(currentProblem.getFee()+"学米");
        }

        return convertView;
    }

    private class ViewHolder{
       TextView tvContent;
       TextView tvTime;
       TextView tvMoney;
    }
}
