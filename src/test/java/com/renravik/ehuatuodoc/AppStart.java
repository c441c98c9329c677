/*
 * Opens the start screen as the launcher would and advances the main looper two seconds so work it
 * posted with a delay can run. It then opens the activity that screen started and prints the texts
 * of both.
 */
package com.renravik.ehuatuodoc;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): launches StartActivity as the launcher does and prints the screen it reaches. */
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println("Splash: " + texts(splash.getWindow().getDecorView()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity screen = next(splash);
		waitUntil(() -> true);
		// Real time passes so network replies from other threads can arrive; the idle after it
		// runs what they posted to the main looper.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
	}
}
