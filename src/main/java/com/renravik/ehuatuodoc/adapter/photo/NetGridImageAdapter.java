/*
 * Feeds a grid with remote images. Each cell inflates the selectphoto_item layout and passes the
 * URL at its position to the application-wide image loader. The loader fills the cell's ImageView
 * asynchronously, using the shared display options.
 */
package com.renravik.ehuatuodoc.adapter.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 网络图片九宫格
 */
public class NetGridImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public NetGridImageAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid stays empty instead of failing.
		return list == null ? 0 : list.size();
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
		// A recycled cell is reused as it is, but every call starts a new display on its
		// ImageView, so the cell is rebound to the current position's URL.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectphoto_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_grida_image);
		HuaApplication.imageLoader.displayImage(list.get(position), new ImageViewAware(img), HuaApplication.options);
		return convertView;
	}
}
