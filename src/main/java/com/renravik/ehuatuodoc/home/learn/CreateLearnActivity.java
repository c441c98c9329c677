/*
 * Lets the user choose an image for a new group, either by taking a photo or by picking one from
 * the gallery, and then crops it square before showing it. Tapping the image opens a bottom popup
 * whose options start the camera (request 1) or the picker (request 2). onActivityResult passes
 * either result to startPhotoZoom, which launches the crop activity (request 3). When that
 * returns, the cropped file is shown in imgAcl and its path is kept in imgPath.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.utils.Base64Img;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.dornetia.zgxh.R;

import java.io.File;

/**
 * 类说明：创建群
 * 
 */
public class CreateLearnActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.img_back)
	private LinearLayout linBack;
	@ViewInject(R.id.img_acl)
	private ImageView imgAcl;
	@ViewInject(R.id.tv_acl_submit)
	private TextView tvSubmit;

	/**
	 * Fixed file on external storage where the crop activity writes its output; startPhotoZoom and
	 * the request 3 branch both use this same path.
	 */
	private String crop = Environment.getExternalStorageDirectory() + "/aouth.jpg";

	/**
	 * Set only after a finished crop and null until then.
	 */
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_learn);
		HuaApplication.getInstance().addActivity(this);
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		ViewUtils.inject(this);

		headtitle.setText(R.string.create_learn);
		linBack.setOnClickListener(this);
		imgAcl.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_acl:
			// 选择头像方式弹窗
			View view = getLayoutInflater().inflate(R.layout.select_photo, null);
			// The popup's buttons are found after inflation and routed back to this same onClick,
			// so the tv_picture, tv_select_photo and tv_cancle cases below handle them.
			bottomPopupWindow(0, 0, view);

			TextView tvPicture = (TextView) view.findViewById(R.id.tv_picture);
			TextView tvSelectPhoto = (TextView) view.findViewById(R.id.tv_select_photo);
			TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);

			tvPicture.setOnClickListener(this);
			tvSelectPhoto.setOnClickListener(this);
			tvCancle.setOnClickListener(this);

			break;
		case R.id.tv_picture:
			if (FileUtils.isSDCardEnable()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is told to write the full image to pic.jpg, the same file that
				// onActivityResult reads for request 1.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg")));
				startActivityForResult(intent, 1);
			} else {
				showShortToast("请先安装SD卡！");
			}
			// The popup is dismissed whether or not the camera could start.
			mPopuwindow.dismiss();
			break;
		case R.id.tv_select_photo:
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 2);
			mPopuwindow.dismiss();
			break;
		case R.id.tv_cancle:
			mPopuwindow.dismiss();
			break;
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for the camera, 2 for the gallery pick and 3 for the crop; any other
		// code only reaches the super call.
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				File file = new File(Environment.getExternalStorageDirectory() + "/pic.jpg");
				startPhotoZoom(Uri.fromFile(file));
			}
		} else if (2 == requestCode) {
			// Only the returned Intent is checked here, not resultCode, and its data URI is handed
			// straight to the crop.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (3 == requestCode) {
			// A finished crop leaves its output file; a cancelled crop is ignored, so a file left
			// over from an earlier crop is not taken.
			File f = new File(crop);
			if (resultCode == RESULT_OK && f.isFile()) {
				// The bitmap is read from the file path, not from the result Intent.
				imgAcl.setImageBitmap(Base64Img.getInstance().getSmallBitmap(f.getPath()));
				imgPath = f.getPath();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop action on the given image with a 1:1 aspect ratio and a 300 by 300
	 * output, writing to crop; its answer arrives as request 3.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(new File(crop)));
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		intent.putExtra("noFaceDetection", true);// 去除人脸识别
		startActivityForResult(intent, 3);
	}
}
