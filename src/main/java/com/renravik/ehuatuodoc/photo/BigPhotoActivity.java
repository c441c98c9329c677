/*
 * Full-screen preview of the images in Bimp.selectedImages, opening at the index given by the "ID"
 * extra. The delete button removes the image on screen from that shared list, then either rebuilds
 * the pager or, once the list is empty, finishes. Both exiting and deleting the last image finish
 * with RESULT_OK. The adapter reads the shared list on every call, so the pages match the list
 * only because each removal is followed by a new adapter.
 */
package com.renravik.ehuatuodoc.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

/**
 * 已选图片预览，可删除
 */
public class BigPhotoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.viewpager)
	private ViewPager pager;
	@ViewInject(R.id.photo_bt_exit)
	private Button btExit;
	@ViewInject(R.id.photo_bt_del)
	private Button btDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.big_photo);
		ViewUtils.inject(this);
		btExit.setOnClickListener(this);
		btDel.setOnClickListener(this);
		pager.setAdapter(new PhotoAdapter());
		// A missing "ID" extra opens the first image.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_exit:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.photo_bt_del:
			int index = pager.getCurrentItem();
			// Removes by position (the int overload), so the pager index maps straight onto the
			// list index.
			Bimp.selectedImages.remove(index);
			if (Bimp.selectedImages.size() == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				// A fresh adapter makes the pager drop and rebuild every page. PagerAdapter by
				// default reports existing pages as unchanged, so notifyDataSetChanged alone would
				// keep the deleted image on screen.
				pager.setAdapter(new PhotoAdapter());
				// Stays on the same index, which now shows the next image, or steps back when the
				// last one was deleted: with 3 images and index 2 removed, the size is 2 and
				// min(2, 1) gives 1.
				pager.setCurrentItem(Math.min(index, Bimp.selectedImages.size() - 1));
			}
			break;
		}
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.selectedImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(BigPhotoActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			HuaApplication.imageLoader.displayImage("file://" + Bimp.selectedImages.get(position).getImagePath(),
					new ImageViewAware(img), HuaApplication.options);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
