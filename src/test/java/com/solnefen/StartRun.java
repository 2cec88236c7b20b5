/*
 * Launches SplashActivity, lets two seconds of main-looper time pass, waits until it has started a
 * screen, then prints that screen's class and each visible text (or hint) for Start to show.
 */
package com.solnefen;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnefen.util.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

/** Run by Start: the launcher, its splash delay, and the screen it opens. */
public class StartRun extends AppTest {

	@Test
	public void run() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor runs every main-looper task due within the next two seconds, including a delayed
		// start.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Activity screen = next(splash);
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A shown TextView prints its text, or its hint in brackets when the text is empty, e.g.
		// an empty field with hint Email prints [Email]; groups are walked depth first.
		if (view instanceof TextView && view.isShown()) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() > 0 || hint != null) {
				System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
