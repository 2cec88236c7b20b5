/*
 * Lets the user choose how to take payment for an amount built on an earlier screen: typed card,
 * scanned card, invoice, cash or check. On create, saveData stores a charge transaction and one
 * line item, built from partner details in the DB or from intent extras, then starts a server
 * limit check. The check's listener writes over-limit flags and messages to preferences, and the
 * card click handlers read them. A click made while the check is still running is parked in
 * onScanClicked/onTypeClicked for the listener to finish. When a limit or a busy camera blocks
 * card entry, the paymentModeLay button grid is swapped for the relativeLay overlay.
 */
package com.solnefen.payment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.partenerLaunch.PartnerDetails;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintConstant;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.PaymentMode;
import com.solnefen.vo.Response;
import com.solnefen.vo.ServiceItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen activity that owns the payment-type buttons, the over-limit/camera-busy overlay and the
 * two server requests started from saveData.
 */
public class NewPayementMode extends FlintBaseActivity
{

	/**
	 * Amount string from the charge transaction. It is shown with its "$" and then stored without
	 * it, so it can be sent to the limit check and put into the support email.
	 */
	private String finalAmount;
	private TextView exceedLimitText;
	private LinearLayout paymentModeLay;
	private RelativeLayout relativeLay;
	/**
	 * Scan and typed messages and error codes, copied from the limit-check response by
	 * flintServiceListener. The click handlers use them for the overlay text and analytics events.
	 */
	private String scanUserMsg = null;
	private String typeUserMsg = null;
	private String typeErrorCode = null;
	private String scanErrorCode = null;
	/**
	 * Pending-click flags. The button handlers set them, and flintServiceListener reads them to
	 * finish the navigation a click could not complete while the check was in flight. onPause
	 * clears them.
	 */
	private boolean onScanClicked = false;
	private boolean onTypeClicked = false;
	/**
	 * Set by navigateToScanScreen and consumed in onPause, which then shows top_layout again.
	 */
	private boolean isGoingToScanScreen;
	/**
	 * Visible only while setPartnerUI waits for partner configuration. PartnerConfigReceiver
	 * reacts only while it is showing.
	 */
	private ProgressDialog partnerConfigProgressDialog;
	private PartnerConfigReceiver partnerConfigReceiver;
	/**
	 * Status value in a PaymentMode entry that marks that input type as over its limit.
	 */
	private static final String OVERLIMIT = "OVER-LIMIT";
	/**
	 * Input-type values that tell a PaymentMode entry for scanned cards apart from one for typed
	 * cards.
	 */
	private static final String SCAN = "SCAN";
	private static final String TYPED = "TYPED";
	private static final String PAYMENT_TYPE = " Payment Type";
	private ProgressDialog progressDialog;
	private TextView amountTextView;
	private FlintPreferenceManager fm;
	/**
	 * Limit-check request. It is started in saveData, polled by the click handlers through
	 * getStatus and cancelled in onPause.
	 */
	private FlintApiService flintApiService;
	/**
	 * Second request started alongside the limit check. Its listener only reports failures.
	 */
	private FlintApiService flintApiService_forEmail;
	/**
	 * Unformatted numeric amount. It is compared against FlintConstant.minimumAmount to decide
	 * whether card and invoice buttons stay enabled.
	 */
	private String finalAmountDoubleValue;

