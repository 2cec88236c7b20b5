/*
 * Hub screen that lists the app's settings, shows their current state and routes each row to its
 * own screen. On create it reads the user role and order count, logs a screen view, and starts a
 * background request when the network is up; only that request's failure result is used, and it is
 * reported. It then builds the action bar, picks at most one promo banner, and hides admin-only
 * rows for staff users. onResume refreshes the On/Off indicators and the item count each time the
 * screen returns. The public methods that take a View are click handlers, and most of them need a
 * network connection before they navigate through NavigationManager.
 */
package com.solnefen.newsettings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.client.ClientListActivity;
import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.Response;

public class MainSettings extends FlintBaseActivity {

	/**
	 * Stays 0 for staff users; for other roles it holds the stored order count and is passed to
	 * the action bar.
	 */
	private int orderCount = 0;
	private FlintPreferenceManager fm;
	private TextView indicate_invoice, indicate_tips, indicate_taxrate;

	/**
	 * Handles the request started in onFlintCreate. Only failure does anything: a Response result
	 * has its status code and server message reported as an application error, tagged with the
	 * settings screen name.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
				boolean isSuccess, Object result) {
			if (isSuccess ) {
				if(result != null && result instanceof  Merchant){
					Merchant merchant = (Merchant)result;
				}
			}else{
				if(result != null && result instanceof Response){
					Response response = (Response)result;
					int resultCode = response.statusCode;
					AndroidMixpanel.getInstance().triggerEventapplicationError(resultCode,
							response.serverErrorMessage,
							getResources().getString(R.string.action_settings));
				}
			}
		}

		@Override
		public void onTaskBegin(int source) {

		}
	};

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newsettings_items_main);
		fm = new FlintPreferenceManager(this);
		if (fm != null) {
			// Role is compared with the exact string "StaffUser"; the same check decides the
			// banner, the hidden rows and edit-receipt permission.
			if (fm.getUserRole().equals("StaffUser")) {
				 orderCount = 0;
			}
			else
			orderCount = fm.getOrderCount();
		}
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.action_settings));
		// With no network, no request is made and nothing is reported.
		if(Util.isNetworkAvailable(this)){
			FlintApiService flintApiService = new FlintApiService(this, 12, flintApiServiceListner);
			flintApiService.execute();
		}
		if(orderCount!=0){
			getActionBar(true, true, " " + getResources().getString(R.string.action_settings),
					4, 
					4,
					4, orderCount);
			}else{
				getActionBar(true, true, " " + getResources().getString(R.string.action_settings),
						4, 
						4,
						4 , orderCount);
			}
		
		// These indicators are only looked up here; onResume fills them in, and it runs after
		// create.
		indicate_invoice = (TextView) findViewById(R.id.invoice_indication);
		indicate_tips = (TextView) findViewById(R.id.tips_indication);
		indicate_taxrate = (TextView) findViewById(R.id.tax_indication);
		
		//===bannerview ===
		LinearLayout bannerView = (LinearLayout) findViewById(R.id.banner_view);
		ImageView bannerImg = (ImageView) findViewById(R.id.bannerimg);
		TextView bannerText = (TextView) findViewById(R.id.bannertext);
		int manageItemsCount = 0;
		DBAdapter dbAdapter = DBAdapter.getInstance();
		FlintLog.d("Manage item status" + fm.isManageItemsPressed());
		FlintLog.d("Receipt status" + fm.isCustomizeReceiptPressed() );
		// If either call throws, manageItemsCount stays 0. The manage-items banner then shows
		// unless it was already pressed or the user is staff.
		try {
			dbAdapter.getMerchantDDAStatus(this);
			manageItemsCount = dbAdapter.getPresetListCount(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Banner precedence: manage items first, then customize receipt, else hidden. Example: an
		// owner with 3 presets who has not pressed customize receipt sees the receipt banner; a
		// staff user never sees a banner.
		if(manageItemsCount == 0 && !fm.isManageItemsPressed() && ! fm.getUserRole().equals("StaffUser")){
			bannerView.setVisibility(View.VISIBLE);
			bannerImg.setImageResource(R.drawable.ic_manage_items);
			bannerText.setText(R.string.banner_manageitem_msg);
			bannerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!Util.isNetworkAvailable(MainSettings.this)) {
						showNetworkAlert(MainSettings.this);
					} else {
						NavigationManager nm = new NavigationManager(MainSettings.this);
						nm.forwardNavigation(null, NavigationManager.Navigation.MANAGE_ITEM, true);
					}
				}
			});
		}else if (!fm.isCustomizeReceiptPressed() && !fm.getUserRole().equals("StaffUser")){
			bannerView.setVisibility(View.VISIBLE);
			bannerImg.setImageResource(R.drawable.ic_customize_receipt);
			bannerText.setText(R.string.banner_customizereceipt_msg);
			
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Util.isNetworkAvailable(MainSettings.this)) {
						showNetworkAlert(MainSettings.this);
					} else {
						NavigationManager nm = new NavigationManager(MainSettings.this);
						nm.forwardNavigation(null, NavigationManager.Navigation.EDIT_RECEIPT, true);
					}
				}
			});
		}else{
			bannerView.setVisibility(View.GONE);
		}
		if(fm.getUserRole().equals("StaffUser")){
			disableStaff();
		}
		if (!FlintApplication.isStagingBuild())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
	/**
	 * For staff, the customize-receipt row stays visible. Unless the allow-staff-contact value is
	 * exactly "True", its text turns grey and it gets the disabled icon. The manage items, tax and
	 * invoice rows, and their separators, are removed.
	 */
	private void disableStaff(){
		TextView CustomiseTextView = (TextView) findViewById(R.id.customize_receipt);
		ImageView cusotmImageView = (ImageView) findViewById(R.id.customicon);
		if(fm.getIsAllowStaffContact().equals("True"))
			cusotmImageView.setImageResource(R.drawable.customizereceipt);
		else
		{	CustomiseTextView.setTextColor(getResources().getColor(R.color.grey));
		cusotmImageView.setImageResource(R.drawable.customize_receipt_disabled);
		}
		LinearLayout manageItemView = (LinearLayout) findViewById(R.id.manageItemview);
		manageItemView.setVisibility(View.GONE);
		
		LinearLayout taxView = (LinearLayout) findViewById(R.id.taxview);
		taxView.setVisibility(View.GONE);
		
		LinearLayout invoiceView = (LinearLayout) findViewById(R.id.invoiceview);
		invoiceView.setVisibility(View.GONE);
		
	//SeparatorView
		View taxView1 = findViewById(R.id.taxSeparator);
		taxView1.setVisibility(View.GONE);
		View invoiceView1 = findViewById(R.id.invoiceSeparator);
		invoiceView1.setVisibility(View.GONE);
		
	}
	/**
	 * Rate-us prompt. The positive button, labelled with the cancel text, only dismisses it. The
	 * negative button, labelled OK, dismisses it and then opens the app's store listing through an
	 * ACTION_VIEW intent.
	 */
	private void showVoidInvoiceDialog(){
		final CustomAlertDialog dialog = new CustomAlertDialog(this, 0,
				 android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		 dialog.setCommonTextColor();
		 dialog.setTitleVisibility(View.VISIBLE);
		 dialog.setTitle("Love Using Flint?");
		 dialog.setMessage("Please rate us on the Play Store");
		 dialog.setPositiveButton(getResources().getString(R.string.cancel_text), new View.OnClickListener() {
			 
             @Override
             public void onClick(View v) {
            	 dialog.dismiss();
             }
         });
		 dialog.setNegativeButton(getResources().getString(R.string.ok_text), new View.OnClickListener() {
			 
             @Override
             public void onClick(View v) {
            	 dialog.dismiss();
 				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.solnefen.views"));
			     startActivity(intent);
             }
         });
		 dialog.show();
	}

	/**
	 * Runs on every return to this screen, so a change made in a child screen such as
	 * EnableInvoice shows up at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (fm.isInvoiceEnabled()) {
			indicate_invoice.setText("On");
		} else {
			indicate_invoice.setText("Off");
		}
		if (fm.isTipsEnabled()) {
			indicate_tips.setText("On");
		} else {
			indicate_tips.setText("Off");
		}
		if (fm.isTaxEnabled()) {
			// A percentage shows only when tax is enabled and a rate is stored. Example: tax
			// enabled with a null or empty rate shows "Off".
			if (fm.getTaxRate() == null || fm.getTaxRate().equals("")) {
				indicate_taxrate.setText("Off");
			} else {
				String formattedValue = Util.formatTaxValue(fm.getTaxRate());
				indicate_taxrate.setText(formattedValue + "%");
			}
		} else {
			indicate_taxrate.setText("Off");
		}

		//manage item count
		TextView textView = (TextView) findViewById(R.id.manageitem_count);
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			// This count excludes custom values, unlike getPresetListCount used for the banner. If
			// it throws, the label keeps its previous text.
			int manageitemcount = dbAdapter.getPresetListCountWithoutCustomValues(this);
			if (manageitemcount > 0) {
				textView.setText(manageitemcount + " Items");
			} else {
				textView.setText("No Items");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	
	}
	/**
	 * A staff user whose allow-staff-contact value is "False" gets a permission alert. Any other
	 * staff value, and every non-staff user, goes through the same network check and then on to
	 * receipt editing.
	 */
	public void editReceiptClickHandler(View view) {
		if(fm.getUserRole().equals("StaffUser"))
		{
			if(fm.getIsAllowStaffContact().equals("False")){
				showAlert("", getResources().getString(R.string.permissinon_editreceipt_text),
						0,1 ,getResources().getString(R.string.ok_text), this);
			}
			else{
				if (!Util.isNetworkAvailable(this)) {
					showNetworkAlert(this);
				} else {
					NavigationManager nm = new NavigationManager(this);
					nm.forwardNavigation(null, NavigationManager.Navigation.EDIT_RECEIPT, true);
				}
			}
		}
		else{
		if (!Util.isNetworkAvailable(this)) {
			showNetworkAlert(this);
		} else {
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.EDIT_RECEIPT, true);
		}
		}

	}

