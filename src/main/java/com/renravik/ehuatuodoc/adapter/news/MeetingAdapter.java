/*
 * Adapter for meeting notices and manuscript-status messages. Each row shows the title with an
 * icon and text colour chosen by read state: MsgStatus 1 means read and shows lighter grey, and
 * any other value shows darker grey. Rows are recycled with a view holder in the tag.
 */
package com.renravik.ehuatuodoc.adapter.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravik.ehuatuodoc.entity.news.Meeting;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 会议通知 / 稿件状态消息，已读（MsgStatus==1）显示为灰色
 */
public class MeetingAdapter extends BaseAdapter {

	private Context context;
	private List<Meeting> list;

	public MeetingAdapter(Context context, List<Meeting> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Meeting entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.meeting_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_newsitem_newsdetail);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_newsitem_newsdetail);
			// The holder caches the icon and title views for recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Meeting m = list.get(position);
		if (m != null) {
			holder.tvTitle.setText(m.getTitle());
			// Both branches set the icon and the colour, so a recycled row never keeps the
			// previous row's read look. Only status 1 counts as read.
			if (m.getMsgStatus() == 1) {
				holder.img.setImageResource(R.drawable.new_yes);
				holder.tvTitle.setTextColor(Color.parseColor("#B4B4B4"));
			} else {
				holder.img.setImageResource(R.drawable.newsdetail);
				holder.tvTitle.setTextColor(Color.parseColor("#696969"));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView tvTitle;
	}
}
