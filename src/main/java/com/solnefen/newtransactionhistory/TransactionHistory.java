package com.solnefen.newtransactionhistory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.Response;
import com.solnefen.vo.Transaction;

import java.util.List;

/*****************************************************************************
 * This Activity is for Show Transaction History or/and Show Invoice orders list
 * page.
 * 
 */
public class TransactionHistory extends FlintBaseActivity {

	/*
	 * Instance variables
	 */
	private ActionBar actionBar;
	private Merchant merchant;
	/**
	 * Merchant flags are compared as exact, case-sensitive strings.
	 */
	private static final String TRUE = "True";
	private static final String FALSE = "False";
	private static final String HISTORY = " History";

	private ActionBar.Tab tab1;

	/*
	 * This method is onCreate method and using this method we are setting view,
	 * adding tabs to action bar and interacting with DB to get merchant details
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solnefen.util.FlintBaseActivity#onFlintCreate(android.os.Bundle)
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		// set view
		setContentView(R.layout.transaction_history);

		// agrs---add back button,title,action button boolean
		getActionBar(true, true, HISTORY, 4, 4, 4, 0);

		// for tracking mixpanel event
		AndroidMixpanel.getInstance().getMixpanelPanel(this);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources()
						.getString(R.string.mixpanel_transhistory_screen));

		// get action bar instance
		actionBar = getActionBar();

		// setting navigation mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// add tab icons to action bar
		List<TabItem> tabItems = TabHandlerServiceImpl.getInstance()
				.getTabItems();

		// Tabs follow the list order, each with its own new fragment. An online orders tab, when
		// added below, becomes index 2.
		for (TabItem tabItem : tabItems) {
			ActionBar.Tab tab = actionBar.newTab().setIcon(tabItem.icon);
			tab.setTabListener(new TransactionHistoryTabListener(
					TabHandlerServiceImpl.getInstance().getFragmentForTab(
							tabItem.icon), this));
			actionBar.addTab(tab);
		}

		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		// Read once here and used as the badge count on the online orders tab.
		int numberOfNotification = fm.getOrderCount();

		actionBar.setStackedBackgroundDrawable(getResources().getDrawable(
				R.color.stackedbar));

		// flag secure implementation
		if (FlintApplication.isStagingBuild() == false) {
			// Outside staging builds, FLAG_SECURE blocks screenshots and display on non-secure
			// screens.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {

			// An exception thrown inside this try is only printed, leaving the two list tabs
			// with no online tab.
			merchant = dbAdapter.getMerchantDetails(this);

			String hasInvoice = merchant != null ? merchant.getHasInvoice() : null;
			String hasTransaction = merchant != null ? merchant.getHasTransaction() : null;
			FlintLog.d("flintStaging", "hasInvoice :: "
					+ hasInvoice);
			FlintLog.d("flintStaging", "hasTransaction :: "
					+ hasTransaction);

			/*
			 * here checking the respective value to select the initial tab
			 */
			if (TRUE.equals(hasTransaction) && TRUE.equals(hasInvoice)) {
				/*
				 * above condition is for both transaction and invoice tabs
				 */
				actionBar.setSelectedNavigationItem(0);

			} else if (FALSE.equals(hasTransaction) && TRUE.equals(hasInvoice)) {
				/*
				 * above condition is for only invoice tab
				 */
				new FlintPreferenceManager(getApplicationContext())
						.setNoLoadingWheelInHistoryShownStatus(true);
				// The preference is set before tab 1 is selected. Selecting tab 0 later clears it
				// in TransactionHistoryTabListener.
				actionBar.setSelectedNavigationItem(1);
			} else {
				actionBar.setSelectedNavigationItem(0);
			}

