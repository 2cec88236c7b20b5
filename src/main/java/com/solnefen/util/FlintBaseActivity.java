/*
 * Base activity for the app's screens: onCreate sets up the analytics instance and then calls
 * onFlintCreate, which subclasses override instead of onCreate. Shared helpers build the custom
 * action bar and its dropdown menu, the header bar buttons, the alerts and the support dialog, and
 * handle sign-out and the cancelled return to the partner app. A logo picked or taken through
 * startActivityForResult comes back in onActivityResult, which writes it to the logo file and
 * starts its upload. Between onResume and onPause, while signed in, a broadcast receiver is
 * registered for merchant events, and each event starts the matching server refresh;
 * eventReceiverRegistered pairs each register with one unregister.
 */
package com.solnefen.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobileapptracker.MobileAppTracker;
import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.partenerLaunch.PartnerLaunch;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.views.Constant;
import com.solnefen.views.R;
import com.solnefen.vo.TransactionResponse;
import com.zendesk.sdk.support.SupportActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the app's screens: runs onFlintCreate from onCreate and holds what the screens share
 * (the action bar, the alerts, sign-out and the partner return).
 */
public class FlintBaseActivity extends FragmentActivity {

	/** The layouts of the app's own keyboard (keyboard.CustomKeyboardView). */
	public enum FlintKeyboard {
		NUMERIC_WITH_DOT, NUMERIC, QWERTY_DONE_SYMBOL1, QWERTY_DONE_SYMBOL2, QWERTY_DONE
	}

	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick; results
	 * for any other request code are ignored there.
	 */
	private static final int TAKE_PHOTO_CODE = 9001;
	private static final int CHOOSE_PHOTO_CODE = 9002;
	/**
	 * Used to build the mailto: URI in showContactDialog.
	 */
	private static final String SUPPORT_EMAIL = "support@solnefen.com";
	/**
	 * Already in tel: URI form, so openCustomerSupportCallView can parse it directly for the
	 * dialer.
	 */
	private static final String SUPPORT_PHONE = "tel:18005550100";

	/** The server call that a screen may cancel when it is left. */
	public static FlintApiService currentRunningTask;

	/** Set while a payment result is on its way back to the partner app. */
	public boolean isGoingBackToPartnerApp;

	/**
	 * Null until enableMobileAppTracking creates it.
	 */
	public MobileAppTracker mobileAppTracker;