	/**
	 * Tax and tips follow this same pattern: show a network alert when offline, otherwise
	 * navigate.
	 */
	public void manageItemsClickHandler(View view) {
		if (!Util.isNetworkAvailable(this)) {
			showNetworkAlert(this);
		} else {
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.MANAGE_ITEM, false);
		}
	}
	@Override
	public void onBackPressed() {
		// finish() ends this screen before the transition animations are set.
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
	public void taxClickHandler(View view) {
		if (!Util.isNetworkAvailable(this)) {
			showNetworkAlert(this);
		} else {
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.TAX, false);
		}
	}
	public void tipClickHandler(View view) {
		if (!Util.isNetworkAvailable(this)) {
			showNetworkAlert(this);
		} else {
			NavigationManager nm = new NavigationManager(this);
			nm.forwardNavigation(null, NavigationManager.Navigation.TIPS, false);
		}
	}
	/**
	 * Invoice, security and scan navigation skip the network check.
	 */
	public void invoiceClickHandler(View view) {
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(null, NavigationManager.Navigation.ENABLEINVOICE, false);
	}
	public void securityClickHandler(View view) {
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(null, NavigationManager.Navigation.SECURITY, false);
	}
	public void scanClickHandler(View view) {
		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(null, NavigationManager.Navigation.SCAN_SETTINGS, false);
	}
	public void rateUsClickHandler(View view) {
		showVoidInvoiceDialog();
	}
	public void tellAFriendClickHandler(View view) {
		openTellFriendEmailView();
	}
	/**
	 * Clears the cached dashboard info and logs the sign-out before signOut(false) runs.
	 */
	public void signOutViewClickHandler(View view) {
		Util.putDashboardInfo(null);
		AndroidMixpanel.getInstance().triggerEventSignedOut();
		signOut(false);

		
	}
	/**
	 * Opens the Support activity directly, with no network check.
	 */
	public void openZendesk(View v) {
		Intent i = new Intent(this, Support.class);
		startActivity(i);
	}
	/**
	 * Runs request source 57. A progress dialog appears when the task begins and is closed when it
	 * completes; each override calls the listener's base method first. The result is not used
	 * here.
	 */
	public void getCoupons(View v) {
		FlintApiService flintApiServe = new FlintApiService(
				getApplicationContext(), 57, new FlintApiService.FlintAsyncTaskListener() {
					ProgressDialog progressDialog = null; 
					
					@Override
					public void onTaskComplete(FlintApiService flintApiService,
							Object[] params, int source, boolean isSuccess, Object result) {
						super.onTaskComplete(flintApiService, params, source, isSuccess, result);
						if(progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					}
					
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(MainSettings.this, "", "Retrieving...");
					}
		});
		flintApiServe.execute();
	}
	/**
	 * Opens the client list activity directly.
	 */
	public void openClientList(View v) {
		Intent i = new Intent(this,ClientListActivity.class);
		startActivity(i);
	}
}
