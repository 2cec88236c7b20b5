/*
 * Checks that events recorded in the server's store reach a signed-in device through
 * EventPollingService. Each test changes StandInServer's store directly, runs one polling pass
 * with poll(), then waits for the app's preferences or screens to show the event. The history
 * screen is opened first because it is the screen expected to have started the service that poll()
 * picks up. Each test puts the store back in a finally block, so later tests see the original
 * merchant, staff account and event list.
 */
package com.solnefen;

import android.app.Activity;
import android.content.Intent;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.util.EventPollingService;
import com.solnefen.views.R;
import com.solnefen.welcome.SignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class EventPollingTest extends AppTest {

	/**
	 * A staff account of the owner's merchant; OWNER and its password come from AppTest.
	 */
	private static final String STAFF = "staff@harborcafe.example", STAFF_PASSWORD = "Harbor#Staff1";

	/** The staff user, signed in, on a screen of the app (the history). */
	private static Activity staffOnHistory() throws Exception {
		Activity dashboard = signIn(STAFF, STAFF_PASSWORD);
		dashboard.findViewById(R.id.dashboard_history).performClick();
		// poll() relies on this screen having started the polling service when it opened.
		return next(dashboard);
	}

	/** The polling that the screen started runs (the device runs the app's services). */
	private static void poll() {
		// Robolectric records started services instead of running them, and this call takes the
		// oldest record not yet taken, so each poll() consumes one start.
		Intent polling = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no polling started", polling);
		assertEquals(EventPollingService.class.getName(), polling.getComponent().getClassName());
		// handleIntent runs the service's work at once on the test thread, which makes it exactly
		// one polling pass.
		Robolectric.buildIntentService(EventPollingService.class, polling).handleIntent();
	}

	@Test
	public void anOwnersTaxRateChangeReachesASignedInStaffUser() throws Exception {
		Activity history = staffOnHistory();
		final FlintPreferenceManager fm = new FlintPreferenceManager(history);
		Store store = StandInServer.store();
		Store.Merchant cafe = store.account(OWNER).merchant;
		String rate = cafe.taxPercent;
		try {
			// the owner changes the rate on another device
			synchronized (store) {
				cafe.taxPercent = "9.75";
				store.recordEvent(cafe, "TAX_RATE_CHANGED", store.account(OWNER).key, null);
			}
			poll();
			// Nothing in the test calls the app's tax code, so the rate can reach the preferences
			// only through the polled event.
			waitFor(() -> "9.75".equals(fm.getTaxRate()));
		} finally {
			cafe.taxPercent = rate;
		}
	}

	@Test
	public void aRemovedStaffUserIsSignedOut() throws Exception {
		Activity history = staffOnHistory();
		Store store = StandInServer.store();
		Store.Account staff = store.account(STAFF);
		try {
			store.removeStaff(STAFF);
			poll();
			waitFor(() -> Shadows.shadowOf(history).peekNextStartedActivity() != null);
			assertEquals(SignIn.class, next(history).getClass());
			assertFalse(new FlintPreferenceManager(history).getSignInFlag());
		} finally {
			synchronized (store) {
				staff.removed = false;
				// Only this account's STAFF_REMOVED event is dropped, so events other tests depend
				// on stay.
				store.events.removeIf(e -> staff.key.equals(e.targetAccountKey) && "STAFF_REMOVED".equals(e.eventId));
			}
		}
	}

	@Test
	public void aMerchantsFirstOnlineOrderIsNoted() throws Exception {
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		dashboard.findViewById(R.id.dashboard_history).performClick();
		final FlintPreferenceManager fm = new FlintPreferenceManager(next(dashboard));
		// The flag must start false, or the wait below would prove nothing about the poll.
		assertFalse(fm.getFirstOnlineOrderStatus());
		Store store = StandInServer.store();
		Store.Merchant cafe = store.account(OWNER).merchant;
		List<Store.Order> orders = new ArrayList<Store.Order>(cafe.orders);
		try {
			// a customer places the café's first online order
			synchronized (store) {
				// The finally block removes FIRST_ONLINE_ORDER_PLACED events, so the order placed
				// below on an emptied list is expected to record one.
				cafe.orders.clear();
			}
			store.placeOnlineOrder(cafe.key, "Hana Sato", "orders@example.com", "4155550123",
					new String[] { "Espresso", "3.00", "1" });
			poll();
			waitFor(fm::getFirstOnlineOrderStatus);
		} finally {
			synchronized (store) {
				cafe.orders.clear();
				cafe.orders.addAll(orders);
				store.events.removeIf(e -> "FIRST_ONLINE_ORDER_PLACED".equals(e.eventId));
			}
		}
	}
}
