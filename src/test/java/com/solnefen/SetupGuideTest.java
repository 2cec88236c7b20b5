/*
 * Drives the first-run setup guide through Robolectric. An owner's sign-in on a fresh device must
 * land on SetupGuide, and each guide page's button opens its settings screen; leaving that screen
 * brings the guide back one page further on. openGuide builds the guide from the intent the
 * sign-in produced and keeps its controller in the guide field. comeBack later delivers the return
 * intent to that same controller, so openGuide must run first in every test. The last test checks
 * that a second sign-in on the device reaches the Dashboard instead.
 */
package com.solnefen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solnefen.newsettings.EditReceipt;
import com.solnefen.newsettings.ManageItem;
import com.solnefen.newsettings.NewDirectDeposit;
import com.solnefen.payment.NewAmount;
import com.solnefen.settings.scan.ScanSettings;
import com.solnefen.views.Dashboard;
import com.solnefen.views.R;
import com.solnefen.welcome.SetupGuide;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class SetupGuideTest extends AppTest {

	/** The guide, reached by an owner's first sign-in on this device. */
	private ActivityController<SetupGuide> guide;

	private ViewPager openGuide() throws Exception {
		Activity first = signInOnNewDevice(OWNER, OWNER_PASSWORD);
		assertEquals(SetupGuide.class, first.getClass());
		// The guide is rebuilt from the sign-in's own intent so the test holds its controller,
		// which comeBack needs for newIntent; setup() runs the guide up to resumed.
		guide = Robolectric.buildActivity(SetupGuide.class, first.getIntent()).setup();
		return (ViewPager) guide.get().findViewById(R.id.setup_guide_pager);
	}

	/** The screen that the page's button opened, left the way its user leaves it. */
	private void comeBack(Activity screen, Runnable leave) throws Exception {
		leave.run();
		// getNextStartedActivity also takes the intent off the queue, so each return is read only
		// once.
		Intent back = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(SetupGuide.class.getName(), back.getComponent().getClassName());
		// The intent goes to the existing guide as a new intent, so the pager the test holds sees
		// the page the guide moves to on return.
		guide.newIntent(back);
	}

	@Test
	public void anOwnersFirstSignInOpensTheGuideWhosePagesOpenTheirScreensAndComeBack() throws Exception {
		ViewPager pager = openGuide();
		guide.get().findViewById(R.id.setUpBtn).performClick();
		assertEquals(1, pager.getCurrentItem());

		guide.get().findViewById(R.id.receiptBtn).performClick();
		final Activity receipt = next(guide.get());
		assertEquals(EditReceipt.class, receipt.getClass());
		comeBack(receipt, receipt::onBackPressed);
		assertEquals(2, pager.getCurrentItem());

		guide.get().findViewById(R.id.manage_itemBtn).performClick();
		final Activity items = next(guide.get());
		assertEquals(ManageItem.class, items.getClass());
		comeBack(items, items::onBackPressed);
		assertEquals(3, pager.getCurrentItem());

		guide.get().findViewById(R.id.testscan_btn).performClick();
		final Activity scan = next(guide.get());
		assertEquals(ScanSettings.class, scan.getClass());
		// ScanSettings is left through its header's left button rather than by back.
		comeBack(scan, () -> scan.findViewById(R.id.header_left_button).performClick());
		assertEquals(4, pager.getCurrentItem());

		guide.get().findViewById(R.id.acc_link_btn).performClick();
		assertEquals(NewDirectDeposit.class, next(guide.get()).getClass());
	}

	@Test
	public void theGuidesFirstPageStartsASale() throws Exception {
		openGuide();
		guide.get().findViewById(R.id.runBtn).performClick();
		assertEquals(NewAmount.class, next(guide.get()).getClass());
	}

	@Test
	public void onlyTheFirstSignInOnTheDeviceOpensTheGuide() throws Exception {
		openGuide();
		guide.get().signOut(false);
		// signInOnNewDevice leaves the device's first-run flag as the first sign-in set it
		assertEquals(Dashboard.class, signInOnNewDevice(OWNER, OWNER_PASSWORD).getClass());
	}
}
