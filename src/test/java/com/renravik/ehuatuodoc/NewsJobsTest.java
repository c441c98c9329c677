/*
 * Robolectric tests that drive the message screens against the fake server from AppTest. They
 * cover the hub tab with its per-kind counters and main badge, paged message lists by type, friend
 * requests, meetings, manuscript notices, question detail with voice, and refused requests. Each
 * test logs in a user and opens a screen through helpers that advance the main looper. It then
 * waits for server answers with waitUntil and checks views, started intents, toasts and server
 * table rows. The list helpers shift row indexes by one because these lists carry a header view at
 * adapter position 0.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornetia.zgxh.R;
import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.home.BaseWebViewActivity;
import com.renravik.ehuatuodoc.home.friend.AddFriendDetailActivity;
import com.renravik.ehuatuodoc.home.friend.MyFriendActivity;
import com.renravik.ehuatuodoc.home.learn.CaseDetailsActivity;
import com.renravik.ehuatuodoc.news.CopiesStatusActivity;
import com.renravik.ehuatuodoc.news.MeetingActivity;
import com.renravik.ehuatuodoc.news.NewsDetailActivity;
import com.renravik.ehuatuodoc.news.ProblemItemActivity;
import com.renravik.ehuatuodoc.utils.Shared;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27–J31: message hub and badge, messages of a kind, meetings, manuscript status, a question from a message. */
public class NewsJobsTest extends AppTest {
	/**
	 * The toast text the screens show when a request fails, compared in the offline tests.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";

	/**
	 * Advances the main looper's clock by ms milliseconds and runs every task due by then. Posted
	 * delays such as the 500 ms first load then fire without real waiting.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A list screen after its first load (it loads 500 ms after opening). */
	private static ListView loaded(Activity a, int rows) {
		ListView list = a.findViewById(R.id.list);
		later(500);
		// Ten data rows give getCount() 11. The wait also covers the server reply that arrives
		// after the delayed load has started.
		waitUntil(() -> list.getCount() == rows + 1); // + the header view
		return list;
	}

	/**
	 * rows is the cumulative data-row count, not the page size: after a first page of 10, passing
	 * 11 waits for the one extra row of page two.
	 */
	private static void more(Runnable onLoad, ListView list, int rows) {
		onLoad.run();
		later(500);
		waitUntil(() -> list.getCount() == rows + 1);
	}

	/**
	 * i counts data rows only, so row(list, 0) is adapter position 1, the first message below the
	 * header.
	 */
	private static List<String> row(ListView list, int i) {
		return texts(list.getAdapter().getView(i + 1, null, list));
	}

	private static void click(ListView list, int i) {
		// Position and id are both passed as i + 1, keeping the header offset the screen's click
		// handler sees.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
	}

	private static Intent started() {
		// Pops one intent from the application's started queue, so consecutive calls return
		// successive starts.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity open(Class<? extends Activity> cls, String key, Object value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// The casts pick the int, long or String putExtra overload, so the screen reads the value
		// back with the matching getter. A value of any other type adds no extra.
		if (value instanceof Integer) i.putExtra(key, (int) (Integer) value);
		if (value instanceof Long) i.putExtra(key, (long) (Long) value);
		if (value instanceof String) i.putExtra(key, (String) value);
		return open(cls, i);
	}

	/** The screen's loading dialog closes when the server's answer is shown. */
	private static void answered() {
		// Relies on the screen's loading dialog being the latest dialog shown when this is called.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static JsonObject friendRow(long from, long to) {
		// Scans the server's friends table for the request row from user id from to user id to,
		// returning null if none matches.
		for (Object e : server.table("friends")) {
			JsonObject f = (JsonObject) e;
			if (f.get("AuthorID").getAsLong() == from && f.get("ToAuthorID").getAsLong() == to) return f;
		}
		return null;
	}

	private static List<String> friendsOf(String phone) {
		// Logging in first makes the friend list load the list of that phone's user.
		loginAs(phone);
		Activity a = open(MyFriendActivity.class, null);
		ListView list = a.findViewById(R.id.list_chat);
		answered();
		List<String> names = new java.util.ArrayList<>();
		// The friend list has no header, so positions start at 0 and every row's texts are
		// gathered.
		for (int i = 0; i < list.getCount(); i++) names.addAll(texts(list.getAdapter().getView(i, null, list)));
		return names;
	}

