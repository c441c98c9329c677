/*
 * Drives the app's start, main, login and register screens under Robolectric and checks where each
 * screen leads next. Each test opens or starts a screen, clicks views by id, and waits for a toast
 * or for the screen to finish. It then checks the logged-in user in HuaApplication.user, the
 * values kept through Shared, and the activity started next. Through server and
 * backend.Account.codes the tests read and change the backend's user rows and read the SMS code it
 * sent, so the expected answers depend on that data.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.home.MainWebActivity;
import com.renravik.ehuatuodoc.me.QualificationActivity;
import com.renravik.ehuatuodoc.me.UserActivity;
import com.renravik.ehuatuodoc.me.UserDataActivity;
import com.renravik.ehuatuodoc.utils.Shared;
import com.dornetia.zgxh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1–J4: start, main screen, log in, register. */
public class StartJobsTest extends AppTest {
	/**
	 * Toast expected when a request cannot reach the server; failedRequestShowsNetworkMessage
	 * waits for exactly this text.
	 */
	private static final String FAIL = "操作失败，请检查网络配置！";

	/**
	 * Creates, starts and resumes StartActivity, then advances the main looper by two seconds of
	 * fake time so the splash screen's posted work runs. It requires the splash screen to have
	 * finished and returns the screen it started.
	 */
	private static Activity afterSplash() throws Exception {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return next(splash);
	}

	private static void restart() {
		((HuaApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test
	public void startRoutesBySavedUser() throws Exception {
		// With nothing saved, the start leads to MainActivity; once two site ids are stored under
		// "SiteIDs", it leads to MainWebActivity instead.
		assertEquals(MainActivity.class, afterSplash().getClass());
		Shared.writeString(RuntimeEnvironment.getApplication(), "SiteIDs", "201607080003,201607080004");
		assertEquals(MainWebActivity.class, afterSplash().getClass());
		loginAs("13800000001");
		restart();
		assertEquals("101", HuaApplication.user.getAuthorID());
		assertEquals(MainActivity.class, afterSplash().getClass());
		// Blanking Email on the server row and logging in again makes the start lead to
		// UserDataActivity instead of MainActivity.
		server.find("users", "Mobile", "13800000001").addProperty("Email", "");
		loginAs("13800000001");
		restart();
		assertEquals(UserDataActivity.class, afterSplash().getClass());
	}

	@Test
	public void mainScreenTabs() throws Exception {
		// Logged out: the news tab does not switch in place but starts LoginActivity, which is
		// read from the started intent.
		MainActivity main = open(MainActivity.class, null);
		View screen = main.getWindow().getDecorView();
		assertTrue(texts(screen).contains("热门推荐"));
		main.findViewById(R.id.lin_main_util).performClick();
		assertTrue(texts(screen).contains("科室手术"));
		assertTrue(!texts(screen).contains("热门推荐"));
		main.findViewById(R.id.lin_main_news).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001");
		// Stores 3 under "mainType" before opening; the test expects the screen to reset it to 0
		// and to show the logged-in content.
		Shared.writeInt(main, "mainType", 3);
		main = open(MainActivity.class, null);
		screen = main.getWindow().getDecorView();
		assertEquals(0, (int) Shared.readInt(main, "mainType"));
		assertTrue(texts(screen).contains("我的学米"));
		// Once logged in, the news tab shows its content in place. The activity's newsred and
		// newNum fields must be the views with these ids.
		main.findViewById(R.id.lin_main_news).performClick();
		assertTrue(texts(screen).contains("专家消息"));
		assertEquals(main.findViewById(R.id.iv_main_newsred), main.newsred);
		assertEquals(main.findViewById(R.id.tv_main_newNum), main.newNum);
	}

	@Test
	public void logIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		TextView phone = login.findViewById(R.id.et_login_plone), pwd = login.findViewById(R.id.et_login_pwd);
		// An empty phone is rejected at once, so the toast is checked without waiting. The
		// wrong-password message only arrives after the request, hence waitUntil.
		login.findViewById(R.id.tv_login_login).performClick();
		assertEquals("请输入手机号码！", toast());
		phone.setText("13800000001");
		pwd.setText("wrong");
		login.findViewById(R.id.tv_login_login).performClick();
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		assertNull(HuaApplication.user);

		// A good login finishes the screen and keeps the user both in memory and as JSON under
		// "user", then opens MainActivity.
		pwd.setText("123456");
		login.findViewById(R.id.tv_login_login).performClick();
		waitUntil(login::isFinishing);
		assertEquals("101", HuaApplication.user.getAuthorID());
		assertTrue(Shared.readString(login, "user").contains("\"AuthorID\":\"101\""));
		assertTrue(Shared.getUserData(login) != null);
		assertEquals(MainActivity.class, next(login).getClass());

		// This account logs in with two site ids. They are saved comma-separated and passed as
		// SiteIDStr in the URL the journal web view loads.
		login = open(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.et_login_plone)).setText("13800000006");
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.tv_login_login).performClick();
		waitUntil(login::isFinishing);
		assertEquals("201607080003,201607080005", Shared.readString(login, "SiteIDs"));
		Activity journals = next(login);
		assertEquals(MainWebActivity.class, journals.getClass());
		assertTrue(shadowOf((android.webkit.WebView) journals.findViewById(R.id.web_view)).getLastLoadedUrl()
				.contains("SiteIDStr=201607080003,201607080005"));

		login = open(LoginActivity.class, null);
		login.findViewById(R.id.tv_login_reg).performClick();
		assertEquals(RegisterActivity.class, next(login).getClass());
		login.findViewById(R.id.tv_login_forget).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		assertEquals(UpdatePwdActivity.class.getName(), forget.getComponent().getClassName());
	}

