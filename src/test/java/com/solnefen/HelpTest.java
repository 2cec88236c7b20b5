/*
 * Drives the Help screen and the screens it opens (FAQ list, FAQ page, scanning instructions)
 * under Robolectric, checking the intents each entry starts, the support dialogs and how the
 * screens behave without a network. help() signs in as the owner and reaches Help through
 * NavigationManager; tap() and chosen() read back the activity starts the shadow recorded, and
 * setOffline() removes the active network. FAQ content is compared with the faqs list in
 * StandInServer's store, and update offers are driven by responses written through DBAdapter
 * before Help is opened again.
 */
package com.solnefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.newhelp.Faq;
import com.solnefen.newhelp.FaqItemDetails;
import com.solnefen.newhelp.Help;
import com.solnefen.newhelp.ScanInstructionActivity;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Url;
import com.solnefen.views.R;
import com.solnefen.vo.AppUpdateResponse;
import com.solnefen.vo.Update;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpTest extends AppTest {

	/** Signs in and opens Navigation HELP from the dashboard. */
	private static Activity help() throws Exception {
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		// Going through NavigationManager rather than a hand-built Intent follows the app's own
		// route to Help.
		new NavigationManager(dashboard).forwardNavigation(null, NavigationManager.Navigation.HELP, false);
		Activity help = next(dashboard);
		assertEquals(Help.class, help.getClass());
		return help;
	}

	/** Taps the view and returns the intent it started. */
	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// The shadow pops the oldest recorded start, so each tap needs exactly one read; the
		// result is null when the click started nothing, which the update test relies on.
		return Shadows.shadowOf(screen).getNextStartedActivity();
	}

	/** The intent inside the chooser that the screen started last. */
	private static Intent chosen(Activity screen) {
		Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing goes through a chooser, so the intent that matters is the one carried in
		// EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void setOffline(Context context) {
		// A null active network is how the shadow reports no connection; it is set on the
		// application's connectivity service, so every screen sees it.
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private static String title(Dialog alert) {
		// Alerts use a custom layout, so their title is read from its own TextView.
		return ((TextView) alert.findViewById(R.id.custom_alert_title)).getText().toString();
	}

	@Test
	public void helpShowsVersionAndBuildAndOpensItsEntries() throws Exception {
		Activity help = help();
		assertEquals("Version 1.0 {Build 1}", ((TextView) help.findViewById(R.id.version_display)).getText().toString());
		assertEquals(Faq.class.getName(), tap(help, R.id.faqview).getComponent().getClassName());
		assertEquals(ScanInstructionActivity.class.getName(), tap(help, R.id.scan_view).getComponent().getClassName());
		help.findViewById(R.id.contact_support_view).performClick();
		// Contact support opens a dialog, not an activity, so the check is on the latest dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		help.findViewById(R.id.give_feedback_view).performClick();
		assertEquals(Intent.ACTION_SEND, chosen(help).getAction());
	}

	@Test
	public void faqListsTheServersQuestionsAndOpensTheirPages() throws Exception {
		// Robolectric only records the FAQ intent, so start() launches it explicitly.
		Activity faq = start(tap(help(), R.id.faqview));
		final ListView list = (ListView) faq.findViewById(R.id.faq_listview);
		// The adapter is set only once the FAQ fetch has returned, so its presence marks the load
		// as done.
		waitFor(() -> list.getAdapter() != null);
		List<Store.Faq> faqs = StandInServer.store().faqs;
		assertEquals(faqs.size(), list.getAdapter().getCount());
		// populateItems lays out the rows; without it getChildAt has no children to return.
		Shadows.shadowOf(list).populateItems();
		for (int i = 0; i < faqs.size(); i++) {
			assertEquals(faqs.get(i).question, ((TextView) list.getChildAt(i)).getText().toString());
		}
		// Index 1 matches faqs.get(1) checked below.
		list.getChildAt(1).performClick();
		Activity details = next(faq);
		assertEquals(FaqItemDetails.class, details.getClass());
		String url = Shadows.shadowOf((WebView) details.findViewById(R.id.help_faq_web_view_id)).getLastLoadedUrl();
		// The shadow WebView loads nothing, so the test fetches the URL itself and checks the page
		// carries the answer HTML.
		try (InputStream in = new URL(url).openStream()) {
			// The "\\A" delimiter makes the whole stream one token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page, page.contains(faqs.get(1).answerHtml));
		}
	}

	@Test
	public void offlineTheFaqAndItsPagesShowTheNetworkMessage() throws Exception {
		Intent toFaq = tap(help(), R.id.faqview);
		Activity faq = start(toFaq);
		final ListView list = (ListView) faq.findViewById(R.id.faq_listview);
		waitFor(() -> list.getAdapter() != null);
		Shadows.shadowOf(list).populateItems();
		// Going offline after the list loaded leaves it shown, so the failure path is the one for
		// opening a question.
		setOffline(faq);
		// a question opened offline: the alert, no page
		list.getChildAt(0).performClick();
		Activity details = next(faq);
		assertEquals(details.getString(R.string.check_network_connectivity_title), title(ShadowDialog.getLatestDialog()));
		assertNull(Shadows.shadowOf((WebView) details.findViewById(R.id.help_faq_web_view_id)).getLastLoadedUrl());
		// the FAQ opened offline: its own message, no list, and OK leaves it
		Activity offlineFaq = start(toFaq);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(faq.getString(R.string.check_network_connectivity_msg_faq), title(alert));
		assertNull(((ListView) offlineFaq.findViewById(R.id.faq_listview)).getAdapter());
		// The right button is the alert's OK, which is expected to finish the screen.
		alert.findViewById(R.id.custom_alert_right_button).performClick();
		assertTrue(offlineFaq.isFinishing());
	}

	@Test
	public void scanningInstructionsShowTheirSteps() throws Exception {
		Activity scan = start(tap(help(), R.id.scan_view));
		TextView title = (TextView) scan.getActionBar().getCustomView().findViewById(R.id.title_text);
		// The leading space is part of the expected title text.
		assertEquals(" Scanning Instructions", title.getText().toString());
		View steps = scan.findViewById(android.R.id.content);
		// innerText of the content root gathers the text of all its views, so the step is found
		// wherever it sits.
		assertTrue(Shadows.shadowOf(steps).innerText().contains(scan.getString(R.string.help_scan_step1)));
		scan.onBackPressed();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void contactSupportEmailsOrCallsAndFeedbackIsAnEmail() throws Exception {
		Activity help = help();
		help.findViewById(R.id.contact_support_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mail_layout).performClick();
		Intent mail = chosen(help);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@solnefen.com", mail.getDataString());
		assertEquals("Solnefen Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		help.findViewById(R.id.contact_support_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.phone_layout).performClick();
		// Calling starts ACTION_DIAL directly, without the chooser used for mail and feedback.
		Intent call = Shadows.shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:18005550100", call.getDataString());

		help.findViewById(R.id.give_feedback_view).performClick();
		Intent feedback = chosen(help);
		// message/rfc822 is the MIME type of an email message.
		assertEquals("message/rfc822", feedback.getType());
		assertEquals("Solnefen Support", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "support@solnefen.com" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** Stores an update as the app-update check would and opens Help again. */
	private static Activity helpWithUpdate(Activity help, boolean mandatory, String minOsVersion) throws Exception {
		Update update = new Update();
		update.setMandatoryUpdate(mandatory);
		update.setMinOsVersion(minOsVersion);
		AppUpdateResponse response = new AppUpdateResponse();
		response.setResponseCode(200);
		response.setUpdate(update);
		// Help reads the stored update when it is created, so a new Help is started after each
		// write.
		DBAdapter.getInstance().addAppUpdateDetails(help, response);
		return start(new Intent(help, Help.class));
	}

	@Test
	public void onlyAnOptionalUpdateIsOfferedAndOnlyToAnAndroidLevelItSupports() throws Exception {
		Activity help = help();
		// With no update stored yet, the entry stays hidden.
		assertEquals(View.GONE, help.findViewById(R.id.update_app_view).getVisibility());
		// A mandatory update is not offered here even at a supported Android level.
		assertEquals(View.GONE, helpWithUpdate(help, true, "21").findViewById(R.id.update_app_view).getVisibility());

		Activity optional = helpWithUpdate(help, false, "21");
		assertEquals(View.VISIBLE, optional.findViewById(R.id.update_app_view).getVisibility());
		assertEquals(Url.APPSTORE_LINK, tap(optional, R.id.update_app_view).getDataString());

		Activity tooNew = helpWithUpdate(help, false, "99");
		// 99 is above any Android API level the test device runs, so the tap starts nothing and
		// shows the not-available alert instead.
		assertNull(tap(tooNew, R.id.update_app_view));
		assertEquals(tooNew.getString(R.string.update_not_available), title(ShadowDialog.getLatestDialog()));
	}
}