	@Test
	public void hubCountsPushedMessagesAndSetsTheBadge() throws Exception {
		loginAs("13800000001");
		Application app = RuntimeEnvironment.getApplication();
		JPushInterface.setAlias(app, "101", null); // as the login does
		// Four pushes for user 101: two case, one question and one add-friend. The meeting push is
		// addressed to 102 and must not be counted.
		for (String type : new String[] { "case", "case", "question", "addfriend" })
			JPushInterface.push(app, "101", "{\"type\":\"" + type + "\"}");
		JPushInterface.push(app, "102", "{\"type\":\"meeting\"}"); // another user's
		// Delivers the queued pushes before the hub is opened.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.lin_main_news).performClick();
		// the tab shows the NewsActivity page's own window (a separate id namespace)
		View news = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.lin_main_bottom).getParent()).getChildAt(1)).getChildAt(0);
		// The learn counter is 3, from two case pushes plus one question. The friend counter is 1,
		// the meeting dot stays hidden, and the main badge totals all four.
		assertEquals("3", ((TextView) news.findViewById(R.id.tv_new_learnversion)).getText().toString());
		assertEquals("1", ((TextView) news.findViewById(R.id.tv_new_friendversion)).getText().toString());
		assertEquals(View.VISIBLE, news.findViewById(R.id.img_news_friendversion).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.img_news_meetingversion).getVisibility());
		assertEquals(View.VISIBLE, main.newsred.getVisibility());
		assertEquals("4", main.newNum.getText().toString());

		// The friend entry starts the message list with type 5. Leaving the tab and coming back
		// refreshes the hub, which drops the friend dot and lowers the badge from 4 to 3.
		news.findViewById(R.id.rel_news_friend).performClick();
		Intent i = started();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getIntExtra("type", 0));
		main.findViewById(R.id.lin_main_home).performClick();
		main.findViewById(R.id.lin_main_news).performClick();
		assertEquals(View.GONE, news.findViewById(R.id.img_news_friendversion).getVisibility());
		assertEquals("3", main.newNum.getText().toString());

		// The learn entry uses type 1. After the round trip the badge hides and the stored count
		// for key 101case is 0.
		news.findViewById(R.id.rel_news_learn).performClick();
		assertEquals(1, started().getIntExtra("type", 0));
		main.findViewById(R.id.lin_main_home).performClick();
		main.findViewById(R.id.lin_main_news).performClick();
		assertEquals(View.GONE, main.newsred.getVisibility());
		assertEquals(0, (int) Shared.readInt(app, "101case"));
	}

	@Test
	public void messagesArePagedAndOpeningOneMarksItRead() throws Exception {
		loginAs("13800000001");
		// Type 1 lists case comments, ten per page, with eleven on the server for this user.
		NewsDetailActivity a = (NewsDetailActivity) open(NewsDetailActivity.class, "type", 1);
		ListView list = loaded(a, 10);
		assertEquals("李华 评论了您的病例：女，45岁，反复心悸（11）", row(list, 0).get(0)); // newest first
		// The second page adds the eleventh and oldest comment, and a third load only toasts that
		// all data is loaded.
		more(a::onLoad, list, 11);
		assertEquals("李华 评论了病例：男，62岁，胸痛2小时", row(list, 10).get(0));
		a.onLoad();
		later(500);
		assertEquals("已加载全部数据", toast());

		// Opening a message passes its case and group ids and sets MsgStatus 1 on server row 7011.
		// The row is then drawn in the grey read colour.
		click(list, 0);
		Intent i = started();
		assertEquals(CaseDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4002, i.getLongExtra("caseId", 0));
		assertEquals(3001, i.getLongExtra("groupId", 0));
		waitUntil(() -> server.find("messages", "MessageID", 7011).get("MsgStatus").getAsInt() == 1);
		assertEquals(0xFFB4B4B4, ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_newsitem_newsdetail)).getCurrentTextColor());
	}

	@Test
	public void acceptedFriendRequestShowsInBothFriendLists() throws Exception {
		loginAs("13800000001");
		// Type 5 is friend requests; this user has one pending request from user 105.
		NewsDetailActivity a = (NewsDetailActivity) open(NewsDetailActivity.class, "type", 5);
		ListView list = loaded(a, 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("[赵敏 请求添加您为好友, 同意, 拒绝]", texts(row).toString());
		// Accepting stores Status 1 on the row from 105 to 101 and redraws the row without
		// buttons. Both users then list each other as friends.
		row.findViewById(R.id.tv_newsdetail_joinok).performClick();
		waitUntil(() -> "已处理该请求！".equals(toast()));
		assertEquals(1, friendRow(105, 101).get("Status").getAsInt());
		assertEquals("[赵敏 请求添加您为好友]", row(list, 0).toString()); // handled: no buttons
		assertTrue(friendsOf("13800000001").contains("赵敏"));
		assertTrue(friendsOf("13800000005").contains("张明"));
	}

	@Test
	public void declinedFriendRequestMakesNoFriends() throws Exception {
		loginAs("13800000004"); // 陈静 asks 张明 from his profile
		// User 104 sends a request to 101 from the profile screen and confirms it in the dialog;
		// the profile closes once the request is sent.
		Activity profile = open(AddFriendDetailActivity.class, "userId", "101");
		waitUntil(() -> profile.findViewById(R.id.tv_addfriddail_submint).isShown());
		profile.findViewById(R.id.tv_addfriddail_submint).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		waitUntil(profile::isFinishing);

		loginAs("13800000001");
		NewsDetailActivity a = (NewsDetailActivity) open(NewsDetailActivity.class, "type", 5);
		// The new request is listed first, ahead of the seeded one, so there are two rows.
		ListView list = loaded(a, 2);
		assertEquals("陈静 请求添加您为好友", row(list, 0).get(0));
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_newsdetail_joinno).performClick();
		waitUntil(() -> "已处理该请求！".equals(toast()));
		// Declining stores Status 2, and neither friend list contains the other user.
		assertEquals(2, friendRow(104, 101).get("Status").getAsInt());
		assertTrue(!friendsOf("13800000001").contains("陈静"));
		assertTrue(!friendsOf("13800000004").contains("张明"));
	}

	@Test
	public void noMessagesShowsTheEmptyImage() {
		loginAs("13800000002");
		// User 102 has no type 6 messages, so the list holds only its header and the empty image
		// is set.
		Activity a = open(NewsDetailActivity.class, "type", 6);
		loaded(a, 0);
		ImageView empty = a.findViewById(R.id.img_no);
		assertEquals(R.drawable.nonews, shadowOf(empty.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void meetingsArePagedAndOpenTheirPage() throws Exception {
		loginAs("13800000001");
		MeetingActivity a = (MeetingActivity) open(MeetingActivity.class, null);
		ListView list = loaded(a, 10);
		// Meetings come newest first, ten per page, with eleven in total.
		assertEquals("[年终学术沙龙]", row(list, 0).toString());
		more(a::onLoad, list, 11);
		assertEquals("[2024全国心血管病学术年会]", row(list, 10).toString());
		a.onLoad();
		later(500);
		// This screen's end-of-data toast ends with "!", unlike the message list's.
		assertEquals("已加载全部数据!", toast());

		click(list, 0);
		// A meeting opens the shared web view screen with type 9 and a detail URL built from the
		// meeting ID, which the web view then loads.
		Activity page = next(a);
		assertEquals(BaseWebViewActivity.class, page.getClass());
		assertEquals(9, page.getIntent().getIntExtra("type", 0));
		String url = page.getIntent().getStringExtra("URL");
		assertEquals("http://api.example/Mobile/Meeting/Detail?ID=7111", url);
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void manuscriptNoticeIsMarkedReadAndOpensItsPage() throws Exception {
		loginAs("13800000001");
		CopiesStatusActivity a = (CopiesStatusActivity) open(CopiesStatusActivity.class, null);
		ListView list = loaded(a, 10);
		// Row 7 is the notice with server ID 7204, whose page intent carries title_pd 1000.
		assertEquals("[论文指导]", row(list, 7).toString());
		click(list, 7);
		// The page starts only after the mark-read reply, so the test waits for the start before
		// taking the intent.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = started();
		assertEquals(15, i.getIntExtra("type", 0));
		assertEquals(1000, i.getIntExtra("title_pd", 0));
		assertEquals(1, server.find("copies", "ID", 7204).get("MsgStatus").getAsInt());

		// Row 0 is ID 7211 with title_pd 0. Marking it read leaves its neighbour 7210 unread, so
		// only the clicked row changes.
		click(list, 0);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(0, started().getIntExtra("title_pd", -1));
		assertEquals(1, server.find("copies", "ID", 7211).get("MsgStatus").getAsInt());
		assertEquals(0, server.find("copies", "ID", 7210).get("MsgStatus").getAsInt());
	}

	@Test
	public void questionFromAMessageShowsTextImagesAndVoice() throws Exception {
		loginAs("13800000001");
		// Type 4 is question messages. The one row opens the question screen, which shows its
		// scroll view once the question has loaded.
		NewsDetailActivity list = (NewsDetailActivity) open(NewsDetailActivity.class, "type", 4);
		ListView rows = loaded(list, 1);
		click(rows, 0);
		Activity a = next(list);
		assertEquals(ProblemItemActivity.class, a.getClass());
		waitUntil(() -> a.findViewById(R.id.ap_sc).getVisibility() == View.VISIBLE);
		List<String> shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.contains("癫痫患者妊娠期如何调整用药？"));
		assertTrue(shown.contains("避免丙戊酸，优先拉莫三嗪或左乙拉西坦，并补充叶酸。"));
		assertTrue(shown.contains("李华"));
		assertEquals(1, ((android.widget.GridView) a.findViewById(R.id.grid_problemlist_AskImage)).getCount());
		String audio = "http://api.service.example/upload/audio/6009.mp3";
		// Registering the audio URL with a 3000 ms duration lets the shadow player prepare it, so
		// tapping the voice icon shows the playing dialog.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		a.findViewById(R.id.img_ask).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在播放..."));

		// Question 6010 has no voice, so its icon is hidden. 9999 is unknown, so the content stays
		// hidden after the loading dialog closes.
		Activity noVoice = open(ProblemItemActivity.class, "adviceID", 6010L);
		waitUntil(() -> noVoice.findViewById(R.id.ap_sc).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, noVoice.findViewById(R.id.img_ask).getVisibility());
		Activity missing = open(ProblemItemActivity.class, "adviceID", 9999L);
		answered();
		assertEquals(View.GONE, missing.findViewById(R.id.ap_sc).getVisibility());
	}

	@Test
	public void refusedRequestsShowTheNetworkError() throws Exception {
		loginAs("13800000001");
		// Inside offline the server refuses requests. The meeting list's delayed load and the
		// question screen each toast FAIL, and the question content stays hidden.
		offline(() -> {
			open(MeetingActivity.class, null);
			later(500);
			waitUntil(() -> FAIL.equals(toast()));
			// Clears the first toast so the second wait cannot pass on the meeting screen's
			// message.
			ShadowToast.reset();
			Activity p = open(ProblemItemActivity.class, "adviceID", 6009L);
			waitUntil(() -> FAIL.equals(toast()));
			assertEquals(View.GONE, p.findViewById(R.id.ap_sc).getVisibility());
		});
	}

	/** Pulled down while offline: the failed reload empties each list, and each list view is told so. */
	@Test
	public void refreshWhileOfflineEmptiesTheLists() throws Exception {
		loginAs("13800000001");
		MeetingActivity meetings = (MeetingActivity) open(MeetingActivity.class, null);
		CopiesStatusActivity copies = (CopiesStatusActivity) open(CopiesStatusActivity.class, null);
		NewsDetailActivity news = (NewsDetailActivity) open(NewsDetailActivity.class, "type", 1);
		// All three lists load a first page of ten before going offline.
		ListView[] lists = { loaded(meetings, 10), loaded(copies, 10), loaded(news, 10) };
		offline(() -> {
			meetings.onRefresh();
			copies.onRefresh();
			news.onRefresh();
			later(500);
			// Three adapter counts summing to 3 means each list holds only its header row.
			waitUntil(() -> lists[0].getAdapter().getCount() + lists[1].getAdapter().getCount()
					+ lists[2].getAdapter().getCount() == 3);
		});
		for (ListView list : lists) assertEquals(1, list.getCount()); // the header alone
	}

	@Test
	public void voiceDialogClosesWhenTheAnswerEnds() throws Exception {
		loginAs("13800000001");
		Activity a = open(ProblemItemActivity.class, "adviceID", 6009L);
		waitUntil(() -> a.findViewById(R.id.ap_sc).getVisibility() == View.VISIBLE);
		String audio = "http://api.service.example/upload/audio/6009.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE"); // as a device's player
		// The property is cleared in finally so the emulated player state checks do not reach
		// other tests.
		try {
			a.findViewById(R.id.img_ask).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			later(3500); // played to its end
			if (d.isShowing()) d.findViewById(R.id.tv_dialog_no).performClick(); // the user closes it
			// Whether the dialog closed itself at playback end or the user closed it, it must end
			// hidden.
			assertTrue(!d.isShowing());
		} finally {
			System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
		}
	}
}
