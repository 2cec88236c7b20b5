/*
 * Tests the history screen's three tabs, transactions, invoices and online orders, against records
 * inserted straight into StandInServer's store. The helpers build store records under the store's
 * lock, sign in, open the history screen and read rows through the adapter's getView, so values
 * are checked as the list would show them. Records are never removed afterwards, so each test
 * finds its own by an amount or customer name used nowhere else in the file. Detail screens open
 * by clicking a row and taking the next activity; refunds, receipts, voiding and order
 * cancellation are checked both on screen and in the store.
 */
package com.solnefen;

import android.app.Activity;
import android.os.AsyncTask;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.newtransactionhistory.TransactionHistory;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.util.FlintApiService;
import com.solnefen.views.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The history screen: transactions, invoices and online orders. */
public class HistoryTest extends AppTest {

	/**
	 * A staff user who, as the refund tests show, cannot refund unless allowRefunds is set.
	 */
	private static final String STAFF = "staff@harborcafe.example", STAFF_PASSWORD = "Harbor#Staff1";
	/**
	 * Seeded from nanoTime so keys differ between runs; it is incremented before each use, so keys
	 * within a run never repeat.
	 */
	private static long serial = System.nanoTime();

	/** A transaction of the café, made on the stand-in: 10 card, 20 cash, 30 check. */
	private static Store.Transaction transaction(String paymentType, String amount, long created) {
		Store s = StandInServer.store();
		synchronized (s) {
			Store.Transaction t = new Store.Transaction();
			// Key and charge id share the same serial value, e.g. hist42 and UT42.
			t.key = "hist" + (++serial);
			t.chargeId = "UT" + serial;
			t.created = created;
			t.paymentType = paymentType;
			t.amount = amount;
			t.taxAmount = "0.00";
			t.tipAmount = "0.00";
			t.memo = "";
			// Card fields are filled only for type 10, so cash and check rows get no card data.
			t.cardType = paymentType.equals("10") ? "Visa" : "";
			t.cardLast4 = paymentType.equals("10") ? "4242" : "";
			t.authCode = paymentType.equals("10") ? "A1B2C3" : "";
			t.gatewayResponse = "APPROVED";
			// Net equals the amount because no fee is set here; tests that show a fee set fee and
			// net themselves.
			t.net = amount;
			t.firstName = "Maya";
			t.lastName = "Lindqvist";
			t.state = Store.STATE_APPROVED;
			// Added to the owner's merchant, which the staff account also sees.
			s.account(OWNER).merchant.transactions.add(t);
			return t;
		}
	}

	private static Activity history(String email, String password) throws Exception {
		return history(signIn(email, password));
	}

	private static Activity history(Activity dashboard) throws Exception {
		dashboard.findViewById(R.id.dashboard_history).performClick();
		Activity history = next(dashboard);
		assertEquals(TransactionHistory.class, history.getClass());
		return history;
	}

