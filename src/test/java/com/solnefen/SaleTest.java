/*
 * Drives the app's sale flow screen by screen under Robolectric, from the amount keypad or preset
 * item list through payment mode, card entry, review and signature to the receipt screen, then
 * checks the transaction recorded in StandInServer's store. Each test signs in afresh through
 * sale(), and the helpers at the bottom move the user along: tap and keys assert that a control is
 * shown and enabled before clicking it, touch and waitFor let asynchronous screens catch up, and
 * next takes the activity just started. The store is shared with the server, so reads and changes
 * of it hold the store's monitor, and items removed for keypad sales are put back after each test.
 */
package com.solnefen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.payment.NewCompleteTransaction;
import com.solnefen.payment.NewCreditCard;
import com.solnefen.payment.NewPayementMode;
import com.solnefen.payment.ReviewTransaction;
import com.solnefen.payment.NewSignature;
import com.solnefen.settings.scan.NewCardScan;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.views.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A sale from the amount to the receipt, against the stand-in server (Harbor Street Cafe, 8.5% tax). */
@Config(qualifiers = "w360dp-h800dp")
public class SaleTest extends AppTest {

	/**
	 * Copy of the cafe's preset items taken by keypadSale before it clears them; null when the
	 * test never used the keypad, so restoreItems then has nothing to put back.
	 */
	private List<Store.Item> removedItems;

	@Before
	public void freshApp() throws Exception {
		// Runs before each test so the camera permission is granted for the scan screens the
		// payment screen can open.
		fresh();
	}

	/** The user has let the app use the camera. */
	static void fresh() {
		// Static so ScanTest can grant the same permission from its own setup.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void restoreItems() {
		// Puts the items back under the store's lock so the next test, which signs in again, sees
		// the cafe's full item list and presetSale can find its rows.
		if (removedItems != null)
			synchronized (StandInServer.store()) {
				cafe().items.addAll(removedItems);
			}
	}

	@Test
	public void keypadAmountAddsTheTaxAndGoesToPayment() throws Exception {
		Activity amount = keypadSale();
		// Keypad digits enter cents: 1234 is $12.34, and 12.34 × 1.085 = 13.3889 shows as $13.39.
		keys(amount, "1234");
		assertEquals("$12.34", text(amount, R.id.amount_textview));
		assertEquals("$13.39 with 8.5% tax", text(amount, R.id.tax_text));
		tap(amount, R.id.charge_amount);
		Activity mode = next(amount);
		assertEquals(NewPayementMode.class, mode.getClass());
		assertEquals("$13.39", text(mode, R.id.amountText));
	}

