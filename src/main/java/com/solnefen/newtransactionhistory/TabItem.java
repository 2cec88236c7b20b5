package com.solnefen.newtransactionhistory;

/*****************************************************************************
 * TabItem -
 * One tab of the transaction history action bar. The icon resource id (an
 * R.xml state-list drawable) also identifies the tab in getFragmentForTab.
 * *
 */
public class TabItem {

	public int icon;

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
