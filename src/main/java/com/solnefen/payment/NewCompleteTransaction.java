/*
 * Sends a card, cash, check or invoice payment to the server, shows the outcome, then offers
 * receipts, a partner hand-off and rating prompts. onFlintCreate reads the payment mode from the
 * launching intent and calls submitTransaction or submitInvoiceTransaction. Each builds a
 * FlintApiService task whose listener fills the shared outcome views (loadingLay, resultLayout,
 * result_text, result_message, nextBtn) when the server answers; the invoice path chains a second
 * email task before invoiceSent shows success. nextButtonText must be copied right after nextBtn
 * is relabelled, because the Next-button listeners choose between dashboard, app-store rating
 * panel and setPartnerLaunchData by comparing it. Rating counters live in FlintPreferenceManager
 * and are checked against thresholds after each successful payment.
 */
package com.solnefen.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.client.Constants;
import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.partenerLaunch.PartnerLaunch;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.CustomAutoTextViewFontLight;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.InvoiceEntry;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.Response;
import com.solnefen.vo.TransactionResponse;
import com.flurry.android.FlurryAgent;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * <P>
 * This class completes card, cash, check and invoice payments by sending the transaction details to the server.
 * 
 * </P>
 */
public class NewCompleteTransaction extends FlintBaseActivity {

	/**
	 * Rotating spinner inside loadingLay; it stays visible from creation until a result branch
	 * hides loadingLay.
	 */
	private ImageView loadingImg;
	private LinearLayout loadingLay;
	/**
	 * resultLayout, result_text and result_message form the outcome panel that each success and
	 * failure branch fills in; the panel starts hidden.
	 */
	private RelativeLayout resultLayout;
	private TextView result_text;
	private TextView result_message;
	/**
	 * Icon for the payment kind: onFlintCreate picks it by mode but keeps it hidden, and the
	 * result branches reveal it or swap in the decline, alert or receipt-sent image.
	 */
	private ImageView transaction_cardImg;
	private FlintApiService flintApiServer;
	/**
	 * Latest server task started by this screen; each submit and receipt send replaces it, and
	 * onDestroy cancels whichever task it holds last.
	 */
	private FlintApiService flintApiService;
	/**
	 * Merchant record read from DBAdapter in onFlintCreate; it stays null if that read throws. Its
	 * external ID feeds the purchase tracking after a paid charge.
	 */
	private Merchant merchant;
	/**
	 * isRated and dontShowAgain are cached from preferences at creation. While both are false,
	 * successful payments count toward the app-store rating panel; once either is true,
	 * invoiceSent counts toward the star feedback panel instead.
	 */
	private boolean isRated;
	private boolean dontShowAgain;
	/**
	 * Threshold for the star feedback panel: invoiceSent opens it when the stored successful count
	 * plus one equals this value.
	 */
	private int getRatingOnCount;
	/**
	 * Threshold for the app-store rating panel: a success arms it when the stored submitted count
	 * plus one equals this value, e.g. a stored count of 4 against a threshold of 5.
	 */
	private int getAppStoreRatingCount;
	/**
	 * Star count picked in the feedback panel, 1 to 5; it is 0 before a pick and after submit or
	 * cancel.
	 */
	private int rating;
	/**
	 * Bottom action button inside linearlay; each outcome branch replaces its label and click
	 * listener together.
	 */
	private Button nextBtn;
	private LinearLayout linearlay;
	private LinearLayout ratingButtonLayout;
	/**
	 * ratingComposer, ratingFeedbackQuestion, ratingButtonLayout and ratingComposerLay are bound
	 * in setRatingFeedbackUI, so the star, cancel and submit handlers depend on that method having
	 * run first.
	 */
	private EditText ratingComposer;
	private TextView ratingFeedbackQuestion;
	/**
	 * Receiver registered in onFlintCreate for the "passed" broadcast and unregistered in
	 * onDestroy.
	 */
	private NewCompleteTransaction.LocalReceiver localReciever;
	/**
	 * Partner name from preferences, re-read in onResume. It is compared against
	 * partner_name_doforms throughout to choose a Done or Next Customer label and whether an
	 * auto-done timer is armed.
	 */
	private String parterName;
	private RelativeLayout ratingComposerLay;
	/**
	 * Most recent auto-done timer task; each schedule replaces it. The Next-button listeners and
	 * onDestroy cancel it so it does not fire after the screen has already handed off or closed.
	 */
	private TimerTask timertask;
	/**
	 * Copy of nextBtn's label, taken right after each relabel. The Next-button listeners branch by
	 * comparing it with done_text, next_customer and no_receipt, so a relabel without updating
	 * this copy makes a tap do the wrong thing or nothing.
	 */
	private String nextButtonText;
	private Button sendEmailBtn, sendSmsBtn;
	/**
	 * Armed when a success brings the submitted count to getAppStoreRatingCount.
	 * NextButtonSuccessClickListener then opens the rating panel once instead of the dashboard and
	 * clears the flag.
	 */
	private boolean enableAppStoreRating = false;
	/**
	 * Set by launchMarketApp before the user leaves for the store; onResume acts on it when the
	 * user comes back.
	 */
	private boolean showRatingToast = false;
	private String response = "";
	private boolean threatMatrixTaskComplete;
	private boolean skipedTHM = false;
	/**
	 * Key returned by the invoice submit task; it is passed to the email task unless the invoice
	 * is only being saved.
	 */
	private String InvoiceKey;
	/**
	 * Invoice total remembered at submit time; setPartnerLaunchData sends it as the Amount for
	 * invoices.
	 */
	private String invoiceAmount;
	/**
	 * True when the intent's save_mode extra asks to keep the invoice as a draft. The email step
	 * is then skipped and invoiceSent("Draft") runs.
	 */
	private boolean saveInvoice;
	/**
	 * One of card, cash, check or invoice, from the intent's payment_mode extra. Null or any other
	 * value shows the declined screen at once.
	 */
	private String paymentMode;
	/**
	 * Invoice entry from the intent's invoiceBasicData extra, passed as the argument of the
	 * invoice submit task.
	 */
	private InvoiceEntry invoiceBasicdata;
	/**
	 * Star views created in setRatingFeedbackUI and reset to empty after feedback is submitted.
	 */
	private ImageView starButton1, starButton2, starButton3, starButton4, starButton5;
	/**
	 * Flag from the intent for card payments: true reports the entry as Type and false as Scan in
	 * the payment analytics event.
	 */
	private boolean isPaymentType;
	/**
	 * True while a receipt field is being edited. The focus listener checks it so the icon slide
	 * does not replay when focus moves between the email and SMS fields.
	 */
	private boolean isEditing = false;

	/**
	 * Enables the send-email button only while the email field matches EMAIL_ADDRESS_PATTERN. It
	 * re-reads the field from the view rather than using the change arguments.
	 */
	private TextWatcher EmailTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			EditText emailEditText = (EditText) findViewById(R.id.email_receipt_editTxt);
			String emailText = emailEditText.getText().toString();
			if (isEmailValid(emailText)) {
				sendEmailBtn.setEnabled(true);
			} else {
				sendEmailBtn.setEnabled(false);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

	};

	/**
	 * Builds the screen, restores the rating state, reads the launching extras and starts the
	 * server call for the payment mode. Network availability is checked before each submit; when
	 * offline it shows the cancel-transaction alert and logs a user error instead, and the loading
	 * panel stays up behind the alert.
	 */
	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		FlintLog.d("***inside oncreate***");
		setContentView(R.layout.newtransaction_screen);
		FlintLog.d("flintStaging", "New transaction Completes started " + new Date().getTime());

