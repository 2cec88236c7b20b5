/*
 * Drives the invoice form end to end under Robolectric and checks both the screens and the invoice
 * records that StandInServer's store keeps. The helpers chain screens together: open taps a view
 * and builds the activity it started, the test fills that screen, and handBack passes the screen's
 * result back to the form. So each child screen must have finished before handBack runs. The store
 * is shared, so every read or change of its invoice list holds the store's lock, and the @After
 * step removes whatever the tests added.
 */
package com.solnefen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.solnefen.client.AddClient;
import com.solnefen.payment.InvoiceItem;
import com.solnefen.payment.NewCompleteTransaction;
import com.solnefen.payment.ReviewTransaction;
import com.solnefen.payment.invoice.AddRecipients;
import com.solnefen.payment.invoice.Invoice;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.InvoiceEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.solnefen.SaleTest.tap;
import static com.solnefen.SaleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Invoices from the dashboard's Invoice button, against the stand-in server (Harbor Street Cafe, 8.5% tax). */
@Config(qualifiers = "w360dp-h800dp")
public class InvoiceTest extends AppTest {

	/**
	 * The address ends in the shared test domain, which is how removeTestData and
	 * ClientsTest.removeTestClients find what these tests created.
	 */
	static final String EMAIL = "ada.brook" + ClientsTest.DOMAIN;

	@Before
	public void fresh() {
		// Reuses the other suites' setup so each test starts from the same app and sale state.
		ClientsTest.freshApp();
		SaleTest.fresh();
	}

	/** The clients and invoices these tests made (their emails carry the test domain). */
	@After
	public void removeTestData() {
		ClientsTest.removeTestClients();
		// Held under the store's lock, as is every other access to the invoice list in these
		// tests.
		synchronized (StandInServer.store()) {
			// Matching on the domain suffix also removes the filler invoices that the refusal test
			// adds under another test address.
			SaleTest.cafe().invoices.removeIf(i -> i.email.endsWith(ClientsTest.DOMAIN));
		}
	}

	/**
	 * Worked total: the espresso line is 6.00 plus 0.52 tax, giving 6.52, and the muffin line
	 * stays at 2.75, so the invoice is 9.27.
	 */
	@Test
	public void anInvoiceIsCreatedSentAndListedOnTheServerWithItsItemsAndTotal() throws Exception {
		Activity form = form();
		client(form);
		assertEquals("Ada Brook", text(form, R.id.client_name));
		items(form);
		// "3 Items" counts quantities (two espressos and one muffin), while the server stores only
		// two distinct line items.
		assertEquals("3 Items\n$9.27", text(form, R.id.selected_items));
		((Spinner) form.findViewById(R.id.payment_dues_spinner)).setSelection(2);
		// Spinner position 2 is expected to put the due date 14 days ahead.
		assertEquals(day(14), dueDate(form));
		ClientsTest.type(form, R.id.terms, "Net 14");
		ClientsTest.type(form, R.id.notes, "Catering for 12");
		ClientsTest.type(form, R.id.po_number, "PO-77");
		Activity recipients = open(form, R.id.no_of_recipients);
		assertEquals(AddRecipients.class, recipients.getClass());
		ClientsTest.type(recipients, R.id.recipients_list, "ops@harborcafe.example,\nchef@harborcafe.example");
		((AddRecipients) recipients).getSupportActionBar().getCustomView().findViewById(R.id.save).performClick();
		// The recipients screen finished on save, but the form's count label only changes once
		// that result is delivered.
		handBack(form, recipients);
		// A comma followed by a newline separates the two addresses, so they count as two
		// recipients.
		assertEquals("2 Recipients", text(form, R.id.no_of_recipients));
		// Kept so it can be compared with the number the server stored.
		String number = text(form, R.id.invoice_number);

		tap(form, R.id.next_btn);
		Activity review = next(form);
		assertEquals(ReviewTransaction.class, review.getClass());
		ListView rows = (ListView) review.findViewById(R.id.reviewlistview);
		// waitFor retries until settle reports done and both distinct items are laid out as rows.
		waitFor(() -> SaleTest.settle() && rows.getChildCount() == 2);
		assertEquals("$9.27", text(review, R.id.total_amount_view));
		assertEquals(review.getString(R.string.send_invoice), text(review, R.id.nxt_btn));
		tap(review, R.id.nxt_btn);
		Activity done = next(review);
		assertEquals(NewCompleteTransaction.class, done.getClass());
		waitFor(() -> done.findViewById(R.id.result_lay).isShown());
		assertEquals(done.getString(R.string.invoice_thank_you_paid_title), text(done, R.id.result_title));

		// serverInvoice finds the record by the client's email, because the invoice key is not
		// known to the test.
		Store.Invoice sent = serverInvoice();
		assertEquals(number, "Invoice #" + sent.invoiceNo);
		assertEquals("Sent", sent.status);
		// Joining six fields with "|" lets one assertion compare all the client and form fields.
		assertEquals("Ada Brook|" + EMAIL + "|4155550123|Net 14|Catering for 12|PO-77",
				sent.name + "|" + sent.email + "|" + sent.phone + "|" + sent.terms + "|" + sent.notes + "|" + sent.purchaseOrderNo);
		assertEquals(day(14), format(sent.dueDate));
		assertEquals("9.27", sent.total);
		assertEquals("0.52", sent.taxAmount);
		assertEquals(Util.getSoftwareVersion(done), sent.source);
		assertEquals(2, sent.items.size());
		assertEquals("Espresso 3.00 x2 6.52", item(sent.items.get(0)));
		assertEquals("Blueberry Muffin 2.75 x1 2.75", item(sent.items.get(1)));
		// The server logs a send to the client and to each extra recipient, and every one refers
		// to the same invoice key; get(0) relies on this being the only send to each address.
		assertEquals(sent.key, StandInServer.store().sentTo(EMAIL).get(0).refKey);
		assertEquals(sent.key, StandInServer.store().sentTo("ops@harborcafe.example").get(0).refKey);
		assertEquals(sent.key, StandInServer.store().sentTo("chef@harborcafe.example").get(0).refKey);
	}

