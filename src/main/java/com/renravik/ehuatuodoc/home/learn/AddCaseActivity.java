/*
 * Lets the user write a case description, attach images and post both as JSON to the group
 * case-submit endpoint. The selected images live in the static Bimp.selectedImages list. initView
 * clears that list and the grid shows it. Camera capture (request 1) and the gallery picker or
 * photo preview (request 2) both return through onActivityResult, which rebuilds the grid adapter.
 * On submit, each image is loaded as a bitmap, Base64-encoded and packed with the site, group and
 * author IDs into a LearnMain that ClientHttp posts. The reply comes back to handler as message 1,
 * and a Status of 200 closes the screen with result code 1.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.adapter.photo.GridImageAdapter;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.entity.learn.LearnMain;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.photo.BigPhotoActivity;
import com.renravik.ehuatuodoc.photo.Bimp;
import com.renravik.ehuatuodoc.photo.ImageGridActivity;
import com.renravik.ehuatuodoc.photo.ImageItem;
import com.renravik.ehuatuodoc.utils.Base64Img;
import com.renravik.ehuatuodoc.utils.FileUtils;
import com.renravik.ehuatuodoc.utils.ToastUtil;
import com.renravik.ehuatuodoc.view.MyGridView;
import com.dornetia.zgxh.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发表病例
 */
public class AddCaseActivity extends BaseActivity implements OnClickListener {

