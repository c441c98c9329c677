/*
 * Lets the user type or dictate a question for an expert, attach photos taken with the camera or
 * picked from a gallery screen, and post it all as JSON. The chosen photos live in the shared
 * static Bimp.selectedImages list. initView clears that list and the grid adapter shows it. The
 * gallery and big-photo screens are started for a result, and onActivityResult rebuilds the
 * adapter when they return. On submit each photo is loaded and Base64-encoded into an Expert
 * object along with the IDs and the text, which ClientHttp posts; the reply reaches handler as
 * what 1, and a 200 status opens MyProblemActivity for a result that in turn reopens it and
 * finishes this screen.
 */
package com.renravik.ehuatuodoc.home.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.GridImageAdapter;
import com.renravik.ehuatuodoc.entity.expert.Expert;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.me.MyProblemActivity;
import com.renravik.ehuatuodoc.photo.BigPhotoActivity;
import com.renravik.ehuatuodoc.photo.Bimp;
import com.renravik.ehuatuodoc.photo.ImageGridActivity;
import com.renravik.ehuatuodoc.photo.ImageItem;
import com.renravik.ehuatuodoc.utils.Base64Img;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.IatUtils;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddProblemActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.img_back)
	private LinearLayout imgback;
	@ViewInject(R.id.img_right)
	private ImageView imgRight;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.et_putque_question)
	private EditText etquestion;
	@ViewInject(R.id.tv_putque_submint)
	private TextView tvsubmint;
	@ViewInject(R.id.grid_questionImg)
	private MyGridView gridView;

	/**
	 * Read from the "ExpertID" extra and later passed to Long.parseLong, so it must be a numeric
	 * string; a missing extra leaves it null and parseLong then throws.
	 */
	private String ExpertID;
	private String content;
	private GridImageAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_put_question);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		imgRight.setImageResource(R.drawable.yuyin);
		// Clearing the static list means each new question screen starts with no photos, whatever
		// a previous screen left in it.
		Bimp.selectedImages.clear();
		headtitle.setText(R.string.user_expert);
		imgback.setOnClickListener(this);
		tvsubmint.setOnClickListener(this);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			ExpertID = bundle.getString("ExpertID");
		}
		adapter = new GridImageAdapter(getApplicationContext(),
				Bimp.selectedImages);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the list size, one past the last photo, opens the add-photo
				// popup; for example, with 2 photos, position 2 opens the popup and positions 0
				// and 1 open the big-photo view.
				if (position == Bimp.selectedImages.size()) {
					View selectPhoto = getLayoutInflater().inflate(
							R.layout.select_photo, null);
					// The popup's three buttons are routed to this activity's onClick, which
					// dismisses mPopuwindow in each case.
					bottomPopupWindow(0, 0, selectPhoto);
					TextView tvPicture = (TextView) selectPhoto
							.findViewById(R.id.tv_picture);
					TextView tvSelectPhoto = (TextView) selectPhoto
							.findViewById(R.id.tv_select_photo);
					TextView tvCancle = (TextView) selectPhoto
							.findViewById(R.id.tv_cancle);
					tvPicture.setOnClickListener(AddProblemActivity.this);
					tvSelectPhoto.setOnClickListener(AddProblemActivity.this);
					tvCancle.setOnClickListener(AddProblemActivity.this);
				} else {
					Intent intent = new Intent(AddProblemActivity.this,
							BigPhotoActivity.class);
					// The tapped index goes to the big-photo screen, and request code 2 makes
					// onActivityResult rebuild the grid on return.
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});

		imgRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				IatUtils.getInstance().start(AddProblemActivity.this, etquestion);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_putque_submint:
			content = etquestion.getText().toString().trim();
			// Because of the trim, text that is only whitespace also counts as empty.
			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入您的问题！");
			} else {
				Expert expert = new Expert();
				// Photos with an empty path or a bitmap that fails to load are skipped without
				// notice, so the encoded list can be shorter than the selection.
				if (Bimp.selectedImages.size() != 0) {
					int len = Bimp.selectedImages.size();
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < len; i++) {
						String path = Bimp.selectedImages.get(i).getImagePath();
						if (!TextUtils.isEmpty(path)) {
							Bitmap b = HuaApplication.imageLoader.loadImageSync("file://" + path);
							if (b != null) {
								list.add(Base64Img.getInstance()
										.Bitmap2StrByBase64(b));
								// Each bitmap is recycled once it is encoded, so only one decoded
								// photo is held at a time.
								b.recycle();
							}
						}
					}
					expert.setImages(list);
				}
				loadView();
				expert.setJournalID(Long.parseLong("201607080003"));
				expert.setGroupID(Shared.readString(getApplicationContext(), "groupId"));
				// Both IDs go through Long.parseLong, so a non-numeric author or expert ID throws
				// out of onClick before anything is sent.
				expert.setAskerID(Long.parseLong(HuaApplication.user.getAuthorID()));
				expert.setAskContent(content);
				expert.setAdvicerID(Long.parseLong(ExpertID));
				params = new RequestParams();
				params.setContentType("application/json");
				try {
					Log.v("tag", HuaApplication.gson.toJson(expert));
					params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(expert), "UTF-8"));
				} catch (Exception e) {
					// If building the entity fails, the exception is only logged and the post
					// below still runs.
					e.printStackTrace();
				}
				// Tag 1 selects the what == 1 branch of handler.
				ClientHttp.getInstance().post("http://appjk.example/groupapi/group/expert/ask?format=json",
						params, handler, 1);
			}
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_picture:
			if (FileUtils.isSDCardEnable()) {
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera always writes to the same pic.jpg in external storage, and request
				// code 1 picks it up in onActivityResult.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "pic.jpg")));
				startActivityForResult(intent, 1);
			} else {
				showShortToast("请先安装SD卡！");
			}
			mPopuwindow.dismiss();
			break;
		case R.id.tv_select_photo:
			bundle = new Bundle();
			bundle.putInt("type", 2);
			startForResultActivity(ImageGridActivity.class, bundle, 2);
			Bimp.imgList.clear();
			mPopuwindow.dismiss();
			break;
		case R.id.tv_cancle:
			mPopuwindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera, and only RESULT_OK is handled; a cancelled capture changes
		// nothing.
		if (1 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory() + "/pic.jpg");
				if (tempFile.isFile()) {
					// 每张照片另存，下次拍照不会覆盖它
					File photo = new File(Environment.getExternalStorageDirectory(), "pic" + System.currentTimeMillis() + ".jpg");
					ImageItem takePhoto = new ImageItem();
					// If renameTo fails, the item keeps pointing at pic.jpg, and the next capture
					// writes over that file.
					takePhoto.setImagePath((tempFile.renameTo(photo) ? photo : tempFile).getPath());
					Bimp.selectedImages.add(takePhoto);
					// The photo goes into both shared lists, so the gallery screen's list also
					// contains it.
					Bimp.imgList.add(takePhoto);
					adapter = new GridImageAdapter(getApplicationContext(),
							Bimp.selectedImages);
					gridView.setAdapter(adapter);
				} else {
					showShortToast("拍照失败！");
				}
			}
		} else if (2 == requestCode) {
			adapter = new GridImageAdapter(getApplicationContext(),
					Bimp.selectedImages);
			gridView.setAdapter(adapter);
		} else {
			startActivity(MyProblemActivity.class, bundle);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				endView();
				// The network-failure text is matched as an exact string; any other reply text is
				// parsed as JSON.
				message = msg.obj.toString();
				if (!message
						.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						// On a 200 status the returned ResponseMessage is passed on as "id". Any
						// other status shows a failure toast. A parse error is only logged and
						// leaves the screen as it is.
						if (json.getInt("Status") == 200) {
							bundle.putString("id", json.getString("ResponseMessage"));
							startForResultActivity(MyProblemActivity.class,
									bundle, 3);
						} else {
							showShortToast("问题提交失败!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(message);
				}
			}

		};
	};

}
