/*
 * Drives the expert-consultation screens against the test backend: a group's experts, an expert's
 * askers, the ranking and question lists with paging, and paid answers. It also covers asking with
 * camera and album photos and answering with a recording. Each test logs a seeded user in through
 * loginAs, opens screens with open, next or startedByApp, and waits on list adapters or dialogs
 * with rows and waitUntil. It then checks both what the screen shows and what the backend tables
 * now hold. The Album provider is registered before every test and answers the media-store queries
 * the photo screens make. PayTask's test result status is static, so tests that change it restore
 * it in a finally block.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.entity.expert.DoctorExpert;
import com.renravik.ehuatuodoc.home.expert.AbranchActivity;
import com.renravik.ehuatuodoc.home.expert.AddProblemActivity;
import com.renravik.ehuatuodoc.home.expert.AddReplyActivity;
import com.renravik.ehuatuodoc.home.expert.DoctorDetailsActivity;
import com.renravik.ehuatuodoc.home.expert.EProblemDetilsActivity;
import com.renravik.ehuatuodoc.home.expert.EProblemListActivity;
import com.renravik.ehuatuodoc.home.expert.ExpertActivity;
import com.renravik.ehuatuodoc.home.expert.ExpertDetailsActivity;
import com.renravik.ehuatuodoc.home.expert.FinancedActivity;
import com.renravik.ehuatuodoc.home.expert.ReplyDetailsActivity;
import com.renravik.ehuatuodoc.me.MyProblemActivity;
import com.renravik.ehuatuodoc.photo.BigPhotoActivity;
import com.renravik.ehuatuodoc.photo.Bimp;
import com.renravik.ehuatuodoc.photo.ImageGridActivity;
import com.renravik.ehuatuodoc.photo.ImageItem;
import com.renravik.ehuatuodoc.photo.NetBigPhotoActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import backend.Experts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17–J20: experts of a group, ranking and paid questions, asking with photos, answering with voice. */
public class ExpertJobsTest extends AppTest {

	@Before
	public void sdCard() {
		// Screens that record or take photos check this state first; rulesAndErrorPaths switches
		// it to removed to reach the no-card branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Album under the media-store authority, so the app's resolver calls for album
		// photos and camera files reach it.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
	}

	/** Waits until the list (with its blank header) holds that many rows. */
	private static void rows(ListView l, int n) {
		later();
		// Counts include the header, so rows(list, 3) waits for getCount() == 4, and a null
		// adapter keeps it waiting; after 10 seconds waitUntil fails the test. The later() call
		// first lets the screen's delayed load start.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == n + 1);
	}

