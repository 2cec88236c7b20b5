/*
 * Collects a payment card's number, expiry date, security code and zip code through an on-screen
 * digit keypad, checks each field as it changes, and enables the Next button only when the
 * required validity flags are all true. Text watchers and focus listeners write the shared flags
 * isCardValid, isSecurityCodeValid, isExpiryDateValid and isZipCodeValid, and each writer calls
 * checkNextButtonEnability to combine them. The card number field displays a bullet-masked version
 * of the digits, while MyTextWatcher keeps the real spaced number. In card mode, onFlintCreate
 * finds the views and wires the listeners; onResume then pre-fills from the saved
 * ChargeTransaction before attaching the card watcher, and onPause detaches it. onNextClick writes
 * the fields back into the transaction and moves on to the receipt review screen.
 */
package com.solnefen.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.AsteriskPasswordTransformationMethod;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Luhn;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.Merchant;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

public class NewCreditCard extends FlintBaseActivity {
	/**
	 * edit is the field that the on-screen keypad writes into. Each focus listener points it at
	 * the field that just gained focus, and it stays null until one of them runs.
	 */
	private EditText edit, securityCodeEditText;
	/**
	 * creditCardNo holds the trimmed masked text as displayed and is only logged. cardTypeString
	 * is the short card code set by cardVerificationMethod and stored by saveTransactionData.
	 */
	private String creditCardNo, cardTypeString;

