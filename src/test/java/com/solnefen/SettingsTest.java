/*
 * Robolectric tests that drive the settings screens through their views as a user would. They
 * check what the screens show and what reaches the server's merchant record, the preference
 * manager and the app's preset-item table. Each test signs in and opens Settings through the
 * dashboard menu with openSettings, then taps rows found by their visible text and follows each
 * started intent with next. The owner's merchant record is shared by all tests: keepCafe snapshots
 * its public non-final fields and item list before each test, and restoreCafe writes them back
 * once no server call is still running. The helpers type key by key and replay touch frames, so
 * text watchers and the drag list react as they would on a device.
 */
package com.solnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnefen.db.DBConstant;
import com.solnefen.deeplink.FlintDeepLink;
import com.solnefen.newsettings.EditReceipt;
import com.solnefen.newsettings.EnableInvoice;
import com.solnefen.newsettings.MainSettings;
import com.solnefen.newsettings.ManageItem;
import com.solnefen.newsettings.ManageNewItem;
import com.solnefen.newsettings.NewDirectDeposit;
import com.solnefen.newsettings.PreviewReceipt;
import com.solnefen.newsettings.Security;
import com.solnefen.newsettings.Support;
import com.solnefen.newsettings.Tax;
import com.solnefen.newsettings.Tips;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.util.FlintApiService;
import com.solnefen.views.R;
import com.solnefen.welcome.SignIn;

import com.zendesk.sdk.support.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings screens, opened from the dashboard's menu. */
public class SettingsTest extends AppTest {

	/**
	 * A second account used to check how the settings screens limit a staff user; the tests switch
	 * its allowStaffContact flag, and restoreCafe always switches it back on.
	 */
	private static final String STAFF = "staff@harborcafe.example";
	private static final String STAFF_PASSWORD = "Harbor#Staff1";

	/**
	 * The owner account's merchant in the server store, fetched again before each test; assertions
	 * read its fields to see what a screen sent.
	 */
	private Store.Merchant cafe;
	/**
	 * Values of the merchant's public non-final fields as they were before the test, keyed by
	 * reflected Field; final fields are skipped because Field.set cannot write them here.
	 */
	private final Map<Field, Object> savedCafe = new HashMap<Field, Object>();
	/**
	 * The item entries as they were before the test, kept separately because the field snapshot
	 * holds only a reference to the list.
	 */
	private final List<Store.Item> savedItems = new ArrayList<Store.Item>();