	/** That hour, daysAgo days back, in the device's zone. */
	private static long at(int daysAgo, int hour) {
		// The hour is set before the days are subtracted and adding days keeps the local hour, so
		// at(400, 10) is 10:00 four hundred days back; seconds and milliseconds are left as they
		// are, so only day and hour are stable between calls.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	/** Each row as the list shows it: "amount|day header (empty when hidden)|icon". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// The load-more footer is counted by the adapter but is not a transaction, so it is left
		// out.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String header = row.findViewById(R.id.header_lay).getVisibility() == View.VISIBLE
					? ((TextView) row.findViewById(R.id.header_text)).getText().toString() : "";
			// getCreatedFromResId yields the drawable's resource id, so icons compare as plain
			// ints.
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
			// i runs 0..30: amounts 710.25 (i=0) to 740.25 (i=30); day 400 - i/2, so i=0 and 1
			// fall on day 400 and i=30 alone on day 385; even i at 10:00, odd i at 12:00; type and
			// icon cycle with i % 3.
			transaction(types[i % 3], "7" + (10 + i) + ".25", at(400 - i / 2, 10 + 2 * (i % 2)));
		}
		Activity history = history(OWNER, OWNER_PASSWORD);
		final ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		// a full page, then the footer to load more; the oldest of the 31 is not on it
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Waiting for the footer marks the first page as loaded.
		waitFor(() -> footer.getVisibility() == View.VISIBLE);
		List<String> rows = rows(list);
		// The page holds 30 rows; transactions newer than these come first, so the oldest of the
		// 31 fall off the end.
		assertEquals(30, rows.size());
		SimpleDateFormat day = new SimpleDateFormat("EEEE, MMM dd, yyyy");
		// 740.25 is i=30, the newest of the 31: 10:00 on day 385 with icon 30 % 3 = 0, the card.
		int first = rows.indexOf("740.25|" + day.format(new Date(at(385, 10))) + "|" + icons[30 % 3]);
		assertTrue(rows.toString(), first >= 0);
		for (int i = 30, r = first; r < rows.size(); i--, r++) {
			// In each day the 12:00 row (odd i) is newer, comes first and carries the day header,
			// and the 10:00 row shows none; i=30 has no 12:00 partner, so it carries the header as
			// the first row, hence r == first.
			String header = i % 2 == 1 || r == first ? day.format(new Date(at(400 - i / 2, 10))) : "";
			assertEquals("7" + (10 + i) + ".25|" + header + "|" + icons[i % 3], rows.get(r));
		}
		// 710.25 is i=0, the oldest, which must wait for load more.
		assertTrue(!rows.toString().contains("710.25"));

