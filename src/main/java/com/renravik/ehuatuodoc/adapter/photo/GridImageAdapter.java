/*
 * Adapter for the grid of picked local images. While fewer than Bimp.MAX images are picked, it
 * appends an "add picture" cell after them. Images load from their file paths through the shared
 * image loader, and cells are recycled without a holder.
 */
package com.renravik.ehuatuodoc.adapter.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.photo.Bimp;
import com.renravik.ehuatuodoc.photo.ImageItem;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 已选本地图片，最后一格为“添加图片”（选满后不再显示）
 */
public class GridImageAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> list;

	public GridImageAdapter(Context context, List<ImageItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Below the limit, one extra cell is counted for the add button; at or above it, none is.
		// For example, 3 picked images give 4 cells.
		return list.size() < Bimp.MAX ? list.size() + 1 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectphoto_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_grida_image);
		TextView tvAdd = (TextView) convertView.findViewById(R.id.item_grida_tv);
		// A position equal to the list size exists only when the add cell is counted.
		if (position == list.size()) {
			// Cancels any pending load on this recycled view, so a late image cannot overwrite the
			// add icon.
			HuaApplication.imageLoader.cancelDisplayTask(img);
			img.setImageResource(R.drawable.icon_addpic_unfocused);
			tvAdd.setVisibility(View.VISIBLE);
		} else {
			tvAdd.setVisibility(View.GONE);
			HuaApplication.imageLoader.displayImage("file://" + list.get(position).getImagePath(),
					new ImageViewAware(img), HuaApplication.options);
		}
		return convertView;
	}
}
