/*
 * Robolectric tests of the reference tools and the API-store SDK they call. They cover the tools
 * tab, department and operation lists with paging, and an operation detail page. They also cover
 * disease and drug search with detail pages that are read aloud through text-to-speech. Screens
 * are opened with the intents the tools tab builds, and the SDK's requests are answered by the
 * fake server from AppTest by path. The SDK tests check initialisation, the negative statuses of
 * refused calls, header values, callbacks on the main thread, and six parallel requests held on a
 * latch.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.dornetia.zgxh.R;
import com.renravik.ehuatuodoc.entity.util.DepartOper;
import com.renravik.ehuatuodoc.util.DepartOperActivity;
import com.renravik.ehuatuodoc.util.DepartmentsActivity;
import com.renravik.ehuatuodoc.util.DiseaseDetailsActivity;
import com.renravik.ehuatuodoc.util.DrugDetailsActivity;
import com.renravik.ehuatuodoc.util.OperationDetailActivity;
import com.renravik.ehuatuodoc.util.SearchDiseaseActivity;
import com.renravik.ehuatuodoc.util.SearchDrugActivity;
import com.renravik.ehuatuodoc.util.UtilActivity;
import com.renravik.ehuatuodoc.utils.MyThreadPool;
import com.renravik.ehuatuodoc.utils.SpeekUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J40–J44: the tools tab, departments and operations, diseases, drugs, and the API-store SDK under them. */
public class ReferenceJobsTest extends AppTest {
	/**
	 * The toast text the screens show when a request fails.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";

	/** The intent the tools tab builds for its entry i (0 departments, 1 diseases, 2 drugs). */
	private static Intent toolsEntry(int i) {
		// A fresh tools screen each time. Clicking child i of its entry container returns the
		// intent that would open the target screen.
		UtilActivity tools = open(UtilActivity.class, null);
		((ViewGroup) tools.findViewById(R.id.lin_main_util)).getChildAt(i).performClick();
		return shadowOf(tools).getNextStartedActivity();
	}

	private static String shown(Activity a) {
		// Joining every visible text with "|" lets assertions check texts that sit next to each
		// other, in order.
		return String.join("|", texts(a.getWindow().getDecorView()));
	}

