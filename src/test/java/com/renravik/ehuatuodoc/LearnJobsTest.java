/*
 * Robolectric tests that drive the learning-group screens against the fake `server` inherited from
 * AppTest. Each test logs in, opens a screen with open(), and acts on it with clicks, list item
 * clicks and raw touch events. It waits for the asynchronous loads, then checks both the visible
 * rows and the server's tables. Screens are chained by follow(), which opens the activity another
 * one just started, and back(), which hands the finished screen's result to its caller, as the
 * platform does after startActivityForResult. device() runs before each test and prepares storage
 * and a media provider, so the camera and crop flows can write and resolve files.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.renravik.ehuatuodoc.entity.learn.LearnGroup;
import com.renravik.ehuatuodoc.home.learn.AddCaseActivity;
import com.renravik.ehuatuodoc.home.learn.AddQuestionActivity;
import com.renravik.ehuatuodoc.home.learn.ArticleDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.CaseDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.CommentActivity;
import com.renravik.ehuatuodoc.home.learn.CoursewareDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.CreateLearnActivity;
import com.renravik.ehuatuodoc.home.learn.ExpertLearnActivity;
import com.renravik.ehuatuodoc.home.learn.ExpertLearnDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.GroupMainActivity;
import com.renravik.ehuatuodoc.home.learn.LearnActivity;
import com.renravik.ehuatuodoc.home.learn.QuesitionDetailsActivity;
import com.renravik.ehuatuodoc.home.learn.VideoDetailsActivity;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.dornetia.zgxh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21–J26: learning groups, group home, publishing, case and question details, expert school. */
public class LearnJobsTest extends AppTest {
	/**
	 * Failure text that a screen toasts when its request is refused. It is compared with equals,
	 * so it must match the screen's text character for character.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";

	/** The device: external storage mounted, a media scanner. */
	@Before
	public void device() {
		// Storage must be mounted before j23 and j26 write pic.jpg and aouth.jpg into
		// Environment.getExternalStorageDirectory().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner for the MediaStore authority, so content resolver calls against
		// that authority reach a provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The device's media scanner, which the platform asks when a camera intent carries a file Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The rest are stubs. onCreate returns true so the provider counts as started; query and
		 * insert return null, and delete and update report zero rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Text of the last toast, plain or with an icon (ToastUtil). */
	private static String tip() {
		// An icon toast from ToastUtil carries a custom view with tips_msg, while a plain toast
		// has no view and falls back to the inherited toast(). Some toast must have been shown, or
		// t is null and the call fails.
		Toast t = ShadowToast.getLatestToast();
		return t.getView() == null ? toast() : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	private static int count(ListView l) {
		// The count includes header and footer rows, because ListView wraps its adapter once
		// headers are added; j22 counts "header + two cases" as 3. A list with no adapter yet
		// reports 0, so waiting for count > 0 works before the first load.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/**
	 * Builds a LearnGroup carrying only an id and a name, and passes it with a status: 1 shows the
	 * group, and 2 shows only the user's own entries under the "我的学习" title. The wait ends once
	 * the case list counts any row. Since the header counts, group 3002, which has no cases, still
	 * returns with a count of 1.
	 */
	private static GroupMainActivity groupHome(long id, String name, int status) {
		LearnGroup g = new LearnGroup();
		g.setGroupID(id);
		g.setName(name);
		Intent i = new Intent();
		i.putExtra("learnGroup", g);
		i.putExtra("status", status);
		GroupMainActivity a = open(GroupMainActivity.class, i);
		later();
		ListView cases = a.findViewById(R.id.list_case_list);
		waitUntil(() -> count(cases) > 0);
		return a;
	}

	/** Opens the screen an activity asked for (keeping the request to answer it with back()). */
	private static <T extends Activity> T follow(Activity from, Class<T> cls, Intent[] request) {
		// getNextStartedActivity consumes the queued intent, so each call matches exactly one
		// start. The intent is kept in request[0], a one-element array used as an out value, so
		// that back() can answer that same request. If nothing was started, request[0] is null and
		// getComponent throws.
		request[0] = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), request[0].getComponent().getClassName());
		return open(cls, request[0]);
	}

	/** Waits until the screen finishes and hands its result to the caller. */
	private static void back(Activity caller, Intent request, Activity done) {
		// The screen must call finish first. receiveResult then delivers its result code and
		// intent to the caller's onActivityResult, matched to the request intent.
		waitUntil(done::isFinishing);
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static JsonObject comment(long id) {
		// Row of the server's "comments" table whose CommentID equals id.
		return server.find("comments", "CommentID", id);
	}

	@Test
	public void j21GroupsJoinAndOpen() throws Exception {
		// This account is member 101, as the member(3002, 101) check after the join shows.
		loginAs("13800000001");
		LearnActivity a = open(LearnActivity.class, new Intent());
		ListView mine = a.findViewById(R.id.list_learn_mygroup), rec = a.findViewById(R.id.list_learn_recommend);
		waitUntil(() -> count(mine) > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_mygroup).getVisibility());
		assertEquals(1, count(mine));
		// The single joined group's row holds its name followed by the member and case/question
		// labels, each with its count.
		assertEquals(List.of("心血管病例讨论组", "成员 ", "2", "病例/问题 ", "4"), row(mine, 0));
		assertEquals(2, count(rec));
		assertTrue(row(rec, 0).containsAll(List.of("神经内科学习组", "加入")));

		// getView(0, null, rec) builds a fresh row view wired to row 0's join button. Clicking it
		// opens the confirmation dialog rather than joining at once.
		rec.getAdapter().getView(0, null, rec).findViewById(R.id.tv_learnitem_join).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定加入神经内科学习组吗？", text(d.findViewById(R.id.tv_dialog_content)));
		// On confirmation the joined group moves from the recommended list to the user's own list:
		// mine goes from 1 to 2 rows and rec from 2 to 1.
		d.findViewById(R.id.tv_dialog_ok).performClick();
		waitUntil(() -> count(mine) == 2);
		assertEquals(1, count(rec));
		assertTrue(row(mine, 1).contains("神经内科学习组"));
		assertTrue(member(3002, 101));

		// The server refuses a second join of the same group (joined meanwhile elsewhere).
		server.table("members").add(JsonParser.parseString("{\"GroupID\":3003,\"AuthorID\":101}"));
		rec.getAdapter().getView(0, null, rec).findViewById(R.id.tv_learnitem_join).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_ok).performClick();
		waitUntil(() -> "加入失败！".equals(toast()));
		assertEquals(1, count(rec));

		// next(a) returns the activity that the click started.
		click(mine, 0);
		Activity home = next(a);
		assertEquals(GroupMainActivity.class, home.getClass());
		assertEquals("心血管病例讨论组", text(home.findViewById(R.id.tv_head_title)));

		a.findViewById(R.id.tv_head_right).performClick();
		assertEquals(ExpertLearnActivity.class, next(a).getClass());
	}