	@Test
	public void theDueDateIsTodayAMonthOrAPickedDayAtMostSixtyDaysAhead() throws Exception {
		Activity form = form();
		Spinner due = (Spinner) form.findViewById(R.id.payment_dues_spinner);
		// Slot 0 shows the computed date; with no choice made it is 30 days ahead.
		assertEquals(day(30), dueDate(form));
		due.setSelection(1);
		assertEquals(day(0), dueDate(form));
		due.setSelection(3);
		assertEquals(day(30), dueDate(form));
		due.setSelection(4);
		// Position 4 opens a date picker; settling lets it appear before getLatestDialog reads it.
		SaleTest.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar later = inDays(75);
		picker.getDatePicker().updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SaleTest.settle();
		// A day 75 days ahead is held to 60.
		assertEquals(day(60), dueDate(form));
		// After a pick the spinner goes back to slot 0, the slot that displays the date.
		assertEquals(0, due.getSelectedItemPosition());

		client(form);
		items(form);
		tap(form, R.id.next_btn);
		// The form hands its data to the review screen in this serializable extra, with the due
		// date in a "dd MMMM yyyy" format in the default locale, unlike the spinner's format.
		InvoiceEntry entry = (InvoiceEntry) Shadows.shadowOf(form).getNextStartedActivity().getSerializableExtra("invoiceBasicData");
		assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(inDays(60).getTime()), entry.getDueDate());
	}

	@Test
	public void anInvoiceNeedsAClientAndItemsAndTheServersRefusalIsShown() throws Exception {
		Activity form = form();
		items(form);
		// Items alone are not enough; Next only becomes enabled once a client is set as well.
		assertFalse(form.findViewById(R.id.next_btn).isEnabled());
		client(form);
		assertTrue(form.findViewById(R.id.next_btn).isEnabled());

		// meanwhile the café reaches the free plan's invoices of the month on the server
		synchronized (StandInServer.store()) {
			// Adds exactly freeInvoicesPerMonth invoices after the form is already open, so the
			// limit is met only when the send reaches the server.
			for (int i = 0; i < StandInServer.store().limits.freeInvoicesPerMonth; i++) {
				Store.Invoice other = new Store.Invoice();
				// The chained assignment gives key, invoiceNo and name one value, made distinct by
				// System.nanoTime.
				other.key = other.invoiceNo = other.name = "limit" + System.nanoTime();
				other.email = "other" + ClientsTest.DOMAIN;
				// Created now, so they fall in the current month.
				other.created = System.currentTimeMillis();
				SaleTest.cafe().invoices.add(other);
			}
		}
		tap(form, R.id.next_btn);
		Activity review = next(form);
		tap(review, R.id.nxt_btn);
		Activity done = next(review);
		waitFor(() -> done.findViewById(R.id.result_lay).isShown());
		assertEquals(done.getString(R.string.invoice_declined_title), text(done, R.id.result_title));
		assertEquals(done.getString(R.string.invoice_declined_msg1), text(done, R.id.result_message));
		synchronized (StandInServer.store()) {
			// The refused invoice left no record for the client's email.
			assertTrue(SaleTest.cafe().invoices.stream().noneMatch(i -> EMAIL.equals(i.email)));
		}
	}

	// ---- the form and the screens it opens ----

	/** Signs in as the café's owner, taps Invoice and waits for the next invoice number. */
	static Activity form() throws Exception {
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		tap(dashboard, R.id.dashboard_invoice);
		Activity form = next(dashboard);
		assertEquals(Invoice.class, form.getClass());
		// The number arrives asynchronously, so this waits until the label reads "Invoice #"
		// followed by digits before callers read it.
		waitFor(() -> text(form, R.id.invoice_number).matches("Invoice #\\d+"));
		return form;
	}

	/** Adds a new client on the client screen: typed name, email and phone. */
	static void client(Activity form) throws Exception {
		Activity client = open(form, R.id.client_name);
		assertEquals(AddClient.class, client.getClass());
		ClientsTest.type(client, R.id.name, "Ada Brook");
		ClientsTest.type(client, R.id.email, EMAIL);
		ClientsTest.type(client, R.id.phone, "4155550123");
		ClientsTest.bar(client, R.id.save).performClick();
		// Waits until the client screen has set its result, which follows the save, before handing
		// it back.
		waitFor(() -> Shadows.shadowOf(client).getResultIntent() != null);
		handBack(form, client);
	}

	/** Chooses two espressos and a muffin from the café's preset items. */
	static void items(Activity form) throws Exception {
		Activity items = open(form, R.id.selected_items);
		assertEquals(InvoiceItem.class, items.getClass());
		ListView list = (ListView) items.findViewById(R.id.preset_item_listview);
		// The café's five preset items must be listed before any of them can be touched.
		waitFor(() -> SaleTest.settle() && list.getChildCount() == 5);
		// Espresso is selected and then raised to 2 with its plus button, and the muffin is
		// selected once, giving the x2 and x1 lines seen on the server.
		SaleTest.touch(list, "Espresso", R.id.amount_item_layout, "1");
		SaleTest.touch(list, "Espresso", R.id.amount_plus_button, "2");
		SaleTest.touch(list, "Blueberry Muffin", R.id.amount_item_layout, "1");
		// Closes the item screen with the selection as its result.
		tap(items, R.id.charge_amount);
		handBack(form, items);
	}

	/** Taps the form's view and builds the screen it opens for a result. */
	static Activity open(Activity form, int id) throws Exception {
		tap(form, id);
		// Works only for views whose tap starts an activity, because next takes the activity that
		// was started.
		return next(form);
	}

	/** The screen has finished: the form gets its result. */
	static void handBack(Activity form, Activity screen) {
		// receiveResult uses the screen's launching intent to find the request code the form used,
		// then calls the form's onActivityResult with the screen's result code and data.
		assertTrue(screen.isFinishing());
		Shadows.shadowOf(form).receiveResult(screen.getIntent(), Shadows.shadowOf(screen).getResultCode(),
				Shadows.shadowOf(screen).getResultIntent());
	}

	/** The due date the spinner shows (its first slot). */
	static String dueDate(Activity form) {
		// Runs pending main-loop work first, so the spinner already reflects the latest selection.
		SaleTest.settle();
		return ((Spinner) form.findViewById(R.id.payment_dues_spinner)).getItemAtPosition(0).toString();
	}

	static Calendar inDays(int days) {
		// Today's time of day in the default zone, moved by whole days so that month and year
		// boundaries roll over.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/** The day as the form shows it. */
	static String day(int fromToday) {
		return format(inDays(fromToday).getTimeInMillis());
	}

	static String format(long time) {
		// Abbreviated English month, two-digit day, a comma with no space, then the four-digit
		// year; this has to match the form's text character for character.
		return new SimpleDateFormat("MMM dd,yyyy", Locale.US).format(time);
	}

	static Store.Invoice serverInvoice() {
		synchronized (StandInServer.store()) {
			// Returns the first invoice with the client's email, reading the list under the
			// store's lock.
			for (Store.Invoice i : SaleTest.cafe().invoices)
				if (EMAIL.equals(i.email))
					return i;
		}
		// Fails the test with a message instead of returning null.
		throw new AssertionError("no invoice for " + EMAIL);
	}

	static String item(Store.LineItem li) {
		// For example, the espresso line reads "Espresso 3.00 x2 6.52".
		return li.itemName + " " + li.price + " x" + li.quantity + " " + li.total;
	}
}