	/**
	 * Builds the screen, shows a connectivity alert when offline, sets the invoice button, stores
	 * transaction data through saveData and resizes button images on narrow screens.
	 */
	@Override
	protected void onFlintCreate(Bundle arg0)
	{
		getActionBar(true, true, PAYMENT_TYPE, 4, 4, 4, 0);
		setContentView(R.layout.new_payment_mode);

		ImageButton inoviceBtn = (ImageButton) findViewById(R.id.invoice_type);

		paymentModeLay = (LinearLayout) findViewById(R.id.paymentModeLay);
		paymentModeLay.setVisibility(View.VISIBLE);

		relativeLay = (RelativeLayout) findViewById(R.id.exceed_Limit_parentLay);
		relativeLay.setVisibility(View.GONE);

		amountTextView = (TextView) findViewById(R.id.amountText);
		exceedLimitText = (TextView) findViewById(R.id.exceedLimitText);

		// Both dialogs are created up front so that later isShowing checks never see null.
		// setPartnerUI may replace partnerConfigProgressDialog with a shown one.
		progressDialog = new ProgressDialog(this);
		partnerConfigProgressDialog = new ProgressDialog(this);

		// Offline is not a dead end here. The alert only offers cancelling, and saveData below
		// skips both requests when there is no network.
		if (!Util.isNetworkAvailable(this))
		{
			showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title), getResources().getString(R.string.check_network_connectivity_msg), 1, 1, getResources().getString(R.string.cancel_transaction_btn), this);
		}

		fm = new FlintPreferenceManager(this);
		FlintLog.d("FlintPreferenceManager" + fm.isInvoiceEnabled());
		// Staff users follow the per-user allow flag. Other roles only get the button turned on
		// when invoicing is enabled in preferences.
		if (fm.isInvoiceEnabled())
		{
			inoviceBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			inoviceBtn.setVisibility(View.GONE);
		}

		if (fm.getUserRole().equals("StaffUser"))
		{
			if (fm.getIsAllowInvoices().equals("True"))
			{
				inoviceBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				inoviceBtn.setVisibility(View.GONE);
			}
		}
		else
		{
			if (fm.isInvoiceEnabled())
			{
				inoviceBtn.setVisibility(View.VISIBLE);
			}
		}

		// Runs after the role checks, so the invoice button starts hidden whatever they chose.
		// Only setPartnerUI, when partner configuration allows invoices, makes it visible again.
		inoviceBtn.setVisibility(View.GONE);

		// Shows a cancel-transaction alert when preferences flag a blank user. The rest of
		// onFlintCreate still runs.
		checkForBlankUser();

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays on every build
		// except staging.
		if (!FlintApplication.isStagingBuild()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		// Needs fm, amountTextView and the button views set up above, because it reads
		// preferences, writes the amount label and may disable buttons.
		saveData();

		DisplayMetrics displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		FlintLog.d("flintStaging", "height :: " + height + " width :: " + width);
		// On screens 480 or 540 pixels wide, all five payment icons are replaced with 140x140
		// scaled copies. Other widths keep the layout's drawables.
		if(width == 480 || width == 540) {
			Bitmap bm = ((BitmapDrawable)getResources().getDrawable(R.drawable.cash)).getBitmap();
			Bitmap bm1 = ((BitmapDrawable)getResources().getDrawable(R.drawable.check)).getBitmap();
			Bitmap bm2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.invoice)).getBitmap();
			Bitmap bm3 = ((BitmapDrawable)getResources().getDrawable(R.drawable.type)).getBitmap();
			Bitmap bm4 = ((BitmapDrawable)getResources().getDrawable(R.drawable.scan)).getBitmap();

            Bitmap scaled = Bitmap.createScaledBitmap(bm, 140, 140, true);
            Bitmap scaled1 = Bitmap.createScaledBitmap(bm1, 140, 140, true);
            Bitmap scaled2 = Bitmap.createScaledBitmap(bm2, 140, 140, true);
            Bitmap scaled3 = Bitmap.createScaledBitmap(bm3, 140, 140, true);
            Bitmap scaled4 = Bitmap.createScaledBitmap(bm4, 140, 140, true);

            ImageButton cashBtn = (ImageButton) findViewById(R.id.cash_type);
			ImageButton checkBtn = (ImageButton) findViewById(R.id.check_type);
			ImageButton invoiceBtn = (ImageButton) findViewById(R.id.invoice_type);
			ImageButton typeBtn = (ImageButton) findViewById(R.id.typeview);
			ImageButton scanBtn = (ImageButton) findViewById(R.id.scanview);

            cashBtn.setImageBitmap(scaled);
            checkBtn.setImageBitmap(scaled1);
            invoiceBtn.setImageBitmap(scaled2);
            typeBtn.setImageBitmap(scaled3);
            scanBtn.setImageBitmap(scaled4);
        }
	}

	/**
	 * Listener for the second request. It has no UI effect; a failed call whose result is a
	 * Response is only logged as an application error to analytics.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener()
	{

		@Override
		public void onTaskBegin(int source)
		{
		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result)
		{
			if(!isSuccess && result != null && result instanceof Response) {
				Response response=(Response) result;
				AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode, response.serverErrorMessage, getResources().getString(R.string.mixpanel_paymenttype_screen));
			}

		}
	};

	/* * * Handles the result of the payment limit check. * * */
	private FlintApiService.FlintAsyncTaskListener flintServiceListener = new FlintApiService.FlintAsyncTaskListener()
	{

		@Override
		public void onTaskBegin(int source)
		{
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			FlintLog.d("flintStaging", "inside ontaskcomplete");
			// Builds a new preference manager from the application context. This local shadows the
			// activity field, but both read and write the same stored preferences.
			FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
			String scanStatus = null;
			String typeStatus = null;
			if (isSuccess)
			{
				List<PaymentMode> paymentList = (List<PaymentMode>) result;
				FlintLog.d("flintStaging5", "size :: " + paymentList.size());
				// Marks the check as done so that saveData skips it next time and the click
				// handlers trust the stored flags. It is only set on success, so a failed check is
				// retried on the next saveData.
				fm.setLimitAPIcalledStatus(true);
				// If the list holds several entries of the same input type, the last one wins. An
				// input type missing from the list leaves its status null, which counts as not
				// over the limit.
				for (int i = 0; i < paymentList.size(); i++)
				{
					FlintLog.d("flintStaging", "get input type :: " + paymentList.get(i).getInputType());
					if (paymentList.get(i).getInputType() != null && paymentList.get(i).getInputType().equals(SCAN))
					{
						scanStatus = paymentList.get(i).getStatus();
						scanUserMsg = paymentList.get(i).getUsermsg();
						scanErrorCode = paymentList.get(i).getErrorCode();
					}
					if (paymentList.get(i).getInputType() != null && paymentList.get(i).getInputType().equals(TYPED))
					{
						typeStatus = paymentList.get(i).getStatus();
						typeUserMsg = paymentList.get(i).getUsermsg();
						typeErrorCode = paymentList.get(i).getErrorCode();
					}
				}
				FlintLog.d("flintStaging", "scan user msg :: " + scanUserMsg);
				FlintLog.d("flintStaging", "type user msg :: " + typeUserMsg);
				FlintLog.d("flintStaging", "typeStatus :: " + typeStatus);
				FlintLog.d("flintStaging", "scanErrorCode :: " + scanErrorCode);
				FlintLog.d("flintStaging", "typeErrorCode :: " + typeErrorCode);

				NavigationManager nm = new NavigationManager(NewPayementMode.this);

				// Converts each status into a boolean flag. Only an exact "OVER-LIMIT" match sets
				// it, so a null or unknown status clears any flag left from an earlier check.
				if (scanStatus != null && scanStatus.equals(OVERLIMIT))
				{
					fm.setScanLimitExceed(true);
				}
				else
				{
					fm.setScanLimitExceed(false);
				}
				if (typeStatus != null && typeStatus.equals(OVERLIMIT))
				{
					fm.setTypeLimitExceed(true);
				}
				else
				{
					fm.setTypeLimitExceed(false);
				}
				fm.setTypeUserMsg(typeUserMsg);
				fm.setScanUserMsg(scanUserMsg);

				DBAdapter dbAdapter = DBAdapter.getInstance();

				String profileName = null;

				// The merchant profile name only labels analytics events. If the lookup fails it
				// stays null and the events are still sent.
				try
				{
					profileName = dbAdapter.getMerchantProfile(getApplicationContext());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Only one pending click is served, and scan wins if both flags are set. The flag
				// is cleared afterwards so a later result cannot navigate a second time.
				if (onScanClicked)
				{
					if (OVERLIMIT.equals(scanStatus))
					{
						exceedLimitText.setText(scanUserMsg);
						// Each known error code maps to one analytics label. For example,
						// ENTRY_CARD_DAILYLIMIT on a scan becomes "Daily Scan". An unrecognised
						// code sends no event but the overlay is still shown.
						if(scanErrorCode != null)
						{
							if(scanErrorCode.equalsIgnoreCase("ENTRY_CARD_SCANLIMIT"))
							{
								AndroidMixpanel.getInstance().triggerEventLimitExceeded("Transaction Scan", profileName);
							}
							else if(scanErrorCode.equalsIgnoreCase("ENTRY_CARD_DAILYLIMIT"))
							{
								AndroidMixpanel.getInstance().triggerEventLimitExceeded("Daily Scan", profileName);
							}
							else if(scanErrorCode.equalsIgnoreCase("ENTRY_CARD_WEEKLYLIMIT"))
							{
								AndroidMixpanel.getInstance().triggerEventLimitExceeded("Weekly Scan", profileName);
							}
						}
						// Over-limit overlay: hide the action bar and the button grid, then slide
						// relativeLay up from the bottom. hidePopUp and onCrossBtnClick undo
						// exactly these steps.
						getActionBar().hide();
						paymentModeLay.setVisibility(View.GONE);

						Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
						relativeLay.startAnimation(bottomUp);
						relativeLay.setVisibility(View.VISIBLE);
					}
					else
					{
						FlintLog.d("flintStaging10", "profile_limit_valid_forType2 :: " + fm.isTypeLimitExceed());
						AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
						navigateToScanScreen();
					}
					onScanClicked = false;
				}
				else if (onTypeClicked)
				{
					if (OVERLIMIT.equals(typeStatus))
					{
						exceedLimitText.setText(typeUserMsg);
						if(typeErrorCode != null)
						{
							if(typeErrorCode.equalsIgnoreCase("ENTRY_CARD_TYPEDLIMIT"))
							{
								AndroidMixpanel.getInstance().triggerEventLimitExceeded("Transaction Type", profileName);
							}
							else if(typeErrorCode.equalsIgnoreCase("ENTRY_CARD_DAILYLIMIT"))
							{
								AndroidMixpanel.getInstance().triggerEventLimitExceeded("Daily Type", profileName);
							}
							else if(typeErrorCode.equalsIgnoreCase("ENTRY_CARD_WEEKLYLIMIT"))
							{
								AndroidMixpanel.getInstance().triggerEventLimitExceeded("Weekly Type", profileName);
							}
						}
						getActionBar().hide();
						paymentModeLay.setVisibility(View.GONE);

						Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
						relativeLay.startAnimation(bottomUp);
						relativeLay.setVisibility(View.VISIBLE);
					}
					else
					{
						// The extras mark the card screen as reached by manual typed entry. The
						// same bundle is built on every typed-entry path in this class.
						Bundle bundle = new Bundle();
						bundle.putBoolean("isPaymentModeType", true);
						bundle.putString("from", "type");
						AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
						nm.forwardNavigation(bundle, Navigation.CREDIT_CARD, false);
					}
					onTypeClicked = false;
				}
			}
			else
			{
				// On failure the result is expected to be a Response or null. Analytics is only
				// notified when it is not null.
				Response response = (Response) result;
				if (response != null)
				{
					FlintLog.d("flintStaging30", "response code :: " + response.statusCode);
					AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode, response.serverErrorMessage, getResources().getString(R.string.mixpanel_paymenttype_screen));
				}
				// A failed check does not block card entry. Both flags are set to false and the
				// waiting scan or typed click proceeds as if within limits.
				fm.setScanLimitExceed(false);
				fm.setTypeLimitExceed(false);

				NavigationManager nm = new NavigationManager(NewPayementMode.this);
				if (onScanClicked)
				{
					navigateToScanScreen();
					onScanClicked = false;
				}
				else if (onTypeClicked)
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("isPaymentModeType", true);
					bundle.putString("from", "type");
					AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
					nm.forwardNavigation(bundle, Navigation.CREDIT_CARD, false);
					onTypeClicked = false;
				}
			}
		}
	};

	/**
	 * The receiver exists only when saveData ran the partner branch, so it is unregistered only
	 * when it was created.
	 */
	@Override
	protected void onDestroy()
	{
		if (partnerConfigReceiver != null)
		{
			unregisterReceiver(partnerConfigReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Refreshes the payment buttons when partner configuration arrives. It matches broadcasts with
	 * action "partnerConfig" and MIME type "text/plain", as registered in saveData.
	 */
	private final class PartnerConfigReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Acts only while setPartnerUI is waiting with its dialog open. setPartnerUI then
			// reads the updated status and can show buttons, show the failure alert or wait again.
			if (partnerConfigProgressDialog != null && partnerConfigProgressDialog.isShowing())
			{
				partnerConfigProgressDialog.dismiss();
				setPartnerUI();
			}
		}
	}

	/**
	 * Shows or hides the five payment buttons from the partner configuration status in
	 * preferences. Status 1 applies each per-method flag. Any other status hides all five buttons;
	 * status 2 then shows a download-failed alert and status 0 shows a progress dialog until
	 * PartnerConfigReceiver fires.
	 */
	private void setPartnerUI()
	{
		ImageButton invoiceBtn = (ImageButton) findViewById(R.id.invoice_type);
		ImageButton manualBtn = (ImageButton) findViewById(R.id.typeview);
		ImageButton scanBtn = (ImageButton) findViewById(R.id.scanview);
		ImageButton cashBtn = (ImageButton) findViewById(R.id.cash_type);
		ImageButton checkBtn = (ImageButton) findViewById(R.id.check_type);

		if (fm.getPartnerConfigResponseStatus() == 1)
		{
			if(fm.getPartnerManualStatus())
			{
				manualBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				manualBtn.setVisibility(View.GONE);
			}
			if(fm.getPartnerScanStatus())
			{
				scanBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				scanBtn.setVisibility(View.GONE);
			}
			if(fm.getPartnerCashStatus())
			{
				cashBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				cashBtn.setVisibility(View.GONE);
			}
			if(fm.getPartnerCheckStatus())
			{
				checkBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				checkBtn.setVisibility(View.GONE);
			}
			if(fm.getPartnerInvoiceStatus())
			{
				invoiceBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				invoiceBtn.setVisibility(View.GONE);
			}
		}
		else
		{
			manualBtn.setVisibility(View.GONE);
			scanBtn.setVisibility(View.GONE);
			cashBtn.setVisibility(View.GONE);
			checkBtn.setVisibility(View.GONE);
			invoiceBtn.setVisibility(View.GONE);
			if (fm.getPartnerConfigResponseStatus() == 2)
			{
				showCancelTrasactionAlert(getString(R.string.download_failed), getString(R.string.download_failed_msg), 0, 0, getString(R.string.ok_small_text), this);
			}
			else if (fm.getPartnerConfigResponseStatus() == 0)
			{
				// ProgressDialog.show returns a new, already showing dialog. Storing it in the
				// field is what makes PartnerConfigReceiver's isShowing check pass.
				partnerConfigProgressDialog = ProgressDialog.show(this, "", "Processing Transaction...");
			}
		}
	}

	@Override
	protected void onResume()
	{
		// finish() only schedules the close. The method keeps running, and super.onResume is still
		// called at the end.
		if (FlintApplication.gotoDashboard)
			finish();

		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.mixpanel_paymenttype_screen));
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
		topLayout.setVisibility(View.GONE);

		getActionBar().show();
		relativeLay.setVisibility(View.GONE);
		paymentModeLay.setVisibility(View.VISIBLE);

		FlintLog.d("flintStaging", "signInFlag :: " + fm.getSignInFlag());

		checkForNewUserLoginInCaseOfPartner();

		super.onResume();
	}

	/**
	 * In the partner flow, leaves the screen through onBackPressed when the stored partner details
	 * have been removed, for example after another user signs in.
	 */
	private void checkForNewUserLoginInCaseOfPartner()
	{
		if(fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
		{
			DBAdapter dbAdapter = DBAdapter.getInstance();
			PartnerDetails partnerDetails = dbAdapter.getPartnerDetails(getApplicationContext());
			if(partnerDetails == null)
			{
				onBackPressed();
			}
		}
	}

	/*
	 * Saves the current charge transaction and the selected items to the DB
	 * and starts the limit check.
	 */
	private void saveData()
	{

		if (fm.getSignInFlag())
		{
			LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
			topLayout.setVisibility(View.GONE);
			Bundle getBundle = getIntent().getExtras();
			ChargeTransaction chargeTransaction = new ChargeTransaction();

			if(fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
			{
				partnerConfigReceiver = new PartnerConfigReceiver();
				// Registered before setPartnerUI runs below, so a configuration broadcast arriving
				// while the progress dialog is up is not missed.
				registerReceiver(partnerConfigReceiver, IntentFilter.create("partnerConfig", "text/plain"));

			/* * * Delete the previous stored charge transaction obkect data. * * */
				FlintLog.d("flintStaging", "chargeTransaction :: " + chargeTransaction);
				chargeTransaction.deletePartnerTransactionObject(getApplicationContext());

				DBAdapter dbAdapter = DBAdapter.getInstance();

				PartnerDetails partnerDetails = dbAdapter.getPartnerDetails(getApplicationContext());

				if(partnerDetails != null)
				{

				/* * * rounding off the value to 2 decimal digits. * * */

				    DecimalFormat formatter = new DecimalFormat("####0.00");
					Double taxAmount = 0.0;
					// A null tax counts as 0.0. The entered amount must parse as a number, or
					// Double.parseDouble throws.
					String totalAmount = partnerDetails.getTaxEntered();
					if(partnerDetails.getTaxEntered() == null)
					{
						totalAmount = "0.0";
					}
					taxAmount = Double.parseDouble(totalAmount);
					Double amountDoubleValue  = Double.parseDouble(partnerDetails.getEnteredAmount());
					// The pre-tax amount is capped before tax is added. For example, an entry of
					// 120000 with tax 5.00 becomes 99999.99 + 5.00 = 100004.99, stored as
					// "$100004.99".
					if (amountDoubleValue > 99999.99)
			    	{
			    		amountDoubleValue = 99999.99;
			    	}

					Double totalDoubleValue = taxAmount+amountDoubleValue;

					// "####0.00" rounds to two decimals with no grouping separators. For example,
					// 10.8 becomes "10.80" and 1234.5 becomes "1234.50".
					String finalTotalAmount = formatter.format(totalDoubleValue);
					chargeTransaction.setAmount("$" + finalTotalAmount);
					chargeTransaction.setAmountDoubleValue(totalDoubleValue.toString());
					chargeTransaction.setChargeKey("partnerKey");
					String taxAmountStr = formatter.format(taxAmount);
					chargeTransaction.setTaxAmount(taxAmountStr);
					chargeTransaction.setTotalTaxAmount(taxAmountStr);

					// The tax amount must be set on the transaction before this call, because
					// savePartnerServiceItem copies it into the item. The item gets the capped
					// pre-tax amount.
					savePartnerServiceItem(partnerDetails.getProductName(), amountDoubleValue.toString(), chargeTransaction);
					chargeTransaction.saveObject(chargeTransaction, getApplicationContext());

					setPartnerUI();
				}
				else
				{
					// Without partner details there is nothing to charge, so the screen leaves
					// through the partner back path.
					onBackPressed();
				}
			}
		/* * * In case of flint application. * * */
			else
			{
				FlintLog.d("flintStaging", "flint app");
				chargeTransaction.deleteFlintTransactionObject(getApplicationContext());
				// Each extra is optional and copied only when present. A missing currency leaves
				// the amount unset, so finalAmount stays null.
				if (getBundle != null)
				{
					if (getBundle.containsKey("currency"))
					{
						String amount = getBundle.getString("currency");

						chargeTransaction.setAmount(amount);
					}

					if (getBundle.containsKey("currencyDoubleValue"))
					{
						String amountDoubleValue = getBundle.getString("currencyDoubleValue");
						chargeTransaction.setAmountDoubleValue(amountDoubleValue);
					}

					if (getBundle.containsKey("taxAmount"))
					{
						String taxAmount = getBundle.getString("taxAmount");
						chargeTransaction.setTotalTaxAmount(taxAmount);
					}

					// When no preset item was chosen, a single custom "Amount" item is stored. Its
					// computed tax replaces the taxAmount extra as the transaction's total tax.
					if (getBundle.containsKey("isPresetItemPresent"))
					{
					    if (!getBundle.getBoolean("isPresetItemPresent"))
				    	{
				    		String enteredAmount = "";
				        	if (getBundle.containsKey("enteredAmount"))
				    		{
				    			enteredAmount = getBundle.getString("enteredAmount");
				    		}
				    		String taxAmount = saveCustomServiceItem(chargeTransaction.getAmountDoubleValue(), enteredAmount);
				    		chargeTransaction.setTotalTaxAmount(taxAmount);
				    	}
					}
				}
				// The charge key tells the app's transaction apart from the partner one
				// ("partnerKey"). Each branch deletes only its own kind before saving.
				chargeTransaction.setChargeKey("flintKey");
				chargeTransaction.saveObject(chargeTransaction, getApplicationContext());
			}

		/* * * Adding selected items in dummy table. * * */
			DBAdapter dbAdapter = DBAdapter.getInstance();
			// Copies the currently selected items into the dummy table. A DB failure is logged and
			// the screen carries on.
			try
			{
				List<ServiceItem> selectedItems = dbAdapter.getSelectedItemsFromItemTable(this);
				dbAdapter.insertSelectedItemsInDummyTable(this, selectedItems);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (chargeTransaction != null)
			{
				FlintLog.d("finalamountdouble=" + chargeTransaction.getAmountDoubleValue() + "finalAmount" + chargeTransaction.getAmount());
				finalAmount = chargeTransaction.getAmount();
				finalAmountDoubleValue = chargeTransaction.getAmountDoubleValue();
			}

			amountTextView.setText(finalAmount);

			// The label keeps the "$", but the stored value drops it. For example, "$25.00" is
			// shown and "25.00" is sent to the limit check and used in the support email.
			if (finalAmount != null && finalAmount.contains("$"))
			{
				finalAmount = finalAmount.replace("$", "");
			}

			FlintLog.d("flintStaging15", "is limit api called :: " + fm.isLimitAPIcalled());

			// Offline, neither request starts. The click handlers then find flintApiService null
			// and no navigation happens unless an earlier successful check left isLimitAPIcalled
			// set.
			if(Util.isNetworkAvailable(getApplicationContext()))
			{
				flintApiService = new FlintApiService(this, 47, flintServiceListener);

				// The request object is always created, but it only runs when no successful check
				// is stored. The click handlers then read the stored flags instead of polling its
				// status.
				if(!fm.isLimitAPIcalled())
				{
					flintApiService.executeOnExecutor(new ThreadPerTaskExecutor(), finalAmount);
					FlintLog.d("flintStaging15", "limit check api called");
				}
				flintApiService_forEmail = new FlintApiService(this, 39, flintApiServiceListner);
				flintApiService_forEmail.executeOnExecutor(new ThreadPerTaskExecutor());
			}

			Double userAmount = 0.0;
			// A missing or blank amount counts as 0.0, so with a positive minimum the card and
			// invoice buttons end up disabled.
			if (finalAmountDoubleValue != null && !"".equals(finalAmountDoubleValue))
				userAmount = Double.parseDouble(finalAmountDoubleValue);
			// check with amount constant
			Double minimumAmount =  FlintConstant.minimumAmount;

			ImageButton inoviceBtn = (ImageButton) findViewById(R.id.invoice_type);
			ImageButton typeBtn = (ImageButton) findViewById(R.id.typeview);
			ImageButton scanBtn = (ImageButton) findViewById(R.id.scanview);

			// Below the minimum, typed, scan and invoice are disabled and given inactive images.
			// Cash and check stay enabled.
			if (userAmount < minimumAmount)
			{
				inoviceBtn.setEnabled(false);
				typeBtn.setEnabled(false);
				scanBtn.setEnabled(false);
				inoviceBtn.setImageResource(R.drawable.invoice_inactive);
				typeBtn.setImageResource(R.drawable.type_inactive);
				scanBtn.setImageResource(R.drawable.scan_inactive);

			}
		}
		else
		{
			signOut(false);
		}
	}

	/**
	 * Builds and stores the single partner line item. Its sub total is the transaction amount
	 * without "$" or commas, floored at "0.00"; its amount is the capped pre-tax value. Any
	 * earlier partner custom item is deleted first, so only one exists at a time.
	 */
	private void savePartnerServiceItem(String name, String enteredAmount, ChargeTransaction chargeTransaction)
	{
		// Strips "$" and commas so the display string parses. For example, "$1,004.99" becomes
		// "1004.99".
		String amount = chargeTransaction.getAmount().replace("$", "").replaceAll(",", "");
		double amnt = Double.parseDouble(amount);
		ServiceItem serviceItem = new ServiceItem();

	/* * * Storing the data in ServiceItem object. * * */

		serviceItem.setItemType("10");
		serviceItem.setName(name);
		serviceItem.setAmount(enteredAmount);
		serviceItem.setCurrencyAmount(chargeTransaction.getAmount());
		serviceItem.setKey("partnerKey");
		if (amnt > 0.00)
		{
			serviceItem.setSubTotal(amount);
		}
		else
		{
			serviceItem.setSubTotal("0.00");
		}

		serviceItem.setQuatinty("1");
		serviceItem.setTotalAmount(chargeTransaction.getAmountDoubleValue());
		
		Double taxAmount = Double.parseDouble(chargeTransaction.getAmountDoubleValue());
		DecimalFormat formatter = new DecimalFormat("####0.00");
		
		String taxAmnt = chargeTransaction.getTaxAmount();
		serviceItem.setTaxAmount(taxAmnt);

		serviceItem.setIsCustomItem(1);

		// The display order of -3 and the custom-item flag mark this as the generated custom line.
		serviceItem.setDisplayOrederInt(-3);

		DBAdapter dbAdapter = DBAdapter.getInstance();

		try
		{
			dbAdapter.deletePartnerCustomPresetItem(this);
			dbAdapter.addPresetItem(this, serviceItem);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores the custom "Amount" item for the app flow and returns its tax as a two-decimal
	 * string. The tax is the total minus the entered amount. For example, total "10.80" and
	 * entered "10.00" give 0.80 (the raw double may carry float noise), returned as "0.80". Both
	 * arguments must parse as numbers.
	 */
	private String saveCustomServiceItem(String totalAmountDoubleVlaue, String amount)
	{
		double amnt = Double.parseDouble(amount);

		ServiceItem serviceItem = new ServiceItem();

	/* * * Storing the data in ServiceItem object. * * */
		
		serviceItem.setItemType("10");
		serviceItem.setName("Amount");
		serviceItem.setAmount(amount);
		serviceItem.setKey("flintKey");
		// Sub total is the entered amount when positive and otherwise "0.00". The total stays the
		// full value including tax.
		if (amnt > 0.00)
		{
			serviceItem.setSubTotal(amount);
		}
		else
		{
			serviceItem.setSubTotal("0.00");
		}

		serviceItem.setQuatinty("1");
		serviceItem.setTotalAmount(totalAmountDoubleVlaue);

		double totalValue = Double.parseDouble(totalAmountDoubleVlaue);
		
	/* * * rounding off the value to 2 decimal digits. * * */
		
		DecimalFormat formatter = new DecimalFormat("####0.00");
		double taxAmount = totalValue - amnt;
		String formatedAmount = formatter.format(taxAmount);
		
	/* * * taxAmount = total - entered amount; * * *
	 * In this case - taxAmount is total charges or summation of tax charges.	
	 */

		String taxAmnt = String.valueOf(formatedAmount);
		serviceItem.setTaxAmount(taxAmnt);

		serviceItem.setIsCustomItem(1);

		serviceItem.setDisplayOrederInt(-3);

		DBAdapter dbAdapter = DBAdapter.getInstance();
		try
		{
			// Replaces any earlier custom item of the app flow, so repeated visits never stack
			// several "Amount" lines.
			dbAdapter.deleteFlintCustomPresetItem(this);
			dbAdapter.addPresetItem(this, serviceItem);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serviceItem.getTaxAmount();
	}

	/**
	 * Cancels the limit check and clears the pending-click flags. A result delivered after this
	 * point only updates preferences and navigates nowhere.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if (flintApiService != null)
			flintApiService.cancel(true);

		onTypeClicked = false;
		onScanClicked = false;

		if (isGoingToScanScreen)
		{
			LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
			topLayout.setVisibility(View.VISIBLE);
			isGoingToScanScreen = false;
		}
	}

	/**
	 * Typed card entry. If a successful check is stored, it navigates or shows the over-limit
	 * overlay from the stored flag. Otherwise it waits when the check is running, or uses the
	 * fresh flag when it has finished. When there is no request at all, only the flag and
	 * analytics are set.
	 */
	public void typeButtonClickHandler(View view)
	{
		FlintLog.d("flintStaging", "inside type click handler");
		onTypeClicked = true;
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		if (fm.isLimitAPIcalled())
		{
			if (!fm.isTypeLimitExceed())
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPaymentModeType", true);
				bundle.putString("from", "type");
				
				AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
				
				NavigationManager nm = new NavigationManager(this);
				nm.forwardNavigation(bundle, Navigation.CREDIT_CARD, false);
			}
			else
			{
				// show popup with type limit msg;
				getActionBar().hide();
				paymentModeLay.setVisibility(View.GONE);

				Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
				relativeLay.startAnimation(bottomUp);
				
				relativeLay.setVisibility(View.VISIBLE);
				// Uses the message saved in preferences, not the field, so the text is right even
				// when this activity instance never received the check result.
				exceedLimitText.setText(fm.getTypeUserMsg());
				
				// The overlay views are shared with the camera-busy state, so their header and
				// button labels are reset here. onChangePaymentTypeClick and onContactSupportClick
				// pick their action from these labels.
				TextView header = (TextView) findViewById(R.id.exceed_limit_header_txt);
				
				Button manualCardEntry = (Button) findViewById(R.id.changePaymentTypeBtn);
				
				Button otherPaymentType = (Button) findViewById(R.id.contactSupportBtn);
				
				header.setText(getResources().getString(R.string.exceeding_limits));
				manualCardEntry.setText(getResources().getString(R.string.change_payment_type));
				otherPaymentType.setText(getResources().getString(R.string.settings_help_support_text));
				
				DBAdapter dbAdapter = DBAdapter.getInstance();

				String profileName = null;

				try
				{
					profileName = dbAdapter.getMerchantProfile(getApplicationContext());

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if(typeErrorCode != null)
				{
					if(typeErrorCode.equalsIgnoreCase("ENTRY_CARD_TYPEDLIMIT"))
					{
						AndroidMixpanel.getInstance().triggerEventLimitExceeded("Transaction Type", profileName);
					}
					else if(typeErrorCode.equalsIgnoreCase("ENTRY_CARD_DAILYLIMIT"))
					{
						AndroidMixpanel.getInstance().triggerEventLimitExceeded("Daily Type", profileName);
					}
					else if(typeErrorCode.equalsIgnoreCase("ENTRY_CARD_WEEKLYLIMIT"))
					{
						AndroidMixpanel.getInstance().triggerEventLimitExceeded("Weekly Type", profileName);
					}
				}
			}
		}
		else
		{
			// While the check runs, onTypeClicked stays set and flintServiceListener completes
			// this click when the result arrives.
			if (flintApiService != null && flintApiService.getStatus() != null && flintApiService.getStatus() == Status.RUNNING)
			{
				// limit check still running; its listener handles the click
			}
			else if (flintApiService != null && flintApiService.getStatus() != null && flintApiService.getStatus() == Status.FINISHED)
			{
				FlintLog.d("flintStaging", "istype Limit ;;; " + new FlintPreferenceManager(getApplicationContext()).isTypeLimitExceed());
				if (!new FlintPreferenceManager(getApplicationContext()).isTypeLimitExceed())
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("isPaymentModeType", true);
					bundle.putString("from", "type");
					NavigationManager nm = new NavigationManager(this);
					AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
					nm.forwardNavigation(bundle, Navigation.CREDIT_CARD, false);
				}
				else
				{
					getActionBar().hide();
					paymentModeLay.setVisibility(View.GONE);

					Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
					relativeLay.startAnimation(bottomUp);
					relativeLay.setVisibility(View.VISIBLE);
					exceedLimitText.setText(typeUserMsg);
				}
			}
		}
			// Sent on every typed click, whichever branch ran above, and including clicks that end
			// on the over-limit overlay.
			AndroidMixpanel.getInstance().triggerEventPaymentTypeSelected("Card", "Type");
			if(fm.getPartnerName() != null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
			{
				AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
			}
	}

	/**
	 * Scan entry. It first probes the camera; a busy camera shows the overlay with manual-entry
	 * and other-payment options. Otherwise it resets the overlay labels to the limit wording and
	 * follows the same stored-flag, running or finished logic as typed entry.
	 */
	public void scanButtonClickHandler(View view) 
	{
        // The probe opens and releases the camera on the UI thread before any limit logic. If it
        // fails, onScanClicked is not set, so a check result arriving later does not open the
        // scanner.
        if(isCameraUsebyAnotherApp())
        {
            paymentModeLay.setVisibility(View.GONE);
            
            Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
			relativeLay.startAnimation(bottomUp);
            relativeLay.setVisibility(View.VISIBLE);

            TextView header = (TextView) findViewById(R.id.exceed_limit_header_txt);
            Button manualCardEntry = (Button) findViewById(R.id.changePaymentTypeBtn);
            Button otherPaymentType = (Button) findViewById(R.id.contactSupportBtn);
            
            exceedLimitText.setText(getResources().getString(R.string.camera_in_use_msg));
            header.setText(getResources().getString(R.string.camera_in_use_header_msg));
            manualCardEntry.setText(getResources().getString(R.string.manual_card_entry_msg));
            otherPaymentType.setText(getResources().getString(R.string.other_payment_type_msg));
        }
        else
        {
			FlintLog.d("flintStaging", "profile_limit_valid_forType :: " + new FlintPreferenceManager(getApplicationContext()).isTypeLimitExceed());
			TextView header = (TextView) findViewById(R.id.exceed_limit_header_txt);
			Button manualCardEntry = (Button) findViewById(R.id.changePaymentTypeBtn);
			Button otherPaymentType = (Button) findViewById(R.id.contactSupportBtn);
			header.setText(getResources().getString(R.string.exceeding_limits));
			manualCardEntry.setText(getResources().getString(R.string.change_payment_type));
			otherPaymentType.setText(getResources().getString(R.string.settings_help_support_text));

			onScanClicked = true;
			FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
			if (fm.isLimitAPIcalled())
			{
				if (!fm.isScanLimitExceed())
				{
					navigateToScanScreen();
				}
				else
				{
					getActionBar().hide();
					paymentModeLay.setVisibility(View.GONE);
					
					Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
					relativeLay.startAnimation(bottomUp);
					relativeLay.setVisibility(View.VISIBLE);
					exceedLimitText.setText(fm.getScanUserMsg());

					DBAdapter dbAdapter = DBAdapter.getInstance();

					String profileName = null;

					try
					{
						profileName = dbAdapter.getMerchantProfile(getApplicationContext());

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if(scanErrorCode != null)
					{
						if(scanErrorCode.equalsIgnoreCase("ENTRY_CARD_SCANLIMIT"))
						{
							AndroidMixpanel.getInstance().triggerEventLimitExceeded("Transaction Scan", profileName);
						}
						else if(scanErrorCode.equalsIgnoreCase("ENTRY_CARD_DAILYLIMIT"))
						{
							AndroidMixpanel.getInstance().triggerEventLimitExceeded("Daily Scan", profileName);
						}
						else if(scanErrorCode.equalsIgnoreCase("ENTRY_CARD_WEEKLYLIMIT"))
						{
							AndroidMixpanel.getInstance().triggerEventLimitExceeded("Weekly Scan", profileName);
						}
			    	}
				}
			}
			else
			{
				if (flintApiService != null && flintApiService.getStatus() != null && flintApiService.getStatus() == Status.RUNNING)
				{
					// limit check still running; its listener handles the click
				}
				else if (flintApiService != null && flintApiService.getStatus() != null && flintApiService.getStatus() == Status.FINISHED)
				{
					if (!new FlintPreferenceManager(getApplicationContext()).isScanLimitExceed())
					{
						navigateToScanScreen();
					}
					else
					{
						getActionBar().hide();
						paymentModeLay.setVisibility(View.GONE);
						
						Animation bottomUp = AnimationUtils.loadAnimation(NewPayementMode.this, R.anim.bottom_up);
						relativeLay.startAnimation(bottomUp);
						relativeLay.setVisibility(View.VISIBLE);
						exceedLimitText.setText(scanUserMsg);
					}
				}
			}
        }		
	}

	/**
	 * Returns true when Camera.open throws, which happens when the camera is held by another
	 * process or cannot be opened. The camera is released in finally, so the probe never keeps it
	 * open.
	 */
	private boolean isCameraUsebyAnotherApp()
	{
		Camera camera = null;
        try
        {
            camera = Camera.open();
        }
        catch (RuntimeException e)
        {
            return true;
        }
        finally
        {
            if (camera != null) camera.release();
        }
        return false;
	}

	/**
	 * Sets isGoingToScanScreen so that onPause restores top_layout, logs the scan selection and
	 * opens the scan screen with an empty bundle.
	 */
	private void navigateToScanScreen()
	{
		isGoingToScanScreen = true;
		AndroidMixpanel.getInstance().triggerEventPaymentTypeSelected("Card", "Scan");
		if(fm.getPartnerName() != null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
		{
			AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
		}
		NavigationManager nm = new NavigationManager(this);
		Bundle bundle = new Bundle();
		nm.forwardNavigation(bundle, Navigation.CARD_SCAN, false);
	}

	/**
	 * Clears any earlier invoice transaction before opening the invoice screen, so it starts
	 * empty.
	 */
	public void invoiceButtonClickHandler(View view)
	{
		InvoiceTransaction invoiceTransaction = new InvoiceTransaction();
		invoiceTransaction.deleteObject(getApplicationContext());
		NavigationManager nm = new NavigationManager(this);
		AndroidMixpanel.getInstance().triggerEventPaymentTypeSelected("Invoice", "N/A");
		if(fm.getPartnerName() != null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
		{
			AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
		}
		Bundle bundle = new Bundle();

		nm.forwardNavigation(bundle, Navigation.INVOICE, false);
	}

	/**
	 * Cash and check skip the limit check and go straight to receipt review. The payment_type
	 * extra says which method was picked.
	 */
	public void cashHandler(View view)
	{
		NavigationManager nm = new NavigationManager(this);
		AndroidMixpanel.getInstance().triggerEventPaymentTypeSelected("Cash", "N/A");
		if(fm.getPartnerName() != null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
		{
			AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
		}
		Bundle bundle = new Bundle();
		bundle.putString("payment_type", "cash");
		
		AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
		
		nm.forwardNavigation(bundle, Navigation.REVIEW_RECEIPT, true);
	}

	public void checkHandler(View view)
	{
		NavigationManager nm = new NavigationManager(this);
		AndroidMixpanel.getInstance().triggerEventPaymentTypeSelected("Check", "N/A");
		if(fm.getPartnerName() != null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
		{
			AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
		}
		Bundle bundle = new Bundle();
		bundle.putString("payment_type", "check");
		
		AndroidMixpanel.getInstance().setPreviousScreenName(getResources().getString(R.string.mixpanel_paymenttype_screen));
		
		nm.forwardNavigation(bundle, Navigation.REVIEW_RECEIPT, true);
	}

	private void checkForBlankUser()
	{
		if (new FlintPreferenceManager(getApplicationContext()).getBlankUser())
		{
			showCancelTrasactionAlert("Operation Failed","There was a problem with your request, please contact Flint support if the problem persists.",0,0,"Cancel Transaction", this);
		}
	}

	/**
	 * The label decides the action. When the camera-busy overlay set the manual-entry text, the
	 * click runs typed entry; otherwise it closes the overlay.
	 */
	public void onChangePaymentTypeClick(View v)
	{
		Button manualCardEntry = (Button) findViewById(R.id.changePaymentTypeBtn);
		
		if (manualCardEntry.getText().toString().equals(getResources().getString(R.string.manual_card_entry_msg)))
		{
			typeButtonClickHandler(null);
		}
		else
		{
			hidePopUp();
		}
	}

	private void hidePopUp()
	{
		getActionBar().show();
		Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		relativeLay.startAnimation(bottomDown);
		relativeLay.setVisibility(View.GONE);
		paymentModeLay.setVisibility(View.VISIBLE);
	}

	/**
	 * With the "other payment type" label from the camera-busy overlay, it just closes the
	 * overlay. Otherwise it opens a dialog offering email or phone support; each option dismisses
	 * the dialog before acting.
	 */
	public void onContactSupportClick(View v)
	{
		Button otherPaymentType = (Button) findViewById(R.id.contactSupportBtn);
		if (otherPaymentType.getText().toString().equals(getResources().getString(R.string.other_payment_type_msg)))
		{
			hidePopUp();
		}
		else
		{
			final Dialog dialog = new Dialog(this);
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setCancelable(true);
        	dialog.setCanceledOnTouchOutside(true);

        	dialog.setContentView(R.layout.contact_support_custom_dialog);
        	
        	LinearLayout emailSupport = (LinearLayout) dialog.findViewById(R.id.mail_layout);
        	LinearLayout phoneSupport = (LinearLayout) dialog.findViewById(R.id.phone_layout);
        	emailSupport.setOnClickListener(new View.OnClickListener()  
        	{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					openSendOverLimitEmailView(finalAmount);
				}
			});
        	
        	phoneSupport.setOnClickListener(new View.OnClickListener()  
        	{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					openCustomerSupportCallView();
				}
			});

        	dialog.show();
		}
	}

	public void onCrossBtnClick(View v)
	{
		getActionBar().show();
		Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		relativeLay.startAnimation(bottomDown);
		relativeLay.setVisibility(View.GONE);
		paymentModeLay.setVisibility(View.VISIBLE);
	}

	/* * * Open email window. * * */
	private void openSendOverLimitEmailView(String amount)
	{
		int applicationVersion = Util.getAppVersionCode(getApplicationContext());
		String deviceModel = Util.getDeviceName();
		String osVersion = Util.getDeviceOSVersion();
		String wifi = "";
		if(Util.isWifiNetworkAvailable(getApplicationContext()))
		{
			wifi = "Yes";
		}
		else
		{
			wifi = "No";
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String gmtTime = df.format(new Date());

		Intent mail = new Intent(Intent.ACTION_SEND);

		mail.putExtra(Intent.EXTRA_SUBJECT, "Need help with my limits");
		// amount has already had its "$" removed in saveData, so the text adds it back once. For
		// example, "25.00" becomes "$25.00".
		mail.putExtra(Intent.EXTRA_TEXT, "This is what I noticed as I was using Flint: Could not process a $" + amount + " card transaction.\n\n\n\n\n\n\n\n\n Application Version: " + applicationVersion + "\n Device Model: " + deviceModel + "\n OS Version: " + osVersion + "\n Wifi: " + wifi + "\n Time: " + gmtTime);
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.settings_help_support_mail_id) });
		mail.setType("message/rfc822");

		startActivity(Intent.createChooser(mail, ""));
	}

	/**
	 * The partner flow exits through the inherited partner cancel routine. Otherwise it navigates
	 * back to the amount screen.
	 */
	@Override
	public void onBackPressed()
	{
		if(fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms)))
		{
			cancelTransactionAndMoveTopPartnerApp();
		}
		else
		{
		    NavigationManager nm = new NavigationManager(this);
		    nm.backwardNavigation(null, Navigation.AMOUNT, true);
		}
	}

}
