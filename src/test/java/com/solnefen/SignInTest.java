/*
 * Checks the sign-in screen through AppTest's helpers. Good credentials reach the Dashboard, keep
 * a credential file and show a weekly chart whose seven bars add up to the displayed weekly total.
 * A wrong password or an empty email keeps the user on SignIn with a dialog message. A kept
 * sign-in skips the form only while the stay-logged-in preference is on.
 */
package com.solnefen;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.solnefen.views.Dashboard;
import com.solnefen.views.R;
import com.solnefen.welcome.SignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

	@Test
	public void goodCredentialsReachTheDashboardWithTheServersFigures() throws Exception {
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		assertEquals(Dashboard.class, dashboard.getClass());
		// the sign-in is kept for the next one in the app's own storage
		assertTrue(new File(dashboard.getFilesDir(), "credential").exists());
		final BarChart chart = (BarChart) dashboard.findViewById(R.id.chart);
		final TextView weekTotal = (TextView) dashboard.findViewById(R.id.weekly_sale_total);
		// The weekly total is filled in only once the dashboard's data arrives, so the chart is
		// read after it appears.
		waitFor(() -> weekTotal.getText().length() > 0);
		// the seed has sales this week; the bars add up to the week's total from the server
		float sum = 0;
		// One bar per day, indexes 0 to 6; the chart stub's getDataSetByIndex accepts only index
		// 0.
		for (int day = 0; day < 7; day++) {
			sum += chart.getData().getDataSetByIndex(0).getEntryForIndex(day).getY();
		}
		assertTrue(sum > 0);
		// String.format uses the default locale, so a sum of 12.5 is expected as $12.50 only where
		// the decimal separator is a dot.
		assertEquals(weekTotal.getText().toString(), "$" + String.format("%.2f", sum));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnSignIn() throws Exception {
		Activity screen = signIn(OWNER, "wrong");
		assertEquals(SignIn.class, screen.getClass());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message);
		assertTrue(message.getText().toString().contains("could not be found"));
	}

	@Test
	public void emptyEmailIsRefused() throws Exception {
		SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		((EditText) signIn.findViewById(R.id.sign_in_email)).setText("");
		signIn.findViewById(R.id.sign_in_button).performClick();
		// Null means the click started no activity.
		assertNull(Shadows.shadowOf(signIn).getNextStartedActivity());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message);
		assertEquals(signIn.getString(R.string.sign_in_empty_email), message.getText().toString());
	}

	@Test
	public void aSignedInUserGoesStraightOnOnlyWhileStayingLoggedIn() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		SignIn again = Robolectric.buildActivity(SignIn.class).setup().get();
		// With the kept sign-in, a fresh SignIn forwards straight to the Dashboard as soon as it
		// is set up.
		assertEquals(Dashboard.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// With stay-logged-in off, the next SignIn stays on its form, with the email field already
		// holding the owner's email.
		new com.solnefen.preference.FlintPreferenceManager(again).setStayLoggedIn(false);
		SignIn form = Robolectric.buildActivity(SignIn.class).setup().get();
		assertNull(Shadows.shadowOf(form).getNextStartedActivity());
		assertEquals(OWNER, ((EditText) form.findViewById(R.id.sign_in_email)).getText().toString());
	}
}
