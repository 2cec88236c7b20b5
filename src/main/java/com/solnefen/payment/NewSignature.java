/*
 * Runs the signature step of a charge: the customer draws on a gesture pad, may add a tip, and
 * done saves the signed total before moving to payment completion. Creation loads the merchant and
 * the stored ChargeTransaction, whose amount becomes the base. tipAmount is then changed by preset
 * tip buttons or an on-screen keypad, and every displayed total is recomputed as amount plus
 * tipAmount. Done writes total and tip back into the ChargeTransaction, stores the drawing as
 * signature.png in the cache directory and reports the tip choice to Mixpanel.
 */
package com.solnefen.payment;

import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomAlertDialog1;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.Merchant;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * To sign on the canvas and display tip values
 */
public class NewSignature extends FlintBaseActivity implements GestureOverlayView.OnGestureListener {

	/**
	 * Drawing surface whose gesture callbacks enable the done button and whose drawing cache
	 * becomes the saved signature image.
	 */
	private GestureOverlayView gestureView;
	public static String session_id;
	/**
	 * True for typed card entry, false for scanned; in scan mode done stays disabled until a
	 * stroke is drawn.
	 */
	private boolean isPaymentModeType;
	/**
	 * Base charge parsed from the stored ChargeTransaction; it never includes the tip.
	 */
	private double amount;
	private String payment_types;
	/**
	 * Tip in dollars, rewritten by every tip control; percent tips are converted against amount
	 * when entered, e.g. 15% of 40.0 stores 6.0.
	 */
	private double tipAmount;
	/**
	 * Chosen preset label with "$" and "%" removed, or the tip_other string; stays null until a
	 * tip button is pressed, which makes analytics report "No Tip".
	 */
	private String selectedTip;
	private Merchant merchant;
	/**
	 * Copied from the "tips" preference in setTipUI; when false the tip layout stays hidden and
	 * analytics report "No Tip".
	 */
	private boolean isAddTipEnabled;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_signature);
		DBAdapter dbAdapter = DBAdapter.getInstance();
		

		AndroidMixpanel.getInstance().getMixpanelPanel(this);

		// mixpanel event
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.mixpanel_signature_screen));
		// A lookup failure is only printed and creation continues.
		try {
			this.merchant = dbAdapter.getMerchantDetails(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		FlintLog.d("flintStaging", "merchant.acc=" + merchant.accountNumber);

		gestureView = (GestureOverlayView) findViewById(R.id.signature_pad);
		gestureView.addOnGestureListener(this);

		// Extras are optional; without them the screen runs in scan mode and payment_types stays
		// null, which is then passed on as is.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			isPaymentModeType = b.getBoolean("isPaymentModeType");
		}

		if (b != null && b.containsKey("payment_mode")) {
			payment_types = b.getString("payment_mode");
		}

		// setAmount must run before setTipUI, because setPresetTipInKeyboard shows amount plus tip
		// and needs amount already parsed.
		setUIBasedOnTypeOrScanTransaction();
		setAmount();

		setTipUI();

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays; staging builds
		// skip it.
		if (!FlintApplication.isStagingBuild())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * shows keyboard
	 */
	private void showKeyboard() {
		// The tip keypad is a layout inside this screen, not the system soft keyboard, so showing
		// it is only a visibility change.
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.tip_keyboard_layout);
		keyboardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * hides keyboard
	 */
	private void hideKeyboard() {
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.tip_keyboard_layout);
		keyboardLayout.setVisibility(View.GONE);
	}

	/**
	 * hides keyboard on clicking anywhere
	 * 
	 * @param view
	 */
	public void keyboardLayoutClickListner(View view) {
		// Only hides the keypad and unselects "Other"; tipAmount keeps whatever was typed.
		hideKeyboard();
		TextView other_btn = (TextView) findViewById(R.id.tip_value_other);
		other_btn.setSelected(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This methods sets the UI tip based on the preference.
	 */
	private void setTipUI() {
		FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
				this);
		// Tips count as off when the preference was never written.
		isAddTipEnabled = preferenceManager.getPreference().getBoolean("tips",
				false);

		if (isAddTipEnabled) {

			LinearLayout addTipLayout = (LinearLayout) findViewById(R.id.add_tip_parent_layout);
			addTipLayout.setVisibility(View.VISIBLE);
			populateTipValues();
			setPresetTipInKeyboard();
		}

	}

	/**
	 * Method to populate tip values.
	 */
	private void populateTipValues() {
		TextView tip1 = (TextView) findViewById(R.id.tip_value1);
		TextView tip2 = (TextView) findViewById(R.id.tip_value2);
		TextView tip3 = (TextView) findViewById(R.id.tip_value3);

		FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
				this);

		String presetTip = preferenceManager.getPresetTip();
		String presetTipFirst = preferenceManager.getTipFristValue();
		String presetTipSecond = preferenceManager.getTipSecondValue();
		String presetTipThird = preferenceManager.getTipThirdValue();

		// Empty preference values fall back to 10/15/20 percent or 1/5/10 dollars; a preset that
		// is neither "%" nor "$" leaves the three labels as the layout defines them.
		if (presetTip.equals("%")) {
			if (!presetTipFirst.isEmpty())
				tip1.setText(presetTipFirst + "%");
			else
				tip1.setText("10%");
			if (!presetTipSecond.isEmpty())
				tip2.setText(presetTipSecond + "%");
			else
				tip2.setText("15%");
			if (!presetTipThird.isEmpty())
				tip3.setText(presetTipThird + "%");
			else
				tip3.setText("20%");
		} else if (presetTip.equals("$")) {
			if (!presetTipFirst.isEmpty())
				tip1.setText("$" + presetTipFirst);
			else
				tip1.setText("$" + "1");
			if (!presetTipSecond.isEmpty())
				tip2.setText("$" + presetTipSecond);
			else
				tip2.setText("$" + "5");
			if (!presetTipThird.isEmpty())
				tip3.setText("$" + presetTipThird);
			else
				tip3.setText("$" + "10");
		}
	}

	/**
	 * Sets hint to user based on the type or scan clicked action
	 */
	private void setUIBasedOnTypeOrScanTransaction() {
		Button doneButton = (Button) findViewById(R.id.signature_done_btn);
		TextView signatudeHint = (TextView) findViewById(R.id.sign_hint_text);

		// Typed payments may finish without a drawing, so done starts enabled; scanned payments
		// need a stroke first, which onGesture reports.
		if (isPaymentModeType) {
			signatudeHint.setText(getString(R.string.please_sign_type_hint));
			doneButton.setEnabled(true);
		} else {
			signatudeHint.setText(getString(R.string.please_sign_scan_hint));
			doneButton.setEnabled(false);
		}
	}

	/**
	 * To fetch amount from Charge transaction and set it in tip layout.
	 */
	private void setAmount() {
		TextView signatureAmount = (TextView) findViewById(R.id.signature_amount);

		ChargeTransaction chargeTransaction = new ChargeTransaction();
		// The transaction returned by getObject is the one used; the fresh instance only serves to
		// make the call.
		chargeTransaction = chargeTransaction.getObject(getApplicationContext());

		amount = Double.parseDouble(chargeTransaction.getAmountDoubleValue());

		// tipAmount is still zero here, so this shows the plain amount, e.g. 40.0 as "$40.00".
		signatureAmount.setText("$" + getFormattedAmountWithTip());

	}

	/**
	 * Single listener for clear/cancel button
	 * 
	 * @param view
	 */
	public void signatureCancelButtonClickHandler(View view) {

		Button cancelButton = (Button) findViewById(R.id.signature_cancel_btn);
		String cancelButtonText = cancelButton.getText().toString();

		// The same button reads "Clear" once a stroke exists (set in onGesture) and "Cancel"
		// otherwise, so its label picks the action.
		if (cancelButtonText.equals(getResources().getString(R.string.clear_text))) {

			Button doneButton = (Button) findViewById(R.id.signature_done_btn);

			// Drops the long fade offset that onGesture set, then clears the pad with animation.
			gestureView.setFadeOffset(0);
			gestureView.clearAnimation();
			gestureView.clear(true);

			// In typed mode done stays enabled even with an empty pad.
			if (!isPaymentModeType)
				doneButton.setEnabled(false);

			cancelButton.setText(R.string.cancel_text);

		} else {
			showCancelAlert();
		}
	}

	/**
	 * Single listener for done button
	 * 
	 * @param view
	 */
	public void signatureDoneButtonClickHandler(View view) {

		// Without a network an alert is shown and nothing is saved or navigated.
		if (!Util.isNetworkAvailable(getApplicationContext())) {
			showCancelAlerts(
					getResources().getString(
							R.string.check_network_connectivity_title),
					getResources().getString(
							R.string.check_network_connectivity_msg), 1, 1,
					getResources().getString(R.string.cancel_transaction_btn),
					this);
		} else {
			Bundle b = new Bundle();
			// The two extras this screen received are passed forward unchanged.
			b.putBoolean("isPaymentModeType", isPaymentModeType);
			String paymentModeType = "";
			if (isPaymentModeType) {
				paymentModeType = "Type";
			} else {
				paymentModeType = "Scan";
			}

			b.putString("payment_mode", payment_types);

			try {
				ChargeTransaction chargeTransaction = new ChargeTransaction();
				chargeTransaction = chargeTransaction
						.getObject(getApplicationContext());

				// Example: amount 40.0 and tipAmount 6.0 store amount "46.0", amountDoubleValue
				// "46.00" and tipAmount "6.0".
				double tot = amount + tipAmount;
				DecimalFormat twoDForm = new DecimalFormat("##0.00");

				chargeTransaction.setAmount(Double.toString(tot));
				chargeTransaction
						.setAmountDoubleValue(twoDForm.format((tot)));
				chargeTransaction.setTipAmount(Double.toString(tipAmount));
				chargeTransaction.saveObject(chargeTransaction,
						getApplicationContext());

				// With the drawing cache enabled, getDrawingCache returns the pad as drawn; it is
				// written as PNG, where the quality argument has no effect because PNG is
				// lossless.
				gestureView.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(gestureView.getDrawingCache());

				// FileOutputStream truncates the file, so each signing replaces the previous
				// signature.png.
				File f = new File(getCacheDir(), "signature.png");
				f.createNewFile();
				FileOutputStream os = new FileOutputStream(f);
				boolean status = bm.compress(Bitmap.CompressFormat.PNG, 100, os);
				FlintLog.d("Signature save status: " + status);
				os.close();
			} catch (Exception e) {
				FlintLog.e("Gestures", e.getMessage());
				e.printStackTrace();
			}

			// mixpanel event

			String tipTypeMixpanel = "";
			String tipValueMixpanel = "";

			// "Other" was chosen, so the tip value comes from the keypad text and its unit from
			// the key10 label.
			if (selectedTip != null
					&& selectedTip.equals(getResources().getString(
							R.string.tip_other))) {
				Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
				String presetTipInKeyboard = dotButtonInKeyboard.getText()
						.toString().trim();

				TextView tipInKeyboard = (TextView) findViewById(R.id.keyboard_tip);
				tipValueMixpanel = tipInKeyboard.getText().toString().trim();
				tipValueMixpanel = replaceSymbols(tipValueMixpanel);

				if (isAddTipEnabled) {

					// key10 shows the unit one toggle would switch to, so a "$" label means the
					// typed tip is a percentage, e.g. label "$" and text "15%" report "15%".
					if (presetTipInKeyboard.equals("$"))
						tipTypeMixpanel = "%";
					else if (presetTipInKeyboard.equals("%"))
						tipTypeMixpanel = "$";
				} else {
					tipTypeMixpanel = "No Tip";
					tipValueMixpanel = "No Tip";
				}

				// A typed zero, e.g. text "$0.00", is reported as "No Tip" instead of a value with
				// a unit.
				if (tipValueMixpanel.equals("0")) {
					tipValueMixpanel = "No Tip";
				} else {
					tipValueMixpanel = tipValueMixpanel + tipTypeMixpanel;
				}

			} else if (selectedTip != null) {
				FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
						this);

				if (isAddTipEnabled) {
					tipTypeMixpanel = preferenceManager.getPresetTip();
					tipValueMixpanel = selectedTip + tipTypeMixpanel;
				} else {
					tipTypeMixpanel = "No Tip";
					tipValueMixpanel = "No Tip";
				}

			} else {
				tipTypeMixpanel = "No Tip";
				tipValueMixpanel = "No Tip";
			}

			AndroidMixpanel.getInstance().triggerEventSignatureEntered(
					tipTypeMixpanel, tipValueMixpanel, payment_types,
					paymentModeType);

			FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
					this);

			// Here the doForms partner name is matched ignoring case.
			if (preferenceManager.getPartnerName() != null
					&& preferenceManager.getPartnerName().equalsIgnoreCase(
							getResources().getString(
									R.string.partner_name_doforms))) {
				AndroidMixpanel.getInstance().setThirdpartyAppData(
						getResources().getString(
								R.string.partner_name_doforms));

			}
			NavigationManager nm = new NavigationManager(NewSignature.this);
			nm.forwardNavigation(b,
					NavigationManager.Navigation.COMPLETE_PAYMENT, true);
		}
	}

	/**
	 * Method to reset preset tip selection
	 */
	private void resetTipSelection() {
		// Clears the highlight on all four tip buttons and closes the keypad before the new choice
		// is highlighted.
		TextView TipValFirst = (TextView) findViewById(R.id.tip_value1);
		TextView TipValSecond = (TextView) findViewById(R.id.tip_value2);
		TextView TipValThird = (TextView) findViewById(R.id.tip_value3);
		TextView TipValOther = (TextView) findViewById(R.id.tip_value_other);

		TipValFirst.setSelected(false);
		TipValSecond.setSelected(false);
		TipValThird.setSelected(false);
		TipValOther.setSelected(false);

		hideKeyboard();
	}

	/**
	 * Sets the tip amount and sets the tip text. Also resets all other tip
	 * amounts to gray.
	 * 
	 * @param view
	 */
	public void tipAmountClickHandler(View view) {

		resetTipSelection();

		TextView tip = (TextView) view;
		tip.setSelected(true);

		String selectedtip = tip.getText().toString();

		TextView addTip = (TextView) findViewById(R.id.add_tip);
		TextView tipText = (TextView) findViewById(R.id.tip_text);
		TextView amountText = (TextView) findViewById(R.id.signature_amount);

		// Labels carry their unit, e.g. "15%" or "$5"; removing both symbols leaves the bare
		// number parsed below.
		selectedtip = selectedtip.replace("%", "");
		selectedtip = selectedtip.replace("$", "");

		selectedTip = selectedtip;

		// "Other" starts the keypad at zero, so tip and total fall back to the base amount until
		// digits are typed and add-tip is pressed.
		if (selectedtip.equals(getResources().getString(R.string.tip_other))) {

			tipAmount = 0;
			showKeyboard();

			String tip_text = " + $0.00";
			tipText.setVisibility(View.VISIBLE);
			addTip.setText(tip_text);
			amountText.setText("$" + getFormattedAmountWithTip());
			disableOrEnableTipButton(0);
			setPresetTipInKeyboard();
		} else {
			FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
					this);
			String presettip = preferenceManager.getPresetTip();

			// The unit comes from the preference, not the label; with amount 40.0 and "15",
			// percent mode gives 40.0 * 0.15 = 6.0 and dollar mode gives 15.0.
			if (presettip.equals("%")) {
				tipAmount = amount * (Integer.parseInt(selectedtip) / 100.0);
			} else {
				tipAmount = Integer.parseInt(selectedtip);
			}

			String tip_text = " + $" + getFormattedTip();

			addTip.setText(tip_text);
			tipText.setVisibility(View.VISIBLE);
			amountText.setText("$" + getFormattedAmountWithTip());
		}
	}

	/**
	 * 
	 * @return tip amount to 2 decimal places in String value
	 */
	private String getFormattedTip() {
		// new BigDecimal(double) keeps the exact binary value and %.2f rounds it half-up to two
		// places in the default locale, e.g. 6.0 becomes "6.00".
		BigDecimal amntBidDecimal = new BigDecimal(tipAmount);
		String formattedTip = String.format("%.2f",
				amntBidDecimal);
		return formattedTip;
	}

	/**
	 * 
	 * @return Amount added with tip to 2 decimal places in String value
	 */
	private String getFormattedAmountWithTip() {
		// Base and tip are added as doubles first, e.g. 40.0 + 6.0 formats as "46.00".
		Double tot = amount + tipAmount;
		BigDecimal amntBidDecimal = new BigDecimal(tot);
		String formattedTotal = String.format("%.2f",
				amntBidDecimal);
		return formattedTotal;
	}

	/**
	 * To show alert when cancel button is clicked
	 */
	private void showCancelAlert() {
		final CustomAlertDialog1 dialog;
		// The positive button is labelled "no" and only dismisses; the negative button, labelled
		// "yes", cancels the transaction.
		dialog = new CustomAlertDialog1(this, 0,
				android.R.style.Theme_Dialog);
		dialog.setTitleVisibility(View.VISIBLE);
		dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
		dialog.setCommonTextColor();
		dialog.setTitle(getResources().getString(R.string.cancel_transaction));
		dialog.setMessage(getResources().getString(R.string.cancel_alert_message));
		dialog.setPositiveButton(
						getResources().getString(R.string.no_text),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

		dialog.setNegativeButton(
				getResources().getString(R.string.yes_text),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismiss the alert box
						dialog.dismiss();

						// Cancel path: log to Flurry, return to the partner app for an exact,
						// case-sensitive doForms match or else go back to the amount screen, then
						// clear the stored transaction data and close this activity.
						FlurryAgent.logEvent("ViewControllerDidCancelTransaction");
						FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
								NewSignature.this);
						if (preferenceManager.getPartnerName() != null
								&& preferenceManager.getPartnerName().equals(
								getResources().getString(
										R.string.partner_name_doforms))) {
							cancelTransactionAndMoveTopPartnerApp();
						} else {
							NavigationManager nm = new NavigationManager(
									NewSignature.this);
							nm.backwardNavigation(null,
									NavigationManager.Navigation.AMOUNT, true);
						}
						Util.clearTransactionData(NewSignature.this);
						finish();
					}
				});

		dialog.show();
	}

	@Override
	public void onGesture(GestureOverlayView arg0, MotionEvent arg1) {
		// A fade offset of 120000 ms keeps strokes on the pad for two minutes instead of fading
		// soon after each one.
		gestureView.setFadeOffset(120000);

		Button doneButton = (Button) findViewById(R.id.signature_done_btn);
		Button cancelButton = (Button) findViewById(R.id.signature_cancel_btn);

		// Any stroke makes done available, even in scan mode, and turns cancel into clear.
		doneButton.setEnabled(true);
		cancelButton.setText(R.string.clear_text);
	}

	@Override
	public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {

	}

	@Override
	public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {

	}

	@Override
	public void onGestureStarted(GestureOverlayView arg0, MotionEvent arg1) {

	}

	/**
	 * Once a key is clicked, it's tip amount is calculated and total amount is
	 * displayed.
	 * 
	 * @param view
	 */
	public void keyClickListner(View view) {
		// Keys 1 to 9 and key11 append digits, key10 toggles between dollars and percent, key12
		// deletes the last digit.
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
			togglePresetTip();
			break;
		case R.id.key11:
			addText("0");
			break;
		case R.id.key12:
			removeText();
			break;

		}
	}

	/**
	 * Method to toggle preset tip between $ and %
	 */
	private void togglePresetTip() {
		// The toggle keeps the digits and reinterprets them in the other unit, e.g. "15%" with
		// amount 40.0 becomes "$15.00" with tipAmount 15.0, and toggling back gives 6.0.
		TextView keyBoardTextView = (TextView) findViewById(R.id.keyboard_tip);
		String tip = keyBoardTextView.getText().toString().trim();
		tip = replaceSymbols(tip);

		Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
		String presetTipInKeyboard = dotButtonInKeyboard.getText().toString();

		int currentTip = 0;
		if (!tip.equals(""))
			currentTip = Integer.parseInt(tip);

		// A "$" label means the keypad is in percent mode, so pressing it switches to dollars and
		// relabels the key "%".
		if (presetTipInKeyboard.equals("$")) {
			dotButtonInKeyboard.setText("%");
			keyBoardTextView.setText("$" + tip + ".00");

			tipAmount = currentTip;
		} else {
			dotButtonInKeyboard.setText("$");
			keyBoardTextView.setText(tip + "%");

			tipAmount = amount * (currentTip / 100.0);
		}

		TextView amountTextView = (TextView) findViewById(R.id.keyboard_amnt_textview);
		amountTextView.setText(getFormattedAmountWithTip());
	}

	/**
	 * removes dollar symbols and % symbol
	 * 
	 * @param tip
	 * @return tip without the symbols and the ".00" suffix
	 */
	private String replaceSymbols(String tip) {
		// Reduces keypad text to bare digits, e.g. "$12.00" to "12" and "15%" to "15".
		tip = tip.replace("$", "");
		tip = tip.replace("%", "");
		tip = tip.replace(".00", "");
		return tip;
	}

	/**
	 * Text-view updating with amount when key is pressed
	 * 
	 * @param key
	 */
	private void addText(String key) {
		TextView keyBoardTextView = (TextView) findViewById(R.id.keyboard_tip);
		String tip = keyBoardTextView.getText().toString().trim();
		tip = replaceSymbols(tip);

		// A lone 0 stands for an empty entry, so the first digit replaces it instead of producing
		// "05".
		if (tip.equals("0")) {
			tip = "";
		}

		int currentTip = 0;

		// At most two digits are kept; a third key press is ignored, so tips stop at $99 or 99%.
		if (tip.length() < 2) {
			tip = tip + key;

			TextView amountTextView = (TextView) findViewById(R.id.keyboard_amnt_textview);
			Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
			String presetTipInKeyboard = dotButtonInKeyboard.getText()
					.toString().trim();
			if (!tip.equals("")) {
				currentTip = Integer.parseInt(tip);
			}

			// A "%" label means the keypad is in dollar mode, so the digits are the tip itself.
			if (presetTipInKeyboard.equals("%")) {
				tipAmount = currentTip;
				tip = "$" + tip + ".00";
			} else {

				tipAmount = amount * (currentTip / 100.0);
				tip = tip + "%";
			}
			keyBoardTextView.setText(tip);
			amountTextView.setText(getFormattedAmountWithTip());
			disableOrEnableTipButton(currentTip);

		}

	}

	/**
	 * Removes the last digit of the tip entered in the keyboard
	 */
	private void removeText() {
		TextView keyBoardTextView = (TextView) findViewById(R.id.keyboard_tip);
		String tip = keyBoardTextView.getText().toString().trim();
		tip = replaceSymbols(tip);

		int tipLength = tip.length();
		// Nothing changes on an empty value; deleting the last digit shows zero in the current
		// unit and disables the add-tip button.
		if (tipLength > 0) {
			tip = tip.substring(0, tipLength - 1);

			TextView amountTextView = (TextView) findViewById(R.id.keyboard_amnt_textview);
			Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
			String presetTipInKeyboard = dotButtonInKeyboard.getText()
					.toString().trim();

			int currentTip = 0;

			if (tip.equals("")) {
				tip = "0";
			} else {
				currentTip = Integer.parseInt(tip);
			}

			if (presetTipInKeyboard.equals("%")) {
				tipAmount = currentTip;
				tip = "$" + tip + ".00";
			} else {
				tipAmount = amount * (currentTip / 100.0);
				tip = tip + "%";
			}

			keyBoardTextView.setText(tip);
			amountTextView.setText(getFormattedAmountWithTip());

			disableOrEnableTipButton(currentTip);

		}
	}

	/**
	 * disables or enables tip amount button
	 */
	private void disableOrEnableTipButton(int tip) {
		Button addTipButton = (Button) findViewById(R.id.add_tip_button);

		// Add-tip is enabled only for a positive keypad value.
		if (tip > 0) {
			addTipButton.setEnabled(true);
		} else {
			addTipButton.setEnabled(false);
		}

	}

	/**
	 * Sets the preset tip in the keyboard
	 */
	private void setPresetTipInKeyboard() {
		Button dotButtonInKeyboard = (Button) findViewById(R.id.key10);
		FlintPreferenceManager preferenceManager = new FlintPreferenceManager(
				this);

		TextView tipInKeyboard = (TextView) findViewById(R.id.keyboard_tip);

		// The key shows the opposite of the preset unit, and the entry starts at zero in the
		// preset unit; tipAmount is already zero at both callers.
		if (preferenceManager.getPresetTip().equals("%")) {
			dotButtonInKeyboard.setText("$");
			tipInKeyboard.setText("0%");
		} else {
			dotButtonInKeyboard.setText("%");
			tipInKeyboard.setText("$0.00");
		}

		TextView amountTextView = (TextView) findViewById(R.id.keyboard_amnt_textview);
		amountTextView.setText("" + getFormattedAmountWithTip());
	}

	/**
	 * Shows the tip entered in the keyboard and the total amount, then hides
	 * the keyboard.
	 * 
	 * @param view
	 */
	public void addTipButtonClickHandler(View view) {

		TextView addTip = (TextView) findViewById(R.id.add_tip);
		// This local view shadows the amount field; getFormattedAmountWithTip still reads the
		// field.
		TextView amount = (TextView) findViewById(R.id.signature_amount);

		String tip_text = " + $" + getFormattedTip();
		addTip.setText(tip_text);
		amount.setText("$" + getFormattedAmountWithTip());
		hideKeyboard();
	}

}