	/** The tests change the shared cafe merchant; it gets its data back after each test. */
	@Before
	public void keepCafe() throws Exception {
		// Fetched per test from the store, so every test sees the same merchant object that the
		// screens' server calls change.
		cafe = StandInServer.store().account(OWNER).merchant;
		// getFields returns public fields only, inherited ones included; each value is stored as
		// is, so a field holding a mutable object keeps only its reference, not a copy.
		for (Field f : Store.Merchant.class.getFields()) {
			if (!Modifier.isFinal(f.getModifiers())) {
				savedCafe.put(f, f.get(cafe));
			}
		}
		// The tests add, reorder and delete items in this same list object, so its entries are
		// copied here rather than relying on the field snapshot.
		savedItems.addAll(cafe.items);
		// a spinner tells its listener of a changed selection only, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Runs even when a test fails, so the next test starts from the same merchant data and spinner
	 * setting.
	 */
	@After
	public void restoreCafe() throws Exception {
		// the server calls that a closed screen left running end first (they run one at a time)
		waitFor(() -> FlintApiService.service == null
				|| FlintApiService.service.getStatus() != android.os.AsyncTask.Status.RUNNING);
		// Cleared so the spinner property does not outlive this test.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Written only after the wait above, so a call that was still running cannot change the
		// merchant after it has been restored.
		for (Map.Entry<Field, Object> e : savedCafe.entrySet()) {
			e.getKey().set(cafe, e.getValue());
		}
		// Cleared and refilled in place, so the list object the merchant holds stays the same one.
		cafe.items.clear();
		cafe.items.addAll(savedItems);
		// Reset unconditionally because the staff test switches it off and would otherwise leave
		// staff unable to edit the receipt in later tests.
		StandInServer.store().account(STAFF).allowStaffContact = true;
	}

	// ---- helpers ----

	/** Signs in and opens Settings from the dashboard's action-bar menu. */
	private static ActivityController<MainSettings> openSettings(String email, String password) throws Exception {
		// signIn is expected to return the dashboard activity, whose menu button is clicked next.
		Activity dashboard = signIn(email, password);
		dashboard.findViewById(R.id.dashboard_menu).performClick();
		// The menu is a PopupWindow rather than an activity, so it is read from the application
		// shadow's latest popup, not from started intents.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.settings_text).performClick();
		// Robolectric does not launch the next activity itself: the intent is taken from the
		// dashboard's queue, checked, then built into a live activity with setup, which runs the
		// lifecycle up to resume.
		Intent intent = Shadows.shadowOf(dashboard).getNextStartedActivity();
		assertEquals(MainSettings.class.getName(), intent.getComponent().getClassName());
		ActivityController<MainSettings> settings = Robolectric.buildActivity(MainSettings.class, intent).setup();
		settled();
		return settings;
	}

	/** Taps the row that shows the text and returns the screen it opens. */
	private static Activity open(Activity from, String text) throws Exception {
		// open only suits rows whose click starts a screen; rows that show a dialog use tap and
		// read the dialog instead.
		tap(from, text);
		return next(from);
	}

	private static void tap(Activity on, String text) {
		// The search starts at the decor view, so any view in the window can match; only a shown
		// TextView whose text equals the given string exactly does.
		View v = find(on.getWindow().getDecorView(), text);
		assertNotNull("no " + text, v);
		// The click listener often sits on the row layout around the label, so the walk climbs
		// parents until one has a listener; a label with no clickable ancestor ends the walk in an
		// exception.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Depth-first in child order, so with two shown labels of the same text the first in the tree
	 * wins. isShown also checks every parent, so labels inside a GONE row are skipped, as in the
	 * staff test.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the text as shown after the screen's watchers have formatted it, e.g. 4155550199 typed
	 * into the phone field reads back as (415) 555-0199.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types key by key, as the keyboard does. */
	private static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		// Appending one character at a time fires the field's watchers once per key, so watchers
		// that reformat or cap input act as on a device, e.g. 7.12555 typed into the tax rate
		// keeps only 7.1255.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	private static void retype(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText("");
		type(a, id, text);
	}

	/** A finger on the view, then lifted, or moved by dy: the drag list runs its frames. */
	private static void touch(View list, int action, View at, float dy) {
		// Takes the centre of the target view on screen, moved down by dy, then shifts it by the
		// list's screen position, because dispatchTouchEvent expects coordinates relative to the
		// list.
		int[] l = new int[2], t = new int[2];
		list.getLocationOnScreen(l);
		at.getLocationOnScreen(t);
		MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action,
				t[0] + at.getWidth() / 2f, t[1] + at.getHeight() / 2f + dy, 0);
		e.offsetLocation(-l[0], -l[1]);
		list.dispatchTouchEvent(e);
		// After each event twenty 16 ms frames are simulated, about 320 ms of clock time, each
		// running at most 50 queued tasks; the drag list's timed callbacks get their time, and a
		// callback that keeps reposting cannot loop forever.
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		for (int frame = 0; frame < 20; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int task = 0; task < 50 && !looper.isIdle(); task++) {
				looper.runOneTask();
			}
		}
	}

	/**
	 * A down and up pair at (5, 5) inside the field, dispatched as touches rather than
	 * performClick so the field's touch handling runs; the tips test uses it before pressing
	 * keypad keys.
	 */
	private static void tapField(View field) {
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Only rows the ListView has laid out are children, so a name that is scrolled out of view is
	 * also reported as missing.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.contentEquals(((TextView) row.findViewById(R.id.amount_preset_item_name)).getText())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The app's preset table as "name amount taxable", in display order. */
	private static List<String> presetTable(Activity a) {
		List<String> rows = new ArrayList<String>();
		// Rows with presetItemCustom equal to 1 are left out, and displayOrderInt gives the same
		// order as the server's displayOrder.
		Cursor c = a.getContentResolver().query(DBConstant.PRESET_ITEM_URI, null, "presetItemCustom!=1", null,
				"displayOrderInt");
		while (c.moveToNext()) {
			rows.add(c.getString(3) + " " + c.getString(2) + " " + c.getString(6).toLowerCase());
		}
		c.close();
		return rows;
	}

	private static String nameOf(String item) {
		// Each row string ends in two space-separated fields, so the name is everything before the
		// second-last space: Scone & Jam 4.25 false gives Scone & Jam, even though the name itself
		// has spaces.
		return item.substring(0, item.lastIndexOf(' ', item.lastIndexOf(' ') - 1));
	}

	private List<String> serverItems() {
		// Sorts a copy, so the order of the store's own list is untouched.
		List<Store.Item> items = new ArrayList<Store.Item>(cafe.items);
		items.sort((x, y) -> x.displayOrder - y.displayOrder);
		List<String> rows = new ArrayList<String>();
		for (Store.Item i : items) {
			// Amount is printed as the server stores it; the assertions expect two decimals, e.g.
			// a price typed as 3.5 appears as 3.50.
			rows.add(i.itemName + " " + i.amount + " " + i.taxable);
		}
		return rows;
	}

	private static String alertMessage() {
		// Reads the message view of the app's custom alert layout from the latest dialog; a dialog
		// without that view gives a NullPointerException here.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message)).getText().toString();
	}

	private static void idle() {
		// Runs the tasks due now on the main looper without moving the clock forward, unlike the
		// frame loop in touch.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- 1. the settings menu ----

	@Test
	public void settingsShowInvoiceTipsTaxAndItemCountAndOpenEachScreen() throws Exception {
		MainSettings settings = openSettings(OWNER, OWNER_PASSWORD).get();
		assertEquals("On", text(settings, R.id.invoice_indication));
		assertEquals(cafe.tipActivated ? "On" : "Off", text(settings, R.id.tips_indication));
		// The rate is shown with trailing zeros cut, e.g. a stored 8.50 becomes 8.5%.
		assertEquals(new java.math.BigDecimal(cafe.taxPercent).stripTrailingZeros().toPlainString() + "%",
				text(settings, R.id.tax_indication));
		// The count text follows the merchant's item list, e.g. three items read 3 Items.
		assertEquals(cafe.items.size() + " Items", text(settings, R.id.manageitem_count));

		// Each tap starts its screen from Settings, which stays the activity being tapped, so the
		// rows can be checked in any order.
		assertEquals(EditReceipt.class, open(settings, "Customize Receipt").getClass());
		assertEquals(ManageItem.class, open(settings, "Manage Items").getClass());
		assertEquals(Tax.class, open(settings, "Tax").getClass());
		assertEquals(Tips.class, open(settings, "Tips").getClass());
		assertEquals(EnableInvoice.class, open(settings, "Invoice").getClass());
		assertEquals(Security.class, open(settings, "Security").getClass());
		assertEquals(Support.class, open(settings, "Support").getClass());
	}

	@Test
	public void staffSeeNeitherItemsTaxNorInvoicesAndEditTheReceiptOnlyWhenAllowed() throws Exception {
		// Set before sign-in; the second half signs in again after switching it back on rather
		// than changing it under an open screen.
		StandInServer.store().account(STAFF).allowStaffContact = false;
		MainSettings settings = openSettings(STAFF, STAFF_PASSWORD).get();
		// The owner-only rows are GONE for staff, not merely disabled.
		for (int id : new int[] { R.id.banner_view, R.id.manageItemview, R.id.taxview, R.id.invoiceview }) {
			assertEquals(View.GONE, settings.findViewById(id).getVisibility());
		}
		tap(settings, "Customize Receipt");
		// For staff without permission the tap shows the permission message instead of starting
		// the receipt screen.
		assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
		assertEquals(settings.getString(R.string.permissinon_editreceipt_text), alertMessage());
		// Signing out lets the second openSettings sign in anew with the changed permission.
		open(settings, "Sign Out");

		StandInServer.store().account(STAFF).allowStaffContact = true;
		settings = openSettings(STAFF, STAFF_PASSWORD).get();
		Activity receipt = open(settings, "Customize Receipt");
		assertEquals(EditReceipt.class, receipt.getClass());
		// staff change the contact details only
		assertEquals(View.GONE, receipt.findViewById(R.id.businessname).getVisibility());
		assertEquals(View.GONE, receipt.findViewById(R.id.uploadlogo_layout).getVisibility());
		assertTrue(receipt.findViewById(R.id.email).isShown());
	}

	// ---- 2. the receipt ----

	@Test
	public void editedReceiptIsSavedToTheServerWhenLeaving() throws Exception {
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		final Activity receipt = open(settings, "Customize Receipt");
		// The receipt screen fills its fields after loading from the server, so the test waits for
		// a non-empty business name before reading or retyping.
		waitFor(() -> text(receipt, R.id.businessname).length() > 0);
		assertEquals(cafe.businessName, text(receipt, R.id.businessname));

		retype(receipt, R.id.businessname, "Harbor Street & Sea Roasters");
		retype(receipt, R.id.email, "hello@harborcafe.example");
		retype(receipt, R.id.phoneno, "4155550199");
		assertEquals("(415) 555-0199", text(receipt, R.id.phoneno));
		retype(receipt, R.id.website, "www.harborroasters.example");
		// Ampersands, angle brackets and quotes check that this text reaches the server exactly as
		// typed.
		retype(receipt, R.id.businessdescription, "Coffee & cake <daily>");
		retype(receipt, R.id.defaultMemo, "See you \"soon\" & well!");
		// Read before the click, so the check holds whichever way the merchant started.
		boolean bcc = cafe.bccActivated;
		receipt.findViewById(R.id.bccCheckBox).performClick();
		// Leaving the screen is what saves; the screen then starts Settings again, which the last
		// assertion checks.
		receipt.onBackPressed();

		waitFor(() -> "Harbor Street & Sea Roasters".equals(cafe.businessName));
		assertEquals("hello@harborcafe.example", cafe.emailAddress);
		assertEquals("4155550199", cafe.phoneNumber);
		assertEquals("www.harborroasters.example", cafe.url);
		assertEquals("Coffee & cake <daily>", cafe.businessDescription);
		assertEquals("See you \"soon\" & well!", cafe.defaultMemo);
		assertEquals(!bcc, cafe.bccActivated);
		assertEquals(MainSettings.class.getName(),
				Shadows.shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachReceiptCheckShowsItsMessageAndKeepsTheScreen() throws Exception {
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		final Activity receipt = open(settings, "Customize Receipt");
		waitFor(() -> text(receipt, R.id.businessname).length() > 0);
		// Each row holds the four field values and the expected message. The last row has an empty
		// phone with a valid email, so an empty phone alone is accepted and only the website is
		// refused.
		Object[][] cases = { // business name, email, phone, website, message
				{ "", "", "", "", R.string.editreceipt_validation },
				{ "", "owner@harborcafe.example", "", "", R.string.editreceipt_businessname_validation },
				{ "Cafe", "", "", "", R.string.edit_receipt_email_hint },
				{ "Cafe", "owner@", "41555", "", R.string.editreceipt_error_validation },
				{ "Cafe", "owner@harborcafe.example", "41555", "", R.string.editreceipt_error_phone_validation },
				{ "Cafe", "owner@", "4155550142", "", R.string.editreceipt_error_email_validation },
				{ "Cafe", "owner@harborcafe.example", "", "not a site", R.string.editreceipt_error_website_validation } };
		String before = cafe.businessName;
		// Every refusal keeps the same screen open and starts nothing, so each case is typed into
		// the same fields as the one before.
		for (Object[] c : cases) {
			retype(receipt, R.id.businessname, (String) c[0]);
			retype(receipt, R.id.email, (String) c[1]);
			retype(receipt, R.id.phoneno, (String) c[2]);
			retype(receipt, R.id.website, (String) c[3]);
			receipt.onBackPressed();
			assertEquals(receipt.getString((Integer) c[4]), alertMessage());
			assertNull(Shadows.shadowOf(receipt).getNextStartedActivity());
		}
		// No case was sent, so the business name on the server is unchanged.
		assertEquals(before, cafe.businessName);
	}

	// ---- 3. the logo and the preview ----

	@Test
	public void logoFromTheCameraThenTheGalleryReachesTheServerAndThePreview() throws Exception {
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		final Activity receipt = open(settings, "Customize Receipt");
		waitFor(() -> text(receipt, R.id.businessname).length() > 0);
		// This label is expected while the merchant has no logo, so the test relies on the cafe
		// starting without one.
		assertEquals("Add Business Logo", text(receipt, R.id.upload_logo_text));

		receipt.findViewById(R.id.uploadlogo_layout).performClick();
		// The camera result is answered with a bitmap in the data extra, the form the
		// image-capture action returns when no output file is given.
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = Shadows.shadowOf(receipt).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Shadows.shadowOf(receipt).receiveResult(camera, Activity.RESULT_OK, photo);
		waitFor(() -> cafe.logo != null);
		// Kept by reference so the gallery step can wait until the field holds a different array.
		final byte[] fromCamera = cafe.logo;

		receipt.findViewById(R.id.uploadlogo_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
		Intent gallery = Shadows.shadowOf(receipt).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery result carries only a content URI, so a 6 by 6 PNG is registered behind that
		// URI for the screen to read; its width of 6 later tells it apart from the 4 by 4 camera
		// image.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Shadows.shadowOf(receipt.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(png.toByteArray()));
		Shadows.shadowOf(receipt).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> cafe.logo != fromCamera);
		assertEquals(6, android.graphics.BitmapFactory.decodeByteArray(cafe.logo, 0, cafe.logo.length).getWidth());

		// The preview is expected to show the uploaded logo and the receipt text now on the
		// server.
		receipt.findViewById(R.id.preview_receipt).performClick();
		Activity preview = next(receipt);
		assertEquals(PreviewReceipt.class, preview.getClass());
		assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.logo_image)).getDrawable());
		assertEquals(cafe.businessName, text(preview, R.id.preview_business_id));
		assertEquals(cafe.emailAddress, text(preview, R.id.preview_email_id));
		assertEquals(cafe.defaultMemo, text(preview, R.id.preview_memo));
	}

	// ---- 4. preset items ----

	@Test
	public void addedAndEditedItemsReachTheServerAndThePresetTable() throws Exception {
		// With tax on, a new item is expected to be taxable without touching the check box, and
		// the rate dialog from the tax-off case does not appear.
		cafe.taxActivated = true;
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		final Activity items = open(settings, "Manage Items");
		final ListView list = (ListView) items.findViewById(R.id.manage_items_preset_item_listview);
		final int count = cafe.items.size();
		// The list fills from the server after the screen opens; count is taken before any change,
		// so later waits compare against it.
		waitFor(() -> list.getChildCount() == count);

		Activity add = open(items, "Add");
		type(add, R.id.itemname, "Scone & Jam");
		type(add, R.id.price, "3.5");
		// The field shows a dollar sign with the digits as typed, while the server gets two
		// decimals.
		assertEquals("$3.5", text(add, R.id.price));
		add.findViewById(R.id.save_btn).performClick();
		waitFor(() -> cafe.items.size() == count + 1);
		assertTrue(serverItems().contains("Scone & Jam 3.50 true"));

		waitFor(() -> list.getChildCount() == count + 1);
		// The click goes to the row's data layout, the part that opens the editor for that item.
		row(list, "Scone & Jam").findViewById(R.id.amount_preset_data_layout).performClick();
		Activity edit = next(items);
		assertEquals(ManageNewItem.class, edit.getClass());
		assertEquals("$3.5", text(edit, R.id.price));
		retype(edit, R.id.price, "4.25");
		// One click flips the item from taxable to not taxable.
		edit.findViewById(R.id.taxable_check_box).performClick();
		edit.findViewById(R.id.save_btn).performClick();
		waitFor(() -> serverItems().contains("Scone & Jam 4.25 false"));
		// Saving an edit updates the item rather than adding one, so the count stays at count + 1.
		assertEquals(count + 1, cafe.items.size());
		assertTrue(presetTable(items).contains("Scone & Jam 4.25 false"));
	}

	@Test
	public void reorderedByDraggingAndDeletedItemsReachTheServerAndThePresetTable() throws Exception {
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		final Activity items = open(settings, "Manage Items");
		final ListView list = (ListView) items.findViewById(R.id.manage_items_preset_item_listview);
		final List<String> before = serverItems();
		waitFor(() -> list.getChildCount() == before.size());

		// Sort mode gives each row a drag handle.
		tap(items, "Sort");
		idle();
		View first = list.getChildAt(0), handle = first.findViewById(R.id.drag_handle);
		// Distance from the first row's centre to 5 px above the last row's bottom; with four rows
		// 100 px high, 400 - 5 - 100 + 50 = 345, moving the finger from y 50 to y 395.
		float toLast = list.getChildAt(list.getChildCount() - 1).getBottom() - 5 - first.getBottom() + first.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, handle, 0);
		// Ten moves of a tenth each, so the list sees a gradual drag it can follow step by step.
		for (int step = 1; step <= 10; step++) {
			touch(list, MotionEvent.ACTION_MOVE, handle, toLast * step / 10);
		}
		touch(list, MotionEvent.ACTION_UP, handle, toLast);
		// In sort mode this bottom button confirms the new order.
		items.findViewById(R.id.manage_item_delete_btn).performClick(); // OK
		// Moving the first row to the end turns A, B, C into B, C, A.
		List<String> moved = new ArrayList<String>(before.subList(1, before.size()));
		moved.add(before.get(0));
		waitFor(() -> serverItems().equals(moved));
		waitFor(() -> presetTable(items).equals(moved));

		tap(items, "Delete");
		final View delete = items.findViewById(R.id.manage_item_delete_btn);
		// No row is picked yet, so delete stays off until one is chosen.
		assertFalse(delete.isEnabled());
		idle();
		// The row is found by the name cut from the first expected string, the item that now leads
		// the list.
		row(list, nameOf(moved.get(0))).findViewById(R.id.amount_preset_data_layout).performClick();
		assertTrue(delete.isEnabled());
		delete.performClick();
		waitFor(() -> serverItems().equals(moved.subList(1, moved.size())));
		assertEquals(moved.subList(1, moved.size()), presetTable(items));
	}

	@Test
	public void anItemNameUnderThreeLettersOrAZeroPriceCannotBeSaved() throws Exception {
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		Activity add = open(open(settings, "Manage Items"), "Add");
		View save = add.findViewById(R.id.save_btn);
		type(add, R.id.itemname, "Te");
		type(add, R.id.price, "2");
		assertFalse(save.isEnabled());
		type(add, R.id.itemname, "a");
		assertTrue(save.isEnabled());
		retype(add, R.id.price, "0.00");
		assertFalse(save.isEnabled());
	}

	// ---- 5. tax ----

	@Test
	public void taxSwitchedOnWithARateIsSavedAndShown() throws Exception {
		// Tax starts off with a zero rate on the server, so Settings first shows Off.
		cafe.taxActivated = false;
		cafe.taxPercent = "0.00";
		ActivityController<MainSettings> controller = openSettings(OWNER, OWNER_PASSWORD);
		MainSettings settings = controller.get();
		assertEquals("Off", text(settings, R.id.tax_indication));

		Activity tax = open(settings, "Tax");
		// The rate row stays hidden until the switch is on.
		assertFalse(tax.findViewById(R.id.taxrateview).isShown());
		tax.findViewById(R.id.tax_enable).performClick();
		assertTrue(tax.findViewById(R.id.taxrateview).isShown());
		type(tax, R.id.tax_rate, "7.12555"); // at most four decimals
		// The fifth decimal is dropped, not rounded: 7.12555 becomes 7.1255, not 7.1256.
		assertEquals("7.1255", text(tax, R.id.tax_rate));
		tax.onBackPressed();
		waitFor(() -> cafe.taxActivated && "7.1255".equals(cafe.taxPercent));
		FlintPreferenceManager fm = new FlintPreferenceManager(settings);
		assertTrue(fm.isTaxEnabled());
		assertEquals("7.1255", fm.getTaxRate());
		// Pausing and resuming makes Settings read its indications again; the values drawn at
		// start would still read Off.
		controller.pause().resume();
		assertEquals("7.1255%", text(settings, R.id.tax_indication));
		// shown and sent again with its four decimals
		tax = open(settings, "Tax");
		assertEquals("7.1255", text(tax, R.id.tax_rate));
		// The server value is cleared so the wait below can only pass if leaving the screen sends
		// the rate again with its four decimals.
		cafe.taxPercent = "0.00";
		tax.onBackPressed();
		waitFor(() -> "7.1255".equals(cafe.taxPercent));
	}

	@Test
	public void aZeroRateSwitchesTaxOff() throws Exception {
		cafe.taxActivated = true;
		cafe.taxPercent = "8.50";
		ActivityController<MainSettings> controller = openSettings(OWNER, OWNER_PASSWORD);
		Activity tax = open(controller.get(), "Tax");
		// A rate of zero with tax on is expected to switch tax off on the server.
		retype(tax, R.id.tax_rate, "0.00");
		tax.onBackPressed();
		waitFor(() -> !cafe.taxActivated);
		controller.pause().resume();
		assertEquals("Off", text(controller.get(), R.id.tax_indication));
	}

	@Test
	public void aTaxableItemAsksForTheRateWhileTaxIsOff() throws Exception {
		cafe.taxActivated = false;
		cafe.taxPercent = "0.00";
		Activity settings = openSettings(OWNER, OWNER_PASSWORD).get();
		Activity add = open(open(settings, "Manage Items"), "Add");
		type(add, R.id.itemname, "Bagel");
		type(add, R.id.price, "2.5");
		add.findViewById(R.id.taxable_check_box).performClick();
		// Lets the rate dialog that the click requested appear before it is read.
		idle();
		Dialog rate = ShadowDialog.getLatestDialog();
		((EditText) rate.findViewById(R.id.tax_rate_editText)).setText("6.5");
		rate.findViewById(R.id.tax_dialog_set_btn).performClick();
		// Confirming a rate keeps the taxable box checked instead of clearing it.
		assertTrue(((CheckBox) add.findViewById(R.id.taxable_check_box)).isChecked());
		// The rate typed as 6.5 both turns tax on and is stored as 6.50.
		waitFor(() -> cafe.taxActivated && "6.50".equals(cafe.taxPercent));
		add.findViewById(R.id.save_btn).performClick();
		waitFor(() -> serverItems().contains("Bagel 2.50 true"));
	}

	@Test
	public void theRateDialogStaysWhenTheScreenTurns() throws Exception {
		cafe.taxActivated = false;
		cafe.taxPercent = "0.00";
		Activity items = open(openSettings(OWNER, OWNER_PASSWORD).get(), "Manage Items");
		tap(items, "Add");
		// Built through a controller here, unlike open, because recreate needs the controller.
		ActivityController<ManageNewItem> add = Robolectric.buildActivity(ManageNewItem.class,
				Shadows.shadowOf(items).getNextStartedActivity()).setup();
		add.get().findViewById(R.id.taxable_check_box).performClick();
		idle();
		// recreate runs the activity through a configuration change; the dialog is looked up again
		// afterwards and must be showing on the recreated screen.
		add.recreate();
		idle();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertNotNull(rate.findViewById(R.id.tax_rate_editText));
	}

	// ---- 6. tips ----

	@Test
	public void tipsInDollarsWithThreePresetsAreKeptForTheSignatureScreen() throws Exception {
		cafe.tipActivated = false;
		ActivityController<MainSettings> controller = openSettings(OWNER, OWNER_PASSWORD);
		MainSettings settings = controller.get();
		assertEquals("Off", text(settings, R.id.tips_indication));

		Activity tips = open(settings, "Tips");
		// The preset row stays hidden until tips are switched on.
		assertFalse(tips.findViewById(R.id.tip_layout).isShown());
		tips.findViewById(R.id.tips_enable).performClick();
		((Spinner) tips.findViewById(R.id.tip_spinner)).setSelection(1); // $
		// Lets the spinner report the new selection to its listener, which, with the property set
		// in keepCafe, it does only for a changed selection.
		idle();
		// Once $ is chosen, the hints show dollar amounts.
		assertEquals("$5", ((TextView) tips.findViewById(R.id.tip_value_edit2)).getHint().toString());
		tapField(tips.findViewById(R.id.tip_value_edit1));
		// The presses are expected to fill the three presets in turn, giving $2, $51 and $12.
		for (int key : new int[] { R.id.key11, R.id.key2, R.id.key5, R.id.key1, R.id.key1, R.id.key2 }) {
			tips.findViewById(key).performClick();
		}
		assertEquals("$2 $51 $12", text(tips, R.id.tip_value_edit1) + " " + text(tips, R.id.tip_value_edit2)
				+ " " + text(tips, R.id.tip_value_edit3));
		tips.onBackPressed();

		// The preferences keep the symbol and the bare numbers apart, without the dollar signs.
		FlintPreferenceManager fm = new FlintPreferenceManager(settings);
		assertTrue(fm.isTipsEnabled());
		assertEquals("$", fm.getPresetTip());
		assertEquals(Arrays.asList("2", "51", "12"),
				Arrays.asList(fm.getTipFristValue(), fm.getTipSecondValue(), fm.getTipThirdValue()));
		waitFor(() -> cafe.tipActivated);
		controller.pause().resume();
		assertEquals("On", text(settings, R.id.tips_indication));
	}

	// ---- 7. invoices and security ----

	@Test
	public void invoiceAndSecuritySwitchesAreKept() throws Exception {
		ActivityController<MainSettings> controller = openSettings(OWNER, OWNER_PASSWORD);
		MainSettings settings = controller.get();
		// One click turns invoices off for an owner whose invoices start on.
		open(settings, "Invoice").findViewById(R.id.invoice_enable).performClick();
		controller.pause().resume();
		assertEquals("Off", text(settings, R.id.invoice_indication));

		Activity security = open(settings, "Security");
		// Stay logged in starts checked after sign-in, so one click turns it off while the two
		// masks go on.
		assertTrue(((CheckBox) security.findViewById(R.id.stay_logged_in_enable)).isChecked());
		for (int id : new int[] { R.id.mask_cvv_enable, R.id.mask_card_scan_enable, R.id.stay_logged_in_enable }) {
			security.findViewById(id).performClick();
		}
		FlintPreferenceManager fm = new FlintPreferenceManager(settings);
		assertFalse(fm.isInvoiceEnabled());
		assertTrue(fm.getMaskCvv());
		assertTrue(fm.getMaskCardScan());
		assertFalse(fm.isStayLoggedIn());
		// Reopening reads the switches back from the preferences just checked.
		security = open(settings, "Security");
		assertTrue(((CheckBox) security.findViewById(R.id.mask_cvv_enable)).isChecked());
		assertFalse(((CheckBox) security.findViewById(R.id.stay_logged_in_enable)).isChecked());
	}

	// ---- 8. direct deposit ----

	private static Activity openDirectDeposit() throws Exception {
		// The direct-deposit screen is reached through a deep link after sign-in; the link
		// activity is started, and the screen it forwards to is returned.
		signIn(OWNER, OWNER_PASSWORD);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("solnefen://app/205/"))
				.setClass(RuntimeEnvironment.getApplication(), FlintDeepLink.class);
		Activity dda = next(start(link));
		assertEquals(NewDirectDeposit.class, dda.getClass());
		return dda;
	}

	@Test
	public void aBankAccountIsLinkedAndTheServersAnswerShown() throws Exception {
		Activity dda = openDirectDeposit();
		View save = dda.findViewById(R.id.dda_save_btn);
		type(dda, R.id.routing_numbr_txt, "021000021");
		type(dda, R.id.account_numbr_txt, "12345678");
		type(dda, R.id.confirm_account_numbr_txt, "12345678");
		((Spinner) dda.findViewById(R.id.dda_details_spinner)).setSelection(1); // SSN
		idle();
		// With SSN chosen, save waits for the dda_txt2 field, whereas the default choice in the
		// next test uses dda_txt.
		assertFalse(save.isEnabled());
		type(dda, R.id.dda_txt2, "123456789");
		assertTrue(save.isEnabled());
		save.performClick();
		// A progress dialog shows while the call runs; the answer replaces it as the latest alert.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dda.getString(R.string.bank_account_saved), Shadows.shadowOf(answer).getTitle());
		assertEquals("021000021 12345678 123456789 Verified",
				cafe.routingNumber + " " + cafe.accountNumber + " " + cafe.ssn + " " + cafe.ddaStatus);
		assertTrue(new FlintPreferenceManager(dda).isDDALinked());
		// The answer's positive button takes the user back to Settings.
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainSettings.class.getName(),
				Shadows.shadowOf(dda).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void invalidBankEntriesKeepSaveOff() throws Exception {
		Activity dda = openDirectDeposit();
		View save = dda.findViewById(R.id.dda_save_btn);
		type(dda, R.id.routing_numbr_txt, "021000022"); // fails the routing checksum
		type(dda, R.id.account_numbr_txt, "12345678");
		type(dda, R.id.confirm_account_numbr_txt, "12345678");
		type(dda, R.id.dda_txt, "123456789");
		assertFalse(save.isEnabled());
		retype(dda, R.id.routing_numbr_txt, "021000021");
		assertTrue(save.isEnabled());
		retype(dda, R.id.confirm_account_numbr_txt, "12345670");
		// A confirmation that differs in one digit turns save off again.
		assertFalse(save.isEnabled());
		retype(dda, R.id.confirm_account_numbr_txt, "12345678");
		assertTrue(save.isEnabled());
		retype(dda, R.id.dda_txt, "291234567"); // a tax id does not start with 29
		assertFalse(save.isEnabled());
		retype(dda, R.id.dda_txt, "123456789");
		retype(dda, R.id.account_numbr_txt, "123"); // under four digits
		retype(dda, R.id.confirm_account_numbr_txt, "123");
		assertFalse(save.isEnabled());
	}

	@Test
	public void aBankAccountTheServerRefusesShowsItsMessage() throws Exception {
		Activity dda = openDirectDeposit();
		type(dda, R.id.routing_numbr_txt, "021000021");
		// Eighteen digits pass the screen's own checks, so the refusal comes from the server and
		// its message is shown as sent.
		type(dda, R.id.account_numbr_txt, "123456789012345678");
		type(dda, R.id.confirm_account_numbr_txt, "123456789012345678");
		type(dda, R.id.dda_txt, "123456789");
		dda.findViewById(R.id.dda_save_btn).performClick();
		// The wait ends once a dialog with the custom message view is up, not merely any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message) != null);
		assertEquals("The account number must have 4 to 17 digits.", alertMessage());
		assertFalse(new FlintPreferenceManager(dda).isDDALinked());
		// Nothing from the refused request is stored, either locally or on the server.
		assertFalse("123456789012345678".equals(cafe.accountNumber));
	}

	// ---- 9. sign out ----

	@Test
	public void signOutGoesBackToSignInSignedOut() throws Exception {
		MainSettings settings = openSettings(OWNER, OWNER_PASSWORD).get();
		// The sign-out row starts the sign-in screen and closes Settings behind it.
		Activity signIn = open(settings, "Sign Out");
		assertEquals(SignIn.class, signIn.getClass());
		assertTrue(settings.isFinishing());
		assertFalse(new FlintPreferenceManager(settings).getSignInFlag());
	}

	// ---- 10. rate us, tell a friend, coupons, support ----

	@Test
	public void rateUsTellAFriendCouponsAndSupport() throws Exception {
		final MainSettings settings = openSettings(OWNER, OWNER_PASSWORD).get();
		tap(settings, "Rate Us");
		// The custom alert's left button confirms, starting a store link built from the app's
		// package name.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick(); // OK
		Intent market = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.solnefen.views", market.getDataString());

		tap(settings, "Tell a Friend");
		Intent chooser = Shadows.shadowOf(settings).getNextStartedActivity();
		// The chooser wraps the send intent, which is read from its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Solnefen"));

		tap(settings, "Coupons");
		// A progress dialog shows while the coupons load and closes when the call ends.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		// The finished call's result is read through the shared service field.
		Object coupons = FlintApiService.service.get();
		assertTrue(coupons instanceof com.solnefen.modal.coupons.Coupon);

		Activity support = open(settings, "Support");
		assertEquals(Support.class, support.getClass());
		// each topic opens the help centre
		for (int topic : new int[] { R.string.settings_support_general, R.string.settings_support_cards,
				R.string.settings_support_invoices, R.string.settings_support_sell_online,
				R.string.settings_support_reporting, R.string.settings_support_quickbooks }) {
			// Each support topic opens the help-centre screen from the support library.
			assertEquals(SupportActivity.class, open(support, support.getString(topic)).getClass());
		}
	}
}
