/*
 * Robolectric tests that drive the me tab's screens and check what each shows and changes. A test
 * logs in with loginAs, may seed or edit rows in the server tables, opens an activity, lets its
 * delayed load run through later or waitUntil, and then checks views, toasts, alert dialogs,
 * started intents and server rows. HuaApplication.user, the server tables and the latest toast and
 * dialog are shared by all steps, so each check reads the result of the click just before it. The
 * helpers read row texts from list adapters, fake a pull-up gesture for paging, press dialog
 * buttons and pop started activities. The SMS tests first install a binder service and a contacts
 * provider.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dornetia.zgxh.R;
import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.adapter.me.InvitationPopleAdapter;
import com.renravik.ehuatuodoc.entity.expert.ExpertAdviceAskList;
import com.renravik.ehuatuodoc.entity.me.Invitation;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.home.BuyPointsActivity;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.home.MyResultActivity;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.home.learn.GroupMainActivity;
import com.renravik.ehuatuodoc.me.*;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.revice.UploadVersion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J32–J39: the me tab and its screens against the backend stand-in. */
public class MeJobsTest extends AppTest {
	/**
	 * Toast text for a refused request; tests compare it with toast() after a load run through
	 * offline.
	 */
	static final String F = "操作失败，请检查网络配置！";

	/**
	 * Explicit intent on the application context, passed to open or buildActivity.
	 */
	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** Runs delayed work (screens load 500 ms after opening), then waits for the condition. */
	static void later(java.util.function.BooleanSupplier done) {
		// 600 ms covers the screens' 500 ms load delay with room to spare, so the delayed request
		// has been posted before the condition is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitUntil(done);
	}

	static String dialogText(int id) {
		// Reads a view inside the window of the latest alert dialog; if no dialog was shown or the
		// id is absent, this throws NullPointerException.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id)).getText().toString();
	}

	static void dialogOk() {
		// Acts on whichever alert dialog was created last, so the click that opens the dialog must
		// come right before this call.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_dialog_ok).performClick();
	}

	static boolean loaded() {
		// True only once a dialog has been created and then dismissed, which marks a screen's
		// loading dialog as closed; before any dialog exists it is false.
		return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
	}

	static int points(String id) {
		// Points is stored as a string in the users row; parseInt throws if the row holds anything
		// but an integer.
		return Integer.parseInt(server.find("users", "AuthorID", id).get("Points").getAsString());
	}

