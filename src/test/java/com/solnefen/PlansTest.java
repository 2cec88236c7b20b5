/*
 * Tests the paywall for the bakery account: the trial-complete dialog, the plans pages, card entry
 * on the payment screen, and the screens shown past the free plan's limits. The tests set the
 * merchant's subscription status and level, and fill clients and invoices up to the free limits,
 * directly in the shared store under its lock. Setup resets the app and marks the trial as ended;
 * teardown removes the added clients and invoices and restores that state. The helpers reach Plans
 * through the trial dialog, find a page's view by fragment class, pick and confirm a plan slot,
 * and type on the payment screen's keypad.
 */
package com.solnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnefen.client.AddClient;
import com.solnefen.paywall.AnnualFragment;
import com.solnefen.paywall.ClientLimitPaywall;
import com.solnefen.paywall.InvoiceLimitPaywall;
import com.solnefen.paywall.MonthlyFragment;
import com.solnefen.paywall.PaymentInfo;
import com.solnefen.paywall.Plans;
import com.solnefen.paywall.TrailPeriodComplete;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.views.Dashboard;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlansTest extends AppTest {

	/**
	 * Reuses ClientsTest's seeded bakery account.
	 */
	static final String BAKERY = ClientsTest.BAKERY, BAKERY_PASSWORD = ClientsTest.BAKERY_PASSWORD;
	/**
	 * Index i gives the title view of plan slot i on a page; choose uses it to find the row to
	 * tap.
	 */
	static final int[] TITLES = { R.id.item1_tittle, R.id.item2_tittle, R.id.item3_tittle };
	/**
	 * The cost view of each slot, indexed the same way as TITLES.
	 */
	static final int[] COSTS = { R.id.item1_cost, R.id.item2_cost, R.id.item3_cost };

	@Before
	public void bakeryTrialHasEnded() throws Exception {
		ClientsTest.freshApp();
		// The flag is static, so it is cleared here; otherwise one test that sets it would make
		// Plans finish on resume in later tests.
		FlintApplication.gotoDashboard = false;
		// Every test starts with the trial ended and level 0.
		plan(Store.SUB_TRIAL_ENDED, 0);
	}

	@After
	public void bakeryAsSeeded() {
		ClientsTest.removeTestClients();
		Store store = StandInServer.store();
		synchronized (store) {
			// Only invoices named "Limit Test" are removed, which are the ones fillToTheLimits
			// adds.
			bakery().invoices.removeIf(i -> "Limit Test".equals(i.name));
		}
		// Restored because the tests change the merchant's plan in the shared store.
		plan(Store.SUB_TRIAL_ENDED, 0);
	}

	@Test
	public void afterTheTrialTheDashboardOffersThePlansOrTheFreePlan() throws Exception {
		Activity dashboard = signIn(BAKERY, BAKERY_PASSWORD);
		Dialog trial = ShadowDialog.getLatestDialog();
		assertTrue(trial instanceof TrailPeriodComplete);
		assertTrue(trial.isShowing());
		trial.findViewById(R.id.paywall_view_plan).performClick();
		waitFor(() -> Shadows.shadowOf(dashboard).peekNextStartedActivity() != null);
		assertEquals(Plans.class, next(dashboard).getClass());
		// Opening the plans screen dismisses the dialog.
		assertFalse(trial.isShowing());

		// back on the dashboard
		Activity again = Robolectric.buildActivity(Dashboard.class).setup().get();
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.paywall_continue_free_plan).performClick();
		// Both conditions are awaited: the dialog has gone and the plan-change toast is showing.
		waitFor(() -> !second.isShowing() && again.findViewById(R.id.CustomToastLayoutRoot).getVisibility() == View.VISIBLE);
		assertEquals("Your subscription plan has changed to \nBASIC", ClientsTest.text(again, R.id.toast_text));
		assertEquals(Store.SUB_ACTIVE, bakery().subscriptionStatus);
		assertEquals(0, bakery().subscriptionLevel);
	}

	@Test
	public void thePlansScreenShowsTheServersPlansAndActivatesTheChosenOne() throws Exception {
		Activity plans = plans();
		// Both pages are already attached, so their views are read straight from their fragments.
		View monthly = page(plans, MonthlyFragment.class), yearly = page(plans, AnnualFragment.class);
		String[] names = { "basic", "pro", "enterprise" };
		String[] monthlyCosts = { "0.00", "9.99", "29.99" }, yearlyCosts = { "0.00", "99.00", "299.00" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) monthly.findViewById(TITLES[i])).getText().toString());
			assertEquals(monthlyCosts[i], ((TextView) monthly.findViewById(COSTS[i])).getText().toString());
			assertEquals(names[i], ((TextView) yearly.findViewById(TITLES[i])).getText().toString());
			assertEquals(yearlyCosts[i], ((TextView) yearly.findViewById(COSTS[i])).getText().toString());
		}

		// a paid plan goes on to the card
		choose(monthly, 1);
		Intent payment = Shadows.shadowOf(plans).getNextStartedActivity();
		assertEquals(PaymentInfo.class.getName(), payment.getComponent().getClassName());
		assertEquals("flint-pro-monthly", payment.getStringExtra("planName"));
		assertEquals("9.99", payment.getStringExtra("amount"));

		// the free plan is activated at once
		((ViewPager) plans.findViewById(R.id.plans_pager)).setCurrentItem(1);
		// Slot 0 costs 0.00, so confirming it activates the plan with no payment, returns to the
		// Dashboard and closes Plans.
		choose(yearly, 0);
		waitFor(() -> Shadows.shadowOf(plans).peekNextStartedActivity() != null);
		assertEquals(Dashboard.class.getName(), Shadows.shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
		assertTrue(plans.isFinishing());
		assertEquals(Store.SUB_ACTIVE, bakery().subscriptionStatus);
		assertEquals(0, bakery().subscriptionLevel);
	}

	@Test
	public void afterAPaymentThePlansScreenClosesOnReturn() throws Exception {
		ActivityController<Plans> plans =
				Robolectric.buildActivity(Plans.class).setup();
		FlintApplication.gotoDashboard = true; // as PaymentInfo sets it when a payment goes through
		// Pausing and then resuming runs the check that finishes Plans once the flag is set.
		plans.pause().resume();
		assertTrue(plans.get().isFinishing());
	}

	@Test
	public void aRefusedCardPaymentShowsTheFailureBanner() throws Exception {
		Activity plans = plans();
		// Slot 2 on the annual page is enterprise at 299.00.
		choose(page(plans, AnnualFragment.class), 2);
		Activity payment = next(plans);
		assertEquals("$299.00", ClientsTest.text(payment, R.id.plan_amount));
		keys(payment, "4111111111111111");
		// The card type icon appears once the number is recognised.
		assertEquals(View.VISIBLE, payment.findViewById(R.id.card_type).getVisibility());
		// Typed in one run because the keypad moves on from field to field: expiry 1230 as MMYY,
		// security code 123, zip code 94111.
		keys(payment, "1230" + "123" + "94111");
		Button next = (Button) payment.findViewById(R.id.nextBtn);
		assertTrue(next.isEnabled());
		next.performClick();
		View banner = payment.findViewById(R.id.CustomToastLayoutRoot);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(payment.getString(R.string.paywall_payment_fails), ClientsTest.text(payment, R.id.toast_text));
		assertFalse(payment.isFinishing());
		// A refused card leaves the subscription as trial ended and the payment screen open.
		assertEquals(Store.SUB_TRIAL_ENDED, bakery().subscriptionStatus);
	}

	@Test
	public void eachCardFieldIsRefusedWhenInvalid() throws Exception {
		// Starts PaymentInfo directly with the extras that Plans would send, skipping sign-in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentInfo.class);
		intent.putExtra("title", "Monthly Premium");
		intent.putExtra("amount", "9.99");
		intent.putExtra("duration", "Monthly");
		intent.putExtra("planName", "flint-pro-monthly");
		Activity payment = start(intent);
		Button next = (Button) payment.findViewById(R.id.nextBtn);
		TextView cardError = (TextView) payment.findViewById(R.id.invalid_card_no_text);

		keys(payment, "4111111111111112"); // fails the Luhn check
		assertEquals(View.VISIBLE, cardError.getVisibility());
		assertEquals("Invalid Card Number", cardError.getText().toString());
		// Twenty deletes clear the number field completely, which is more than its sixteen digits.
		keys(payment, "<<<<<<<<<<<<<<<<<<<<");
		keys(payment, "3530111333300000"); // a valid JCB number, a card type not taken
		assertEquals("Card Not Supported", cardError.getText().toString());
		// Focus is put back on the card number field so the deletes and the new number reach it.
		payment.findViewById(R.id.credit_card_no_editext).requestFocus();
		keys(payment, "<<<<<<<<<<<<<<<<<<<<");
		keys(payment, "5555555555554444");
		// An accepted number hides the error with INVISIBLE.
		assertEquals(View.INVISIBLE, cardError.getVisibility());

		// Expiry is typed as MMYY, and red text marks it as refused.
		keys(payment, "0120"); // expired
		assertEquals(Color.RED, ((TextView) payment.findViewById(R.id.expiration_dte_editext)).getCurrentTextColor());
		keys(payment, "<<<<1399"); // no month 13
		assertEquals(Color.RED, ((TextView) payment.findViewById(R.id.expiration_dte_editext)).getCurrentTextColor());
		// Four deletes clear the expiry before a valid one is typed.
		keys(payment, "<<<<1230");
		// Types the security code, then four of the five zip code digits.
		keys(payment, "123" + "9411");
		assertFalse(next.isEnabled()); // four digits are no zip code
		keys(payment, "1");
		assertTrue(next.isEnabled());
		payment.findViewById(R.id.security_code_editext).requestFocus();
		keys(payment, "<");
		// One delete in the security code field takes it to two digits, and Next turns off again.
		assertFalse(next.isEnabled()); // two digits are no security code
	}

	@Test
	public void pastTheFreePlansLimitsClientsAndInvoicesOpenTheLimitScreens() throws Exception {
		plan(Store.SUB_ACTIVE, 0);
		fillToTheLimits();
		Activity dashboard = signIn(BAKERY, BAKERY_PASSWORD);
		// Waits for sign-in to record the invoice paywall flag before the Invoice button is
		// tapped.
		waitFor(() -> new FlintPreferenceManager(dashboard).getInvoicePaywallStatus());
		dashboard.findViewById(R.id.dashboard_invoice).performClick();
		Activity invoiceLimit = next(dashboard);
		assertEquals(InvoiceLimitPaywall.class, invoiceLimit.getClass());
		// Continuing on the free plan only closes the limit screen.
		invoiceLimit.findViewById(R.id.paywall_continue_free).performClick();
		assertTrue(invoiceLimit.isFinishing());

		Activity list = ClientsTest.clients(dashboard);
		ClientsTest.list(list);
		ClientsTest.bar(list, R.id.addclient).performClick();
		Activity clientLimit = next(list);
		assertEquals(ClientLimitPaywall.class, clientLimit.getClass());
		// Upgrading opens Plans and closes the limit screen.
		clientLimit.findViewById(R.id.paywall_upgrade).performClick();
		waitFor(() -> Shadows.shadowOf(clientLimit).peekNextStartedActivity() != null);
		assertEquals(Plans.class, next(clientLimit).getClass());
		assertTrue(clientLimit.isFinishing());
	}

	@Test
	public void aPaidMerchantIsNotHeldAtTheLimits() throws Exception {
		// Any nonzero level with active status counts as paid here, so the same full counts must
		// not block adding a client.
		plan(Store.SUB_ACTIVE, 10); // paid, set by the test alone
		fillToTheLimits();
		Activity dashboard = signIn(BAKERY, BAKERY_PASSWORD);
		assertFalse(ShadowDialog.getLatestDialog() instanceof TrailPeriodComplete);
		Activity list = ClientsTest.clients(dashboard);
		ClientsTest.list(list);
		ClientsTest.bar(list, R.id.addclient).performClick();
		assertEquals(AddClient.class.getName(),
				Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** The plans screen, reached from the trial-complete dialog. */
	static Activity plans() throws Exception {
		Activity dashboard = signIn(BAKERY, BAKERY_PASSWORD);
		// This relies on the trial-ended state from @Before, so the latest dialog is the trial
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.paywall_view_plan).performClick();
		waitFor(() -> Shadows.shadowOf(dashboard).peekNextStartedActivity() != null);
		return next(dashboard);
	}

	static View page(Activity plans, Class<? extends Fragment> page) {
		// Searches the attached fragments for the first instance of the class and returns its
		// view; the test fails if there is none.
		for (Fragment f : ((FragmentActivity) plans).getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + page);
	}

	/** Taps the plan in that slot of the page and confirms. */
	static void choose(View page, int slot) {
		((View) page.findViewById(TITLES[slot]).getParent().getParent()).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that confirming posted, such as starting the next
		// screen.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types on the screen's keypad; "<" deletes. */
	static void keys(Activity payment, String keys) {
		// Indexed by digit: key11 types 0, key1 to key9 type 1 to 9, and key12 deletes, so only
		// digits and "<" can be typed.
		int[] ids = { R.id.key11, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9 };
		for (char k : keys.toCharArray()) {
			payment.findViewById(k == '<' ? R.id.key12 : ids[k - '0']).performClick();
		}
	}

	static Store.Merchant bakery() {
		// The bakery's merchant record in the shared store, which the tests change directly.
		return StandInServer.store().account(BAKERY).merchant;
	}

	/**
	 * Status and level are written together under the store's lock.
	 */
	static void plan(int status, int level) {
		Store store = StandInServer.store();
		synchronized (store) {
			bakery().subscriptionStatus = status;
			bakery().subscriptionLevel = level;
		}
	}

	/** The free plan's number of clients, and of invoices this month. */
	static void fillToTheLimits() {
		Store store = StandInServer.store();
		// Starts at the current client count, so only the shortfall up to freeClients is added,
		// each client named by a letter from its index.
		for (int i = bakery().clients.size(); i < store.limits.freeClients; i++) {
			ClientsTest.serverClient(BAKERY, "Limit Client " + (char) ('A' + i), "limit" + i + ClientsTest.DOMAIN);
		}
		synchronized (store) {
			// Adds a full month's allowance of invoices whatever the account already has, each one
			// created now so it counts in the current month.
			for (int i = 0; i < store.limits.freeInvoicesPerMonth; i++) {
				Store.Invoice invoice = new Store.Invoice();
				invoice.key = "test" + System.nanoTime();
				invoice.name = "Limit Test";
				invoice.total = "1.00";
				invoice.created = System.currentTimeMillis();
				bakery().invoices.add(invoice);
			}
		}
	}
}
