/*
 * Support menu screen in which every public click handler opens the same Zendesk SupportActivity.
 * On create it chooses the order count shown in the action bar. Non-staff users get the stored
 * count and staff users get zero. A zero count also changes the third visibility argument to
 * INVISIBLE.
 */
package com.solnefen.newsettings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.R;
import com.zendesk.sdk.support.SupportActivity;

public class Support extends FlintBaseActivity {
	private TextView Indicate_tips, Indicate_taxrate, Indicate_invoice;
	private FlintPreferenceManager fm = null;
	private int orderCount = 0;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.support);
		fm = new FlintPreferenceManager(Support.this);
		// getUserRole must return non-null, or the equals call throws. Any role other than
		// "StaffUser" uses the stored order count.
		if (fm != null && !fm.getUserRole().equals("StaffUser")) {
			orderCount = fm.getOrderCount();
		} else {
			orderCount = 0;
		}

		// The two branches differ only in the third visibility argument: VISIBLE when the count is
		// non-zero, INVISIBLE when it is zero.
		if (orderCount != 0) {
			getActionBar(true, true, " " + getResources().getString(R.string.support_activity_title),
					View.VISIBLE,
					View.VISIBLE, View.VISIBLE, orderCount);
		} else {
			getActionBar(true, true, " " + getResources().getString(R.string.support_activity_title),
					View.VISIBLE,
					View.VISIBLE, View.INVISIBLE, orderCount);
		}
	}

	/**
	 * Each handler builds a fresh SupportActivity.Builder and shows it with no further
	 * configuration, so all topics open the same support screen.
	 */
	public void supportGeneralClickHandler(View v) {
		new SupportActivity.Builder().show(this);
	}

	public void supportCardAndFeesClickHandler(View v) {
		new SupportActivity.Builder().show(this);
	}

	public void invoicesClickHandler(View v) {
		new SupportActivity.Builder().show(this);
	}

	public void sellOnlineClickHandler(View v) {
		new SupportActivity.Builder().show(this);
	}

	public void reportingClickHandler(View v) {
		new SupportActivity.Builder().show(this);
	}

	public void quickBookClickHandler(View v) {
		new SupportActivity.Builder().show(this);
	}

	@Override
	public void onBackPressed() {
		// Calls finish directly instead of super.onBackPressed, then applies the back transition.
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
}
