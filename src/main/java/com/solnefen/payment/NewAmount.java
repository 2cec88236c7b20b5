/*
 * Builds the amount for a new sale and hands it, with its tax, to the payment-mode screen. It has
 * two modes: with no preset items the custom keypad types cents into a hidden field, and with
 * preset items a database-backed list is shown and amounts or discounts are added to it.
 * onFlintCreate sets up the views and starts loader 11. onLoadFinished sets
 * isPresetItemItemPresent from the row count, which decides the field the keys write to, the text
 * watchers that react, and how the charge bundle is built. The amount and tax labels hold the
 * running totals, and later steps parse "$" values back out of them, so their text formats must
 * stay in step. Background FlintApiService tasks report to listener objects that close the shared
 * progress dialogs and send failures to analytics.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.Map;

public class NewAmount extends FlintBaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Adapter over the preset-item cursor. It starts with no cursor and gets one through
	 * changeCursor in onLoadFinished; addAmountClickHandler and the coach overlays read rows from
	 * that cursor.
	 */
	private AmountPresetItemAdapter presetItemsAdapter;
	/**
	 * Set only in onLoadFinished: true when the preset loader returned at least one row. Until the
	 * first load finishes it is false, so early key presses go to the cents field.
	 */
	public boolean isPresetItemItemPresent;
	/**
	 * Shared by the welcome sync, the sign-in task, the upgrade task and the preset refresh. Each
	 * of them assigns a new dialog here, so dismissProgressDialog closes only the one assigned
	 * last.
	 */
	private ProgressDialog progressDialog;
	private FlintApiService flintApiService;
	private Dialog dialog;
	private RelativeLayout toplayerlayout2, toplayerlayout;
	private FlintPreferenceManager fm;
	private TextView nextButton;
	/**
	 * Action-bar view inflated by getActionBarCoach. It stays null until that runs, and
	 * topclickmanager and toplayerclickmanager (when given a view) dereference it, so they need
	 * the coach bar to have been built first.
	 */
	View customview = null;
	/**
	 * True from onResume until onStop, so Mixpanel in-app notifications appear only while the
	 * screen is in the foreground.
	 */
	private boolean isShowInapp = false;
	/**
	 * Badge count for the action bar. It is forced to 0 for the "StaffUser" role.
	 */
	private int orderCount = 0;

	/**
	 * Registered in onFlintCreate only when the screen is opened from welcome. Its one job is to
	 * close the "Synchronizing Account..." dialog when the update broadcast arrives.
	 */
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgressDialog();

		}
	};

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_amount_screen);
		toplayerlayout = (RelativeLayout) findViewById(R.id.toplayer);
		fm = new FlintPreferenceManager(this);
		// The partner name is reset to "Nil" each time the screen is created.
		fm.setPartnerName("Nil");
		dialog = new FlintProgressDialog(NewAmount.this, "");

		// An "appStore" extra equal to "appStore" opens the store listing through a market URI.
		// Setup below still runs, so this screen stays underneath.
		if (getIntent().getStringExtra("appStore") != null) {
			if (getIntent().getStringExtra("appStore").equals("appStore")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.solnefen.views"));
				startActivity(intent);
			}
		}

		Bundle bundle = getIntent().getExtras();
		// A password extra starts a sign-in with the passed credentials. Because of the else-if,
		// the rating toast shows only when no password key is present.
		if (bundle != null
				&& bundle.containsKey(getResources().getString(
						R.string.user_password))) {
			callPushnotificationApi(bundle);
			setTheDefaultSettings();
		}

		else if (bundle != null
				&& bundle.containsKey(getResources().getString(
						R.string.rating_status))) {
			Toast t = Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.thank_you_rating_us),
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}

		// fm was just assigned, so the null check always passes here. Only the role decides
		// whether the stored count is used.
		if (fm != null && !fm.getUserRole().equals("StaffUser")) {
			orderCount = fm.getOrderCount();
		} else
			orderCount = 0;

		enableMobileAppTracking();

		// Resets preset items in the database before the loader starts, so the first cursor
		// already reflects the reset. Exceptions are only printed.
		resetPresetItems();

		// Overlay visibility has to be set before actionBarFunction, because that method chooses
		// the coach bar or the normal bar by reading this visibility.
		if (!fm.isTopOverlayShown()) {
			toplayerlayout.setVisibility(View.VISIBLE);
		} else {
			toplayerlayout.setVisibility(View.GONE);

		}
		actionBarFunction();

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int versionCode = packageInfo.versionCode;

			// The stored version differs on first run and after an upgrade, and then task 43 runs
			// once. The new code is stored whether or not the network was up, so an offline launch
			// skips the call until the next version change.
			if (fm.getVersionCode() != versionCode) {
				if (Util.isNetworkAvailable(this)) {
					FlintApiService flintApiService = new FlintApiService(this,
							43,
							flintApiServiceUpgradeListner);
					flintApiService.execute();

				} else {
					AndroidMixpanel.getInstance().getMixpanelPanel(this);
					AndroidMixpanel
							.getInstance()
							.triggerEventUserError(
									getResources()
											.getString(
													R.string.check_network_connectivity_title),
									getResources().getString(
											R.string.mixpanel_amount_screen));
				}
				fm.setVersionCode(versionCode);

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);
		View headerView = new View(this);
		View footerView = new View(this);
		presetItemListview.addHeaderView(headerView);
		presetItemListview.addFooterView(footerView);
		// The adapter is built without a cursor. Rows appear only after loader 11 delivers one
		// through onLoadFinished.
		presetItemsAdapter = new AmountPresetItemAdapter(presetItemListview,
				1, null, new String[] {},
				new int[] {}, // the views in the row
				Integer.MIN_VALUE, this);

		presetItemListview.setAdapter(presetItemsAdapter);
		// Loader 11 is the only id onCreateLoader handles. Its result decides between keypad mode
		// and list mode.
		getLoaderManager().initLoader(11, null, this);
		// Starts with the default amount in the label, which also disables the charge and discount
		// buttons.
		setAmountTextview(getString(R.string.default_amount), false);

		toplayerlayout2 = (RelativeLayout) findViewById(R.id.toplayer2);
		toplayerlayout2.setVisibility(View.GONE);
		nextButton = (TextView) findViewById(R.id.next);
		// FLAG_SECURE blocks screenshots and screen recording in every build except staging.
		if (!FlintApplication.isStagingBuild())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
								 WindowManager.LayoutParams.FLAG_SECURE);


		// The same is_from_welcome check in onDestroy unregisters dataReceiver, so registering and
		// unregistering stay paired through the intent extras.
		if (bundle != null
				&& bundle.containsKey(getResources().getString(
						R.string.is_from_welcome))) {
			progressDialog = ProgressDialog.show(NewAmount.this, "",
					"Synchronizing Account...");
			IntentFilter dataIntent = new IntentFilter(getResources()
					.getString(R.string.update_data));
			registerReceiver(dataReceiver, dataIntent);
		}
		// Asks for camera permission on API 23 and later as soon as the screen is created. The
		// returned flag is ignored here.
		isCameraPermissionGranted();

	}

	public void refreshList() {

		if (presetItemsAdapter != null)
			presetItemsAdapter.notifyDataSetChanged();

	}

	public void refreshOrderCount() {

		// Rereads the order count and redraws the action bar.
		if (fm != null && !fm.getUserRole().equals("StaffUser")) {
			orderCount = fm.getOrderCount();
		} else
			orderCount = 0;
		actionBarFunction();
	}

	@Override
	protected void onStop() {
		// Pairs with the listener added in onResume, so a stopped screen never gets update
		// callbacks.
		isShowInapp = false;
		AndroidMixpanel
				.getInstance()
				.getMixpanelPanel(NewAmount.this)
				.getPeople()
				.removeOnMixpanelUpdatesReceivedListener(updateListener);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reads the same launch extras as onFlintCreate to decide whether dataReceiver was
		// registered. Unregistering a receiver that was never registered would throw.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null
				&& bundle.containsKey(getResources().getString(
						R.string.is_from_welcome))) {
			unregisterReceiver(dataReceiver);
		}

	}

	@Override
	protected void onPause() {
		// Sends queued Mixpanel events whenever the screen leaves the foreground.
		AndroidMixpanel.getInstance().getMixpanelPanel(this).flush();
		super.onPause();
	}

	private OnMixpanelUpdatesReceivedListener updateListener = new OnMixpanelUpdatesReceivedListener() {
		@Override
		public void onMixpanelUpdatesReceived() {
			// Updates can arrive after onStop has begun, so the flag keeps notifications from
			// showing over another screen.
			if (isShowInapp) {
				AndroidMixpanel
						.getInstance()
						.getMixpanelPanel(NewAmount.this)
						.getPeople()
						.showNotificationIfAvailable(NewAmount.this);
			}

		}
	};

	@Override
	protected void onResume() {
		// finish() does not return early, so the rest of onResume still runs on a finishing
		// screen.
		if (FlintApplication.gotoDashboard)
			finish();
		isShowInapp = true;
		// These limit and sign-in flags are reset on every resume of this screen.
		fm.setTypeLimitExceed(false);
		fm.setScanLimitExceed(false);
		fm.setLimitAPIcalledStatus(false);
		fm.setSignInFlag(true);
		// The push-permission prompt shows on every resume until the user taps one of its buttons,
		// because only those buttons set the shown flag.
		if (fm.isUrbanNotificationShown()) {
			FlintLog.d("already shown");
		} else {
			showUrbanAirshipPopUp();
		}

		if (isPresetItemItemPresent)
			hideKeyboard();
		presetItemsAdapter.updateGlobalTax();

		mobileAppTracker.setReferralSources(this);
		mobileAppTracker.measureSession();

		AndroidMixpanel
				.getInstance()
				.getMixpanelPanel(this)
				.getPeople()
				.addOnMixpanelUpdatesReceivedListener(updateListener);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.mixpanel_amount_screen));

		super.onResume();
	}

	/**
	 * The coach bar is used while the first overlay is visible. Otherwise the "New Sale" bar is
	 * shown with the order badge; both order-count branches pass the same arguments.
	 */
	public void actionBarFunction() {
		if (toplayerlayout.getVisibility() == View.VISIBLE)
			getActionBarCoach(false, true, " ");
		else {
			if (orderCount != 0) {
				getActionBar(true, true, " New Sale", 4, 4, 4, orderCount);
			} else {
				getActionBar(true, true, " New Sale", 4, 4, 4, orderCount);
			}
		}
	}

	/**
	 * Moves the coach marks from the first overlay to the second. When the list has rows, the
	 * second overlay previews the first row: column 3 goes in the bold label and column 11 in the
	 * second label.
	 */
	public void toplayerclickmanager(View v) {
		toplayerlayout.setVisibility(View.GONE);
		toplayerlayout2.setVisibility(View.VISIBLE);

		int count = presetItemsAdapter.getCount();

		if (count > 0) {

			Cursor c = presetItemsAdapter.getCursor();
			// The cursor is sorted by displayOrderInt, so position 0 is the item shown at the top
			// of the list.
			c.moveToPosition(0);

			String deFaultAmount = c.getString(11);
			String defaultName = c.getString(3);

			TextView toplayer2text1 = (CustomTextViewFontBold) findViewById(R.id.toplayer2text1);
			TextView toplayer2text2 = (CustomTextViewFontNormal) findViewById(R.id.toplayer2text2);

			toplayer2text1.setText(defaultName);

			// " +Tax" is added only when tax is enabled and column 6 of the row reads "true" in
			// any case. For example, "$5.00" becomes "$5.00 +Tax".
			if (fm.isTaxEnabled()) {
				String isTaxable = c.getString(6);
				if (isTaxable != null
						&& isTaxable.equalsIgnoreCase("true")) {
					toplayer2text2.setText(deFaultAmount + " +Tax");
				} else {
					toplayer2text2.setText(deFaultAmount);
				}

			} else {
				toplayer2text2.setText(deFaultAmount);
			}

		}

		// v is non-null only when called from a click, and then customview must already be
		// inflated.
		if (v != null) {

			ImageView settingshlep_icon = (ImageView) customview
					.findViewById(R.id.settingshelp);
			LinearLayout settingshelp_view = (LinearLayout) findViewById(R.id.settings_view);
			settingshlep_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.settings_coach));
			settingshelp_view.setEnabled(false);
		}
		// Both flags are stored so that neither overlay comes back on the next visit.
		fm.setPresetItemSettingsCoachFlag(true);
		fm.setTopOverLayShown(true);
	}

	/**
	 * Closes the second overlay, puts back the normal history and settings icons, and redraws the
	 * bar. The stored order count is read again first, with no role check.
	 */
	public void toplayerclickmanager2(View v) {
		toplayerlayout2.setVisibility(View.GONE);
		fm.setTopOverLayShown(true);
		if (customview != null) {
			ImageView history_icon = (ImageView) customview
					.findViewById(R.id.history);
			history_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.time_icon));
			history_icon.setEnabled(true);
			ImageView hlep_icon = (ImageView) customview
					.findViewById(R.id.settingshelp);
			hlep_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.dts_icon));
			hlep_icon.setEnabled(true);
		}
		if (fm != null)
			orderCount = fm.getOrderCount();
		if (orderCount != 0) {
			getActionBar(false, true, " ", 0, 0, 0, orderCount);
		} else {
			getActionBar(false, true, " ", 0, 0, 4, orderCount);
		}
	}

	/**
	 * Without preset items the first tap ends the coach marks at once. With items it goes on to
	 * the second overlay, which previews the first item.
	 */
	public void topclickmanager(View v) {
		if (isPresetItemItemPresent == false) {
			toplayerlayout.setVisibility(View.GONE);
			fm.setTopOverLayShown(true);
			ImageView history_icon = (ImageView) customview
					.findViewById(R.id.history);
			history_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.time_icon));
			history_icon.setEnabled(true);
			if (orderCount != 0) {
				getActionBar(false, true, " ", 0, 0, 0, orderCount);
			} else {
				getActionBar(false, true, " ", 0, 0, 4, orderCount);
			}

		} else {
			toplayerclickmanager(v);
		}
	}

	/**
	 * Inflates a new flintactionbar view on every call and keeps it in customview. Later icon
	 * swaps act on this instance, so calling this again discards changes made to the old one.
	 */
	public void getActionBarCoach(boolean showHomeAsUp, boolean showTitle,
			String title) {

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setIcon(R.xml.coachmarkactionbar);
		actionBar.setDisplayShowTitleEnabled(showTitle);
		// This overrides the showTitle flag set just above, so the system title is always hidden
		// and the text appears only through title_text.
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customview = inflator.inflate(R.layout.flintactionbar, null);

		ImageView history_icon = (ImageView) customview
				.findViewById(R.id.history);
		history_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.history_coach));
		history_icon.setEnabled(false);
		ImageView view = (ImageView) customview
				.findViewById(R.id.settingshelp);
		
		LinearLayout settings_view = (LinearLayout) customview
				.findViewById(R.id.settings_view);
		// The settings area opens a popup that drops down from the tapped view, shifted by
		// Util.convertPxToDp(30) horizontally and Util.convertPxToDp(-2) vertically.
		settings_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
									 
				  PopupWindow popupwindow_obj = popupDisplay("New Amount");		         
				  popupwindow_obj.showAsDropDown(v, Util.convertPxToDp(30, NewAmount.this),Util.convertPxToDp(-2, NewAmount.this));	
				
			}
		});

		final TextView titleText = (TextView) customview
				.findViewById(R.id.title_text);
		titleText.setText(title);
		actionBar.setCustomView(customview);

	}

	@Override
	public void onBackPressed() {
		// The screen finishes before the dashboard is opened, so back never returns here.
		finish();
		NavigationManager nm = new NavigationManager(this);
		nm.backwardNavigation(null, NavigationManager.Navigation.DASHBOARD, true);

	}

	public void amountKeyboardOverlayLayoutClickHandler(View view) {
		hideKeyboard();
	}

	/**
	 * Takes a plain decimal string and formats it with "$", grouping and two decimals, for example
	 * "1234.5" -> "$1,234.50" and "-3" -> "-$3.00". It then sets the error text, the clear button
	 * and the charge/discount buttons for each range: above 99999.99, positive, negative or zero.
	 */
	private void setAmountTextview(String amount,
			boolean showErrorMsgWhenAmntZero) {

		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		double amnt = Double.parseDouble(amount);
		DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");

		amountTextview.setText(format.format(amnt));

		ImageButton clearBtn = (ImageButton) findViewById(R.id.amount_clear_btn);
		Button discountButton = (Button) findViewById(R.id.discount_amount_btn);

		TextView errorText = (TextView) findViewById(R.id.error_text);

		TextView taxText = (TextView) findViewById(R.id.tax_text);

		if (amnt > 99999.99) {
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(getResources().getString(
					R.string.exceeds_amount_limit_message));
			setChargeButtonEnability(false);
			clearBtn.setVisibility(View.VISIBLE);
			clearBtn.setClickable(true);
			taxText.setVisibility(View.INVISIBLE);
		} else if (amnt > 0) {
			errorText.setVisibility(View.GONE);
			clearBtn.setVisibility(View.VISIBLE);
			clearBtn.setClickable(true);
			setChargeButtonEnability(true);
			discountButton.setEnabled(true);
			clearBtn.setVisibility(View.VISIBLE);
		} else if (amnt < 0) {
			clearBtn.setVisibility(View.VISIBLE);
			clearBtn.setClickable(true);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(getResources().getString(
					R.string.under_amount_limit_message));

			setChargeButtonEnability(false);
			discountButton.setEnabled(false);
			taxText.setVisibility(View.INVISIBLE);

		} else {
			errorText.setVisibility(View.GONE);
			taxText.setVisibility(View.VISIBLE);

			// Only in zero-amount list mode is the tax line kept. It is cleared when it parses to
			// $0.00, so a leftover "includes $0.00 tax" disappears.
			if (!isPresetItemItemPresent)
				taxText.setText("");
			else {
				String oldTax = taxText.getText().toString();
				double taxDouble = 0.0;
				if (oldTax.contains("$")) {
					// Takes the number between "$" and the last space, so "includes $1.23 tax"
					// gives 1.23. This depends on the exact format addAmountClickHandler writes.
					taxDouble = Double.parseDouble(oldTax.substring(oldTax
							.indexOf("$") + 1, oldTax.lastIndexOf(" ")));
				}
				if (taxDouble == 0.0)
					taxText.setText("");

				// Callers pass true after a discount or custom amount, so a total that lands
				// exactly on zero shows the under-limit message instead of clearing quietly.
				if (showErrorMsgWhenAmntZero && amnt == 0.0) {
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(getResources().getString(
							R.string.under_amount_limit_message));
				}

			}
			clearBtn.setVisibility(View.GONE);
			clearBtn.setClickable(false);
			setChargeButtonEnability(false);
			discountButton.setEnabled(false);
		}

	}

	/**
	 * Adds a delta to the displayed total and, when tax is given, adds it to or subtracts it from
	 * the "includes $X tax" line. The label is parsed back by stripping "$" and ",": "$1,234.50"
	 * becomes 1234.5, and "-$3.00" becomes -3.00.
	 */
	public void addToCurrentChargeAmount(double amnt, double tax,
			boolean isAddTax, boolean isAddingDiscount) {
		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		double oldAmnt = Double.parseDouble(amountTextview.getText().toString()
				.replace("$", "").replaceAll(",", ""));
		oldAmnt = oldAmnt + amnt;
		setAmountTextview("" + oldAmnt, isAddingDiscount);
		TextView taxText = (TextView) findViewById(R.id.tax_text);
		// Discounts never change the tax line. For example, "includes $0.80 tax" with tax 0.40 and
		// isAddTax false becomes "includes $0.40 tax", which stays visible because it is above
		// zero.
		if (!isAddingDiscount && tax > 0.0) {

			String oldTax = taxText.getText().toString();
			if (oldTax.contains("$"))
				oldTax = oldTax.substring(oldTax.indexOf("$") + 1,
						oldTax.lastIndexOf(" "));

			// An empty tax line, or one just cleared by setAmountTextview, counts as zero tax.
			if (oldTax.equals(""))
				oldTax = "0.0";

			double oldTaxValue = Double.parseDouble(oldTax);
			if (isAddTax)
				oldTaxValue = oldTaxValue + tax;
			else
				oldTaxValue = oldTaxValue - tax;
			taxText.setText("includes $"
					+ String.format("%.2f", oldTaxValue) + " tax");

			if (oldTaxValue > 0)
				taxText.setVisibility(View.VISIBLE);
			else
				taxText.setVisibility(View.INVISIBLE);
		}

	}

	private void setChargeButtonEnability(boolean isEnable) {
		Button charge = (Button) findViewById(R.id.charge_amount);
		charge.setEnabled(isEnable);
	}

	/**
	 * Applies the mode chosen in onLoadFinished. List mode shows the list and the discount row,
	 * enables the dot key and watches amount_editText. Keypad mode shows the keypad, disables the
	 * dot because the hidden field counts cents, and gives focus to the hidden field.
	 */
	private void setPresetItemViewOrKeyboardView() {

		RelativeLayout keyboardLayout = (RelativeLayout) findViewById(R.id.amount_keyboard_layout);
		RelativeLayout discountAmountLayout = (RelativeLayout) findViewById(R.id.discount_amount_layout);

		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);

		EditText dummEditText = (EditText) findViewById(R.id.dummy_editext);

		if (isPresetItemItemPresent) {

			setDotEnabilityInKeyboard(true);

			hideKeyboard();

			presetItemListview.setVisibility(View.VISIBLE);
			discountAmountLayout.setVisibility(View.VISIBLE);

			dummEditText.setVisibility(View.GONE);
			// The hidden field must lose focus in list mode so the key handlers and its watcher do
			// not keep reacting to it.
			dummEditText.clearFocus();
			keyboardLayout.setPadding(0, 0, 0, 0);

			EditText amountEditText = (EditText) findViewById(R.id.amount_editText);
			amountEditText.addTextChangedListener(amountEditTextWatcher);

		} else {

			showKeyboard();

			setDotEnabilityInKeyboard(false);

			presetItemListview.setVisibility(View.GONE);
			discountAmountLayout.setVisibility(View.GONE);

			// Returning false leaves every editor action to the default handling.
			dummEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					return false;
				}
			});
			dummEditText.addTextChangedListener(dummyEditTextWatcher);
			dummEditText.requestFocus();

		}

	}

	/**
	 * Turns the typed digits in the hidden field into the label. Digits are cents: "1234" gives
	 * 12.34 and "$12.34". At an 8.875 rate the tax 1.095175 rounds to 1.10, so the tax line reads
	 * "$13.44 with 8.875% tax", which chargeButtonClickHandler later charges.
	 */
	private TextWatcher dummyEditTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String amount = s.toString();
			TextView taxText = (TextView) findViewById(R.id.tax_text);

			if (!amount.equals("")) {

				double amnt = Double.parseDouble(amount) / 100;
				if (fm.isTaxEnabled()) {

					String tax = fm.getTaxRate();
					if (!tax.equals("")) {
						double taxDouble = Double.parseDouble(tax);
						double itemTaxAmount = amnt * taxDouble / 100;
						// US symbols keep "." as the decimal separator, so Double.valueOf can
						// parse the rounded text in any device locale.
						DecimalFormat twoDForm = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
						itemTaxAmount = Double.valueOf(twoDForm
								.format(itemTaxAmount));

						double amntWithTax = amnt + itemTaxAmount;

						DecimalFormat format = new DecimalFormat(
								"$#,##0.00;-$#,##0.00");
						taxText.setText(format.format(amntWithTax) + " with "
								+ tax + "% tax");
					} else
						taxText.setText("");
				}

				setAmountTextview(amnt + "", false);
				// A value of zero, such as a first key of "0", empties the field. That fires this
				// watcher again with "" and shows the default amount, so leading zeros never build
				// up.
				if (amnt == 0.0)
					clearDummyEditext();
			} else {
				setAmountTextview(getString(R.string.default_amount), false);
			}

		}
	};

	private TextWatcher amountEditTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String amount = s.toString();
			Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
			double amnt = 0.0;
			if (!amount.equals(""))
				amnt = Double.parseDouble(amount);

			if (amnt > 0)
				addDiscountButton.setEnabled(true);
			else
				addDiscountButton.setEnabled(false);
		}
	};

	/**
	 * key10 is the dot key. In cents mode it is blanked and disabled, so addText never has to
	 * parse a decimal point there.
	 */
	private void setDotEnabilityInKeyboard(boolean isEnable) {
		Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);

		if (isEnable) {
			dotButtonInKeyboard.setEnabled(true);
			dotButtonInKeyboard.setText(".");

		} else {
			dotButtonInKeyboard.setEnabled(false);
			dotButtonInKeyboard.setText("");
		}
	}

	/**
	 * Shows the keypad and moves the charge button below the amount with a bottom margin. In list
	 * mode an overlay layout is shown as well.
	 */
	private void showKeyboard() {
		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);

		RelativeLayout keyboardLayout = (RelativeLayout) findViewById(R.id.amount_keyboard_layout);
		keyboardLayout.setVisibility(View.VISIBLE);
		presetItemListview.setVisibility(View.GONE);
		Button next = (Button) findViewById(R.id.charge_amount);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.convertPxToDp(10, NewAmount.this),
				Util.convertPxToDp(15, NewAmount.this),
				Util.convertPxToDp(10, NewAmount.this),
				Util.convertPxToDp(10, NewAmount.this));
		params.addRule(RelativeLayout.BELOW, R.id.amount_layout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		next.setLayoutParams(params);

		if (isPresetItemItemPresent) {
			LinearLayout keyboardOverlayLayout = (LinearLayout) findViewById(R.id.keyboard_overlay_layout);
			keyboardOverlayLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reverses showKeyboard: it drops the bottom margin, hides the entry row and keypad, brings
	 * back the discount/custom buttons and, in list mode, the list.
	 */
	private void hideKeyboard() {
		ListView presetItemListview = (ListView) findViewById(R.id.preset_item_listview);
		RelativeLayout keyboardLayout = (RelativeLayout) findViewById(R.id.amount_keyboard_layout);
		LinearLayout amountEnteringLayout = (LinearLayout) findViewById(R.id.amount_entering_layout);
		Button next = (Button) findViewById(R.id.charge_amount);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.convertPxToDp(10, NewAmount.this),
				Util.convertPxToDp(15, NewAmount.this),
				Util.convertPxToDp(10, NewAmount.this),
				Util.convertPxToDp(0, NewAmount.this));
		params.addRule(RelativeLayout.BELOW, R.id.amount_layout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		next.setLayoutParams(params);

		amountEnteringLayout.setVisibility(View.GONE);

		LinearLayout amountDiscountLayout = (LinearLayout) findViewById(R.id.amount_discount_button_layout);

		amountDiscountLayout.setVisibility(View.VISIBLE);
		keyboardLayout.setVisibility(View.GONE);

		if (isPresetItemItemPresent)
			presetItemListview.setVisibility(View.VISIBLE);

		LinearLayout keyboardOverlayLayout = (LinearLayout) findViewById(R.id.keyboard_overlay_layout);
		keyboardOverlayLayout.setVisibility(View.GONE);
		LinearLayout amountParentLayout = (LinearLayout) findViewById(R.id.amount_preset_layout);
		amountParentLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
	}

	/**
	 * Signs in with the credentials passed in the extras. Both values are URL-decoded, and the
	 * task runs with code 1, whose outcome flintApiServiceListner handles.
	 */
	private void callPushnotificationApi(Bundle bundle) {
		String passwrd = bundle.getString(getResources().getString(
				R.string.user_password));

		String email = bundle.getString(getResources().getString(
				R.string.username));

		flintApiService = new FlintApiService(NewAmount.this,
				1, flintApiServiceListner);
		email = URLDecoder.decode(email);
		try {
			passwrd = URLDecoder.decode(passwrd);
			FlintLog.d("flint", "email=" + email);
			flintApiService.execute(email, passwrd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These run right after the task starts, without waiting for its result.
		fm.setSharedSignout(false);
		FlintApplication.isTestRun = false;
	}

	/**
	 * Android throws IllegalArgumentException when a dialog's window is no longer attached. It is
	 * swallowed so a late callback cannot crash the screen.
	 */
	private void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		} catch (IllegalArgumentException e) {
		}
	}

	private void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Fetches the preset items again with task 3. flintApiServListner clears the amount UI when it
	 * succeeds.
	 */
	private void callPresetItemApi(boolean isShowDialog) {
		if (isShowDialog)
			progressDialog = ProgressDialog
					.show(NewAmount.this,
							"",
							getResources()
									.getString(
											R.string.preset_items_new_amount_loader_message));
		flintApiService = new FlintApiService(NewAmount.this,
				3,
				flintApiServListner);
		flintApiService.execute();
	}

	/**
	 * Handles the sign-in started by callPushnotificationApi. Task 1 success sets up Mixpanel with
	 * the merchant key, starts task 26 with the true text and reports a visit and a registration.
	 * Task 3 only logs failures.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int source) {

			progressDialog = ProgressDialog.show(NewAmount.this, "",
					"Synchronizing Account...");

		}

		@Override
		public void onTaskUpdate(int source, Object values) {

			// This assumes onTaskBegin already ran and assigned progressDialog.
			progressDialog.setMessage("Retrieving Items...");

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int taskCode, boolean isSuccess, Object result) {

			if (taskCode == 1) {
				dismissDialog();
				dismissProgressDialog();

				if (isSuccess) {

					FlintLog.d("success");
					Merchant merchant = (Merchant) result;

					if (merchant != null) {
						AndroidMixpanel.getInstance().initMixPanel(
								merchant.getKey());
					}

					FlintApiService flintNotificationApiService = new FlintApiService(
							NewAmount.this, 26,
							flintApiServiceListnerrr);
					flintNotificationApiService
							.execute(getResources().getString(R.string.true_text));

					// A null merchant or null fields fall back to "", so the user id and hash
					// calls still run.
					String externalId = merchant == null || merchant.getExternalID() == null ? ""
							: merchant.getExternalID();
					String email = merchant == null || merchant.getEmailAddress() == null ? ""
							: merchant.getEmailAddress();
					// Trimming and lowercasing make padded or mixed-case addresses give the same
					// hash.
					email = email.trim().toLowerCase();
					String hashString = Util.generateStringHashForNanigans(email);
					NanigansEventManager.getInstance().setUserId(externalId);
					NanigansEventManager
							.getInstance()
							.trackNanigansEvent(
									NanigansEventManager.TYPE.VISIT,
									getResources().getString(R.string.dau),
									new NanigansEventParameter(
											getResources().getString(R.string.ut1),
											hashString));
					NanigansEventManager.getInstance().trackUserRegistration(externalId,
							new NanigansEventParameter(getResources().getString(R.string.ut1),hashString));

				} else {

					if (result != null && result instanceof Response) {
						Response response = (Response) result;
						AndroidMixpanel
								.getInstance()
								.triggerEventapplicationError(
										response.statusCode,
										response.serverErrorMessage,
										getResources()
												.getString(
														R.string.mixpanel_amount_screen));
					}
				}

			} else if (taskCode == 3) {
				dismissProgressDialog();
				if (!isSuccess) {

					if (result != null && result instanceof Response) {
						Response response = (Response) result;
						AndroidMixpanel
								.getInstance()
								.triggerEventapplicationError(
										response.statusCode,
										response.serverErrorMessage,
										getResources()
												.getString(
														R.string.mixpanel_amount_screen));
					}
				}
			}

		}

	};

	/**
	 * Listener for callPresetItemApi. After success the amount UI is cleared, because the list it
	 * was built from has been replaced.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int taskCode, boolean isSuccess, Object result) {
			if (taskCode == 3) {
				if (isSuccess) {
					clearUI();
				} else if (result != null && result instanceof Response) {
					Response response = (Response) result;
					AndroidMixpanel
							.getInstance()
							.triggerEventapplicationError(
									response.statusCode,
									response.serverErrorMessage,
									getResources().getString(
											R.string.mixpanel_amount_screen));
				}

				dismissProgressDialog();
				dismissDialog();

			}

		}
	};

	/**
	 * Result of task 26. Only failures are used, and they go to analytics.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListnerrr = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int taskCode, boolean isSuccess, Object result) {
			if (!isSuccess) {
				if (result != null && result instanceof Response) {
					Response response = (Response) result;
					AndroidMixpanel
							.getInstance()
							.triggerEventapplicationError(
									response.statusCode,
									response.serverErrorMessage,
									getResources().getString(
											R.string.mixpanel_amount_screen));
				}
			}

		}
	};

	/**
	 * Listener for the version-upgrade task 43. onTaskComplete assumes onTaskBegin already
	 * assigned progressDialog.
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceUpgradeListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int source) {
			progressDialog = ProgressDialog.show(NewAmount.this, "",
					"Retrieving Details...");
		}

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService,
				Object[] params, int source, boolean isSuccess, Object result) {

			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (!isSuccess) {
				if (result != null && result instanceof Response) {
					Response response = (Response) result;
					AndroidMixpanel
							.getInstance()
							.triggerEventapplicationError(
									response.statusCode,
									response.serverErrorMessage,
									getResources().getString(
											R.string.mixpanel_amount_screen));
				}
			}

		}
	};

	public void clearAmountButtonClickHandler(View view) {
		showClearAmountAlert();
	}

	/**
	 * The local dialog hides the field of the same name. The positive button, labelled cancel,
	 * only closes the dialog; the negative button, labelled OK, resets the sale.
	 */
	private void showClearAmountAlert() {

		final CustomAlertDialog dialog = new CustomAlertDialog(
				NewAmount.this,
				0,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setMessage(getResources().getString(
				R.string.clear_amnt_alert_message));

		dialog.setCommonTextColor();
		dialog.setPositiveButton(getResources().getString(R.string.cancel_text),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setNegativeButton(getResources().getString(R.string.ok_text),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						resetUI();

					}
				});

		dialog.show();
	}

	/**
	 * Clears the displayed amount first, then resets the preset items stored in the database.
	 */
	private void resetUI() {
		clearUI();
		resetPresetItems();

	}

	/**
	 * Emptying the hidden field fires its watcher, which shows the default amount again.
	 */
	private void clearUI() {
		presetItemsAdapter.setButtonVisibility(false);
		((TextView) findViewById(R.id.error_text)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tax_text)).setText("");
		setAmountTextview(getString(R.string.default_amount), false);
		clearDummyEditext();
	}

	public void resetPresetItems() {
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			dbAdapter.resetPresetItems(NewAmount.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearDummyEditext() {
		((EditText) findViewById(R.id.dummy_editext)).setText("");
	}

	/**
	 * Opens the entry row in discount mode. The discount label set here is what
	 * addAmountClickHandler checks to treat the entry as negative, and the minus sign is shown to
	 * match.
	 */
	public void discountButtonClickHandler(View view) {

		showKeyboard();

		LinearLayout amountEnteringLayout = (LinearLayout) findViewById(R.id.amount_entering_layout);

		amountEnteringLayout.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.amount_discount_button_layout))
				.setVisibility(View.GONE);

		EditText amountEditText = (EditText) findViewById(R.id.amount_editText);

		amountEditText.setText("");
		amountEditText.requestFocus();
		Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
		addDiscountButton.setText(getString(R.string.discount_txt));

		TextView minus = (TextView) findViewById(R.id.minus_textview);
		minus.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tax_text)).setVisibility(View.INVISIBLE);

	}

	/**
	 * Offline, it only shows an alert and logs the error. Online, it builds the bundle for the
	 * payment-mode screen: list mode sends the accumulated tax, and keypad mode sends the pre-tax
	 * entry plus the taxed total to charge.
	 */
	public void chargeButtonClickHandler(View view) {
		if(!Util.isNetworkAvailable(getApplicationContext())){
			showNetworkAlert(this);
			AndroidMixpanel.getInstance()
					.getMixpanelPanel(NewAmount.this);
			
			AndroidMixpanel
					.getInstance()
					.triggerEventUserError(
							getResources().getString(
									R.string.check_network_connectivity_title),
							getResources().getString(
									R.string.mixpanel_amount_screen));
			
		}else{
		
		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		String currencyAmount = amountTextview.getText().toString();

		TextView taxText = (TextView) findViewById(R.id.tax_text);
		String oldTax = taxText.getText().toString();
		Bundle passBundle = new Bundle();

		String amount = "";
		if (isPresetItemItemPresent) {
			passBundle.putBoolean("isPresetItemPresent", true);
			if (oldTax.contains("$"))
				oldTax = oldTax.substring(oldTax.indexOf("$") + 1,
						oldTax.lastIndexOf(" "));
			// A missing tax line is sent as "0.00".
			if ("".equals(oldTax) && oldTax.isEmpty())
				passBundle.putString("taxAmount", "0.00");
			else
				passBundle.putString("taxAmount", oldTax);

			amount = currencyAmount.replace("$", "").replaceAll(",", "");

		} else {
			passBundle.putBoolean("isPresetItemPresent", false);

			String enteredAmount = amountTextview.getText().toString()
					.replace("$", "").replaceAll(",", "");

			passBundle.putString("enteredAmount", enteredAmount);

			if (fm.isTaxEnabled()) {
				// This cuts "$13.44" out of "$13.44 with 8.875% tax", so the charge uses the taxed
				// total while enteredAmount keeps the pre-tax value. If the tax line has no "$"
				// because the rate is empty, the displayed amount is charged as it is.
				if (oldTax.contains("$")) {
					currencyAmount = oldTax.substring(oldTax.indexOf("$"),
							oldTax.indexOf("with")).trim();

					amount = currencyAmount.replace("$", "").replaceAll(",", "");

				} else
					amount = currencyAmount.replace("$", "").replaceAll(",", "");

			} else
				amount = currencyAmount.replace("$", "").replaceAll(",", "");

		}

		// "currency" keeps the formatted text, for example "$13.44", and "currencyDoubleValue" the
		// plain number, "13.44".
		passBundle.putString("currency", currencyAmount);
		passBundle.putString("currencyDoubleValue", amount);
		FlintLog.d("flintStaging3", "amount :: " + amount);

		final Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("TheAmount", currencyAmount);

		FlurryAgent.logEvent("StartNewTransaction", mapData, true);

		// Analytics run inside this try, so a parse failure or missing merchant details cannot
		// stop the navigation that follows.
		try {

			Double currencyDoubleValue = Double.parseDouble(amount);
			DBAdapter dbAdapter = DBAdapter.getInstance();
			Merchant merchant = dbAdapter
					.getMerchantDetails(getApplicationContext());
			FlintLog.d("flintStaging", "external id :: "
					+ merchant.getExternalID());
			String externalId = merchant.getExternalID();
			mobileAppTracker.setUserId(externalId);
			
			FlintLog.d("CustomAmount",Double.toString(dbAdapter.getTotalCustomAmount(getApplicationContext())));
			
			FlintLog.d("TotalDiscount",Double.toString(dbAdapter.getTotalDiscountAmount(getApplicationContext())));
			
			String discnt = "N/A" ;
			// The discount total is reported only in list mode; keypad sales report "N/A".
			if(isPresetItemItemPresent)
				discnt = dbAdapter.getTotalDiscountAmount(getApplicationContext())+"";
			
			AndroidMixpanel.getInstance().triggerEventTransAmountFinalised(dbAdapter.getTotalCustomAmount(getApplicationContext()) + "", discnt);
			
			mobileAppTracker.measureAction("trxamtsucc",
					currencyDoubleValue.doubleValue(), "USD", externalId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NavigationManager nm = new NavigationManager(this);
		nm.forwardNavigation(passBundle, NavigationManager.Navigation.PAYMENT_MODE, true);
		}

	}

	/**
	 * Saves the displayed amount as a custom item. Its tax is the given total minus the displayed
	 * amount, so "$12.34" with total "13.44" stores "1.10". Any existing custom item is deleted
	 * first, so only one exists at a time.
	 */
	private String saveCustomServiceItem(String totalAmountDoubleVlaue) {
		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		String currencyAmount = amountTextview.getText().toString();
		String amount = currencyAmount.replace("$", "");
		amount = amount.replaceAll(",", "");
		double amnt = Double.parseDouble(amount);

		ServiceItem serviceItem = new ServiceItem();
		serviceItem.setItemType("Amount");
		serviceItem.setName("10");
		serviceItem.setAmount(amount);
		if (amnt > 0.0)
			serviceItem.setSubTotal(amount);
		else
			serviceItem.setSubTotal("0.00");
		serviceItem.setQuatinty("1");
		serviceItem.setTotalAmount(totalAmountDoubleVlaue);

		double totalValue = Double.parseDouble(totalAmountDoubleVlaue);
		DecimalFormat formatter = new DecimalFormat("####0.00");
		double taxAmount = totalValue - amnt;
		String formatedAmount = formatter.format(taxAmount);
		String taxAmnt = String.valueOf(formatedAmount);
		serviceItem.setTaxAmount(taxAmnt);
		serviceItem.setIsCustomItem(1);
		serviceItem.setDisplayOrederInt(-3);

		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			dbAdapter.deleteCustomPresetItem(NewAmount.this);
			dbAdapter.addPresetItem(NewAmount.this, serviceItem);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serviceItem.getTaxAmount();
	}

	/**
	 * Maps the keypad buttons: key1 to key9 are digits, key10 is the dot, key11 is zero and key12
	 * deletes.
	 */
	public void keyClickListner(View view) {

		switch (view.getId()) {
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

	/**
	 * Appends a key to the field of the current mode and writes it back only if the result passes
	 * the limits. A rejected key leaves the field unchanged, and a second dot is ignored.
	 */
	private void addText(String key) {

		EditText amountEditText;
		if (isPresetItemItemPresent) {
			amountEditText = (EditText) findViewById(R.id.amount_editText);
		} else {
			amountEditText = (EditText) findViewById(R.id.dummy_editext);
		}

		String amnt = amountEditText.getText().toString();

		if (amnt.contains(".") && key.equals(".")) {
		} else {
			amnt = amnt + key;
			boolean isMoreThanTwoDecimal = false;

			double amount;
			// In cents mode, "9999999" gives 99999.99 and is accepted, while "10000000" gives
			// 100000.00 and is rejected, which keeps the label in range.
			if (!isPresetItemItemPresent)
				amount = Double.parseDouble(amnt) / 100;
			else {

				// A lone "." becomes "0." so it can be parsed. More than two digits after the dot,
				// as in "12.345", are rejected.
				if (amnt.length() == 1 && amnt.contains(".")) {
					amnt = "0" + ".";
				} else if (amnt.contains(".")) {
					String decimal = amnt.substring(amnt.indexOf(".") + 1,
							amnt.length());
					if (decimal.length() > 2) {
						isMoreThanTwoDecimal = true;
					}
				}

				amount = Double.parseDouble(amnt);
			}

			if (amount <= 99999.99 && !isMoreThanTwoDecimal) {

				amountEditText.setText(amnt);
				// Keeps the cursor at the end so the next key appends.
				amountEditText.setSelection(amountEditText.getText().toString()
						.length());
			}
		}
	}

	/**
	 * Deletes the last character of the field in use; an empty field is left alone. setText fires
	 * the field's watcher, so the label updates at once.
	 */
	private void removeText() {
		EditText amountEditText;
		if (isPresetItemItemPresent) {
			amountEditText = (EditText) findViewById(R.id.amount_editText);
		} else {
			amountEditText = (EditText) findViewById(R.id.dummy_editext);
		}
		String amnt = amountEditText.getText().toString().trim();
		int length = amnt.length();
		if (length > 0) {
			amnt = amnt.substring(0, length - 1);
			amountEditText.setText(amnt);
			amountEditText.setSelection(amnt.length());
		}

	}

	/**
	 * Opens the entry row in custom-amount mode. The add_amount label marks a positive, possibly
	 * taxable item, and the minus sign is hidden.
	 */
	public void customAmountButtonClickHandler(View view) {

		showKeyboard();
		((LinearLayout) findViewById(R.id.amount_entering_layout))
				.setVisibility(View.VISIBLE);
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

	/**
	 * Adds the entry as a new list item and adjusts the total. With the add_amount label it is a
	 * custom amount, taxable when tax is enabled; any other label makes it a negated discount that
	 * is never taxed.
	 */
	public void addAmountClickHandler(View view) {

		TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
		EditText amountEditText = (EditText) findViewById(R.id.amount_editText);

		String crntStringValue = amountTextview.getText().toString();
		String newStringValue = amountEditText.getText().toString();

		FlintLog.d("NewAmount", "newStringValue=" + newStringValue);

		Button addDiscountButton = (Button) findViewById(R.id.add_discount_btn);
		String btnText = addDiscountButton.getText().toString();

		ServiceItem serviceItem = new ServiceItem();
		if (btnText.equals(getString(R.string.add_amount))) {
			serviceItem.setName(getResources()
					.getString(R.string.custom_amount));
			if (fm.isTaxEnabled()) {
				serviceItem.setIsTaxable(getString(R.string.true_text));

			} else {
				serviceItem.setIsTaxable(getString(R.string.false_text));
			}

		} else {
			newStringValue = "-" + newStringValue;
			serviceItem.setName(getResources()
					.getString(R.string.discount_amount));

		}

		// An empty entry, which is a lone "-" in discount mode, does nothing.
		if (!newStringValue.equals("") && !newStringValue.equals("-")) {

			double crntValue = 0;
			if (!crntStringValue.equals("")) {

				crntStringValue = crntStringValue.replace("$", "");
				crntValue = Double.valueOf(crntStringValue.replaceAll(",", ""));
			}

			double newValue = Double.valueOf(newStringValue);

			double newValueWithTax = newValue;

			String isTaxable = serviceItem.getIsTaxable();

			String taxAmount = fm.getTaxRate();

			double itemTaxAmount = 0.0;

			if (isTaxable != null && isTaxable.equalsIgnoreCase("true")
					&& !taxAmount.equals("")) {

				TextView taxText = (TextView) findViewById(R.id.tax_text);
				double tax = Double.parseDouble(taxAmount);
				// At rate 8, an entry of 10.00 gives 0.80 tax and a 10.80 total. With no earlier
				// tax the line becomes "includes $0.80 tax".
				itemTaxAmount = newValueWithTax * tax / 100;
				DecimalFormat twoDForm = new DecimalFormat("##0.00");
				itemTaxAmount = Double.valueOf(twoDForm.format(itemTaxAmount));
				newValueWithTax = newValueWithTax + itemTaxAmount;

				String oldTax = taxText.getText().toString();

				if (oldTax.contains("$"))
					oldTax = oldTax.substring(oldTax.indexOf("$") + 1,
							oldTax.lastIndexOf(" "));

				if (oldTax.equals(""))
					oldTax = "0.0";

				double oldTaxValue = Double.parseDouble(oldTax);

				oldTaxValue = oldTaxValue + itemTaxAmount;

				taxText.setText("includes $"
						+ String.format("%.2f", oldTaxValue) + " tax");
				if (oldTaxValue > 0)
					taxText.setVisibility(View.VISIBLE);
				else
					taxText.setVisibility(View.INVISIBLE);

			}
			crntValue = crntValue + newValueWithTax;

			// Passing true shows the under-limit message when a discount brings the total to
			// exactly zero.
			setAmountTextview(crntValue + "", true);

			amountEditText.setText("");

			Cursor c = presetItemsAdapter.getCursor();

			// The cursor must be on the first row before displayOrderInt is read. The key is one
			// past the current row count.
			c.moveToFirst();
			int key = c.getCount() + 1;

			serviceItem.setQuatinty("1");

			DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
			String currencyAmount = format.format(newValue);
			String totalCurrencyAmount = format.format(newValueWithTax);

			serviceItem.setAmount(newValue + "");
			serviceItem.setTotalAmount(newValueWithTax + "");

			double subTotal = newValueWithTax - itemTaxAmount;
			serviceItem.setSubTotal(subTotal + "");
			serviceItem.setTaxAmount(itemTaxAmount + "");
			serviceItem.setTotalCurrencyAmount(totalCurrencyAmount);
			serviceItem.setCurrencyAmount(currencyAmount);
			serviceItem.setKey(key + "");

			// the new item is placed before the current first item
			int crntFirstItemDisplayOrder = c.getInt(c
					.getColumnIndex("displayOrderInt")) - 1;
			serviceItem.setDisplayOrederInt(crntFirstItemDisplayOrder);

			// Clears the row selection and its buttons so no row stays highlighted after the
			// insert.
			presetItemsAdapter.setButtonVisibility(false);
			presetItemsAdapter.setSelectedPosition(-1);

			DBAdapter dbAdapter = DBAdapter.getInstance();
			try {
				dbAdapter.addPresetItem(NewAmount.this, serviceItem);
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

	/**
	 * Builds an untaxed item whose amount and total are both newStringValue, keyed one past the
	 * current row count, and stores it.
	 */
	@SuppressWarnings("unused")
	private void updatePresetItemList(String name, double newValue,
			String newStringValue) {

		ServiceItem serviceItem = new ServiceItem();

		Cursor c = presetItemsAdapter.getCursor();

		int key = c.getCount() + 1;

		serviceItem.setQuatinty("1");

		DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
		String currencyAmount = format.format(newValue);
		serviceItem.setAmount(newStringValue);

		serviceItem.setTotalAmount(newStringValue);
		serviceItem.setTotalCurrencyAmount(currencyAmount);
		serviceItem.setCurrencyAmount(currencyAmount);
		serviceItem.setKey(key + "");

		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			dbAdapter.addPresetItem(NewAmount.this, serviceItem);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only id 11 gets a loader. It reads every preset item except the rows keyed partnerKey and
	 * flintKey, sorted by displayOrderInt, so items given a lower order come first.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String sortOrder = null;
		CursorLoader loader = null;

		if (id == 11) {

			String selection = "key!='partnerKey' and key!='flintKey'";
			sortOrder = "displayOrderInt";

			loader = new CursorLoader(NewAmount.this,
					DBConstant.PRESET_ITEM_URI, null, selection, null,
					sortOrder);
		}
		return loader;
	}

	/**
	 * Counts finished loads of the preset loader.
	 */
	private int dbLoadCount;

	/**
	 * Runs after every load of the preset items and picks the mode. No rows means keypad mode with
	 * the hint shown and next hidden. Rows mean list mode, and the UI is cleared when a
	 * non-default amount is shown while no item is selected.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int count = cursor.getCount();

		if (loader.getId() == 11) {
			dbLoadCount = dbLoadCount + 1;
			CustomTextViewFontNormal tapanywhere2 = (CustomTextViewFontNormal) findViewById(R.id.tapanywhere2);

			if (count == 0) {
				isPresetItemItemPresent = false;
				fm.setPresetItemSettings(true);

				tapanywhere2.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);

				if (fm.getUserRole().equalsIgnoreCase("StaffUser")) {
					toplayerlayout2.setVisibility(View.GONE);
				}
			} else {

				TextView amountTextview = (TextView) findViewById(R.id.amount_textview);
				String amnt = amountTextview.getText().toString();
				DBAdapter dbAdapter = DBAdapter.getInstance();
				int selectedItemCount = 0;
				try {
					selectedItemCount = dbAdapter
							.getSelectedItemsCount(NewAmount.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!amnt.equals(getString(R.string.default_amount))
						&& selectedItemCount == 0) {
					clearUI();
				}

				isPresetItemItemPresent = true;
				nextButton.setVisibility(View.VISIBLE);
				tapanywhere2.setVisibility(View.GONE);

			}

			// These must run after isPresetItemItemPresent is set, because both the view setup and
			// the adapter depend on the new mode.
			setPresetItemViewOrKeyboardView();
			presetItemsAdapter.changeCursor(cursor);
		}

		// A pending settings coach is shown once, when items first exist. It reads the first row
		// from the cursor just given to the adapter.
		if (fm.getPresetItemSettingsCoach() && count > 0) {
			toplayerlayout.setVisibility(View.GONE);
			toplayerlayout2.setVisibility(View.VISIBLE);
			fm.setPresetItemSettingsCoach(false);
			fm.setPresetItemSettingsCoachFlag(true);
			if (count > 0) {

				Cursor c = presetItemsAdapter.getCursor();
				c.moveToPosition(0);

				String deFaultAmount = c.getString(11);
				String defaultName = c.getString(3);

				TextView toplayer2text1 = (CustomTextViewFontBold) findViewById(R.id.toplayer2text1);
				TextView toplayer2text2 = (CustomTextViewFontNormal) findViewById(R.id.toplayer2text2);

				toplayer2text1.setText(defaultName);
				toplayer2text2.setText(deFaultAmount);

			}
		}

		// A failed deletion is retried only when the network is up. The flag is cleared first, so
		// later loads do not start the refresh again.
		if (fm.isPresetItemDeletionFailed()) {
			if (Util.isNetworkAvailable(this)) {
				fm.setPresetItemDeletionFailedStatus(false);
				callPresetItemApi(true);
				showAlert("", getString(R.string.item_not_deleted),
						1,
						1, getString(R.string.ok_text),
						NewAmount.this);

			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor the loader is about to invalidate.
		if (loader.getId() == 11) {
			presetItemsAdapter.changeCursor(null);
		}

	}

	/**
	 * Asks about push notifications. Both buttons turn push on or off, store that the prompt was
	 * shown, and report "Yes" or "No" to Mixpanel.
	 */
	private void showUrbanAirshipPopUp() {

		final CustomAlertDialog dialog = new CustomAlertDialog(NewAmount.this,
				0,
				R.style.Theme_CustomDialog);

		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle("\"Flint\" Would Like to Send You Push Notificatons");

		dialog.setMessage("Notifications may include alerts,sounds and icon badges. These can be configured in Settings.");

		dialog.setNegativeButton(getString(R.string.dont_allow),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						PushManager.disablePush();
						fm.setUrbanNotificationShown(true);
						AndroidMixpanel.getInstance().setPushNotificationEnabled("No");

					}
				});

		dialog.setPositiveButton(getString(R.string.ok_text),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						PushManager.enablePush();
						fm.setUrbanNotificationShown(true);
						AndroidMixpanel.getInstance().setPushNotificationEnabled("Yes");

					}
				});
		dialog.show();

	}
	
	 /**
	  * Before API 23 permissions are granted at install, so it returns true. Later, it requests
	  * CAMERA with request code 2 and returns false until the permission has been granted.
	  */
	 public boolean isCameraPermissionGranted() 
	  {
	    boolean granted =true;
	    if (Build.VERSION.SDK_INT >= 23) 
	    {
	      if (checkSelfPermission(Manifest.permission.CAMERA)
	          != PackageManager.PERMISSION_GRANTED)
	      {
	    	requestPermissions(new String[]{Manifest.permission.CAMERA},2);
	        granted =false;
	      }
	    }
	    return granted;
	  }
	 
	 @Override
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		    // The result is handed only to the base class; this screen does nothing more with it.
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		  
		  }
}
