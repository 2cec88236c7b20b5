package com.solnefen.newtransactionhistory;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.solnefen.db.DBAdapter;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.views.R;

/*****************************************************************************
 * TransactionHistoryTabListener
 * this class deals with tab Listener events
 * 
 */
public class TransactionHistoryTabListener implements ActionBar.TabListener {
	/*
	 * Instance variables
	 */
	public Fragment fragment;
	private Context context;

	/**
	 * The constructor of this class
	 * 
	 * @param fragment
	 * @param context
	 */
	public TransactionHistoryTabListener(Fragment fragment, Context context) {
		// The same fragment instance is reused each time this tab is selected.
		this.fragment = fragment;
		this.context = context;
	}

	/**
	 * This method will do nothing,cause we has no any changes
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// nothing
	}

	/**
	 * This method is to deal with tab selection changes
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		/*
		 * selecting the first tab resets the no-loading-wheel status so the
		 * loading wheel is shown again
		 */
		if (tab.getPosition() == 0) {
			// Only tab 0 clears the no-loading-wheel flag that TransactionHistory sets before
			// selecting tab 1.
			new FlintPreferenceManager(context)
					.setNoLoadingWheelInHistoryShownStatus(false);
		}

		// context must be a FragmentActivity. The platform getFragmentManager is used because the
		// tab fragments are android.app.Fragment.
		FragmentManager fragmentManager = ((FragmentActivity) context).getFragmentManager();
		FragmentTransaction fgt = fragmentManager.beginTransaction();
		if (fgt != null) {
			fgt.replace(R.id.fragment_container, fragment);
			// Allows the swap even after the activity saved its state, at the cost of losing this
			// change on restore.
			fgt.commitAllowingStateLoss();
		}

		/*
		 * if the tab position is 0 or 1 then set online orders checked status
		 * to false and request an online order refresh
		 */
		if (tab.getPosition() == 0 || tab.getPosition() == 1) {
			// Selecting transactions or invoices marks online orders unchecked and requests a
			// refresh. The online orders tab at index 2 does neither.
			DBAdapter.getInstance().setonlineOrdersCheckedStatus(context, false);

			final FlintPreferenceManager fm = new FlintPreferenceManager(context);
			fm.setOnlineOrderRefreshStatus(true);
		}

	}

	/**
	 * This method is for tab unselected
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (ft != null) {
			// Pairs with the replace in onTabSelected, using the transaction the action bar
			// supplies.
			ft.remove(fragment);
		}
	}
}
