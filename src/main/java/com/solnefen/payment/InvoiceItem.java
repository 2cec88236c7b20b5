/*
 * Runs the amount-entry screen of a sale: the user either builds a total from preset items read
 * from the local database or types a single amount on an on-screen keypad, and the screen returns
 * the result to its caller. A CursorLoader over the preset-item table picks the mode: rows present
 * show the item list with add-amount and discount entry, no rows show the keypad bound to a hidden
 * edit text. The running total and tax are kept only as formatted text in the amount and tax
 * views, so each handler that changes them parses those strings back, and setAmountTextview
 * formats them again and enables or disables the charge and discount buttons. On charge, the
 * amounts go into a result bundle, a ChargeTransaction is saved and the activity finishes. Around
 * this the screen runs coach-mark overlays, a sign-in from push-notification extras, an upgrade
 * call on version change, analytics events and a one-time push opt-in dialog.
 */
package com.solnefen.payment;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.CustomTextViewFontBold;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.FlintProgressDialog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.Response;
import com.solnefen.vo.ServiceItem;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements LoaderCallbacks to receive the preset-item cursor; the fields below carry the screen
 * mode, dialogs and coach-mark state between lifecycle, click and API callbacks.
 */
public class InvoiceItem extends FlintBaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Shown only while the preset-item table has rows; hidden in keypad mode by onLoadFinished.
	 */
	private TextView nextButton;
	/**
	 * The first overlay is the first coach mark; the second is shown once the first is dismissed
	 * or when the preset-item coach flag is set in onLoadFinished.
	 */
	private RelativeLayout toplayerlayout,toplayerlayout2;
	private FlintPreferenceManager fm;
	private FlintApiService flintApiService;
	private AmountPresetItemAdapter presetItemsAdapter;
	private int dbLoadCount;
	/**
	 * Shared by the welcome sync, sign-in, upgrade and preset-item flows; whichever flow last
	 * showed a dialog owns this reference, and dismissProgressDialog closes only that one.
	 */
	private ProgressDialog progressDialog;
	private Dialog dialog;
	/**
	 * Mode flag set on each load in onLoadFinished: true means preset items exist, so keys write
	 * to the amount edit text as a decimal value; false means keypad mode, where keys write to the
	 * hidden edit text as cents.
	 */
	public boolean isPresetItemItemPresent;
	/**
	 * Assigned only in getActionBarCoach; topclickmanager and toplayerclickmanager with a non-null
	 * view read icons from it, so they rely on the coach action bar having been built first.
	 */
	View customview = null;
	/**
	 * True between onResume and onStop; gates the Mixpanel in-app message so it only appears while
	 * the screen is in the foreground.
	 */
	private boolean isShowInapp=false;

	/**
	 * Count passed to the action bar; forced to 0 for staff users here and in refreshOrderCount.
	 */
	private int orderCount=0;
	
	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {


		setContentView(R.layout.new_amount_screen);
		toplayerlayout = (RelativeLayout) findViewById(R.id.toplayer);
		fm = new FlintPreferenceManager(this);
		// Partner name is reset to a fixed value each time the screen is created.
		fm.setPartnerName("Nil");
		// Created but not shown here; dismissDialog only closes it if something has shown it.
		dialog = new FlintProgressDialog(this,"");

		//Asks the user to rate the app in Google Play.
		if(getIntent().getStringExtra("appStore") !=null && getIntent().getStringExtra("appStore").equals("appStore")){
			Intent intentt = new Intent(Intent.ACTION_VIEW);
			intentt.setData(Uri.parse("market://details?id=com.solnefen.views"));
			startActivity(intentt);
		}

		Bundle bundle = getIntent().getExtras();
		//This is from push notification
		if (bundle != null	&& bundle.containsKey(getResources().getString(R.string.user_password))) {
			callPushnotificationApi(bundle);
			setTheDefaultSettings();
		}
		else
			//below code is for showing thank you toast after rating us.
			if (bundle != null && bundle.containsKey(getResources().getString(R.string.rating_status))) {
				// Only reached without push credentials; the toast is centred so it shows over the
				// amount screen.
				Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.thank_you_rating_us), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show(); 

			}


		/*
		 * For getting order count from SharedPref.
		 */
		
		if(fm != null && !fm.getUserRole().equals("StaffUser")){
			orderCount = fm.getOrderCount();
		}else{
			orderCount = 0;
		}
		//For Mobile app tracking.
		enableMobileAppTracking();
		// Resets preset-item selections in the database before the loader is started further down.
		resetPresetItems();
		// The first coach overlay stays until the stored flag is set by one of the overlay click
		// handlers.
		if (!fm.isTopOverlayShown()) {

			toplayerlayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			toplayerlayout.setVisibility(RelativeLayout.GONE);
		}
		// Must follow the overlay visibility change above, because actionBarFunction picks the
		// coach bar or the normal bar from that visibility.
		actionBarFunction();

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentverion = pInfo.versionCode;
			int previousversion = fm.getVersionCode();
			// Compares the stored version code with the installed one; any difference, up or down,
			// triggers the upgrade call once.
			if (previousversion != currentverion) {
				if (Util.isNetworkAvailable(this)) {
					// The upgrade listener shows and dismisses its own progress dialog around this
					// call.
					FlintApiService flintApiService = new FlintApiService(this, 43,flintApiServiceUpgradeListner);
					flintApiService.execute();
				}
				else{
					// Makes sure the Mixpanel instance exists before the user-error event below is
					// sent.
					AndroidMixpanel.getInstance().getMixpanelPanel(this);
					AndroidMixpanel.getInstance().triggerEventUserError(getResources().getString(R.string.check_network_connectivity_title), getResources().getString(R.string.mixpanel_amount_screen));
				}
				// Stored whether or not the call ran, so an upgrade seen offline is not retried on
				// the next launch.
				fm.setVersionCode(currentverion);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Keep the soft keyboard hidden by default
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);
		// Empty header and footer views; the list indexes used by the adapter therefore include
		// these extra rows.
		View headerView = new View(this);
		View footerView = new View(this);
		presetItemListview.addHeaderView(headerView);
		presetItemListview.addFooterView(footerView);

		String[] dataSource = {};
		int[] items = {};

		// Starts with a null cursor and empty arrays; the real rows arrive via changeCursor in
		// onLoadFinished.
		presetItemsAdapter = new AmountPresetItemAdapter(presetItemListview, 1,
				null, dataSource, items, Integer.MIN_VALUE, this);

		presetItemListview.setAdapter(presetItemsAdapter);

		// Loader id 11 is the one onCreateLoader, onLoadFinished and onLoaderReset check for.
		getLoaderManager().initLoader(11, null, this);

		// The default amount string must parse with Double.parseDouble, as setAmountTextview does
		// on every value it gets.
		setAmountTextview(getString(R.string.default_amount), false);
		toplayerlayout2 = (RelativeLayout) findViewById(R.id.toplayer2);
		// The second overlay stays hidden until the first is dismissed or the coach flag in
		// onLoadFinished shows it.
		toplayerlayout2.setVisibility(View.GONE);

		nextButton = (TextView) findViewById(R.id.next);
		
		//Block screenshots outside staging builds.
		if(!FlintApplication.isStagingBuild()){
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays for every
			// build except staging.
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams. FLAG_SECURE);
		}

		/*
		 * If opened from welcome screen show dialog till the data update is received.
		 */
		if (bundle != null	&& bundle.containsKey(getResources().getString(R.string.is_from_welcome))) {
			progressDialog= ProgressDialog.show(this, "","Synchronizing Account...");
			IntentFilter dataIntent = new IntentFilter(getResources().getString(R.string.update_data));
			registerReceiver(dataReceiver, dataIntent);
		}

		/*
		 * Camera permission is granted at run time from Android 6.0 on, so request it here.
		 */
		isCameraPermissionGranted();
	}

	public void refreshList() {
		// Null check covers calls made before onFlintCreate has built the adapter.
		if(presetItemsAdapter != null){
			presetItemsAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Refresh DTS count and other markers on actionbar.
	 */
	public void refreshOrderCount(){
		// Same role rule as in onFlintCreate; the action bar is rebuilt so the new count shows at
		// once.
		if(fm != null && !fm.getUserRole().equals("StaffUser")){
			orderCount = fm.getOrderCount();
		}else{
			orderCount = 0;
		}
		actionBarFunction();
	}

	@Override
	protected void onStop() {
		// Cleared before removing the listener so a late Mixpanel update cannot show an in-app
		// message once the screen is stopped.
		isShowInapp=false;
		// Pairs with the add in onResume, so only one listener is registered per foreground
		// period.
		AndroidMixpanel.getInstance().getMixpanelPanel(this).getPeople().removeOnMixpanelUpdatesReceivedListener(updateListener);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this repeats the exact extra check used at registration.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null	&& bundle.containsKey(getResources().getString(R.string.is_from_welcome))) {
			unregisterReceiver(dataReceiver);
		}
	}
	
	@Override
	protected void onPause() {
		// Flushes queued Mixpanel events whenever the screen leaves the foreground.
		AndroidMixpanel.getInstance().getMixpanelPanel(this).flush();
		super.onPause();
	}

	@Override
	protected void onResume() {
		isShowInapp=true;
		// Each return to this screen clears the stored limit-exceeded and limit-call flags and
		// sets the sign-in flag.
		fm.setTypeLimitExceed(false);
		fm.setScanLimitExceed(false);
		fm.setLimitAPIcalledStatus(false);
		fm.setSignInFlag(true);
		// The push opt-in dialog is shown on every resume until one of its buttons stores the
		// shown flag.
		if(fm.isUrbanNotificationShown()){
			FlintLog.d("already shown");
		}else{
			showUrbanAirshipPopUp();
		}
		// In preset mode the screen returns with the keypad closed and the item list visible.
		if (isPresetItemItemPresent) {
			hideKeyboard();
		}
		/**
		 * Force Checking here for Global Tax Rate enabled or disabled.
		 */
		presetItemsAdapter.updateGlobalTax();
		//For Mobile app tracking
		mobileAppTracker.setReferralSources(this);
		// Session tracking runs on each resume after the referral sources are set.
		mobileAppTracker.measureSession();

		//Show in app message from Mixpanel when notifaction available.
		AndroidMixpanel.getInstance().getMixpanelPanel(this).getPeople().addOnMixpanelUpdatesReceivedListener(updateListener);
		//Measure screen viewed event.
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.mixpanel_amount_screen));
		// Base onResume runs last, after this screen's state and listeners are in place.
		super.onResume();
	}

	public void actionBarFunction() {

		// While the first coach overlay is visible the coach action bar is used, which also builds
		// customview; otherwise the normal "New Sale" bar gets the current order count.
		if (toplayerlayout.getVisibility() == RelativeLayout.VISIBLE) {
			getActionBarCoach(false, true, " ");
		} else {
			if (orderCount != 0) {
				getActionBar(true, true, " New Sale", 4,4,4, orderCount);
			} else {
				getActionBar(true, true, " New Sale", 4,4,4, orderCount);
			}
		}

	}

	public void toplayerclickmanager(View v) {
		// Dismissing the first overlay reveals the second, which describes the first preset item.
		toplayerlayout.setVisibility(RelativeLayout.GONE);
		toplayerlayout2.setVisibility(RelativeLayout.VISIBLE);
		// Only fills the second overlay when the adapter has rows; with none its texts keep
		// whatever they held.
		int count = presetItemsAdapter.getCount();
		if (count> 0) {
			
			Cursor c = presetItemsAdapter.getCursor();
			c.moveToPosition(0);
			// The cursor comes from the preset-item loader ordered by displayOrderInt; column 3
			// goes to the title text and column 11 to the amount text.
			String deFaultAmount = c.getString(11);
			String defaultName = c.getString(3);
			TextView toplayer2text1 = (CustomTextViewFontBold)findViewById(R.id.toplayer2text1);
			TextView toplayer2text2 = (CustomTextViewFontNormal)findViewById(R.id.toplayer2text2);
			toplayer2text1.setText(defaultName);
			
			//Check if tax applicable
			if (fm.isTaxEnabled()) {
				String isTaxable = c.getString(6);
				if (isTaxable != null && isTaxable.equalsIgnoreCase("true")) {
					// Is Taxable
					toplayer2text2.setText(deFaultAmount+ " +Tax");
				} else {
					// Not Taxable
					toplayer2text2.setText(deFaultAmount);
				}
			} else {
				toplayer2text2.setText(deFaultAmount);
			}
			
		}
		// A null view skips the icon swap, so customview is only read when called from a real
		// click.
		if (v != null) {
			ImageView settingshlep_icon2 = (ImageView) customview.findViewById(R.id.settingshelp);
			LinearLayout settingshelp_view2 = (LinearLayout) findViewById(R.id.settings_view);
			Drawable d = getResources()
					.getDrawable(R.drawable.settings_coach);
			settingshlep_icon2.setImageDrawable(d);
			settingshelp_view2.setEnabled(false);
		}
		// Both flags are stored so neither overlay returns on later launches.
		fm.setPresetItemSettingsCoachFlag(true);
		fm.setTopOverLayShown(true);

	}

	public void toplayerclickmanager2(View v) {
		// Closing the second overlay restores the normal history and settings icons and re-enables
		// them.
		toplayerlayout2
		.setVisibility(RelativeLayout.GONE);
		fm.setTopOverLayShown(true);
		// Guarded because customview is only set once getActionBarCoach has run.
		if (customview != null) {
			ImageView history_icon = (ImageView) customview.findViewById(R.id.history);
			Drawable d = getResources()
					.getDrawable(R.drawable.time_icon);
			history_icon.setImageDrawable(d);
			history_icon.setEnabled(true);
			ImageView hlep_icon = (ImageView) customview.findViewById(R.id.settingshelp);
			Drawable d1 = getResources().getDrawable(R.drawable.dts_icon);
			hlep_icon.setImageDrawable(d1);
			hlep_icon.setEnabled(true);
		}
		if (fm != null) {

			// Reloads the stored count before rebuilding the bar; the last bar argument differs
			// between a zero and a non-zero count.
			orderCount = fm.getOrderCount();
		}
		if (orderCount != 0) {

			getActionBar(false, true, " ", 0,0,0, orderCount);
		} else {
			getActionBar(false, true, " ", 0,0,4, orderCount);
		}
	}

	public void topclickmanager(View v) {
		// With no preset items there is no second overlay, so the first is closed and the bar
		// restored directly; with items the click is handed to toplayerclickmanager.
		if (!isPresetItemItemPresent) {
			toplayerlayout.setVisibility(RelativeLayout.GONE);
			fm.setTopOverLayShown(true);
			// Restore the history button's icon
			ImageView history_icon = (ImageView) customview
					.findViewById(R.id.history);
			Drawable d = getResources()
					.getDrawable(R.drawable.time_icon);
			history_icon.setImageDrawable(d);
			history_icon.setEnabled(true);
			if (orderCount != 0) {
				getActionBar(false, true, " ", 0,0,0, orderCount);
			} else {
				getActionBar(false, true, " ", 0,0,4, orderCount);
			}
		}else{
			toplayerclickmanager(v);
		}

	}

	public void getActionBarCoach(boolean showHomeAsUp, boolean showTitle,
			String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setIcon(R.xml.coachmarkactionbar);
		actionBar.setDisplayShowTitleEnabled(showTitle);
		// The second call leaves the system title hidden whatever showTitle is; the title goes
		// into the custom view's text instead.
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated fresh on every call and stored in customview, which later handlers use to
		// restore the icons.
		customview = inflter.inflate(R.layout.flintactionbar, null);
		ImageView history_icon = (ImageView) customview
				.findViewById(R.id.history);
		Drawable d = getResources()
				.getDrawable(R.drawable.history_coach);
		history_icon.setImageDrawable(d);
		history_icon.setEnabled(false);
		ImageView view = (ImageView) customview.findViewById(R.id.settingshelp);
		LinearLayout settings_view = (LinearLayout) customview.findViewById(R.id.settings_view);
		settings_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is anchored below the tapped view, shifted 30 right and 2 up after
				// conversion by Util.convertPxToDp.
				final PopupWindow popupwindow_obj = popupDisplay("New Amount");
				popupwindow_obj.showAsDropDown(v,Util.convertPxToDp(30, InvoiceItem.this)
						,Util.convertPxToDp(-2, InvoiceItem.this));
			}
		});

		TextView titleTextView = (TextView) customview
				.findViewById(R.id.title_text);
		titleTextView.setText(title);
		actionBar.setCustomView(customview);
	}

	@Override
	public void onBackPressed() {

		// Closes this screen and then navigates back to the dashboard.
		finish();
		NavigationManager nm= new NavigationManager(this);
		nm.backwardNavigation(null, NavigationManager.Navigation.DASHBOARD, true);
	}

	
	public void amountKeyboardOverlayLayoutClickHandler(View v) {
		// Tapping the overlay behind the keypad closes the keypad.
		hideKeyboard();
	}
	
	private void setAmountTextview(String amount,
			boolean showErrorMsgWhenAmntZero) {

		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);

		// Throws NumberFormatException on text that is not a number, so callers strip "$" and ","
		// first.
		double amnt = Double.parseDouble(amount);

		// Two-decimal currency with grouping, e.g. 1234.5 becomes "$1,234.50" and -3 becomes
		// "-$3.00".
		DecimalFormat format = new DecimalFormat( "$#,##0.00;-$#,##0.00" );
		amountTextview.setText(format.format(amnt));

		ImageButton clearBtn = (ImageButton) findViewById(R.id.amount_clear_btn);
		Button discountButton = (Button) findViewById(R.id.discount_amount_btn);

		TextView errorText = (TextView) findViewById(R.id.error_text);
		TextView taxText = (TextView) findViewById(R.id.tax_text);
		// Above the limit, e.g. 100000.00, charging is blocked, the limit message is shown and tax
		// text is hidden, while clear stays available.
		if (amnt > 99999.99) {
			errorText.setVisibility(View.VISIBLE);
			errorText
			.setText(getResources().getString(R.string.exceeds_amount_limit_message));
			setChargeButtonEnability(false);
			clearBtn.setVisibility(View.VISIBLE);
			clearBtn.setClickable(true);
			taxText.setVisibility(View.INVISIBLE);
		} else {
			// A positive total within the limit enables charge, discount and clear.
			if (amnt > 0) {
				errorText.setVisibility(View.GONE);
				clearBtn.setVisibility(View.VISIBLE);
				clearBtn.setClickable(true);
				setChargeButtonEnability(true);
				discountButton.setEnabled(true);
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				// A negative total, e.g. after a discount larger than the items, shows the
				// under-limit message and disables charge and discount.
				if (amnt < 0) {
					clearBtn.setVisibility(View.VISIBLE);
					clearBtn.setClickable(true);
					errorText.setVisibility(View.VISIBLE);
					errorText
					.setText(getResources()
							.getString(
									R.string.under_amount_limit_message));
					setChargeButtonEnability(false);
					discountButton.setEnabled(false);
					taxText.setVisibility(View.INVISIBLE);
				} else {
					// Exactly zero: charge, discount and clear are all turned off below, and the
					// tax text is emptied when it carries no tax.
					errorText.setVisibility(View.GONE);
					taxText.setVisibility(View.VISIBLE);

					// In keypad mode any tax text is dropped once the total is zero.
					if (!isPresetItemItemPresent) {
						taxText.setText("");
					} else {
						String oldTax = taxText.getText().toString();
						double taxDouble = 0.0;

						// Reads the number between "$" and the last space, e.g. "includes $1.23
						// tax" gives 1.23; a text with no "$" counts as zero tax.
						if (oldTax.contains("$")) {
							taxDouble = Double.parseDouble(oldTax.substring(oldTax.indexOf("$")+1, oldTax.lastIndexOf(" ")));
						}
						if (taxDouble == 0.0) {
							taxText.setText("");
						}



						// Callers adding an amount or discount pass true, so a total brought to
						// exactly zero shows the under-limit message.
						if (showErrorMsgWhenAmntZero
								&& amnt == 0) {
							errorText.setVisibility(View.VISIBLE);
							errorText
							.setText(getResources().getString(R.string.under_amount_limit_message));
						}
					}

					clearBtn.setVisibility(View.GONE);
					clearBtn.setClickable(false);
					setChargeButtonEnability(false);
					discountButton.setEnabled(false);
				}
			}

		}

	}

	public void addToCurrentChargeAmount(double amnt, double tax,
			boolean isAddTax, boolean isAddingDiscount) {
		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		String oldAmoutText = amountTextview.getText().toString();

		// Strips the currency formatting, e.g. "$1,234.50" becomes "1234.50", before parsing and
		// adding amnt.
		oldAmoutText = oldAmoutText.replace("$", "");		
		oldAmoutText = oldAmoutText.replaceAll(",", "");

		double oldAmnt = Double.parseDouble(oldAmoutText);
		oldAmnt += amnt;
		// isAddingDiscount doubles as the flag that shows the under-limit message when the new
		// total is zero.
		setAmountTextview("" + oldAmnt, isAddingDiscount);

		TextView taxText = (TextView) findViewById(R.id.tax_text);

		// Discounts and zero or negative tax leave the tax text unchanged.
		if (!isAddingDiscount && tax > 0) {
			String oldTax = taxText.getText().toString();
			// Pulls the number out of "includes $X tax"; an empty tax text is then treated as 0.0.
			if (oldTax.contains("$")) {
				oldTax = oldTax.substring(oldTax.indexOf("$")+1, oldTax.lastIndexOf(" "));
			}
			if (oldTax.equals("")) {
				oldTax = "0.0";
			}
			double oldTaxValue = Double.parseDouble(oldTax);
			if (isAddTax) {
				oldTaxValue += tax;
			} else {
				oldTaxValue -= tax;
			}

			// Always written back in the "includes $X tax" form, which this method and the other
			// tax readers parse again.
			taxText.setText("includes $" + String.format("%.2f", oldTaxValue)
					+ " tax");

			// A running tax of zero or below is kept in the text but hidden.
			if (oldTaxValue > 0) {
				taxText.setVisibility(View.VISIBLE);
			} else {
				taxText.setVisibility(View.INVISIBLE);
			}

		}
	}

	private void setChargeButtonEnability(boolean isEnable) {

		Button charge = (Button) findViewById(R.id.charge_amount);
		charge.setEnabled(isEnable);

	}

	private void setPresetItemViewOrKeyboardView() {

		RelativeLayout keyboardLayout = (RelativeLayout) findViewById(R.id.amount_keyboard_layout);

		RelativeLayout discountAmountLayout = (RelativeLayout) findViewById(R.id.discount_amount_layout);

		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);

		EditText dummEditText = (EditText) findViewById(R.id.dummy_editext);



		if (isPresetItemItemPresent) {
			// Preset mode allows decimal entry, so the keypad's dot key is enabled, and the keypad
			// stays closed until an add or discount button opens it.
			setDotEnabilityInKeyboard(true);
			hideKeyboard();
			presetItemListview.setVisibility(View.VISIBLE);
			discountAmountLayout.setVisibility(View.VISIBLE);
			dummEditText.setVisibility(View.GONE);
			dummEditText.clearFocus();
			keyboardLayout.setPadding(0, 0, 0, 0);
			EditText amountEditText = (EditText) findViewById(R.id.amount_editText);
			// The watcher enables the add or discount button only for a positive entry.
			amountEditText.addTextChangedListener(amountEditTextWatcher);

		} else {
			// Keypad mode: the dot key is disabled because keys enter cents and the total is
			// derived by dividing by 100.
			showKeyboard();
			setDotEnabilityInKeyboard(false);
			presetItemListview.setVisibility(View.GONE);
			discountAmountLayout.setVisibility(View.GONE);

			dummEditText
			.setOnEditorActionListener(new OnEditorActionListener() {

				// Returning false leaves the editor action to the default handling.
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					return false;
				}
			});

			// Each change to the hidden edit text recomputes the shown total and any tax, through
			// dummyEditTextWatcher.
			dummEditText.addTextChangedListener(dummyEditTextWatcher);

			// Focus goes to the hidden edit text so it holds the keypad entry in this mode.
			dummEditText.requestFocus();
		}

	}

	private void setDotEnabilityInKeyboard(boolean isEnable) {
		// Key 10 is the dot key; disabled it also shows blank text.
		Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
		if (isEnable) {
			dotButtonInKeyboard.setEnabled(true);
			dotButtonInKeyboard.setText(".");
		} else {
			dotButtonInKeyboard.setEnabled(false);
			dotButtonInKeyboard.setText("");
		}

	}

	private void showKeyboard() {
		// Opens the keypad over the list and sets the charge button's bottom margin to 10
		// (converted), in place of the 0 used by hideKeyboard.
		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);
		RelativeLayout keyboardLayout = (RelativeLayout) findViewById(R.id.amount_keyboard_layout);
		keyboardLayout.setVisibility(View.VISIBLE);
		presetItemListview.setVisibility(View.GONE);

		Button next = (Button) findViewById(R.id.charge_amount);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.convertPxToDp(10, this), Util.convertPxToDp(15, this), Util.convertPxToDp(10, this), Util.convertPxToDp(10, this));
		params.addRule(RelativeLayout.BELOW, R.id.amount_layout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		next.setLayoutParams(params);

		// In preset mode an overlay is also shown, whose click handler closes the keypad again.
		if (isPresetItemItemPresent) {

			LinearLayout keyboardOverlayLayout = (LinearLayout) findViewById(R.id.keyboard_overlay_layout);
			keyboardOverlayLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideKeyboard() {
		// Closes the keypad and returns to the add/discount buttons; the item list comes back only
		// in preset mode.
		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);
		RelativeLayout keyboardLayout = (RelativeLayout) findViewById(R.id.amount_keyboard_layout);
		LinearLayout amountEnteringLayout = (LinearLayout) findViewById(R.id.amount_entering_layout);
		Button next = (Button) findViewById(R.id.charge_amount);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.convertPxToDp(10, this), Util.convertPxToDp(15, this), Util.convertPxToDp(10, this), Util.convertPxToDp(0, this));
		params.addRule(RelativeLayout.BELOW, R.id.amount_layout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		next.setLayoutParams(params);
		amountEnteringLayout.setVisibility(View.GONE);
		LinearLayout amountDiscountLayout = (LinearLayout) findViewById(R.id.amount_discount_button_layout);
		amountDiscountLayout.setVisibility(View.VISIBLE);
		keyboardLayout.setVisibility(View.GONE);
		if (isPresetItemItemPresent) {
			presetItemListview.setVisibility(View.VISIBLE);
		}
		LinearLayout keyboardOverlayLayout = (LinearLayout) findViewById(R.id.keyboard_overlay_layout);
		keyboardOverlayLayout.setVisibility(View.GONE);

		LinearLayout amountParentLayout = (LinearLayout)findViewById(R.id.amount_preset_layout);
		// Resets the amount area background to white each time the keypad closes.
		amountParentLayout.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/*
	 * 
	 * @desc Signs in with the credentials carried by the push
	 * notification bundle.
	 * 
	 * @param bundle @type Bundle
	 */
	private void callPushnotificationApi(Bundle bundle) {
		// Reads the credentials from resource-named extras and starts the sign-in task; its
		// listener handles the result.
		String passwrd = bundle.getString(getResources().getString(R.string.user_password));
		String email = bundle.getString(getResources().getString(R.string.username));
		flintApiService = new FlintApiService(this,1,flintApiServiceListner);
		// URLDecoder.decode without a charset uses the platform default encoding; a missing email
		// extra would throw here, outside the try.
		email=URLDecoder.decode(email);
		try {
			passwrd=URLDecoder.decode(passwrd);
			FlintLog.d("flint","email="+email);
			// The try only wraps password decoding and task start; a failure there is printed and
			// the screen carries on without signing in.
			flintApiService.execute(email, passwrd);
		} catch (Exception e) {
			e.printStackTrace();																  
		}
		
		// Run whether or not the task started.
		fm.setSharedSignout(false);
		FlintApplication.isTestRun = false;
	}

	private void dismissDialog(){
		// Dismissing a dialog whose window is already gone throws IllegalArgumentException; it is
		// swallowed so callbacks finishing after the screen closes do not crash.
		try { if ( dialog!= null && dialog.isShowing() ) {
			dialog.dismiss();}
		} catch (IllegalArgumentException ex) 
		{ 
		}
	}

	private void dismissProgressDialog(){
		// Same guard as dismissDialog, for the shared progress dialog.
		try { if ( progressDialog != null && progressDialog.isShowing() ) {
			progressDialog.dismiss();}
		} catch (IllegalArgumentException ex) 
		{ 
		}
	}
	
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		public void onTaskBegin(int taskId) {
			progressDialog = ProgressDialog.show(InvoiceItem.this, "", "Synchronizing Account...");
		}

		public void onTaskComplete(FlintApiService task, Object[] params,
				int taskId, boolean success, Object result) {
			// Sign-in result: both dialogs close first, then success sets up analytics and fetches
			// notifications, and failure reports the server error to Mixpanel.
			if (taskId == 1) {
				dismissDialog();
				dismissProgressDialog();
				if (success) {
					FlintLog.d("success");
					Merchant merchant = (Merchant) result;
					// A null merchant still leads to the notification fetch but skips all
					// analytics setup.
					if(merchant!=null){
						//Initialise mix panel with the user details
						AndroidMixpanel.getInstance().initMixPanel(merchant.getKey());
					}
					
					//This is for getting notification list
					FlintApiService flintNotificationApiService = new FlintApiService(InvoiceItem.this, 26,flintApiServiceListnerrr);
					flintNotificationApiService.execute(getResources().getString(R.string.true_text));

					//initialize nanigans user
					if (merchant != null) {
					String nanUserId, nanUserEmail,hashedEmail;
					// Null ID or email becomes an empty string so the calls below always get a
					// value.
					if (merchant.getExternalID() == null) { 
						nanUserId = ""; } 
					else { nanUserId = merchant.getExternalID(); }
					if (merchant.getEmailAddress() == null) { nanUserEmail = ""; }
					else { nanUserEmail = merchant.getEmailAddress(); }
					nanUserEmail = nanUserEmail.trim().toLowerCase();
					hashedEmail = Util.generateStringHashForNanigans(nanUserEmail);

					NanigansEventManager.getInstance().setUserId(nanUserId);
					NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.VISIT, 
							getResources().getString(R.string.dau), new NanigansEventParameter(getResources().getString(R.string.ut1), hashedEmail));
			 		NanigansEventManager.getInstance().trackUserRegistration(nanUserId, new NanigansEventParameter(getResources().getString(R.string.ut1), hashedEmail));
					}
				}
				else{
					//Measure failure
					if(result != null && result instanceof Response){
						Response response = (Response)result;
						AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,response.serverErrorMessage,getResources().getString(R.string.mixpanel_amount_screen));
					}
				}
			}else if(taskId == 3){
				// For task 3 the dialog closes in every case; only failures are reported.
				dismissProgressDialog();
				if (!success){
					if(result != null && result instanceof Response){
						Response response = (Response)result;
						AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,response.serverErrorMessage,getResources().getString(R.string.mixpanel_amount_screen));
					}
				}
			}
		}
		public void onTaskUpdate(int taskId, Object values) {
			// Assumes onTaskBegin has already set progressDialog.
			progressDialog.setMessage("Retrieving Items...");
		}
	};
	
	private FlintApiService.FlintAsyncTaskListener flintApiServListner = new FlintApiService.FlintAsyncTaskListener() {

		public void onTaskComplete(FlintApiService task, Object[] params,
				int taskId, boolean success, Object result) {
			if (taskId == 3) {
				if (success) {
					clearUI();
				}else{
					if(result != null && result instanceof Response){
						Response response = (Response)result;
						AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,response.serverErrorMessage,getResources().getString(R.string.mixpanel_amount_screen));
					}
				}
				dismissProgressDialog();
				dismissDialog();
			}
		}
	};
	
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListnerrr = new FlintApiService.FlintAsyncTaskListener() {

		public void onTaskComplete(FlintApiService task, Object[] params, int taskId, boolean success, Object result) {
			if(!success){
				if(result != null && result instanceof Response){
					Response response = (Response)result;
					AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,response.serverErrorMessage,getResources().getString(R.string.mixpanel_amount_screen));
				}
			}
		}
	};
	
	private FlintApiService.FlintAsyncTaskListener flintApiServiceUpgradeListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int taskCode) {
			progressDialog = ProgressDialog.show(InvoiceItem.this, "", "Retrieving Details...");
		}

		@Override
		public void onTaskComplete(FlintApiService task, Object[] params,int taskId, boolean success, Object result) {
			// Uses the reference set in onTaskBegin; if another flow replaced progressDialog in
			// between, that flow's dialog is the one closed.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			if(!success){
				if(result != null && result instanceof Response){
					Response response = (Response)result;
					AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,response.serverErrorMessage,getResources().getString(R.string.mixpanel_amount_screen));
				}
			}
		}

		@Override
		public void onTaskUpdate(int taskCode, Object values) {
		}
	};
	
	private void callPresetItemApi(boolean isShowDialog) {
			// Starts the preset-item task; with isShowDialog the dialog shown here is closed by
			// flintApiServListner when the task ends.
			if (isShowDialog) {
				progressDialog = ProgressDialog.show(this, "",
						getResources().getString(R.string.preset_items_new_amount_loader_message));
			}
			flintApiService = new FlintApiService(this,
					3,
					flintApiServListner);
			flintApiService.execute();
	}
	
	public void clearAmountButtonClickHandler(View v) {
		// Clearing goes through a confirmation dialog first.
		showClearAmountAlert();
	}

	private void showClearAmountAlert() {

		// Positive button is labelled cancel and only dismisses; the negative button, labelled OK,
		// resets the whole screen.
		final CustomAlertDialog dialog = new CustomAlertDialog(this,
				0,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setMessage(getResources().getString(R.string.clear_amnt_alert_message));
		dialog.setCommonTextColor();
		dialog.setPositiveButton(getResources().getString(R.string.cancel_text),
				new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setNegativeButton(getResources().getString(R.string.ok_text),
				new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						resetUI();
					}
				});
		dialog.show();
	}

	private void resetUI() {
		// clearUI empties the amount and tax, and resetPresetItems resets item state in the
		// database.
		clearUI();
		resetPresetItems();

	}

	private void clearUI() {

		presetItemsAdapter.setButtonVisibility(false);
		TextView errorText = (TextView) findViewById(R.id.error_text);
		TextView taxText = (TextView) findViewById(R.id.tax_text);
		errorText.setVisibility(View.GONE);
		taxText.setText("");

		setAmountTextview(getString(R.string.default_amount), false);
		clearDummyEditext();
	}

	public void resetPresetItems() {
		// Exceptions are printed and not rethrown, so a database failure leaves item state
		// unchanged.
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			dbAdapter.resetPresetItems(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearDummyEditext() {
		// Clearing fires dummyEditTextWatcher, which shows the default amount for empty text.
		EditText dummEditText = (EditText) findViewById(R.id.dummy_editext);
		dummEditText.setText("");

	}

	public void discountButtonClickHandler(View v) {

		showKeyboard();

		LinearLayout amountEnteringLayout = (LinearLayout) findViewById(R.id.amount_entering_layout);
		amountEnteringLayout.setVisibility(View.VISIBLE);
		LinearLayout amountDiscountLayout = (LinearLayout) findViewById(R.id.amount_discount_button_layout);
		amountDiscountLayout.setVisibility(View.GONE);
		EditText amountEditText = (EditText) findViewById(R.id.amount_editText);
		amountEditText.setText("");
		amountEditText.requestFocus();
		Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
		addDiscountButton.setText(getString(R.string.discount_txt));
		TextView minus = (TextView) findViewById(R.id.minus_textview);
		minus.setVisibility(View.VISIBLE);
		TextView taxText = (TextView) findViewById(R.id.tax_text);
		taxText.setVisibility(View.INVISIBLE);
	}

	public void chargeButtonClickHandler(View v) {
		// Without a network the charge stops with an alert and a Mixpanel user error; nothing is
		// saved.
		if (!Util.isNetworkAvailable(
				getApplicationContext())) {
			showNetworkAlert(this);
			AndroidMixpanel.getInstance().getMixpanelPanel(this);
			AndroidMixpanel.getInstance().triggerEventUserError(getResources().getString(R.string.check_network_connectivity_title), getResources().getString(R.string.mixpanel_amount_screen));
		} else {

			TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
			// The total is read back from the formatted amount view, e.g. "$1,234.50".
			String currencyAmount = amountTextview.getText().toString();

			TextView taxText = (TextView) findViewById(R.id.tax_text);
			String oldTax = taxText.getText().toString();

			ChargeTransaction chargeTransaction = new ChargeTransaction();
			// The previously stored charge transaction is deleted before this one is built.
			chargeTransaction
			.deleteObject(getApplicationContext());

			Bundle passBundle = new Bundle();
			String amount = "";
			// Preset mode: the tax is read from "includes $X tax", and the amount passed on is the
			// shown total without "$" or ",".
			if (isPresetItemItemPresent) {
				passBundle.putBoolean("isPresetItemPresent", true);
				if (oldTax.contains("$")) {
					oldTax = oldTax.substring(oldTax.indexOf("$")+1, oldTax.lastIndexOf(" "));
				}

				// An empty tax text is recorded as "0.00", in both the transaction and the bundle.
				if ("".equals(oldTax) && oldTax.isEmpty()){
					chargeTransaction
					.setTotalTaxAmount("0.00");
					passBundle.putString(
							"taxAmount", "0.00");
				} else {
					chargeTransaction
					.setTotalTaxAmount(oldTax);
					passBundle.putString(
							"taxAmount", oldTax);
				}

				amount = currencyAmount.replace("$", "");		
				amount = amount.replaceAll(",", "");
			} else {
				// Keypad mode: the plain entered amount is passed separately from the amount to
				// charge.
				passBundle.putBoolean("isPresetItemPresent", false);
				String enteredAmount = amountTextview.getText().toString();
				enteredAmount = enteredAmount.replace("$", "");
				enteredAmount = enteredAmount.replaceAll(",", "");
				passBundle.putString("enteredAmount", enteredAmount);
				
				// With tax enabled the charge uses the taxed total from the tax text, e.g. "$10.80
				// with 8% tax" gives currencyAmount "$10.80" and amount "10.80".
				if(fm.isTaxEnabled() && oldTax.contains("$")){
					if(oldTax.contains("$")){
					currencyAmount = oldTax.substring(oldTax.indexOf("$"), oldTax.indexOf("with")).trim();
					amount = currencyAmount.replace("$", "");
					amount = amount.replaceAll(",", "");
					}
				}else{
					amount = currencyAmount.replace("$", "");	
					amount = amount.replaceAll(",", "");
				}				 
				
				// Stores a single custom-amount item whose tax is the taxed amount minus the
				// entered amount.
				saveCustomServiceItem(amount);
			}

			chargeTransaction
			.setAmount(currencyAmount);
			passBundle.putString(
					"currency", currencyAmount);
			chargeTransaction
			.setAmountDoubleValue(amount);
			passBundle.putString("currencyDoubleValue",
					amount);
			FlintLog.d("flintStaging3", "amount :: " + amount);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("TheAmount", currencyAmount);
			// Logged as a timed Flurry event with the formatted amount.
			FlurryAgent.logEvent("StartNewTransaction", map, true);

			// Analytics only; any parse or database failure is printed and the charge still
			// completes.
			try {
				Double currencyDoubleValue = Double.parseDouble(amount);

				DBAdapter dbAdapter = DBAdapter.getInstance();
				Merchant merchant = dbAdapter.getMerchantDetails(getApplicationContext());
				FlintLog.d("flintStaging", "external id :: "+ merchant.getExternalID());
				String externalId = merchant.getExternalID();
				mobileAppTracker.setUserId(externalId);
				FlintLog.d("CustomAmount",Double.toString(dbAdapter.getTotalCustomAmount(getApplicationContext())));
				FlintLog.d("TotalDiscount",Double.toString(dbAdapter.getTotalDiscountAmount(getApplicationContext())));
				String discnt="";
				// Keypad mode has no discounts, so it reports "N/A".
				if(isPresetItemItemPresent){
					discnt=""+dbAdapter.getTotalDiscountAmount(getApplicationContext());
				}
				else{
					discnt="N/A";
				}
				AndroidMixpanel.getInstance().triggerEventTransAmountFinalised(""+dbAdapter.getTotalCustomAmount(getApplicationContext()),discnt);
				// Reports the charged amount in USD under the merchant's external ID.
				mobileAppTracker.measureAction("trxamtsucc", currencyDoubleValue, "USD", externalId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The bundle goes back to the caller with result code 702 inside the intent and
			// RESULT_OK.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("invoice_items", passBundle);
			returnIntent.putExtra("result", 702);
			setResult(RESULT_OK, returnIntent);
			// finish only schedules the close, so the key and save below still run.
			finish();
			chargeTransaction.setChargeKey("flintKey");
			chargeTransaction.saveObject(
					chargeTransaction,
					getApplicationContext());
		}
	}

	private String saveCustomServiceItem(String totalAmountDoubleVlaue) {

		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		String currencyAmount = amountTextview.getText().toString();
		String amount = currencyAmount.replace("$", "");
		amount = amount.replaceAll(",", "");
		// The amount view holds the untaxed amount in keypad mode, so this is the base for the tax
		// difference below.
		double amnt = Double.parseDouble(amount);

		ServiceItem serviceItem = new ServiceItem();

		serviceItem.setItemType("Amount");
		serviceItem.setName(getResources().getString(R.string.custom_amount));
		serviceItem.setAmount(amount);
		
		// Zero or negative amounts store a subtotal of "0.00".
		if (amnt > 0) {
			serviceItem.setSubTotal(amount);
		} else {
			serviceItem.setSubTotal("0.00");
		}

		serviceItem.setQuatinty("1");
		serviceItem.setTotalAmount(totalAmountDoubleVlaue);
		
		double totalValue = Double.parseDouble(totalAmountDoubleVlaue);
		DecimalFormat formatter = new DecimalFormat("####0.00");
		// Tax is the passed total minus the shown amount, e.g. 10.80 minus 10.00 gives "0.80".
		double taxAmount =totalValue - amnt;
		String formatedAmount= formatter.format(taxAmount);
		String taxAmnt = String.valueOf(formatedAmount);
		
		serviceItem.setTaxAmount(taxAmnt);
		
		serviceItem.setIsCustomItem(1);
		// A fixed display order of -3 is given to this custom item.
		serviceItem.setDisplayOrederInt(-3);

		DBAdapter dbAdapter = DBAdapter
				.getInstance();
		try {
			// Any earlier custom item is deleted first, so at most one is stored by this path.
			dbAdapter.deleteCustomPresetItem(this);
			dbAdapter.addPresetItem(this,
					serviceItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serviceItem.getTaxAmount();
	}

	public void keyClickListner(View v) {
		// Maps keypad buttons to text edits: key1 to key9 append their digit, key10 appends ".",
		// key11 appends "0" and key12 deletes the last character.
		switch (v.getId()) {
		case R.id.key1:
			addText("1");
			break;

		case R.id.key2:
			addText("2");

			break;

		case R.id.key3:
			addText("3");

			break;

		case R.id.key4:
			addText("4");

			break;

		case R.id.key5:
			addText("5");

			break;

		case R.id.key6:
			addText("6");

			break;
		case R.id.key7:
			addText("7");

			break;

		case R.id.key8:
			addText("8");

			break;

		case R.id.key9:
			addText("9");

			break;

		case R.id.key10:
			addText(".");

			break;

		case R.id.key11:
			addText("0");

			break;

		case R.id.key12:
			removeText();

			break;

		default:
			break;
		}

	}

	private void addText(String key) {

		EditText amountEditText = null;
		if (isPresetItemItemPresent) {
			amountEditText = (EditText) findViewById(R.id.amount_editText);
		} else {
			amountEditText = (EditText) findViewById(R.id.dummy_editext);
		}
		String amnt = amountEditText.getText().toString();
		// A second decimal point is ignored.
		if(amnt.contains(".")
				&& key.equals(".")){
			// A second decimal point is ignored
		}
		else{
			amnt += key;

			boolean isMoreThanTwoDecimal = false;
			double amount = 0;
			// Keypad mode treats the text as cents, e.g. "125" is 1.25; "9999999" (99999.99) is
			// accepted and "99999999" (999999.99) rejected.
			if (!isPresetItemItemPresent) {
				amount = Double.parseDouble(amnt) / 100;
			}
			else{
				// A lone "." becomes "0." so it parses; more than two digits after the point, e.g.
				// "12.345", is rejected.
				if(amnt.length() == 1 && amnt.contains("."))
					amnt = "0.";
				else{
					if(amnt.contains(".")){
						String decimal = amnt.substring(amnt.indexOf(".")+1, amnt.length());
						if(decimal.length() > 2){
							isMoreThanTwoDecimal = true;
						}
					}
				}
				amount = Double.parseDouble(amnt);
			}

			if (amount <= 99999.99
					&& !isMoreThanTwoDecimal) {
				// Setting the text fires the mode's watcher; the cursor is moved to the end so
				// later keys append.
				amountEditText.setText(amnt);
				amountEditText.setSelection(amountEditText.getText().toString()
						.length());
			}
		}
	}

	private void removeText() {
		EditText amountEditText = null;
		if (isPresetItemItemPresent) {
			amountEditText = (EditText) findViewById(R.id.amount_editText);
		} else {
			amountEditText = (EditText) findViewById(R.id.dummy_editext);
		}
		String amnt = amountEditText.getText().toString();
		// Trimmed before the last character is removed; an empty text is left as it is.
		amnt = amnt.trim();
		int length = amnt.length();
		if (length > 0) {
			amnt = amnt.substring(0, length - 1);
			amountEditText.setText(amnt);
			amountEditText.setSelection(amnt.length());
		}

	}

	public void customAmountButtonClickHandler(View v) {
		// Opens the shared entry row in add-amount mode: the button text becomes the add label and
		// the minus sign is hidden.
		showKeyboard();

		LinearLayout amountEnteringLayout = (LinearLayout) findViewById(R.id.amount_entering_layout);
		amountEnteringLayout.setVisibility(View.VISIBLE);
		LinearLayout amountDiscountLayout = (LinearLayout) findViewById(R.id.amount_discount_button_layout);
		amountDiscountLayout.setVisibility(View.GONE);
		EditText amountEditText = (EditText) findViewById(R.id.amount_editText);
		amountEditText.setText("");
		amountEditText.requestFocus();
		Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
		addDiscountButton.setText(getString(R.string.add_amount));
		TextView minus = (TextView) findViewById(R.id.minus_textview);
		minus.setVisibility(View.GONE);
	}

	public void addAmountClickHandler(View v) {

		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		EditText amountEditText = (EditText) findViewById(R.id.amount_editText);
		String crntStringValue = amountTextview.getText().toString();
		String newStringValue = amountEditText.getText().toString();
		FlintLog.d("NewAmount", "newStringValue=" + newStringValue);
		Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
		String btnText = addDiscountButton.getText().toString();
		ServiceItem serviceItem = new ServiceItem();
		// The button text set by customAmountButtonClickHandler or discountButtonClickHandler
		// decides which kind of item this is.
		if (btnText.equals(getString(R.string.add_amount))) {
			serviceItem.setName(getResources().getString(R.string.custom_amount));
			if(fm.isTaxEnabled()){
				serviceItem.setIsTaxable(getString(R.string.true_text));
			}else{
				serviceItem.setIsTaxable(getString(R.string.false_text));
			}


		} else {
			// A discount is negated and never marked taxable on this path.
			newStringValue = "-" + newStringValue;
			serviceItem.setName(getResources().getString(R.string.discount_amount));

		}

		// An empty entry, or a lone "-" from an empty discount, changes nothing.
		if (newStringValue.equals("") || newStringValue.equals("-")) {

		} else {
			double crntValue = 0;
			if (!crntStringValue.equals("")) {
				crntStringValue = crntStringValue.replace("$", "");
				crntStringValue = crntStringValue
						.replaceAll(",", "");
				crntValue = Double.valueOf(crntStringValue);
			}
			double newValue = Double.valueOf(newStringValue);
			double newValueWithTax = newValue;
			double itemTaxAmount = 0;
			String isTaxable = serviceItem.getIsTaxable();
			String taxAmount = fm.getTaxRate();
			// Tax applies only to taxable items with a non-empty stored rate.
			if (isTaxable != null
					&& isTaxable.equalsIgnoreCase("true")
					&& !taxAmount.equals("")) {
				TextView taxText = (TextView) findViewById(R.id.tax_text);
				double tax = Double.parseDouble(taxAmount);
				// With a rate of "8" and an entry of 10: tax is 0.80, the item total 10.80, and a
				// current total of $5.00 becomes $15.80.
				itemTaxAmount = (newValueWithTax * tax) / 100;

				DecimalFormat twoDForm = new DecimalFormat("##0.00");
				// Rounded to two decimals through a string so the stored tax matches what is
				// shown.
				itemTaxAmount = Double.valueOf(twoDForm.format(itemTaxAmount));
				newValueWithTax += itemTaxAmount;

				String oldTax = taxText.getText().toString();
				if (oldTax.contains("$")) {
					oldTax = oldTax.substring(oldTax.indexOf("$")+1, oldTax.lastIndexOf(" "));
				}
				if (oldTax.equals("")) {
					oldTax = "0.0";
				}
				double oldTaxValue = Double.parseDouble(oldTax);
				oldTaxValue += itemTaxAmount;

				taxText.setText("includes $"
						+ String.format("%.2f", oldTaxValue) + " tax");

				if (oldTaxValue > 0) {
					taxText.setVisibility(View.VISIBLE);
				} else {
					taxText.setVisibility(View.INVISIBLE);
				}
			}

			crntValue += newValueWithTax;
			// true shows the under-limit message if the result is exactly zero, e.g. a discount
			// equal to the total.
			setAmountTextview(crntValue + "", true);
			amountEditText.setText("");

			// The loader sorts by displayOrderInt, so the first row holds the lowest order; the
			// new item's key is the row count plus one.
			Cursor c = presetItemsAdapter.getCursor();
			c.moveToFirst();

			int count = c.getCount();
			int key = count + 1;

			serviceItem.setQuatinty("1");

			DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
			String currencyAmount = format.format(newValue);
			String totalCurrencyAmount = format.format(newValueWithTax);
			serviceItem.setAmount("" + newValue);
			serviceItem.setTotalAmount("" + newValueWithTax);
			double subTotal = newValueWithTax
					- itemTaxAmount;
			serviceItem.setSubTotal("" + subTotal);
			serviceItem.setTaxAmount("" + itemTaxAmount);

			serviceItem.setTotalCurrencyAmount(totalCurrencyAmount);

			serviceItem.setCurrencyAmount(currencyAmount);
			serviceItem.setKey("" + key);

			
			// The new item gets one less than the lowest order, so it sorts to the top of the list
			// when the loader reloads.
			int crntFirstItemDisplayOrder = c.getInt(c.getColumnIndex("displayOrderInt"));
			crntFirstItemDisplayOrder--;
			serviceItem.setDisplayOrederInt(crntFirstItemDisplayOrder);
			
			// Clears the adapter's selection state before the insert reloads the list.
			presetItemsAdapter.setButtonVisibility(false);
			presetItemsAdapter.setSelectedPosition(-1);

			DBAdapter dbAdapter = DBAdapter
					.getInstance();
			try {
				// An IOException is printed and the UI still moves on, leaving the total updated
				// without a stored item.
				dbAdapter.addPresetItem(this,
						serviceItem);
			} catch (IOException e) {
				e.printStackTrace();
			}
			LinearLayout amountEnteringLayout = (LinearLayout) findViewById(R.id.amount_entering_layout);
			amountEnteringLayout.setVisibility(View.GONE);

			LinearLayout amountDiscountLayout = (LinearLayout) findViewById(R.id.amount_discount_button_layout);
			amountDiscountLayout.setVisibility(View.VISIBLE);
			hideKeyboard();
		}
	}

	private void updatePresetItemList(String name, double newValue, String newStringValue){
		// Builds a one-quantity item from the given value, keyed as the row count plus one, and
		// inserts it; the name argument is not set on the item.
		ServiceItem serviceItem = new ServiceItem();
		Cursor c = presetItemsAdapter.getCursor();

		int count = c.getCount();
		int key = count + 1;

		serviceItem.setQuatinty("1");

		DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
		String currencyAmount = format.format(newValue);
		String totalCurrencyAmount = format.format(newValue);
		serviceItem.setAmount(newStringValue);
		serviceItem.setTotalAmount(newStringValue);

		serviceItem.setTotalCurrencyAmount(totalCurrencyAmount);

		serviceItem.setCurrencyAmount(currencyAmount);
		serviceItem.setKey("" + key);

		
		DBAdapter dbAdapter = DBAdapter
				.getInstance();
		try {
			dbAdapter.addPresetItem(this,
					serviceItem);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// -----PresetItems call backs--------//

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (id == 11) {
			// Rows whose key is either of the two values named here are left out; rows are ordered
			// by displayOrderInt.
			String selection = "key!='partnerKey' and key!='flintKey'";
			loader = new CursorLoader(this, DBConstant.PRESET_ITEM_URI, null,
					selection, null, "displayOrderInt");
		}
		return loader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Every reload of the preset-item table, including after each insert, re-decides the mode.
		int count = cursor.getCount();
		if (loader.getId() == 11) {
			dbLoadCount++;
			CustomTextViewFontNormal tapanywhere2 = ((CustomTextViewFontNormal) findViewById(R.id.tapanywhere2));

			// No rows: keypad mode, the hint is shown and the next button hidden; staff users also
			// lose the second overlay.
			if (count==0) {

				isPresetItemItemPresent = false;
				fm.setPresetItemSettings(true);
				tapanywhere2.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				if(fm.getUserRole().equalsIgnoreCase("StaffUser")){
					toplayerlayout2.setVisibility(View.GONE);
				}

			} else {
				TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
				String amnt = amountTextview.getText().toString();

				DBAdapter dbAdapter = DBAdapter
						.getInstance();
				int selectedItemCount = 0;
				try {
					selectedItemCount = dbAdapter.getSelectedItemsCount(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rows exist but none are selected while a non-default total is shown, so the
				// total is cleared to stay in step with the items.
				if (!amnt.equals(getString(R.string.default_amount))
						&& selectedItemCount == 0) {
					clearUI();
				}
				isPresetItemItemPresent = true;
				nextButton.setVisibility(View.VISIBLE);
				tapanywhere2.setVisibility(View.GONE);
			}
			// Mode is applied before the cursor is swapped in, so the list and keypad layouts
			// match the new flag.
			setPresetItemViewOrKeyboardView();
			presetItemsAdapter.changeCursor(cursor);
		}
		
		// When the preset-item coach flag is set and items exist, the second overlay is shown once
		// with the first item's name and amount, and the flag is cleared.
		if (fm.getPresetItemSettingsCoach()) {
			if (count > 0) {
				toplayerlayout.setVisibility(View.GONE);
				toplayerlayout2.setVisibility(View.VISIBLE);
				fm.setPresetItemSettingsCoach(false);
				fm.setPresetItemSettingsCoachFlag(true);
				if (count > 0) {
					Cursor c = presetItemsAdapter.getCursor();
					c.moveToPosition(0);
					String deFaultAmount = c.getString(11);
					String defaultName = c.getString(3);
					TextView toplayer2text1 = (CustomTextViewFontBold)findViewById(R.id.toplayer2text1);
					TextView toplayer2text2 = (CustomTextViewFontNormal)findViewById(R.id.toplayer2text2);
					toplayer2text1.setText(defaultName);
					toplayer2text2.setText(deFaultAmount);
				}
			}
		}
		
		
		// A stored failed-deletion flag with a network present refetches items with a dialog,
		// warns the user and clears the flag so this runs once.
		if(fm.isPresetItemDeletionFailed() && Util.isNetworkAvailable(this)){
			fm.setPresetItemDeletionFailedStatus(false);
			callPresetItemApi(true);
			showAlert("",getString(R.string.item_not_deleted), 1, 1, getString(R.string.ok_text), this);
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {

		if (loader.getId() == 11) {
			// Drops the adapter's cursor so it no longer holds one the loader is about to close.
			presetItemsAdapter.changeCursor(null);
		}
	}

	/**
	 *  Listener for getting Message From Mixpanel
	 */
	private OnMixpanelUpdatesReceivedListener updateListener= new OnMixpanelUpdatesReceivedListener() {

		public void onMixpanelUpdatesReceived() {
			// Updates that arrive outside the foreground are ignored.
			if(isShowInapp){
				AndroidMixpanel.getInstance().getMixpanelPanel(InvoiceItem.this).getPeople().showNotificationIfAvailable(InvoiceItem.this);
			}

		}
	};

	/**
	 * Dismisses the progress dialog once the account data update arrives.
	 */
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast closes the welcome sync dialog.
			dismissProgressDialog();
		}
	};
	
	/**
	 * TextWatcher for Edit text of amount in keyboard.
	 */
	private TextWatcher dummyEditTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Keypad mode: the hidden edit text holds cents, so "1000" shows as $10.00; with tax
			// enabled and a rate of 8 the tax text reads "$10.80 with 8% tax".
			String amount = s.toString();
			TextView taxText = (TextView) findViewById(R.id.tax_text);
			if(!amount.equals("")){
				double amnt = Double.parseDouble(amount)/100;

				if (fm.isTaxEnabled()) {
					String tax = fm.getTaxRate();
					if (!tax.equals("")) {
						double taxDouble = Double.parseDouble(tax);
						double itemTaxAmount = (amnt * taxDouble) / 100;
						// US symbols keep "." as the decimal separator, so Double.valueOf can
						// parse the formatted tax.
						DecimalFormat twoDForm = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
						itemTaxAmount = Double.valueOf(twoDForm.format(itemTaxAmount));
						double amntWithTax = amnt + itemTaxAmount;

						DecimalFormat format = new DecimalFormat(
								"$#,##0.00;-$#,##0.00");
						taxText.setText(format.format(amntWithTax)
								+ " with " + tax + "% tax");

					} else {
						taxText.setText("");
					}
				}

				setAmountTextview(amnt + "", false);

				// A value of zero, e.g. typing "0" first, empties the text again, so entries never
				// start with zeros.
				if (amnt == 0) {
					clearDummyEditext();
				}
			}
			else{
				// Emptied text, e.g. after deleting the last digit, restores the default amount.
				setAmountTextview(getString(R.string.default_amount), false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
	
	/**
	 * TextWatcher for the custom amount / discount Edit text; enables its button only for a positive amount.
	 */
	private TextWatcher amountEditTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Only a value above zero enables the add or discount button; an empty or zero entry
			// disables it.
			String amount = s.toString();
			double amnt=0;
			Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
			if(!amount.equals("")){
				amnt = Double.parseDouble(amount);
				
				if(amnt>0){
					addDiscountButton.setEnabled(true);
				}
				else
				{
					addDiscountButton.setEnabled(false);
				}
				
			}
			else{
				addDiscountButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
	
	
	private void showUrbanAirshipPopUp(){
		// One-time push opt-in: either button sets the stored shown flag, so onResume stops
		// showing the dialog, and records the choice in Mixpanel.
		final CustomAlertDialog dialog = new CustomAlertDialog(this,	0, R.style.Theme_CustomDialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle("\"Flint\" Would Like to Send You Push Notificatons");
		dialog.setMessage("Notifications may include alerts,sounds and icon badges. These can be configured in Settings.");
		dialog.setNegativeButton(getString(R.string.dont_allow), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// "Don't allow" turns push off in Urban Airship; OK turns it on.
				PushManager.disablePush();
				fm.setUrbanNotificationShown(true);
				AndroidMixpanel.getInstance().setPushNotificationEnabled("No");
			}
		});

		dialog.setPositiveButton(getString(R.string.ok_text), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				PushManager.enablePush();
				fm.setUrbanNotificationShown(true);
				AndroidMixpanel.getInstance().setPushNotificationEnabled("Yes");
			}
		});

		dialog.show();
	}

	public boolean isCameraPermissionGranted() {
		// Returns true below API 23 or when the camera is granted; otherwise it starts a request
		// with code 2 and returns false before the user answers.
		boolean isGranted= true;
		//Runtime permissions apply from Android 6.0 on
		if (Build.VERSION.SDK_INT >= 23) {

			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
				isGranted = false;
			}
		}
		return isGranted;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The grant result is only passed on to the base class.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}
	
	
}