	@Test
	public void register() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, null);
		TextView phone = reg.findViewById(R.id.et_register_phone), code = reg.findViewById(R.id.et_register_code),
				pwd = reg.findViewById(R.id.et_register_password);
		// "12345" is rejected before any request, so the toast is checked at once. A registered
		// number gets the server's refusal, and a new number starts the countdown whose text ends
		// in 秒.
		phone.setText("12345");
		reg.findViewById(R.id.tv_register_sendCode).performClick();
		assertEquals("请输入正确的手机号码！", toast());
		phone.setText("13800000001");
		reg.findViewById(R.id.tv_register_sendCode).performClick();
		waitUntil(() -> "该手机号已注册".equals(toast()));

		phone.setText("13912345678");
		reg.findViewById(R.id.tv_register_sendCode).performClick();
		TextView send = reg.findViewById(R.id.tv_register_sendCode);
		waitUntil(() -> send.getText().toString().endsWith("秒"));
		String sent = backend.Account.codes.get("13912345678");
		// Picks a code that surely differs from the one sent. If "000000" was sent, "111111" is
		// typed; otherwise "000000". The same sent code is used again below, so this rejection
		// must not consume it on the server, which removes a code once a Register request uses it.
		code.setText("000000".equals(sent) ? "111111" : "000000");
		pwd.setText("abc123");
		reg.findViewById(R.id.tv_register_complete).performClick();
		waitUntil(() -> "请输入正确的验证码！".equals(toast()));
		code.setText(sent);
		// Three characters are under the six-character minimum, so this is caught before any
		// request.
		pwd.setText("abc");
		reg.findViewById(R.id.tv_register_complete).performClick();
		assertEquals("请输入6-20位的密码！", toast());
		pwd.setText("abc123");
		reg.findViewById(R.id.tv_register_complete).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功！", toast());
		JsonObject user = server.find("users", "Mobile", "13912345678");
		assertEquals("abc123", user.get("Pwd").getAsString());

		// The new account logs in but is sent to UserDataActivity, since the server creates it
		// with an empty Email.
		LoginActivity login = (LoginActivity) next(reg);
		((TextView) login.findViewById(R.id.et_login_plone)).setText("13912345678");
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("abc123");
		login.findViewById(R.id.tv_login_login).performClick();
		waitUntil(login::isFinishing);
		assertEquals(user.get("AuthorID").getAsString(), HuaApplication.user.getAuthorID());
		assertEquals(UserDataActivity.class, next(login).getClass());
		UserActivity me = open(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		me.findViewById(R.id.tv_user_qualification).performClick(); // the me tab offers certification to the new user
		assertEquals(QualificationActivity.class, next(me).getClass());
	}

	@Test
	public void failedRequestShowsNetworkMessage() throws Exception {
		// The click and the wait both run inside offline. A failed request must leave no user
		// logged in.
		LoginActivity login = open(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.et_login_plone)).setText("13800000001");
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
		offline(() -> {
			login.findViewById(R.id.tv_login_login).performClick();
			waitUntil(() -> FAIL.equals(toast()));
		});
		assertNull(HuaApplication.user);
	}
}
