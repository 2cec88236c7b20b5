/*
 * Sets the layout and action bar, then gives the pager an adapter that serves two pages: a monthly
 * one and a yearly one.
 */
package com.solnefen.paywall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.R;

/**
 * The plans screen: a monthly and a yearly page of the plans.
 */
public class Plans extends FlintBaseActivity {

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.plans);
		getActionBar(true, true, getString(R.string.plans_title), View.GONE, View.GONE, View.GONE, 0);
		((ViewPager) findViewById(R.id.plans_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// Fixed at two pages. getItem and getPageTitle treat every position other than 0
				// as the yearly page.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when it holds no fragment for the position,
				// so creating a new instance here is expected.
				return position == 0 ? new MonthlyFragment() : new AnnualFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.plans_monthly : R.string.plans_yearly);
			}
		});
	}
}