    //声明
    @ViewInject(R.id.tv_head_title)
    private TextView headtitle;
    @ViewInject(R.id.img_back)
    private LinearLayout imgback;
    @ViewInject(R.id.tv_addcase_submint)
    private TextView submint;
    @ViewInject(R.id.et_addcase_content)
    private EditText content;//内容
    /**
     * Group taken from the "learnGroup" extra; its ID is what ties the submitted case to a group.
     */
    private LearnGroup learnGroup;
    /**
     * 相册
     */
    @ViewInject(R.id.grid_goodsImg)
    private MyGridView gridView;
    /**
     * Replaced with a fresh instance whenever the image list changes, instead of being notified of
     * the change.
     */
    private GridImageAdapter adapter = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Called before the reply is inspected, so the loading state begun by loadView
                    // in onClick ends on every outcome of this message.
                    endView();
                    message = msg.obj.toString();
                    // Only this exact text is treated as a network failure; any other reply is
                    // parsed as JSON.
                    if (message.equals("操作失败，请检查网络配置！")) {
                        showShortToast(message);
                    } else {
                        try {
                            JSONObject json = new JSONObject(message);
                            if (json.getInt("Status") == 200) {
                                Intent intent = new Intent(getApplicationContext(), GroupMainActivity.class);
                                // Result code 1 marks a submitted case, as distinct from code 2
                                // set by AddQuestionActivity.
                                setResult(1, intent);
                                finish();
                                // The application context lets the toast outlive this activity,
                                // which has already been finished.
                                ToastUtil.showToastView(getApplicationContext(), R.drawable.ok, json.getString("msg"));
                            } else {
                                showShortToast("病例提交失败！");
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or lacks "Status" or "msg", is only logged:
                            // the screen stays open and no toast appears.
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HuaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_case);
        initView();
    }

    private void initView() {
        // The @ViewInject fields stay null until this runs, so it must come before any of them are
        // used.
        ViewUtils.inject(this);
        // The selection list is static and shared with the photo screens, so clearing it drops
        // images left over from an earlier visit.
        Bimp.selectedImages.clear();
        headtitle.setText(R.string.addcase);
        imgback.setOnClickListener(this);
        submint.setOnClickListener(this);
        // Stored in the shared bundle field, which the gallery branch of onClick later overwrites
        // with a new Bundle.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            learnGroup = (LearnGroup) bundle.getSerializable("learnGroup");
        }
        adapter = new GridImageAdapter(getApplicationContext(), Bimp.selectedImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the list size are images, and the position just past them opens
                // the photo source popup: with 2 images, taps at 0 and 1 open the preview, and a
                // tap at 2 opens the picker choices.
                if (position == Bimp.selectedImages.size()) {
                    View view2 = getLayoutInflater().inflate(R.layout.select_photo, null);
                    // Each of the popup's three options is routed to this activity's onClick.
                    bottomPopupWindow(0, 0, view2);
                    TextView tvPicture = (TextView) view2.findViewById(R.id.tv_picture);
                    TextView tvSelectPhoto = (TextView) view2.findViewById(R.id.tv_select_photo);
                    TextView tvCancle = (TextView) view2.findViewById(R.id.tv_cancle);
                    tvPicture.setOnClickListener(AddCaseActivity.this);
                    tvSelectPhoto.setOnClickListener(AddCaseActivity.this);
                    tvCancle.setOnClickListener(AddCaseActivity.this);
                } else {
                    Intent intent = new Intent(AddCaseActivity.this, BigPhotoActivity.class);
                    // The tapped index is passed as "ID", and request code 2 shares the
                    // grid-refresh branch with the gallery picker.
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, 2);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_addcase_submint:
                // Trimmed, so input made only of whitespace is rejected as empty.
                String strContent = content.getText().toString().trim();
                if (TextUtils.isEmpty(strContent)) {
                    showShortToast("请输入病例描述！");
                    break;
                }
                if (Bimp.selectedImages.size() == 0) {
                    showShortToast("请选择病例图片！");
                    break;
                }
                List<String> list = new ArrayList<>();
                Bitmap bitmap;
                // Empty paths and images that fail to load are skipped, so the list can be shorter
                // than the selection: 3 selected with 1 unreadable gives 2 strings, and the
                // request is still sent.
                for (int i = 0, len = Bimp.selectedImages.size(); i < len; i++) {
                    String imgPath = Bimp.selectedImages.get(i).getImagePath();
                    if (!TextUtils.isEmpty(imgPath)) {
                        bitmap = HuaApplication.imageLoader.loadImageSync("file://" + imgPath);
                        if (bitmap != null) {
                            list.add(Base64Img.getInstance().Bitmap2StrByBase64(bitmap));
                            // Frees the pixel memory once the image is encoded; the bitmap cannot
                            // be drawn after this.
                            bitmap.recycle();
                        }
                    }
                }
                // The loading state starts only after both checks pass and the images are encoded.
                loadView();
                LearnMain addCase = new LearnMain();
                // The site and author IDs are held as strings and parsed here; a non-numeric value
                // throws NumberFormatException.
                addCase.setJournalID(Long.parseLong(HuaApplication.user.getSiteID()));
                addCase.setGroupID(new Long(learnGroup.getGroupID()));
                addCase.setUserID(Long.parseLong(HuaApplication.user.getAuthorID()));
                addCase.setCaseContent(strContent);
                addCase.setCaseImages(list);
                params = new RequestParams();
                params.setContentType("application/json");
                try {
                    params.setBodyEntity(new StringEntity(HuaApplication.gson.toJson(addCase), "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    // Java always supports UTF-8, so in practice this catch is never reached.
                    e1.printStackTrace();
                }
                // The reply comes back to handler with what = 1.
                ClientHttp.getInstance().post("http://api.example/groupapi/group/case/submit?format=json", params, handler, 1);
                break;
            case R.id.tv_picture:
                // The camera writes its picture to pic.jpg at the external storage root, and
                // onActivityResult reads the same path back, so the two must stay in step.
                if (FileUtils.isSDCardEnable()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg")));
                    startActivityForResult(intent, 1);
                } else {
                    showShortToast("请先安装SD卡！");
                }
                // Runs on both branches, so the popup closes whether or not the camera was
                // launched.
                mPopuwindow.dismiss();
                break;
            case R.id.tv_select_photo:
                bundle = new Bundle();
                bundle.putInt("type", 1);
                startForResultActivity(ImageGridActivity.class, bundle, 2);
                Bimp.imgList.clear();
                mPopuwindow.dismiss();
                break;
            case R.id.tv_cancle:
                mPopuwindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                File file = new File(Environment.getExternalStorageDirectory() + "/pic.jpg");
                // A RESULT_OK with no file at the expected path counts as a failed capture.
                if (file.isFile()) {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(file.getPath());
                    Bimp.selectedImages.add(takePhoto);
                    // The photo is also added to imgList, the other static list in Bimp.
                    Bimp.imgList.add(takePhoto);
                    adapter = new GridImageAdapter(getApplicationContext(), Bimp.selectedImages);
                    gridView.setAdapter(adapter);
                } else {
                    showShortToast("拍照失败！");
                }
            }
        } else if (2 == requestCode) {
            // Runs whatever the resultCode, so the grid shows Bimp.selectedImages in whatever
            // state the picker or preview left it.
            adapter = new GridImageAdapter(getApplicationContext(), Bimp.selectedImages);
            gridView.setAdapter(adapter);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
