/*
 * Supplies the five setup-guide pages in a fixed order: welcome, receipt personalization, preset
 * items, test scan and account setup.
 */
package com.solnefen.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Adapter for the setup guide ViewPager.
 */

public class SetupGuideAdapter extends FragmentPagerAdapter {
	/**
	 * This count must match the cases in getItem, because any position past them would get a null
	 * fragment.
	 */
	public static final int ITEMS = 5;

	public SetupGuideAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return ITEMS;
	}

	@Override
	public Fragment getItem(int position) {

		// Positions outside 0 to 4 fall to the default case and return null.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new FlintWelcomeFragment();
			break;
		case 1:
			fragment = new PersonalizeReceiptFragment();
			break;
		case 2:
			fragment = new PresetItemsSetupFragment();
			break;
		case 3:
			fragment = new TestScanSetupFragment();
			break;
		case 4:
			fragment = new AccountSetupFragement();
			break;

		default:
			break;
		}
		return fragment;
	}
}
