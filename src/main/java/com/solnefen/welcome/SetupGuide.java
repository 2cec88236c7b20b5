/*
 * Hosts the setup guide in a ViewPager and acts as the WelcomeInterface its pages call. Page
 * actions open screens through NavigationManager, most of them with one true boolean extra naming
 * the step. When an intent later reaches this activity again, its return extra picks the page to
 * show. pager is set in onFlintCreate, which onNewIntent and setPersonalizeReceiptFragment rely
 * on.
 */
package com.solnefen.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.views.R;

/**
 * The setup guide: the pages of SetupGuideAdapter. Each page asks this host to open a screen;
 * the screens opened with the guide's extras come back here, and the guide turns to the next page.
 */
public class SetupGuide extends FlintBaseActivity implements WelcomeInterface {

	private ViewPager pager;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setup_guide);
		pager = (ViewPager) findViewById(R.id.setup_guide_pager);
		pager.setAdapter(new SetupGuideAdapter(getSupportFragmentManager()));
	}

	/**
	 * Pages are zero-based and the extras are checked in order, so the first match wins: editBack
	 * shows page 2, manageItemback page 3 and testScan page 4; an intent with none of them leaves
	 * the page unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("editBack")) {
			pager.setCurrentItem(2);
		} else if (intent.hasExtra("manageItemback")) {
			pager.setCurrentItem(3);
		} else if (intent.hasExtra("testScan")) {
			pager.setCurrentItem(4);
		}
	}

	@Override
	public void setPersonalizeReceiptFragment() {
		pager.setCurrentItem(1);
	}

	@Override
	public void openEditReceipt() {
		open("isEditReciept", NavigationManager.Navigation.EDIT_RECEIPT);
	}

	@Override
	public void openPresetItemsList() {
		open("isPresetItems", NavigationManager.Navigation.MANAGE_ITEM);
	}

	@Override
	public void startTestScan() {
		open("isTestScan", NavigationManager.Navigation.SCAN_SETTINGS);
	}

	@Override
	public void openLinkDirectDeposit() {
		// Passes no bundle, unlike the steps that go through open.
		new NavigationManager(this).forwardNavigation(null, NavigationManager.Navigation.DIRECT_DEPOSIT, false);
	}

	/** The first sale. */
	@Override
	public void startActivity() {
		new NavigationManager(this).forwardNavigation(null, NavigationManager.Navigation.AMOUNT, true);
	}

	/**
	 * Puts the single extra, set to true, in a fresh Bundle; for example, openEditReceipt sends
	 * isEditReciept=true to EDIT_RECEIPT.
	 */
	private void open(String extra, NavigationManager.Navigation screen) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(extra, true);
		new NavigationManager(this).forwardNavigation(bundle, screen, false);
	}
}