			FlintLog.d("flintStaging15", "has online order :: "
					+ (merchant != null ? merchant.getHasOnlineOrder() : null));
			// Staff users never get the online orders tab. Otherwise getFirstOnlineOrderStatus
			// adds it even when the merchant flag is not "True".
			if (fm != null && !fm.getUserRole().equals("StaffUser")) {
				// suppose online tab is not exixting then in case of need to
				// add this tab to the action bar-- then below code will use
				if (fm.getFirstOnlineOrderStatus()) {
					tab1 = actionBar
							.newTab()
							.setCustomView(
									TabUtils.renderTabView(this,
											R.xml.online_order_tab_icon,
											numberOfNotification));
					tab1.setTabListener(new TransactionHistoryTabListener(
							new OnlineTransactionFragment(), this));
					actionBar.addTab(tab1);

				} else if (merchant != null
						&& TRUE.equals(merchant.getHasOnlineOrder())) {
					/*
					 * else if condition -
					 * the merchant has online orders, so add the online orders tab
					 */
					tab1 = actionBar
							.newTab()
							.setCustomView(
									TabUtils.renderTabView(this,
											R.xml.online_order_tab_icon,
											numberOfNotification));
					tab1.setTabListener(new TransactionHistoryTabListener(
							new OnlineTransactionFragment(), this));
					actionBar.addTab(tab1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * below is the code for deep link calls
		 * (200 is for Transcation)
		 * (211 is for Invoice)
		 */
		Bundle getBundle = getIntent().getExtras();
		// A deep link overrides the selection made above: "/200/" selects tab 0 and "/211/"
		// selects tab 1. Any other path keeps the earlier choice.
		if (getBundle != null) {
			String dlHistoryPath = getBundle.getString("deeplinkHistoryPath");
			FlintLog.d("flintStaging7", "dlHistoryPath :: "
					+ dlHistoryPath);
			if (dlHistoryPath != null && dlHistoryPath.equals("/200/")) {
				actionBar.setSelectedNavigationItem(0);
			} else if (dlHistoryPath != null && dlHistoryPath.equals("/211/")) {
				new FlintPreferenceManager(getApplicationContext())
						.setNoLoadingWheelInHistoryShownStatus(true);
				actionBar.setSelectedNavigationItem(1);
			}
		}

	}

	/*
	 * This method is to finish perse activity
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		// This runs after finish(), so the preference is reset on every back press out of history.
		new FlintPreferenceManager(this).setShowCompleteOrderStatus(false);
	}

	/*
	 * this method will update the online orders tab notification count.
	 */
	public void setOnlineOrdersBadgeCount(int numberOfNotification) {
		// Rebuilds everything, including the content view, by rerunning onFlintCreate with a null
		// bundle, which rereads the badge count from preferences. Index 2 is the online orders tab
		// when it was added.
		actionBar.removeAllTabs();
		onFlintCreate(null);
		actionBar.setSelectedNavigationItem(2);
	}

	public void loadMoreTransactions(View view) {

		final FlintPreferenceManager fm = new FlintPreferenceManager(this);
		final int offset = fm.getCurrentOffset();
		FlintApiService flintApiServe = new FlintApiService(
				getApplicationContext(), 2,
				new FlintApiService.FlintAsyncTaskListener() {

					ProgressDialog progressDialog;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(
								TransactionHistory.this, "", "Retrieving...");
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService,
							Object[] params, int source, boolean isSuccess,
							Object data) {
						try {
							// dismiss() can throw IllegalArgumentException once the dialog's
							// window is detached; that case is ignored.
							progressDialog.dismiss();
						} catch (IllegalArgumentException e) {

						}
						super.onTaskComplete(flintApiService, params, source,
								isSuccess, data);
						if (isSuccess) {
							if (data != null) {
								fm.setCurrentOffset(offset + 1);
								List<Transaction> transactionsList = (List<Transaction>) data;
								// Pages hold 30 rows, so a full page (30, 60, …) may have more
								// behind it and shows the footer. A count of 0 or 17 hides it.
								// showFooter changes only on success with non-null data.
								if ((transactionsList.size() % 30 == 0)
										&& (transactionsList.size() != 0)) {
									// set show footer view to true
									NewTransactionHistoryFragment.showFooter = true;
								} else {
									// set show footer view to false
									NewTransactionHistoryFragment.showFooter = false;
								}

							}

						} else {
							if (data != null && data instanceof Response) {
								Response response = (Response) data;
								AndroidMixpanel.getInstance()
										.triggerEventapplicationError(
												response.statusCode,
												response.serverErrorMessage,
												TransactionHistory.this.getResources()
														.getString(
																R.string.mixpanel_transhistory_screen));
							}
						}
					}
				});

		if (Util.isNetworkAvailable(this)) {
			// Requests page offset + 1 and stores that offset only once the page arrives: a stored
			// 2 requests 3 and then stores 3. Without a network, nothing advances.
			flintApiServe.executeOnExecutor(new ThreadPerTaskExecutor(),
					offset + 1);
		} else {
			showNetworkAlert(this);
		}
	}

}
