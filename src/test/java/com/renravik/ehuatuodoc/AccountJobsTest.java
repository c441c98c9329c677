/*
 * Robolectric tests that drive the account screens end to end against the server tables the tests
 * share: password reset and change, phone change, profile editing, first-login profile,
 * certification and settings. Helpers type into fields, click views, answer picker popups and run
 * the photo pick-and-crop flow. Each test then checks the toast shown and the record stored. SMS
 * codes are read from Account.codes once the send button has started its countdown.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornetia.zgxh.R;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.me.ChatSettingActivity;
import com.renravik.ehuatuodoc.me.FeedbackActivity;
import com.renravik.ehuatuodoc.me.QualificationActivity;
import com.renravik.ehuatuodoc.me.SettingActivity;
import com.renravik.ehuatuodoc.me.UserDataActivity;
import com.renravik.ehuatuodoc.utils.MD5Utils;
import com.renravik.ehuatuodoc.utils.Shared;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5–J9: reset/change password, change phone, profile, certification, settings. */
public class AccountJobsTest extends AppTest {
	/**
	 * Toast expected whenever a request fails while offline.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";

	/**
	 * Starts from a deep copy of user 101, so user 101 stays unchanged and the new user keeps its
	 * password "123456". The new user gets its own id and phone, an empty IsAuth, and is appended
	 * to the users table.
	 */
	private static JsonObject newUser(String id, String phone) {
		JsonObject u = server.find("users", "AuthorID", "101").deepCopy();
		u.addProperty("AuthorID", id);
		u.addProperty("Mobile", phone);
		u.addProperty("IsAuth", "");
		server.table("users").add(u);
		return u;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls, because these toasts follow a network reply. Field checks made before any request are
	 * read at once with toast().
	 */
	private static void waitToast(String text) {
		waitUntil(() -> text.equals(toast()));
	}

	/** Waits until the screen's loading dialog is closed again. */
	private static void settled() {
		// Relies on the most recently created dialog being the screen's loading dialog.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Asks for an SMS code on a code screen and returns the code the SMS brings. */
	private String askCode(Activity a, int phoneId, int sendId, String phone) {
		type(a, phoneId, phone);
		click(a, sendId);
		// A label ending in "秒" means the countdown has started, which is taken as the sign that
		// the code was sent and stored for that phone.
		waitUntil(() -> text(a, sendId).endsWith("秒"));
		return Account.codes.get(phone);
	}

	private static void wheel(BaseActivity a, int rowId, String value) {
		click(a, rowId);
		NumberPicker p = (NumberPicker) a.mPopuwindow.getContentView().findViewById(R.id.cycleWheelView);
		// The picker value is the label's index in the displayed values, so the label must be one
		// the wheel shows.
		p.setValue(java.util.Arrays.asList(p.getDisplayedValues()).indexOf(value));
		a.mPopuwindow.getContentView().findViewById(R.id.picker_yes).performClick();
	}

	private static void pickDate(UserDataActivity a, int y, int m, int d) {
		click(a, R.id.rel_userdata_birthday);
		// Runs the pending fragment transaction so the date dialog can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag("SlideDateTimePicker");
		((DatePicker) f.getView().findViewById(R.id.datePicker)).updateDate(y, m - 1, d);
		f.getView().findViewById(R.id.okButton).performClick();
	}

	/** Picks a photo from the album through the screen's popup; the crop app writes its output file. */
	private static void photo(BaseActivity a, int imageId) throws Exception {
		click(a, imageId);
		a.mPopuwindow.getContentView().findViewById(R.id.tv_select_photo).performClick();
		ShadowActivity sa = shadowOf(a);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the album pick with a fixed media URI; the screen then asks for a crop.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		// The crop request names its output file in the "output" extra. The test writes a 40×40
		// JPEG there before returning, as a crop app would.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		sa.receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static Activity login(String phone, String pwd) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.et_login_plone, phone);
		type(login, R.id.et_login_pwd, pwd);
		click(login, R.id.tv_login_login);
		return login;
	}

	private static String nextName(Activity a) {
		// Waits for the screen to start another activity, then consumes that intent and returns
		// the target class name.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void resetPasswordFromLogin() throws Exception {
		newUser("201", "13900000201");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.tv_login_forget);
		Activity pwd = next(login);
		assertEquals("找回密码", text(pwd, R.id.tv_head_title));
		String code = askCode(pwd, R.id.et_setpwd_plone, R.id.tv_setpwd_sendCode, "13900000201");
		type(pwd, R.id.et_setpwd_code, code);
		type(pwd, R.id.et_setpwd_pwd, "newpass88");
		click(pwd, R.id.tv_setpwd_submit);
		waitToast("密码修改成功！");
		assertTrue(pwd.isFinishing());
		// The password is read back from the server table.
		assertEquals("newpass88", server.find("users", "AuthorID", "201").get("Pwd").getAsString());

		// The old password is now rejected and the new one leads to MainActivity.
		login("13900000201", "123456");
		waitToast("用户名或密码错误");
		assertEquals(MainActivity.class.getName(), nextName(login("13900000201", "newpass88")));
	}

	/** A request straight to the stand-in (the app's host; the proxy routes it). */
	private static void get(String path) throws Exception {
		// The response body is ignored; only the server-side effect is checked afterwards.
		new java.net.URL("http://api.example" + path).openStream().close();
	}

	@Test
	public void serverTakesTheCodeOnlyWhenItIsTheOneSent() throws Exception {
		// Each pair asks for a code, then submits the wrong code "x". No password reset,
		// registration or phone change may take effect.
		newUser("601", "13900000601");
		get("/Common/App/VerifyMobileForRePwd?Mobile=13900000601");
		get("/Common/App/RePwd?Mobile=13900000601&NewPwd=newpass88&Code=x");
		assertEquals("123456", server.find("users", "AuthorID", "601").get("Pwd").getAsString());
		get("/Common/App/VerifyMobile?Mobile=13900000602");
		get("/Common/App/Register?Mobile=13900000602&Pwd=abc123&Code=x");
		assertNull(server.find("users", "Mobile", "13900000602"));
		get("/Common/App/VerifyMobileUpdate?AuthorID=601&Mobile=13900000603");
		get("/Common/App/UpdateMobile?AuthorID=601&Mobile=13900000603&Code=x");
		assertEquals("13900000601", server.find("users", "AuthorID", "601").get("Mobile").getAsString());
	}

	@Test
	public void changePasswordChecksItsFields() throws Exception {
		loginAs("13800000001");
		SettingActivity set = open(SettingActivity.class, null);
		click(set, R.id.rel_setting_updatePWD);
		Activity pwd = next(set);
		assertEquals("修改密码", text(pwd, R.id.tv_head_title));
		click(pwd, R.id.tv_setpwd_submit);
		// Empty and short numbers are rejected locally, before any request.
		assertEquals("请输入手机号码！", toast());
		type(pwd, R.id.et_setpwd_plone, "1380000");
		click(pwd, R.id.tv_setpwd_sendCode);
		assertEquals("请输入正确的手机号码！", toast());
		type(pwd, R.id.et_setpwd_plone, "13900000999");
		click(pwd, R.id.tv_setpwd_sendCode);
		waitToast("该手机号未注册");
		// Sending the code while offline shows the network failure toast.
		offline(() -> {
			click(pwd, R.id.tv_setpwd_sendCode);
			waitToast(FAIL);
		});
		String code = askCode(pwd, R.id.et_setpwd_plone, R.id.tv_setpwd_sendCode, "13800000001");
		click(pwd, R.id.tv_setpwd_submit);
		assertEquals("请输入验证码！", toast());
		type(pwd, R.id.et_setpwd_code, code);
		type(pwd, R.id.et_setpwd_pwd, "123");
		click(pwd, R.id.tv_setpwd_submit);
		assertEquals("请输入6-20位的密码！", toast());
		// Appending a digit makes the code wrong while the password now passes the 6-20 length
		// check.
		type(pwd, R.id.et_setpwd_code, code + "1");
		type(pwd, R.id.et_setpwd_pwd, "abcdef");
		click(pwd, R.id.tv_setpwd_submit);
		assertEquals("请输入正确的验证码！", toast());
		// None of the failed attempts changed the stored password.
		assertEquals("123456", server.find("users", "AuthorID", "101").get("Pwd").getAsString());
	}

	@Test
	public void changePhoneRemakesChatAccountAndLogsOut() throws Exception {
		newUser("301", "13900000301");
		loginAs("13900000301");
		SettingActivity set = open(SettingActivity.class, null);
		click(set, R.id.rel_setting_phone);
		Activity up = next(set);
		assertEquals("更换手机号", text(up, R.id.tv_head_title));
		click(up, R.id.tv_up_sendCode);
		assertEquals("请输入手机号码！", toast());
		type(up, R.id.et_up_phone, "13900000301");
		click(up, R.id.tv_up_sendCode);
		// The user's current number is refused as the new one.
		assertEquals("请输入要更换的手机号码！", toast());
		// 13800000002 already belongs to another user.
		type(up, R.id.et_up_phone, "13800000002");
		click(up, R.id.tv_up_sendCode);
		waitToast("该手机号已注册");

		String code = askCode(up, R.id.et_up_phone, R.id.tv_up_sendCode, "13900000302");
		type(up, R.id.et_up_code, "x" + code);
		click(up, R.id.tv_up_complete);
		assertEquals("请输入正确的验证码！", toast());
		type(up, R.id.et_up_code, code);
		offline(() -> {
			click(up, R.id.tv_up_complete);
			waitToast(FAIL);
		});
		// After the offline failure, the loading dialog must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(up, R.id.tv_up_complete);
		waitToast("手机号修改成功，请重新登录");
		// The login screen is started from the application context, so the intent is read from the
		// application's shadow.
		assertEquals(LoginActivity.class.getName(), nextName(RuntimeEnvironment.getApplication()));
		assertEquals("13900000302", server.find("users", "AuthorID", "301").get("Mobile").getAsString());
		// The chat account for the new number uses the MD5 of the phone as its password.
		assertEquals(MD5Utils.getIntesen().GetMD5Code("13900000302"), EMChatManager.getInstance().getPassword("13900000302"));
		assertNull(HuaApplication.user);
		assertNull(Shared.readString(up, "user"));
		// Logging out clears the in-memory and stored user, and finishes both screens.
		assertTrue(up.isFinishing() && set.isFinishing());
	}

	private static String nextName(android.app.Application app) {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void editProfileIsSavedAndReadBack() throws Exception {
		loginAs("13800000001");
		// The read-back later reuses this same intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDataActivity.class).putExtra("statue", 1);
		UserDataActivity a = open(UserDataActivity.class, intent);
		settled();
		assertEquals("张明", text(a, R.id.et_userdata_name));
		assertEquals("男", text(a, R.id.tv_userdata_sex));
		assertEquals("1980年05月12日", text(a, R.id.tv_userdata_birthday));
		assertEquals("主治医师", text(a, R.id.tv_userdata_jobTitle));

		type(a, R.id.et_userdata_name, "张明远");
		wheel(a, R.id.rel_sex, "女");
		wheel(a, R.id.rel_jobTitle, "主任医师");
		pickDate(a, 1990, 2, 3);
		assertEquals("1990年02月03日", text(a, R.id.tv_userdata_birthday));
		type(a, R.id.et_userdata_room, "心血管内科");
		photo(a, R.id.img_userPic);
		settled();
		click(a, R.id.tv_head_right);
		waitUntil(a::isFinishing);
		JsonObject u = server.find("users", "AuthorID", "101");
		assertEquals("女", u.get("Gender").getAsString());
		assertEquals("主任医师", u.get("JobName").getAsString());
		// The server stores the birthday as "yyyy/MM/dd 0:00:00".
		assertEquals("1990/02/03 0:00:00", u.get("Birthday").getAsString());
		// The uploaded photo URL starts with the user id.
		assertTrue(u.get("AuthorPhoto").getAsString().startsWith("http://app.example/upload/photo/101_"));
		assertEquals("show", HuaApplication.user.getEmail());

		// Saving again with no edits must leave the stored record equal to this copy.
		JsonObject saved = u.deepCopy();
		a = open(UserDataActivity.class, intent);
		settled();
		List<String> shown = texts(a.getWindow().getDecorView());
		for (String s : new String[] { "张明远", "女", "1990年02月03日", "主任医师", "心血管内科", "市第一人民医院" })
			assertTrue(s, shown.contains(s));
		click(a, R.id.tv_head_right);
		waitUntil(a::isFinishing);
		assertEquals(saved, server.find("users", "AuthorID", "101"));
	}

	@Test
	public void firstLoginProfileChecksFieldsThenGoesOn() throws Exception {
		JsonObject u = newUser("401", "13900000401");
		// With the detail fields and email blank, login is expected to open UserDataActivity
		// rather than MainActivity.
		for (String f : Account.DETAIL_FIELDS) u.addProperty(f, "");
		u.addProperty("Email", "");
		Activity login = login("13900000401", "123456");
		assertEquals(UserDataActivity.class.getName(), nextName(login));
		UserDataActivity a = open(UserDataActivity.class, null);
		settled();
		click(a, R.id.tv_head_right);
		assertEquals("请输入姓名!", toast());
		type(a, R.id.et_userdata_name, "赵2");
		click(a, R.id.tv_head_right);
		assertEquals("姓名不能包含数字！", toast());
		type(a, R.id.et_userdata_name, "赵敏");
		click(a, R.id.tv_head_right);
		assertEquals("请输入出生日期！", toast());
		// A date one year ahead is rejected as later than today.
		pickDate(a, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 1, 1);
		assertEquals("日期不能大于当前日期", toast());
		pickDate(a, 1988, 12, 30);
		click(a, R.id.tv_head_right);
		assertEquals("请输入性别！", toast());
		wheel(a, R.id.rel_sex, "男");
		type(a, R.id.et_userdata_email, "zhao.example.com");
		type(a, R.id.et_userdata_hospital, "县人民医院");
		type(a, R.id.et_userdata_room, "儿科");
		click(a, R.id.tv_head_right);
		assertEquals("请输入正确的邮箱！", toast());
		type(a, R.id.et_userdata_email, "zhao@example.com");
		wheel(a, R.id.rel_jobTitle, "住院医师");
		click(a, R.id.tv_head_right);
		assertEquals(MainActivity.class.getName(), nextName(a));
		// u is the object held in the users table, so the saved values are read straight from it.
		assertEquals("zhao@example.com", u.get("Email").getAsString());
		assertEquals("1988/12/30 0:00:00", u.get("Birthday").getAsString());
		assertEquals("住院医师", Shared.getUserData(a).getJobName());
		// Logging in again now skips the profile screen.
		assertEquals(MainActivity.class.getName(), nextName(login("13900000401", "123456")));
	}

	@Test
	public void certificationIsSubmittedForReview() throws Exception {
		newUser("501", "13900000501");
		loginAs("13900000501");
		QualificationActivity a = open(QualificationActivity.class, null);
		settled();
		assertEquals("医师资格证书", text(a, R.id.tv_code));
		click(a, R.id.lin_aq);
		ListView list = (ListView) a.mPopuwindow.getContentView();
		assertEquals(3, list.getAdapter().getCount());
		// Picks the second of the three certificate types; it is stored below as IDType "2".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("医师执业证书", text(a, R.id.tv_code));
		click(a, R.id.tv_aq_submit);
		assertEquals("请输入证件编码！", toast());
		type(a, R.id.et_aq_code, "110105198001010011");
		click(a, R.id.tv_aq_submit);
		assertEquals("请添加证件照片！", toast());
		// With storage reported as removed, the picture option is refused, but the album pick used
		// by photo() still works.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, R.id.img_aq);
		a.mPopuwindow.getContentView().findViewById(R.id.tv_picture).performClick();
		assertEquals("请先安装SD卡！", toast());
		photo(a, R.id.img_aq);
		click(a, R.id.tv_aq_submit);
		waitToast("后台正在认证，请稍后...");
		assertTrue(a.isFinishing());
		JsonObject auth = server.find("auths", "AuthorID", "501");
		assertEquals("2", auth.get("IDType").getAsString());
		assertEquals("110105198001010011", auth.get("IDNum").getAsString());
		// The review state "0" is written both to the server and to the stored user JSON.
		assertEquals("0", server.find("users", "AuthorID", "501").get("IsAuth").getAsString());
		assertTrue(Shared.readString(a, "user").contains("\"IsAuth\":\"0\""));

		offline(() -> {
			// The screen loads data when it opens, so opening it offline shows the failure toast.
			open(QualificationActivity.class, null);
			waitToast(FAIL);
		});
	}

	@Test
	public void settingsScreens() throws Exception {
		loginAs("13800000001");
		SettingActivity set = open(SettingActivity.class, null);
		// The middle four digits of the phone are masked.
		assertEquals("138****0001", text(set, R.id.tv_ms_phone));
		assertEquals("版本号：1.0", text(set, R.id.tv_version));

		click(set, R.id.rel_setting_font);
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) font.findViewById(R.id.sb_ph)).setProgress(20);
		assertEquals(20f * set.getResources().getDisplayMetrics().scaledDensity,
				((TextView) font.findViewById(R.id.tv_dialog_content)).getTextSize(), 0.01);
		font.findViewById(R.id.tv_dialog_ok).performClick();
		// Stored under "size" and restored when the dialog opens again.
		assertEquals(20, (int) Shared.readInt(set, "size"));
		click(set, R.id.rel_setting_font);
		assertEquals(20, ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sb_ph)).getProgress());

		click(set, R.id.rel_setting_about);
		assertTrue(texts(next(set).getWindow().getDecorView()).contains("版本号：1.0"));

		click(set, R.id.rel_setting_chat);
		ChatSettingActivity chat = (ChatSettingActivity) next(set);
		click(chat, R.id.rl_switch_notification);
		// Turning notifications off stores "0" and hides the sound row.
		assertEquals("0", Shared.readString(chat, "chat_notification"));
		assertFalse(chat.findViewById(R.id.rl_switch_sound).isShown());

		click(set, R.id.rel_setting_feedback);
		FeedbackActivity fb = (FeedbackActivity) next(set);
		click(fb, R.id.tv_feedback_comment);
		assertEquals("请输入反馈标题！", toast());
		type(fb, R.id.et_feedback_title, "字体");
		type(fb, R.id.et_feedback_content, "希望正文字号可以更大一些");
		click(fb, R.id.tv_feedback_comment);
		waitToast("提交成功，感谢您的反馈！");
		assertTrue(fb.isFinishing());
		assertEquals("希望正文字号可以更大一些", server.find("feedback", "Title", "字体").get("Content").getAsString());

		click(set, R.id.tv_setting_exitLogin);
		Dialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.findViewById(R.id.tv_dialog_ok).performClick();
		// Exiting logs out of chat, clears the stored user, starts the login screen and finishes
		// settings.
		assertEquals(LoginActivity.class.getName(), nextName(RuntimeEnvironment.getApplication()));
		assertNull(Shared.readString(set, "user"));
		assertFalse(HXSDKHelper.getInstance().isLogined());
		assertTrue(set.isFinishing());
	}
}
