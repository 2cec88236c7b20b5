/*
 * Checks that the launcher, after two seconds of main-looper time, starts the SignIn screen.
 */
package com.solnefen;

import android.app.Activity;

import com.solnefen.util.SplashActivity;
import com.solnefen.welcome.SignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

	@Test
	public void startReachesSignIn() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances Robolectric's main looper by two seconds so a delayed start can run.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Activity signIn = next(splash);
		assertEquals(SignIn.class, signIn.getClass());
	}
}
