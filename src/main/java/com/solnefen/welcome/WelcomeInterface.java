/*
 * Navigation callbacks that setup-guide fragments call on their host activity, which each fragment
 * gets by casting it in onAttach.
 */
package com.solnefen.welcome;

public interface WelcomeInterface {

	public void setPersonalizeReceiptFragment();

	public void openEditReceipt() ;

	public void openPresetItemsList() ;
	
	public void startTestScan() ;
	
	public void openLinkDirectDeposit();
	
	public void startActivity();
}
