/*
 * Collects a certificate type, number and photo from the user and submits them for verification.
 * initView starts the loading state and fetches the certificate types; the handler's case 2 fills
 * idTypeNames and idTypeValues and preselects the first type. A photo from the camera or the
 * gallery always goes through the crop step, which writes to the crop path, and only a successful
 * crop sets imgPath. Submitting needs a number, imgPath and loaded types, and the handler's case 1
 * stores the pending state and closes the screen on success.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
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
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.me.PopupWindowAdapter;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Base64Img;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 认证中心
 * 
 */
public class QualificationActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.tv_head_title)
	private TextView headtitle; //认证中心
	@ViewInject(R.id.img_back)
	private LinearLayout linback; //返回
	@ViewInject(R.id.lin_aq)
	private LinearLayout linIdType; //证件类型
	@ViewInject(R.id.tv_code)
	private TextView tvCode; //已选证件类型
	@ViewInject(R.id.et_aq_code)
	private EditText etCode; //证件编码
	@ViewInject(R.id.img_aq)
	private ImageView img; //证件照片
	@ViewInject(R.id.tv_aq_submit)
	private TextView tvSubmit; //提交认证
	@ViewInject(R.id.tv_aq_phone)
	private TextView tvPhone; //客服电话提示
	
	/**
	 * Path of the cropped photo, null until a crop succeeds; submit refuses to send without it.
	 */
	private String imgPath;
	/**
	 * Maps each type's display name to the numeric value sent as IDType; with duplicate names the
	 * later value wins, while idTypeNames keeps both entries.
	 */
	private Map<String, Integer> idTypeValues;
	private List<String> idTypeNames;
	/**
	 * Fixed output file for every crop, read back in onActivityResult; each new crop overwrites
	 * it.
	 */
	private String crop = Environment.getExternalStorageDirectory() + "/aouth.jpg";
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// endView runs first for every reply, ending the loading state begun by loadView in
			// initView or on submit.
			endView();
			message = msg.obj.toString();
			Log.v("tag", message);
			if(msg.what == 1){
				// Both cases toast the fixed failure text as it is; other replies are parsed as
				// JSON, where code 1 means success.
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code") == 1){
							HuaApplication.user.setIsAuth("0");//0为正在认证
							// The updated user is written back as JSON under the key "user", so
							// the stored copy matches the in-memory one.
							Shared.writeString(getApplicationContext(), "user", HuaApplication.gson.toJson(HuaApplication.user));
							showShortToast("后台正在认证，请稍后...");
							finish();
						}else{
							showShortToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showShortToast(message);
				}
			}else  if(msg.what == 2){//获取证件类型
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code") == 1){
							idTypeValues = new HashMap<String, Integer>();
							idTypeNames = new ArrayList<String>();
							// The msg field holds the type list as a JSON array string:
							// [{"DisplayName":"A","Value":1}] gives names [A] and the map A→1, and
							// A is shown as the preselected type.
							JSONArray arrays = new JSONArray(json.getString("msg"));
							int len = arrays.length();
							for(int i=0; i<len; i++){
								JSONObject o = arrays.getJSONObject(i);
								idTypeValues.put(o.getString("DisplayName"),o.getInt("Value"));
								idTypeNames.add(o.getString("DisplayName"));
							}
							if(idTypeNames.size() > 0){
								tvCode.setText(idTypeNames.get(0));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showShortToast(message);
				}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qualification);
		HuaApplication.getInstance().addActivity(this);
        initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		headtitle.setText(R.string.qualification_title);//认证中心
		linback.setOnClickListener(this); //返回
		img.setOnClickListener(this); //证件照片
		linIdType.setOnClickListener(this); //证件类型
		tvSubmit.setOnClickListener(this); //提交认证
		
		tvPhone.setText(Html.fromHtml("医生职业证书认证之后不可修改，请认证填写，如需变更认证信息，请拨打客服电话<font color='#2AB4C1'>4000000000</font>"));
		
		loadView();
		ClientHttp.getInstance().get("http://app-api.example/App/GetIDType", handler,2);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_aq://证件类型
			// The popup lists idTypeNames in order; picking a row copies that row's text into
			// tvCode, which submit later uses as the key into idTypeValues.
			ListView listView = new ListView(getApplicationContext());
			listView.setAdapter(new PopupWindowAdapter(getApplicationContext(), idTypeNames));
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					TextView tv = (TextView) view.findViewById(R.id.tv_qci_name);//证件代码
					tvCode.setText(tv.getText().toString().trim());
					mPopuwindow.dismiss();
				}
			});
			dropDownPopupWindow(tvCode, 0, -20, listView, 250);
			break;
		case R.id.img_aq: //照片
			View selectPhoto = getLayoutInflater().inflate(R.layout.select_photo, null);
			// The three buttons of the photo sheet are wired back to this same onClick and handled
			// by the tv_picture, tv_select_photo and tv_cancle cases below.
			bottomPopupWindow(0, 0, selectPhoto);
			TextView tvPicture = (TextView) selectPhoto.findViewById(R.id.tv_picture);//拍照
			TextView tvSelectPhoto = (TextView) selectPhoto.findViewById(R.id.tv_select_photo);//选择照片
			TextView tvCancle = (TextView) selectPhoto.findViewById(R.id.tv_cancle);//取消
			tvPicture.setOnClickListener(this);
			tvSelectPhoto.setOnClickListener(this);
			tvCancle.setOnClickListener(this);
			break;
		case R.id.tv_aq_submit: //提交认证
			String code = etCode.getText().toString().trim();
			if(TextUtils.isEmpty(code)){
				showShortToast("请输入证件编码！");
			}else if(TextUtils.isEmpty(imgPath)){
				showShortToast("请添加证件照片！");
			}else{
				// Without loaded types the click does nothing further, since no IDType value could
				// be looked up.
				if(idTypeValues != null && idTypeValues.size() > 0){
					loadView();
					params = new RequestParams();
					params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
					params.addBodyParameter("AuthorID",HuaApplication.user.getAuthorID());
					params.addBodyParameter("IDType", String.valueOf(idTypeValues.get(tvCode.getText().toString().trim())));
					params.addBodyParameter("IDNum", code);
					params.addBodyParameter("AuthorPhoto", new File(imgPath));
					ClientHttp.getInstance().post("http://app-api.example/app/SubmitAuth", params, handler,1);
				}
			}
			break;
		case R.id.img_back: //返回
			finish();
			break;
		case R.id.tv_picture:
			//调用摄像头
			if(FileUtils.isSDCardEnable()){
				// The camera writes its picture to pic.jpg on external storage, the file that
				// onActivityResult reads back for request code 1.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg")));
				startActivityForResult(intent, 1);
			}else{
				showShortToast("请先安装SD卡！");
			}
			mPopuwindow.dismiss();
			break;
		case R.id.tv_select_photo:
			//打开相册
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
		// Request codes 1 and 2 only hand a source image to startPhotoZoom; code 3 is the crop
		// result. Gallery results are checked only for non-null data, so a cancelled pick does
		// nothing. img shows the bitmap from Base64Img.getSmallBitmap, while imgPath keeps the
		// crop file path for upload.
		if (1 == requestCode) { //拍照
			if (resultCode == Activity.RESULT_OK) {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/pic.jpg");
				startPhotoZoom(Uri.fromFile(file));
			}
		} else if (2 == requestCode) { //选择照片
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		} else if (3 == requestCode) { //裁剪照片
			File f = new File(crop);
			if (resultCode == Activity.RESULT_OK && f.isFile()) {
				img.setImageBitmap(Base64Img.getInstance().getSmallBitmap(f.getPath()));
				imgPath = f.getPath();
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a square 300 by 300 result with a 1:1 aspect, written to the crop
	 * file and returned under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(new File(crop)));
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);
	}
	
}
