package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.Backend;
import com.google.gson.JsonObject;
import com.renravik.ehuatuodoc.entity.me.User;
import com.renravik.ehuatuodoc.utils.Constant;
import com.renravik.ehuatuodoc.utils.Shared;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens in Robolectric against the backend stand-in on loopback (a fresh one for each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Backend server;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port, so each test gets its own server.
		server = Backend.start(0);
	}

	/** Stops the server, and the SMS-code countdowns, whose timers outlive their screens and share one static count. */
	@After
	public void stopServer() throws Exception {
		server.stop();
		for (Activity a : HuaApplication.getInstance().getActivities())
			for (Field f : a.getClass().getDeclaredFields())
				if (f.getType() == Timer.class) {
					// The timer fields may be private.
					f.setAccessible(true);
					if (f.get(a) != null) ((Timer) f.get(a)).cancel();
				}
		// The count is static, so without this the next test's countdown starts where this one
		// stopped.
		Constant.TIMENUM = 60;
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	protected static void waitUntil(BooleanSupplier done) {
		// A 10 s budget overall; running past it fails the test instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs what other threads have posted so far; the short sleep lets them post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the backend refuses every request (HTTP 503), then points the app at it again. */
	protected static void offline(Step step) throws Exception {
		// Port 0 takes any free port.
		HttpServer refuse = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refuse.createContext("/", ex -> {
			// -1 sends no body.
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		refuse.start();
		// The app reaches the backend through this proxy port, so every request now gets 503. The
		// finally below points it back even if the step fails.
		System.setProperty("http.proxyPort", String.valueOf(refuse.getAddress().getPort()));
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			refuse.stop(0);
		}
	}

	/** Pulls the screen's list down while the backend refuses, and waits for the failure toast. */
	protected static void refreshOffline(SwipeRefreshLayout.OnRefreshListener screen) throws Exception {
		// Clears earlier toasts, so an identical older one can't end the wait.
		ShadowToast.reset();
		offline(() -> {
			screen.onRefresh();
			later();
			waitUntil(() -> "操作失败，请检查网络配置！".equals(toast()));
		});
	}

	/** Taps the list, as a finger would, where the given row was drawn. */
	protected static void tapWhere(ListView list, View shown) {
		long t = SystemClock.uptimeMillis();
		// Row bounds are in the list's coordinates; the midpoint and x = 10 fall inside the row.
		// Down and up share one time, so this is a tap, not a long press.
		int y = (shown.getTop() + shown.getBottom()) / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Logs a seeded user in as LoginActivity leaves it: the server's user and profile saved in Shared. */
	protected static void loginAs(String phone) {
		// Null if the phone isn't seeded, which fails at the password read.
		JsonObject u = server.find("users", "Mobile", phone);
		Context c = RuntimeEnvironment.getApplication();
		String user = Backend.GSON.toJson(Account.pick(u, Account.USER_FIELDS));
		Shared.writeString(c, "phone", phone);
		Shared.writeString(c, "password", u.get("Pwd").getAsString());
		Shared.writeString(c, "user", user);
		Shared.writeString(c, "userData", Backend.GSON.toJson(Account.pick(u, Account.DETAIL_FIELDS)));
		// Also sets the in-memory user, so it matches what was saved.
		HuaApplication.user = HuaApplication.gson.fromJson(user, User.class);
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity the given one started last, opened as the system would open it. */
	@SuppressWarnings("unchecked")
	protected static Activity next(Activity from) throws ClassNotFoundException {
		// Null if nothing was started, which fails with a NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		return open((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the screens' delayed work run (list screens load 500 ms after they open). */
	protected static void later() {
		// 600 ms covers the 500 ms load delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Texts of a list's row, as its adapter draws it. */
	protected static List<String> row(AdapterView<?> l, int pos) {
		// A null convertView makes the adapter build a fresh row, not the one on screen.
		return texts(l.getAdapter().getView(pos, null, l));
	}

	/** Taps a list's row. */
	protected static void click(AdapterView<?> l, int pos) {
		// The row's id is passed as its position.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	/** Texts of the visible TextViews of a view tree, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A view that isn't VISIBLE hides its whole subtree; empty texts are skipped too.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