	@Test
	public void j22GroupHomeTabsPagingRefresh() throws Exception {
		loginAs("13800000001");
		// Status 1 is the normal group view.
		GroupMainActivity a = groupHome(3001, "心血管病例讨论组", 1);
		ListView cases = a.findViewById(R.id.list_case_list), ques = a.findViewById(R.id.list_question_list);
		assertEquals(3, count(cases)); // header + two cases, newest first
		assertEquals("张明", row(cases, 1).get(0));
		assertTrue(row(cases, 2).containsAll(List.of("李华", "男，62岁，胸痛2小时，心电图ST段抬高。", "1", "2")));

		// The questions tab loads only after the switch, so the count is read after later() and
		// the wait.
		a.findViewById(R.id.tv_grouphome_question).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.swipe_question).getVisibility());
		later();
		waitUntil(() -> count(ques) > 0);
		assertEquals(3, count(ques));
		assertTrue(row(ques, 2).containsAll(List.of("李华", "房颤患者何时抗凝？", "1")));
		pullUp(a, R.id.swipe_question, ques); // one page only
		// With every question on one page, pulling up toasts that all data is loaded instead of
		// fetching again.
		assertEquals("已加载全部数据！", toast());

		// My learning (status 2): only my own entries of the group.
		GroupMainActivity mine = groupHome(3001, "心血管病例讨论组", 2);
		assertEquals("我的学习", text(mine.findViewById(R.id.tv_head_title)));
		ListView myCases = mine.findViewById(R.id.list_case_list);
		// The header plus the one case the user owns in this group.
		assertEquals(2, count(myCases));
		assertTrue(row(myCases, 1).contains("女，45岁，反复心悸，动态心电图示房颤。"));

		// 71 cases: a page of 70, load more brings the last one, then everything is loaded.
		for (int i = 0; i < 71; i++)
			server.table("cases").add(JsonParser.parseString(String.format("{\"CaseID\":%d,\"GroupID\":3003,\"OwnerID\":102,"
					+ "\"CaseContent\":\"病例%d\",\"CaseImages\":[],\"CaseDate\":%d,\"Praisers\":[]}", 7000 + i, i, 1700000000 + i)));
		// The 71 added cases in group 3003 have CaseIDs 7000–7070, contents 病例0 to 病例70, and
		// CaseDate 1700000000 + i. The newest is therefore 病例70, at row 1. The first page fills 70
		// rows plus the header, giving 71, and loading more appends 病例0 as row 71, giving 72.
		GroupMainActivity big = groupHome(3003, "全科医学交流", 1);
		ListView list = big.findViewById(R.id.list_case_list);
		assertEquals(71, count(list));
		assertTrue(row(list, 1).contains("病例70"));
		pullUp(big, R.id.swipe_case, list);
		// The footer's removal marks the end of the extra load, so the rows are counted only after
		// it.
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(72, count(list));
		assertTrue(row(list, 71).contains("病例0"));
		pullUp(big, R.id.swipe_case, list);
		assertEquals("已加载全部数据！", toast());
		// onRefresh is called directly rather than through a gesture. The reload goes back to the
		// first page, so the list returns to 71 rows.
		big.onRefresh();
		later();
		waitUntil(() -> count(list) == 71);
	}

	/** The user's gesture: scroll to the end of the list and pull up. */
	private static void pullUp(GroupMainActivity a, int layoutId, ListView list) {
		// Selecting the last row puts the list at its end, and idling the main looper lays it out.
		// Without this, the swipe layout would not treat the drag as a pull-up at the bottom.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View layout = a.findViewById(layoutId);
		long t = SystemClock.uptimeMillis();
		// A drag from y=400 to y=100, an upward move of 300 pixels, with all three events stamped
		// at the same time t.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		// Lets the load started by the gesture run.
		later();
	}

	@Test
	public void j23PublishCaseAndQuestion() throws Exception {
		loginAs("13800000001");
		GroupMainActivity home = groupHome(3001, "心血管病例讨论组", 1);
		// Holds the latest started request so back() can answer it.
		Intent[] req = new Intent[1];
		home.findViewById(R.id.tv_grouphome_releasecase).performClick();
		AddCaseActivity add = follow(home, AddCaseActivity.class, req);
		// Validation checks the description before the images, so the toast changes only after
		// text is entered.
		add.findViewById(R.id.tv_addcase_submint).performClick();
		assertEquals("请输入病例描述！", toast());
		((EditText) add.findViewById(R.id.et_addcase_content)).setText("男，70岁，心衰加重入院。");
		add.findViewById(R.id.tv_addcase_submint).performClick();
		assertEquals("请选择病例图片！", toast());

		// A photo from the camera: the grid's last cell, then "take a picture".
		GridView grid = add.findViewById(R.id.grid_goodsImg);
		// Before any photo the grid has one cell, so position 0 is that last cell. Afterwards the
		// grid holds the photo and that cell, hence the count of 2.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		add.mPopuwindow.getContentView().findViewById(R.id.tv_picture).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs, so the test writes the picture itself as a 40×30 JPEG at quality 90.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "pic.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the screen has to take the photo from the file written
		// above.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());
		add.findViewById(R.id.tv_addcase_submint).performClick();
		back(home, req[0], add);
		assertEquals("病例发布成功", tip());
		// The stored case belongs to member 101 and holds the one photo.
		JsonObject stored = server.find("cases", "CaseContent", "男，70岁，心衰加重入院。");
		assertEquals(101, stored.get("OwnerID").getAsLong());
		assertEquals(1, stored.getAsJsonArray("CaseImages").size());
		ListView cases = home.findViewById(R.id.list_case_list);
		// The header plus three cases. The new case is newest, so it appears at row 1.
		waitUntil(() -> count(cases) == 4);
		assertTrue(row(cases, 1).contains("男，70岁，心衰加重入院。"));

		home.findViewById(R.id.tv_grouphome_releasequestion).performClick();
		AddQuestionActivity q = follow(home, AddQuestionActivity.class, req);
		// The title is checked before the description.
		q.findViewById(R.id.tv_addque_submint).performClick();
		assertEquals("请输入问题标题！", toast());
		((EditText) q.findViewById(R.id.et_addque_title)).setText("心衰患者如何限盐？");
		q.findViewById(R.id.tv_addque_submint).performClick();
		assertEquals("请输入问题描述！", toast());
		((EditText) q.findViewById(R.id.et_addque_content)).setText("每日钠摄入控制在多少合适？");
		q.findViewById(R.id.tv_addque_submint).performClick();
		back(home, req[0], q);
		ListView ques = home.findViewById(R.id.list_question_list);
		// After a question is published, the group home switches to the questions tab.
		assertEquals(View.VISIBLE, home.findViewById(R.id.swipe_question).getVisibility());
		waitUntil(() -> count(ques) == 3);
		assertTrue(row(ques, 0).containsAll(List.of("张明", "心衰患者如何限盐？", "每日钠摄入控制在多少合适？")));
	}

	@Test
	public void j24CaseDetailsPraiseCommentReply() throws Exception {
		loginAs("13800000001");
		GroupMainActivity home = groupHome(3001, "心血管病例讨论组", 1);
		// Row 0 is the header, so row 2 is the older of the two cases.
		click((ListView) home.findViewById(R.id.list_case_list), 2);
		CaseDetailsActivity d = (CaseDetailsActivity) next(home);
		// The scroll view becomes visible once the case has loaded.
		waitUntil(() -> d.findViewById(R.id.scr_case).getVisibility() == View.VISIBLE);
		assertEquals("李华", text(d.findViewById(R.id.tv_casedetail_name)));
		assertEquals("男，62岁，胸痛2小时，心电图ST段抬高。", text(d.findViewById(R.id.tv_caseContent)));
		assertEquals("2", text(d.findViewById(R.id.tv_casedetail_comcount)));
		ListView comments = d.findViewById(R.id.list_casedetail_comments);
		// A reply row is labelled with its author, "回复", and the author it answers.
		assertEquals("李华回复张明", row(comments, 0).get(0));
		assertEquals("张明", row(comments, 1).get(0));

		GridView grid = d.findViewById(R.id.grid_goodsImg);
		assertEquals(2, grid.getAdapter().getCount());
		// Opening image 1 of 2 starts the big-photo pager at that same index.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		NetBigPhotoActivity big = (NetBigPhotoActivity) next(d);
		ViewPager pager = big.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Praise the case once; a second praise is refused.
		d.findViewById(R.id.lin_casedetail_praise).performClick();
		// The praise count reads 2 after the first praise. The second click leaves it at 2 and
		// toasts that the case was already praised.
		waitUntil(() -> "2".equals(text(d.findViewById(R.id.tv_casedetail_praise))));
		assertEquals("点赞成功", tip());
		d.findViewById(R.id.lin_casedetail_praise).performClick();
		waitUntil(() -> "您已经点过赞了！".equals(toast()));
		assertEquals("2", text(d.findViewById(R.id.tv_casedetail_praise)));

		// Praise comments: 6002 was praised by me already, 6001 not.
		View reply = comments.getAdapter().getView(0, null, comments), mineRow = comments.getAdapter().getView(1, null, comments);
		mineRow.findViewById(R.id.lin_comment_praise).performClick();
		waitUntil(() -> "1".equals(text(mineRow.findViewById(R.id.tv_comment_praise))));
		// Comment 6001 now has exactly one praiser.
		assertEquals(1, comment(6001).getAsJsonArray("Praisers").size());
		// Clears the earlier "already praised" toast from the case praise, so the next wait can be
		// met only by a new toast.
		ShadowToast.reset();
		reply.findViewById(R.id.lin_comment_praise).performClick();
		waitUntil(() -> "您已经点过赞了！".equals(toast()));
		// Row 1 is the user's own comment, so the reply is refused on the screen without opening
		// the comment screen.
		mineRow.findViewById(R.id.lin_comment_comment).performClick();
		assertEquals("自己不能回复自己！", toast());

		// A comment on the case.
		Intent[] req = new Intent[1];
		d.findViewById(R.id.tv_casedetail_submint).performClick();
		CommentActivity c = follow(d, CommentActivity.class, req);
		// A comment on the case itself carries VectorID 0. The -1 default proves that the extra is
		// present.
		assertEquals(0L, req[0].getLongExtra("VectorID", -1));
		c.findViewById(R.id.tv_comments_submit).performClick();
		assertEquals("请输入您要评论的内容！", toast());
		((EditText) c.findViewById(R.id.et_comments_content)).setText(" 术后注意双抗治疗。 ");
		// The text is padded with spaces, and the row shows it trimmed.
		c.findViewById(R.id.tv_comments_submit).performClick();
		back(d, req[0], c);
		assertEquals("3", text(d.findViewById(R.id.tv_casedetail_comcount)));
		assertEquals(List.of("张明", "术后注意双抗治疗。"), row(comments, 0).subList(0, 2));
		// The message has type 1, goes to the case owner (102), and points at case 4001.
		JsonObject told = server.find("messages", "MessageBody", "张明 评论了病例：男，62岁，胸痛2小时，心电图ST段抬高。"); // the owner is told
		assertEquals(List.of(1L, 102L, 4001L), List.of(told.get("MessageType").getAsLong(), told.get("ToAuthorID").getAsLong(),
				told.get("ObjID").getAsLong()));

		// A reply to 李华's comment names whom it answers.
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.lin_comment_comment).performClick();
		c = follow(d, CommentActivity.class, req);
		// A reply carries the author of the answered comment (102) as its VectorID, and the stored
		// comment keeps it.
		assertEquals(102L, req[0].getLongExtra("VectorID", 0));
		((EditText) c.findViewById(R.id.et_comments_content)).setText("请问用的什么支架？");
		c.findViewById(R.id.tv_comments_submit).performClick();
		back(d, req[0], c);
		assertEquals("张明回复李华", row(comments, 0).get(0));
		assertEquals("4", text(d.findViewById(R.id.tv_casedetail_comcount)));
		assertEquals(102, server.find("comments", "CommentDes", "请问用的什么支架？").get("VectorID").getAsLong());
	}

	@Test
	public void j25QuestionDetailsPraiseCommentReply() throws Exception {
		// This account is member 102, the id later found among comment 6003's praisers.
		loginAs("13800000002");
		GroupMainActivity home = groupHome(3001, "心血管病例讨论组", 1);
		home.findViewById(R.id.tv_grouphome_question).performClick();
		later();
		ListView ques = home.findViewById(R.id.list_question_list);
		waitUntil(() -> count(ques) > 0);
		// Row 2 of the questions list is the question being opened.
		click(ques, 2);
		QuesitionDetailsActivity d = (QuesitionDetailsActivity) next(home);
		waitUntil(() -> d.findViewById(R.id.scr_ques_case).getVisibility() == View.VISIBLE);
		assertEquals("房颤患者何时抗凝？", text(d.findViewById(R.id.tv_title)));
		assertEquals("李华", text(d.findViewById(R.id.tv_quesdetail_name)));
		assertEquals("1", text(d.findViewById(R.id.tv_quesdetail_comcount)));

		d.findViewById(R.id.lin_quesdetail_praise).performClick();
		waitUntil(() -> "1".equals(text(d.findViewById(R.id.tv_quesdetail_praise))));
		d.findViewById(R.id.lin_quesdetail_praise).performClick();
		waitUntil(() -> "您已经点过赞了！".equals(toast()));

		ListView comments = d.findViewById(R.id.list_quesdetail_comments);
		View first = comments.getAdapter().getView(0, null, comments);
		first.findViewById(R.id.lin_comment_praise).performClick();
		waitUntil(() -> "1".equals(text(first.findViewById(R.id.tv_comment_praise))));
		// The praise is recorded on the server as well as on screen.
		assertTrue(comment(6003).getAsJsonArray("Praisers").contains(new JsonPrimitive(102)));

		Intent[] req = new Intent[1];
		first.findViewById(R.id.lin_comment_comment).performClick();
		CommentActivity c = follow(d, CommentActivity.class, req);
		// The answered comment's author is member 101.
		assertEquals(101L, req[0].getLongExtra("VectorID", 0));
		((EditText) c.findViewById(R.id.et_comments_content)).setText("评分1分可不抗凝。");
		c.findViewById(R.id.tv_comments_submit).performClick();
		back(d, req[0], c);
		assertEquals("李华回复张明", row(comments, 0).get(0));
		assertEquals("2", text(d.findViewById(R.id.tv_quesdetail_comcount)));

		d.findViewById(R.id.tv_quesdetail_submint).performClick();
		c = follow(d, CommentActivity.class, req);
		((EditText) c.findViewById(R.id.et_comments_content)).setText("补充：注意出血风险。");
		c.findViewById(R.id.tv_comments_submit).performClick();
		back(d, req[0], c);
		assertEquals(List.of("李华", "补充：注意出血风险。"), row(comments, 0).subList(0, 2));
		// A top-level comment on a question is stored with that question's id, 5001.
		assertEquals(5001, server.find("comments", "CommentDes", "补充：注意出血风险。").get("QuestionID").getAsLong());
	}

	@Test
	public void j26ExpertSchool() throws Exception {
		loginAs("13800000001");
		ExpertLearnActivity a = open(ExpertLearnActivity.class, new Intent());
		later();
		ListView list = a.findViewById(R.id.list_second_list);
		assertEquals(11, count(list));
		// The row shows the rank, name, title, hospital, department and a count.
		assertEquals(List.of("NO.2", "王医生", "主任医师", "市人民医院", "心内科", "128"), row(list, 2));
		// Switching to the "mine" view shows the created-groups list.
		a.findViewById(R.id.tv_aa_baseme).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sc_ael).getVisibility());
		assertEquals(10, count((ListView) a.findViewById(R.id.list_myCreate)));
		click(list, 1);
		ExpertLearnDetailsActivity det = (ExpertLearnDetailsActivity) next(a);
		ViewPager pager = det.findViewById(R.id.pager);
		// The details pager has five tabs, and the last is titled "闲聊".
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("闲聊", pager.getAdapter().getPageTitle(4));
		// Only tabs 0–2 open a details screen, and opens[i] is the screen expected for tab i.
		Class<?>[] opens = { ArticleDetailsActivity.class, CoursewareDetailsActivity.class, VideoDetailsActivity.class };
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i);
			// Idling lets the selected page create its view before its list is read.
			shadowOf(Looper.getMainLooper()).idle();
			ListView l = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
			assertEquals(10, count(l));
			assertEquals(i == 1 || i == 4 ? 8 : 9, row(l, 0).size()); // each text shows (courseware hides its summary, chat has no title)
			if (i < 3) {
				click(l, 0);
				Activity d = next(det);
				assertEquals(opens[i], d.getClass());
				// The back button finishes the details screen.
				d.findViewById(R.id.img_back).performClick();
				assertTrue(d.isFinishing());
			}
		}
		det.findViewById(R.id.tv_head_right).performClick();
		AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定加入该圈子吗？", text(join.findViewById(R.id.tv_dialog_content)));
		join.findViewById(R.id.tv_dialog_ok).performClick();
		// Confirming the join closes the dialog.
		assertFalse(join.isShowing());

		// Create a group: pick an avatar from the gallery and crop it.
		a.findViewById(R.id.tv_head_right).performClick();
		CreateLearnActivity create = (CreateLearnActivity) next(a);
		create.findViewById(R.id.img_acl).performClick();
		create.mPopuwindow.getContentView().findViewById(R.id.tv_select_photo).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked gallery image goes on to a crop request.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(create).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries no data, so the screen reads the file written here: a 30×30
		// JPEG.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "aouth.jpg"))) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
		// The cropped avatar is shown in the image view.
		assertNotNull(((ImageView) create.findViewById(R.id.img_acl)).getDrawable());
		create.findViewById(R.id.img_acl).performClick();
		// Cancel closes the photo popup without starting any picker.
		create.mPopuwindow.getContentView().findViewById(R.id.tv_cancle).performClick();
		assertFalse(create.mPopuwindow.isShowing());
	}

	@Test
	public void groupHomeEmptyTabAgainAndFailedRefresh() throws Exception {
		loginAs("13800000001");
		// The wait in groupHome still ends for this group, because the header alone makes the
		// count 1.
		GroupMainActivity empty = groupHome(3002, "神经内科学习组", 1); // no cases
		empty.findViewById(R.id.tv_grouphome_case).performClick();
		later();
		// Tapping the already shown case tab again must not add a second header.
		assertEquals(1, ((ListView) empty.findViewById(R.id.list_case_list)).getHeaderViewsCount());
		// Cases shown, then a refresh fails: the rows go, and a tap where one was is harmless.
		GroupMainActivity a = groupHome(3001, "心血管病例讨论组", 1);
		ListView cases = a.findViewById(R.id.list_case_list);
		// Child 1 is the first case row's view, captured before the refresh empties the list.
		View shown = cases.getChildAt(1);
		// After the failed refresh only the header remains, and tapping where the row was must not
		// fail.
		refreshOffline(a);
		tapWhere(cases, shown);
		later();
		assertEquals(1, count(cases));
	}

	@Test
	public void refusedRequestsAndMissingItems() throws Exception {
		loginAs("13800000001");
		// The server refuses the request: the screen shows the failure text.
		offline(() -> {
			open(LearnActivity.class, new Intent());
			waitUntil(() -> FAIL.equals(toast()));
		});
		// A case that is not in the group: the details stay hidden.
		Intent i = new Intent().putExtra("caseId", 4001L).putExtra("groupId", 3002L);
		CaseDetailsActivity d = open(CaseDetailsActivity.class, i);
		// Waits for the loading dialog to close, which means the case request has finished.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.scr_case).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tv_casedetail_submint).getVisibility());
		// Only members may post in a group.
		LearnGroup g = new LearnGroup();
		g.setGroupID(3002L);
		Bundle b = new Bundle();
		b.putSerializable("learnGroup", g);
		// Only the group id is set, and the group is passed as a Serializable in a Bundle.
		AddQuestionActivity q = open(AddQuestionActivity.class, new Intent().putExtras(b));
		((EditText) q.findViewById(R.id.et_addque_title)).setText("标题");
		((EditText) q.findViewById(R.id.et_addque_content)).setText("描述");
		q.findViewById(R.id.tv_addque_submint).performClick();
		waitUntil(() -> "问题提交失败！".equals(toast()));
		// A failed submit leaves the screen open, whereas a successful one finishes it.
		assertFalse(q.isFinishing());
	}

	private static String text(View v) {
		// v must be a TextView, or the cast throws ClassCastException.
		return ((TextView) v).getText().toString();
	}

	private static boolean member(long group, long user) {
		// Gson compares elements structurally, so this matches only a row with exactly these two
		// fields and values. A stored row with extra fields would not match.
		return server.table("members").contains(JsonParser.parseString("{\"GroupID\":" + group + ",\"AuthorID\":" + user + "}"));
	}
}
