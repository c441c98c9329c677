/*
 * Walks the home page and the screens it leads to against the test backend: banners and hot list,
 * search, service types, and journal portals in WebViews. It also covers downloads and point
 * purchases, speech, results, case share and friends. Web pages are not run: a test fetches the
 * page a screen loaded with get, pulls a button's alert text out of its HTML with button, and
 * hands that text to the screen's alert handler with alert, as the page's script would. Screen
 * changes are checked through the intents they start, dialogs through ShadowAlertDialog, and
 * server state through points and the backend tables. Tests that change PayTask's static test
 * status restore it in finally blocks.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.home.*;
import com.renravik.ehuatuodoc.home.expert.ExpertActivity;
import com.renravik.ehuatuodoc.home.friend.AddFriendActivity;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.home.friend.MyFriendActivity;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.Shared;
import com.renravik.ehuatuodoc.utils.SpeekUtil;
import com.dornetia.zgxh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10–J16: home page, search, service types, journal portals, web pages, results and case share, friends. */
public class HomeJobsTest extends AppTest {
	/**
	 * The toast screens show when a request fails.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";

	@Before
	public void mounted() {
		// Downloads and the screens that write to the card find it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static int count(AdapterView<?> l) {
		// Screens set their adapter only after their data arrives; counting null as 0 lets
		// waitUntil poll from the start.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** The screen the activity started last (checked by class). */
	private static Intent started(Activity a, Class<?> cls) {
		// getNextStartedActivity consumes the intent it returns, so each call looks at the next
		// start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String points(String id) {
		// Points as the server stores them, e.g. "120" for user 101 before any paid download.
		return server.find("users", "AuthorID", id).get("Points").getAsString();
	}

