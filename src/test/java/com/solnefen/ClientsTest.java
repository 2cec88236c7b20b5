/*
 * Drives the client screens end to end against the server that AppTest starts: each test signs in,
 * walks from the dashboard to the client list and on to the detail, add, edit or picker screen,
 * then checks both what the screens show and what the server's Store holds. Clients a test makes
 * carry DOMAIN, so after() can strip them from every merchant, while before() clears the static
 * current client and grants the contacts permission. The helpers clients, list, row and select
 * wait for adapters and scroll rows into view so that later taps reach real views, and
 * serverClient reads or seeds the Store under its lock. Contacts answers the phone's contact
 * queries for the import flow.
 */
package com.solnefen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnefen.client.AddClient;
import com.solnefen.client.ClientDetail;
import com.solnefen.client.ClientListActivity;
import com.solnefen.client.Constants;
import com.solnefen.modal.client.response.Client;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.views.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ClientsTest extends AppTest {

	/**
	 * A second seeded merchant that has no clients, used by the empty-view test.
	 */
	static final String BAKERY = "owner@oaklanebakery.example", BAKERY_PASSWORD = "OakLane#Owner1";
	/** The clients these tests make carry this mail domain and are removed after each test. */
	static final String DOMAIN = "@clients.example";

	@Before
	public void before() throws Exception {
		freshApp();
	}

	@After
	public void after() {
		removeTestClients();
	}

	/** What the app keeps in static fields from an earlier test; the contacts permission given. */
	static void freshApp() {
		// This is a static field, so without this line a client chosen in an earlier test would
		// still be set here.
		Constants.currentClient = null;
		// the phone's user allowed the app to read the contacts
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	/**
	 * Matches on the email suffix, so clients seeded with serverClient and those made through the
	 * screens are both removed; clients whose email is null are kept.
	 */
	static void removeTestClients() {
		Store store = StandInServer.store();
		// Takes the store's monitor, the same lock serverClient takes, so the client lists are not
		// changed while another holder of that lock reads them.
		synchronized (store) {
			for (Store.Merchant m : store.merchants.values()) {
				m.clients.removeIf(c -> c.email != null && c.email.endsWith(DOMAIN));
			}
		}
	}

	/**
	 * Each row's header must equal the first letter of its name, and the names must already be in
	 * String order, so a name starting with P sits under a "P" header and the list is sorted by
	 * name.
	 */
	@Test
	public void listShowsTheServersClientsInLetterSections() throws Exception {
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		StickyListHeadersListView view = list(list);
		StickyListHeadersAdapter adapter = view.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row; the name is read from the
			// R.id.text view inside it.
			String name = ((TextView) adapter.getView(i, null, view).findViewById(R.id.text)).getText().toString();
			TextView header = (TextView) adapter.getHeaderView(i, null, view).findViewById(R.id.text);
			assertEquals(name.substring(0, 1), header.getText().toString());
			names.add(name);
		}
		assertTrue(names.containsAll(Arrays.asList("Priya Raman", "Tom Okafor")));
		List<String> sorted = new ArrayList<>(names);
		Collections.sort(sorted);
		assertEquals(sorted, names);
		assertEquals(View.GONE, list.findViewById(R.id.no_client_layout).getVisibility());
	}

	@Test
	public void aMerchantWithoutClientsSeesTheEmptyView() throws Exception {
		Activity list = clients(signIn(BAKERY, BAKERY_PASSWORD));
		// Waits instead of asserting at once, because the empty layout only becomes visible after
		// the list load has been handed back to the main looper.
		waitFor(() -> list.findViewById(R.id.no_client_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void openingAClientShowsItsDetails() throws Exception {
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		list(list);
		row(list, "Priya Raman").performClick();
		Activity detail = next(list);
		assertEquals(ClientDetail.class, detail.getClass());
		assertEquals("priya.raman@example.com", text(detail, R.id.email));
		assertEquals("4155550188", text(detail, R.id.phone));
		// The detail screen shows the street, then a newline and a space, then city, state and
		// zip.
		assertEquals("41 Bay Street\n San Francisco CA 94133", text(detail, R.id.billingAddress));
		assertEquals("41 Bay Street\n San Francisco CA 94133", text(detail, R.id.shippingAddress));
		assertEquals("Orders pastries for the office on Fridays", text(detail, R.id.notes));
		// The expected date is now minus 12 × 86,400,000 ms, which is twelve days; it is formatted
		// with the same pattern and default locale the screen must use, for the seeded client
		// created twelve days ago.
		String twelveDaysAgo = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
				.format(new Date(System.currentTimeMillis() - 12 * 86400000L));
		assertEquals(twelveDaysAgo, text(detail, R.id.creation_time));
		assertEquals("Priya Raman", ((TextView) bar(detail, R.id.title_text)).getText().toString());
	}

	/**
	 * Save in the action bar stays disabled until there is a name and an email with a domain;
	 * typing a billing zip starts a lookup that fills the form's billingCity and billingState
	 * fields in the background.
	 */
	@Test
	public void addingAClientNeedsANameAndAValidEmailAndLooksUpTheZip() throws Exception {
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		list(list);
		bar(list, R.id.addclient).performClick();
		AddClient add = (AddClient) next(list);
		View save = bar(add, R.id.save);
		assertFalse(save.isEnabled());
		// Typed with a lower-case first letter; the list and the server later show it capitalised,
		// so saving capitalises the name.
		type(add, R.id.name, "nina Lopez");
		assertFalse(save.isEnabled());
		type(add, R.id.email, "nina.lopez");
		assertFalse(save.isEnabled());
		type(add, R.id.email, "nina.lopez" + DOMAIN);
		assertTrue(save.isEnabled());
		type(add, R.id.billing_address, "5 Lake Street");
		type(add, R.id.billing_zipcode, "60601");
		waitFor(() -> "Chicago".equals(field(add, "billingCity")) && "IL".equals(field(add, "billingState")));
		// A four-digit zip empties the city at once (no wait here), so only a full five-digit zip
		// leads to a lookup.
		type(add, R.id.billing_zipcode, "6060");
		assertEquals("", field(add, "billingCity"));
		type(add, R.id.billing_zipcode, "60601");
		waitFor(() -> "Chicago".equals(field(add, "billingCity")));
		save.performClick();
		waitFor(() -> Shadows.shadowOf(add).peekNextStartedActivity() != null);
		Activity again = next(add);
		list(again);
		row(again, "Nina Lopez").performClick();
		Activity detail = next(again);
		assertEquals("5 Lake Street\n Chicago IL 60601", text(detail, R.id.billingAddress));
		Store.Client onServer = serverClient(OWNER, "nina.lopez" + DOMAIN);
		assertEquals("Nina Lopez", onServer.name);
		assertEquals("Chicago", onServer.billingCity);

		// the same email again, in other letters, is refused and nothing is sent
		bar(again, R.id.addclient).performClick();
		AddClient second = (AddClient) next(again);
		type(second, R.id.name, "Nina Other");
		type(second, R.id.email, "NINA.LOPEZ" + DOMAIN);
		bar(second, R.id.save).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Client Already Exists", Shadows.shadowOf(dialog).getTitle().toString());
		assertNull(Shadows.shadowOf(second).peekNextStartedActivity());
		assertNull(serverClient(OWNER, "NINA.LOPEZ" + DOMAIN));
	}

	@Test
	public void editingAClientChangesItInTheListAndOnTheServer() throws Exception {
		// Seeded before sign-in so that the list loaded after sign-in already contains it.
		serverClient(OWNER, "Uma Baker", "uma.baker" + DOMAIN);
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		list(list);
		row(list, "Uma Baker").performClick();
		Activity detail = next(list);
		// On the detail screen the action-bar view with id save opens the edit form, prefilled
		// with the client's name.
		bar(detail, R.id.save).performClick();
		AddClient edit = (AddClient) next(detail);
		assertEquals("Uma Baker", text(edit, R.id.name));
		type(edit, R.id.name, "Uma Brennan");
		type(edit, R.id.notes, "Prefers email");
		bar(edit, R.id.save).performClick();
		waitFor(() -> Shadows.shadowOf(edit).peekNextStartedActivity() != null);
		Activity again = next(edit);
		list(again);
		assertNotNull(row(again, "Uma Brennan"));
		// The old name is gone, so the edited client replaces its row instead of being added
		// beside it.
		assertNull(row(again, "Uma Baker"));
		// Still found by its original email, so the edit changed the same server record rather
		// than making a new one.
		Store.Client onServer = serverClient(OWNER, "uma.baker" + DOMAIN);
		assertEquals("Uma Brennan", onServer.name);
		assertEquals("Prefers email", onServer.notes);
	}

	@Test
	public void deletingSelectedClientsRemovesThemFromTheServer() throws Exception {
		serverClient(OWNER, "Victor Vance", "victor.vance" + DOMAIN);
		serverClient(OWNER, "Wendy Wu", "wendy.wu" + DOMAIN);
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		StickyListHeadersListView view = list(list);
		// Marks three rows in delete mode; the next tap unmarks one again, so only the two seeded
		// clients are deleted.
		select(list, "Victor Vance", "Wendy Wu", "Tom Okafor");
		row(list, "Tom Okafor").performClick(); // a second tap takes it out again
		// Deleting reloads the list with a new adapter, so a change of adapter identity tells the
		// test the delete has finished.
		final Object before = view.getAdapter();
		list.findViewById(R.id.delete_selected_clients).performClick();
		waitFor(() -> view.getAdapter() != before);
		assertNull(row(list, "Victor Vance"));
		assertNull(row(list, "Wendy Wu"));
		assertNotNull(row(list, "Tom Okafor"));
		assertNull(serverClient(OWNER, "victor.vance" + DOMAIN));
		assertNull(serverClient(OWNER, "wendy.wu" + DOMAIN));
		assertNotNull(serverClient(OWNER, "tom.okafor@example.com"));
	}

	@Test
	public void staffWithoutTheDeletePermissionIsRefused() throws Exception {
		serverClient(OWNER, "Xena Moss", "xena.moss" + DOMAIN);
		// This staff account lacks the delete permission, so the tap shows the custom alert and
		// the server keeps the client.
		Activity list = clients(signIn("staff@harborcafe.example", "Harbor#Staff1"));
		list(list);
		select(list, "Xena Moss");
		list.findViewById(R.id.delete_selected_clients).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message);
		assertEquals("You don't have permission to do that.", message.getText().toString());
		assertNotNull(serverClient(OWNER, "xena.moss" + DOMAIN));
	}

	/** The add screen, opened from the list before the contacts permission is granted. */
	private static AddClient addClientWithoutContactsPermission() throws Exception {
		// Overrides the grant from freshApp, so AddClient asks for the permission when it starts
		// and the request can be read from its shadow.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		list(list);
		bar(list, R.id.addclient).performClick();
		return (AddClient) next(list);
	}

	@Test
	public void aClientIsImportedFromThePhonesContacts() throws Exception {
		// Registers Contacts under the contacts authority, so the app's queries for the picked
		// contact are answered by it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddClient add = addClientWithoutContactsPermission();
		ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(add).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
		// Granting in the application as well keeps later permission checks in line with the
		// granted result passed to the screen next.
		Shadows.shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// A granted result leaves the screen open.
		assertFalse(add.isFinishing());

		// The tap starts an ACTION_PICK intent; the result names data row 7, and the form then
		// fills each field from Contacts queries.
		add.findViewById(R.id.addNewClient).performClick();
		Intent pick = Shadows.shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		assertEquals("Nora Quinn", text(add, R.id.name));
		assertEquals("nora.quinn" + DOMAIN, text(add, R.id.email));
		// This is the number Contacts gives for a phones query whose first selection argument is
		// "3", the contact_id of the picked row.
		assertEquals("4155550123", text(add, R.id.phone));
		assertEquals("12 Pine Street", text(add, R.id.billing_address));
		assertEquals("94111", text(add, R.id.billing_zipcode));
		// Name and a valid email are filled, so save is enabled.
		assertTrue(bar(add, R.id.save).isEnabled());
	}

	@Test
	public void withoutTheContactsPermissionTheAddScreenCloses() throws Exception {
		AddClient add = addClientWithoutContactsPermission();
		ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(add).getLastRequestedPermission();
		add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(add.isFinishing());
	}

	@Test
	public void aCancelledContactsRequestClosesTheAddScreen() throws Exception {
		AddClient add = addClientWithoutContactsPermission();
		ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(add).getLastRequestedPermission();
		// the user dismissed the request: Android answers with empty arrays
		add.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
		assertTrue(add.isFinishing());
	}

	@Test
	public void aMarkedClientScrolledAwayLeavesNoOtherRowMarked() throws Exception {
		// Ten extra clients make the list long enough that scrolling moves the marked row out of
		// view.
		for (int i = 0; i < 10; i++) {
			serverClient(OWNER, "Test Client " + i, "test" + i + DOMAIN);
		}
		Activity list = clients(signIn(OWNER, OWNER_PASSWORD));
		StickyListHeadersListView view = list(list);
		select(list, "Priya Raman");
		// Scrolls one position at a time, idling 50 ms each step so the list lays out and reuses
		// row views as it goes.
		for (int i = 1; i < view.getAdapter().getCount(); i++) { // scrolls down row by row
			view.setSelection(i);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		List<String> marked = new ArrayList<>();
		for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
			String name = ((Client) view.getAdapter().getItem(i)).getName();
			// The name's TextView sits two levels below the row, whose delete_client view shows
			// whether the row is marked.
			if (((View) find(view, name).getParent().getParent()).findViewById(R.id.delete_client).isShown())
				marked.add(name);
		}
		// A reused row view must not carry over the mark of the client it showed before.
		assertTrue(marked.toString(), marked.isEmpty()); // Priya Raman, the one marked, is scrolled away
	}

	@Test
	public void theListInPickerModeHandsTheChosenClientBackForTheInvoice() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		// Opened as the invoice would open it, so the form returns its client as a result instead
		// of saving and going back to the list.
		AddClient form = (AddClient) start(fromInvoice());
		form.findViewById(R.id.addNewClient).performClick();
		// In invoice mode addNewClient shows a bottom bar that offers to import from the client
		// list.
		assertEquals(View.VISIBLE, form.findViewById(R.id.bottom_snakebar).getVisibility());
		form.findViewById(R.id.import_from_clients).performClick();
		// Peeked before next() consumes it, because receiveResult needs this exact intent to match
		// the form's request.
		Intent toList = Shadows.shadowOf(form).peekNextStartedActivity();
		Activity picker = next(form);
		assertEquals(ClientListActivity.class, picker.getClass());
		list(picker);
		// In picker mode the list hides its add button and its manage controls, and tapping a row
		// finishes it with RESULT_OK.
		assertEquals(View.GONE, bar(picker, R.id.addclient).getVisibility());
		assertEquals(View.GONE, picker.findViewById(R.id.manage_item_button_layout).getVisibility());
		row(picker, "Tom Okafor").performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());

		// Hands the picker's result intent back to the form as if the list had returned to it.
		Shadows.shadowOf(form).receiveResult(toList, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
		assertEquals("Tom Okafor", text(form, R.id.name));
		bar(form, R.id.save).performClick();
		Intent forInvoice = Shadows.shadowOf(form).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
		assertEquals("Tom Okafor", forInvoice.getStringExtra("name"));
		assertEquals("tom.okafor@example.com", forInvoice.getStringExtra("email"));
		// The picker returns the key as an int extra and the form passes it on as a String, so
		// both are compared as text.
		assertEquals(Shadows.shadowOf(picker).getResultIntent().getIntExtra("key", 0) + "",
				forInvoice.getStringExtra("key"));
		// Saving in invoice mode also sets the static current client to the chosen one.
		assertEquals("Tom Okafor", Constants.currentClient.getName());
	}

	@Test
	public void aClientMadeOnTheInvoiceFormIsSavedAndHandedBack() throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		AddClient form = (AddClient) start(fromInvoice());
		type(form, R.id.name, "Omar Hale");
		type(form, R.id.email, "omar.hale" + DOMAIN);
		// A shipping zip starts the same kind of lookup as the billing zip, here filling the
		// shipping city and state.
		type(form, R.id.shipping_zipcode, "10001");
		bar(form, R.id.save).performClick();
		// The result is set only after background work; by the time it appears the server holds
		// the new client.
		waitFor(() -> Shadows.shadowOf(form).getResultIntent() != null);
		assertEquals("Omar Hale", Shadows.shadowOf(form).getResultIntent().getStringExtra("name"));
		assertEquals("New York", Constants.currentClient.getShippingCity());
		assertEquals("NY", Constants.currentClient.getShippingState());
		assertEquals("Omar Hale", serverClient(OWNER, "omar.hale" + DOMAIN).name);
	}

	/** The client form as payment/invoice/Invoice.addClient opens it. */
	static Intent fromInvoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClient.class);
		intent.putExtra("invoice", true);
		intent.putExtra("id", "" + 0);
		return intent;
	}

	/** The phone's contacts: contact 3 (picked as data row 7) with a phone number, an email and a postal address; contact 7 has another phone. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			MatrixCursor c;
			if (path.endsWith("/postals")) {
				c = new MatrixCursor(new String[] { "data4", "data9" });
				c.addRow(new Object[] { "12 Pine Street", "94111" });
			} else if (path.endsWith("/phones")) {
				c = new MatrixCursor(new String[] { "data1" });
				// Contact id "3" gets the picked contact's number; any other id gets a different
				// one, so a lookup by the wrong id shows in the form.
				c.addRow(new Object[] { "3".equals(args[0]) ? "4155550123" : "4155550777" });
			} else if (path.endsWith("/emails")) {
				c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { "nora.quinn" + DOMAIN });
			} else {
				c = new MatrixCursor(new String[] { "_id", "contact_id", "display_name", "data1" });
				c.addRow(new Object[] { 7, 3, "Nora Quinn", "4155550123" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Taps the dashboard's clients tile and checks the client list opened.
	 */
	static Activity clients(Activity dashboard) throws Exception {
		dashboard.findViewById(R.id.dashboard_clients).performClick();
		Activity list = next(dashboard);
		assertEquals(ClientListActivity.class, list.getClass());
		return list;
	}

	static StickyListHeadersListView list(Activity list) throws Exception {
		final StickyListHeadersListView view = (StickyListHeadersListView) list.findViewById(R.id.list);
		// The adapter is set only once the clients have loaded, so callers get a filled list.
		waitFor(() -> view.getAdapter() != null);
		return view;
	}

	/** Enters delete mode and taps the rows of those clients. */
	static void select(Activity list, String... names) {
		list.findViewById(R.id.manage_clients).performClick();
		// Lets delete mode reach the rows before they are tapped.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		for (String name : names) {
			row(list, name).performClick();
		}
	}

	/** A view of the screen's action bar. */
	static View bar(Activity screen, int id) {
		// Looks inside the action bar's custom view, where the screens keep their add and save
		// buttons.
		return screen.getActionBar().getCustomView().findViewById(id);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * setText fires the text watchers, so the form validates and starts zip lookups as if the user
	 * had typed.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads a private field by reflection; only fields declared on the object's own class are
	 * found, not inherited ones.
	 */
	static Object field(Object screen, String name) throws Exception {
		Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	/** The row of the client with that name, scrolled into view; null if the list has none. */
	static View row(Activity list, String name) {
		StickyListHeadersListView view = (StickyListHeadersListView) list.findViewById(R.id.list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (name.equals(((Client) view.getAdapter().getItem(i)).getName())) {
				view.setSelection(i);
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return (View) find(view, name).getParent().getParent();
			}
		}
		return null;
	}

	/**
	 * Depth-first search in child order for a TextView with id text showing exactly that text;
	 * returns the first match or null.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && view.getId() == R.id.text && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The merchant's client with that email on the server, or null. */
	static Store.Client serverClient(String owner, String email) {
		Store store = StandInServer.store();
		synchronized (store) {
			for (Store.Client c : store.account(owner).merchant.clients) {
				if (email.equals(c.email)) {
					return c;
				}
			}
		}
		return null;
	}

	/** A client the merchant already has on the server. */
	static void serverClient(String owner, String name, String email) {
		Store store = StandInServer.store();
		synchronized (store) {
			Store.Client c = new Store.Client();
			c.key = "test" + System.nanoTime();
			c.name = name;
			c.email = email;
			c.phone = c.billingAddress = c.billingCity = c.billingState = c.billingPostalCode = "";
			c.shippingAddress = c.shippingCity = c.shippingState = c.shippingPostalCode = c.notes = "";
			c.created = System.currentTimeMillis();
			store.account(owner).merchant.clients.add(c);
		}
	}
}