		footer.findViewById(R.id.history_load_more).performClick();
		waitFor(() -> rows(list).toString().contains("710.25|"));
		rows = rows(list);
		// After loading more the list ends with i=1 (711.25 at 12:00, day-400 header, cash icon)
		// then i=0 (710.25 at 10:00, no header, card icon).
		assertEquals("711.25|" + day.format(new Date(at(400, 10))) + "|" + icons[1], rows.get(rows.size() - 2));
		assertEquals("710.25||" + icons[0], rows.get(rows.size() - 1));
	}

	/** Opens the row whose amount reads so. */
	private static Activity open(Activity history, ListView list, String amount) throws Exception {
		// The amount is matched as displayed, e.g. with a thousands separator, and the footer is
		// skipped as in rows().
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.transaction_history_amount)).getText().toString().equals(amount)) {
				row.performClick();
				return next(history);
			}
		}
		// The failure lists all rows to show what was displayed instead.
		throw new AssertionError("no row " + amount + " in " + rows(list));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Store.LineItem item(String name, String price, String quantity, String tax, String total) {
		Store.LineItem li = new Store.LineItem();
		li.itemName = name;
		li.price = price;
		li.quantity = quantity;
		li.taxAmount = tax;
		li.total = total;
		return li;
	}

	@Test
	public void transactionDetailShowsItsFiguresItemsCardAndContacts() throws Exception {
		Store.Transaction t = transaction("10", "1213.97", System.currentTimeMillis());
		t.cardType = "MasterCard";
		t.cardLast4 = "5454";
		t.tipAmount = "2.00";
		// Net is amount minus fee: 1213.97 - 33.53 = 1180.44.
		t.fee = "33.53";
		t.net = "1180.44";
		t.consumerContact = "priya.raman@example.com";
		t.consumerContactSms = "4155550188";
		t.items.add(item("Catering tray", "600.00", "2", "0.72", "1200.72"));
		t.items.add(item("Blueberry Muffin", "2.75", "4", "0.50", "11.25"));
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		// The list shows the amount with a thousands separator.
		waitFor(() -> rows(list).toString().contains("1,213.97"));
		Activity detail = open(history, list, "1,213.97");

		assertEquals("$1,213.97", text(detail, R.id.trs_dueAmount));
		// transaction() leaves taxAmount at 0.00; $1.22 is the items' tax, 0.72 + 0.50.
		assertEquals("$1.22", text(detail, R.id.trs_taxfee));
		assertEquals("$2.00", text(detail, R.id.trs_tipfee));
		assertEquals("$33.53", text(detail, R.id.trs_transactionfee));
		assertEquals("$1,180.44", text(detail, R.id.trs_netPayment));
		assertEquals("MasterCard", text(detail, R.id.cardType));
		assertEquals("5454", text(detail, R.id.last4_digits));
		assertEquals("Auth A1B2C3", text(detail, R.id.auth_code_txt));
		assertEquals("priya.raman@example.com", text(detail, R.id.email_txt));
		assertEquals("(415) 555-0188", text(detail, R.id.sms_txt));
		ViewGroup items = (ViewGroup) detail.findViewById(R.id.transaction_listItemLay);
		assertEquals(2, items.getChildCount());
		View first = items.getChildAt(0);
		// The price column shows price times quantity, 600.00 × 2 = $1,200.00, not the item total
		// 1200.72, which includes its tax.
		assertEquals("2 Catering tray $1,200.00", ((TextView) first.findViewById(R.id.invoice_item_quantity)).getText()
				+ " " + ((TextView) first.findViewById(R.id.invoice_item_text)).getText() + " "
				+ ((TextView) first.findViewById(R.id.invoice_item_price)).getText());
	}

	@Test
	public void anItemWithoutAUnitPriceShowsItsTotalOnce() throws Exception {
		Store.Transaction t = transaction("10", "10.00", System.currentTimeMillis());
		// With a unit price of 0.00 the row is expected to show the item total, $10.00, once,
		// instead of price times quantity.
		t.items.add(item("Gift wrap", "0.00", "2", "0.00", "10.00"));
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		waitFor(() -> rows(list).toString().contains("10.00|"));
		Activity detail = open(history, list, "10.00");
		View row = ((ViewGroup) detail.findViewById(R.id.transaction_listItemLay)).getChildAt(0);
		assertEquals("$10.00", ((TextView) row.findViewById(R.id.invoice_item_price)).getText().toString());
	}

	@Test
	public void ownerRefundsATransactionItShowsRefundedHereAndOnTheServer() throws Exception {
		Store.Transaction t = transaction("10", "48.10", System.currentTimeMillis());
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		waitFor(() -> rows(list).toString().contains("48.10"));
		final Activity detail = open(history, list, "48.10");
		detail.findViewById(R.id.history_detail_issue_refund_btn).performClick();
		// the confirmation: OK (the left button) refunds
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		waitFor(() -> detail.findViewById(R.id.refunded_sts_txt).getVisibility() == View.VISIBLE);
		assertEquals(Store.STATE_REFUNDED, t.state);
		// The refund and receipt buttons are hidden once the transaction is refunded.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.trs_btnLay).getVisibility());
		// the list shows it refunded: the grey card
		waitFor(() -> rows(list).toString().matches(".*48\\.10\\|[^|]*\\|" + R.drawable.mastercard_gray + ".*"));
	}

	@Test
	public void staffWithoutRefundPermissionIsRefused() throws Exception {
		Store.Transaction t = transaction("10", "36.40", System.currentTimeMillis());
		Activity history = history(STAFF, STAFF_PASSWORD);
		ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		waitFor(() -> rows(list).toString().contains("36.40"));
		Activity detail = open(history, list, "36.40");
		detail.findViewById(R.id.history_detail_issue_refund_btn).performClick();
		assertEquals(detail.getString(R.string.issue_refund_permission_denied_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message)).getText().toString());
		// The refused refund leaves the store's transaction approved.
		assertEquals(Store.STATE_APPROVED, t.state);
		// nor do staff users get the online orders tab
		assertEquals(2, history.getActionBar().getTabCount());
	}

	@Test
	public void refundTheServerRefusesIsNotShownAsRefunded() throws Exception {
		Store.Transaction t = transaction("10", "52.80", System.currentTimeMillis());
		// Granted before sign-in so the app reads the permission as allowed.
		StandInServer.store().setStaffPermission(STAFF, "allowRefunds", true);
		try {
			Activity dashboard = signIn(STAFF, STAFF_PASSWORD);
			TextView weekTotal = (TextView) dashboard.findViewById(R.id.weekly_sale_total);
			// The filled weekly total is taken as the sign that sign-in data has been read.
			waitFor(() -> weekTotal.getText().length() > 0);
			// the back office takes the permission away after the app read it
			StandInServer.store().setStaffPermission(STAFF, "allowRefunds", false);
			Activity history = history(dashboard);
			ListView list = (ListView) history.findViewById(R.id.fragment_listview);
			waitFor(() -> rows(list).toString().contains("52.80"));
			Activity detail = open(history, list, "52.80");
			detail.findViewById(R.id.history_detail_issue_refund_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
			// The request runs behind a progress dialog; once it has closed, the server's refusal
			// has been handled.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
					&& !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(Store.STATE_APPROVED, t.state);
			assertEquals(View.GONE, detail.findViewById(R.id.refunded_sts_txt).getVisibility());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.trs_btnLay).getVisibility());
		} finally {
			// Reset even on failure, so later tests see the staff user without the permission.
			StandInServer.store().setStaffPermission(STAFF, "allowRefunds", false);
		}
	}

	/** Opens the receipt dialog of a new transaction without receipt contacts. */
	private static Activity receiptDialog(String amount) throws Exception {
		// transaction() sets no receipt contacts, so the dialog opens with empty fields.
		transaction("10", amount, System.currentTimeMillis());
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = (ListView) history.findViewById(R.id.fragment_listview);
		waitFor(() -> rows(list).toString().contains(amount));
		Activity detail = open(history, list, amount);
		detail.findViewById(R.id.history_detail_email_receipt_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	@Test
	public void receiptIsResentByEmailOnceTheAddressIsValid() throws Exception {
		final Activity detail = receiptDialog("27.35");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.send_receipt_select_email).performClick();
		EditText email = (EditText) dialog.findViewById(R.id.email_receipt_editText);
		View send = dialog.findViewById(R.id.sendEmailButton);
		assertFalse(send.isEnabled());
		// An address without a top-level domain keeps the send button disabled.
		email.setText("tom.okafor@example");
		assertFalse(send.isEnabled());
		email.setText("tom.okafor@example.com");
		assertTrue(send.isEnabled());
		// A count taken before sending keeps the check right even if the address already has sends
		// in the store.
		int before = StandInServer.store().sentTo("tom.okafor@example.com").size();
		send.performClick();
		waitFor(() -> "tom.okafor@example.com".equals(text(detail, R.id.email_txt)));
		assertEquals(before + 1, StandInServer.store().sentTo("tom.okafor@example.com").size());
		assertEquals("Receipt has been Sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiptIsResentBySmsOnceTheNumberIsComplete() throws Exception {
		final Activity detail = receiptDialog("19.85");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.send_receipt_select_sms).performClick();
		View send = dialog.findViewById(R.id.sendSmsButton);
		// Nine presses enter nine digits, one short of a full number, as the display below shows.
		int[] keys = { R.id.key4, R.id.key1, R.id.key5, R.id.key5, R.id.key5, R.id.key5, R.id.key11, R.id.key1, R.id.key9 };
		for (int key : keys) {
			dialog.findViewById(key).performClick();
		}
		assertEquals("(415) 555-019", ((TextView) dialog.findViewById(R.id.sms_receipt_editText)).getText().toString());
		assertFalse(send.isEnabled());
		// The tenth digit completes the number and enables send.
		dialog.findViewById(R.id.key7).performClick();
		assertTrue(send.isEnabled());
		send.performClick();
		waitFor(() -> "(415) 555-0197".equals(text(detail, R.id.sms_txt)));
		// The store keys sends by the unformatted digits and records the method used.
		assertEquals("sms", StandInServer.store().sentTo("4155550197").get(0).method);
	}

	/** An invoice of the café made on the stand-in, 40 days old (outside this month's free quota). */
	private static Store.Invoice invoice(String status, String total, int dueInDays) {
		Store s = StandInServer.store();
		synchronized (s) {
			// day is milliseconds per day, 86,400,000.
			long now = System.currentTimeMillis(), day = 86400000L;
			Store.Invoice i = new Store.Invoice();
			i.key = "inv" + (++serial);
			i.invoiceNo = "H" + serial; // not a number: the next invoice number stays the server's own
			i.status = status;
			i.total = total;
			i.name = "Priya Raman";
			i.email = "priya.raman@example.com";
			i.created = now - 40 * day;
			// A negative dueInDays puts the due date in the past, e.g. -3 for an overdue invoice.
			i.dueDate = now + dueInDays * day;
			// Only paid invoices get a paid date, one day back; others keep 0.
			i.paidDate = status.equals("Paid") ? now - day : 0;
			// One item whose price and total equal the invoice total.
			i.items.add(item("Catering tray", total, "1", "0.00", total));
			s.account(OWNER).merchant.invoices.add(i);
			return i;
		}
	}

	/** Shows the invoices tab and waits for the invoice of that amount. */
	private static ListView invoices(Activity history, String amount) throws Exception {
		// Tab 1 is invoices; the list view exists only after the tab's content is built, hence the
		// first wait.
		history.getActionBar().getTabAt(1).select();
		waitFor(() -> history.findViewById(R.id.invoice_history_list) != null);
		ListView list = (ListView) history.findViewById(R.id.invoice_history_list);
		waitFor(() -> invoiceRows(list).containsKey(amount));
		return list;
	}

	/** Amount -> the status the row shows. */
	private static Map<String, String> invoiceRows(ListView list) {
		Map<String, String> out = new HashMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.put(((TextView) row.findViewById(R.id.invoice_history_amount)).getText().toString(),
					((TextView) row.findViewById(R.id.invoice_history_status)).getText().toString());
		}
		return out;
	}

	private static Activity openInvoice(Activity history, ListView list, String amount) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.invoice_history_amount)).getText().toString().equals(amount)) {
				row.performClick();
				return next(history);
			}
		}
		throw new AssertionError("no invoice " + amount);
	}

	@Test
	public void invoicesListWithTheirStatusAndOpen() throws Exception {
		invoice("Draft", "501.10", 30);
		invoice("Sent", "502.20", 30);
		// Sent with a due date three days past is listed as Overdue, while the paid one due then
		// stays Paid.
		invoice("Sent", "503.30", -3);
		invoice("Paid", "504.40", -3);
		invoice("Void", "505.50", 30);
		Activity history = history(OWNER, OWNER_PASSWORD);
		// Waiting for the last inserted invoice means all five are listed.
		ListView list = invoices(history, "505.50");
		Map<String, String> rows = invoiceRows(list);
		assertEquals("Draft", rows.get("501.10"));
		assertEquals("Sent", rows.get("502.20"));
		assertEquals("Overdue", rows.get("503.30"));
		assertEquals("Paid", rows.get("504.40"));
		assertEquals("Void", rows.get("505.50"));

		Activity detail = openInvoice(history, list, "502.20");
		assertEquals("Priya Raman", text(detail, R.id.user));
		assertEquals("priya.raman@example.com", text(detail, R.id.inv_email_txt));
		assertEquals("$502.20", text(detail, R.id.inv_dueAmount));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.invoice_due_lay).getVisibility());
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.invoice_listItemLay)).getChildCount());
	}

	@Test
	public void aSentInvoiceWithoutADueDateIsListedAsSentAndOpens() throws Exception {
		// A due date of 0 marks the invoice as having none; it must still be listed as Sent, not
		// Overdue.
		invoice("Sent", "508.80", 30).dueDate = 0;
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = invoices(history, "508.80");
		assertEquals("Sent", invoiceRows(list).get("508.80"));
		Activity detail = openInvoice(history, list, "508.80");
		assertEquals("$508.80", text(detail, R.id.inv_dueAmount));
	}

	@Test
	public void invoiceIsResentAndVoidedAndStaysVoidAfterAFetch() throws Exception {
		Store.Invoice sent = invoice("Sent", "611.60", 20);
		Store.Invoice voided = invoice("Sent", "622.70", 20);
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		Activity history = history(dashboard);
		ListView list = invoices(history, "622.70");

		int before = StandInServer.store().sentTo("priya.raman@example.com").size();
		Activity detail = openInvoice(history, list, "611.60");
		detail.findViewById(R.id.inv_resend_btn).performClick();
		waitFor(() -> "Invoice Has Been Sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, StandInServer.store().sentTo("priya.raman@example.com").size());
		// Resending stamps the invoice's send date in the store.
		assertTrue(sent.sendDate > 0);

		final Activity voidDetail = openInvoice(history, list, "622.70");
		voidDetail.findViewById(R.id.inv_void_btn).performClick();
		// The left button confirms the void.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		// The status image appears when the invoice is void.
		waitFor(() -> voidDetail.findViewById(R.id.invoice_img_status).getVisibility() == View.VISIBLE);
		assertEquals("Void", voided.status);
		waitFor(() -> "Void".equals(invoiceRows(list).get("622.70")));
		Activity again = openInvoice(history, list, "622.70");
		assertEquals(View.VISIBLE, again.findViewById(R.id.invoice_img_status).getVisibility());
		// A void invoice offers no actions.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.inv_btnLay).getVisibility());

		// the list fetched again (it then holds an invoice made since) still shows it void
		invoice("Draft", "633.80", 20);
		// history(dashboard) opens a new history screen, which fetches the list again; waiting for
		// the new 633.80 invoice proves the fetch ran before 622.70 is read.
		assertEquals("Void", invoiceRows(invoices(history(dashboard), "633.80")).get("622.70"));
	}

	/** A customer of the café places an online order on the stand-in. */
	private static Store.Order order(String customer, String price) {
		Store s = StandInServer.store();
		// One item at the given price, quantity 1.
		return s.placeOnlineOrder(s.account(OWNER).merchant.key, customer, "orders@example.com", "4155550123",
				new String[] { "Espresso", price, "1" });
	}

	/** Shows the online orders tab; its list once the customer's order is on it. */
	private static ListView orders(Activity history, String customer) throws Exception {
		// Tab 2 is online orders, shown only to the owner.
		history.getActionBar().getTabAt(2).select();
		// Besides the row, the wait needs FlintApiService.service finished, so no request is still
		// running when the test acts.
		waitFor(() -> history.findViewById(R.id.online_orders_listview) != null
				&& orderRow((ListView) history.findViewById(R.id.online_orders_listview), customer) != null
				&& FlintApiService.service.getStatus() == AsyncTask.Status.FINISHED);
		return (ListView) history.findViewById(R.id.online_orders_listview);
	}

	/** The row of the customer's order, or null. */
	private static View orderRow(ListView list, String customer) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.online_customer)).getText().toString().equals(customer)) {
				return row;
			}
		}
		return null;
	}

	private static String badge(Activity history) {
		TextView badge = (TextView) history.getActionBar().getTabAt(2).getCustomView()
				.findViewById(R.id.history_tab_badge_count);
		// A hidden badge reads as an empty string.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void onlineOrdersListShowOrHideCompletedAndOpenOne() throws Exception {
		order("Hana Sato", "6.10");
		Store.Order done = order("Ivo Petrov", "6.20");
		// Changed under the store's lock, as the helpers do.
		synchronized (StandInServer.store()) {
			done.orderStatus = "Complete";
		}
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = orders(history, "Hana Sato");
		// Completed orders are hidden until the footer toggle shows them.
		assertEquals(null, orderRow(list, "Ivo Petrov"));
		TextView toggle = (TextView) history.findViewById(R.id.footerViewText);
		assertEquals(history.getString(R.string.show_completed), toggle.getText().toString());
		history.findViewById(R.id.bottom_footer_view).performClick();
		waitFor(() -> orderRow(list, "Ivo Petrov") != null);
		// Completed orders show no checkbox, so they cannot be selected.
		assertEquals(View.GONE, orderRow(list, "Ivo Petrov").findViewById(R.id.checkBox1).getVisibility());
		assertEquals(history.getString(R.string.hide_completed), toggle.getText().toString());
		history.findViewById(R.id.bottom_footer_view).performClick();
		waitFor(() -> orderRow(list, "Ivo Petrov") == null);

		orderRow(list, "Hana Sato").performClick();
		Activity detail = next(history);
		assertEquals("Hana Sato", text(detail, R.id.online_username_text));
		assertEquals("orders@example.com", text(detail, R.id.online_email_txt));
		assertEquals("(415) 555-0123", text(detail, R.id.online_phone_icon_text));
		assertEquals("$6.62", text(detail, R.id.online_trs_dueAmount));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.online_transaction_listItemLay)).getChildCount());
	}

	@Test
	public void anOrderWithAShortPhoneAndAnUnpricedItemOpens() throws Exception {
		Store s = StandInServer.store();
		// A seven-digit phone is shown as given, without the area-code formatting.
		Store.Order o = s.placeOnlineOrder(s.account(OWNER).merchant.key, "Mia Lund", "orders@example.com", "555-0123",
				new String[] { "Gift wrap", "0", "2" });
		synchronized (s) {
			// The item keeps price 0 while its total becomes 10.00.
			o.items.get(0).total = "10.00";
		}
		Activity history = history(OWNER, OWNER_PASSWORD);
		orderRow(orders(history, "Mia Lund"), "Mia Lund").performClick();
		Activity detail = next(history);
		assertEquals("555-0123", text(detail, R.id.online_phone_icon_text));
		View row = ((ViewGroup) detail.findViewById(R.id.online_transaction_listItemLay)).getChildAt(0);
		assertEquals("$10.00", ((TextView) row.findViewById(R.id.invoice_item_price)).getText().toString());
	}

	@Test
	public void selectedOrdersAreCancelledOrCompletedAndTheListAndBadgeFollow() throws Exception {
		Store.Order a = order("Jon Alder", "7.10");
		Store.Order b = order("Kim Birch", "7.20");
		Store.Order c = order("Lea Cedar", "7.30");
		final Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = orders(history, "Lea Cedar");
		// Other tests' open orders are counted too, so the badge is compared relative to this
		// value.
		int open = Integer.parseInt(badge(history));

		orderRow(list, "Jon Alder").findViewById(R.id.checkBox1).performClick();
		history.findViewById(R.id.cancel_orderBtn).performClick();
		// The positive button confirms the cancellation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> badge(history).equals(String.valueOf(open - 1)));
		assertEquals("Cancelled", a.orderStatus);
		// The list is fetched again after the cancel so the cancelled order's absence can be
		// checked.
		list = orders(history, "Lea Cedar");
		assertEquals(null, orderRow(list, "Jon Alder"));

		orderRow(list, "Kim Birch").findViewById(R.id.checkBox1).performClick();
		orderRow(list, "Lea Cedar").findViewById(R.id.checkBox1).performClick();
		history.findViewById(R.id.mark_as_CompletedBtn).performClick();
		// open - 3: one order cancelled and two completed.
		waitFor(() -> badge(history).equals(String.valueOf(open - 3)));
		assertEquals("Complete", b.orderStatus);
		assertEquals("Complete", c.orderStatus);
		// Taken again from the screen, since the list view may have been replaced since the last
		// fetch.
		ListView after = (ListView) history.findViewById(R.id.online_orders_listview);
		waitFor(() -> orderRow(after, "Lea Cedar") == null);
		assertEquals(null, orderRow(after, "Kim Birch"));
	}

	@Test
	public void anOrderNoLongerOpenOnTheServerIsNotCancelled() throws Exception {
		Store.Order o = order("Max Dune", "8.10");
		Activity history = history(OWNER, OWNER_PASSWORD);
		ListView list = orders(history, "Max Dune");
		// completed on another device after the list was fetched
		synchronized (StandInServer.store()) {
			o.orderStatus = "Complete";
		}
		orderRow(list, "Max Dune").findViewById(R.id.checkBox1).performClick();
		history.findViewById(R.id.cancel_orderBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the alert is the not-cancelled one, with its title set and its custom
		// message view in place.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null
				&& history.getString(R.string.order_not_cancelled_title).equals(
						Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// The message starts with the count of orders not cancelled, here 1.
		assertEquals("1 " + history.getString(R.string.order_not_cancelled_msg2),
				((TextView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// The server keeps the order Complete, not Cancelled.
		assertEquals("Complete", o.orderStatus);
	}
}