	/** GET through the stand-in (the app's raw non-ASCII URL characters percent-encoded). */
	private static String get(String url) throws Exception {
		StringBuilder u = new StringBuilder();
		// Each non-ASCII char is encoded by itself as its UTF-8 bytes, so 心 becomes %E5%BF%83,
		// while ASCII, including ?, & and =, passes unchanged.
		for (char c : url.toCharArray()) u.append(c < 128 ? String.valueOf(c) : URLEncoder.encode(String.valueOf(c), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(u.toString()).openConnection();
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/** The text a button of the page alerts (alert('…')); with act('url') the page script alerts the server's answer. */
	private static String button(String html, String start) throws Exception {
		// Finds the first alert('…') or act('…') whose argument begins with start, matched
		// literally; group 2 is the whole argument up to the next quote.
		Matcher m = Pattern.compile("(alert|act)\\('(" + Pattern.quote(start) + "[^']*)'\\)").matcher(html);
		assertTrue(start, m.find());
		// For act, the path is fetched from the backend and the body returned. When no button
		// matches, assertTrue fails with start as its message.
		return m.group(1).equals("act") ? get("http://api.example" + m.group(2)) : m.group(2);
	}

	/** The page's alert, as the WebView hands it to the screen. */
	private static boolean alert(Activity a, String text) {
		WebView w = a.findViewById(R.id.web_view);
		// Calls the screen's chrome client directly with a JsResult that does nothing; true means
		// the screen handled the alert.
		return shadowOf(w).getWebChromeClient().onJsAlert(w, url(a), text, new JsResult(r -> {
		}));
	}

	private static String dialog() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_content)).getText().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_ok).performClick();
	}

	private static String shared() {
		// Sharing goes through a chooser started from the application; the text sits in the intent
		// the chooser wraps.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void j10HomeBannersHotListAndTiles() throws Exception {
		// No user is logged in yet.
		HomeActivity a = open(HomeActivity.class, new Intent());
		ViewPager pager = a.findViewById(R.id.viewpager);
		ListView hot = a.findViewById(R.id.list_re);
		// The hot list has three rows and no header.
		waitUntil(() -> count(hot) == 3);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(List.of("高血压患者的用药管理"), row(hot, 0));
		TextView desc = a.findViewById(R.id.tv_desc);
		String first = desc.getText().toString();
		// Tapping the banner shown opens its own content (the pager position taken modulo the banners).
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getTag().equals(pager.getCurrentItem() % 2)) page = pager.getChildAt(i);
		page.performClick();
		Intent web = started(a, BaseWebViewActivity.class);
		assertEquals(1, web.getIntExtra("type", 0));
		// The ContentID the banner carried identifies the article whose title was under the pager.
		JsonObject banner = server.find("articles", "ContentID", web.getIntExtra("ContentID", 0));
		assertEquals(first, banner.get("Title").getAsString());
		// The pager turns by itself and the text under it follows.
		int item = pager.getCurrentItem();
		// The automatic turn is given up to 10 seconds.
		waitUntil(() -> pager.getCurrentItem() != item);
		assertNotEquals(first, desc.getText().toString());

		click(hot, 1);
		web = started(a, BaseWebViewActivity.class);
		// The second hot item opens type 2 with content 4 in channel 11.
		assertEquals(List.of(2, 4, 11), List.of(web.getIntExtra("type", 0), web.getIntExtra("ContentID", 0), web.getIntExtra("ChannelID", 0)));
		// Tiles: most need a user, medical news does not.
		a.findViewById(R.id.lin_user_friend).performClick();
		// Without a user, the friend tile leads to login.
		started(a, LoginActivity.class);
		a.findViewById(R.id.lin_user_dynamic).performClick();
		started(a, LearningActivity.class);
		loginAs("13800000001");
		// After login, each tile opens the screen at the same index in screens.
		int[] tiles = { R.id.img_search, R.id.lin_user_contribute, R.id.lin_user_learn, R.id.lin_user_share, R.id.lin_user_expert,
				R.id.lin_user_education, R.id.lin_user_achievements, R.id.lin_user_friend };
		Class<?>[] screens = { SearchAllActivity.class, MyContributeActivity.class, com.renravik.ehuatuodoc.home.learn.LearnActivity.class,
				CaseShareActivity.class, ServiceTypeActivity.class, EducationActivity.class, MyResultActivity.class, MyFriendActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			started(a, screens[i]);
		}
	}

	@Test
	public void j10FailedRequestIsShown() throws Exception {
		// Every request gets 503, so loading the home page ends in the failure toast.
		offline(() -> {
			open(HomeActivity.class, new Intent());
			waitUntil(() -> FAIL.equals(toast()));
		});
	}

	@Test
	public void j10NoBannersStillShowsTheHotList() throws Exception {
		// find keeps returning a banner until none is left, so the banners lose their place one at
		// a time.
		for (JsonObject b; (b = server.find("articles", "Place", "banner")) != null;) b.addProperty("Place", "");
		HomeActivity a = open(HomeActivity.class, new Intent());
		ListView hot = a.findViewById(R.id.list_re);
		waitUntil(() -> count(hot) == 3);
		// The pager gets an empty adapter rather than none.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void j10BannersStopTurningOnceHomeIsClosed() throws Exception {
		var home = Robolectric.buildActivity(HomeActivity.class).setup();
		ViewPager pager = home.get().findViewById(R.id.viewpager);
		waitUntil(() -> pager.getAdapter() != null);
		home.pause().stop().destroy();
		Thread.sleep(5500); // a turn already waiting may still come
		later();
		// The item is taken after the first wait; the second 5.5 s wait must not move it.
		int item = pager.getCurrentItem();
		Thread.sleep(5500);
		later();
		assertEquals(item, pager.getCurrentItem());
	}

	@Test
	public void j11SearchDoctorsExpertsAndArticles() throws Exception {
		loginAs("13800000001");
		SearchAllActivity s = open(SearchAllActivity.class, new Intent());
		// The keyword popup's second entry picks doctors.
		s.findViewById(R.id.lin_asa).performClick();
		click((ListView) s.mPopuwindow.getContentView(), 1);
		assertEquals("医生", text(s, R.id.tv_asa_keyword));
		((EditText) s.findViewById(R.id.et_sd_et)).setText("心内科");
		s.findViewById(R.id.tv_sd_search).performClick();
		// Type 1 is the doctors search.
		Intent i = started(s, DoctorExpertActivity.class);
		assertEquals(1, i.getIntExtra("type", 0));
		DoctorExpertActivity d = open(DoctorExpertActivity.class, i);
		later();
		ListView list = d.findViewById(R.id.list);
		waitUntil(() -> count(list) == 3); // header + a page of two
		assertTrue(row(list, 1).containsAll(List.of("张明", "市第一人民医院")));
		d.onLoad();
		later();
		// The next page brings one more doctor.
		waitUntil(() -> count(list) == 4);
		assertTrue(row(list, 3).contains("陈静"));
		d.onLoad(); // last page: nothing more is asked
		later();
		assertEquals("已加载全部数据", toast());
		assertEquals(4, count(list));
		click(list, 3);
		// A doctor's row opens his friend details with his user id as a String.
		assertEquals("104", started(d, AddFriendDetailActivity.class).getStringExtra("userId"));

		s.findViewById(R.id.lin_asa).performClick();
		// The third entry searches experts.
		click((ListView) s.mPopuwindow.getContentView(), 2);
		((EditText) s.findViewById(R.id.et_sd_et)).setText("神经内科");
		s.findViewById(R.id.tv_sd_search).performClick();
		DoctorExpertActivity e = open(DoctorExpertActivity.class, started(s, DoctorExpertActivity.class));
		later();
		ListView experts = e.findViewById(R.id.list);
		waitUntil(() -> count(experts) == 3);
		assertTrue(row(experts, 1).contains("李华"));
		assertTrue(row(experts, 2).contains("赵敏"));

		s.findViewById(R.id.lin_asa).performClick();
		// The first entry searches articles; grid position 3 is a hot word.
		click((ListView) s.mPopuwindow.getContentView(), 0);
		click((AdapterView<?>) s.findViewById(R.id.gridView_asa), 3); // hot word 心血管
		i = started(s, BaseWebViewActivity.class);
		assertEquals("心血管", i.getStringExtra("keyword"));
		Activity w = open(BaseWebViewActivity.class, i);
		// The search URL carries the keyword unencoded, with the user's id and site; get encodes
		// it before fetching.
		assertEquals("http://api.example/Mobile/Magazine/MagazineSearch/?Title=心血管&AuthorID=101&SiteID=201607080003", url(w));
		assertTrue(get(url(w)).contains("心血管病防治指南解读"));
		// With the field empty the button reads 取消 and closes the screen.
		assertEquals("取消", text(s, R.id.tv_sd_search));
		s.findViewById(R.id.tv_sd_search).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void j12ServiceTypesToExpertsOrSites() throws Exception {
		loginAs("13800000001");
		Intent i = new Intent().putExtra("type", 1);
		ServiceTypeActivity a = open(ServiceTypeActivity.class, i);
		ListView list = a.findViewById(R.id.list_serviceType);
		// Header plus one group.
		waitUntil(() -> count(list) == 2);
		assertEquals(List.of("神经内科专家组"), row(list, 1));
		click(list, 1);
		started(a, ExpertActivity.class);
		// The chosen group is saved under groupId for ExpertActivity to read.
		assertEquals("2", Shared.readString(a, "groupId"));

		// Without a type, the screen lists site classes with no header.
		ServiceTypeActivity sites = open(ServiceTypeActivity.class, new Intent());
		ListView classes = sites.findViewById(R.id.list_serviceType);
		waitUntil(() -> count(classes) == 2);
		click(classes, 0);
		RecordsActivity r = open(RecordsActivity.class, started(sites, RecordsActivity.class));
		AdapterView<?> grid = r.findViewById(R.id.gv_records);
		// The journals grid gets two cells.
		waitUntil(() -> count(grid) == 2);
		assertEquals("心血管", text(r, R.id.tv_head_title));
		assertEquals(List.of("心电学杂志"), row(grid, 1));
		click(grid, 1);
		Activity w = open(BaseWebViewActivity.class, started(r, BaseWebViewActivity.class));
		// The journal's page comes from the backend.
		assertTrue(get(url(w)).contains("心电与心律失常。"));
	}

	@Test
	public void j13JournalLoginPortalPaidDownloadAndTabs() throws Exception {
		loginAs("13800000001");
		// With two site ids stored, the contribute tile opens the journal chooser instead of the
		// portal it opens in j10.
		Shared.writeString(RuntimeEnvironment.getApplication(), "SiteIDs", "201607080003,201607080005");
		Shared.writeString(RuntimeEnvironment.getApplication(), "msg", "请选择期刊");
		HomeActivity home = open(HomeActivity.class, new Intent());
		home.findViewById(R.id.lin_user_contribute).performClick();
		MainWebActivity m = open(MainWebActivity.class, started(home, MainWebActivity.class));
		String journals = get(url(m));
		// Firing the chooser's button for the second site switches the user to it.
		assertTrue(alert(m, button(journals, "SelJournalAction#201607080005")));
		// The switch is a request, so the start that follows it is awaited.
		waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals("201607080005", HuaApplication.user.getSiteID());
		// The push alias is set to the user's id.
		assertEquals("101", JPushInterface.getAlias());
		assertTrue(Shared.readString(m, "userData").contains("张明"));

		MyContributeActivity c = open(MyContributeActivity.class, started(m, MyContributeActivity.class));
		// The portal URL now carries the chosen site.
		assertEquals("http://api.service.example/Mobile?SiteID=201607080005&AuthorID=101&RoleID=1", url(c));
		String portal = get(url(c));
		assertTrue(portal.contains("学米：120"));
		String down = button(portal, "Download#高血压患者的用药管理");
		// Before buying, the button's text ends with the file type, a field reading 2, and the
		// price 5.
		assertTrue(down.endsWith("#.pdf#2#5"));
		alert(c, down);
		// The confirmation names the 5 points the last field gives.
		assertEquals("下载此文件将扣除5学米！", dialog());
		ok();
		assertEquals("开始下载！", toast());
		File file = new File(Constant.DOWN_PATH, "高血压患者的用药管理.pdf");
		// Points fall from 120 to 115 (120 − 5) once the download is charged.
		waitUntil(() -> points("101").equals("115"));
		// The file is saved in the download directory under its title and type.
		assertEquals("长效降压药每日一次，注意监测血钾。", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The server records the download with its file type.
		assertEquals(".pdf", server.find("downloads", "FilePath", "http://api.example/Mobile/DownFile?ContentID=3").get("FileExt").getAsString());
		// The download notification reports completion.
		assertEquals("下载完成", shadowOf(Constant.mNotificationManager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		// Bought once: the page now offers it free, and the file on the device is not fetched again.
		assertTrue(button(get(url(c)), "Download#高血压患者的用药管理").endsWith("#1#5"));
		// The same alert again: no charge, and the file on the device is not fetched.
		alert(c, down);
		ok();
		assertEquals("该文件已下载过！", toast());
		assertEquals("115", points("101"));

		c.findViewById(R.id.lin_main_news).performClick();
		started(c, MainActivity.class);
		// The news tab records main type 2 for MainActivity and closes this screen.
		assertEquals(2, (int) Shared.readInt(c, "mainType"));
		assertTrue(c.isFinishing());
	}

	@Test
	public void j13TooFewPointsThenBuyPoints() throws Exception {
		loginAs("13800000003"); // 20 points
		MyContributeActivity c = open(MyContributeActivity.class, new Intent());
		// The price is more than the user's 20 points, so the screen offers to buy points.
		alert(c, button(get(url(c)), "Download#急性心梗的早期识别"));
		assertEquals("您的学米已不足，是否在线支付购买学米", dialog());
		ok();
		BuyPointsActivity buy = open(BuyPointsActivity.class, started(c, BuyPointsActivity.class));
		// Option 2: 200 points for 20, as the order row below shows.
		buy.findViewById(R.id.lin_abp_2).performClick();
		assertEquals("支付宝支付  ¥20", text(buy, R.id.tv_af_money));
		buy.findViewById(R.id.lin_af).performClick();
		waitUntil(() -> "支付已取消，未购买学米！".equals(toast())); // the billing service answers unpaid
		JsonObject order = server.table("orders").get(0).getAsJsonObject();
		// The cancelled attempt still leaves an unpaid order row.
		assertEquals(List.of("200", "20.0", "false"), List.of(order.get("Qty").getAsString(), order.get("Amount").getAsString(),
				order.get("Paid").getAsString()));
		try {
			PayTask.setTestResultStatus("9000");
			buy.findViewById(R.id.lin_af).performClick(); // the app says paid, the billing service did not confirm
			waitUntil(() -> "订单未支付，未购买学米！".equals(toast()));
			assertEquals("20", points("103"));
			// This third attempt creates the third order row, whose bill number the notification
			// below names.
			buy.findViewById(R.id.lin_af).performClick();
			while (server.table("orders").size() < 3) Thread.sleep(20); // the looper waits: the billing service pays first
			get("http://api.example/alipay/notify?trade_status=TRADE_SUCCESS&out_trade_no="
					+ server.table("orders").get(2).getAsJsonObject().get("BillNo").getAsString());
			// 20 + 200 = 220 points after the paid order.
			waitUntil(() -> "购买成功，当前学米：220".equals(toast()));
		} finally {
			PayTask.setTestResultStatus("6001");
		}
		assertEquals("220", points("103"));
		// The logged-in user object is updated too, and the screen closes.
		assertEquals("220", HuaApplication.user.getPoints());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void j13BackStepsBackThroughThePortalPagesFirst() throws Exception {
		loginAs("13800000001");
		MainWebActivity m = open(MainWebActivity.class, new Intent().putExtra("type", 2));
		WebView w = m.findViewById(R.id.web_view);
		// The history holds the loaded page and one page after it, so there is one page to go back
		// to.
		shadowOf(w).pushEntryToHistory(url(m));
		shadowOf(w).pushEntryToHistory("http://api.service.example/Mobile?SiteID=201607080005"); // a page the user went on to
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press goes back within the page and leaves the screen open.
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertFalse(m.isFinishing());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no page left to go back to, the next press closes the screen.
		assertTrue(m.isFinishing());
	}

	@Test
	public void j13DownloadAlertWithoutAllItsFieldsIsIgnored() throws Exception {
		loginAs("13800000001");
		for (Activity a : List.of(open(MyContributeActivity.class, new Intent()), open(EducationActivity.class, new Intent()))) {
			// An alert naming only a title is reported as handled on both screens but opens no
			// dialog.
			assertTrue(alert(a, "Download#急性心梗的早期识别"));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void j14WebPagesOfEachTypeAndTheirAlerts() throws Exception {
		loginAs("13800000001");
		// Prefixes for the sixteen expected URLs, one for each type from 0 to 15.
		String q = "?SiteID=201607080003&AuthorID=101", a = "http://api.example/", f = a + "MyFavorites/", p = "/" + q + "&page=1";
		String[] urls = { a + "Mobile/Magazine/MagazineSearch/?Title=糖尿病&AuthorID=101&SiteID=201607080003", a + "BannerContent/?itemid=1",
				a + "HotContent/?ChannelID=11&itemid=3", a + "Journal/?SiteID=201607080005", f + "Case" + p, f + "Article" + p, f + "Video" + p,
				f + "Courseware" + p, f + "Other" + p, a + "Journal/?SiteID=201607080003", a + "StaticPage/PointsNote", a + "StaticPage/InviteCodeNote",
				a + "Mobile/Magazine/MsgMagazineHot/?SiteID=201607080003", a + "Mobile/Magazine/MsgMagazineList/?SiteID=201607080003",
				a + "htbProtrol.html", a + "Mobile/ContributionInfo/NewStatusByJournal" + q };
		for (int t = 0; t < urls.length; t++) {
			// Each type gets the same extras, except that type 1, the banner page, gets ContentID
			// 1 and the others 3.
			Intent i = new Intent().putExtra("type", t).putExtra("keyword", "糖尿病").putExtra("ContentID", t == 1 ? 1 : 3).putExtra("ChannelID", 11)
					.putExtra("URL", urls[t]);
			Activity w = open(BaseWebViewActivity.class, i);
			assertEquals(urls[t], url(w));
			// Every page fetched has a heading.
			assertTrue(urls[t], get(urls[t]).contains("</h3>"));
		}
		// The last type's page shows a manuscript's review status.
		assertTrue(get(urls[15]).contains("老年房颤抗凝治疗观察：外审中"));
		Activity w = open(BaseWebViewActivity.class, new Intent().putExtra("type", 0).putExtra("keyword", "糖尿病"));
		String html = get(url(w));
		// free download: no dialog, nothing charged, but recorded
		alert(w, button(html, "Download#糖尿病足病例分享"));
		assertEquals("开始下载！", toast());
		waitUntil(() -> server.find("downloads", "Title", "糖尿病足病例分享") != null);
		// The free download leaves the points at 120.
		assertEquals("120", points("101"));
		// share, speech, favourites
		alert(w, button(html, "CommonShareArea"));
		assertEquals("早期清创联合控糖，创面六周愈合。", shared());
		// The speech button opens a dialog and speaks the text once the engine reports ready.
		assertTrue(alert(w, button(html, "ActionSpeech")));
		assertEquals("语音播报", dialog());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
		assertEquals("早期清创联合控糖，创面六周愈合。", shadowOf(tts).getLastSpokenText());
		alert(w, button(html, "/Mobile/Fav/Add"));
		// Success shows in a custom toast view, so its text is read from tips_msg.
		assertEquals("收藏成功！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
		alert(w, button(html, "/Mobile/Fav/Add"));
		// Adding the same item a second time fails.
		assertEquals("添加收藏失败！", toast());
		// Type 4 is the favourites page.
		Activity favs = open(BaseWebViewActivity.class, new Intent().putExtra("type", 4));
		String mine = get(url(favs));
		assertTrue(mine.contains("糖尿病足病例分享"));
		alert(favs, button(mine, "/Mobile/Fav/Cancel"));
		assertEquals("已取消该收藏！", toast());
		// The page's close action finishes the screen.
		alert(w, "Action-2");
		assertTrue(w.isFinishing());
	}

	@Test
	public void j14EducationAndMedicalNews() throws Exception {
		loginAs("13800000001");
		EducationActivity e = open(EducationActivity.class, new Intent());
		// The education page carries channel 0, the user's id and site, and role 1.
		assertEquals("http://service.example/furtherEducation?ChannelID=0&AuthorID=101&SiteID=201607080003&RoleID=1", url(e));
		String html = get(url(e));
		alert(e, button(html, "/furtherEducation/Apply"));
		assertEquals("提交成功！", toast());
		alert(e, button(html, "/furtherEducation/Apply"));
		// A second application is refused.
		assertEquals("不能重复提交！", toast());
		alert(e, button(html, "Action-cellPhone"));
		assertEquals("确定拨打4001234567电话吗？", dialog());
		// Confirming starts a direct call to the number shown.
		ok();
		Intent call = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		loginAs("13800000002"); // a reviewer sees the manuscripts waiting for review
		EducationActivity r = open(EducationActivity.class, new Intent());
		assertTrue(get(url(r)).contains("老年房颤抗凝治疗观察"));

		LearningActivity l = open(LearningActivity.class, new Intent());
		assertEquals("http://api.example/xsdt_yzck?JOURNALLD=201607080003", url(l));
		alert(l, button(get(url(l)), "CommonShareArea#急性心梗"));
		// The shared text is the title and the file's URL on two lines.
		assertEquals("急性心梗的早期识别\nhttp://api.example/Mobile/DownFile?ContentID=4", shared());
	}

	@Test
	public void j14SpeechClosedMidwayStartsANewTextAtItsFirstSentence() throws Exception {
		loginAs("13800000001");
		for (Class<? extends Activity> cls : List.of(BaseWebViewActivity.class, EducationActivity.class, LearningActivity.class)) {
			Activity a = open(cls, new Intent().putExtra("type", 10));
			SpeekUtil.getInstance(a).destroy(); // a fresh engine
			// Two sentences, each ending in 。, are spoken one after another.
			alert(a, "ActionSpeech一。二。");
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			// Once ready, the engine speaks the first sentence; the loop below runs main-looper
			// tasks one at a time until the second has been spoken.
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			while (!"二。".equals(shadowOf(tts).getLastSpokenText())) shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_no).performClick(); // closed midway
			alert(a, "ActionSpeech三。四。");
			// The new text starts at its own first sentence, not at the position the closed one
			// had reached.
			assertEquals(cls.getSimpleName(), "三。", shadowOf(tts).getLastSpokenText());
		}
		// Drops the shared engine so later tests start with a fresh one.
		SpeekUtil.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	@Test
	public void j15ResultsAndCaseShare() throws Exception {
		loginAs("13800000001");
		// Type 1 lists everyone's results and type 2 the user's own.
		MyResultActivity all = open(MyResultActivity.class, new Intent().putExtra("type", 1));
		AdapterView<?> grid = all.findViewById(R.id.gv_achievements_Magazine);
		waitUntil(() -> count(grid) == 2);
		assertEquals("成果分享", text(all, R.id.tv_head_title));
		MyResultActivity mine = open(MyResultActivity.class, new Intent().putExtra("type", 2));
		AdapterView<?> my = mine.findViewById(R.id.gv_achievements_Magazine);
		waitUntil(() -> count(my) == 1);
		assertEquals(List.of("冠心病介入术后康复研究"), row(my, 0));
		click(my, 0);
		Activity w = open(BaseWebViewActivity.class, started(mine, BaseWebViewActivity.class));
		// The result page shows its author's name.
		assertTrue(get(url(w)).contains("张明"));

		CaseShareActivity c = open(CaseShareActivity.class, new Intent());
		assertEquals("http://api.example/CaseShare/?SiteID=201607080003&AuthorID=101", url(c));
		String html = get(url(c));
		assertTrue(html.contains("糖尿病足病例分享"));
		alert(c, button(html, "CommonShareArea"));
		assertEquals("早期清创联合控糖，创面六周愈合。", shared());
	}

	@Test
	public void j16FriendsListRecommendAddAndRefusals() throws Exception {
		loginAs("13800000001");
		MyFriendActivity f = open(MyFriendActivity.class, new Intent());
		ListView friends = f.findViewById(R.id.list_chat);
		// One friend and no header.
		waitUntil(() -> count(friends) == 1);
		assertEquals(List.of("王刚", "市中心医院", "心内科"), row(friends, 0));
		EditText key = f.findViewById(R.id.et_keyword);
		key.setText("李");
		// The search runs from the keyboard's search action; no friend matches, so the empty image
		// shows.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> count(friends) == 0);
		assertNotNull(((ImageView) f.findViewById(R.id.img_no)).getDrawable());
		// The header's right button opens the add-friend search.
		f.findViewById(R.id.tv_head_right).performClick();

		AddFriendActivity a = open(AddFriendActivity.class, started(f, AddFriendActivity.class));
		a.findViewById(R.id.img_amf_search).performClick();
		// An empty keyword is refused before any request.
		assertEquals("请输入要搜索的关键字！", toast());
		((EditText) a.findViewById(R.id.et_wordkey)).setText("心内科");
		a.findViewById(R.id.img_amf_search).performClick();
		later();
		ListView list = a.findViewById(R.id.list);
		waitUntil(() -> count(list) == 2); // header + 陈静 (not me, not 王刚: a friend already)
		assertTrue(row(list, 1).contains("陈静"));
		// A refresh that fails clears the rows, and a tap where one was is harmless; a new search keeps one header.
		View shown = list.getChildAt(1);
		refreshOffline(a);
		// The row captured before the refresh gives the tap's position; the list now holds only
		// its header.
		tapWhere(list, shown);
		later();
		assertEquals(1, count(list));
		a.findViewById(R.id.img_amf_search).performClick();
		later();
		waitUntil(() -> count(list) == 2 && row(list, 1).contains("陈静"));
		a.onLoad();
		later();
		// One page only.
		assertEquals("已加载全部数据", toast());
		// The row's add button asks for confirmation; OK sends the request and removes the row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_fi_add).performClick();
		ok();
		waitUntil(() -> count(list) == 1);
		assertEquals("已发送，等待对方验证通过！", toast());
		JsonObject req = server.table("friends").get(2).getAsJsonObject(); // asked, waiting for 陈静
		// Status 0: the request waits for the other side.
		assertEquals("101 104 0", req.get("AuthorID") + " " + req.get("ToAuthorID") + " " + req.get("Status"));

		AddFriendDetailActivity d = open(AddFriendDetailActivity.class, new Intent().putExtra("userId", "105"));
		waitUntil(() -> d.findViewById(R.id.sc_adf).getVisibility() == View.VISIBLE);
		assertEquals("赵敏", text(d, R.id.tv_addfriddail_name));
		d.findViewById(R.id.tv_addfriddail_submint).performClick();
		ok();
		waitUntil(() -> "已经是好友，不能重复添加！".equals(toast())); // 赵敏 asked first
		assertFalse(d.isFinishing());
		AddFriendDetailActivity self = open(AddFriendDetailActivity.class, new Intent().putExtra("userId", "101"));
		// Adding oneself is refused at once, with no dialog.
		self.findViewById(R.id.tv_addfriddail_submint).performClick();
		assertEquals("自己不能加自己！", toast());
		AddFriendDetailActivity other = open(AddFriendDetailActivity.class, new Intent().putExtra("userId", "102"));
		other.findViewById(R.id.tv_addfriddail_submint).performClick();
		ok();
		// A successful request closes the details screen.
		waitUntil(other::isFinishing);
		assertEquals("已发送，等待对方验证通过！", toast());
	}
}