	@Test
	public void aDecimalCommaLocaleStillAddsTheTax() throws Exception {
		Activity amount = keypadSale();
		Locale locale = Locale.getDefault();
		// The default locale is switched only after the screen is up, and it is restored in
		// finally so later tests format with the original locale; the dollar sign stays while the
		// decimal separator becomes a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			keys(amount, "1234");
			assertEquals("$13,39 with 8.5% tax", text(amount, R.id.tax_text));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void amountsOutsideTheLimitsCannotBeCharged() throws Exception {
		Activity amount = keypadSale();
		// At $0.00 nothing can be charged.
		assertFalse(amount.findViewById(R.id.charge_amount).isEnabled());
		// The display stops at seven digits, so the eighth 9 is dropped and the amount caps at
		// $99,999.99.
		keys(amount, "99999999");
		assertEquals("$99,999.99", text(amount, R.id.amount_textview));
		// key12 removes the last digit; six taps leave only the first 9, and a 0 makes 90 cents,
		// which with tax is 0.9765, shown as $0.98.
		for (int i = 0; i < 6; i++)
			tap(amount, R.id.key12);
		keys(amount, "0");
		assertEquals("$0.98 with 8.5% tax", text(amount, R.id.tax_text));
		tap(amount, R.id.charge_amount);
		Activity mode = next(amount);
		// below FlintConstant.minimumAmount: no card entry, cash and check stay
		assertFalse(mode.findViewById(R.id.typeview).isEnabled());
		assertFalse(mode.findViewById(R.id.scanview).isEnabled());
		assertTrue(mode.findViewById(R.id.cash_type).isEnabled());
		assertTrue(mode.findViewById(R.id.check_type).isEnabled());
	}

	@Test
	public void presetItemsCustomAmountAndDiscountMakeTheTotal() throws Exception {
		Activity amount = presetSale();
		// In preset mode the custom amount is entered in whole dollars: 99999 is over the limit,
		// so adding it shows the limit error and the charge button stays off.
		tapLabel(amount, "Custom Amount");
		keys(amount, "99999");
		tap(amount, R.id.add_discount_btn);
		assertEquals(amount.getString(R.string.exceeds_amount_limit_message), text(amount, R.id.error_text));
		assertFalse(amount.findViewById(R.id.charge_amount).isEnabled());
		tap(amount, R.id.amount_clear_btn);
		// Clearing asks for confirmation; the dialog's left button confirms and the amount returns
		// to zero.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		assertEquals("$0.00", text(amount, R.id.amount_textview));

		ListView list = (ListView) amount.findViewById(R.id.preset_item_listview);
		// Espresso is $3.00 and taxed: 3.00 × 1.085 = 3.255, shown as $3.26; a second one doubles
		// it to $6.52.
		touch(list, "Espresso", R.id.amount_item_layout, "1");
		assertEquals("$3.26", text(amount, R.id.amount_textview));
		touch(list, "Espresso", R.id.amount_plus_button, "2");
		assertEquals("$6.52", text(amount, R.id.amount_textview));
		touch(list, "Espresso", R.id.amount_minus_button, "1");
		touch(list, "Blueberry Muffin", R.id.amount_item_layout, "1");
		// The muffin's $2.75 adds no tax, so the tax stays the espresso's $0.26 and 3.00 + 0.26 +
		// 2.75 = 6.01.
		assertEquals("$6.01", text(amount, R.id.amount_textview));
		assertEquals("includes $0.26 tax", text(amount, R.id.tax_text));
		tapLabel(amount, "Custom Amount");
		// A $10 custom amount is taxed ($0.85), and the $1 discount comes off the total but not
		// the tax: 6.01 + 10.85 − 1.00 = 15.86, with 0.26 + 0.85 = 1.11 tax.
		keys(amount, "10");
		tap(amount, R.id.add_discount_btn);
		tapLabel(amount, "Discount");
		keys(amount, "1");
		tap(amount, R.id.add_discount_btn);
		assertEquals("$15.86", text(amount, R.id.amount_textview));
		assertEquals("includes $1.11 tax", text(amount, R.id.tax_text));
		tap(amount, R.id.charge_amount);
		assertEquals("$15.86", text(next(amount), R.id.amountText));
	}

	@Test
	public void anEntryModeOverItsLimitIsBlockedWithTheServersMessage() throws Exception {
		Activity amount = keypadSale();
		// $300.00 plus tax is $325.50, over the $250 typed-card limit the server reports.
		keys(amount, "30000");
		tap(amount, R.id.charge_amount);
		final Activity mode = next(amount);
		tap(mode, R.id.typeview);
		// The limit check completes asynchronously, so the message panel is awaited rather than
		// read at once.
		waitFor(() -> mode.findViewById(R.id.exceed_Limit_parentLay).isShown());
		assertEquals("The typed card limit is $250.00 per transaction.", text(mode, R.id.exceedLimitText));
		// Changing the payment type closes the panel and lets the scan option be tapped.
		tap(mode, R.id.changePaymentTypeBtn);
		// $325.50 is within the scan limit
		tap(mode, R.id.scanview);
		// Only the started intent is checked; the scan screen itself is not run here.
		assertEquals(NewCardScan.class.getName(), Shadows.shadowOf(mode).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTypedCardIsMaskedAndAnInvalidNumberKeepsNextOff() throws Exception {
		Activity card = typedCard(keypadSale(), "1000");
		// Four digits are enough for the card brand logo to show.
		keys(card, "4111");
		assertTrue(card.findViewById(R.id.card_type).isShown());
		assertEquals(R.drawable.visa_big, Shadows.shadowOf(((android.widget.ImageView) card.findViewById(R.id.card_type)).getDrawable()).getCreatedFromResId());
		// With 4111 before it this makes sixteen digits ending in 1112, which fail the card number
		// check; only the last four are shown.
		keys(card, "111111111112");
		assertEquals("•••• •••• •••• 1112", text(card, R.id.credit_card_no_editext));
		assertTrue(card.findViewById(R.id.invalid_card_no_text).isShown());
		assertEquals("Invalid Card Number", text(card, R.id.invalid_card_no_text));
		card.findViewById(R.id.expiration_dte_editext).requestFocus();
		// Entry moves on by itself: 1230 fills the expiry as 12/30 and the rest goes to the
		// following fields, yet Next stays off while the card number is invalid.
		keys(card, "123012394111");
		assertEquals("12/30", text(card, R.id.expiration_dte_editext));
		assertFalse(card.findViewById(R.id.nextBtn).isEnabled());
		card.findViewById(R.id.credit_card_no_editext).requestFocus();
		// key12 deletes the last digit and 1 replaces it, giving the valid number ending 1111,
		// which hides the error and enables Next.
		tap(card, R.id.key12);
		keys(card, "1");
		assertFalse(card.findViewById(R.id.invalid_card_no_text).isShown());
		tap(card, R.id.nextBtn);
		assertEquals(ReviewTransaction.class, next(card).getClass());
	}

	@Test
	public void reviewShowsItemsTaxTotalAndMemoAndACheckIsRecorded() throws Exception {
		Activity amount = presetSale();
		ListView list = (ListView) amount.findViewById(R.id.preset_item_listview);
		touch(list, "Espresso", R.id.amount_item_layout, "1");
		touch(list, "Blueberry Muffin", R.id.amount_item_layout, "1");
		tap(amount, R.id.charge_amount);
		Activity mode = next(amount);
		tap(mode, R.id.check_type);
		final Activity review = next(mode);
		final ListView items = (ListView) review.findViewById(R.id.reviewlistview);
		// The review list fills asynchronously; settle() lets it lay out before the rows are
		// counted.
		waitFor(() -> settle() && items.getChildCount() == 2);
		// Rows show the untaxed unit price, while tax and total are listed apart.
		assertEquals("Espresso 1 $3.00", row(items.getChildAt(0)));
		assertEquals("Blueberry Muffin 1 $2.75", row(items.getChildAt(1)));
		assertEquals("$0.26", text(review, R.id.tax_amount_view));
		assertEquals("$6.01", text(review, R.id.total_amount_view));
		assertEquals(cafe().defaultMemo, text(review, R.id.memo));
		((TextView) review.findViewById(R.id.memo)).setText("Table 4");
		tap(review, R.id.nxt_btn);
		thankYou(next(review), "$6.01");
		Store.Transaction t = lastSale();
		// Payment types are recorded as codes: check is "30" here, card "10" and cash "20" in the
		// other tests.
		assertEquals("30", t.paymentType);
		assertEquals("6.01", t.amount);
		assertEquals("0.26", t.taxAmount);
		assertEquals("Table 4", t.memo);
		assertEquals(2, t.items.size());
		assertEquals("Espresso", t.items.get(0).itemName);
		// All the tax sits on the espresso; the muffin adds none.
		assertEquals("0.26", t.items.get(0).taxAmount);
		assertEquals("Blueberry Muffin", t.items.get(1).itemName);
	}

	@Test
	public void aTipIsAddedOnTheSignatureScreenAndTheCardIsCharged() throws Exception {
		Activity sign = signature(keypadSale(), "1000");
		// $10.00 on the keypad with 8.5% tax is $10.85.
		assertEquals("$10.85", text(sign, R.id.signature_amount));
		tap(sign, R.id.tip_value2);
		// The second preset tip is 15% of the taxed amount: 10.85 × 0.15 = 1.6275, shown as $1.63,
		// for $12.48 in all.
		assertEquals(" + $1.63", text(sign, R.id.add_tip));
		assertEquals("$12.48", text(sign, R.id.signature_amount));
		tap(sign, R.id.tip_value_other);
		keys(sign, "5");
		assertEquals("5%", text(sign, R.id.keyboard_tip));
		// After 5 is typed as a percentage, key10 switches the entry to dollars, so the tip
		// becomes a flat $5.00 that replaces the preset tip: 10.85 + 5.00 = 15.85.
		tap(sign, R.id.key10);
		assertEquals("$5.00", text(sign, R.id.keyboard_tip));
		tap(sign, R.id.add_tip_button);
		assertEquals("$15.85", text(sign, R.id.signature_amount));
		tap(sign, R.id.signature_done_btn);
		final Activity done = next(sign);
		thankYou(done, "$15.85");
		// The record keeps tax and tip apart from the total, and the single keypad item carries
		// the untaxed $10.00.
		Store.Transaction t = lastSale();
		assertEquals("10", t.paymentType);
		assertEquals("15.85", t.amount);
		assertEquals("0.85", t.taxAmount);
		assertEquals("5.00", t.tipAmount);
		assertEquals("1111", t.cardLast4);
		assertEquals(1, t.items.size());
		assertEquals("10.00", t.items.get(0).price);
		((TextView) done.findViewById(R.id.email_receipt_editTxt)).setText("guest@example.com");
		tap(done, R.id.sendEmailBtn);
		waitFor(() -> text(done, R.id.result_message).equals("Receipt sent to guest@example.com"));
		// The sent receipt is tied to the sale by the transaction's key.
		assertEquals(t.key, StandInServer.store().sentTo("guest@example.com").get(0).refKey);
	}

	@Test
	public void aDeclinedChargeShowsTheServersMessage() throws Exception {
		// $249.55 passes the typed limit; the 10% tip takes the charge over it
		Activity sign = signature(keypadSale(), "23000");
		// 23000 is $230.00, and 230 × 1.085 = 249.55 stays under $250; the tip of $24.95 brings
		// the charge to $274.50.
		tap(sign, R.id.tip_value1);
		tap(sign, R.id.signature_done_btn);
		Activity done = next(sign);
		waitFor(() -> done.findViewById(R.id.result_lay).isShown());
		assertEquals(done.getString(R.string.transaction_declined_title), text(done, R.id.result_title));
		assertEquals("The typed card limit is $250.00 per transaction.", text(done, R.id.result_message));
		// A declined sale offers no receipt to send.
		assertFalse(done.findViewById(R.id.send_email_receipt_lay).isShown());
		// The declined attempt is still stored, with the amount that was tried.
		assertEquals(Store.STATE_DECLINED, lastSale().state);
		assertEquals("274.50", lastSale().amount);
	}

	@Test
	public void aCashSaleIsRecordedAndItsReceiptSentByText() throws Exception {
		Activity amount = keypadSale();
		keys(amount, "500");
		tap(amount, R.id.charge_amount);
		Activity mode = next(amount);
		tap(mode, R.id.cash_type);
		Activity review = next(mode);
		tap(review, R.id.nxt_btn);
		final Activity done = next(review);
		// $5.00 with 8.5% tax is shown as $5.42.
		thankYou(done, "$5.42");
		assertEquals("20", lastSale().paymentType);
		done.findViewById(R.id.sms_receipt_editTxt).requestFocus();
		// Nine digits leave the phone number incomplete, so Send stays off until the tenth.
		keys(done, "415555019");
		assertFalse(done.findViewById(R.id.sendSmsBtn).isEnabled());
		keys(done, "9");
		assertEquals("(415) 555-0199", text(done, R.id.sms_receipt_editTxt));
		tap(done, R.id.sendSmsBtn);
		waitFor(() -> text(done, R.id.result_title).equals(done.getString(R.string.receipt_sent)));
		assertEquals("Receipt sent to (415) 555-0199", text(done, R.id.result_message));
		// The store keys the text message by the bare ten digits, not by the formatted number.
		Store.Sent sent = StandInServer.store().sentTo("4155550199").get(0);
		assertEquals("sms", sent.method);
		assertEquals(lastSale().key, sent.refKey);
	}

	@Test
	public void aCardEntryTappedOfflineKeepsThePaymentScreen() throws Exception {
		Activity amount = keypadSale();
		keys(amount, "1000");
		tap(amount, R.id.charge_amount);
		// The offline state is set after the charge is tapped but before the payment screen is
		// taken, so that screen starts out offline.
		HelpTest.setOffline(amount);
		Activity mode = next(amount);
		tap(mode, R.id.typeview);
		// Offline, choosing typed entry starts no activity and the user stays on the payment
		// screen.
		assertNull(Shadows.shadowOf(mode).getNextStartedActivity());
	}

	@Test
	public void anExpiryWithAnExtraDigitKeepsNextOff() throws Exception {
		Activity card = typedCard(keypadSale(), "1000");
		keys(card, "4111111111111111");
		// The card number is valid; the next five digits go where entry has moved on, and the
		// security code and zip are filled by focusing their fields, so only these digits can keep
		// Next off.
		keys(card, "13995");
		card.findViewById(R.id.security_code_editext).requestFocus();
		keys(card, "123");
		card.findViewById(R.id.zip_code_editext).requestFocus();
		keys(card, "94111");
		assertFalse(card.findViewById(R.id.nextBtn).isEnabled());
	}

	// ---- the way through the screens ----

	static Store.Merchant cafe() {
		// The merchant of the owner account that every test signs in with.
		return StandInServer.store().account(OWNER).merchant;
	}

	static Store.Transaction lastSale() {
		// The transaction list is read under the store's lock; index 0 is the sale the test just
		// made.
		synchronized (StandInServer.store()) {
			return cafe().transactions.get(0);
		}
	}

	/** The sale screen of a merchant without preset items: the amount comes from the keypad. */
	Activity keypadSale() throws Exception {
		synchronized (StandInServer.store()) {
			// The copy is saved before clearing so restoreItems can put the items back after the
			// test.
			removedItems = new ArrayList<>(cafe().items);
			cafe().items.clear();
		}
		final Activity amount = sale();
		// The screen is taken as ready for keys once key10 has turned disabled.
		waitFor(() -> !amount.findViewById(R.id.key10).isEnabled());
		return amount;
	}

	/** The sale screen with the cafe's three preset items. */
	static Activity presetSale() throws Exception {
		final Activity amount = sale();
		final ListView list = (ListView) amount.findViewById(R.id.preset_item_listview);
		// Waits until the list holds five child rows; settle lets it lay itself out before each
		// check.
		waitFor(() -> settle() && list.getChildCount() == 5);
		return amount;
	}

	/** Signs in, taps Sale and waits while the sale screen shows its progress. */
	static Activity sale() throws Exception {
		// Each call signs in again and starts from the dashboard.
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		tap(dashboard, R.id.dashboard_sale);
		Activity amount = next(dashboard);
		// The wait ends once no shown dialog is a ProgressDialog that is still showing.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
		return amount;
	}

	/** From the keypad: charges the amount and chooses to type the card. */
	static Activity typedCard(Activity amount, String cents) throws Exception {
		keys(amount, cents);
		tap(amount, R.id.charge_amount);
		final Activity mode = next(amount);
		tap(mode, R.id.typeview);
		// Typed entry starts the card screen asynchronously, so the wait holds until an activity
		// has been started; peek leaves it for next to take.
		waitFor(() -> Shadows.shadowOf(mode).peekNextStartedActivity() != null);
		Activity card = next(mode);
		assertEquals(NewCreditCard.class, card.getClass());
		return card;
	}

	/** Types a good Visa card and goes through the review to the signature screen. */
	static Activity signature(Activity amount, String cents) throws Exception {
		Activity card = typedCard(amount, cents);
		// The digits run through the fields as entry moves on: 4111111111111111 as the card, 1230
		// as expiry 12/30, 123 as security code and 94111 as zip.
		keys(card, "4111111111111111123012394111");
		tap(card, R.id.nextBtn);
		Activity review = next(card);
		tap(review, R.id.nxt_btn);
		Activity sign = next(review);
		assertEquals(NewSignature.class, sign.getClass());
		return sign;
	}

	static void thankYou(final Activity done, String amount) throws Exception {
		assertEquals(NewCompleteTransaction.class, done.getClass());
		waitFor(() -> done.findViewById(R.id.result_lay).isShown());
		// The title joins the thank-you text and the amount with one space before the amount, e.g.
		// "$6.01".
		assertEquals(done.getString(R.string.thank_you_paid_msg) + " " + amount, text(done, R.id.result_title));
	}

	// ---- the user's touch ----

	/** Taps a view the user can tap: it is shown and enabled. */
	static void tap(Activity screen, int id) {
		View view = screen.findViewById(id);
		// Failing here, rather than clicking a hidden or disabled view, catches a control the user
		// could not have used.
		assertTrue("not shown", view.isShown());
		assertTrue("not enabled", view.isEnabled() && view.isClickable());
		view.performClick();
	}

	/** Taps the shown view that carries the label. */
	static void tapLabel(Activity screen, String label) {
		View view = find(screen.getWindow().getDecorView(), label);
		assertNotNull(label, view);
		assertTrue(view.isEnabled());
		view.performClick();
	}

	private static View find(View view, String label) {
		// Depth-first: the first shown TextView whose whole text equals the label wins before
		// later siblings are searched; null when none matches.
		if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Types digits on the screen's number keys (key11 is 0). */
	static void keys(Activity screen, String digits) {
		for (char c : digits.toCharArray())
			tap(screen, screen.getResources().getIdentifier("key" + (c == '0' ? 11 : c - '0'), "id", screen.getPackageName()));
	}

	/** Touches a view of an item's row and waits for the row to show the new count. */
	static void touch(final ListView list, final String item, int id, final String count) throws Exception {
		View view = itemRow(list, item).findViewById(id);
		long t = SystemClock.uptimeMillis();
		// A down and an up event 50 ms apart at (10,10) in the view's own coordinates are sent as
		// a touch, not a performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The row is looked up again on each check because the list may rebind its rows after the
		// change.
		waitFor(() -> {
			View row = itemRow(list, item);
			return count.equals(((TextView) row.findViewById(R.id.amount_preset_count)).getText().toString());
		});
	}

	/** Lets the screen lay itself out (the main looper's clock moves on). */
	static boolean settle() {
		// idleFor advances the main looper's clock by 50 ms and runs what became due; returning
		// true lets it be chained inside waitFor conditions.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return true;
	}

	private static View itemRow(ListView list, String item) {
		// Settling first makes sure rows are laid out before they are searched.
		settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.amount_preset_item_name);
			if (name != null && item.equals(name.getText().toString()))
				return list.getChildAt(i);
		}
		// A missing row fails the test with the item's name.
		throw new AssertionError("no row " + item);
	}

	private static String row(View row) {
		// Joins name, quantity and amount with spaces, e.g. "Espresso 1 $3.00".
		return ((TextView) row.findViewById(R.id.review_item_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.review_item_quantity)).getText() + " "
				+ ((TextView) row.findViewById(R.id.review_item_amount)).getText();
	}

	static String text(Activity screen, int id) {
		// The view must be a TextView or the cast fails.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
