/*
 * Tests a partner app's payment launch: an intent carrying a partner id, an amount and customer
 * extras starts PartnerLaunch, which passes through the splash screen and the dashboard to the
 * payment types screen. When the flow ends, the app starts an activity aimed back at the partner.
 * The tests deliver that intent to PartnerLaunch with newIntent and then read the result
 * PartnerLaunch set, plus the partner name kept in preferences. The partner controller field holds
 * the most recent launch, so later assertions read whichever launch ran last.
 */
package com.solnefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solnefen.partenerLaunch.PartnerLaunch;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.payment.NewPayementMode;
import com.solnefen.standin.Store;
import com.solnefen.util.SplashActivity;
import com.solnefen.views.Dashboard;
import com.solnefen.views.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** A partner app opens the app for a payment and gets its result back. */
public class PartnerTest extends AppTest {

	/**
	 * Replaced on each paymentTypes call; after the second launch in the cancel test it refers to
	 * that new launch.
	 */
	private ActivityController<PartnerLaunch> partner;

	/** The partner app asks for a payment of $12.50 for a customer; the app goes on to the payment types. */
	private Activity paymentTypes() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		return paymentTypes("12.50");
	}

	/** The signed-in app gets the partner's payment of that amount. */
	private Activity paymentTypes(String amount) throws Exception {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), PartnerLaunch.class);
		launch.putExtra("pid", "doforms");
		launch.putExtra("Amount", amount);
		launch.putExtra("customerName", "Ada Field");
		launch.putExtra("productName", "Garden visit");
		// setup creates, starts and resumes PartnerLaunch, which starts the splash screen straight
		// away.
		partner = Robolectric.buildActivity(PartnerLaunch.class, launch).setup();
		final Activity splash = next(partner.get());
		assertEquals(SplashActivity.class, splash.getClass());
		// the splash screen waits, two seconds at a time, for the partner's configuration
		waitFor(() -> {
			// Each waitFor attempt moves the main looper's clock ahead two seconds so the splash
			// screen's delayed work runs, and stops once the splash screen has started an
			// activity.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
			return Shadows.shadowOf(splash).peekNextStartedActivity() != null;
		});
		Activity dashboard = next(splash);
		assertEquals(Dashboard.class, dashboard.getClass());
		dashboard.findViewById(R.id.dashboard_sale).performClick();
		Activity mode = next(dashboard);
		assertEquals(NewPayementMode.class, mode.getClass());
		return mode;
	}

	@Test
	public void aPartnersCashPaymentReturnsItsResultAndTransactionId() throws Exception {
		Activity mode = paymentTypes();
		// the partner's configuration offers no invoice
		assertEquals(View.GONE, mode.findViewById(R.id.invoice_type).getVisibility());
		SaleTest.tap(mode, R.id.cash_type);
		Activity review = next(mode);
		SaleTest.tap(review, R.id.nxt_btn);
		final Activity done = next(review);
		// The finished screen reports back by starting an activity, so waiting for it means the
		// result is ready.
		waitFor(() -> Shadows.shadowOf(done).peekNextStartedActivity() != null);
		Intent result = Shadows.shadowOf(done).getNextStartedActivity();
		// Delivering that intent is what makes PartnerLaunch set its result.
		partner.newIntent(result);
		ShadowActivity shadow = Shadows.shadowOf(partner.get());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Store.Transaction sale = SaleTest.lastSale();
		// The amount comes back as a string; it is parsed and compared with a zero tolerance.
		assertEquals(12.50, Double.parseDouble(shadow.getResultIntent().getStringExtra("amount")), 0);
		// Result 0 marks a completed payment, while the cancel test expects 2.
		assertEquals(0, shadow.getResultIntent().getIntExtra("result", -1));
		// The transaction id returned to the partner is the chargeId of the last sale the server
		// stored.
		assertEquals(sale.chargeId, shadow.getResultIntent().getStringExtra("trxid"));
		assertEquals("12.50", sale.amount);
		assertPartnerSettingsReset();
	}

	@Test
	public void aCancelledPartnerPaymentReturnsItsCancelledResultAndTheNextIsCheckedAgainstTheLimits() throws Exception {
		Activity mode = paymentTypes();
		// Waits until the limits request has been made before backing out.
		waitFor(new FlintPreferenceManager(mode)::isLimitAPIcalled);
		mode.onBackPressed();
		// Backing out starts the intent aimed at the partner, and delivering it produces the
		// cancelled result.
		partner.newIntent(Shadows.shadowOf(mode).getNextStartedActivity());
		ShadowActivity shadow = Shadows.shadowOf(partner.get());
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertEquals(2, shadow.getResultIntent().getIntExtra("result", -1));
		assertPartnerSettingsReset();

		// the partner's next payment is over the typed card limit
		final Activity next = paymentTypes("262.40");
		SaleTest.tap(next, R.id.typeview);
		waitFor(() -> next.findViewById(R.id.exceed_Limit_parentLay).isShown());
		assertEquals("The typed card limit is $250.00 per transaction.", SaleTest.text(next, R.id.exceedLimitText));
	}

	private void assertPartnerSettingsReset() {
		// After a partner flow ends, the stored partner name reads "Nil".
		assertEquals("Nil", new FlintPreferenceManager(partner.get()).getPartnerName());
	}
}
