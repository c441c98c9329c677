/*
 * Runs the user's profile screen: it shows the name, photo and points, opens other screens from
 * row taps, and checks for a newer app version. initView first injects the views, then sends a
 * version-check GET whose reply reaches the shared handler with what 1. Each onResume reloads
 * stored user data and posts a points request whose reply arrives with what 2. When the reported
 * version differs from the installed one, the handler shows a dialog that can start the
 * UploadVersion service; a points reply updates the label, the in-memory user and the stored user
 * JSON.
 */
package com.renravik.ehuatuodoc.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.renravik.ehuatuodoc.BaseActivity;
import com.renravik.ehuatuodoc.HuaApplication;
import com.renravik.ehuatuodoc.entity.me.UserData;
import com.renravik.ehuatuodoc.home.MyResultActivity;
import com.renravik.ehuatuodoc.http.ClientHttp;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.view.RoundImageView;
import com.renravik.revice.UploadVersion;
import com.dornetia.zgxh.R;

import java.io.File;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rel_user)
	private RelativeLayout relpersondata;
	@ViewInject(R.id.rel_user_set)
	private RelativeLayout relset;
	@ViewInject(R.id.rel_user_invitation)
	private RelativeLayout relInvitation;
	@ViewInject(R.id.tv_head_title)
	private TextView headtitle;
	@ViewInject(R.id.rel_user_score)
	private RelativeLayout relscore;
	@ViewInject(R.id.rel_user_coll)
	private RelativeLayout relcoll;
	@ViewInject(R.id.rel_user_learn)
	private RelativeLayout relLearn;
	@ViewInject(R.id.rel_user_quesition)
	private RelativeLayout relquesition;
	@ViewInject(R.id.tv_user_quesition)
	private TextView tvquesition;
	@ViewInject(R.id.tv_user_score)
	private TextView tvScore;
	@ViewInject(R.id.tv_userName)
	private TextView tvUserName;
	@ViewInject(R.id.rel_user_result)
	private RelativeLayout relResult;
	@ViewInject(R.id.tv_user_qualification)
	private TextView tvQualification;
	@ViewInject(R.id.tv_isQualification)
	private TextView tvIsQualification;

	@ViewInject(R.id.rel_user_down)
	private RelativeLayout relDown;
	@ViewInject(R.id.img_back)
	private LinearLayout linback;
	@ViewInject(R.id.lin_pask)
	private LinearLayout linPask;

	/**
	 * Reloaded from Shared on every onResume; when it is null the name and photo keep their
	 * earlier values.
	 */
	private UserData userData;

	/**
	 * Stays null until a version reply with code 1 is parsed, then holds its UpdateUrl.
	 */
	public static String downPath;

	/**
	 * Its tag holds the last photo URL displayed, which lets onResume skip reloading an unchanged
	 * photo.
	 */
	@ViewInject(R.id.img_user_photo)
	private static RoundImageView imgPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before setContentView, so the order here matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		HuaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user);
		initView();
	}

	private void initView() {
		// Fills every @ViewInject field from the layout set in onCreate, so all field access below
		// depends on this running first.
		ViewUtils.inject(this);
		linback.setVisibility(View.GONE);
		relpersondata.setOnClickListener(this);
		relset.setOnClickListener(this);
		relInvitation.setOnClickListener(this);
		relscore.setOnClickListener(this);
		relcoll.setOnClickListener(this);
		relquesition.setOnClickListener(this);
		relLearn.setOnClickListener(this);
		relResult.setOnClickListener(this);
		tvQualification.setOnClickListener(this);
		relDown.setOnClickListener(this);
		linPask.setOnClickListener(this);
		// A null or empty points value is shown as 0 rather than left blank.
		if (TextUtils.isEmpty(HuaApplication.user.getPoints())) {
			tvScore.setText("拥有：0学米");
		} else {
			tvScore.setText("拥有：" + HuaApplication.user.getPoints() + "学米");
		}

		if (HuaApplication.user.getGroupID().equals("3")) {
			tvquesition.setText(R.string.user_answer);
		}
		// The reply is handled in handler with what 1.
		ClientHttp.getInstance().get("http://app.service.example/App/CheckVer/?AppType=1&JournalID=JOURNAL_ID", handler, 1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_user:
			// The bundle is shared by these cases, so a key put here is still present when it is
			// passed to later screens.
			bundle.putInt("statue", 1);
			startActivity(UserDataActivity.class, bundle);
			break;
		case R.id.lin_pask:
			startActivity(PastActivity.class, bundle);
			break;
		case R.id.rel_user_set:
			// Settings is opened with no extras, unlike the other rows.
			startActivity(SettingActivity.class, null);
			break;
		case R.id.rel_user_invitation:
			startActivity(InvitationActivity.class, bundle);
			break;
		case R.id.rel_user_score:
			startActivity(PointsActivity.class, bundle);
			break;
		case R.id.rel_user_coll:
			startActivity(MyCollActivity.class, bundle);
			break;
		case R.id.rel_user_quesition:
			startActivity(MyProblemActivity.class, bundle);
			break;
		case R.id.rel_user_learn:
			startActivity(MyLearnActivity.class, bundle);
			break;
		case R.id.rel_user_result:
			bundle.putInt("type", 2);
			startActivity(MyResultActivity.class, bundle);
			break;
		case R.id.tv_user_qualification:
			// Only an IsAuth of "-1" or "-2" opens the qualification screen; any other value makes
			// the tap do nothing.
			if (HuaApplication.user.getIsAuth().equals("-1")
					|| HuaApplication.user.getIsAuth().equals("-2")) {
				startActivity(QualificationActivity.class, bundle);
			}
			break;
		case R.id.rel_user_down:
			startActivity(MyDownLoadActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			message = msg.obj.toString();
			if (msg.what == 1) {
				// The network-failure text is matched exactly; any other reply is parsed as JSON.
				if (!message.equals("操作失败，请检查网络配置！")) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.getInt("code") == 1) {
							// The "msg" field holds a second JSON document as a string, so it is
							// parsed again to reach UpdateUrl and Ver.
							JSONObject obj = new JSONObject(json
									.getString("msg"));
							downPath = obj.getString("UpdateUrl");
							String newVersion = obj.getString("Ver");
							// This is plain string inequality, not an ordering: a server "1.2"
							// against an installed "1.2.0", or an empty name from getVersionName,
							// still shows the prompt.
							if (!newVersion.equals(getVersionName())) {
								final AlertDialog dialog = new AlertDialog.Builder(
										UserActivity.this).create();
								dialog.show();
								Window window = dialog.getWindow();
								// The custom layout replaces the dialog content only after show(),
								// and the three text views are looked up in it afterwards.
								window.setContentView(R.layout.dialog);
								TextView tvno = (TextView) window
										.findViewById(R.id.tv_dialog_no);
								TextView tvok = (TextView) window
										.findViewById(R.id.tv_dialog_ok);
								TextView tvContent = (TextView) window
										.findViewById(R.id.tv_dialog_content);
								tvContent.setText("有新版本,建议wifi状态下进行下载更新！");
								tvok.setText("下载");
								tvno.setText("关闭");
								tvno.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
								tvok.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										String apkPath = Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/ZGXH.apk";
										// Any existing file at this fixed external-storage path is
										// deleted before UploadVersion starts.
										File f = new File(apkPath);
										if (f.isFile()) {
											f.delete();
										}
										startService(new Intent(UserActivity.this, UploadVersion.class));
										showShortToast("已转入后台下载安装!");
										dialog.dismiss();
									}
								});
							}
						}
					} catch (Exception e) {
						// A malformed reply or missing key is only printed, so no dialog appears.
						e.printStackTrace();
					}

				}

			} else {

				// Reached for what 2 and any other value; there is no failure-text check here, so
				// that text fails to parse and is printed.
				try {
					JSONObject json = new JSONObject(message);
					if (json.getInt("code") == 1) {
						// Here "msg" holds the point count itself, which is written to the label,
						// the in-memory user, and the user JSON stored under "user".
						tvScore.setText("拥有：" + json.getString("msg") + "学米");
						HuaApplication.user.setPoints(json.getString("msg"));
						Shared.writeString(getApplicationContext(), "user",
								HuaApplication.gson.toJson(HuaApplication.user));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private String getVersionName() {
		// Returned as an empty string if the package lookup fails.
		String versionName = "";
		try {
			// 当前应用的包信息
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onResume() {
		userData = Shared.getUserData(getApplicationContext());
		if (userData != null) {
			headtitle.setText(userData.getAuthorName());
			tvUserName.setText(userData.getAuthorName());
			if (!TextUtils.isEmpty(userData.getAuthorPhoto())) {
				// On the first resume the tag is unset, so the photo is always loaded once.
				if (!userData.getAuthorPhoto().equals(imgPhoto.getTag())) {
					imgPhoto.setTag(userData.getAuthorPhoto());
					HuaApplication.imageLoader.displayImage(
							userData.getAuthorPhoto(), new ImageViewAware(
									imgPhoto), HuaApplication.options);
				}
			}
		}
		// A fresh parameter set is built on each resume; the reply is handled in handler with what
		// 2.
		params = new RequestParams();
		params.addBodyParameter("SiteID", HuaApplication.user.getSiteID());
		params.addBodyParameter("AuthorID", HuaApplication.user.getAuthorID());
		ClientHttp.getInstance().post(
				"http://app.service.example/common/App/GetAuthorPoints", params,
				handler, 2);
		// The base onResume runs only after the points request has been sent.
		super.onResume();
	}
}
