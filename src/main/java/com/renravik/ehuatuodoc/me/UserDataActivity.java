/*
 * Lets a signed-in user edit and save a personal profile. The form is prefilled from the locally
 * stored profile, and job titles are loaded from the server. The user picks sex, job title and a
 * birthday no later than now, and can take or choose a photo that is cropped square and uploaded
 * at once. All three server calls post to one handler, told apart by `what` codes 1 (job titles),
 * 2 (photo upload) and 3 (profile save); the upload reply replaces imgPath, which the save then
 * sends. A successful save persists the returned profile and the user, opens the main screen when
 * statue is 0, and closes this screen.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.MainActivity;
import com.renravik.ehuatuodoc.entity.me.UserData;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Base64Img;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.renravik.view.datatime.SlideDateTimeListener;
import com.renravik.view.datatime.SlideDateTimePicker;
import com.dornetia.zgxh.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_head_title)private TextView headtitle;
	@ViewInject(R.id.tv_head_right)private TextView tvComplete;
	@ViewInject(R.id.img_back)private LinearLayout imgback;
	@ViewInject(R.id.rel_userdata_birthday)private RelativeLayout relBirthDay;
	@ViewInject(R.id.rel_sex)private RelativeLayout relSex;
	@ViewInject(R.id.rel_jobTitle)private RelativeLayout relJobTitle;
	@ViewInject(R.id.img_userPic)private RoundImageView imgUserPic;
	@ViewInject(R.id.et_userdata_name)private EditText etName;
	@ViewInject(R.id.tv_userdata_jobTitle)private TextView tvJobTitle;
	@ViewInject(R.id.et_userdata_email)private EditText etEmail;
	@ViewInject(R.id.tv_userdata_sex)private TextView tvSex;
	@ViewInject(R.id.et_userdata_hospital)private EditText etHospital;
	@ViewInject(R.id.et_userdata_room)private EditText etRoom;
	@ViewInject(R.id.tv_userdata_birthday)private TextView tvBirthday;
	@ViewInject(R.id.tv_userdata_introduction)private EditText etIntroduction;
	/**
	 * Server reference for the photo: it starts as the stored AuthorPhoto, is replaced by the msg
	 * of a successful upload reply, and is sent as AuthorPhoto on save.
	 */
	private String imgPath;
	private UserData userData;
	/**
	 * Fixed external-storage file that the crop activity writes to; request 3 reads the same path
	 * back.
	 */
	private String crop=Environment.getExternalStorageDirectory() + "/huatuo.jpg";
	/**
	 * Read from the launch extras; 0, which is also the default when no extras arrive, means the
	 * main screen opens after saving.
	 */
	private int statue;
	/**
	 * Maps JobID to JobTitle; on save it is searched by value to turn the displayed title back
	 * into an id.
	 */
	private Map<String,String>jobTitleMap;
	/**
	 * Titles in server order for the wheel picker; null until the first successful job-title
	 * reply.
	 */
	private List<String>jobTitleList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HuaApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userdata);
		initView();
	}
	
	private void initView(){
		ViewUtils.inject(this);
		headtitle.setText(R.string.user_persondata);
		tvComplete.setText(R.string.complete);
		imgback.setOnClickListener(this);
		relBirthDay.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		relJobTitle.setOnClickListener(this);
		relSex.setOnClickListener(this);
		imgUserPic.setOnClickListener(this);
		bundle=getIntent().getExtras();
		// Job titles start loading as soon as the screen opens, whether or not extras were passed.
		searchJob();
		// The form is only prefilled when launched with extras; otherwise userData stays null
		// here.
		if(bundle!=null){
			statue=bundle.getInt("statue");
			userData = Shared.getUserData(getApplicationContext());
			if(userData!=null){
				etName.setText(userData.getAuthorName());
				String str=userData.getBirthday();
				if(!TextUtils.isEmpty(str)){
					// Drops the last 8 characters, the time part, and expects three
					// slash-separated date parts, e.g. "1990/5/3 0:00:00" becomes "1990/5/3",
					// shown as "1990年5月3日".
					str=str.substring(0,str.length()-8);
					String[]s=str.split("/");
					tvBirthday.setText(s[0]+"年"+s[1]+"月"+s[2]+"日");
				}
				tvSex.setText(userData.getGender());
				etEmail.setText(userData.getMail());
				etHospital.setText(userData.getWorkUnit());
				etRoom.setText(userData.getSectionOffice());
				etIntroduction.setText(userData.getRemark());
				tvJobTitle.setText(userData.getJobName());
				imgPath=userData.getAuthorPhoto();
				// The image loader is only called when a photo path exists, so the default avatar
				// stays otherwise.
				if(!TextUtils.isEmpty(imgPath)){
					HuaApplication.imageLoader.displayImage(imgPath, new ImageViewAware(imgUserPic), HuaApplication.options);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_userPic://上传图片
			// Pops up three choices whose click handlers are this same onClick, routed by their
			// view ids below.
			View selectPhoto =getLayoutInflater().inflate(R.layout.select_photo, null);
			bottomPopupWindow(0, 0, selectPhoto);
			TextView tvPicture=(TextView)selectPhoto.findViewById(R.id.tv_picture);
			TextView tvSelectPhoto=(TextView)selectPhoto.findViewById(R.id.tv_select_photo);
			TextView tvCancle=(TextView)selectPhoto.findViewById(R.id.tv_cancle);
			tvPicture.setOnClickListener(this);
			tvSelectPhoto.setOnClickListener(this);
			tvCancle.setOnClickListener(this);
			break;
		case R.id.rel_userdata_birthday:
			// The picker opens at today; the chosen date goes to listener, which rejects anything
			// later than now.
			new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener)
			 .setInitialDate(new Date()).build().show();
			break;
		case R.id.rel_sex:
			List<String>sexList=new ArrayList<>();
			sexList.add("男");
			sexList.add("女");
			wheel(sexList, tvSex);
			break;
		case R.id.rel_jobTitle://职称设置
			// If titles have not loaded yet, a tap only re-requests them; the user has to tap
			// again after the reply arrives.
			if(jobTitleList!=null){
				wheel(jobTitleList, tvJobTitle);
			}else{
				searchJob();
			}
			break;
		case R.id.img_back:
			back();
			break;
		case R.id.tv_head_right://完成
			String name=etName.getText().toString().trim();
			String birthDay=tvBirthday.getText().toString().trim();
			String email=etEmail.getText().toString().trim();
			String hospital=etHospital.getText().toString().trim();
			String room=etRoom.getText().toString().trim();
			String introduction=etIntroduction.getText().toString().trim();
			String sex=tvSex.getText().toString().trim();
			// Accepts word characters with optional dot- or hyphen-joined groups, then @, domain
			// labels joined by - or ., and an alphabetic ending, with outer whitespace allowed;
			// e.g. "a.b@c-d.com" matches.
			Pattern regex = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
			Matcher matcher = regex.matcher(email);
			// Checks run in this order and only the first failure is shown; email format is tested
			// last, and job title and introduction are optional.
			if(TextUtils.isEmpty(name)){
				showShortToast("请输入姓名!");
			}else if(name.matches(".*\\d{1,}.*")){
				showShortToast("姓名不能包含数字！");
			}else if(TextUtils.isEmpty(birthDay)){
				showShortToast("请输入出生日期！");
			}else if(TextUtils.isEmpty(sex)){
				showShortToast("请输入性别！");
			}else if(TextUtils.isEmpty(email)){
				showShortToast("请输入邮箱！");
			}else if(TextUtils.isEmpty(hospital)){
				showShortToast("请输入医院名称！");
			}else if(TextUtils.isEmpty(room)){
				showShortToast("请输入科室！");
			}else if(!matcher.matches()){
				showShortToast("请输入正确的邮箱！");
			}else{
				loadView();
				params=new RequestParams();
				// Job is sent only when the displayed title equals a map value whose id is
				// non-empty; the first match in HashMap order wins, and with no match no Job
				// parameter is added.
				if(jobTitleMap!=null){
					Iterator<Map.Entry<String, String>> iter =jobTitleMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						if(tvJobTitle.getText().toString().equals(entry.getValue())){
							if(!TextUtils.isEmpty(entry.getKey())){
								params.addBodyParameter("Job", String.valueOf(entry.getKey()));
							}
							break;
						}
					}
				}
				// Any text other than 男 is sent as "2".
				if(sex.equals("男")){
					params.addBodyParameter("Gender", "1");
				}else{
					params.addBodyParameter("Gender", "2");
				}
				params.addBodyParameter("SiteID",HuaApplication.user.getSiteID());
				params.addBodyParameter("AuthorID", HuaApplication.user.getAuthorID());
				params.addBodyParameter("Mail", email);
				params.addBodyParameter("AuthorName", name);
				// Birthday goes out as the displayed 年月日 text, not in the stored slash form.
				params.addBodyParameter("Birthday", birthDay);
				params.addBodyParameter("WorkUnit", hospital);
				params.addBodyParameter("SectionOffice", room);
				params.addBodyParameter("Remark", introduction);
				// Sends whatever imgPath holds at this moment, so a new photo is saved only if its
				// upload reply arrived before this tap.
				params.addBodyParameter("AuthorPhoto", imgPath);
				ClientHttp.getInstance().post("http://app.example/Common/App/SaveAuthorInfo", params, handler, 3);
			}
			break;
		case R.id.tv_picture://拍照
			if(FileUtils.isSDCardEnable()){
				 Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	             // The camera writes the full-size image to pic.jpg on external storage, and
	             // request 1 reads that same file back.
	             intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"pic.jpg")));
	             startActivityForResult(intent, 1);
			}else{
				showShortToast("请先安装SD卡！");
			}
			// The popup is dismissed on both branches, including when no SD card is available.
			mPopuwindow.dismiss();
			break;
		case R.id.tv_select_photo://从相册选择照片
			Intent picture=new Intent(Intent.ACTION_PICK, null);
			picture.setType("image/*");
			startActivityForResult(picture, 2);
			mPopuwindow.dismiss();
			break;
		case R.id.tv_cancle://取消上传图片
			mPopuwindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 1 (camera) and 2 (gallery) both feed the crop step; only the crop result (3)
		// updates the avatar and uploads.
		if (1 == requestCode) {
			if (resultCode == RESULT_OK) {
				File file = new File(Environment.getExternalStorageDirectory() + "/pic.jpg");
				startPhotoZoom(Uri.fromFile(file));
			}
		}else if (2 == requestCode) {
			// The gallery branch checks only for returned data, not resultCode.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
		}else if (3 == requestCode) {
			File cropFile=new File(crop);
			// Needs both a successful result and an existing crop file; the scaled-down bitmap is
			// shown immediately, before the upload finishes.
			if(resultCode == RESULT_OK && cropFile.isFile()){
				imgUserPic.setImageBitmap(Base64Img.getInstance().getSmallBitmap(cropFile.getPath()));
				uploadImage(cropFile.getPath());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1, 300×300 crop written to the crop path, with its result
		// returned as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("output", Uri.fromFile(new File(crop)));
        intent.putExtra("crop", true);
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
	}
	
	/**
	 * 上传图片
	 * @param imagePath 图片路径
	 */
	private void uploadImage(String imagePath) {
		loadView();
		// Each request replaces the shared params field; here the photo is posted as a file part
		// and the reply is handled as `what` 2.
		params=new RequestParams();
		params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
		params.addBodyParameter("AuthorID",HuaApplication.user.getAuthorID());
		params.addBodyParameter("AuthorPhoto", new File(imagePath));
		ClientHttp.getInstance().post("http://app.example/Common/App/UploadPhoto", params, handler, 2);
	}
	
	/**
	 * 获取职称
	 */
	private void searchJob(){
		// loadView shows progress, and the handler's endView hides it for every reply.
		loadView();
		params=new RequestParams();
		params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
		ClientHttp.getInstance().post("http://app.example/Common/App/GetJobTitleList", params, handler, 1);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// endView runs before any parsing; msg.obj is either the fixed network-failure text or
			// a JSON body with code and msg.
			endView();
			message=msg.obj.toString();
			switch (msg.what) {
			case 1://获取职称列表
				// The failure text is matched exactly; anything else is parsed as JSON, code 1
				// means success, and parse errors are only printed.
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							// Both collections are rebuilt on each successful reply, so repeated
							// requests replace rather than append.
							jobTitleMap=new HashMap<>();
							jobTitleList=new ArrayList<>();
							// msg is itself a JSON-encoded array string, so it is parsed a second
							// time.
							JSONArray arrays =new JSONArray(json.getString("msg"));
							int len=arrays.length();
							JSONObject o;
							for(int i=0;i<len;i++){
								o=arrays.getJSONObject(i);
								jobTitleMap.put(o.getString("JobID"),o.getString("JobTitle"));
								jobTitleList.add(o.getString("JobTitle"));
							}
						}else{
							showShortToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showShortToast(message);
				}
				break;
			case 2://上传头像
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							imgPath=json.getString("msg");
						}else{
							showShortToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showShortToast(message);
				}
				break;
			case 3://个人信息完成
				if(!message.equals("操作失败，请检查网络配置！")){
					try {
						JSONObject json = new JSONObject(message);
						if(json.getInt("code")==1){
							// The raw msg becomes the stored profile that the prefill and back()
							// later read through Shared.getUserData.
							Shared.writeString(getApplicationContext(), "userData",json.getString("msg"));//保存个人信息
							HuaApplication.user.setEmail("show");
							// The user is persisted as JSON only after its email field is set to
							// "show".
							Shared.writeString(getApplicationContext(), "user", HuaApplication.gson.toJson(HuaApplication.user)); 
							// With statue 0 the main screen opens with the same bundle; with any
							// other value the screen just closes.
							if(statue==0){
								startActivity(MainActivity.class, bundle);
							}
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
				break;
			default:
				break;
			}
		}
	};
	
	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			// Uses the same 年月日 shape as the prefill, so a save sends matching text either way.
			SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy年MM月dd日");
			// Compares full millisecond timestamps against now, so any moment after now is
			// rejected, time of day included.
			if(compareDate(date,new Date())==1){
				showShortToast("日期不能大于当前日期");
			}else{
				tvBirthday.setText(mFormatter.format(date));
			}
		}
		@Override
		public void onDateTimeCancel() {}
	};
	
	/**
	 * Returns the sign of dt1 minus dt2 by milliseconds: 1, -1 or 0.
	 */
	public int compareDate(Date dt1, Date dt2) {
		if (dt1.getTime() > dt2.getTime()) {
			return 1;
		} else if (dt1.getTime() < dt2.getTime()) {
			return -1;
		} else {
			return 0;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to back(); other keys keep default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void back(){
		// The stored profile is re-read; null means no profile has ever been saved.
		userData = Shared.getUserData(getApplicationContext());
		if(userData==null){
			// With no saved profile, every registered activity is finished and the process exits,
			// so finish() below is reached only when a profile exists.
			for (int i = 0,len=HuaApplication.getInstance().getActivities().size(); i <len; i++) {
				if(HuaApplication.getInstance().getActivities().get(i)!=null){
					HuaApplication.getInstance().getActivities().get(i).finish();
				}
			}
			System.exit(0);
		}
		finish();
	}
	
}