	private static Activity startedByApp() throws Exception {
		// Reads the application's record of started activities, where starts made through the
		// application context land; shadowOf on the list activity would not show them.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** Li Hua's questions, as AbranchActivity opens them, then one question's "look" as ProblemListAdapter opens it. */
	private static EProblemDetilsActivity question(int pos) throws Exception {
		// Builds the expert passed as "de" with the fields the list screen reads; expert 102 has
		// eleven seeded questions, which j18 pages through.
		DoctorExpert de = new DoctorExpert();
		de.setExpertID(102);
		de.setName("李华");
		de.setTitle("主任医师");
		de.setHeadPhoto("/photo/102.jpg");
		EProblemListActivity p = open(EProblemListActivity.class, new Intent().putExtra("de", de));
		ListView list = p.findViewById(R.id.list);
		// The first page holds ten questions, so the adapter holds eleven rows with the header.
		rows(list, 10);
		// Position 0 is the header, so pos 1 is the first question; the tap goes to the row's own
		// look view, not to the list's item click.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_epi_look).performClick();
		EProblemDetilsActivity d = (EProblemDetilsActivity) startedByApp();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its readers have come
		return d;
	}

	private static void jpeg(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real 40×30 JPEG, so code that decodes the file gets a bitmap.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The device's media store: its photo album (the albumN.jpg files) and its scanner, asked for a camera's file Uri. */
	public static class Album extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever method is asked for, arg is taken as a file path and handed back as a file Uri
		 * under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Projection, selection and order are ignored. There is one DATA column and one row per
		 * external-storage file whose name starts with "album", so the nine files j19 writes give
		 * nine rows.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File f : Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("album"))) c.addRow(new Object[] { f.getPath() });
			return c;
		}

		/**
		 * This method and the ones below do nothing; the tests only read from the album.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void j17UserSeesTheExpertsOfAGroupAndAsksOne() throws Exception {
		loginAs("13800000001");
		// Group 1 is stored where the group choice is kept; ExpertActivity with type 1 lists that
		// group's experts.
		Shared.writeString(RuntimeEnvironment.getApplication(), "groupId", "1"); // ServiceTypeActivity's choice
		ExpertActivity e = open(ExpertActivity.class, new Intent().putExtra("type", 1));
		ListView list = e.findViewById(R.id.list);
		rows(list, 1); // 赵敏 is in group 2 only
		assertEquals("专家咨询", text(e, R.id.tv_head_title));
		assertEquals(List.of("李华", "【主任医师】", "省人民医院", "神经内科", "擅长：脑血管病、癫痫、帕金森病"), row(list, 1));
		// Only one page exists, so asking for more ends in the all-loaded toast.
		e.onLoad();
		later();
		assertEquals("已加载全部数据！", toast());

		click(list, 1);
		ExpertDetailsActivity d = (ExpertDetailsActivity) next(e);
		waitUntil(() -> "神经内科专家，擅长脑血管病。".equals(text(d, R.id.tv_expert_content)));
		assertEquals(List.of("李华", "主任医师", "省人民医院"), List.of(text(d, R.id.tv_expert_name), text(d, R.id.tv_expert_title),
				text(d, R.id.tv_expert_hospital)));
		d.findViewById(R.id.tv_expert_question).performClick();
		AddProblemActivity ask = (AddProblemActivity) next(d);
		// The expert id travels as a String extra, the same form j19 passes when it opens
		// AddProblemActivity directly.
		assertEquals("102", ask.getIntent().getStringExtra("ExpertID"));
	}

	@Test
	public void j17j20ExpertSeesWhoAskedAndAnswersWithVoice() throws Exception {
		loginAs("13800000002");
		// With no type extra and an expert logged in, the screen lists the doctors who asked him,
		// under its "my experts" title.
		ExpertActivity e = open(ExpertActivity.class, new Intent()); // as HomeActivity opens it for an expert
		ListView list = e.findViewById(R.id.list);
		rows(list, 3);
		assertEquals("我的专家", text(e, R.id.tv_head_title));
		assertEquals(List.of("张明", "市第一人民医院"), row(list, 1));
		// Rows 2 and 3 are the other askers; only their first text, the name, is checked.
		assertEquals(List.of("王刚", "陈静"), List.of(row(list, 2).get(0), row(list, 3).get(0)));

		click(list, 1);
		DoctorDetailsActivity d = (DoctorDetailsActivity) next(e);
		// The scroll view turns visible once the doctor's details have arrived.
		waitUntil(() -> d.findViewById(R.id.sc_doctor).getVisibility() == View.VISIBLE);
		assertEquals("张明", text(d, R.id.tv_doctor_name));
		assertEquals("眩晕伴呕吐，如何区分中枢性和周围性？", text(d, R.id.tv_doctor_content)); // his newest unanswered question
		d.findViewById(R.id.tv_doctor_answer).performClick();
		AddReplyActivity r = (AddReplyActivity) next(d);
		// The reply screen gets the question id as a String; 6011 is the unanswered question
		// rulesAndErrorPaths uses too.
		assertEquals("6011", r.getIntent().getStringExtra("AdviceID"));

		// An empty answer is refused with a toast before any request.
		r.findViewById(R.id.tv_comments_submit).performClick();
		assertEquals("请输入您要答复的内容！", toast());
		// The card is mounted, so this opens the recording dialog rather than the no-card toast.
		r.findViewById(R.id.lin_comments_sendvoice).performClick();
		Dialog rec = ShadowDialog.getLatestDialog();
		assertTrue(texts(rec.getWindow().getDecorView()).contains("正在录音..."));
		// 2048 zero bytes are put on external storage under the name the screen records to.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), AddReplyActivity.voiceFileName + ".mp3"))) {
			out.write(new byte[2048]); // what the microphone gave the recorder
		}
		// OK uploads the file; the wait covers both the upload reaching the audios table and the
		// progress dialog closing.
		rec.getWindow().findViewById(R.id.tv_dialog_ok).performClick();
		waitUntil(() -> server.table("audios").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		// The size shown is bytes over 1024 to two places: 2048 / 1024 = 2.00.
		assertEquals("文件大小：2.00KB", text(r, R.id.tv_voice_length));
		assertEquals(View.VISIBLE, r.findViewById(R.id.lin_addreply).getVisibility());

		((EditText) r.findViewById(R.id.et_adddreply)).setText("先做床旁HINTS检查，异常者尽快行头颅MRI。");
		r.findViewById(R.id.tv_comments_submit).performClick();
		// showedToast looks through every toast so far, not only the latest.
		waitUntil(() -> ShadowToast.showedToast("答复成功！"));
		// After answering, the screen moves on to the expert's question list.
		assertEquals(MyProblemActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		JsonObject a = server.find("advices", "AdviceID", 6011);
		assertEquals(1, a.get("AdviceStatus").getAsInt());
		assertEquals("先做床旁HINTS检查，异常者尽快行头颅MRI。", a.get("AdviceContent").getAsString());
		// The stored answer points at the URL the upload returned.
		assertEquals(server.table("audios").get(0).getAsJsonObject().get("url"), a.get("AdviceAudio"));
		// Fetched through the backend like the app's own requests, the stored path returns the
		// whole recording.
		java.net.URLConnection voice = new java.net.URL("http://api.example" + a.get("AdviceAudio").getAsString()).openConnection();
		assertEquals(2048, voice.getInputStream().readAllBytes().length); // the recording is served back for playing
		JsonObject told = server.table("messages").get(server.table("messages").size() - 1).getAsJsonObject(); // the asker is told
		// The newest message row is the notice to the asker: type 4, addressed to the question's
		// asker, naming question 6011.
		assertEquals(List.of(4L, a.get("AskerID").getAsLong(), 6011L), List.of(told.get("MessageType").getAsLong(),
				told.get("ToAuthorID").getAsLong(), told.get("ObjID").getAsLong()));
		assertEquals("李华 回答了您的问题：眩晕伴呕吐，如何区分中枢性和周围性？", told.get("MessageBody").getAsString());
		// Answering does not unlock the answer for the asker.
		assertFalse(Experts.unlocked(server, a, "101")); // the asker reads it after paying the fee
	}

	@Test
	public void j18RankingQuestionsPagedAndAPaidReadersAnswer() throws Exception {
		loginAs("13800000003"); // 王刚 paid for question 6009 earlier
		// Group 2 holds both experts the ranking lists.
		Shared.writeString(RuntimeEnvironment.getApplication(), "groupId", "2");
		ExpertActivity e = open(ExpertActivity.class, new Intent());
		// The header's right button opens the ranking screen.
		e.findViewById(R.id.tv_head_right).performClick();
		AbranchActivity a = (AbranchActivity) next(e);
		ListView experts = a.findViewById(R.id.list_experts_list);
		rows(experts, 2);
		// For expert 102 the question count reads 11 and the last text, the answer count, reads 8.
		assertEquals(List.of("李华", "主任医师", "省人民医院", "神经内科", "提问  11", "回答  ", "8"), row(experts, 1));
		// For the second expert only the name, question count and answer count are checked, at
		// indexes 0, 4 and 6.
		assertEquals(List.of("赵敏", "提问  1", "1"), List.of(row(experts, 2).get(0), row(experts, 2).get(4), row(experts, 2).get(6)));
		// The questions tab lists five questions from across the group.
		a.findViewById(R.id.tv_ab_question).performClick();
		ListView all = a.findViewById(R.id.list_question_list);
		rows(all, 5);
		assertEquals("反复头痛伴视物模糊，需要做哪些检查？", row(all, 1).get(0));

		click(experts, 1);
		EProblemListActivity p = (EProblemListActivity) next(a);
		ListView list = p.findViewById(R.id.list);
		// Ten of the expert's eleven questions come on the first page.
		rows(list, 10);
		assertEquals("李华(主任医师)", text(p, R.id.tv_head_title));
		p.onLoad(); // the mended load-more: page 2 is appended
		// The second page adds the eleventh, so the adapter holds twelve rows with the header.
		rows(list, 11);
		assertEquals("患者男，68岁，突发右侧肢体无力3小时，CT未见出血，能否溶栓？", row(list, 11).get(0));
		p.onLoad();
		later();
		// A third page has nothing more.
		assertEquals("已加载全部数据！", toast());

		// Row 3's question lists this user as its one reader.
		list.getAdapter().getView(3, null, list).findViewById(R.id.tv_epi_look).performClick();
		EProblemDetilsActivity d = (EProblemDetilsActivity) startedByApp();
		assertEquals("癫痫患者妊娠期如何调整用药？", text(d, R.id.tv_aed_content));
		// One reader and a price of 0.0 are shown for it.
		assertEquals(List.of("1人", "¥0.0"), List.of(text(d, R.id.tv_aed_num), text(d, R.id.tv_aed_money)));
		View viewers = d.findViewById(R.id.aed_listview);
		assertEquals(List.of("王刚", "【主任医师】", "市中心医院", "心内科"), texts(viewers));
		GridView grid = d.findViewById(R.id.gridView_aed);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		NetBigPhotoActivity big = (NetBigPhotoActivity) next(d);
		// The pager holds one page per image of the question, here one.
		assertEquals(1, ((ViewPager) big.findViewById(R.id.viewpager)).getAdapter().getCount());

		d.findViewById(R.id.tv_aed_look).performClick();
		// The look button waits on a server reply before starting anything, so the start is
		// awaited.
		waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		ReplyDetailsActivity reply = (ReplyDetailsActivity) next(d);
		assertEquals("避免丙戊酸，优先拉莫三嗪或左乙拉西坦，并补充叶酸。", text(reply, R.id.tv_aep_answer));
		// Compare j18PaidAnswerStaysLockedUntilTheBillingServicePays, where this view is GONE
		// after paying through the screen.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.rel_reed).getVisibility());
	}

	@Test
	public void j18RecycledExpertRowShowsItsOwnStars() throws Exception {
		loginAs("13800000003");
		Shared.writeString(RuntimeEnvironment.getApplication(), "groupId", "2");
		// Every question of expert 105 is set to status 0, so it has no answers and its star row
		// must differ from expert 102's.
		server.table("advices").forEach(q -> {
			if (q.getAsJsonObject().get("ExpertID").getAsString().equals("105")) q.getAsJsonObject().addProperty("AdviceStatus", 0);
		}); // 赵敏 has answered none yet
		AbranchActivity a = open(AbranchActivity.class, new Intent());
		ListView experts = a.findViewById(R.id.list_experts_list);
		rows(experts, 2);
		View row = experts.getAdapter().getView(1, null, experts); // 李华: 8 answers, half a star
		row = experts.getAdapter().getView(2, row, experts); // the row reused for 赵敏
		// row(experts, 2) draws a fresh view, whose answer count reads 0.
		assertEquals("0", row(experts, 2).get(6));
		// All five stars of the reused view must show xing_two; a star set only when lit would
		// keep the drawable row 1 gave it.
		for (int id : new int[] { R.id.img_si_x1, R.id.img_si_x2, R.id.img_si_x3, R.id.img_si_x4, R.id.img_si_x5 })
			assertEquals(R.drawable.xing_two, shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void j17j18FailedRefreshEmptiesTheListsShown() throws Exception {
		loginAs("13800000003");
		Shared.writeString(RuntimeEnvironment.getApplication(), "groupId", "2");
		ExpertActivity e = open(ExpertActivity.class, new Intent());
		ListView mine = e.findViewById(R.id.list);
		// All four lists are loaded first so that each has rows to lose.
		rows(mine, 2);
		AbranchActivity a = open(AbranchActivity.class, new Intent());
		ListView experts = a.findViewById(R.id.list_experts_list);
		rows(experts, 2);
		click(experts, 1);
		EProblemListActivity p = (EProblemListActivity) next(a);
		ListView asked = p.findViewById(R.id.list);
		rows(asked, 10);
		a.findViewById(R.id.tv_ab_question).performClick();
		ListView all = a.findViewById(R.id.list_question_list);
		rows(all, 5);
		offline(() -> {
			a.onRefresh(); // the questions tab
			// Switching to the experts tab makes the next onRefresh reload the experts list.
			a.findViewById(R.id.tv_ab_experts).performClick();
			a.onRefresh();
			p.onRefresh();
			e.onRefresh();
			// rows(l, 0) waits until each list holds only its header.
			for (ListView l : List.of(mine, experts, asked, all)) rows(l, 0);
		});
		// Once the backend answers again the lists stay empty, because nothing reloads them by
		// itself.
		for (ListView l : List.of(mine, experts, asked, all)) assertEquals(1, l.getCount());
	}

	@Test
	public void j18PaidAnswerStaysLockedUntilTheBillingServicePays() throws Exception {
		loginAs("13800000001");
		// The second row of expert 102's questions.
		EProblemDetilsActivity d = question(2); // 6010: answered, 10 to read
		d.findViewById(R.id.tv_aed_look).performClick();
		waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		FinancedActivity f = (FinancedActivity) next(d);
		assertEquals(1, f.getIntent().getIntExtra("type", 0));
		waitUntil(() -> f.findViewById(R.id.lin_af).getVisibility() == View.VISIBLE);
		// The amount is shown once the pay option appears: 10.0 for this answer.
		assertEquals("支付宝支付  ¥10.0", text(f, R.id.tv_af_money));

		f.findViewById(R.id.lin_af).performClick(); // the billing stand-in answers unpaid
		// The screen reports the payment unfinished, and the server still keeps the answer locked.
		waitUntil(() -> "支付未完成，回答仍未解锁！".equals(toast()));
		JsonObject a = server.find("advices", "AdviceID", 6010);
		assertFalse(Experts.unlocked(server, a, "101"));
		try {
			// 9000 makes the SDK report success; the finally block puts back 6001, the status the
			// other tests rely on for an unpaid result.
			PayTask.setTestResultStatus("9000");
			// The first attempt created this order; the notification must name its bill number.
			String bill = server.table("orders").get(0).getAsJsonObject().get("BillNo").getAsString();
			// The backend's notify endpoint marks the order paid and replies "success".
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/alipay/notify?trade_status=TRADE_SUCCESS&out_trade_no=" + bill)
					.openConnection();
			assertEquals("success", new String(c.getInputStream().readAllBytes()));
			f.findViewById(R.id.lin_af).performClick();
			// A second attempt now succeeds, and the finance screen finishes after starting the
			// answer screen.
			waitUntil(f::isFinishing);
		} finally {
			PayTask.setTestResultStatus("6001");
		}
		ReplyDetailsActivity reply = (ReplyDetailsActivity) next(f);
		assertEquals("有动脉粥样硬化证据者建议长期他汀治疗。", text(reply, R.id.tv_aep_answer));
		// The view that is visible in the ranking test is hidden once the answer is paid for.
		assertEquals(View.GONE, reply.findViewById(R.id.rel_reed).getVisibility());
		// The server now counts user 101 as having unlocked 6010.
		assertTrue(Experts.unlocked(server, a, "101"));
	}

	@Test
	public void j19AskWithPhotosFromCameraAndAlbum() throws Exception {
		loginAs("13800000001");
		// Nine album photos, as many as the limit allows, so the picker offers more than can be
		// taken.
		for (int i = 0; i < 9; i++) jpeg(new File(Environment.getExternalStorageDirectory(), "album" + i + ".jpg"));
		Intent from = new Intent().putExtra("ExpertID", "102"); // as ExpertDetailsActivity asks
		AddProblemActivity q = open(AddProblemActivity.class, from);
		// An empty question is refused with a toast.
		q.findViewById(R.id.tv_putque_submint).performClick();
		assertEquals("请输入您的问题！", toast());

		GridView grid = q.findViewById(R.id.grid_questionImg);
		// With no photo chosen, cell 0 is the add cell; it opens the source popup.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		q.mPopuwindow.getContentView().findViewById(R.id.tv_picture).performClick();
		// The camera intent is only recorded; its result is delivered by hand below.
		Intent camera = shadowOf(q).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A JPEG named pic.jpg is put on the card before the result is given.
		jpeg(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
		shadowOf(q).receiveResult(camera, Activity.RESULT_OK, null);
		// One photo plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		// The add cell has moved to position 1.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		q.mPopuwindow.getContentView().findViewById(R.id.tv_select_photo).performClick();
		Intent pick = shadowOf(q).getNextStartedActivity();
		// The picker opens with the intent the screen started and lists the album through the
		// Album provider.
		ImageGridActivity album = open(ImageGridActivity.class, pick);
		GridView photos = album.findViewById(R.id.gridview);
		assertEquals(9, photos.getAdapter().getCount());
		// All nine are tapped; with one camera photo already chosen, the ninth tap is refused.
		for (int i = 0; i < 9; i++) photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, i);
		assertEquals("最多选择9张图片", toast()); // one from the camera and eight from the album
		assertEquals("完成(9/9)", text(album, R.id.bt));
		album.findViewById(R.id.bt).performClick();
		shadowOf(q).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals(9, grid.getAdapter().getCount()); // full: no "add" cell

		// Cell 0 is now a photo, so the tap opens the big-photo viewer.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent view = shadowOf(q).getNextStartedActivity();
		BigPhotoActivity big = open(BigPhotoActivity.class, view);
		// Deleting one photo and going back leaves eight photos, so the add cell returns.
		big.findViewById(R.id.photo_bt_del).performClick();
		big.findViewById(R.id.photo_bt_exit).performClick();
		shadowOf(q).receiveResult(view, Activity.RESULT_OK, null);
		assertEquals(9, grid.getAdapter().getCount()); // eight photos and the "add" cell

		((EditText) q.findViewById(R.id.et_putque_question)).setText("腰椎间盘突出伴下肢麻木，何时需要手术？");
		q.findViewById(R.id.tv_putque_submint).performClick();
		// Submitting uploads first and then starts the next screen, so the start is awaited.
		waitUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
		Intent mine = shadowOf(q).getNextStartedActivity();
		assertEquals(MyProblemActivity.class.getName(), mine.getComponent().getClassName());
		JsonObject a = server.find("advices", "AskContent", "腰椎间盘突出伴下肢麻木，何时需要手术？");
		// The new question's id is handed to the question list screen.
		assertEquals(a.get("AdviceID").getAsString(), mine.getStringExtra("id"));
		// The stored question has asker 101, expert 102, group 1 and eight images.
		assertEquals(List.of("101", "102", "1", "8"), List.of(a.get("AskerID").getAsString(), a.get("ExpertID").getAsString(),
				a.get("GroupID").getAsString(), String.valueOf(a.getAsJsonArray("AskImages").size())));
		// Status 0: not yet answered.
		assertEquals(0, a.get("AdviceStatus").getAsInt());
		// The expert is sent a message naming the asker and the question.
		assertNotNull(server.find("messages", "MessageBody", "张明 向您提问：腰椎间盘突出伴下肢麻木，何时需要手术？"));

		// It now heads the expert's questions and his list of askers.
		EProblemDetilsActivity d = question(1);
		assertEquals("腰椎间盘突出伴下肢麻木，何时需要手术？", text(d, R.id.tv_aed_content));
		// The question's eight images show in its detail grid.
		assertEquals(8, ((GridView) d.findViewById(R.id.gridView_aed)).getAdapter().getCount());
	}

	@Test
	public void j19TwoCameraPhotosKeepTheirOwnFiles() throws Exception {
		loginAs("13800000001");
		AddProblemActivity q = open(AddProblemActivity.class, new Intent().putExtra("ExpertID", "102"));
		GridView grid = q.findViewById(R.id.grid_questionImg);
		// Cell i is the add cell each time: 0 before any photo, 1 after the first.
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			q.mPopuwindow.getContentView().findViewById(R.id.tv_picture).performClick();
			Intent camera = shadowOf(q).getNextStartedActivity();
			// Writes into the exact file the intent asked for in EXTRA_OUTPUT, as a camera app
			// would.
			Files.writeString(Path.of(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "shot " + i); // the camera's photo
			shadowOf(q).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// Two photos plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());
		List<String> shots = new ArrayList<>();
		// Reads back each chosen photo's file. Had both captures shared one output path, the
		// second write would replace the first and both would read "shot 1".
		for (ImageItem photo : Bimp.selectedImages) shots.add(Files.readString(Path.of(photo.getImagePath())));
		assertEquals(List.of("shot 0", "shot 1"), shots);
	}

	@Test
	public void rulesAndErrorPaths() throws Exception {
		loginAs("13800000001");
		// No answer yet (Status 400): "look" opens nothing.
		EProblemDetilsActivity d = question(1); // 6011
		// 6011 has no answer; look asks the server and then starts nothing.
		d.findViewById(R.id.tv_aed_look).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(d).peekNextStartedActivity());

		// An answered question can't be answered again.
		AddReplyActivity r = open(AddReplyActivity.class, new Intent().putExtra("AdviceID", "6010"));
		((EditText) r.findViewById(R.id.et_adddreply)).setText("补充答复");
		// Answering 6010, which already has an answer, is refused after the request: no screen
		// follows and the stored answer is unchanged.
		r.findViewById(R.id.tv_comments_submit).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(r).peekNextStartedActivity());
		assertEquals("有动脉粥样硬化证据者建议长期他汀治疗。", server.find("advices", "AdviceID", 6010).get("AdviceContent").getAsString());

		// No SD card: neither a recording nor a photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		r.findViewById(R.id.lin_comments_sendvoice).performClick();
		assertEquals("请先安装SD卡！", toast());
		AddProblemActivity q = open(AddProblemActivity.class, new Intent().putExtra("ExpertID", "102"));
		GridView grid = q.findViewById(R.id.grid_questionImg);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Cleared so the identical toast from the recording check cannot satisfy the next check.
		ShadowToast.reset();
		q.mPopuwindow.getContentView().findViewById(R.id.tv_picture).performClick();
		assertEquals("请先安装SD卡！", toast());
		// No photo was added.
		assertEquals(0, Bimp.selectedImages.size());

		// The server can't be reached.
		offline(() -> {
			// The screen's first load fails; later() lets that delayed load start.
			open(ExpertActivity.class, new Intent());
			later();
			waitUntil(() -> "操作失败，请检查网络配置！".equals(toast()));
		});
	}
}
