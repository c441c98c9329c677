/*
 * Picks photos from every image the MediaStore lists, newest first, and adds them to the shared
 * Bimp.selectedImages. Taps toggle items in Bimp.imgList, the pending picks of this visit. Photos
 * confirmed on an earlier visit are shown ticked but cannot be toggled here. The cap Bimp.MAX
 * counts confirmed and pending photos together. The done button moves the pending photos into
 * selectedImages and clears imgList before finishing with RESULT_OK.
 */
package com.renravik.ehuatuodoc.photo;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择图片，确定后加入 Bimp.selectedImages
 */
public class ImageGridActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.gridview)
	private GridView gridView;
	@ViewInject(R.id.bt)
	private Button bt;
	private ImageBucket bucket;
	private ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_image_grid);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		bucket = getImages();
		// The title reads as the bucket name followed by the image count in brackets.
		title.setText(bucket.bucketName + "(" + bucket.count + ")");
		if (bucket.count == 0) {
			showShortToast(getString(R.string.cant_find_pictures));
		}
		adapter = new ImageGridAdapter(this, bucket.imageList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				// 之前已选的图片在预览页删除
				if (isSelected(Bimp.selectedImages, item.getImagePath())) {
					return;
				}
				// ImageItem keeps Object's equals, so contains and remove only match the very
				// objects of this bucket. That works for pending picks; confirmed photos come from
				// earlier visits and are matched by path in isSelected instead.
				if (Bimp.imgList.contains(item)) {
					Bimp.imgList.remove(item);
				} else if (Bimp.selectedImages.size() + Bimp.imgList.size() >= Bimp.MAX) {
					// Reached when confirmed plus pending photos already fill the cap: with 5
					// confirmed and 4 pending, 5 + 4 = 9 is not below MAX, so a tenth pick is
					// refused.
					showShortToast("最多选择" + Bimp.MAX + "张图片");
				} else {
					Bimp.imgList.add(item);
				}
				// Redraws every cell so the tick marks follow imgList, and refreshes the counter
				// on the button.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending items must be copied before imgList is cleared, or nothing would be
				// added.
				Bimp.selectedImages.addAll(Bimp.imgList);
				Bimp.imgList.clear();
				setResult(RESULT_OK);
				finish();
			}
		});
		showCount();
	}

	private void showCount() {
		// With 5 confirmed and 2 pending photos the button shows 7 of 9.
		bt.setText("完成(" + (Bimp.selectedImages.size() + Bimp.imgList.size()) + "/" + Bimp.MAX + ")");
	}

	/**
	 * 读取设备上的全部图片，最新的在前
	 */
	private ImageBucket getImages() {
		ImageBucket b = new ImageBucket();
		b.bucketName = "全部图片";
		b.imageList = new ArrayList<ImageItem>();
		// Only the DATA column, the file path, is read, sorted by DATE_MODIFIED descending. A null
		// cursor leaves the bucket empty with count 0, which triggers the toast in initView.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.setImagePath(cursor.getString(0));
				b.imageList.add(item);
			}
			cursor.close();
		}
		b.count = b.imageList.size();
		return b;
	}

	/**
	 * Compares paths with equals, so two ImageItem objects for the same file count as the same
	 * photo.
	 */
	private static boolean isSelected(List<ImageItem> list, String path) {
		for (ImageItem i : list) {
			if (path.equals(i.getImagePath())) {
				return true;
			}
		}
		return false;
	}

	private class ImageGridAdapter extends BaseAdapter {

		private Context context;
		private List<ImageItem> list;

		ImageGridAdapter(Context context, List<ImageItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageItem item = list.get(position);
			HuaApplication.imageLoader.displayImage("file://" + item.getImagePath(),
					new ImageViewAware(holder.image), HuaApplication.options);
			// A cell is ticked when it is pending (the same object) or was confirmed earlier (the
			// same path).
			boolean selected = Bimp.imgList.contains(item) || isSelected(Bimp.selectedImages, item.getImagePath());
			holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
			return convertView;
		}

		private class ViewHolder {
			ImageView image;
			ImageView selected;
		}
	}
}
