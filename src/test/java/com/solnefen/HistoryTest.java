package com.solnefen;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.newtransactionhistory.TransactionHistory;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.views.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The history screen: transactions, invoices and online orders (step 7). */
public class HistoryTest extends AppTest {

	private static long serial = System.nanoTime();

	/** A transaction of the café, made on the stand-in: 10 card, 20 cash, 30 check. */
	private static Store.Transaction transaction(String paymentType, String amount, long created) {
		Store s = StandInServer.store();
		synchronized (s) {
			Store.Transaction t = new Store.Transaction();
			t.key = "hist" + (++serial);
			t.chargeId = "UT" + serial;
			t.created = created;
			t.paymentType = paymentType;
			t.amount = amount;
			t.taxAmount = "0.00";
			t.tipAmount = "0.00";
			t.memo = "";
			t.cardType = paymentType.equals("10") ? "Visa" : "";
			t.cardLast4 = paymentType.equals("10") ? "4242" : "";
			t.authCode = paymentType.equals("10") ? "A1B2C3" : "";
			t.gatewayResponse = "APPROVED";
			t.net = amount;
			t.firstName = "Maya";
			t.lastName = "Lindqvist";
			t.state = Store.STATE_APPROVED;
			s.account(OWNER).merchant.transactions.add(t);
			return t;
		}
	}

	private static Activity history(String email, String password) throws Exception {
		Activity dashboard = signIn(email, password);
		dashboard.findViewById(R.id.dashboard_history).performClick();
		Activity history = next(dashboard);
		assertEquals(TransactionHistory.class, history.getClass());
		return history;
	}

	/** Noon minus two hours per step, daysAgo days back, in the device's zone. */
	private static long at(int daysAgo, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	/** Each row as the list shows it: "amount|day header (empty when hidden)|icon". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String header = row.findViewById(R.id.header_lay).getVisibility() == View.VISIBLE
					? ((TextView) row.findViewById(R.id.header_text)).getText().toString() : "";
			int icon = Shadows.shadowOf(row.findViewById(R.id.transaction_history_card_type_id).getBackground())
					.getCreatedFromResId();
			out.add(((TextView) row.findViewById(R.id.transaction_history_amount)).getText() + "|" + header + "|" + icon);
		}
		return out;
	}

	@Test
	public void transactionsListByDayNewestFirstAndLoadMore() throws Exception {
		// 31 older than anything else: two a day (10:00, 12:00), card, cash and check in turn
		String[] types = { "10", "20", "30" };
		int[] icons = { R.drawable.visa_active, R.drawable.cash_active, R.drawable.check_active };
		for (int i = 0; i < 31; i++) {
			transaction(types[i % 3], "7" + (10 + i) + ".25", at(400 - i / 2, 10 + 2 * (i % 2)));
		}
		Activity history = history(OWNER, OWNER_PASSWORD);
		final ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		waitFor(() -> rows(list).size() > 0);
		List<String> rows = rows(list);
		// a full page, then the footer to load more; the oldest of the 31 is not on it
		assertEquals(30, rows.size());
		View footer = list.getAdapter().getView(30, null, list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		SimpleDateFormat day = new SimpleDateFormat("EEEE, MMM dd, yyyy");
		int first = rows.indexOf("740.25|" + day.format(new Date(at(385, 10))) + "|" + icons[30 % 3]);
		assertTrue(rows.toString(), first >= 0);
		for (int i = 30, r = first; r < rows.size(); i--, r++) {
			String header = i % 2 == 1 || r == first ? day.format(new Date(at(400 - i / 2, 10))) : "";
			assertEquals("7" + (10 + i) + ".25|" + header + "|" + icons[i % 3], rows.get(r));
		}
		assertTrue(!rows.toString().contains("710.25"));

		footer.findViewById(R.id.history_load_more).performClick();
		waitFor(() -> rows(list).size() > 30);
		rows = rows(list);
		assertEquals("711.25|" + day.format(new Date(at(400, 10))) + "|" + icons[1], rows.get(rows.size() - 2));
		assertEquals("710.25||" + icons[0], rows.get(rows.size() - 1));
		assertEquals(View.GONE, list.getAdapter().getView(rows.size(), null, list).getVisibility());
	}
}
