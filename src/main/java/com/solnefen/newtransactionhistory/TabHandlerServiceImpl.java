package com.solnefen.newtransactionhistory;

import android.app.Fragment;

import com.solnefen.views.R;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************
* TabHandlerServiceImpl -
* This class implements the methods defined in the
* TabHandlerService interface.
* *
*/
public class TabHandlerServiceImpl implements TabHandlerService {

	/*
	 * This instance hold a tabHandlerService
	 */
	private static TabHandlerService tabHandlerService = null;

	/**
	 * Gets the single instance of TabHandlerService
	 *
	 * @return instance of the TabHandlerService
	 */
	public static TabHandlerService getInstance() {
		// Created lazily on the first call without locking, so all calls are expected on one
		// thread.
		if (tabHandlerService == null) {
			tabHandlerService = new TabHandlerServiceImpl();
		}
		return tabHandlerService;
	}

	/*
	 * this method builds the two tab items for the action bar. (non-Javadoc)
	 *
	 * @see
	 * com.solnefen.newtransactionhistory.TabHandlerService#getTabItems()
	 */
	@Override
	public List<TabItem> getTabItems() {

		List<TabItem> items = new ArrayList<TabItem>();
		TabItem transacationTab = new TabItem();
		// The icon resource id doubles as the tab key, because getFragmentForTab matches on it.
		// List order sets tab index: transactions 0, invoices 1.
		transacationTab.setIcon(R.xml.trs_history_tab_icon);
		items.add(transacationTab);

		TabItem invoiceTab = new TabItem();
		invoiceTab.setIcon(R.xml.inv_history_tab_icon);
		items.add(invoiceTab);
		return items;
	}

	/*
	 * this method deals with checking the respective tab selection and return
	 * the corresponding fragment (non-Javadoc)
	 *
	 * @see
	 * com.solnefen.newtransactionhistory.TabHandlerService#getFragmentForTab(int)
	 */
	@Override
	public Fragment getFragmentForTab(int position) {
		Fragment fragment = null;
		// position is an icon resource id, not a tab index. Any other value returns null.
		if (position == R.xml.trs_history_tab_icon) {
			fragment = new NewTransactionHistoryFragment();
		} else if (position == R.xml.inv_history_tab_icon) {
			fragment = new InvoicesFragment();
		}
		return fragment;
	}
}