		// The Mixpanel instance is prepared with the application context before the screen-viewed
		// event is sent.
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.transaction_status));
		FlintPreferenceManager fpm = new FlintPreferenceManager(NewCompleteTransaction.this);
		parterName = fpm.getPartnerName();
		getActionBar(false, true, " " + getResources().getString(R.string.transaction_status), 4, 4, 4, 0);
		DBAdapter dba = DBAdapter.getInstance();
		// A failed merchant read is only printed, which leaves merchant null.
		try {
			merchant = dba.getMerchantDetails(NewCompleteTransaction.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		localReciever = new LocalReceiver();
		// Listens for broadcasts with action "passed" and MIME type text/plain. LocalReceiver then
		// uses a stored flag to decide whether to submit the card payment or show the decline.
		registerReceiver(localReciever, IntentFilter.create("passed", "text/plain"));

		loadingImg = (ImageView) findViewById(R.id.loading_image);
		transaction_cardImg = (ImageView) findViewById(R.id.transactionTypeImg);
		// The type icon and the outcome panel start hidden, so only the loading spinner shows
		// until a result branch reveals them.
		transaction_cardImg.setVisibility(View.GONE);
		loadingLay = (LinearLayout) findViewById(R.id.loadingLay);
		resultLayout = (RelativeLayout) findViewById(R.id.result_lay);
		result_text = (TextView) findViewById(R.id.result_title);
		result_message = (TextView) findViewById(R.id.result_message);
		resultLayout.setVisibility(View.GONE);
		Animation animRotate = AnimationUtils.loadAnimation(NewCompleteTransaction.this, R.anim.rotate_indefinitely);
		loadingImg.setAnimation(animRotate);

		linearlay = (LinearLayout) findViewById(R.id.linearLay);
		nextBtn = (Button) findViewById(R.id.nxtBtn);
		linearlay.setVisibility(View.GONE);

		sendEmailBtn = (Button) findViewById(R.id.sendEmailBtn);
		// Both send buttons start disabled: email until the address matches the pattern, SMS until
		// addText reaches a full 14-character number.
		sendEmailBtn.setEnabled(false);

		sendSmsBtn = (Button) findViewById(R.id.sendSmsBtn);
		sendSmsBtn.setEnabled(false);
		enableMobileAppTracking();

		final CustomAutoTextViewFontLight emailEditText = (CustomAutoTextViewFontLight) findViewById(R.id.email_receipt_editTxt);
		emailEditText.addTextChangedListener(EmailTextWatcher);
		emailEditText.setOnFocusChangeListener(new SendReceiptFocusChangeListner());

		// When the soft keyboard closes, editing ends and the field stops being focusable; a tap
		// is then needed to make it focusable again (see the touch listener).
		emailEditText.setOnKeyboardListener(new CustomAutoTextViewFontLight.OnKeyboardListener() {

			@Override
			public void onKeyboardHide() {
				isEditing = false;
				emailEditText.setFocusable(false);

			}
		});

		// Pressing Done on the soft keyboard ends editing the same way. Returning false keeps the
		// default Done handling.
		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					isEditing = false;
					emailEditText.setFocusable(false);
				}
				return false;
			}
		});

		// A tap restores touch focusability, which the keyboard-hide and Done handlers removed
		// with setFocusable(false). Returning false lets the tap reach the field normally.
		emailEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emailEditText.setFocusableInTouchMode(true);

				return false;
			}
		});

		final EditText smsEditText = (EditText) findViewById(R.id.sms_receipt_editTxt);
		smsEditText.setOnFocusChangeListener(new SendReceiptFocusChangeListner());
		// The dot key of the custom numeric keyboard is disabled and blanked, so only digits can
		// be typed into the SMS number.
		setDotEnabilityInKeyboard(false);

		smsEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				smsEditText.setFocusableInTouchMode(true);

				return false;
			}
		});

		// A tap anywhere on the outcome panel ends editing and makes both receipt fields
		// unfocusable, the same as closing the keyboard.
		resultLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isEditing = false;
				emailEditText.setFocusable(false);
				smsEditText.setFocusable(false);

				return false;
			}
		});
		// Loads both rating thresholds and both flags; these cached fields drive the prompts after
		// a successful payment.
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		getRatingOnCount = fm.getFeedbackRatingCount();
		getAppStoreRatingCount = fm.getAppStoreRatingCount();
		FlintLog.d("flintStaging", "getAppStoreRatingCount :: " + getAppStoreRatingCount);
		isRated = fm.isRated();
		dontShowAgain = fm.dontShowAgain();
		// A rated or opted-out state lasts only for the version it was recorded in. When the
		// stored version code differs from the rated version code, both flags are cleared in
		// preferences and re-read, so the prompts return. E.g. rated at 41 and now 42 resets both;
		// rated at 42 and now 42 keeps them.
		if (isRated) {
			int ratedVersionCode = fm.getRatedVersionCode();
			int versionCode = fm.getVersionCode();
			FlintLog.d("flintStaging", "ratedVersionCode :: " + ratedVersionCode);
			FlintLog.d("flintStaging", "versionCode :: " + versionCode);
			if (versionCode != ratedVersionCode) {
				fm.setRated(false);
				fm.dontshowAgainStatus(false);
				isRated = fm.isRated();
				dontShowAgain = fm.dontShowAgain();
			}
		} else if (dontShowAgain) {
			int ratedVersionCode = fm.getRatedVersionCode();
			int versionCode = fm.getVersionCode();
			FlintLog.d("flintStaging", "ratedVersionCode :: " + ratedVersionCode);
			FlintLog.d("flintStaging", "versionCode :: " + versionCode);
			if (versionCode != ratedVersionCode) {
				fm.setRated(false);
				fm.dontshowAgainStatus(false);
				isRated = fm.isRated();
				dontShowAgain = fm.dontShowAgain();
			}
		}
		// Each extra is read only when present. A missing payment_mode leaves paymentMode null,
		// which falls through to the declined branch below.
		Bundle getBundle = getIntent().getExtras();

		if (getBundle != null && getBundle.containsKey("payment_mode")) {
			paymentMode = getBundle.getString("payment_mode");
		}

		if (getBundle != null && getBundle.containsKey("isPaymentModeType")) {
			isPaymentType = getBundle.getBoolean("isPaymentModeType");
		}

		if (getBundle != null && getBundle.containsKey("save_mode")) {
			saveInvoice = getBundle.getBoolean("save_mode", false);
		}

		if (getBundle != null && getBundle.containsKey("invoiceBasicData")) {
			invoiceBasicdata = (InvoiceEntry) getBundle.getSerializable("invoiceBasicData");
		}

		loadingLay.setVisibility(View.VISIBLE);
		// A card payment is submitted only when a network is available; the reply is handled by
		// the listener built in getFlintApiAsynctask.
		if (paymentMode != null && paymentMode.equals("card")) {
			transaction_cardImg.setImageResource(R.drawable.card_transaction);
			if (Util.isNetworkAvailable(getApplicationContext())) {
				submitTransaction();
			} else {
				showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.check_network_connectivity_msg), 1,
						1, getResources().getString(R.string.cancel_transaction_btn),
						NewCompleteTransaction.this);

				AndroidMixpanel.getInstance().triggerEventUserError(
						getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.transaction_status));
			}
		} else if (paymentMode != null && paymentMode.equals("cash")) {
			loadingLay.setVisibility(View.VISIBLE);
			transaction_cardImg.setImageResource(R.drawable.cash_transaction);
			if (Util.isNetworkAvailable(getApplicationContext())) {
				submitTransaction();
			} else {
				showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.check_network_connectivity_msg), 1,
						1, getResources().getString(R.string.cancel_transaction_btn),
						NewCompleteTransaction.this);

				AndroidMixpanel.getInstance().triggerEventUserError(
						getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.transaction_status));
			}
		} else if (paymentMode != null && paymentMode.equals("check")) {
			loadingLay.setVisibility(View.VISIBLE);
			transaction_cardImg.setImageResource(R.drawable.check_transaction);
			if (Util.isNetworkAvailable(getApplicationContext())) {
				submitTransaction();
			} else {
				showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.check_network_connectivity_msg), 1,
						1, getResources().getString(R.string.cancel_transaction_btn),
						NewCompleteTransaction.this);

				AndroidMixpanel.getInstance().triggerEventUserError(
						getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.transaction_status));
			}
		} else if (paymentMode != null && paymentMode.equals("invoice")) {

			// Invoices go through submitInvoiceTransaction instead. This branch uses the
			// loadingLay visibility already set above.
			transaction_cardImg.setImageResource(R.drawable.ico_receipt_sent);
			if (Util.isNetworkAvailable(getApplicationContext())) {
				submitInvoiceTransaction();
			} else {
				showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.check_network_connectivity_msg), 1,
						1, getResources().getString(R.string.cancel_transaction_btn),
						NewCompleteTransaction.this);

				AndroidMixpanel.getInstance().triggerEventUserError(
						getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.transaction_status));
			}

		}

		else {
			// Unknown or missing mode: no request is made, and the declined outcome is shown at
			// once with the failure listener.
			loadingLay.setVisibility(View.GONE);
			transaction_cardImg.setVisibility(View.VISIBLE);
			transaction_cardImg.setImageResource(R.drawable.decline);
			resultLayout.setVisibility(View.VISIBLE);
			linearlay.setVisibility(View.VISIBLE);

			if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
				nextBtn.setText(getResources().getString(R.string.done_text));
				nextBtn.setTextColor(getResources().getColor(R.color.white));
				nextBtn.setBackgroundResource(R.xml.blue_large);
			} else {
				nextBtn.setText(getString(R.string.next_customer));
				nextBtn.setTextColor(getResources().getColor(R.color.white));
				nextBtn.setBackgroundResource(R.xml.blue_large);
			}
			// The label copy is taken after relabelling because NextButtonFailureClickListener
			// compares it.
			nextButtonText = nextBtn.getText().toString();
			result_text.setVisibility(View.VISIBLE);
			result_message.setTextColor(getResources().getColor(R.color.settings_dark));
			result_text.setText(getString(R.string.transaction_declined_title));
			result_message.setText(getString(R.string.transaction_declined_msg));
			nextBtn.setOnClickListener(new NextButtonFailureClickListener());
		}

		// Outside staging builds the window is marked secure; the platform then blocks screenshots
		// and keeps the content off non-secure displays.
		if (!FlintApplication.isStagingBuild()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

	}

	/**
	 * Submits the invoice to the server.
	 */

	private void submitInvoiceTransaction() {
		// Reads the stored invoice to remember its total for the partner hand-off, then starts the
		// submit task with the invoice entry from the intent. If no invoice is stored,
		// invoiceAmount stays null.
		InvoiceTransaction it = new InvoiceTransaction();
		it = it.getObject(getApplicationContext());
		if (it != null) {
			invoiceAmount = it.getTotal();
			FlintLog.d("flintStaging60", "invoiceAmount :: " + invoiceAmount);
		}
		flintApiService = getFlintApiAsyncInvoice();
		flintApiService.execute(invoiceBasicdata);
	}

	/**
	 * This function perform task to submit transaction details to server for executing each mode of payments.
	 */

	private void submitTransaction() {
		// Loads the stored charge, starts the charge task on a ThreadPerTaskExecutor, then adjusts
		// the stored subtotal.
		ChargeTransaction chargetransaction = new ChargeTransaction();
		chargetransaction = chargetransaction.getObject(getApplicationContext());
		flintApiService = getFlintApiAsynctask();

		// executeOnExecutor runs the task on the given executor instead of the default one used by
		// execute.
		flintApiService.executeOnExecutor(new ThreadPerTaskExecutor());

		// When the stored subtotal parses to zero, the amount with its dollar sign removed becomes
		// the subtotal and is saved. E.g. subtotal "0" with amount "$12.50" stores subtotal
		// "12.50"; a null amount stores a null subtotal.
		if (chargetransaction != null && chargetransaction.getSubtotal() != null) {
			if ((Double.parseDouble(chargetransaction.getSubtotal()) == 0)) {
				FlintLog.d("flintStaging", "inside chargetransaction");
				String subtotal = chargetransaction.getAmount();

				if (subtotal != null && subtotal.contains("$")) {
					subtotal = subtotal.replace("$", "");
				}

				chargetransaction.setSubtotal(subtotal);
				chargetransaction.saveObject(chargetransaction, getApplicationContext());
				FlintLog.d("flintStaging", "suubbtotall=" + chargetransaction.getSubtotal());
			}
		}
	}

	/**
	 * This function creates the task that submits the invoice and handles the server response.
	 * 
	 * @return the invoice service task
	 */
	private FlintApiService getFlintApiAsyncInvoice() {
		// Builds the invoice submit task. Its listener either moves on to the email or draft step,
		// or fills the outcome panel with an invoice failure.
		FlintApiService flintTransactionService = new FlintApiService(getApplicationContext(),
				33, new FlintApiService.FlintAsyncTaskListener() {

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);

					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
							boolean isSuccess, Object result) {
						super.onTaskComplete(flintApiService, params, source, isSuccess, result);
						// On success the result is the invoice key as a string.
						if (isSuccess) {

							InvoiceKey = (String) result;
							FlintLog.d("invoiceKey=" + InvoiceKey);

							// A normal invoice is emailed using the key and reaches
							// invoiceSent("Sent") only if that second task succeeds. A draft skips
							// the email and goes straight to invoiceSent("Draft").
							if (!saveInvoice) {
								sendInvoiceEmailService().execute(InvoiceKey);

							} else {
								invoiceSent("Draft");
							}

						} else {
							FlintLog.d("flintStaging", "inside submit invoice else");
							// On failure the result is cast to Response. The panel is filled only
							// when the Response is non-null, while the timer and failure listener
							// below are set either way.
							Response response = (Response) result;
							if (response != null) {
								FlintLog.d("response=" + response.statusCode);
								AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
								loadingLay.setVisibility(View.GONE);
								transaction_cardImg.setVisibility(View.VISIBLE);
								transaction_cardImg.setImageResource(R.drawable.invoice_alert);
								resultLayout.setVisibility(View.VISIBLE);
								linearlay.setVisibility(View.VISIBLE);
								if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
									nextBtn.setText(getResources().getString(R.string.done_text));
									nextBtn.setTextColor(getResources().getColor(R.color.white));
									nextBtn.setBackgroundResource(R.xml.blue_large);
								} else {
									nextBtn.setText(getString(R.string.next_customer));
									nextBtn.setTextColor(getResources().getColor(R.color.white));
									nextBtn.setBackgroundResource(R.xml.blue_large);
								}
								nextButtonText = nextBtn.getText().toString();
								result_text.setVisibility(View.VISIBLE);
								result_message.setTextColor(getResources().getColor(R.color.settings_dark));

								// Status 1000 also raises the network alert; 1025 and 1026 show
								// the connection error; 611 uses invoice_declined_msg; any other
								// status is logged as an application error with the server's
								// message.
								if (response.statusCode == 1000) {
									FlintLog.d("flintStaging", "inside invoice 1000");
									result_text.setText(getString(R.string.invoice_declined_title));
									result_message.setText(getString(R.string.invoice_declined_msg1));
									AndroidMixpanel.getInstance().triggerEventUserError(
											getResources().getString(R.string.check_network_connectivity_title),
											getResources().getString(R.string.transaction_status));
									showCancelTrasactionAlert(getResources().getString(
											R.string.check_network_connectivity_title), getResources().getString(
											R.string.check_network_connectivity_msg), 1,
											1,
											getResources().getString(R.string.cancel_transaction_btn),
											NewCompleteTransaction.this);
								} else if (response.statusCode == 1025
										|| response.statusCode == 1026) {
									result_text.setText(getString(R.string.connection_error));
									result_message.setText(getString(R.string.connection_error_msg));
								} else if (response.statusCode == 611) {
									result_text.setText(getString(R.string.invoice_declined_title));
									result_message.setText(getString(R.string.invoice_declined_msg));
								} else {
									result_text.setText(getString(R.string.invoice_declined_title));
									result_message.setText(getString(R.string.invoice_declined_msg1));
									AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
											response.serverErrorMessage,
											getResources().getString(R.string.transaction_status));
								}

							}

							// For the partner_name_doforms partner with auto-done on, the failure
							// hand-off fires after the stored duration in seconds, e.g. 5 gives a
							// 5000 ms delay.
							if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
								FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
								boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
								if (partnerAutoDoneStatus) {
									long duration = 1000L * fm.getPartnerAutoDoneDuration();
									Timer timer = new Timer();
									timertask = new MytimerTask(NewCompleteTransaction.this, "failure");
									timer.schedule(timertask, duration);
								}
							}

							nextBtn.setOnClickListener(new NextButtonFailureClickListener());

						}

					}
				});
		return flintTransactionService;

	}

	/**
	 * Builds the charge task for card, cash and check. Its listener sorts the reply three ways: a
	 * successful reply with error code 0 and a result other than 102 is paid; a successful reply
	 * with result 102 or a nonzero error code is a decline; a failed task shows a network or
	 * generic decline.
	 */
	private FlintApiService getFlintApiAsynctask() {
		FlintApiService flintTransactionService = new FlintApiService(getApplicationContext(),
				10, new FlintApiService.FlintAsyncTaskListener() {

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);

					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
							boolean isSuccess, Object result) {

						// Card payments are tagged Type or Scan from isPaymentType for analytics;
						// other modes send N/A.
						String paymentTypeMode;
						if (paymentMode != null && paymentMode.equals("card")) {
							if (isPaymentType) {
								paymentTypeMode = "Type";
							} else {
								paymentTypeMode = "Scan";
							}

						} else {
							paymentTypeMode = "N/A";
						}

						super.onTaskComplete(flintApiService, params, source, isSuccess, result);
						if (isSuccess) {
							FlintLog.d("flintStaging", "After Response " + new Date().getTime());
							// The reply is kept in transactionResponse, where the receipt buttons
							// later read its card transaction key.
							transactionResponse = (TransactionResponse) result;
							FlintLog.d("flintStaging", "Error Code on response" + transactionResponse.getErrorCode());
							FlintLog.d("flintStaging", "Error String on response" + transactionResponse.getErrorString());
							FlintLog.d("flintStaging", "User Message on response" + transactionResponse.getUserMessage());
							FlintLog.d("flintStaging", "cardTransactionKey=" + transactionResponse.cardTransactionKey);
							FlintLog.d("flintStaging", "transactionId=" + transactionResponse.getTransactionId());
							FlintLog.d("flintStaging", "isCouponRedeemed ==" + transactionResponse.getIsCouponRedeemed());
							FlintPreferenceManager fm = new FlintPreferenceManager(NewCompleteTransaction.this);
							ChargeTransaction ct = new ChargeTransaction();
							ct = ct.getObject(getApplicationContext());
							// The stored amount is parsed and formatted with grouping and two
							// decimals: 1234.5 becomes "1,234.50", and 0.5 becomes ".50" because
							// the pattern has no required integer digit. A null amount leaves 0
							// and an empty string.
							String str = ct.getAmountDoubleValue();
							DecimalFormat formatter = new DecimalFormat("#,###.00");

							Double formattedvalue = 0d;
							String formattedAmount = "";
							if (str != null) {
								formattedvalue = Double.parseDouble(str);
								formattedAmount = formatter.format(formattedvalue);
							}
							// Missing error and result strings count as 0, so a reply with neither
							// is treated as paid.
							int errorCode = 0, result_code = 0;
							if (transactionResponse.getErrorCode() != null) {

								errorCode = Integer.parseInt(transactionResponse.getErrorCode());

							}

							if (transactionResponse.getResult() != null) {
								result_code = Integer.parseInt(transactionResponse.getResult());
							}

							String partnerName = null;
							if (errorCode == 0) {

								// Result 102 with no error code shows the server_error title and
								// the sign-in message, with the failure listener.
								if (result_code == 102) {

									String paymentStatus = "Failure";
									loadingLay.setVisibility(View.GONE);
									transaction_cardImg.setVisibility(View.VISIBLE);

									resultLayout.setVisibility(View.VISIBLE);
									result_text.setVisibility(View.VISIBLE);
									transaction_cardImg.setImageResource(R.drawable.decline);
									linearlay.setVisibility(View.VISIBLE);

									result_text.setText(getString(R.string.server_error));
									result_message.setTextColor(getResources().getColor(R.color.settings_dark));
									result_message.setText(getString(R.string.signInalertMessage));
									FlurryAgent.logEvent("TransactionDeclinedOrFailed");

									if (paymentMode != null && (paymentMode.equals("card"))) {
										AndroidMixpanel.getInstance().triggerEventPayment(paymentStatus,
												result_code, formattedvalue, paymentMode, Util.getCurrentDate(),
												paymentTypeMode);
									} else {
										AndroidMixpanel.getInstance().triggerEventPayment(paymentStatus,
												result_code, formattedvalue, paymentMode, Util.getCurrentDate(),
												paymentTypeMode);
									}

									// The partner tag is sent to Mixpanel when the stored partner
									// name matches partner_name_doforms, ignoring case; the same
									// check repeats in the other outcome branches.
									if (fm.getPartnerName() != null) {
										partnerName = fm.getPartnerName();

										if (partnerName
												.equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))) {
											AndroidMixpanel.getInstance().setThirdpartyAppData(
													getResources().getString(R.string.partner_name_doforms));
										}
									}

									if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
										nextBtn.setText(getResources().getString(R.string.done_text));
										nextBtn.setTextColor(getResources().getColor(R.color.white));
										nextBtn.setBackgroundResource(R.xml.blue_large);

										boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
										if (partnerAutoDoneStatus) {
											long duration = 1000L * fm.getPartnerAutoDoneDuration();
											Timer timer = new Timer();
											timertask = new MytimerTask(NewCompleteTransaction.this, "failure");
											timer.schedule(timertask, duration);
										}
									} else {
										nextBtn.setText(getResources().getString(R.string.next_customer));
										nextBtn.setTextColor(getResources().getColor(R.color.white));
										nextBtn.setBackgroundResource(R.xml.blue_large);
									}

									nextButtonText = nextBtn.getText().toString();
									nextBtn.setOnClickListener(new NextButtonFailureClickListener());

								} else {

									// Paid: analytics are logged first, then the result is either
									// handed straight back to the partner or shown in the
									// thank-you panel with receipt options.
									String paymentStatus = "Success";

									loadingLay.setVisibility(View.GONE);
									
									FlurryAgent.logEvent("TransactionCompletedSuccessfully");
									if (paymentMode != null && (paymentMode.equals("card"))) {
										AndroidMixpanel.getInstance().triggerEventPayment(paymentStatus, 0,
												formattedvalue, paymentMode, Util.getCurrentDate(), paymentTypeMode);
									} else {
										AndroidMixpanel.getInstance().triggerEventPayment(paymentStatus, 0,
												formattedvalue, paymentMode, Util.getCurrentDate(), paymentTypeMode);
									}

									if (fm.getPartnerName() != null) {
										partnerName = fm.getPartnerName();
										if (partnerName
												.equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))) {
											AndroidMixpanel.getInstance().setThirdpartyAppData(
													getResources().getString(R.string.partner_name_doforms));
										}
									}

									AndroidMixpanel.getInstance().setTransactionVolume(paymentMode,
											Util.getCurrentDate(), formattedvalue);

									FlurryAgent.onError("UncaughtException", "crash!" + System.currentTimeMillis(), "");

									/********** Start of nanigans code *******************/

									try {
										FlintLog.d("flintStaging", "amnt :: " + formattedvalue);
										// The purchase value is sent in whole cents. Rounding
										// instead of casting keeps a product that lands just below
										// an integer, such as 1233.9999…, at 1234 rather than
										// 1233.
										double centAmnt = formattedvalue * 100;
										int centAmntAsInt = (int) Math.round(centAmnt);
										FlintLog.d("flintStaging", "centAmntAsInt :: " + centAmntAsInt);
										NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.PURCHASE,
												getResources().getString(R.string.dau),
												new NanigansEventParameter(getResources().getString(R.string.user_id),
														merchant.externalID),
												new NanigansEventParameter(getResources().getString(R.string.value),
														centAmntAsInt));
										/********** End of nanigans code *******************/

										/********** Start of Mobile app Tracker code...... *******************/
										String externalId = merchant.getExternalID();
										FlintLog.d("flintStaging", "externalId :: " + externalId);
										// The merchant's external ID is the tracked user, and the
										// formatted amount is measured in USD for the trxsuccess
										// action.
										mobileAppTracker.setUserId(externalId);
										mobileAppTracker.measureAction("trxsuccess", formattedvalue.doubleValue(), "USD", externalId);

										/********** End of Mobile app Tracker code...... *******************/
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									// When the partner asks to skip the success screen, the result
									// is handed back at once and no panel is shown.
									if (fm.getPartnerSkipIfSuccessfulStatus()) {

										setPartnerLaunchData("success");

									} else {
										transaction_cardImg.setVisibility(View.VISIBLE);
										resultLayout.setVisibility(View.VISIBLE);
										result_text.setVisibility(View.VISIBLE);
										result_message.setVisibility(View.GONE);
										linearlay.setVisibility(View.VISIBLE);

										if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
											nextBtn.setText(getString(R.string.done_text));
											nextBtn.setTextColor(getResources().getColor(R.color.white));
											nextBtn.setBackgroundResource(R.xml.blue_large);

											boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
											if (partnerAutoDoneStatus) {
												long duration = 1000L * fm.getPartnerAutoDoneDuration();
												Timer timer = new Timer();
												timertask = new MytimerTask(NewCompleteTransaction.this, "success");
												timer.schedule(timertask, duration);
											}

											// If the partner has the email receipt button turned
											// off, the Done label is applied again and the button
											// is forced visible.
											if (!fm.getPartnerEmailReceiptButtonStatus()) {
												nextBtn.setText(getResources().getString(R.string.done_text));
												nextBtn.setTextColor(getResources().getColor(R.color.white));
												nextBtn.setBackgroundResource(R.xml.blue_large);
												nextBtn.setVisibility(View.VISIBLE);

											}

										} else {
											// Other merchants see a No Receipt label, so
											// NextButtonSuccessClickListener logs a None receipt
											// before leaving.
											nextBtn.setText(getString(R.string.no_receipt));

											int succesfultransactionCount = fm.getSubmittedTransactionCount();
											FlintLog.d("flintStaging", "isRated :: " + isRated);
											FlintLog.d("flintStaging", "dontShowAgain :: " + dontShowAgain);

											/*
											 * Will not show rating if app already rated or ask for don't show again
											 * check box selected
											 */

											if (!dontShowAgain && !isRated) {
												if (succesfultransactionCount + 1 == getAppStoreRatingCount) {
													enableAppStoreRating = true;
												} else {
													fm.setSubmittedTransactionCount(succesfultransactionCount + 1);
												}
											}
											FlintLog.d("flintStaging",
													"succesfultransaction count :: " + succesfultransactionCount);
										}
										nextButtonText = nextBtn.getText().toString();

										nextBtn.setOnClickListener(new NextButtonSuccessClickListener());
										// Shows the thank-you text followed by the dollar string
										// and formattedAmount, e.g. ending "$1,234.50"; the email
										// and SMS receipt sections open underneath.
										result_text.setText(getString(R.string.thank_you_paid_msg) + " "
												+ getString(R.string.dollar) + formattedAmount);
										LinearLayout emailLayout = (LinearLayout) findViewById(R.id.send_email_receipt_lay);
										emailLayout.setVisibility(View.VISIBLE);
										LinearLayout smsLayout = (LinearLayout) findViewById(R.id.send_sms_receipt_lay);
										smsLayout.setVisibility(View.VISIBLE);
										
									}

								}
								
							} else {

								// Nonzero error code: decline panel, analytics with that code, and
								// a message chosen by code below.
								String paymentStatus = "Failure";
								loadingLay.setVisibility(View.GONE);
								transaction_cardImg.setVisibility(View.VISIBLE);
								resultLayout.setVisibility(View.VISIBLE);
								result_text.setVisibility(View.VISIBLE);
								transaction_cardImg.setImageResource(R.drawable.decline);
								FlurryAgent.logEvent("TransactionDeclinedOrFailed");
								if (paymentMode != null && (paymentMode.equals("card"))) {
									AndroidMixpanel.getInstance().triggerEventPayment(paymentStatus, errorCode,
											formattedvalue, paymentMode, Util.getCurrentDate(), paymentTypeMode);
								} else {
									AndroidMixpanel.getInstance().triggerEventPayment(paymentStatus, errorCode,
											formattedvalue, paymentMode, Util.getCurrentDate(), paymentTypeMode);
								}

								if (fm.getPartnerName() != null) {
									partnerName = fm.getPartnerName();
									if (partnerName
											.equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))) {
										AndroidMixpanel.getInstance().setThirdpartyAppData(
												getResources().getString(R.string.partner_name_doforms));
									}
								}

								if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
									nextBtn.setText(getResources().getString(R.string.done_text));
									nextBtn.setTextColor(getResources().getColor(R.color.white));
									nextBtn.setBackgroundResource(R.xml.blue_large);

									boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
									if (partnerAutoDoneStatus) {
										long duration = 1000L * fm.getPartnerAutoDoneDuration();
										Timer timer = new Timer();
										timertask = new MytimerTask(NewCompleteTransaction.this, "failure");
										timer.schedule(timertask, duration);
									}
								} else {

									nextBtn.setBackgroundResource(R.xml.blue_large);
									nextBtn.setTextColor(getResources().getColor(R.color.white));
									nextBtn.setText(getResources().getString(R.string.next_customer));
								}
								linearlay.setVisibility(View.VISIBLE);
								nextButtonText = nextBtn.getText().toString();
								nextBtn.setOnClickListener(new NextButtonFailureClickListener());
								
								result_message.setTextColor(getResources().getColor(R.color.settings_dark));

								// Codes 35, 14, 25 and 138 show the server's own error string
								// under the declined title; 708 shows card_not_valid_msg; 691 uses
								// the card_network_unavailable title with the server string; any
								// other code gets the generic declined text.
								if (errorCode == 35) {
									result_text.setText(getString(R.string.transaction_declined_title));
									result_message.setText(transactionResponse.getErrorString());
								} else if (errorCode == 14) {
									result_text.setText(getString(R.string.transaction_declined_title));
									result_message.setText(transactionResponse.getErrorString());
								} else if (errorCode == 25 || errorCode == 138) {
									result_text.setText(getString(R.string.transaction_declined_title));
									result_message.setText(transactionResponse.getErrorString());
								} else if (errorCode == 708) {
									result_text.setText(getString(R.string.transaction_declined_title));
									result_message.setText(getString(R.string.card_not_valid_msg));
								} else if (errorCode == 691) {
									result_text.setText(getString(R.string.card_network_unavailable));
									result_message.setText(transactionResponse.getErrorString());
								} else {
									result_text.setText(getString(R.string.transaction_declined_title));
									result_message.setText(getString(R.string.transaction_declined_msg));
								}
							}

						} else {
							
							// The task itself failed, and the result is read as a Response. Status
							// 1000 opens the network alert and logs a user error, other statuses
							// log an application error, and a null Response logs nothing.
							Response response = (Response) result;
							if (response != null) {
								if (response.statusCode == 1000) {
									FlintLog.d("flintStaging", "inside response error");
									showCancelTrasactionAlert(getResources().getString(
											R.string.check_network_connectivity_title), getResources().getString(
											R.string.check_network_connectivity_msg), 1,
											1,
											getResources().getString(R.string.cancel_transaction_btn),
											NewCompleteTransaction.this);
									AndroidMixpanel.getInstance().triggerEventUserError(response.serverErrorMessage,
											getResources().getString(R.string.transaction_status));
								} else {
									AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
											response.serverErrorMessage,
											getResources().getString(R.string.transaction_status));
								}
							}
							loadingLay.setVisibility(View.GONE);
							transaction_cardImg.setVisibility(View.VISIBLE);
							transaction_cardImg.setImageResource(R.drawable.decline);
							resultLayout.setVisibility(View.VISIBLE);
							linearlay.setVisibility(View.VISIBLE);

							if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
								nextBtn.setTextColor(getResources().getColor(R.color.white));
								nextBtn.setText(getResources().getString(R.string.done_text));
								nextBtn.setBackgroundResource(R.xml.blue_large);
								FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
								boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
								if (partnerAutoDoneStatus) {
									long duration = 1000L * fm.getPartnerAutoDoneDuration();
									Timer timer = new Timer();
									timertask = new MytimerTask(NewCompleteTransaction.this, "failure");
									timer.schedule(timertask, duration);
								}
							} else {
								nextBtn.setTextColor(getResources().getColor(R.color.white));
								nextBtn.setBackgroundResource(R.xml.blue_large);
								nextBtn.setText(getString(R.string.next_customer));
							}
							nextButtonText = nextBtn.getText().toString();
							nextBtn.setOnClickListener(new NextButtonFailureClickListener());
							result_text.setVisibility(View.VISIBLE);
							result_message.setTextColor(getResources().getColor(R.color.settings_dark));
							// Statuses 1025 and 1026 switch the title to connection_error; any
							// other status, including a null Response, shows the generic decline.
							if (response != null
									&& (response.statusCode == 1025 || response.statusCode == 1026)) {
								result_text.setText(getString(R.string.connection_error));
								result_message.setText(getString(R.string.connection_error_msg));
							} else {
								result_text.setText(getString(R.string.transaction_declined_title));
								result_message.setText(getString(R.string.transaction_declined_msg));
							}
						}
						FlintLog.d("flintStaging", "After Response " + new Date().getTime());
					}
				});
		return flintTransactionService;

	}

	/**
	 * Back sets the dashboard flag and closes with the forward transition, the same exit as
	 * getDashboardInfo except that the cached dashboard data and current client are left in place.
	 */
	@Override
	public void onBackPressed() {
		FlintApplication.gotoDashboard = true;
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);

	}

	/**
	 * Re-reads the partner name and updates the mobile app tracking session each time the screen
	 * resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		parterName = fm.getPartnerName();
		mobileAppTracker.setReferralSources(this);
		mobileAppTracker.measureSession();

		// Non-partner merchants get suggestions from saved consumer contacts in the email field; a
		// failed read leaves the list empty.
		if (!parterName.equals(getResources().getString(R.string.partner_name_doforms))) {

			AutoCompleteTextView emailEditText = (AutoCompleteTextView) findViewById(R.id.email_receipt_editTxt);
			// Suggestions appear after one typed character, and the drop-down below spans the full
			// display width.
			emailEditText.setThreshold(1);

			List<String> consumerContact = new ArrayList<String>();
			DBAdapter dba = DBAdapter.getInstance();
			try {

				consumerContact = dba.getAllConsumerContacts(getApplicationContext());

			} catch (Exception e) {

				e.printStackTrace();
			}

			emailEditText.setDropDownWidth(getWindowManager().getDefaultDisplay().getWidth());

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_drop_down, R.id.autoCompleteItem,
					consumerContact);

			emailEditText.setAdapter(adapter);

		}

		// After a store rating, the partner sees a centred thank-you toast; other merchants are
		// taken to the dashboard after 500 ms, which finishes this screen and clears the flag.
		if (showRatingToast) {
			if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
				Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.thank_you_rating_us),
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						FlintLog.d("flintStaging", "inside show rating toast");
						Bundle bundle = new Bundle();
						bundle.putBoolean(getResources().getString(R.string.rating_status), true);
						getDashboardInfo();
						showRatingToast = false;
					}
				}, 500);
			}
		}

	}

	/**
	 * This function sends receipt to particular sms number by hitting server with the required data. Consumer should
	 * click on the send button to send the receipt.
	 * 
	 * @param view
	 */
	public void onSendSmsBtnClick(View view) {
		// Sends the typed number as digits only, e.g. "(555) 123-4567" becomes "5551234567",
		// together with the card transaction key from the last charge reply. When offline, the
		// failure dialog opens instead of a task.
		hideKeyBoard(view);
		EditText smsEditText = (EditText) findViewById(R.id.sms_receipt_editTxt);
		String phoneNumber = smsEditText.getText().toString();
		String regex = "[^0-9]";
		phoneNumber = phoneNumber.replaceAll(regex, "");
		String cardTransactionKey = transactionResponse.getCardTransactionKey();
		flurryRequestInviteTrack();
		if (Util.isNetworkAvailable(getApplicationContext())) {
			flintApiService = sendFlintEmailService(false);
			flintApiService.execute(false, phoneNumber, cardTransactionKey);
		} else {
			showSendReceiptFailDialog("Send Receipt Failed", "There was a problem resending this receipt",
					1, 1, "Ok", NewCompleteTransaction.this);
		}
	}

	/**
	 * This function sends receipt to particular email address by hitting server with the required data. Consumer should
	 * click on the send email button to send the receipt.
	 * 
	 * @param view
	 */
	public void onSendEmailBtnClick(View view) {
		// Sends the receipt to the typed address with the same card transaction key. The task is
		// built with isEmail true, so its completion handler reports Email and reads the email
		// field.
		hideKeyBoard(view);
		EditText emailEditText = (EditText) findViewById(R.id.email_receipt_editTxt);
		String email = emailEditText.getText().toString();
		String cardTransactionKey = transactionResponse.getCardTransactionKey();
		flurryRequestInviteTrack();
		if (Util.isNetworkAvailable(getApplicationContext())) {
			flintApiService = sendFlintEmailService(true);
			flintApiService.execute(true, email, cardTransactionKey);
		} else {
			showSendReceiptFailDialog("Send Receipt Failed", "There was a problem resending this receipt",
					1, 1, "Ok", NewCompleteTransaction.this);
		}
	}

	/*
	 * Hides the soft keyboard of the given view's window.
	 */
	private void hideKeyBoard(View v) {

		// Hides the soft keyboard attached to the given view's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	/**
	 * Shows a single-button alert; pressing the button opens the cancel-transaction alert and
	 * dismisses this dialog.
	 */
	private void showSendReceiptFailDialog(String title, String message, int titleVisiblity, int messageVisibility,
			String okMess, Activity context) {

		final CustomAlertDialog dialog = new CustomAlertDialog(context, 0, android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(titleVisiblity);
		dialog.setCommonTextColor();
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setLeftButtonVisibility(View.GONE);
		dialog.setPositiveButton(okMess, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
						getResources().getString(R.string.check_network_connectivity_msg), 1,
						1, getResources().getString(R.string.cancel_transaction_btn),
						NewCompleteTransaction.this);
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Slides the outcome content up, then after 500 ms removes its centring rule and hides the
	 * icon row.
	 */
	private void hideTransactionTypeImg() {
		final RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.result_lay_inner);
		Animation animation = AnimationUtils.loadAnimation(NewCompleteTransaction.this, R.anim.trans_status_slide_up);

		resultLayout.startAnimation(animation);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				LinearLayout imageLayout = (LinearLayout) findViewById(R.id.result_lay_1);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultLayout.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				resultLayout.setLayoutParams(layoutParams);

				imageLayout.setVisibility(View.GONE);
			}
		}, 500);

	}

	/**
	 * Reverses hideTransactionTypeImg at once: the content is centred again and the icon row
	 * shown, with the slide-down animation only when asked.
	 */
	private void showTransactionTypeImg(boolean hasAnimation) {

		final RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.result_lay_inner);

		if (hasAnimation) {

			Animation animation = AnimationUtils.loadAnimation(NewCompleteTransaction.this,
					R.anim.trans_status_slide_down);

			resultLayout.startAnimation(animation);
		}

		LinearLayout imageLayout = (LinearLayout) findViewById(R.id.result_lay_1);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultLayout.getLayoutParams();
		// -1 is RelativeLayout.TRUE, which turns centring back on; hideTransactionTypeImg passes 0
		// to remove the rule.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		resultLayout.setLayoutParams(layoutParams);

		imageLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates and shows the keyboard only when it is not already visible, so repeated focus
	 * events don't replay the slide.
	 */
	private void showNumericKeyBoard(boolean isAnimate) {
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.phone_keyboard_layout);
		Animation animation = AnimationUtils.loadAnimation(NewCompleteTransaction.this, R.anim.keyboard_up);

		if (keyboardLayout.getVisibility() != View.VISIBLE) {
			if (isAnimate) {
				keyboardLayout.startAnimation(animation);
			}
			keyboardLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Always hides the custom keyboard, with the slide-down animation only when asked.
	 */
	private void hideNumericKeyBoard(boolean isAnimate) {
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.phone_keyboard_layout);
		if (isAnimate) {
			Animation animation = AnimationUtils.loadAnimation(NewCompleteTransaction.this, R.anim.keyboard_down);
			keyboardLayout.startAnimation(animation);
		}
		keyboardLayout.setVisibility(View.GONE);
	}

	/**
	 * Enabled shows "." on key10; disabled blanks it, and a disabled button receives no clicks.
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
	 * Appends a digit while the text is under 14 characters and adds the mask at set lengths. The
	 * first digit "5" becomes "(5"; the third gives "(555" and then "(555) "; the sixth gives
	 * "(555) 123" and then "(555) 123-"; the tenth reaches 14 characters, "(555) 123-4567", and
	 * enables send. Further keys are ignored.
	 */
	private void addText(String key) {
		EditText smsEditText = (EditText) findViewById(R.id.sms_receipt_editTxt);
		String phoneNumber = smsEditText.getText().toString();
		if (phoneNumber.length() < 14) {

			phoneNumber = phoneNumber + key;
		}
		if (phoneNumber.length() == 1) {
			phoneNumber = "(" + phoneNumber;
		} else if (phoneNumber.length() == 4) {
			phoneNumber = phoneNumber + ") ";
		} else if (phoneNumber.length() == 9) {
			phoneNumber = phoneNumber + "-";
		} else if (phoneNumber.length() == 14) {
			sendSmsBtn.setEnabled(true);
			smsEditText.setSelection(phoneNumber.length() - 1);
		}

		smsEditText.setText(phoneNumber);

		// The cursor moves to the end only when the view holds the whole string, so setSelection
		// never goes past the text.
		if (smsEditText.getText().toString().length() == phoneNumber.length()) {
			smsEditText.setSelection(phoneNumber.length());
		}
	}

	/**
	 * Deletes from the end and takes the mask with the digit before it. A trimmed "(555)" (from
	 * "(555) ") becomes "(55", and "(555) 123-" becomes "(555) 12"; other lengths lose one
	 * character. Any result under 14 characters disables send, and an empty field is left alone.
	 */
	private void removeText() {
		EditText smsEditText = (EditText) findViewById(R.id.sms_receipt_editTxt);
		String phoneNumber = smsEditText.getText().toString().trim();

		if (phoneNumber.length() > 0) {
			if (phoneNumber.length() == 5) {
				phoneNumber = phoneNumber.substring(0, 3);
			} else if (phoneNumber.length() == 10) {
				phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 2);
			} else {
				phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
			}
			smsEditText.setText(phoneNumber);
			smsEditText.setSelection(phoneNumber.length());
			if (phoneNumber.length() < 14) {

				sendSmsBtn.setEnabled(false);
			}
		}

	}

	/**
	 * Handles the keys of the on-screen numeric keyboard.
	 * 
	 * @param view
	 */
	public void keyClickListner(View view) {
		// Maps the custom keyboard's key IDs to characters: key1 to key9 are digits 1 to 9, key11
		// is 0, key10 the dot, and key12 backspace.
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
	 * Builds the task that emails a submitted invoice by its key; success finishes through
	 * invoiceSent("Sent"), and failure fills the decline panel.
	 */
	private FlintApiService sendInvoiceEmailService() {
		FlintApiService flintInvoiceEmailService = new FlintApiService(getApplicationContext(),
				35, new FlintApiService.FlintAsyncTaskListener() {
					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
							boolean isSuccess, Object result) {
						if (isSuccess) {
							invoiceSent("Sent");

						} else {
							Response response = (Response) result;
							if (response != null) {
								loadingLay.setVisibility(View.GONE);
								transaction_cardImg.setVisibility(View.VISIBLE);
								transaction_cardImg.setImageResource(R.drawable.decline);
								resultLayout.setVisibility(View.VISIBLE);
								linearlay.setVisibility(View.VISIBLE);
								if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
									nextBtn.setText(getResources().getString(R.string.done_text));
									nextBtn.setBackgroundResource(R.xml.blue_large);
									nextBtn.setTextColor(getResources().getColor(R.color.white));
								}

								else {
									nextBtn.setTextColor(getResources().getColor(R.color.white));
									nextBtn.setBackgroundResource(R.xml.blue_large);
									nextBtn.setText(getString(R.string.next_customer));
								}

								nextButtonText = nextBtn.getText().toString();
								result_text.setVisibility(View.VISIBLE);
								result_message.setTextColor(getResources().getColor(R.color.settings_dark));
								// Status 610 and unknown statuses show invoice_declined_msg1; 1025
								// and 1026 show the connection error; 1000 also opens the network
								// alert.
								if (response.statusCode == 610) {
									result_text.setText(getString(R.string.invoice_declined_title));
									result_message.setText(getString(R.string.invoice_declined_msg1));
								} else if (response.statusCode == 1025
										|| response.statusCode == 1026) {
									result_text.setText(getString(R.string.connection_error));
									result_message.setText(getString(R.string.connection_error_msg));

								} else if (response.statusCode == 1000) {
									result_text.setText(getString(R.string.invoice_declined_title));
									result_message.setText(getString(R.string.invoice_declined_msg1));
									showCancelTrasactionAlert(getResources().getString(
											R.string.check_network_connectivity_title), getResources().getString(
											R.string.check_network_connectivity_msg), 1,
											1,
											getResources().getString(R.string.cancel_transaction_btn),
											NewCompleteTransaction.this);
								} else {
									result_text.setText(getString(R.string.invoice_declined_title));
									result_message.setText(getString(R.string.invoice_declined_msg1));
								}
							}
							nextBtn.setOnClickListener(new NextButtonFailureClickListener());
							if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
								FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
								boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
								if (partnerAutoDoneStatus) {
									long duration = 1000L * fm.getPartnerAutoDoneDuration();
									Timer timer = new Timer();
									timertask = new MytimerTask(NewCompleteTransaction.this, "failure");
									timer.schedule(timertask, duration);
								}
							}
						}
					}
				});

		return flintInvoiceEmailService;
	}

	/**
	 * Completes an invoice: logs invoice analytics with the stored total, then either hands
	 * straight back to the partner or shows the sent or saved panel. mode is "Sent" or "Draft" and
	 * only changes the title.
	 */
	private void invoiceSent(String mode) {
		loadingLay.setVisibility(View.GONE);
		InvoiceTransaction invoiceTrnsaction = new InvoiceTransaction();
		// The total for analytics is read from the invoice stored on the device.
		String str = invoiceTrnsaction.getObject(getApplicationContext()).getTotal();
		AndroidMixpanel.getInstance().setNumberofInvoices(1);
		AndroidMixpanel.getInstance().triggerEventSendInvoice(str);
		final FlintPreferenceManager fm = new FlintPreferenceManager(this);
		if (fm.getPartnerName() != null) {
			if (fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))) {
				AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
			}
		}
		fm.getInvoiceNumber();

		DBAdapter dba = DBAdapter.getInstance();
		try {
			dba.getMerchantDetails(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		FlintPreferenceManager fpm = new FlintPreferenceManager(getApplicationContext());
		boolean partnerSkipIfSuccessfulStatus = fpm.getPartnerSkipIfSuccessfulStatus();
		if (partnerSkipIfSuccessfulStatus) {
			setPartnerLaunchData("success");
		} else {
			transaction_cardImg.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.VISIBLE);
			linearlay.setVisibility(View.VISIBLE);

			result_text.setVisibility(View.VISIBLE);
			result_text.setTextColor(getResources().getColor(R.color.payementcard));
			result_text.setText(getResources().getString(R.string.invoice_thank_you_paid_title));

			if (mode.equals("Draft")) {
				result_text.setText(getResources().getString(R.string.invoice_saved_title));
			}
			result_message.setVisibility(View.GONE);

			if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
				nextBtn.setText(getResources().getString(R.string.done_text));
				nextBtn.setTextColor(getResources().getColor(R.color.white));
				nextBtn.setBackgroundResource(R.xml.blue_large);

				boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
				if (partnerAutoDoneStatus) {
					long duration = 1000L * fm.getPartnerAutoDoneDuration();
					Timer timer = new Timer();
					timertask = new MytimerTask(NewCompleteTransaction.this, "success");
					timer.schedule(timertask, duration);
				}
			} else {
				nextBtn.setBackgroundResource(R.xml.blue_large);
				nextBtn.setTextColor(getResources().getColor(R.color.white));
				nextBtn.setText(getResources().getString(R.string.next_customer));

				// Same app-store count rule as a paid charge: e.g. stored 4 with threshold 5 arms
				// the panel, while stored 2 is raised to 3.
				int succesfultransactionCount = fm.getSubmittedTransactionCount();
				FlintLog.d("flintStaging", "succesfultransaction count :: " + succesfultransactionCount);
				FlintLog.d("flintStaging", "isRated :: " + isRated);
				if (!dontShowAgain && !isRated) {
					if (succesfultransactionCount + 1 == getAppStoreRatingCount) {
						enableAppStoreRating = true;
					} else {
						fm.setSubmittedTransactionCount(succesfultransactionCount + 1);
					}
				}
			}

			nextButtonText = nextBtn.getText().toString();

			nextBtn.setOnClickListener(new NextButtonSuccessClickListener());

			// checking for next invocation for feedback rating
			if (!parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
				if (isRated || dontShowAgain) {
					final int transactionCount = fm.getSuccessfulTransactionCount();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (transactionCount + 1 == getRatingOnCount) {

								setRatingFeedbackUI();
								fm.setSuccessfulTransactionCount(0);
							} else {
								fm.setSuccessfulTransactionCount(transactionCount + 1);
							}
						}
					}, 1000);

				}
			}
		}
	}

	/**
	 * This function access the server to send receipt to the consumer.
	 * 
	 * @return the receipt service task
	 */
	private FlintApiService sendFlintEmailService(final boolean isEmail) {
		// Builds the receipt task used for both email and SMS. isEmail, captured when the task is
		// built, picks the field and analytics label used on completion; the task is executed with
		// isEmail, the address and the card transaction key.
		FlintApiService flintEmailService = new FlintApiService(getApplicationContext(),
				28, new FlintApiService.FlintAsyncTaskListener() {

					// Blocking "Sending..." dialog shown from task begin to completion; it is held
					// in the listener, so each task has its own.
					ProgressDialog progressDialog;

					@Override
					public void onTaskBegin(int source) {
						super.onTaskBegin(source);
						progressDialog = ProgressDialog.show(NewCompleteTransaction.this, "", "Sending...");
					}

					@Override
					public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source,
							boolean isSuccess, Object result) {
						super.onTaskComplete(flintApiService, params, source, isSuccess, result);
						progressDialog.dismiss();
						getActionBar(false, true, " " + getResources().getString(R.string.transaction_status), 4, 4, 4,
								0);
						// Success swaps the icon and message for the chosen channel, hides both
						// receipt input sections, restores the icon row and relabels the button
						// with the success listener.
						if (isSuccess) {
							if (isEmail) {
								AndroidMixpanel.getInstance().triggerEventSendReceipt("Email");
								transaction_cardImg.setImageResource(R.drawable.ico_receipt_sent);
								EditText emailEditText = (EditText) findViewById(R.id.email_receipt_editTxt);
								String email = emailEditText.getText().toString();
								result_message.setText(getString(R.string.receipt_sent_to) + " " + email);
							} else {
								AndroidMixpanel.getInstance().triggerEventSendReceipt("SMS");
								transaction_cardImg.setImageResource(R.drawable.ic_message_big);
								EditText smsEditText = (EditText) findViewById(R.id.sms_receipt_editTxt);
								String phoneNumber = smsEditText.getText().toString();
								result_message.setText(getString(R.string.receipt_sent_to) + " " + phoneNumber);
							}

							result_text.setText(getString(R.string.receipt_sent));
							result_message.setVisibility(View.VISIBLE);
							RelativeLayout relativeLay = (RelativeLayout) findViewById(R.id.relay);
							relativeLay.setVisibility(View.VISIBLE);
							LinearLayout emailLayout = (LinearLayout) findViewById(R.id.send_email_receipt_lay);
							emailLayout.setVisibility(View.GONE);
							LinearLayout smsLayout = (LinearLayout) findViewById(R.id.send_sms_receipt_lay);
							smsLayout.setVisibility(View.GONE);
							showTransactionTypeImg(false);
							if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
								nextBtn.setText(getResources().getString(R.string.done_text));
								nextBtn.setTextColor(getResources().getColor(R.color.white));
								nextBtn.setBackgroundResource(R.xml.blue_large);

								FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
								boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
								if (partnerAutoDoneStatus) {
									long duration = 1000L * fm.getPartnerAutoDoneDuration();
									Timer timer = new Timer();
									timertask = new MytimerTask(NewCompleteTransaction.this, "success");
									timer.schedule(timertask, duration);
								}
							} else {

								nextBtn.setBackgroundResource(R.xml.blue_large);
								nextBtn.setTextColor(getResources().getColor(R.color.white));
								nextBtn.setText(getResources().getString(R.string.next_customer));
							}
							linearlay.setVisibility(View.VISIBLE);
							nextButtonText = nextBtn.getText().toString();

							nextBtn.setOnClickListener(new NextButtonSuccessClickListener());

						} else {
							
							Response response = (Response) result;
							// Status 1000 only shows the send-failed alert and logs a user error,
							// leaving the current panel as it is. Other failures show the decline
							// panel and, when a Response exists, log an application error.
							if (response != null && response.statusCode == 1000) {
								showCancelTrasactionAlert("Send Receipt Failed",
										"There was a problem resending this receipt", 1,
										1, "Ok", NewCompleteTransaction.this);

								AndroidMixpanel.getInstance().triggerEventUserError(response.serverErrorMessage,
										getResources().getString(R.string.transaction_status));
							} else {
								transaction_cardImg.setImageResource(R.drawable.decline);
								result_text.setText("Send Receipt Failed");
								result_message.setTextColor(getResources().getColor(R.color.settings_dark));
								result_message.setText("There was a problem resending \n this receipt.");
								RelativeLayout relativeLay = (RelativeLayout) findViewById(R.id.relay);
								relativeLay.setVisibility(View.VISIBLE);
								if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
									nextBtn.setText(getResources().getString(R.string.done_text));
									nextBtn.setBackgroundResource(R.xml.blue_large);
									nextBtn.setTextColor(getResources().getColor(R.color.white));

									FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
									boolean partnerAutoDoneStatus = fm.getPartnerAutoDoneStatus();
									if (partnerAutoDoneStatus) {
										long duration = 1000L * fm.getPartnerAutoDoneDuration();
										Timer timer = new Timer();
										timertask = new MytimerTask(NewCompleteTransaction.this, "failure");
										timer.schedule(timertask, duration);
									}
								} else {

									nextBtn.setBackgroundResource(R.xml.blue_large);
									nextBtn.setText(getString(R.string.next_customer));
									nextBtn.setTextColor(getResources().getColor(R.color.white));
								}
								nextButtonText = nextBtn.getText().toString();
								nextBtn.setOnClickListener(new NextButtonFailureClickListener());

								if (response != null) {
									AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
											response.serverErrorMessage,
											getResources().getString(R.string.transaction_status));
								}
							}
						}
					}
				});
		return flintEmailService;
	}

	/**
	 * Replaces the transaction panel with the app-store rating panel sliding up. The message
	 * switches to the second variant once launchMarketApp has recorded a first rating.
	 */
	private void showAppStoreRatingView() {
		getActionBar().hide();
		RelativeLayout trsStatusLay = (RelativeLayout) findViewById(R.id.transaction_statusLay);
		RelativeLayout appStoreRatingView = (RelativeLayout) findViewById(R.id.app_store_rating_layout);
		TextView ratingMsgTxt = (TextView) findViewById(R.id.rating_message);
		Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		trsStatusLay.setVisibility(View.GONE);
		appStoreRatingView.startAnimation(bottomUp);
		appStoreRatingView.setVisibility(View.VISIBLE);
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		FlintLog.d("flintStaging", "fm.getFirstRatingStatus :: " + fm.getFirstRatingStatus());
		if (fm.getFirstRatingStatus()) {
			ratingMsgTxt.setText(getResources().getString(R.string.app_store_rating_msg2));
		} else {
			ratingMsgTxt.setText(getResources().getString(R.string.app_store_rating_msg1));
		}
	}

	/**
	 * Closing the panel counts as ask-me-later: the threshold goes up by 10 and the submitted
	 * count by one. E.g. threshold 5 and count 4 become 15 and 5, so the panel is armed again on
	 * the tenth successful payment after this.
	 */
	public void onCrossBtnClick(View v) {
		getActionBar().show();
		RelativeLayout trsStatusLay = (RelativeLayout) findViewById(R.id.transaction_statusLay);
		RelativeLayout appStoreRatingView = (RelativeLayout) findViewById(R.id.app_store_rating_layout);
		Animation bottomDown = AnimationUtils.loadAnimation(NewCompleteTransaction.this, R.anim.bottom_down);
		appStoreRatingView.startAnimation(bottomDown);
		appStoreRatingView.setVisibility(View.GONE);
		trsStatusLay.setVisibility(View.VISIBLE);
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		int submittedTrsCount = fm.getSubmittedTransactionCount();
		int appStoreRatingCount = fm.getAppStoreRatingCount();
		fm.setAppStoreRatingCount(appStoreRatingCount + 10);
		fm.setSubmittedTransactionCount(submittedTrsCount + 1);
		AndroidMixpanel.getInstance().triggerAppRating("Ask me Later");
		AndroidMixpanel.getInstance().setAppRatingStatus("Ask me Later");

	}

	/**
	 * Hides the panel without animation, opens the store, and records the installed version code
	 * so onFlintCreate can clear the rated state after the version changes.
	 */
	public void rateNowButtonClickHandler(View v) {
		FlintLog.d("flintStaging", "rate now button clicked");
		getActionBar().show();
		RelativeLayout trsStatusLay = (RelativeLayout) findViewById(R.id.transaction_statusLay);
		RelativeLayout appStoreRatingView = (RelativeLayout) findViewById(R.id.app_store_rating_layout);
		appStoreRatingView.setVisibility(View.GONE);
		trsStatusLay.setVisibility(View.VISIBLE);
		launchMarketApp();
		AndroidMixpanel.getInstance().triggerAppRating("Rate Now");
		AndroidMixpanel.getInstance().setAppRatingStatus("Rate Now");
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			fm.setRatedVersionCode(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same bookkeeping and analytics as onCrossBtnClick: threshold plus 10, submitted count plus
	 * one.
	 */
	public void askMeLaterButtonClickHandler(View v) {
		FlintLog.d("flintStaging", "ask me later clicked");
		getActionBar().show();
		RelativeLayout trsStatusLay = (RelativeLayout) findViewById(R.id.transaction_statusLay);
		RelativeLayout appStoreRatingView = (RelativeLayout) findViewById(R.id.app_store_rating_layout);
		Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		appStoreRatingView.startAnimation(bottomDown);
		appStoreRatingView.setVisibility(View.GONE);
		trsStatusLay.setVisibility(View.VISIBLE);
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		int submittedTrsCount = fm.getSubmittedTransactionCount();
		int appStoreRatingCount = fm.getAppStoreRatingCount();
		fm.setAppStoreRatingCount(appStoreRatingCount + 10);
		fm.setSubmittedTransactionCount(submittedTrsCount + 1);
		AndroidMixpanel.getInstance().triggerAppRating("Ask me Later");
		AndroidMixpanel.getInstance().setAppRatingStatus("Ask me Later");
	}

	/**
	 * Opting out sets dontShowAgain, resets the threshold to 5 and the count to 0, and records the
	 * version code, so the prompt stays off until the version changes.
	 */
	public void noThanksButtonclickHandler(View v) {
		FlintLog.d("flintStaging", "no thanks clicked");
		getActionBar().show();
		RelativeLayout trsStatusLay = (RelativeLayout) findViewById(R.id.transaction_statusLay);
		RelativeLayout appStoreRatingView = (RelativeLayout) findViewById(R.id.app_store_rating_layout);
		Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		appStoreRatingView.startAnimation(bottomDown);
		appStoreRatingView.setVisibility(View.GONE);
		trsStatusLay.setVisibility(View.VISIBLE);
		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		fm.dontshowAgainStatus(true);
		fm.setAppStoreRatingCount(5);
		fm.setSubmittedTransactionCount(0);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			fm.setRatedVersionCode(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AndroidMixpanel.getInstance().triggerAppRating("No Thanks");
		AndroidMixpanel.getInstance().setAppRatingStatus("No Thanks");
	}

	/**
	 * Returns false instead of throwing when no installed activity can handle the intent.
	 */
	private boolean myStartActivity(Intent aIntent) {
		boolean status = false;
		try {
			startActivity(aIntent);
			status = true;
		} catch (ActivityNotFoundException e) {
			status = false;
		}
		return status;
	}

	/**
	 * Tries the store app's market scheme first, then the Play Store web page in a browser, then
	 * shows a toast. The rated state is recorded whatever the outcome, and showRatingToast makes
	 * onResume respond when the user returns.
	 */
	private void launchMarketApp() {
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		if (!myStartActivity(intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			if (!myStartActivity(intent)) {
				Toast.makeText(this, R.string.couldnt_launch_market, Toast.LENGTH_SHORT).show();
			}
		}

		FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
		fm.setRated(true);
		fm.setSubmittedTransactionCount(0);
		fm.setAppStoreRatingCount(5);
		fm.setFirstRatingStatus(true);
		showRatingToast = true;
	}

	// rating
	private void setRatingFeedbackUI() {
		FlintLog.d("flintStaging", "inside feedback rating");
		// Pan mode shifts the window so a focused field stays visible above the keyboard instead
		// of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		rating = 0;

		LinearLayout linearButtonLay = (LinearLayout) findViewById(R.id.linearLay);
		RelativeLayout resultLay = (RelativeLayout) findViewById(R.id.result_lay);
		linearButtonLay.setVisibility(View.VISIBLE);
		resultLay.setVisibility(View.VISIBLE);

		RelativeLayout ratingStarContainer = (RelativeLayout) findViewById(R.id.rating_container_layout);
		ratingStarContainer.setBackgroundResource(R.drawable.image_bg);

		LinearLayout ratingStarLayout = (LinearLayout) findViewById(R.id.rating_layout);

		ratingComposerLay = (RelativeLayout) findViewById(R.id.transaction_status_bottom_layout);
		ratingFeedbackQuestion = (TextView) findViewById(R.id.rating_feedbck_question);
		ratingComposer = (EditText) findViewById(R.id.rating_composerr);
		ratingButtonLayout = (LinearLayout) findViewById(R.id.ratingBtnlay);

		ratingStarContainer.bringToFront();
		ratingStarContainer.invalidate();
		ratingStarContainer.setVisibility(View.VISIBLE);
		ratingStarLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Each call creates five new star views and appends them to rating_layout.
		starButton1 = new ImageView(this);
		starButton2 = new ImageView(this);
		starButton3 = new ImageView(this);
		starButton4 = new ImageView(this);
		starButton5 = new ImageView(this);

		starButton1.setImageResource(R.drawable.star);
		starButton2.setImageResource(R.drawable.star);
		starButton3.setImageResource(R.drawable.star);
		starButton4.setImageResource(R.drawable.star);
		starButton5.setImageResource(R.drawable.star);

		// Tapping star n fills stars 1 to n, empties the rest, opens the feedback composer and
		// sets rating to n; the other four listeners follow the same pattern.
		starButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starButton1.setImageResource(R.drawable.star_filled);
				starButton2.setImageResource(R.drawable.star);
				starButton3.setImageResource(R.drawable.star);
				starButton4.setImageResource(R.drawable.star);
				starButton5.setImageResource(R.drawable.star);

				setFeedbackUIElements();
				ratingFeedbackQuestion.setText("How can we improve?");
				rating = 1;

			}
		});

		starButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starButton1.setImageResource(R.drawable.star_filled);
				starButton2.setImageResource(R.drawable.star_filled);
				starButton3.setImageResource(R.drawable.star);
				starButton4.setImageResource(R.drawable.star);
				starButton5.setImageResource(R.drawable.star);

				setFeedbackUIElements();
				ratingFeedbackQuestion.setText("How can we improve?");
				rating = 2;

			}
		});

		starButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starButton1.setImageResource(R.drawable.star_filled);
				starButton2.setImageResource(R.drawable.star_filled);
				starButton3.setImageResource(R.drawable.star_filled);
				starButton4.setImageResource(R.drawable.star);
				starButton5.setImageResource(R.drawable.star);

				setFeedbackUIElements();
				ratingFeedbackQuestion.setText("How can we improve?");
				rating = 3;

			}
		});

		starButton4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starButton1.setImageResource(R.drawable.star_filled);
				starButton2.setImageResource(R.drawable.star_filled);
				starButton3.setImageResource(R.drawable.star_filled);
				starButton4.setImageResource(R.drawable.star_filled);
				starButton5.setImageResource(R.drawable.star);

				setFeedbackUIElements();
				ratingFeedbackQuestion.setText("How can we improve?");
				rating = 4;

			}
		});

		starButton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starButton1.setImageResource(R.drawable.star_filled);
				starButton2.setImageResource(R.drawable.star_filled);
				starButton3.setImageResource(R.drawable.star_filled);
				starButton4.setImageResource(R.drawable.star_filled);
				starButton5.setImageResource(R.drawable.star_filled);

				setFeedbackUIElements();
				ratingFeedbackQuestion.setText("How can we improve?");
				rating = 5;

			}
		});

		starButton1.setPadding(10, 10, 10, 10);
		starButton2.setPadding(10, 10, 10, 10);
		starButton3.setPadding(10, 10, 10, 10);
		starButton4.setPadding(10, 10, 10, 10);
		starButton5.setPadding(10, 10, 10, 10);

		ratingStarLayout.addView(starButton1);
		ratingStarLayout.addView(starButton2);
		ratingStarLayout.addView(starButton3);
		ratingStarLayout.addView(starButton4);
		ratingStarLayout.addView(starButton5);
	}

	/**
	 * Hides the outcome panel and the button row and shows the feedback composer; linearlay2 and
	 * the linearlay field are the same linearLay view.
	 */
	private void setFeedbackUIElements() {
		RelativeLayout resultLay = (RelativeLayout) findViewById(R.id.result_lay);
		LinearLayout linearlay2 = (LinearLayout) findViewById(R.id.linearLay);
		linearlay2.setVisibility(LinearLayout.GONE);
		resultLay.setVisibility(RelativeLayout.GONE);
		linearlay.setVisibility(View.GONE);
		ratingButtonLayout.setVisibility(LinearLayout.VISIBLE);
		ratingComposerLay.setVisibility(RelativeLayout.VISIBLE);
		ratingComposer.setVisibility(EditText.VISIBLE);
		ratingFeedbackQuestion.setVisibility(TextView.VISIBLE);
	}

	/**
	 * Declining feedback restores the outcome panel, hides every rating view including the star
	 * row, logs "No" with rating 0 and shows the thank-you toast. The button row ends up visible,
	 * because linearLay2 is the same view as linearlay.
	 */
	public void cancelRatingButtonclickHandler(View view) {
		RelativeLayout ratingStarContainer = (RelativeLayout) findViewById(R.id.rating_container_layout);
		RelativeLayout resultLay = (RelativeLayout) findViewById(R.id.result_lay);
		LinearLayout linearLay2 = (LinearLayout) findViewById(R.id.linearLay);
		resultLay.setVisibility(RelativeLayout.VISIBLE);
		linearlay.setVisibility(LinearLayout.GONE);
		linearLay2.setVisibility(LinearLayout.VISIBLE);
		ratingStarContainer.setVisibility(View.GONE);
		ratingButtonLayout.setVisibility(View.GONE);
		ratingComposer.setVisibility(EditText.GONE);
		ratingComposerLay.setVisibility(RelativeLayout.GONE);
		ratingFeedbackQuestion.setVisibility(TextView.GONE);

		LinearLayout ratingStarLayout = (LinearLayout) findViewById(R.id.rating_layout);
		ratingStarLayout.setVisibility(LinearLayout.GONE);
		AndroidMixpanel.getInstance().triggerCustomerFeedback("No", 0, "N/A");
		rating = 0;
		Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.thank_you_for_feedback),
				Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * Hides the keyboard, logs the rating and the trimmed text, and sends the question, the rating
	 * as a string and the text to the feedback task. The panel closes only when that task reports
	 * success.
	 */
	public void submitRatingButtonclickHandler(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ratingComposer.getWindowToken(), 0);
		String ratingFeedback = ratingComposer.getText().toString().trim();
		String ratingCount = "" + rating;
		String ratingQuestion = "How can we improve?";
		AndroidMixpanel.getInstance().triggerCustomerFeedback("Yes", rating, ratingFeedback);
		AndroidMixpanel.getInstance().setCustomerFeedbackStatus(rating);
		FlintApiService flintFeedbackService = new FlintApiService(this, 25,
				flintFeedBackSubmitServiceListner);
		flintFeedbackService.execute(ratingQuestion, ratingCount, ratingFeedback);
	}

	private FlintApiService.FlintAsyncTaskListener flintFeedBackSubmitServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int source) {

		}

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService service, Object[] params, int source, boolean status, Object result) {

			// Success closes the star panel, restores the outcome panel and button, empties the
			// stars and resets rating to 0.
			if (status) {

				RelativeLayout ratingStarContainer = (RelativeLayout) findViewById(R.id.rating_container_layout);
				ratingStarContainer.setVisibility(View.GONE);
				RelativeLayout relativelay = (RelativeLayout) findViewById(R.id.relay);
				relativelay.setVisibility(View.VISIBLE);
				RelativeLayout resultLay = (RelativeLayout) findViewById(R.id.result_lay);
				resultLay.setVisibility(View.VISIBLE);
				linearlay.setVisibility(View.VISIBLE);
				if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
					nextBtn.setText(getResources().getString(R.string.done_text));
					nextBtn.setTextColor(getResources().getColor(R.color.white));
					nextBtn.setBackgroundResource(R.xml.blue_large);

				} else {
					nextBtn.setBackgroundResource(R.xml.blue_large);
					nextBtn.setTextColor(getResources().getColor(R.color.white));
					nextBtn.setText(getResources().getString(R.string.next_customer));
				}

				Toast t = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.thank_you_for_feedback), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();

				nextButtonText = nextBtn.getText().toString();
				// This listener only separates Done from any other label: Done hands "success" to
				// the partner, and anything else goes to the dashboard.
				nextBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getResources().getString(R.string.done_text).equals(nextButtonText)) {

							setPartnerLaunchData("success");
						} else {
							getDashboardInfo();
						}

					}
				});

				starButton1.setImageResource(R.drawable.star);
				starButton2.setImageResource(R.drawable.star);
				starButton3.setImageResource(R.drawable.star);
				starButton4.setImageResource(R.drawable.star);
				starButton5.setImageResource(R.drawable.star);

				linearlay.setVisibility(View.VISIBLE);
				ratingButtonLayout.setVisibility(View.GONE);
				ratingComposer.setVisibility(EditText.INVISIBLE);

				ratingFeedbackQuestion.setVisibility(View.GONE);
				rating = 0;
			} else {
				// A failed submit keeps the panel open and logs an application error only when the
				// result is a Response.
				if (result != null && result instanceof Response) {
					Response response = (Response) result;
					AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
							response.serverErrorMessage, getResources().getString(R.string.transaction_status));
				}

			}
		}
	};
	/**
	 * Pattern of Email validation
	 */
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64})+");

	/**
	 * Email validation
	 * 
	 * @param email
	 * @return true if the email matches the pattern
	 */
	private boolean isEmailValid(CharSequence email) {
		if (email == null) {
			return false;
		} else {
			return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
		}
	}

	/**
	 * Handles the "passed" broadcast by checking the stored isThreatmatrixCodeFailed flag before
	 * any card submit.
	 */
	private final class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
			// Flag set: decline panel with a Next Customer label for every merchant, plus the
			// network alert and a user-error event when offline.
			if (fm.isThreatmatrixCodeFailed() == true) {
				FlintLog.d("flintStaging", "coddee failed");
				loadingLay.setVisibility(View.GONE);
				transaction_cardImg.setVisibility(View.VISIBLE);
				transaction_cardImg.setImageResource(R.drawable.decline);
				resultLayout.setVisibility(View.VISIBLE);
				linearlay.setVisibility(View.VISIBLE);
				nextBtn.setText(getString(R.string.next_customer));
				nextBtn.setTextColor(getResources().getColor(R.color.white));
				nextBtn.setBackgroundResource(R.xml.blue_large);
				nextButtonText = nextBtn.getText().toString();
				nextBtn.setOnClickListener(new NextButtonFailureClickListener());
				result_text.setVisibility(View.VISIBLE);
				result_message.setTextColor(getResources().getColor(R.color.settings_dark));
				result_text.setText(getString(R.string.transaction_declined_title));
				result_message.setText(getString(R.string.transaction_declined_msg));

				if(!Util.isNetworkAvailable(getApplicationContext())){
					showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
							getResources().getString(R.string.check_network_connectivity_msg), 1,
							1, getResources().getString(R.string.cancel_transaction_btn),
							NewCompleteTransaction.this);

					AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
					AndroidMixpanel.getInstance().triggerEventUserError(
							getResources().getString(R.string.check_network_connectivity_title),
							getResources().getString(R.string.transaction_status));
				}
				
				

			} else {
				// Flag clear: a card payment is submitted when online, or shows the decline with
				// the network alert when offline.
				transaction_cardImg.setImageResource(R.drawable.card_transaction);
				if (paymentMode != null && paymentMode.equals("card")) {

					if (Util.isNetworkAvailable(getApplicationContext())) {
						submitTransaction();
					} else {
						AndroidMixpanel.getInstance().getMixpanelPanel(
								getApplicationContext());
						AndroidMixpanel.getInstance().triggerEventUserError(
								getResources().getString(R.string.check_network_connectivity_title),
								getResources().getString(R.string.transaction_status));
						loadingLay.setVisibility(View.GONE);
						transaction_cardImg.setVisibility(View.VISIBLE);
						transaction_cardImg.setImageResource(R.drawable.decline);
						resultLayout.setVisibility(View.VISIBLE);
						linearlay.setVisibility(View.VISIBLE);

						if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
							nextBtn.setText(getResources().getString(R.string.done_text));
							nextBtn.setTextColor(getResources().getColor(R.color.white));
							nextBtn.setBackgroundResource(R.xml.blue_large);
						} else {
							nextBtn.setText(getString(R.string.next_customer));
							nextBtn.setTextColor(getResources().getColor(R.color.white));
							nextBtn.setBackgroundResource(R.xml.blue_large);
						}

						nextButtonText = nextBtn.getText().toString();
						nextBtn.setOnClickListener(new NextButtonFailureClickListener());
						result_text.setVisibility(View.VISIBLE);
						result_message.setTextColor(getResources().getColor(R.color.settings_dark));
						result_text.setText(getString(R.string.transaction_declined_title));
						result_message.setText(getString(R.string.transaction_declined_msg));
						showCancelTrasactionAlert(getResources().getString(R.string.check_network_connectivity_title),
								getResources().getString(R.string.check_network_connectivity_msg),
								1, 1,
								getResources().getString(R.string.cancel_transaction_btn),
								NewCompleteTransaction.this);

					
					}
				} else {
					// Flag clear but the mode is not card: the decline panel is shown without a
					// request.
					FlintLog.d("flintStaging", "threatmatrix response not passed");
					loadingLay.setVisibility(View.GONE);
					transaction_cardImg.setVisibility(View.VISIBLE);
					transaction_cardImg.setImageResource(R.drawable.decline);
					resultLayout.setVisibility(View.VISIBLE);
					linearlay.setVisibility(View.VISIBLE);

					if (parterName.equals(getResources().getString(R.string.partner_name_doforms))) {
						nextBtn.setText(getResources().getString(R.string.done_text));
						nextBtn.setTextColor(getResources().getColor(R.color.white));
						nextBtn.setBackgroundResource(R.xml.blue_large);
					} else {
						nextBtn.setText(getString(R.string.next_customer));
						nextBtn.setTextColor(getResources().getColor(R.color.white));
						nextBtn.setBackgroundResource(R.xml.blue_large);
					}

					nextButtonText = nextBtn.getText().toString();
					nextBtn.setOnClickListener(new NextButtonFailureClickListener());
					result_text.setVisibility(View.VISIBLE);
					result_message.setTextColor(getResources().getColor(R.color.settings_dark));
					result_text.setText(getString(R.string.transaction_declined_title));
					result_message.setText(getString(R.string.transaction_declined_msg));
				}

			}
		}
	}

	/**
	 * Moves the result icon out of the way while a receipt field has focus. The SMS field hides
	 * the system keyboard and uses the custom numeric one; the email field keeps the system
	 * keyboard. isEditing keeps the slide from replaying when focus moves between the two fields.
	 */
	private class SendReceiptFocusChangeListner implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText emailEditText = (EditText) findViewById(R.id.email_receipt_editTxt);
			// The SMS field is recognised by looking up the sms_receipt_editTxt ID by name.
			if (v.getId() == getResources().getIdentifier("sms_receipt_editTxt", "id", getPackageName())) {
				hideKeyBoard(emailEditText);

				if (hasFocus) {
					if (!isEditing) {
						hideTransactionTypeImg();
					}
					showNumericKeyBoard(true);
					isEditing = true;
				} else {
					if (!isEditing) {
						showTransactionTypeImg(true);
					}
					hideNumericKeyBoard(true);
				}

			} else {

				if (hasFocus) {
					if (!isEditing) {
						hideTransactionTypeImg();
					}
					isEditing = true;
				} else {
					if (!isEditing) {
						showTransactionTypeImg(true);
					}

					hideKeyBoard(emailEditText);
				}
			}

		}

	}

	/**
	 * Cancels the last server task and any pending auto-done timer, then unregisters the receiver
	 * registered in onFlintCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (flintApiService != null) {
			flintApiService.cancel(true);
		}
		if (timertask != null) {
			timertask.cancel();
		}
		unregisterReceiver(localReciever);

	}

	/**
	 * Failure taps: Next Customer goes to the dashboard; Done hands "failure" to the partner and
	 * cancels any pending auto-done so it does not hand off a second time.
	 */
	private class NextButtonFailureClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if ((nextButtonText != null) && (nextButtonText.equals(getString(R.string.next_customer)))) {
				getDashboardInfo();
			}

			else if ((nextButtonText != null) && nextButtonText.equals(getString(R.string.done_text))) {

				setPartnerLaunchData("failure");

				if (timertask != null) {
					timertask.cancel();
				}
			}

		}

	}

	/**
	 * Success taps: Done hands "success" to the partner. No Receipt or Next Customer opens the
	 * armed app-store panel once and otherwise goes to the dashboard; No Receipt also logs that no
	 * receipt was sent.
	 */
	private class NextButtonSuccessClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if ((nextButtonText != null) && (nextButtonText.equals(getString(R.string.done_text)))) {

				setPartnerLaunchData("success");

				if (timertask != null) {
					timertask.cancel();
				}
			}

			else if ((nextButtonText != null) && (nextButtonText.equals(getString(R.string.no_receipt)))
					|| ((nextButtonText != null) && (nextButtonText.equals(getString(R.string.next_customer))))) {

				if (nextButtonText.equals(getString(R.string.no_receipt))) {
					AndroidMixpanel.getInstance().triggerEventSendReceipt("None");
				}

				if (enableAppStoreRating) {
					showAppStoreRatingView();
					enableAppStoreRating = false;
					return;
				}
				getDashboardInfo();
			}

		}

	}

	/**
	 * Packages the outcome for PartnerLaunch as Result, Amount, Transaction ID and Payment Type,
	 * then closes this screen. Invoices use invoiceAmount and the stored invoice number; other
	 * modes read the amount and charge ID from the stored charge.
	 */
	private void setPartnerLaunchData(String result) {
		Bundle sendToPartner = new Bundle();

		sendToPartner.putString("Result", result);

		if (paymentMode != null && (paymentMode.equals("invoice"))) {
			sendToPartner.putString("Amount", invoiceAmount);
			FlintPreferenceManager fm = new FlintPreferenceManager(getApplicationContext());
			sendToPartner.putString("Transaction ID", fm.getInvoiceNumber());
			sendToPartner.putString("Payment Type", "Invoice");
		} else {

			ChargeTransaction chargetranasaction = new ChargeTransaction();
			chargetranasaction = chargetranasaction.getObject(getApplicationContext());
			String amount = chargetranasaction.getAmountDoubleValue();
			String txnId = chargetranasaction.getChargeId();
			sendToPartner.putString("Amount", amount);
			sendToPartner.putString("Transaction ID", txnId);
			sendToPartner.putString("Payment Type", paymentMode);
		}

		isGoingBackToPartnerApp = true;
		Intent intent = new Intent(NewCompleteTransaction.this, PartnerLaunch.class);
		intent.putExtras(sendToPartner);

		// CLEAR_TOP with SINGLE_TOP reuses an existing PartnerLaunch in the task, removing the
		// activities above it, instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Timer task for the partner auto-done; run() executes on the Timer's own thread rather than
	 * the main thread, and the task cancels itself after one hand-off.
	 */
	private class MytimerTask extends TimerTask {
		private Context context;
		private String status;

		public MytimerTask(Context context, String status) {
			this.context = context;
			this.status = status;
		}

		@Override
		public void run() {

			// pass the result back to the partner app
			setPartnerLaunchData(status);
			this.cancel();
		}

	}

	/**
	 * Logs a RequestInvite Flurry event with a fixed PrimaryUse parameter each time a receipt is
	 * sent.
	 */
	private void flurryRequestInviteTrack() {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("PrimaryUse", "primaryUse");
		FlurryAgent.logEvent("RequestInvite", articleParams);

	}

	/**
	 * Function used to open the Dashboard screen.
	 */
	public void getDashboardInfo() {
		// reset cached dashboard data
		Util.putDashboardInfo(null);
		// Used by each dashboard exit here: Next Customer taps, the delayed return after a store
		// rating in onResume, and the button set after feedback is submitted.
		Constants.currentClient = null;
		FlintApplication.gotoDashboard = true;
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
}