	/**
	 * Live Amex state. It switches the masking layout, the 4-digit security code rule and the
	 * 17-character length filter, and it is cleared whenever fewer than four digits remain.
	 */
	private boolean isAmex = false;
	/**
	 * Holds "MM/YY" and is written only when isExpiryDateValid accepts a date; saveTransactionData
	 * splits it on "/".
	 */
	private String validCardExpirydate;
	private TextView invalid_card_no_text;
	/**
	 * The four flags read by checkNextButtonEnability. isCardValid counts only when
	 * isPaymentModeType is true.
	 */
	private boolean isCardValid, isSecurityCodeValid, isExpiryDateValid,
			isZipCodeValid;
	/**
	 * A single instance, so the add and remove calls in onResume, onPause and afterTextChanged all
	 * refer to the same listener object.
	 */
	private MyTextWatcher creditCardTextWatcher = new MyTextWatcher();
	/**
	 * isFormatting is true when the next expiry text change was caused by code rather than by a
	 * keypress, so the watcher validates that change instead of reformatting it again.
	 */
	private boolean isFormatting;
	private EditText creditCardNumberEditText, expiryDateEditText, zipEditText;
	private RelativeLayout creditCardNumberLay;
	/**
	 * Read from the "isPaymentModeType" extra. True means the user types the card number; false
	 * hides the number row and drops isCardValid from the Next check.
	 */
	private boolean isPaymentModeType;
	private ImageView cardTypeImageview;
	/**
	 * The card number as plain digits, rebuilt from the watcher's spaced record after every
	 * change; this is the value that gets Luhn-checked and saved.
	 */
	private String originalNumber;
	/**
	 * Comes from the "amex" extra and controls how a pre-filled saved number is spaced and masked.
	 * isAmex tracks live typing instead.
	 */
	private boolean isAmexNumber;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.credit_card_detail);
		getActionBar(true, true,
				" " + getResources().getString(R.string.card_details),
				View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
		AndroidMixpanel.getInstance().getMixpanelPanel(this);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.card_details));
		FlurryAgent.logEvent("ShowScreenCardDetails");
		// The views must be looked up before setUIBasedOnPaymentMode changes their visibility and
		// focus.
		intializeUIElements();
		setUIBasedOnPaymentMode();
		// FLAG_SECURE blocks screenshots and screen recording of this window, except in staging
		// builds.
		if (!FlintApplication.isStagingBuild())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		new FlintPreferenceManager(getApplicationContext());
		// Without this flag it is possible to take screenshot from the
		// application
		if (!FlintApplication.isStagingBuild()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * This method is used to initialize the UI elements
	 * 
	 */
	private void intializeUIElements() {
		creditCardNumberLay = (RelativeLayout) findViewById(R.id.credit_card_no_lay);
		creditCardNumberEditText = (EditText) findViewById(R.id.credit_card_no_editext);
		expiryDateEditText = (EditText) findViewById(R.id.expiration_dte_editext);
		securityCodeEditText = (EditText) findViewById(R.id.security_code_editext);
		zipEditText = (EditText) findViewById(R.id.zip_code_editext);
		invalid_card_no_text = (TextView) findViewById(R.id.invalid_card_no_text);
		cardTypeImageview = (ImageView) findViewById(R.id.card_type);
		// The watcher is told which field it rewrites now, but it is not attached as a listener
		// until onResume.
		creditCardTextWatcher.setEditText(creditCardNumberEditText);

		expiryDateEditText.addTextChangedListener(expiryDateTextWatcher);
		securityCodeEditText.addTextChangedListener(securityCodeTextWatcher);
		zipEditText.addTextChangedListener(zipCodeTextWatcher);
		creditCardNumberEditText
				.setOnFocusChangeListener(oncrditfocuschangelistener);
		expiryDateEditText.setOnFocusChangeListener(expiryFocusChangeListener);
		// Slides the custom keypad in with an animation when the screen opens.
		showKeyBoard(true);

		FlintPreferenceManager fm = new FlintPreferenceManager(
				getApplicationContext());
		// When the mask preference is set, both the security code and the expiry date are drawn as
		// asterisks. A null transformation restores plain text.
		boolean maskcvv = fm.getMaskCvv();
		if (maskcvv) {
			securityCodeEditText
					.setTransformationMethod(new AsteriskPasswordTransformationMethod());
			expiryDateEditText
					.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		} else {
			securityCodeEditText.setTransformationMethod(null);
			expiryDateEditText.setTransformationMethod(null);
		}

		securityCodeEditText
				.setOnFocusChangeListener(securityFocusChangeListener);
		zipEditText.setOnFocusChangeListener(onZipFocusChangeListener);

		// Requesting focus on down and move makes the focus listener retarget edit to this field.
		// Returning false lets the EditText still handle the touch itself, for example placing the
		// cursor.
		creditCardNumberEditText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					creditCardNumberEditText.requestFocus();
					break;
				case MotionEvent.ACTION_MOVE:
					creditCardNumberEditText.requestFocus();
					break;
				case MotionEvent.ACTION_UP:

					break;
				}
				return false;
			}
		});

		expiryDateEditText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					expiryDateEditText.requestFocus();
					break;
				case MotionEvent.ACTION_MOVE:

					expiryDateEditText.requestFocus();
					break;
				case MotionEvent.ACTION_UP:

					break;
				}
				return false;
			}
		});

		securityCodeEditText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					securityCodeEditText.requestFocus();
					break;
				case MotionEvent.ACTION_MOVE:
					securityCodeEditText.requestFocus();
					break;
				case MotionEvent.ACTION_UP:

					break;
				}
				return false;
			}
		});

		zipEditText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					zipEditText.requestFocus();
					break;
				case MotionEvent.ACTION_MOVE:
					zipEditText.requestFocus();
					break;
				case MotionEvent.ACTION_UP:

					break;
				}
				return false;
			}
		});
		// Returning false from onCreateActionMode stops the selection action mode from starting,
		// so no cut, copy or paste toolbar appears for the card number field.
		creditCardNumberEditText
				.setCustomSelectionActionModeCallback(new Callback() {

					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}
				});

	}

	/**
	 * This method is used to set the UI based on paymentMode(i.e Card Or
	 * Manual)
	 */
	private void setUIBasedOnPaymentMode() {
		// If there are no extras, isPaymentModeType stays false and the visibilities defined in
		// the layout are left as they are.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isPaymentModeType = bundle.getBoolean("isPaymentModeType");
			if (isPaymentModeType) {
				creditCardNumberLay.setVisibility(View.VISIBLE);
				zipEditText.setVisibility(View.VISIBLE);
				creditCardNumberEditText.requestFocus();
			} else {
				// In scan mode the number row is removed and focus starts at the expiry field,
				// since the card number does not need to be entered.
				creditCardNumberLay.setVisibility(View.GONE);
				expiryDateEditText.requestFocus();
				String zipStatus = checkForZipCodeStatus();
				if (zipStatus.equals("True")) {
					zipEditText.setVisibility(View.VISIBLE);
				} else {
					zipEditText.setVisibility(View.GONE);
					// A hidden zip field counts as valid, so checkNextButtonEnability does not
					// wait on it.
					isZipCodeValid = true;
				}
			}
		}
	}

	/**
	 * This method is used When Back Button Clicked
	 */
	@Override
	public void onBackPressed() {
		Bundle bundle = getIntent().getExtras();
		hideKeyboard(false);
		NavigationManager nm = new NavigationManager(this);
		// Screens opened with the "scan" extra return to the card scan screen. Any other launch
		// simply finishes with the slide animation.
		if (bundle != null && bundle.containsKey("scan")) {
			nm.backwardNavigation(null, Navigation.CARD_SCAN, true);
		} else {
			finish();
			overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		}
	}

	/**
	 * This method is used when onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the connectivity alert also appears when the user comes back to
		// this screen while offline.
		checkForNetworkConnection();
		Bundle bundle = getIntent().getExtras();
		// The "from" extra skips the pre-fill step, so the fields keep what they currently hold.
		if (bundle == null || !(bundle.containsKey("from"))) {
			setCardDetailsInTheScreenIfAvailable();
		}
		// Attaching the watcher only after the pre-fill means the masked pre-fill text never
		// passes through onTextChanged. Together with the removal in onPause, the watcher is
		// registered once per resume.
		creditCardNumberEditText.addTextChangedListener(creditCardTextWatcher);
	}

	/**
	 * This method is used when Screen Pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		creditCardNumberEditText
				.removeTextChangedListener(creditCardTextWatcher);

	}

	/**
	 * This method is used to when card number ,orcard expiry date ,or card
	 * securitycode , or zip code available then it will set into the particular
	 * fields
	 */
	private void setCardDetailsInTheScreenIfAvailable() {

		ChargeTransaction transactionData = new ChargeTransaction();
		// Loads the saved transaction. If getObject returns null, nothing is pre-filled and the
		// flags keep their current values.
		transactionData = transactionData.getObject(getApplicationContext());
		Bundle getBundle = getIntent().getExtras();
		if (getBundle != null && getBundle.containsKey("amex")) {
			isAmexNumber = getBundle.getBoolean("amex");
		}
		// Starts isAmex from the extra; the Luhn branch below can also set it from the saved
		// number itself.
		isAmex = isAmexNumber;
		if (transactionData != null) {
			String creditCardNumberText = null;
			if (transactionData.getCardExpiryMonth() != null
					&& transactionData.getCardExpiryYear() != null) {
				// With isFormatting set, the watcher run triggered by the setText below validates
				// the saved month and year directly instead of re-inserting the slash.
				isFormatting = true;
				expiryDateEditText.setText(transactionData.getCardExpiryMonth()
						+ "/" + transactionData.getCardExpiryYear());
				formatAndValidateExpiryDate();
			} else
				expiryDateEditText.setText("");
			zipEditText.setText(transactionData.getZipCode());
			if (isPaymentModeType) {

				creditCardNumberText = transactionData.getCardNumber();
				// convertAndSetTextToMasked replaces the watcher's record with this spaced number
				// and shows it masked. For example, "4111111111111111" is stored as "4111 1111
				// 1111 1111" and displayed as "•••• •••• •••• 1111".
				creditCardTextWatcher.setEditText(null);

				StringBuilder strBuilder = creditCardTextWatcher
						.addSpacesInbetween(creditCardNumberText);
				creditCardTextWatcher.convertAndSetTextToMasked(
						creditCardNumberEditText, strBuilder);
				creditCardTextWatcher.setEditText(creditCardNumberEditText);

				// The card type icon and isCardValid are restored only for a number that passes
				// the Luhn check; otherwise the icon is hidden.
				if (Luhn.luhnValidate(creditCardNumberText)) {
					Luhn.CardType cardType = Luhn
							.getCardType(creditCardNumberText);
					if (cardType == Luhn.CardType.MASTERCARD) {
						cardTypeImageview.setVisibility(View.VISIBLE);
						cardTypeImageview.setImageResource(R.drawable.master_card);
					} else if (cardType == Luhn.CardType.VISA) {
						cardTypeImageview.setVisibility(View.VISIBLE);
						cardTypeImageview.setImageResource(R.drawable.visa_big);
					} else if (cardType == Luhn.CardType.DISCOVERCARD) {
						cardTypeImageview.setVisibility(View.VISIBLE);
						cardTypeImageview.setImageResource(R.drawable.ic_discover);
					} else if (cardType == Luhn.CardType.AMEX) {
						cardTypeImageview.setVisibility(View.VISIBLE);
						cardTypeImageview
								.setImageResource(R.drawable.ic_american_exp);
						isAmex = true;
					}
					isCardValid = true;
				} else {
					cardTypeImageview.setVisibility(View.GONE);
				}
			} else {
				expiryDateEditText.requestFocus();
			}
			securityCodeEditText.setText(transactionData.getCardVerifyCode());
			// The Amex icon is right-aligned with a bottom margin of 10. The other icons are
			// right-aligned and centred vertically; -1 is the value RelativeLayout.TRUE.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (isAmex) {
				lp.setMargins(0, 0, 20, 10);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				cardTypeImageview.setLayoutParams(lp);
			} else {
				lp.setMargins(0, 0, 20, 0);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				cardTypeImageview.setLayoutParams(lp);
			}
			// If the zip status were "False", the zip would count as valid without any input
			// before the Next button is re-evaluated.
			String zipStatus = checkForZipCodeStatus();
			if (zipStatus.equals("False"))
				isZipCodeValid = true;
			checkNextButtonEnability();
		}
	}

	/**
	 * This method logs the merchant's zip code setting and returns the zip
	 * code status, which is always "True"
	 * 
	 * @return
	 */
	private String checkForZipCodeStatus() {
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			Merchant merchant = dbAdapter
					.getMerchantDetails(getApplicationContext());
			if (merchant != null) {
				FlintLog.d("jordan",
						"isZipEnabled :: " + merchant.getIsZipEnabled());
				merchant.getIsZipEnabled();
			}
		} catch (Exception e) {
			// An exception from the merchant lookup is printed and swallowed, and the method still
			// returns its fixed status.
			e.printStackTrace();
		}
		return "True";
	}

	/**
	 * This method is used to show Alert for if any network issues with
	 * reachablity
	 */
	private void checkForNetworkConnection() {
		if (!Util.isNetworkAvailable(getApplicationContext())) {
			showCancelTrasactionAlert(""
					+ getResources().getString(
							R.string.check_network_connectivity_title),
					""
							+ getResources().getString(
									R.string.check_network_connectivity_msg),
					1, 1,
					""
							+ getResources().getString(
									R.string.cancel_transaction_btn), this);
		}
	}

	/**
	 * This method is used to format and validate Expiry date and once if date
	 * is invalid then clears the hint and shows the date in red color
	 */
	private void formatAndValidateExpiryDate() {
		// Uses two passes per keypress. The first pass (isFormatting false) rewrites the text with
		// a slash, and that setText re-enters the watcher. The second pass (isFormatting true)
		// clears the flag, validates a 5-character "MM/YY" and updates the Next button.
		String expiryDate = expiryDateEditText.getText().toString();
		if (expiryDate != null && !expiryDate.equals("")) {
			// Any non-empty text that is not exactly 5 characters marks the date invalid before
			// formatting.
			if (expiryDate.length() != 5) {
				isExpiryDateValid = false;
			}
			if (!isFormatting)
				formatDate(expiryDate);
			else {
				isFormatting = false;
				if (expiryDate.length() == 5) {
					String message = isExpiryDateValid(expiryDate);
					if (message != null) {
						if (message.equals("")) {
							// A valid date turns the text black and moves the cursor on to the
							// security code.
							securityCodeEditText.requestFocus();
							expiryDateEditText.setTextColor(Color.BLACK);
							isExpiryDateValid = true;
						} else {
							// The hint is cleared so that only the red date text is shown.
							expiryDateEditText.setHint("");
							expiryDateEditText.setTextColor(Color.RED);
							isExpiryDateValid = false;
						}
					}
				} else
					isExpiryDateValid = false;
				if (expiryDate.length() == 0) {
					expiryDateEditText.setTextColor(Color.BLACK);
				}
				checkNextButtonEnability();
			}
		} else {
			// An empty field is invalid, and the expiration hint is put back.
			isExpiryDateValid = false;
			expiryDateEditText.setHint(R.string.expiration_date_hint);
		}

	}

	/**
	 * This method is used to validate the expiry date with current date
	 * 
	 * @param expiryDate
	 * @return String
	 */
	private String isExpiryDateValid(String expiryDate) {
		// Returns "" for an acceptable date, "Expired Card" for a past month, and "Invalid expiry
		// date" for a bad month, a year more than 20 ahead, or text that does not split into
		// exactly two parts.
		String[] dateArray = expiryDate.split("/");
		String message = "Invalid expiry date";
		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);

		String crntYear = "" + currentYear;
		// Drops the first two digits of the four-digit year, so all comparisons use two-digit
		// years, the same as the card's "YY".
		currentYear = Integer.parseInt(crntYear.substring(2));
		// Calendar.MONTH counts from 0, so 1 is added to get a 1–12 month.
		int crnMnth = now.get(Calendar.MONTH) + 1;
		if (dateArray != null && dateArray.length == 2) {
			FlintLog.d("mnth::" + dateArray[0]);
			FlintLog.d("mnth::" + dateArray[1]);
			int mnth = Integer.parseInt(dateArray[0]);

			int year = Integer.parseInt(dateArray[1]);

			if (mnth <= 12 && mnth >= 1 && year <= (currentYear + 20)) {
				// A later year passes with any month. The current year passes only from the
				// current month onward, so in month 6 "05" is expired and "06" is accepted.
				if (year >= currentYear
						&& (year != currentYear || mnth >= crnMnth)) {
					message = "";
					validCardExpirydate = expiryDate;
				} else {

					message = "Expired Card";

				}

			} else { // Invalid expiry date
				message = "Invalid expiry date";
			}
		}
		return message;
	}

	/**
	 * This method is used to format the date with "/"
	 * 
	 * @param dateString
	 */
	private void formatDate(String dateString) {

		// Removes any slash and re-inserts it by digit count. For example, "122" becomes "1/22"
		// and "1225" becomes "12/25", while 1, 2 or 5-plus digits are left without a slash.
		if (dateString != null) {

			if (dateString.contains("/"))
				dateString = dateString.replaceAll("/", "");

			if (dateString.length() == 3) {
				dateString = new StringBuffer(dateString).insert(1, "/")
						.toString();
			} else if (dateString.length() == 4) {
				dateString = new StringBuffer(dateString).insert(2, "/")
						.toString();
			}
			// Marks the coming setText as a code change, so the watcher's next run validates
			// instead of formatting again.
			isFormatting = true;
			expiryDateEditText.setText(dateString);
			// setText moves the cursor to the start, so it is put back at the end for the next
			// keypad digit.
			expiryDateEditText.setSelection(dateString.length());

		}
	}

	/**
	 * This method is used to validate and card type method ,and it is verify
	 * the cardNumber belongs to master,visa,discover,amex.
	 * <p>
	 * It will check the credit card luhn format
	 * </p>
	 */
	private void cardVerificationMethod() {
		String creditNo = creditCardNo;
		FlintLog.d("flintStaging", "creditCardNo=" + creditNo);

		// Checks originalNumber, the plain digits, rather than the masked display text in
		// creditCardNo.
		if (Luhn.luhnValidate(originalNumber)) {
			creditCardNumberEditText.setTextColor(Color.BLACK);
			Luhn.CardType cardType = Luhn.getCardType(originalNumber);
			if (cardType == Luhn.CardType.MASTERCARD) {
				FlintLog.d("flintStaging", "**** mastercard ****");
				invalid_card_no_text.setVisibility(View.INVISIBLE);
				isCardValid = true;
				cardTypeString = "MC";
			} else if (cardType == Luhn.CardType.VISA) {
				FlintLog.d("flintStaging", "**** visa ****");
				invalid_card_no_text.setVisibility(View.INVISIBLE);
				isCardValid = true;
				cardTypeString = "Visa";
			} else if (cardType == Luhn.CardType.DISCOVERCARD) {
				FlintLog.d("flintStaging", "**** discover ****");
				invalid_card_no_text.setVisibility(View.INVISIBLE);
				isCardValid = true;
				cardTypeString = "Discover";
			} else if (cardType == Luhn.CardType.AMEX) {
				FlintLog.d("flintStaging", "**** amex ****");
				invalid_card_no_text.setVisibility(View.INVISIBLE);
				isCardValid = true;
				cardTypeString = "Amex";
			} else if (cardType == Luhn.CardType.DINERSCLUB) {
				FlintLog.d("flintStaging", "**** dinersClub ****");
				invalid_card_no_text.setVisibility(View.VISIBLE);
				invalid_card_no_text.setText("Card Not Supported");
				creditCardNumberEditText.setTextColor(Color.RED);
				isCardValid = false;
			} else if (cardType == Luhn.CardType.JCB) {
				FlintLog.d("flintStaging", "**** jcb ****");
				invalid_card_no_text.setVisibility(View.VISIBLE);
				invalid_card_no_text.setText("Card Not Supported");
				creditCardNumberEditText.setTextColor(Color.RED);
				isCardValid = false;
			} else if (cardType == Luhn.CardType.ERROR) {
				FlintLog.d("flintStaging", "**** error ****");
				invalid_card_no_text.setVisibility(View.VISIBLE);
				invalid_card_no_text.setText("Invalid Card Number");
				creditCardNumberEditText.setTextColor(Color.RED);
				isCardValid = false;
			} else {
				FlintLog.d("flintStaging", "**** invalid ****");
				invalid_card_no_text.setVisibility(View.VISIBLE);
				invalid_card_no_text.setText("Invalid Card Number");
				creditCardNumberEditText.setTextColor(Color.RED);
				isCardValid = false;
			}
			// Focus moves to the expiry field after any Luhn-valid number, including Diners Club
			// and JCB numbers flagged as not supported.
			expiryDateEditText.requestFocus();
		} else {
			invalid_card_no_text.setVisibility(View.VISIBLE);
			invalid_card_no_text.setText("Invalid Card Number");
			creditCardNumberEditText.setTextColor(Color.RED);
			isCardValid = false;

		}

	}

	/**
	 * This method is used to set the appropriate card type image and it's
	 * relative layout (i.e margins,align(left or right))and also set the max
	 * length for card number based on card type
	 * 
	 * @param CardNo
	 */
	private void setCardType(String CardNo) {
		// Expects at least four digits, because of substring(0, 4). afterTextChanged calls it only
		// when exactly four digits have been entered.
		int fourDigit = Integer.parseInt(CardNo.substring(0, 4));
		int twoDigit = Integer.parseInt(CardNo.substring(0, 2));
		int oneDigit = Integer.parseInt(CardNo.substring(0, 1));
		String cvvText = securityCodeEditText.getText().toString();

		// 19 characters fit 16 digits plus 3 spaces; the Amex value of 17 fits 15 digits plus 2
		// spaces.
		int maxLength = 19;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A number starting with 34 or 37 is treated as Amex: it gets the Amex icon, the shorter
		// length filter and the 4-digit security code rule.
		if (CardNo.length() == 4
				&& (twoDigit == 34 || twoDigit == 37)) {
			cardTypeImageview.setVisibility(View.VISIBLE);
			lp.setMargins(0, 0, 20, 10);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cardTypeImageview.setLayoutParams(lp);
			cardTypeImageview.setImageResource(R.drawable.ic_american_exp);
			maxLength = 17;
			creditCardNumberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			isAmex = true;
			// A non-empty security code that is not 4 digits is shown in the invalid colour. An
			// empty code or a 4-digit code sets the flag true here.
			if (cvvText != null && !cvvText.equals("")
					&& !(cvvText.length() == 4)) {
				securityCodeEditText.setTextColor(getResources().getColor(
						R.color.dda_invalid_color));
				isSecurityCodeValid = false;
			} else {
				securityCodeEditText.setTextColor(getResources().getColor(
						R.color.dda_text_color));
				isSecurityCodeValid = true;
			}
		} else if (CardNo.length() == 4 && twoDigit >= 51
				&& twoDigit <= 55) {
			cardTypeImageview.setVisibility(View.VISIBLE);
			lp.setMargins(0, 0, 20, 0);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cardTypeImageview.setLayoutParams(lp);
			cardTypeImageview.setImageResource(R.drawable.master_card);
		 	creditCardNumberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			// For these card types a 4-digit code is invalid and a non-empty code must be exactly
			// 3 digits. An empty code leaves isSecurityCodeValid unchanged.
			if (cvvText != null && !cvvText.equals("")
					&& cvvText.length() == 4) {
				securityCodeEditText.setTextColor(getResources().getColor(
						R.color.dda_invalid_color));
				isSecurityCodeValid = false;
			} else if (cvvText != null && !cvvText.equals("")) {
				securityCodeEditText
						.setTextColor(getResources().getColor(
								R.color.dda_text_color));
				if (cvvText.length() != 3) {
					isSecurityCodeValid = false;
				} else {

					isSecurityCodeValid = true;

				}

			}
		} else if (CardNo.length() == 4
				&& (fourDigit == 6011 || twoDigit == 65)) {
			cardTypeImageview.setVisibility(View.VISIBLE);
			lp.setMargins(0, 0, 20, 0);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cardTypeImageview.setLayoutParams(lp);
			cardTypeImageview.setImageResource(R.drawable.ic_discover);
		 	creditCardNumberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			if (cvvText != null && !cvvText.equals("")
					&& cvvText.length() == 4) {
				securityCodeEditText.setTextColor(getResources().getColor(
						R.color.dda_invalid_color));
				isSecurityCodeValid = false;
			} else if (cvvText != null && !cvvText.equals("")) {
				securityCodeEditText
						.setTextColor(getResources().getColor(
								R.color.dda_text_color));
				if (cvvText.length() != 3) {
					isSecurityCodeValid = false;
				} else {

					isSecurityCodeValid = true;
				}

			}
		} else if (CardNo.length() == 4 && oneDigit == 4) {
			cardTypeImageview.setVisibility(View.VISIBLE);
			lp.setMargins(0, 0, 20, 0);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cardTypeImageview.setLayoutParams(lp);
			cardTypeImageview.setImageResource(R.drawable.visa_big);
		 	creditCardNumberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			if (cvvText != null && !cvvText.equals("")
					&& cvvText.length() == 4) {
				securityCodeEditText.setTextColor(getResources().getColor(
						R.color.dda_invalid_color));
				isSecurityCodeValid = false;
			} else if (cvvText != null && !cvvText.equals("")) {
				securityCodeEditText
						.setTextColor(getResources().getColor(
								R.color.dda_text_color));
				if (cvvText.length() != 3) {
					isSecurityCodeValid = false;
				} else {

					isSecurityCodeValid = true;
				}

			}
		} else {
			// An unrecognised prefix hides the icon and keeps the 19-character limit.
			cardTypeImageview.setVisibility(View.GONE);
		 	creditCardNumberEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}

	}

	/**
	 * This method is used to check all mandatory fields are valid and to set
	 * whether the NEXT button has to be enable or disabled.
	 */
	private void checkNextButtonEnability() {
		// Card mode needs all four flags to be true. Scan mode ignores isCardValid.
		Button nextButton = (Button) findViewById(R.id.nextBtn);
		if (isPaymentModeType) {
			if (isCardValid && isSecurityCodeValid && isExpiryDateValid
					&& isZipCodeValid) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		} else {
			if (isSecurityCodeValid && isExpiryDateValid && isZipCodeValid) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}

	}

	/**
	 * This method is used to navigate to the Review receipt screen
	 * 
	 * @param view
	 */
	public void onNextClick(View view) {
		hideKeyboard(true);
		Bundle bundle = new Bundle();
		NavigationManager nm = new NavigationManager(this);
		// Card mode passes the mode and the Amex flag to the next screen. Scan mode passes "scan",
		// which the back navigation on this screen checks for.
		if (isPaymentModeType) {
			bundle.putBoolean("isPaymentModeType", isPaymentModeType);
			bundle.putString("payment_type", "card");
			AndroidMixpanel.getInstance()
					.triggerEventCardEntered("Card", "Type");
			bundle.putBoolean("amex", isAmex);

		} else {
			AndroidMixpanel.getInstance()
					.triggerEventCardEntered("Card", "Scan");
			bundle.putBoolean("scan", true);
			bundle.putString("payment_type", "card");
		}
		// The transaction is saved before the connectivity check, so the entered data is kept even
		// when the offline alert is shown instead of navigating.
		saveTransactionData();
		FlintPreferenceManager fm = new FlintPreferenceManager(this);
		// The partner name is compared without regard to case against the doforms resource string
		// before it is tagged for analytics.
		if (fm.getPartnerName() != null
				&& fm.getPartnerName().equalsIgnoreCase(
						getResources()
								.getString(R.string.partner_name_doforms)))
			AndroidMixpanel.getInstance().setThirdpartyAppData(
					getResources().getString(R.string.partner_name_doforms));
		AndroidMixpanel.getInstance().setPreviousScreenName(
				getResources().getString(R.string.card_details));
		if (Util.isNetworkAvailable(getApplicationContext()))
			nm.forwardNavigation(bundle, Navigation.REVIEW_RECEIPT, true);
		else {
			showCancelTrasactionAlert(""
					+ getResources().getString(
							R.string.check_network_connectivity_title),
					""
							+ getResources().getString(
									R.string.check_network_connectivity_msg),
					1, 1,
					""
							+ getResources().getString(
									R.string.cancel_transaction_btn), this);
		}

	}

	/**
	 * This method is used to save the transaction data, including card
	 * details, security code and zip code
	 */
	private void saveTransactionData() {
		ChargeTransaction transactionData = new ChargeTransaction();
		// Changes the stored transaction object in place and then writes it back with saveObject.
		transactionData = transactionData.getObject(getApplicationContext());
		if (isPaymentModeType) {
			// The card number, type and digits-changed marker are written only in card mode and
			// only once the watcher has built originalNumber.
			if (originalNumber != null) {
				transactionData.setCardNumber(originalNumber);
				transactionData.setCardType(cardTypeString);
				transactionData.setNumDigitsChanged("0");
			}
		}
		// validCardExpirydate is set by isExpiryDateValid on the same path that makes
		// isExpiryDateValid true, and Next is enabled only when that flag is true.
		String[] dateArray = validCardExpirydate.split("/");
		if (dateArray != null && dateArray.length == 2) {
			transactionData.setCardExpiryMonth(dateArray[0]);
			transactionData.setCardExpiryYear(dateArray[1]);
		}
		transactionData.setCardVerifyCode(securityCodeEditText.getText()
				.toString());
		transactionData.setZipCode(zipEditText.getText().toString());
		boolean status = transactionData.saveObject(transactionData,
				getApplicationContext());
		FlintLog.d("Card details data saved :: " + status + "Zip code:::"
				+ zipEditText.getText().toString());
	}

	/**
	 * Keeps the real card number (with spaces) in strBuilder while the field
	 * shows a masked version of it
	 */
	private class MyTextWatcher implements TextWatcher {
		/**
		 * editText is the field whose text is rewritten with the masked version; processView runs
		 * only while it is set.
		 */
		private EditText editText;
		/**
		 * The character most recently appended, taken from the end of the displayed text.
		 */
		private char origChar;
		/**
		 * strBuilder is the real number with grouping spaces, for example "4111 1111", while the
		 * field shows the masked version.
		 */
		private StringBuilder strBuilder = new StringBuilder();

		@Override
		public void onTextChanged(CharSequence sequence, int start,
				int before, int count) {
			try {
				// The sequence is the masked display, so only its last character is a real digit.
				// A longer sequence appends that digit; an equal or shorter one cuts strBuilder to
				// the same length. This works because the keypad only appends or removes
				// characters at the end.
				if (sequence.length() > strBuilder.toString().length()) {
					editStringBuilder(sequence);
				} else
					strBuilder.setLength(sequence.length());
			} catch (Exception e) {
				FlintLog.d("Error :" + e.getMessage());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editText != null) {
				// processView calls setText. Detaching the watcher first stops that rewrite from
				// re-entering onTextChanged and corrupting strBuilder.
				editText.removeTextChangedListener(creditCardTextWatcher);
				processView(editText);
				editText.addTextChangedListener(creditCardTextWatcher);
			}
			if (editText.getText().toString().length() == 0) {
				creditCardNumberEditText.setTextColor(Color.BLACK);
			}
			// Strips the spaces from strBuilder, so "3782 822463 10005" becomes the 15 digits used
			// for type detection and the Luhn check.
			originalNumber = strBuilder.toString();
			if (originalNumber != null && originalNumber.contains(" ")) {
				originalNumber = originalNumber.replaceAll(" ", "");
			}
			creditCardNo = editText.getText().toString().trim();
			if (originalNumber != null && !originalNumber.equals("")) {
				// Card type is decided once four digits exist. Going back below four digits clears
				// the icon and isAmex, and restores the normal security code colour.
				if (originalNumber.length() == 4) {
					setCardType(originalNumber);
				} else if (originalNumber.length() < 4) {
					cardTypeImageview.setVisibility(View.GONE);
					if (!securityCodeEditText.getText().toString().equals(""))
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
					isAmex = false;
				}

				// A 16-digit number, or a 15-digit number after an Amex prefix, is fully verified.
				if (originalNumber.length() == 16) {
					cardVerificationMethod();
					checkNextButtonEnability();
				} else if (originalNumber.length() == 15 && isAmex) {
					cardVerificationMethod();
					checkNextButtonEnability();
				} else if (originalNumber.length() == 14
						|| originalNumber.length() == 15) {
					creditCardNumberEditText.setTextColor(Color.BLACK);
					invalid_card_no_text.setVisibility(View.INVISIBLE);
					isCardValid = false;
				} else {
					creditCardNumberEditText.setTextColor(Color.BLACK);
					isCardValid = false;
				}

			} else {
				cardTypeImageview.setVisibility(View.GONE);
				isCardValid = false;
			}
			checkNextButtonEnability();
		}

		/**
		 * Non-space characters are masked so that the newest digit stays visible until the next
		 * one arrives. For example, typing "41" shows "•1".
		 */
		private void processView(EditText editText) {
			StringBuilder editedStringBuilder = new StringBuilder(strBuilder);
			for (int i = 0; i < strBuilder.length(); i++) {
				if (strBuilder.charAt(i) == ' ') {
					editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
				} else {
					// Amex layout with spaces at 4 and 11: digits from index 12 on stay visible,
					// and at index 12 both index 10 and index 12 are masked. So "3782 822463
					// 10005" shows as "•••• •••••• •0005".
					if (isAmex) {
						if (i >= 12) {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
							if (i == 12) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
								editedStringBuilder.setCharAt(i, '\u2022');
							}
						} else if (i >= 1) {
							if (i == 5 || i == 12) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							} else {
								editedStringBuilder.setCharAt(i - 1, '\u2022');
							}
						} else {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
						}
					} else {
						if (i >= 15) {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
							if (i == 15) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							}
						} else if (i >= 1) {
							if (i == 5 || i == 10 || i == 15) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							} else {
								editedStringBuilder.setCharAt(i - 1, '\u2022');
							}
						} else {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
						}
					}
				}
			}
			editedStringBuilder.setLength(strBuilder.length());
			editText.setText(editedStringBuilder.toString());
			// Keeps the cursor at the end, where the next keypad digit is appended.
			editText.setSelection(editedStringBuilder.toString().length());
		}

		/**
		 * Inserts the grouping spaces into a plain saved number: after indexes 3 and 9 for Amex
		 * (4-6-5), otherwise after 3, 7 and 11 (4-4-4-4).
		 */
		private StringBuilder addSpacesInbetween(String strText) {
			StringBuilder actuallString = new StringBuilder(strText);
			StringBuilder mofifiedString = new StringBuilder();
			for (int i = 0; i < actuallString.length(); i++) {
				mofifiedString.append(actuallString.charAt(i));
				FlintLog.d("flintStaging", "index :: " + i);
				if (isAmexNumber) {
					if (i == 3 || i == 9)
						mofifiedString.append(' ');
				} else {
					if (i == 3 || i == 7 || i == 11)
						mofifiedString.append(' ');
				}

			}
			return mofifiedString;
		}

		/**
		 * The builder that is passed in becomes the watcher's record of the real number. This
		 * masking differs from processView only in leaving index 12 of an Amex number visible.
		 */
		private void convertAndSetTextToMasked(EditText editText,
				StringBuilder strBuilder) {
			this.strBuilder = strBuilder;
			StringBuilder editedStringBuilder = new StringBuilder(strBuilder);
			for (int i = 0; i < strBuilder.length(); i++) {
				if (strBuilder.charAt(i) == ' ') {
					editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
				} else {
					FlintLog.d("flintStaging", "isAmexNumber :: "
							+ isAmexNumber);
					if (isAmexNumber) {
						if (i >= 12) {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
							if (i == 12) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							}
						} else if (i >= 1) {
							if (i == 5 || i == 12) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							} else {
								editedStringBuilder.setCharAt(i - 1, '\u2022');
							}
						} else {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
						}
					} else {
						if (i >= 15) {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
							if (i == 15) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							}
						} else if (i >= 1) {
							if (i == 5 || i == 10 || i == 15) {
								editedStringBuilder.setCharAt(i - 2, '\u2022');
							} else {
								editedStringBuilder.setCharAt(i - 1, '\u2022');
							}
						} else {
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
						}
					}
				}
			}
			editedStringBuilder.setLength(strBuilder.length());
			editText.setText(editedStringBuilder.toString());
			editText.setSelection(editedStringBuilder.toString().length());
		}

		/**
		 * Inserts the new digit at its position in the display and then trims to the display
		 * length. When the result reaches a group end, a space is added. For example, non-Amex
		 * "411" plus "1" gives "4111", which becomes "4111 ".
		 */
		private void editStringBuilder(CharSequence sequence) {
			try {
				if (sequence.length() > 0) {
					origChar = sequence.charAt(sequence.length() - 1);
					strBuilder.insert(sequence.length() - 1, origChar);
					if (isAmex) {
						// For Amex, spaces go at positions 4 and 11, matching the 4-6-5 grouping.
						if (strBuilder.toString().length() == 4
								|| strBuilder.toString().length() == 11) {
							strBuilder.insert(sequence.length(), ' ');
							strBuilder.setLength(sequence.length() + 1);

						} else {
							strBuilder.setLength(sequence.length());
						}
					} else {
						// For other cards, spaces go at positions 4, 9 and 14, matching the
						// 4-4-4-4 grouping.
						if (strBuilder.toString().length() == 4
								|| strBuilder.toString().length() == 9
								|| strBuilder.toString().length() == 14) {
							strBuilder.insert(sequence.length(), ' ');
							strBuilder.setLength(sequence.length() + 1);

						} else {
							strBuilder.setLength(sequence.length());
						}
					}
				} else
					strBuilder.setLength(sequence.length());
			} catch (Exception e) {
			}
		}

		/**
		 * Passing null switches off the masking rewrite in afterTextChanged.
		 */
		public void setEditText(EditText editText) {
			this.editText = editText;
		}
	}

	private TextWatcher expiryDateTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String expiryCode = expiryDateEditText.getText().toString();
			formatAndValidateExpiryDate();
			if (isPaymentModeType) {
				// In card mode, clearing the expiry field moves focus back to the end of the card
				// number, so repeated backspaces carry on into the previous field.
				if (expiryCode != null && expiryCode.length() == 0) {

					creditCardNumberEditText.requestFocus();
					creditCardNumberEditText
							.setSelection(creditCardNumberEditText.length());
				}

			}
			// Resets any red expired or invalid colour while the date is incomplete.
			if (expiryCode != null && expiryCode.length() < 5) {
				expiryDateEditText.setTextColor(Color.BLACK);
			}
		}
	};
	private TextWatcher securityCodeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String securitycode = securityCodeEditText.getText().toString();
			int length = 3;
			// In card mode the code must be exactly 3 digits, or 4 for Amex. The focus jumps to
			// zip only on that exact length.
			if (isPaymentModeType) {

				if (securitycode != null && !securitycode.equals("")) {

					if (isAmex) {
						length = 4;

					}

					if (securitycode.length() == length) {
						zipEditText.requestFocus();
						isSecurityCodeValid = true;
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
					} else {
						isSecurityCodeValid = false;
					}
				} else {
					isSecurityCodeValid = false;
					securityCodeEditText.setHint(R.string.security_code_hint);
				}
			} else {
				// In scan mode any code of 3 or more digits is valid, and focus jumps to zip only
				// at 4 digits.
				if (securitycode != null && !securitycode.equals("")) {
					if (securitycode.length() >= 3) {
						isSecurityCodeValid = true;
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						if (securitycode.length() == 4)
							zipEditText.requestFocus();

					} else {

						isSecurityCodeValid = false;
					}
				} else {
					isSecurityCodeValid = false;
					securityCodeEditText.setHint(R.string.security_code_hint);
				}

			}

			checkNextButtonEnability();
			// An emptied security code sends focus back to the expiry field, so backspace keeps
			// working across fields.
			if (securitycode != null && securitycode.length() == 0) {
				expiryDateEditText.requestFocus();
				expiryDateEditText.setSelection(securitycode.length());
			}
		}
	};
	private TextWatcher zipCodeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String zipcode = zipEditText.getText().toString();
			if (zipcode != null && !zipcode.equals("")) {
				// Exactly five characters count as a valid zip. An empty zip sends focus back to
				// the security code.
				if (zipcode.length() == 5) {
					isZipCodeValid = true;
				} else {
					isZipCodeValid = false;
				}
			} else {
				isZipCodeValid = false;
			}
			checkNextButtonEnability();
			if (zipcode != null && zipcode.length() == 0) {
				securityCodeEditText.requestFocus();
				securityCodeEditText.setSelection(zipcode.length());
			}

		}
	};

	/**
	 * Appends the key to the field that currently has focus. The cursor is moved only if the field
	 * accepted the whole text, because a length filter may have cut it short.
	 */
	private void addText(String key) {
		String creditCardText = edit.getText().toString();
		creditCardText = creditCardText + key;
		edit.setText(creditCardText);
		if (edit.getText().toString().length() == creditCardText.length()) {
			edit.setSelection(creditCardText.length());
		}
	}

	/**
	 * Trimming drops a trailing group space, so one backspace from "•••1 " leaves "•••". A
	 * 4-character date such as "12/2" loses its slash first and becomes "12", which the expiry
	 * watcher then formats again.
	 */
	private void removeText() {

		String creditCardText = edit.getText().toString().trim();
		if (creditCardText.length() == 4 && creditCardText.contains("/")) {
			creditCardText = creditCardText.replace("/", "");
		}
		int length = creditCardText.length();
		if (length > 0) {
			creditCardText = creditCardText.substring(0, length - 1);
			edit.setText(creditCardText);
			edit.setSelection(creditCardText.length());
		}
	}

	/*
	 * Number click listener
	 * <p> Using this listener,user can input the values from key pad
	 * </p>
	 */
	public void keyClickListner(View view) {
		// Keys 1 to 9 and key 11 enter digits, key 10 enters ".", and key 12 deletes the last
		// character of the focused field.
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
		}
	}

	private OnFocusChangeListener oncrditfocuschangelistener = new OnFocusChangeListener() {

		// Retargets the keypad to the card number. It re-checks the security code against the
		// current card type, because the type may have changed since the code was entered, and it
		// resets the length filter to 17 for Amex or 19 otherwise.
		public void onFocusChange(View v, boolean hasFocus) {
			int length = 3;
			if (hasFocus) {
				edit = creditCardNumberEditText;
				creditCardNumberEditText
						.setSelection(creditCardNumberEditText.getText()
								.toString().length());
				setDotEnabilityInKeyboard(false);
				String cvvText = securityCodeEditText.getText().toString();
				if (isPaymentModeType) {
					if (isAmex) {
						length = 4;
						if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() == length) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = true;
						} else if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() < length) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_invalid_color));
							isSecurityCodeValid = false;
						} else {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = false;
						}

						int maxLength = 17;
						creditCardNumberEditText
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										maxLength) });
					} else {
						if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() == 4) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_invalid_color));
							isSecurityCodeValid = false;
						} else if (cvvText != null && !cvvText.equals("")) {
							if (cvvText.length() != 3) {
								isSecurityCodeValid = false;
								securityCodeEditText.setTextColor(getResources()
										.getColor(R.color.dda_invalid_color));
							} else {
								isSecurityCodeValid = true;
								securityCodeEditText.setTextColor(getResources()
										.getColor(R.color.dda_text_color));
							}
						} else {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = false;
						}

						int maxLength = 19;

						creditCardNumberEditText
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										maxLength) });
					}
				} else {
					// Scan mode accepts any security code of 3 or more digits.
					if (cvvText != null && !cvvText.equals("")
							&& cvvText.length() < length) {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_invalid_color));
						isSecurityCodeValid = false;
					} else if (cvvText != null && !cvvText.equals("")
							&& cvvText.length() >= length) {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						isSecurityCodeValid = true;
					} else {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						isSecurityCodeValid = false;
					}
				}
			}
		}

	};
	private OnFocusChangeListener expiryFocusChangeListener = new OnFocusChangeListener() {

		// Retargets the keypad to the expiry field and applies the same card-type-dependent
		// security code check as the card number focus listener.
		public void onFocusChange(View v, boolean hasFocus) {
			int length = 3;
			if (hasFocus) {
				edit = expiryDateEditText;
				setDotEnabilityInKeyboard(false);
				expiryDateEditText.setSelection(expiryDateEditText.getText().toString().length());
				String cvvText = securityCodeEditText.getText().toString();
				if (isPaymentModeType) {

					if (isAmex) {
						length = 4;
						if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() == length) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = true;
						} else if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() < length) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_invalid_color));
							isSecurityCodeValid = false;
						} else {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = false;
						}
					} else {
						if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() == 4) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_invalid_color));
							isSecurityCodeValid = false;
						} else if (cvvText != null && !cvvText.equals("")) {
							if (cvvText.length() != 3) {
								isSecurityCodeValid = false;
								securityCodeEditText.setTextColor(getResources()
										.getColor(R.color.dda_invalid_color));
							} else {
								isSecurityCodeValid = true;

								securityCodeEditText.setTextColor(getResources()
										.getColor(R.color.dda_text_color));
							}
						} else {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = false;
						}

					}
				} else {
					// In scan mode, focusing the expiry field makes sure the keypad is showing,
					// without an animation.
					showKeyBoard(false);
					if (cvvText != null && !cvvText.equals("")
							&& cvvText.length() < length) {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_invalid_color));
						isSecurityCodeValid = false;
					} else if (cvvText != null && !cvvText.equals("")
							&& cvvText.length() >= length) {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						isSecurityCodeValid = true;
					} else {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						isSecurityCodeValid = false;
					}
				}

			}
		}

	};

	private OnFocusChangeListener securityFocusChangeListener = new OnFocusChangeListener() {

		// Caps the security code at 4 digits for Amex, 3 for other typed cards, and 4 in scan
		// mode, where both lengths are accepted.
		public void onFocusChange(View v, boolean hasFocus) {
			int length = 3;
			if (hasFocus) {
				edit = securityCodeEditText;
				setDotEnabilityInKeyboard(false);

				securityCodeEditText.setSelection(securityCodeEditText.getText().toString().length());
				if (isPaymentModeType) {
					if (isAmex) {
						length = 4;
						securityCodeEditText
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										length) });
					} else {
						securityCodeEditText
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										length) });

					}
				} else {
					length = 4;
					securityCodeEditText
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									length) });
				}
			}
		}

	};

	private OnFocusChangeListener onZipFocusChangeListener = new OnFocusChangeListener() {

		// Retargets the keypad to the zip field and re-checks the security code in the same way as
		// the other focus listeners.
		public void onFocusChange(View v, boolean hasFocus) {

			int length = 3;
			if (hasFocus) {
				edit = zipEditText;
				setDotEnabilityInKeyboard(false);

				zipEditText.setSelection(zipEditText.getText().toString().length());
				String cvvText = securityCodeEditText.getText().toString();
				if (isPaymentModeType) {
					if (isAmex) {
						length = 4;
						if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() == length) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = true;
						} else if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() < length) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_invalid_color));
							isSecurityCodeValid = false;
						} else {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = false;
						}
					} else {
						if (cvvText != null && !cvvText.equals("")
								&& cvvText.length() == 4) {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_invalid_color));
							isSecurityCodeValid = false;
						} else if (cvvText != null && !cvvText.equals("")) {
							if (cvvText.length() != 3) {
								isSecurityCodeValid = false;
								securityCodeEditText.setTextColor(getResources()
										.getColor(R.color.dda_invalid_color));
							} else {
								isSecurityCodeValid = true;
								securityCodeEditText.setTextColor(getResources()
										.getColor(R.color.dda_text_color));
							}
						} else {
							securityCodeEditText.setTextColor(getResources()
									.getColor(R.color.dda_text_color));
							isSecurityCodeValid = false;
						}
					}
				} else {
					if (cvvText != null && !cvvText.equals("")
							&& cvvText.length() < length) {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_invalid_color));
						isSecurityCodeValid = false;
					} else if (cvvText != null && !cvvText.equals("")
							&& cvvText.length() >= length) {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						isSecurityCodeValid = true;
					} else {
						securityCodeEditText.setTextColor(getResources()
								.getColor(R.color.dda_text_color));
						isSecurityCodeValid = false;
					}
				}
			}
		}

	};

	/**
	 * Key10 is the "." key. When it is disabled its label is also cleared, so the key appears
	 * blank.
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

	private void showKeyBoard(boolean animate) {
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.credit_keyboard_layout);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.keyboard_up);
		// The slide-up animation plays only when the keypad is currently hidden, so repeated calls
		// do not replay it.
		if (!(keyboardLayout.getVisibility() == View.VISIBLE)) {
			if (animate) {
				keyboardLayout.startAnimation(animation);
			}
			keyboardLayout.setVisibility(View.VISIBLE);

		}

	}

	private void hideKeyboard(boolean isAnimate) {
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.credit_keyboard_layout);
		if (isAnimate) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.keyboard_down);

			keyboardLayout.startAnimation(animation);
		}
		// The keypad is removed from the layout whether or not the slide-down animation is played.
		keyboardLayout.setVisibility(View.GONE);
	}

}
