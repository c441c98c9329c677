/*
 * Binds a list of Invitation entries to list rows that show an invitee's photo, name, unit and job
 * title. getView takes a recycled row's ViewHolder from its view tag, or inflates a new row, then
 * fills the text fields from the entry at that position. The photo is loaded asynchronously
 * through the shared HuaApplication image loader.
 */
package com.renravik.ehuatuodoc.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.me.Invitation;
import com.dornetia.zgxh.R;

import java.util.List;
import java.util.Objects;

public class InvitationPopleAdapter extends BaseAdapter{

    private Context context;
    private List<Invitation> list;
    /**
     * Holds the entry bound by the latest getView call and is overwritten on every call, so it
     * only reflects the row drawn most recently.
     */
    private Invitation currentInvitation;

    public InvitationPopleAdapter(Context context, List<Invitation> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return list==null?0:list.size();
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
        // A new row is inflated and its child views are looked up once; storing the holder in the
        // view tag lets recycled rows skip these lookups.
        if (convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.invitation_pople_item,null);
            holder.img= (ImageView) convertView.findViewById(R.id.img_ip);
            holder.tvName= (TextView) convertView.findViewById(R.id.tv_ip_name);
            holder.tvHospital= (TextView) convertView.findViewById(R.id.tv_ip_hospital);
            holder.tvJob= (TextView) convertView.findViewById(R.id.tv_ip_job);

            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        currentInvitation=list.get(position);
        // For a null entry nothing is set, so a recycled row keeps whatever it showed before.
        if (currentInvitation!=null){
            holder.tvName.setText(currentInvitation.getToAuthorName());//成员名
            holder.tvHospital.setText(currentInvitation.getToAuthorUnit());//成员单位
            holder.tvJob.setText(currentInvitation.getToAuthorJob());//成员职称

            // The tag holds the photo URL last requested for this ImageView, so a recycled row
            // already showing the same URL skips a reload. A null photo URL (no photo) compares safely.
            if (!Objects.equals(currentInvitation.getToAuthorPhoto(), holder.img.getTag())) {//判断加载过的图片是否为正确的图片
                holder.img.setTag(currentInvitation.getToAuthorPhoto());//为了验证滑动时图片加载的是不是正确的图片
                HuaApplication.imageLoader.displayImage(currentInvitation.getToAuthorPhoto(), new ImageViewAware(holder.img), HuaApplication.options);
            }

        }

        return convertView;
    }

    /**
     * Caches one row's child views; each inflated row keeps its own instance in its tag.
     */
    private class ViewHolder{
        private ImageView img;//头像
        private TextView tvName;//组员名
        private TextView tvHospital;//组员医院
        private TextView tvJob;//组员职称
    }
}
