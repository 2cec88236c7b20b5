package com.solnefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solnefen.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Helpers for tests that drive the app's screens as the device would: the next screen is built
 * from the intent the current one started, and background tasks are waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Seeded in stubs/server/standin-data.txt. */
	protected static final String OWNER = "owner@harborcafe.example";
	protected static final String OWNER_PASSWORD = "Harbor#Owner1";

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * Each test is a new device: the app's static state from earlier tests goes (ServiceImpl and
	 * DBHelper keep the context they were made with, Util the data it was given).
	 */
	@Before
	public void newDevice() throws Exception {
		for (java.lang.reflect.Field held : new java.lang.reflect.Field[] {
				com.solnefen.service.ServiceImpl.class.getDeclaredField("service"),
				com.solnefen.db.DBHelper.class.getDeclaredField("helper") }) {
			held.setAccessible(true);
			held.set(null, null);
		}
		com.solnefen.util.Util.putDashboardInfo(null);
		com.solnefen.util.Util.putPaywallItems(null);
		com.solnefen.util.Util.setClientList(null);
		com.solnefen.util.Util.setClientListLoaded(false);
		com.solnefen.util.Util.addChargeTransaction(null);
	}

	/**
	 * Types the credentials into the sign-in screen and follows the app until the screen that
	 * the sign-in ends on: the dashboard, or sign-in again. The device has been used before, so
	 * an owner's sign-in does not open the setup guide.
	 */
	protected static Activity signIn(String email, String password) throws Exception {
		new com.solnefen.preference.FlintPreferenceManager(org.robolectric.RuntimeEnvironment.getApplication()).setFirstRun();
		return signInOnNewDevice(email, password);
	}

	/** The same on a device where nobody has signed in yet. */
	protected static Activity signInOnNewDevice(String email, String password) throws Exception {
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity signIn = Robolectric.buildActivity(com.solnefen.welcome.SignIn.class).setup().get();
		((android.widget.EditText) signIn.findViewById(com.solnefen.views.R.id.sign_in_email)).setText(email);
		((android.widget.EditText) signIn.findViewById(com.solnefen.views.R.id.sign_in_password)).setText(password);
		signIn.findViewById(com.solnefen.views.R.id.sign_in_button).performClick();
		final Activity welcome = next(signIn);
		waitFor(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
		return next(welcome);
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Builds and starts the screen that the given one opened last. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was opened", intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity started = Robolectric.buildActivity(screen, intent).setup().get();
		settled();
		return started;
	}

	/**
	 * Waits, as a user waits for a screen to load, until no background thread runs the app's code
	 * (twice in a row) and the main looper has shown what they handed on. The app's code lies in the
	 * subpackages of com.solnefen; Start and the tests lie in com.solnefen itself.
	 */
	protected static void settled() throws Exception {
		int[] quiet = { 0 };
		waitFor(() -> {
			boolean busy = Thread.getAllStackTraces().entrySet().stream()
					.anyMatch(t -> t.getKey() != Thread.currentThread() && Arrays.stream(t.getValue())
							.anyMatch(f -> f.getClassName().matches("com\\.solnefen\\.\\w+\\..+") && !f.getClassName().startsWith("com.solnefen.standin.")));
			quiet[0] = busy ? 0 : quiet[0] + 1;
			return quiet[0] == 2;
		});
	}
}