	/** The charge's answer from the server, kept by the complete screen. */
	public TransactionResponse transactionResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The analytics instance is set up with this activity before onFlintCreate, so it exists
		// before any screen's own setup code runs.
		super.onCreate(savedInstanceState);
		AndroidMixpanel.getInstance().getMixpanelPanel(this);
		onFlintCreate(savedInstanceState);
	}

	/**
	 * Where a screen builds itself.
	 */
	protected void onFlintCreate(Bundle savedInstanceState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled through showHomeAsUp arrives as android.R.id.home and is handled
		// exactly like the back key; every other item goes to the default handling.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the action bar: the up arrow, the title, the visibility of the history button, of the
	 * menu button and of the online-order badge, and the badge's count.
	 */
	public void getActionBar(boolean showHomeAsUp, boolean showTitle, final String title,
			int historyVisibility, int menuVisibility, int badgeVisibility, int orderCount) {
		// This call has no arguments, so it reaches the platform's getActionBar rather than this
		// overload; it is null when the window has no action bar, and then nothing is set.
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2C2C2C")));
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		// The platform title is turned off and replaced by the inflated flintactionbar layout,
		// whose own title text showTitle shows or hides; INVISIBLE keeps its space.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = LayoutInflater.from(this).inflate(R.layout.flintactionbar, null);
		TextView titleText = (TextView) customView.findViewById(R.id.title_text);
		titleText.setText(title);
		titleText.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
		View historyView = customView.findViewById(R.id.history_view);
		// historyVisibility, menuVisibility and badgeVisibility go straight to setVisibility, so
		// callers pass View.VISIBLE, View.INVISIBLE or View.GONE.
		historyView.setVisibility(historyVisibility);
		historyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new NavigationManager(FlintBaseActivity.this).forwardNavigation(null,
						NavigationManager.Navigation.TRANSACTION_HISTORY, false);
			}
		});
		final View menuView = customView.findViewById(R.id.settings_view);
		menuView.setVisibility(menuVisibility);
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh popup is built on every click with the current title, so the entry for
				// the screen being shown is left out; the offsets pass through Util.convertPxToDp
				// before showAsDropDown places it under the menu button.
				popupDisplay(title).showAsDropDown(v, Util.convertPxToDp(30, FlintBaseActivity.this),
						Util.convertPxToDp(-2, FlintBaseActivity.this));
			}
		});
		TextView badge = (TextView) customView.findViewById(R.id.order_count);
		badge.setVisibility(badgeVisibility);
		// The count is set even when the badge is hidden, so only badgeVisibility decides whether
		// it appears.
		badge.setText(String.valueOf(orderCount));
		// MATCH_PARENT in both directions lets the custom view fill the bar's area.
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The action bar's menu: settings and help; the entry of the screen it is shown on is hidden.
	 */
	public PopupWindow popupDisplay(String titleName) {
		// Final so that both click handlers can dismiss the popup before they navigate.
		final PopupWindow popupWindow = new PopupWindow(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.custommenuitem, null);
		View divider = layout.findViewById(R.id.menu_item_divider);
		TextView settingsView = (TextView) layout.findViewById(R.id.settings_text);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				new NavigationManager(FlintBaseActivity.this).forwardNavigation(null,
						NavigationManager.Navigation.SETTINGS, false);
			}
		});
		TextView helpView = (TextView) layout.findViewById(R.id.help_text);
		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				new SupportActivity.Builder().show(FlintBaseActivity.this);
			}
		});
		// The title is compared exactly, leading space included, so a caller must pass that same
		// text for the entry to be hidden; any other title shows both entries and the divider
		// between them.
		if (" Help".equals(titleName)) {
			helpView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else if (" Settings".equals(titleName)) {
			settingsView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		// Focusable so the popup takes focus and key events while shown; both sizes wrap the
		// inflated layout.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(layout);
		return popupWindow;
	}

	/** Header of the screens with their own title bar (layout header_bar). */
	public void setHeaderText(String text) {
		// Needs a layout that includes header_bar; without the view, findViewById returns null and
		// setText throws.
		TextView header = (TextView) findViewById(R.id.header_bar_text);
		header.setText(text);
	}

	public void setNavigationHeaderText(int textId) {
		// Resolves the string resource id, then hands the text to setHeaderText.
		setHeaderText(getString(textId));
	}

	public void setLeftButton(int visibility, String text) {
		Button left = (Button) findViewById(R.id.header_left_button);
		left.setVisibility(visibility);
		left.setText(text);
	}

	public void setRightButton(int visibility, String text, boolean enabled) {
		Button right = (Button) findViewById(R.id.header_right_button);
		right.setVisibility(visibility);
		right.setText(text);
		right.setEnabled(enabled);
	}

	public void setLeftButtonBackground(int resId) {
		findViewById(R.id.header_left_button).setBackgroundResource(resId);
	}

	public void setRightButtonBackground(int resId) {
		findViewById(R.id.header_right_button).setBackgroundResource(resId);
	}

	/**
	 * The focused view of the given activity supplies the window token; with nothing focused there
	 * is no token and the call is skipped.
	 */
	public void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** An alert with the title, the message and one button that closes it. */
	public void showAlert(String title, String message, int type, int theme, String buttonText, Activity activity) {
		// The title row is hidden for a null or empty title and the left button is always hidden,
		// leaving one button that only dismisses; type and theme go to CustomAlertDialog
		// unchanged.
		final CustomAlertDialog dialog = new CustomAlertDialog(activity, type, theme);
		dialog.setTitleVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(buttonText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showCustomAlert(String title, String message, Activity activity) {
		// Type 0, theme 0 and the OK label give the plain one-button alert.
		showAlert(title, message, 0, 0, getString(R.string.ok_text), activity);
	}

	public void showNetworkAlert(Activity activity) {
		showAlert(getString(R.string.check_network_connectivity_title),
				getString(R.string.check_network_connectivity_msg), 0, 0, getString(R.string.ok_text), activity);
	}

	/**
	 * An alert that offers to stay and try again, or to give up the sale in progress: back to the
	 * amount screen, or to the partner app that started it.
	 */
	public void showCancelTrasactionAlert(String title, String message, int type, int theme,
			String cancelText, final Activity activity) {
		// The OK button only dismisses and leaves the sale as it is; the button labelled
		// cancelText ends the sale.
		final CustomAlertDialog dialog = new CustomAlertDialog(activity, type, theme);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNegativeButton(getString(R.string.ok_text), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The partner name stored in preferences picks the route: when it equals the
				// partner_name_doforms string, the cancelled result goes back to the partner app;
				// for any other name the transaction data is cleared and the amount screen is
				// shown.
				if (new FlintPreferenceManager(activity).getPartnerName()
						.equals(getString(R.string.partner_name_doforms))) {
					cancelTransactionAndMoveTopPartnerApp();
				} else {
					Util.clearTransactionData(activity);
					new NavigationManager(activity).backwardNavigation(null, NavigationManager.Navigation.AMOUNT, true);
				}
			}
		});
		dialog.show();
	}

	public void showCancelAlerts(String title, String message, int type, int theme, String cancelText,
			Activity activity) {
		// Only delegates, so both names give the same alert.
		showCancelTrasactionAlert(title, message, type, theme, cancelText, activity);
	}

	/** Gives the partner app its "cancelled" result through PartnerLaunch. */
	public void cancelTransactionAndMoveTopPartnerApp() {
		// The sale's data is cleared before PartnerLaunch starts, so nothing of the cancelled sale
		// is left behind.
		Util.clearTransactionData(this);
		isGoingBackToPartnerApp = true;
		Intent intent = new Intent(this, PartnerLaunch.class);
		intent.putExtra("Result", "cancelled");
		// CLEAR_TOP with SINGLE_TOP reuses a PartnerLaunch already in the task and closes the
		// activities above it instead of stacking a new one; finish then removes this screen as
		// well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/** Email or call support. */
	public void showContactDialog() {
		final Dialog dialog = new Dialog(this);
		// No title bar, and touching outside closes the dialog without a choice.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.contact_support_custom_dialog);
		LinearLayout email = (LinearLayout) dialog.findViewById(R.id.mail_layout);
		LinearLayout phone = (LinearLayout) dialog.findViewById(R.id.phone_layout);
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the subject
				// string also serves as the chooser's title.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_help_support_mail_subject));
				startActivity(Intent.createChooser(intent, getString(R.string.settings_help_support_mail_subject)));
			}
		});
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openCustomerSupportCallView();
			}
		});
		dialog.show();
	}

	public void openCustomerSupportCallView() {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call, so no call permission is needed.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(SUPPORT_PHONE)));
	}

	public void openTellFriendEmailView() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the share chooser toward email apps; the body joins the
		// app name with Url.APPSTORE_LINK.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Take card payments on your phone");
		intent.putExtra(Intent.EXTRA_TEXT, "I take card payments with " + getString(R.string.app_name)
				+ ". Have a look: " + Url.APPSTORE_LINK);
		startActivity(Intent.createChooser(intent, "Tell a Friend"));
	}

	/** The attribution tracker used by the sale screens. */
	public void enableMobileAppTracking() {
		// Created at most once per activity; later calls keep the same tracker.
		if (mobileAppTracker == null) {
			mobileAppTracker = new MobileAppTracker();
		}
	}

	/** Task 37: refreshes the tax settings from the server. */
	public FlintApiService getFlintGlobalTaxInfo() {
		// Returns the task without running it; callers must call execute, as the event receiver
		// does.
		return new FlintApiService(getApplicationContext(), FlintApiService.TASK_GET_TAX_INFO, null);
	}

	/** Writes the sign-in to the credentials file that ServiceImpl reads back to sign in again. */
	public void saveCredentials(String email, String password, String role) throws IOException {
		// Stored as one string of email, password and role separated by single spaces, in the file
		// at Constant.FILE_PATH_CREDENTIAL; an IOException goes to the caller.
		Util.putSdcardData(new File(Constant.FILE_PATH_CREDENTIAL), email + " " + password + " " + role);
	}

	/** Scan settings of a first sign-in: automatic scan where the camera can focus. */
	public void setTheDefaultSettings() {
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		// Automatic scan mode only when Util.checkIfDeviceHasAutoFocus reports a focusing camera,
		// otherwise manual; the delay is stored as an int, stillness and vibration as strings.
		fm.setSelectedScanMode(getString(Util.checkIfDeviceHasAutoFocus(this) ? R.string.automatic : R.string.manual));
		fm.setStartUpDelay(2);
		fm.setStillnessDuration("1.0");
		fm.setVibrationTolerance("0.3");
	}

	public void intialPreferenceSettings() {
		// Same as setTheDefaultSettings.
		setTheDefaultSettings();
	}

	/** Forgets the signed-in user on this device. */
	public void clearPreviousLogin() {
		// The sign-in flag is cleared first, so onResume on later screens no longer registers for
		// events; then the credentials file, the database and the cached dashboard and client list
		// are cleared.
		new FlintPreferenceManager(this).setSignInFlag(false);
		Util.getSignoutFromSdCard();
		DBAdapter.getInstance().clearDb(this);
		Util.putDashboardInfo(null);
		Util.setClientList(null);
		Util.setClientListLoaded(false);
	}

	/**
	 * Signs out and opens the sign-in screen; with clearSettings the stored settings go too.
	 */
	public void signOut(boolean clearSettings) {
		// The event receiver calls this with false on staff_removed, so a removed staff member's
		// settings stay on the device.
		clearPreviousLogin();
		if (clearSettings) {
			new FlintPreferenceManager(this).clearTheSettings();
		}
		new NavigationManager(this).forwardNavigation(null, NavigationManager.Navigation.LOGIN, true);
	}

	/** Shows the saved business logo, if any. */
	public void setLogoImage(Context context, ImageView imageView) {
		File logo = Util.getDestinationFilePath(context);
		// Without a saved file the image view keeps whatever image it already shows.
		if (logo.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(logo.getPath()));
		}
	}

	public void takePhoto() {
		// With no output URI the camera returns only a small bitmap in the result's extras under
		// "data", which onActivityResult reads.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_CODE);
	}

	public void uploadLogo() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_PHOTO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, a missing intent or another request code stop here, leaving the logo
		// file untouched.
		if (resultCode != RESULT_OK || data == null
				|| (requestCode != TAKE_PHOTO_CODE && requestCode != CHOOSE_PHOTO_CODE)) {
			return;
		}
		Bitmap logo = null;
		try {
			if (requestCode == TAKE_PHOTO_CODE) {
				logo = (Bitmap) data.getExtras().get("data");
			} else {
				// A gallery pick returns a content URI that is opened through the content resolver
				// and decoded.
				InputStream in = getContentResolver().openInputStream(data.getData());
				logo = BitmapFactory.decodeStream(in);
				in.close();
			}
			// Both sources are written as PNG, which ignores the quality of 100, to the same file
			// that setLogoImage reads, replacing the earlier logo; finally closes the file even
			// when compress throws.
			FileOutputStream out = new FileOutputStream(Util.getDestinationFilePath(this));
			try {
				logo.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			FlintLog.e("Unable to read the logo " + e);
			return;
		}
		// The flag is set before the upload task starts, and the same bitmap is handed to the task
		// through execute.
		new FlintPreferenceManager(this).setLogoImageUpload(true);
		new FlintApiService(getApplicationContext(), FlintApiService.SET_USER_LOGO, null).execute(logo);
	}

	/** The merchant's events are fetched at most this often. */
	private static final long EVENT_POLLING_INTERVAL = 3 * 60 * 1000;

	/**
	 * Tracks whether onResume registered the receiver, since unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private boolean eventReceiverRegistered;

	/** Acts on the events that EventPollingService broadcasts. */
	private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Signs out without clearing settings and returns at once, so no other refresh from
			// the same broadcast runs after sign-out.
			if (intent.hasExtra("staff_removed")) {
				signOut(false);
				return;
			}
			// Each remaining extra is checked on its own, so one broadcast can start several
			// refreshes; two extras that map to one task start it once.
			if (intent.hasExtra("tax_rate_changed")) {
				getFlintGlobalTaxInfo().execute();
			}
			if (intent.hasExtra("item_list_changed")) {
				new FlintApiService(getApplicationContext(), FlintApiService.TASK_LOAD_PRESET_ITEMS, null).execute();
			}
			if (intent.hasExtra("account_type_changed") || intent.hasExtra("staff_permissions_changed")) {
				new FlintApiService(getApplicationContext(), FlintApiService.TASK_GET_ACCESS_CONFIGURATION, null).execute();
			}
			if (intent.hasExtra("profile_name_changed") || intent.hasExtra("dda_updated")) {
				new FlintApiService(getApplicationContext(), FlintApiService.TASK_LOAD_MERCHANT_INFO, null).execute();
			}
			if (intent.hasExtra("preference_changed")) {
				new FlintApiService(getApplicationContext(), FlintApiService.TASK_GET_MERCHANT_PREFERENCES, null).execute();
			}
			if (intent.hasExtra("first_online_order_placed")) {
				// Only a flag is stored for a first online order; no server call is made.
				new FlintPreferenceManager(getApplicationContext()).setFirstOnlineOrderStatus(true);
			}
		}
	};

	/** While signed in, listens for the merchant's events and polls for them now and then. */
	@Override
	protected void onResume() {
		super.onResume();
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		// Registration and polling happen only while the sign-in flag is set; the receiver listens
		// for the action named by the event_polling_data string.
		if (fm.getSignInFlag()) {
			registerReceiver(eventReceiver, new IntentFilter(getString(R.string.event_polling_data)));
			eventReceiverRegistered = true;
			// Polling starts only when more than EVENT_POLLING_INTERVAL has passed since the
			// stored time: a last poll 200000 ms ago exceeds 180000 and starts the service, one
			// 100000 ms ago does not.
			if (System.currentTimeMillis() - fm.getLastEventPollingInvokedTime() > EVENT_POLLING_INTERVAL) {
				startService(new Intent(this, EventPollingService.class));
			}
		}
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so events reach only the screen in front, and
		// the flag reset keeps a second onPause from unregistering twice.
		if (eventReceiverRegistered) {
			unregisterReceiver(eventReceiver);
			eventReceiverRegistered = false;
		}
		super.onPause();
	}
}
