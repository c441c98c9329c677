/*
 * Full-screen viewer for remote images. Their addresses arrive as a JSON array string in the
 * "imgList" extra, which Gson parses, and the viewer opens at the "ID" index. It reuses the
 * big_photo layout of the local preview but hides the bottom button bar. Apart from Back, the only
 * way out is tapping an image, which finishes the activity.
 */
package com.renravik.ehuatuodoc.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.dornetia.zgxh.R;

import java.util.List;

/**
 * 网络图片大图浏览，点击图片返回
 */
public class NetBigPhotoActivity extends BaseActivity {

	@ViewInject(R.id.viewpager)
	private ViewPager pager;
	@ViewInject(R.id.photo_relativeLayout)
	private RelativeLayout relBottom;
	private List<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.big_photo);
		ViewUtils.inject(this);
		relBottom.setVisibility(View.GONE);
		imgList = HuaApplication.gson.fromJson(getIntent().getStringExtra("imgList"),
				new TypeToken<List<String>>() {}.getType());
		pager.setAdapter(new PhotoAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(NetBigPhotoActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			HuaApplication.imageLoader.displayImage(imgList.get(position), new ImageViewAware(img), HuaApplication.options);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