	/** Taps the row of an adapter view that shows the text, as a finger would. */
	private static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				// The row view is built fresh from the adapter. Its adapter position is passed as
				// both position and id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails the test when no row shows the text.
		fail("no row " + text);
	}

	@Test
	public void toolsTabOpensTheThreeReferences() {
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.lin_main_util).performClick();
		// The tab's page is the first child of the second child of the bottom bar's parent.
		ViewGroup frame = (ViewGroup) ((ViewGroup) main.findViewById(R.id.lin_main_bottom).getParent()).getChildAt(1);
		View page = frame.getChildAt(0);
		assertTrue(texts(page).containsAll(java.util.List.of("文献工具", "科室手术", "疾病查询", "药品查询")));
		String[] next = { DepartmentsActivity.class.getName(), SearchDiseaseActivity.class.getName(),
				SearchDrugActivity.class.getName() };
		// Entries 0 to 2 start the department, disease and drug screens in that order.
		for (int i = 0; i < 3; i++) {
			((ViewGroup) page.findViewById(R.id.lin_main_util)).getChildAt(i).performClick();
			assertEquals(next[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void departmentsOperationsPagedAndDetail() throws Exception {
		Activity deps = open(DepartmentsActivity.class, toolsEntry(0));
		AdapterView<?> depList = deps.findViewById(R.id.list_department);
		waitUntil(() -> depList.getAdapter() != null);
		// Four departments. Each tapped row starts a screen, and next(deps) takes them in the
		// order they were tapped.
		assertEquals(4, depList.getAdapter().getCount());
		tapRow(depList, "心血管内科");
		// This department has no operations, the next has two, and general surgery has a paged
		// list.
		Activity empty = next(deps);
		tapRow(depList, "骨科");
		Activity bone = next(deps);
		tapRow(depList, "普外科");
		DepartOperActivity opers = (DepartOperActivity) next(deps);
		later();
		AdapterView<?> list = opers.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(10 + 1, list.getAdapter().getCount()); // one empty header row
		// The second page adds one operation. A third load toasts end of data, and a refresh
		// reloads page 1, back to ten rows.
		opers.onLoad();
		later();
		waitUntil(() -> list.getAdapter().getCount() == 11 + 1);
		assertTrue(texts(list.getAdapter().getView(11, null, list)).contains("肠粘连松解术"));
		opers.onLoad();
		later();
		assertEquals("已加载全部数据！", toast());
		opers.onRefresh(); // pulled down: page 1 again
		later();
		waitUntil(() -> list.getAdapter().getCount() == 10 + 1);

		// The other two department screens finish after the looper advances: two rows plus header
		// for one, the empty image for the other.
		later();
		AdapterView<?> boneList = bone.findViewById(R.id.list);
		waitUntil(() -> boneList.getAdapter() != null && boneList.getAdapter().getCount() == 2 + 1);
		later();
		ImageView none = empty.findViewById(R.id.img_no);
		waitUntil(() -> none.getDrawable() != null);
		assertEquals(R.drawable.no_msg, shadowOf(none.getDrawable()).getCreatedFromResId());

		tapRow(list, "阑尾切除术");
		Activity detail = next(opers);
		// The detail shows the name followed by its department, the care text, and a keyword grid
		// of two.
		assertTrue(shown(detail).contains("阑尾切除术|科室：普外科"));
		assertTrue(shown(detail).contains("术后6小时内平卧，禁食。"));
		AdapterView<?> keywords = detail.findViewById(R.id.gridview_od);
		assertEquals(2, keywords.getAdapter().getCount());
		assertTrue(texts(keywords.getAdapter().getView(1, null, keywords)).contains("腹痛"));

		TextView content = detail.findViewById(R.id.tv_od_content);
		detail.findViewById(R.id.od_font).performClick();
		Dialog font = ShadowDialog.getLatestDialog();
		((SeekBar) font.findViewById(R.id.sb_ph)).setProgress(20);
		font.findViewById(R.id.tv_dialog_ok).performClick();
		// The seek bar value is applied as a size in sp, so 20 becomes 20 times scaledDensity
		// pixels.
		assertEquals(20 * detail.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);

		// The header's right button shares the care text through a chooser wrapping the send
		// intent.
		detail.findViewById(R.id.tv_head_right).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("术后6小时内平卧"));
	}

	@Test
	public void diseaseByNameOrSuggestionWithSpeech() throws Exception {
		Activity search = open(SearchDiseaseActivity.class, toolsEntry(1));
		TextView et = search.findViewById(R.id.et_sd_et);
		// The padded keyword is trimmed for the search, and the field is cleared when the detail
		// screen starts.
		et.setText(" 哮喘 ");
		search.findViewById(R.id.et_sd_search).performClick();
		assertEquals("", et.getText().toString());
		Activity d = next(search);
		waitUntil(() -> d.findViewById(R.id.sc).getVisibility() == View.VISIBLE);
		String s = shown(d);
		assertTrue(s, s.contains("|哮喘|哮喘|简介|") && s.contains("反复发作喘息、气急、胸闷。") && s.contains("就诊科室|呼吸内科|发病部位|肺 支气管"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rel_add_btn).getVisibility());

		d.findViewById(R.id.od_yuyin).performClick();
		TextToSpeech tts = ReflectionHelpers.getField(SpeekUtil.getInstance(d).mTts, "tts");
		// An empty spoken list means the engine has not finished initialising, so the test
		// delivers a successful init by hand.
		if (shadowOf(tts).getSpokenTextList().isEmpty()) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle(); // each part read to its end starts the next
		java.util.List<String> said = shadowOf(tts).getSpokenTextList();
		// The last name utterance marks the latest reading run. The summary must follow it, and
		// the run ends with the body-site part.
		int at = said.lastIndexOf("疾病名称：哮喘。");
		assertTrue(said.toString(), at >= 0 && said.get(at + 1).startsWith("简介：支气管哮喘是气道慢性炎症性疾病。"));
		assertTrue(said.get(said.size() - 1).endsWith("发病部位：肺 支气管"));
		// Closing the reading dialog stops the engine.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
		assertTrue(shadowOf(tts).isStopped());

		// Tapping a grid suggestion searches that disease directly.
		tapRow((AdapterView<?>) search.findViewById(R.id.gridView_asd), "感冒");
		Activity cold = next(search);
		waitUntil(() -> shown(cold).contains("鼻塞 流涕 咳嗽"));
		assertTrue(shown(cold).contains("|感冒|感冒|"));
	}

	@Test
	public void drugSuggestionsToLeaflet() throws Exception {
		Activity search = open(SearchDrugActivity.class, toolsEntry(2));
		AutoCompleteTextView et = search.findViewById(R.id.et_sd_et);
		et.setText("板蓝根");
		// Typing fetches matching drug names into the drop-down adapter; this query matches two.
		waitUntil(() -> et.getAdapter() != null && et.getAdapter().getCount() == 2);
		assertEquals("板蓝根胶囊", et.getAdapter().getItem(0));
		et.showDropDown();
		// The drop-down list is reached through the popup field, so the first suggestion is tapped
		// as a user would.
		tapRow(((ListPopupWindow) ReflectionHelpers.getField(et, "mPopup")).getListView(), "板蓝根胶囊");
		Activity leaflet = next(search);
		waitUntil(() -> leaflet.findViewById(R.id.sc_dd).getVisibility() == View.VISIBLE);
		String s = shown(leaflet);
		assertTrue(s, s.contains("|板蓝根胶囊|【板蓝根胶囊】|广州白云山制药|") && s.contains("Banlangen Capsules")
				&& s.contains("清热解毒，用于咽喉肿痛。") && s.contains("尚不明确。"));
		leaflet.findViewById(R.id.od_yuyin).performClick();
		TextToSpeech tts = ReflectionHelpers.getField(SpeekUtil.getInstance(leaflet).mTts, "tts");
		if (shadowOf(tts).getSpokenTextList().isEmpty()) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		java.util.List<String> said = shadowOf(tts).getSpokenTextList();
		int at = said.lastIndexOf("【板蓝根胶囊】广州白云山制药。");
		assertTrue(said.toString(), at >= 0 && said.get(at + 1).equals("通用名：板蓝根胶囊。"));
		// The reading ends with the pharmacology heading alone, with no text spoken after it.
		assertEquals("药理毒理：", said.get(said.size() - 1));
		// The search field was cleared when the leaflet opened.
		assertEquals("", et.getText().toString());

		// A hot-word tap fills the field and refetches suggestions, here a single one.
		tapRow((AdapterView<?>) search.findViewById(R.id.gridView_asd), "白加黑");
		waitUntil(() -> et.getAdapter().getCount() == 1);
		assertEquals("白加黑(氨酚伪麻美芬片)", et.getAdapter().getItem(0));
	}

	@Test
	public void unknownDiseaseOrDrugAndEmptyDiseaseSearch() throws Exception {
		Activity search = open(SearchDiseaseActivity.class, toolsEntry(1));
		// An empty search only toasts. An unknown name still opens the detail, which shows the
		// empty image and hides its content.
		search.findViewById(R.id.et_sd_search).performClick();
		assertEquals("请输入疾病名称！", toast());
		((TextView) search.findViewById(R.id.et_sd_et)).setText("不存在的病");
		search.findViewById(R.id.et_sd_search).performClick();
		Activity d = next(search);
		ImageView none = d.findViewById(R.id.img_no);
		waitUntil(() -> none.getDrawable() != null);
		assertEquals(R.drawable.no_msg, shadowOf(none.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, d.findViewById(R.id.sc).getVisibility());

		// An unknown drug id toasts that no data was found, and the leaflet stays hidden.
		Activity drug = open(DrugDetailsActivity.class, new Intent().putExtra("id", "999"));
		waitUntil(() -> "没有查询到该药品数据！".equals(toast()));
		assertEquals(View.GONE, drug.findViewById(R.id.sc_dd).getVisibility());
	}

	@Test
	public void sdkSendsKeyAndAuthAndAnswersOnTheMainThread() throws Exception {
		assertTrue(ApiStoreSDK.hasInit());
		assertEquals("YOUR_API_KEY", ApiStoreSDK.getAppKey());
		String[] seen = new String[3];
		// The handler records the page parameter and the apikey and asauth headers the SDK adds.
		server.on("/x/y", r -> {
			seen[0] = r.p("page");
			seen[1] = r.h.get("apikey");
			seen[2] = r.h.get("asauth");
			return java.util.Collections.singletonMap("ok", 1);
		});
		Parameters p = new Parameters();
		p.put("page", 2);
		String[] got = new String[2];
		ApiStoreSDK.execute("http://apis.baidu.com/x/y", "get", p, new ApiCallBack() {
			@Override
			public void onSuccess(int status, String body) {
				got[0] = status + (Looper.myLooper() == Looper.getMainLooper() ? " main " : " other ") + body;
			}

			@Override
			public void onComplete() {
				got[1] = "done";
			}
		});
		waitUntil(() -> got[1] != null);
		// The callback ran on the main looper with status 200, and the body carries a trailing
		// newline.
		assertEquals("200 main {\"ok\":1}\n", got[0]);
		assertEquals("2", seen[0]);
		assertEquals("YOUR_API_KEY", seen[1]);
		// asauth is Base64 that decodes to at least 64 bytes.
		assertTrue(java.util.Base64.getDecoder().decode(seen[2]).length >= 64);
	}

	private static int status(String url) {
		// 1 marks no answer yet, and the wait ends once either callback stores a status.
		int[] st = { 1 };
		ApiStoreSDK.execute(url, ApiStoreSDK.GET, null, new ApiCallBack() {
			@Override
			public void onSuccess(int status, String body) {
				st[0] = status;
			}

			@Override
			public void onError(int status, String body, Exception e) {
				st[0] = status;
			}
		});
		waitUntil(() -> st[0] != 1);
		return st[0];
	}

	@Test
	public void sdkRefusesUninitialisedOfflineOrKeylessAndScreensSayFail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Setting firstInit through reflection makes the SDK act uninitialised. The finally block
		// restores the network and the key for later tests.
		Field first = ApiStoreSDK.class.getDeclaredField("firstInit");
		first.setAccessible(true);
		String dclassify = "http://apis.baidu.com/tngou/operation/dclassify";
		try {
			first.set(null, true);
			// The statuses are -3 when uninitialised, -2 with an empty key, and -1 with no active
			// network.
			assertEquals(-3, status(dclassify));
			ApiStoreSDK.init(app, "");
			assertEquals(-2, status(dclassify));
			shadowOf(cm).setActiveNetworkInfo(null);
			assertEquals(-1, status(dclassify));
			// With no network the department screen toasts FAIL and never sets an adapter.
			Activity deps = open(DepartmentsActivity.class, toolsEntry(0));
			waitUntil(() -> FAIL.equals(toast()));
			assertNull(((AdapterView<?>) deps.findViewById(R.id.list_department)).getAdapter());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(net);
			ApiStoreSDK.init(app, "YOUR_API_KEY");
		}
		// Once restored, a known path answers 200 and an unknown one 404.
		assertEquals(200, status(dclassify));
		assertEquals(404, status("http://apis.baidu.com/tngou/nothing"));
	}

	@Test
	public void sdkSendsSixRequestsAtOnceWithTheirValuesIntact() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		List<String> seen = Collections.synchronizedList(new ArrayList<>());
		server.on("/x/q", r -> {
			// Every handler blocks on the latch until all six requests are sent, so they are in
			// flight together.
			go.await();
			seen.add(r.p("q"));
			return Collections.singletonMap("ok", 1);
		});
		int[] ok = { 0 };
		for (int i = 0; i < 6; i++) {
			Parameters p = new Parameters();
			// Each value carries a space, & and =, which must reach the server intact.
			p.put("q", "板蓝根 a&b=" + i);
			ApiStoreSDK.execute("http://apis.baidu.com/x/q", ApiStoreSDK.GET, p, new ApiCallBack() {
				@Override
				public void onSuccess(int status, String body) {
					ok[0]++;
				}
			});
		}
		go.countDown();
		// All six onSuccess callbacks must run before the values are checked.
		waitUntil(() -> ok[0] == 6);
		assertTrue(seen.toString(), seen.contains("板蓝根 a&b=0") && seen.contains("板蓝根 a&b=5"));
	}

	@Test
	public void operationsRefreshedOfflineEmptyTheList() throws Exception {
		Activity deps = open(DepartmentsActivity.class, toolsEntry(0));
		AdapterView<?> depList = deps.findViewById(R.id.list_department);
		waitUntil(() -> depList.getAdapter() != null);
		tapRow(depList, "普外科");
		DepartOperActivity opers = (DepartOperActivity) next(deps);
		later();
		ListView list = opers.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 10 + 1);
		// Pulls down while the server refuses; the failed reload leaves only the header.
		refreshOffline(opers);
		assertEquals(1, list.getCount()); // the header alone
	}

	/** Starts reading, lets the first part end, closes reading and reads again: it starts at the first part. */
	private static void readsAgainFromTheStart(Activity a, String first) {
		TextToSpeech tts = ReflectionHelpers.getField(SpeekUtil.getInstance(a).mTts, "tts");
		// n is the count before this call, since the engine is shared and may already hold parts
		// spoken for earlier screens.
		int n = shadowOf(tts).getSpokenTextList().size();
		a.findViewById(R.id.od_yuyin).performClick();
		if (shadowOf(tts).getSpokenTextList().size() == n) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Runs main-looper tasks one at a time, at most 50, until two more parts have been spoken.
		for (int i = 0; i < 50 && shadowOf(tts).getSpokenTextList().size() < n + 2; i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // the first part ends, the second starts
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
		// Reopening after the close must speak the first part again, so it is the latest
		// utterance.
		a.findViewById(R.id.od_yuyin).performClick();
		List<String> said = shadowOf(tts).getSpokenTextList();
		assertEquals(said.toString(), first, said.get(said.size() - 1));
	}

	@Test
	public void readingClosedMidwayStartsAgainFromTheTop() throws Exception {
		Activity disease = open(DiseaseDetailsActivity.class, new Intent().putExtra("keyword", "哮喘"));
		waitUntil(() -> disease.findViewById(R.id.sc).getVisibility() == View.VISIBLE);
		readsAgainFromTheStart(disease, "疾病名称：哮喘。");
		Activity drug = open(DrugDetailsActivity.class, new Intent().putExtra("id", "1002"));
		waitUntil(() -> drug.findViewById(R.id.sc_dd).getVisibility() == View.VISIBLE);
		readsAgainFromTheStart(drug, "【板蓝根胶囊】广州白云山制药。");
		// The operation detail takes its data from the intent: a department name and a DepartOper
		// whose first spoken part is its first sentence.
		DepartOper o = new DepartOper();
		o.setName("阑尾切除术");
		o.setMessage("术后6小时内平卧。术后第1天下床。");
		readsAgainFromTheStart(open(OperationDetailActivity.class,
				new Intent().putExtra("name", "普外科").putExtra("departOper", o)), "术后6小时内平卧。");
	}

	/** Two quick searches, the first failing: each reply is handled as its own. */
	@Test
	public void quickDrugSearchesKeepTheirOwnReplies() throws Exception {
		Activity search = open(SearchDrugActivity.class, toolsEntry(2));
		AutoCompleteTextView et = search.findViewById(R.id.et_sd_et);
		// Searches run on the app's thread pool, so completed-task counts show when each reply has
		// arrived.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyThreadPool.getInstance();
		long done = pool.getCompletedTaskCount();
		// The first query fails offline and the second succeeds online. Both finish before the
		// main looper runs, so the screen must match each reply to its own query.
		offline(() -> {
			et.setText("板");
			searched(pool, done + 1);
		});
		et.setText("白加黑");
		searched(pool, done + 2); // both replies in before the screen handles either
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FAIL, toast());
		assertEquals("白加黑(氨酚伪麻美芬片)", et.getAdapter().getItem(0));
	}

	private static void searched(ThreadPoolExecutor pool, long tasks) throws InterruptedException {
		// Polls every 20 ms, up to 500 times (about 10 s), until the pool has completed the given
		// number of tasks. It returns without failing on timeout.
		for (int i = 0; i < 500 && pool.getCompletedTaskCount() < tasks; i++) Thread.sleep(20);
	}
}