	/** Texts of each row a list shows (header rows give none). */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		// A null convertView makes the adapter build a fresh row each time, so the texts match its
		// current data; a null adapter gives an empty list.
		for (int i = 0; ad != null && i < ad.getCount(); i++) out.addAll(texts(ad.getView(i, null, lv)));
		return out;
	}

	static int count(ListView lv) {
		// When a list has headers or footers, getAdapter returns a wrapper whose count includes
		// them; subtracting them leaves the data rows, e.g. 6 entries with 1 header give 5.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void clickRow(ListView lv, int pos) {
		// The position passes through to the screen's item listener and counts header rows, so on
		// a list with one header the first data row is position 1.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** A finger pulling the list up: the RefreshLayout asks for the next page when the last row shows. */
	static void swipeUp(View v, ListView lv) {
		// Puts the last row on screen, the condition for the next page to be requested.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		// Lets the selection lay out before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y 600, move to y 100 after 50 ms, up after 100 ms: a 500 px upward drag sent to
		// the container, not the list.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static String started(Activity a) {
		// Pops the next started intent, so each call sees a different start; if nothing was
		// started, this throws NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static int resId(ImageView img) {
		// 0 when nothing is drawn; otherwise the resource the drawable came from, compared with
		// the empty-state pictures.
		return img.getDrawable() == null ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void meTabShowsUserAndServerPointsAndLinks() throws Exception {
		loginAs("13800000001");
		// The server total goes up by 7 after login, so the score shown must come from a fresh
		// server read and not the login data.
		int now = points("101") + 7; // earned since the login
		server.find("users", "AuthorID", "101").addProperty("Points", String.valueOf(now));
		UserActivity a = open(UserActivity.class, intent(UserActivity.class));
		waitUntil(() -> text(a, R.id.tv_user_score).equals("拥有：" + now + "学米"));
		assertEquals("张明", text(a, R.id.tv_userName));
		assertEquals(String.valueOf(now), HuaApplication.user.getPoints());
		// ids and to are parallel: clicking ids[i] must start to[i], so a new row needs an entry
		// in both.
		int[] ids = { R.id.rel_user, R.id.lin_pask, R.id.rel_user_set, R.id.rel_user_invitation, R.id.rel_user_score,
				R.id.rel_user_coll, R.id.rel_user_quesition, R.id.rel_user_learn, R.id.rel_user_result, R.id.rel_user_down };
		Class<?>[] to = { UserDataActivity.class, PastActivity.class, SettingActivity.class, InvitationActivity.class,
				PointsActivity.class, MyCollActivity.class, MyProblemActivity.class, MyLearnActivity.class,
				MyResultActivity.class, MyDownLoadActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// started pops the intent, so each pass of the loop sees only the start caused by its
			// own click.
			assertEquals(to[i].getName(), started(a));
		}
		// The logged-in user is certified, so this click starts nothing; after setIsAuth("-1") the
		// same click opens QualificationActivity.
		a.findViewById(R.id.tv_user_qualification).performClick(); // certified: nothing to do
		assertNull(shadowOf(a).getNextStartedActivity());
		HuaApplication.user.setIsAuth("-1");
		a.findViewById(R.id.tv_user_qualification).performClick();
		assertEquals(QualificationActivity.class.getName(), started(a));
	}

	@Test
	public void newerVersionIsDownloadedByUploadVersion() throws Exception {
		loginAs("13800000001");
		// Setting the server's version value to 1.1 makes the screen offer an update when it
		// opens.
		server.db.getAsJsonObject("appVersion").addProperty("Ver", "1.1");
		UserActivity a = open(UserActivity.class, intent(UserActivity.class));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("有新版本,建议wifi状态下进行下载更新！", dialogText(R.id.tv_dialog_content));
		dialogOk();
		assertEquals("已转入后台下载安装!", toast());
		// The service is recorded, not run, so the test builds and starts it by hand with the
		// recorded intent.
		Intent s = shadowOf(a).getNextStartedService();
		assertEquals(UploadVersion.class.getName(), s.getComponent().getClassName());
		Robolectric.buildService(UploadVersion.class, s).create().startCommand(0, 1);
		// peek leaves the intent queued, so the next line can still pop it and read its type.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "ZGXH.apk");
		// The downloaded file in external storage must hold exactly these bytes, read as UTF-8.
		assertEquals("ZGXH 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void pointsAndPagedHistory() throws Exception {
		loginAs("13800000001");
		PointsActivity p = open(PointsActivity.class, intent(PointsActivity.class));
		assertEquals(HuaApplication.user.getPoints() + "学米", text(p, R.id.tv_TotalPoints));
		p.findViewById(R.id.rel_ap_rule).performClick();
		// peek first so that started can still pop the same intent; the rules page is type 10 of
		// the web screen.
		assertEquals(10, shadowOf(p).peekNextStartedActivity().getIntExtra("type", 0));
		assertEquals(BaseWebViewActivity.class.getName(), started(p));
		p.findViewById(R.id.rel_ap_details).performClick();
		Activity d = next(p);
		ListView lv = d.findViewById(R.id.list);
		// Three history rows; the times are removed by strip before comparing.
		later(() -> count(lv) == 3);
		assertEquals(List.of("下载文章,", "-10", "邀请好友注册,", "+30", "注册奖励,", "+100"), strip(rows(lv)));
		swipeUp(d.findViewById(R.id.swipe_container), lv);
		// The second page is empty, so paging only ends with the all-loaded toast.
		later(() -> "已加载全部数据".equals(toast()));
	}

	/** Row texts without the times. */
	static List<String> strip(List<String> rows) {
		// Drops each text ending in digit, colon, two digits, e.g. "09:30", and changes the given
		// list in place before returning it.
		rows.removeIf(s -> s.matches(".*\\d:\\d\\d"));
		return rows;
	}

	@Test
	public void signTodayOnceAndSeeItInHistory() throws Exception {
		loginAs("13800000001");
		int before = points("101");
		PastActivity a = open(PastActivity.class, intent(PastActivity.class));
		// Waits for the sign-in summary to load before reading it.
		waitUntil(() -> text(a, R.id.tv_ap_days).startsWith("已签到"));
		assertEquals("已签到0天，累计签到0学米", text(a, R.id.tv_ap_days));
		a.findViewById(R.id.tv_siginin).performClick();
		waitUntil(() -> "签到成功，获得5学米！".equals(toast()));
		// One day signed brings 5 points, shown here and added on the server.
		assertEquals("已签到1天，累计签到5分", text(a, R.id.tv_ap_days));
		assertEquals(before + 5, points("101"));
		// Calendar cells are tagged with today's ISO date string, and a signed day gets the
		// 0xFF2AB4C1 background.
		View today = a.findViewById(R.id.calendar).findViewWithTag(LocalDate.now().toString());
		assertEquals(0xFF2AB4C1, ((android.graphics.drawable.ColorDrawable) today.getBackground()).getColor());
		// A second sign-in on the same day is refused and leaves the points as they were.
		a.findViewById(R.id.tv_siginin).performClick();
		waitUntil(() -> "今天已经签到过了！".equals(toast()));
		assertEquals(before + 5, points("101"));
		Activity d = open(PointsDetailsActivity.class, intent(PointsDetailsActivity.class));
		ListView lv = d.findViewById(R.id.list);
		later(() -> count(lv) > 0);
		// The newest log entry comes first, so the sign-in is at the top.
		assertEquals(List.of("每日签到,", "+5"), strip(rows(lv)).subList(0, 2));
	}

	@Test
	public void makeUpADayCostsPointsAndAFullMonthIsRewarded() throws Exception {
		loginAs("13800000004"); // 0 points
		YearMonth last = YearMonth.now().minusMonths(1);
		// Signs every day of last month except day 1, e.g. 29 rows for a 30-day month, so exactly
		// one day is left to make up.
		for (int day = 2; day <= last.lengthOfMonth(); day++) {
			JsonObject s = new JsonObject();
			s.addProperty("AuthorID", "104");
			s.addProperty("DateTime", last.atDay(day).toString());
			s.addProperty("Fill", false);
			server.table("signs").add(s);
		}
		PastActivity a = open(PastActivity.class, intent(PastActivity.class));
		waitUntil(() -> text(a, R.id.tv_ap_days).startsWith("已签到"));
		// Moves the calendar back one month; the count then shows n - 1 signed days.
		a.findViewById(R.id.lin_ap_left).performClick();
		int n = last.lengthOfMonth();
		waitUntil(() -> text(a, R.id.tv_ap_days).startsWith("已签到" + (n - 1) + "天"));
		assertEquals("2：补签一次扣10学米", text(a, R.id.tv_ap_FillPoint));
		a.findViewById(R.id.tv_ap_Retroactive).performClick();
		assertEquals("确定补签" + last.getYear() + "-" + last.getMonthValue() + "-1吗？", dialogText(R.id.tv_dialog_content));
		dialogOk();
		// User 104 has 0 points and a make-up costs 10, so it is refused.
		waitUntil(() -> "学米不足，补签需要10学米！".equals(toast()));
		// With 20 points on the server, the same make-up now goes through.
		server.find("users", "AuthorID", "104").addProperty("Points", "20");
		a.findViewById(R.id.tv_ap_Retroactive).performClick();
		dialogOk();
		waitUntil(() -> "连续签到满一个月，奖励50学米！".equals(toast()));
		// For a 30-day month: 30 days signed, 29 × 5 + 50 = 195 in all, and the user keeps 20 - 10
		// + 50 = 60 points.
		assertEquals("已签到" + n + "天，累计签到" + ((n - 1) * 5 + 50) + "分", text(a, R.id.tv_ap_days));
		assertEquals(20 - 10 + 50, points("104"));
		// No unsigned day is left, so the toast comes at once with no dialog.
		a.findViewById(R.id.tv_ap_Retroactive).performClick();
		assertEquals("当月没有要补签的日期！", toast());
	}

	@Test
	public void inviteCodeSmsContactsAndInvitedPeople() throws Exception {
		loginAs("13800000001");
		// The SMS service must exist before any message is sent.
		smsService();
		InvitationActivity a = open(InvitationActivity.class, intent(InvitationActivity.class));
		waitUntil(MeJobsTest::loaded);
		// Read after loading, since opening the screen is what creates the code.
		String code = server.find("invites", "AuthorID", "101").get("Code").getAsString();
		a.findViewById(R.id.rel_sms).performClick();
		Activity sms = next(a);
		assertEquals(code, sms.getIntent().getStringExtra("code"));
		EditText phone = sms.findViewById(R.id.et_asi_phone);
		View send = sms.findViewById(R.id.tv_head_right);
		send.performClick();
		assertEquals("请输入手机号码！", toast());
		// Ten digits are rejected as malformed; eleven digits are accepted.
		phone.setText("1391234567");
		send.performClick();
		assertEquals("请输入正确的手机号码！", toast());
		phone.setText("13912345678");
		send.performClick();
		// The message goes out as multipart, and its joined parts end with the invite code.
		ShadowSmsManager.TextMultipartParams m = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13912345678", m.getDestinationAddress());
		assertTrue(String.join("", m.getParts()).endsWith("邀请码：" + code));

		// Registered under the contacts authority so the screen's contact queries reach Contacts.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		sms.findViewById(R.id.img_asi_add).performClick();
		Activity c = next(sms);
		ListView lv = c.findViewById(R.id.list_contacts);
		// The provider gives 137-0000-1111, so the row shows the number with its dashes removed.
		assertTrue(rows(lv).containsAll(List.of("刘洋", "13700001111")));
		// Tapping a row selects that contact, and the button shows the count of selected contacts.
		clickRow(lv, 0);
		assertEquals("发送(1)", text(c, R.id.tv_ac_num));
		c.findViewById(R.id.tv_ac_num).performClick();
		assertEquals("已向1位联系人发送邀请短信！", toast());
		assertEquals("13700001111", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

		open(InvitationActivity.class, intent(InvitationActivity.class));
		waitUntil(MeJobsTest::loaded);
		assertEquals(code, server.find("invites", "AuthorID", "101").get("Code").getAsString());
		// Reopening the screen keeps the same code and adds no second row.
		assertEquals(1, server.table("invites").size()); // made once

		// deepCopy leaves user 104 as it was; the copy becomes user 120, who registered with the
		// code.
		JsonObject u = server.find("users", "AuthorID", "104").deepCopy();
		u.addProperty("AuthorID", "120");
		u.addProperty("Mobile", "13800000120");
		u.addProperty("AuthorName", "周婷");
		u.addProperty("InvitedBy", code);
		server.table("users").add(u);
		a.findViewById(R.id.rel_ai_pople).performClick();
		Activity p = next(a);
		ListView people = p.findViewById(R.id.list);
		waitUntil(() -> count(people) == 1);
		// Row texts are the name, the title and the hospital.
		assertEquals(List.of("周婷", "住院医师", "县人民医院"), rows(people));
		clickRow(people, 0);
		assertEquals("120", shadowOf(p).peekNextStartedActivity().getStringExtra("userId"));
		assertEquals(AddFriendDetailActivity.class.getName(), started(p));
	}

	@Test
	public void memberWithoutPhotoIsListedAndTheSmsScreenLeavesNoReceiver() {
		// The adapter must build a row with a null photo, showing only the name.
		Invitation i = new Invitation(); // no photo: ToAuthorPhoto null
		i.setToAuthorName("周婷");
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		lv.setAdapter(new InvitationPopleAdapter(RuntimeEnvironment.getApplication(), List.of(i)));
		assertEquals(List.of("周婷"), rows(lv));

		// After destroy, no receiver for SENT_SMS_ACTION may remain registered.
		Robolectric.buildActivity(SmsInvitationActivity.class, intent(SmsInvitationActivity.class)).setup().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("SENT_SMS_ACTION")).isEmpty());
	}

	/** The device's SMS service (Robolectric has none): it names the SIM that sends, and ShadowSmsManager takes the message. */
	@SuppressWarnings("unchecked")
	static void smsService() throws Exception {
		// ISms is not public, so it is loaded by name and put behind a proxy.
		Class<? extends IInterface> sms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
		// asBinder gets a fresh Binder, int methods return 1 (the sending SIM), boolean methods
		// false and all others null.
		ShadowServiceManager.addBinderService("isms", sms, (IInterface) Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] { sms },
				(o, m, args) -> m.getName().equals("asBinder") ? new Binder() : m.getReturnType() == int.class ? (Object) 1 : m.getReturnType() == boolean.class ? (Object) false : null));
	}

	/** The device's contacts. */
	public static class Contacts extends ContentProvider {
		/**
		 * Ignores the Uri and selection and returns two rows; MatrixCursor throws
		 * IllegalArgumentException unless the projection has exactly three columns.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { "刘洋", "137-0000-1111", "LIU YANG" });
			c.addRow(new Object[] { "吴芳", "13600002222", "WU FANG" });
			return c;
		}

		/**
		 * Returning true marks the provider as ready to answer queries.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void favouritesOpenTheirPages() throws Exception {
		loginAs("13800000001");
		MyCollActivity a = open(MyCollActivity.class, intent(MyCollActivity.class));
		int[] ids = { R.id.rel_amc_case, R.id.rel_amc_article, R.id.rel_amc_video, R.id.rel_amc_courseware, R.id.rel_amc_other };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// The five rows open the web screen with types 4 to 8 in the order of ids.
			assertEquals(4 + i, shadowOf(a).peekNextStartedActivity().getIntExtra("type", 0));
			assertEquals(BaseWebViewActivity.class.getName(), started(a));
		}
		a.findViewById(R.id.rel_amc_case).performClick();
		Activity web = next(a);
		// The case list loads page 1, with the site and author ids as query parameters.
		assertEquals("http://api.example/MyFavorites/Case/?SiteID=201607080003&AuthorID=101&page=1",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void downloadsByKindPagedAndOpened() throws Exception {
		loginAs("13800000001");
		MyDownLoadActivity a = open(MyDownLoadActivity.class, intent(MyDownLoadActivity.class));
		ListView lv = a.findViewById(R.id.list);
		// The first page holds five downloads.
		later(() -> count(lv) == 5);
		assertEquals(List.of("血脂异常防治", "5学米"), rows(lv).subList(0, 2));
		swipeUp(a.findViewById(R.id.swipe_container), lv);
		// The second page adds one row; its title is the text at index 15.
		later(() -> count(lv) == 6);
		assertEquals("高血压诊疗指南", rows(lv).get(15));
		// A third pull finds nothing more and ends with the all-loaded toast.
		swipeUp(a.findViewById(R.id.swipe_container), lv);
		later(() -> "已加载全部数据".equals(toast()));
		// The file is absent from DOWN_PATH, so the click only shows a toast.
		clickRow(lv, 4); // 冠心病二级预防.pdf
		assertEquals("文件已丢失！", toast());
		File f = new File(Constant.DOWN_PATH, "冠心病二级预防.pdf");
		f.getParentFile().mkdirs();
		f.createNewFile();
		// Once the file exists, even empty, the click opens it with a view intent of type
		// application/pdf and its file Uri.
		clickRow(lv, 4);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(f), view.getData());

		// Each tab has its own list: videos in list2 and courseware in list3.
		a.findViewById(R.id.tv_amc_video).performClick();
		ListView videos = a.findViewById(R.id.list2);
		later(() -> count(videos) == 1);
		assertEquals("心电图判读", rows(videos).get(0));
		a.findViewById(R.id.tv_amc_courseware).performClick();
		// Courseware is empty, so the no-downloads picture shows.
		later(() -> resId(a.findViewById(R.id.img_no)) == R.drawable.no_download);
		assertEquals(0, count(a.findViewById(R.id.list3)));
	}

	/** A pull-down refresh that the network refuses: the old rows go, and the list is told (else its next layout throws). */
	static void failedRefresh(SwipeRefreshLayout.OnRefreshListener a, ListView lv) throws Exception {
		refreshOffline(a);
		assertEquals(0, count(lv));
		// The list's own count must equal its adapter's, which holds only once the adapter has
		// told the list of the change.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void downloadTabsKeepTheirOwnRows() throws Exception {
		loginAs("13800000001");
		MyDownLoadActivity a = open(MyDownLoadActivity.class, intent(MyDownLoadActivity.class));
		ListView lv = a.findViewById(R.id.list), videos = a.findViewById(R.id.list2);
		// After 500 ms the article request is sent, and the tab switch comes before its reply;
		// each list must still end with only its own rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the articles are asked for
		a.findViewById(R.id.tv_amc_video).performClick(); // before they come
		later(() -> count(videos) == 1 && count(lv) == 5);
		assertEquals("心电图判读", rows(videos).get(0));

		MyDownLoadActivity b = open(MyDownLoadActivity.class, intent(MyDownLoadActivity.class));
		ListView articles = b.findViewById(R.id.list);
		// The first article load fails, so clicking the tab again retries while its list is empty.
		offline(() -> later(() -> F.equals(toast()))); // the first load fails
		b.findViewById(R.id.tv_amc_article).performClick(); // the tab again, its list still empty
		later(() -> count(articles) == 5);
		assertEquals(1, articles.getHeaderViewsCount());
		failedRefresh(b, articles);
	}

	@Test
	public void myGroupsOpenTheGroup() throws Exception {
		loginAs("13800000001");
		MyLearnActivity a = open(MyLearnActivity.class, intent(MyLearnActivity.class));
		ListView lv = a.findViewById(R.id.list_learn_mygroup);
		// One group; clicking it passes status 2 and group id 3001 to GroupMainActivity.
		waitUntil(() -> count(lv) == 1);
		assertTrue(rows(lv).containsAll(List.of("心血管病例讨论组", "2")));
		clickRow(lv, 0);
		Intent g = shadowOf(a).peekNextStartedActivity();
		assertEquals(2, g.getIntExtra("status", 0));
		assertEquals(3001L, (long) ((LearnGroup) g.getSerializableExtra("learnGroup")).getGroupID());
		assertEquals(GroupMainActivity.class.getName(), started(a));

		// A user in no group gets the no-groups picture.
		loginAs("13800000004"); // in no group
		MyLearnActivity none = open(MyLearnActivity.class, intent(MyLearnActivity.class));
		waitUntil(() -> resId(none.findViewById(R.id.img_no)) == R.drawable.no_learn);
	}

	@Test
	public void myQuestionsPayPointsOnceToReadAnAnswer() throws Exception {
		loginAs("13800000001");
		int before = points("101");
		MyProblemActivity a = open(MyProblemActivity.class, intent(MyProblemActivity.class));
		assertEquals("我的提问", text(a, R.id.tv_head_title));
		ListView lv = a.findViewById(R.id.list);
		// Ten questions fill the first page; the second is empty, and this toast ends in a
		// full-width exclamation mark.
		later(() -> count(lv) == 10);
		assertEquals(List.of("反复头痛伴视物模糊，需要做哪些检查？", "5学米"), strip(rows(lv)).subList(0, 2));
		swipeUp(a.findViewById(R.id.swipe_container), lv);
		later(() -> "已加载全部数据！".equals(toast()));
		// With one header row, position 4 is list index 3, which is why listAll.get(3) is checked
		// below.
		clickRow(lv, 4); // answered, with images and voice, not paid for yet
		assertEquals("查看回答需要10学米是查看？", dialogText(R.id.tv_dialog_content));
		dialogOk();
		Activity d = next(a);
		assertEquals("癫痫患者妊娠期如何调整用药？", text(d, R.id.tv_apd_content));
		assertEquals("避免丙戊酸，优先拉莫三嗪或左乙拉西坦，并补充叶酸。", text(d, R.id.tv_ask_content));
		assertEquals("李华", text(d, R.id.tv_apd_name));
		assertEquals(1, ((android.widget.GridView) d.findViewById(R.id.grid_problemlist_AskImage)).getAdapter().getCount());
		String audio = "http://api.clinic.example/upload/audio/6009.mp3";
		// Registers the audio with 3000 ms length and a 2000 ms prepare delay, so a tap that
		// waited for loading would take at least 2 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 2000));
		long tap = SystemClock.uptimeMillis();
		d.findViewById(R.id.img_ask).performClick();
		assertTrue(SystemClock.uptimeMillis() - tap < 2000); // the tap does not wait the 2 s the audio takes to load
		assertEquals("正在播放...", dialogText(R.id.tv_vl));
		// 10 points come off both the local user and the server row, and a log entry is appended
		// last.
		waitUntil(() -> HuaApplication.user.getPoints().equals(String.valueOf(before - 10)));
		assertEquals(before - 10, points("101"));
		JsonObject log = server.table("pointlogs").get(server.table("pointlogs").size() - 1).getAsJsonObject();
		assertEquals("查看专家回答", log.get("Des").getAsString());
		List<?> list = (List<?>) field(a, "listAll");
		// The list reloads 10 items, with index 3 marked paid (fee status 1), so the next click
		// skips the dialog.
		waitUntil(() -> list.size() == 10 && ((ExpertAdviceAskList) list.get(3)).getFeeStauts() == 1);
		clickRow(lv, 4); // paid: opens at once
		assertEquals(MyProblemDetailsActivity.class.getName(), started(a));
	}

	@Test
	public void failedRefreshOfMyQuestionsEmptiesTheList() throws Exception {
		loginAs("13800000001");
		MyProblemActivity a = open(MyProblemActivity.class, intent(MyProblemActivity.class));
		ListView lv = a.findViewById(R.id.list);
		later(() -> count(lv) == 10);
		failedRefresh(a, lv);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass is
		// not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void tooFewPointsGoBuyingAndAnExpertSeesAnswers() throws Exception {
		loginAs("13800000004"); // 0 points
		MyProblemActivity a = open(MyProblemActivity.class, intent(MyProblemActivity.class));
		ListView lv = a.findViewById(R.id.list);
		later(() -> count(lv) == 1);
		// Position 1 is the only data row, after the header.
		clickRow(lv, 1);
		assertEquals("查看回答需要10学米，您的还需要10学米，是否充值？", dialogText(R.id.tv_dialog_content));
		dialogOk();
		assertEquals(BuyPointsActivity.class.getName(), started(a));
		// The local 50 points are stale; the server's 0 decides, so the payment is refused and 104
		// is not added to the payers.
		HuaApplication.user.setPoints("50"); // stale: the server has the word
		clickRow(lv, 1);
		dialogOk();
		waitUntil(() -> "0".equals(HuaApplication.user.getPoints()));
		assertEquals(0, points("104"));
		assertFalse(server.find("advices", "AdviceID", "6002").get("Payers").toString().contains("104"));

		// An expert sees the screen titled for answers, with 8 rows.
		loginAs("13800000002"); // an expert
		MyProblemActivity e = open(MyProblemActivity.class, intent(MyProblemActivity.class));
		assertEquals("我的回答", text(e, R.id.tv_head_title));
		ListView answers = e.findViewById(R.id.list);
		later(() -> count(answers) == 8);
		assertEquals("有动脉粥样硬化证据者建议长期他汀治疗。", rows(answers).get(0));
		clickRow(answers, 1);
		assertEquals(MyProblemDetailsActivity.class.getName(), started(e));
	}

	@Test
	public void refusedRequestsSayCheckTheNetwork() throws Exception {
		loginAs("13800000001");
		// Both screens show the same failure toast; resetting between them makes the second check
		// need a new toast.
		offline(() -> {
			open(InvitationActivity.class, intent(InvitationActivity.class));
			waitUntil(() -> F.equals(toast()));
			ShadowToast.reset();
			open(PointsDetailsActivity.class, intent(PointsDetailsActivity.class));
			later(() -> F.equals(toast()));
		});
	}
}
