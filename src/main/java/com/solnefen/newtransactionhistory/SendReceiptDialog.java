/*
 * Shows a bottom-anchored dialog where the user picks email or SMS for a receipt, enters an
 * address or a phone number, and passes it to the host activity, which it casts to
 * NewTransactionHistoryDetails. onCreateView inflates the layout, routes every button and the
 * 12-key phone pad to onClick, and prefills both fields from the "emailText" and "smsText"
 * arguments. onClick sends pad keys to addText and removeText, which build a "(555) 555-5555" mask
 * by hand. Mode taps hide the chooser and reveal one input layout. Every helper finds its views
 * through the view field, so onCreateView must run first.
 */
package com.solnefen.newtransactionhistory;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.util.CustomAutoTextViewFontLight;
import com.solnefen.util.Util;
import com.solnefen.views.R;

public class SendReceiptDialog extends DialogFragment implements View.OnClickListener,
		CustomAutoTextViewFontLight.OnKeyboardListener {

	/**
	 * Root of the inflated layout; all lookups go through it, so it is null and every helper fails
	 * if called before onCreateView.
	 */
	private View view;
	/**
	 * Set in onAttach; supplies the InputMethodManager and is the target of both send calls.
	 */
	private FragmentActivity activity;
	/**
	 * Prefill values from the arguments; each stays null when its key is absent, which skips the
	 * prefill.
	 */
	private String emailText;
	private String smsText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a FragmentActivity fails here, during attach, instead of later in
			// a helper.
			this.activity = (FragmentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement startFragmentActivity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.ReceiptDialogTheme, R.style.ReceiptDialogTheme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setCanceledOnTouchOutside(true);
		// onActivityCreated runs after onCreateView, so this animation replaces the
		// DialogSlideAnim value set there.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		// Full width and content height; with the BOTTOM gravity set in onCreateView, the dialog
		// sits as a strip along the bottom edge.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A window feature has to be requested before content is attached, which is why this comes
		// before inflation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		view = inflater.inflate(R.layout.send_receipt, container, false);

		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;

		LinearLayout SelectReceiptModeLayout = (LinearLayout) view
				.findViewById(R.id.select_receipt_mode_lay);
		// Only the mode chooser starts visible; the email and SMS layouts stay hidden until a mode
		// click reveals one.
		SelectReceiptModeLayout.setVisibility(View.VISIBLE);

		LinearLayout emailLay = (LinearLayout) view
				.findViewById(R.id.send_receipt_select_email);
		LinearLayout smsLay = (LinearLayout) view
				.findViewById(R.id.send_receipt_select_sms);
		RelativeLayout cancelLay = (RelativeLayout) view
				.findViewById(R.id.send_receipt_select_cancel);
		final Button sendEmailButton = (Button) view
				.findViewById(R.id.sendEmailButton);
		Button sendSmsButton = (Button) view.findViewById(R.id.sendSmsButton);

		emailLay.setOnClickListener(this);
		smsLay.setOnClickListener(this);
		cancelLay.setOnClickListener(this);
		sendEmailButton.setOnClickListener(this);
		sendSmsButton.setOnClickListener(this);

		setClickListnerForNumericKeyboard();

		final CustomAutoTextViewFontLight emailEditText = (CustomAutoTextViewFontLight) view
				.findViewById(R.id.email_receipt_editText);
		// Lets the email field report a hidden keyboard, which reaches onKeyboardHide and
		// dismisses the whole dialog.
		emailEditText.setOnKeyboardListener(this);
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showSoftKeyBoard();
				} else {
					hideSoftkeyboard();
				}
			}
		});

		emailEditText.addTextChangedListener(new TextWatcher() {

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

				// Checked on every edit, so the email send button is enabled only while the
				// current text passes Util.isEmailValid.
				String emailText = emailEditText.getText().toString();
				boolean isValidEmailText = Util.isEmailValid(emailText);
				if (isValidEmailText) {
					sendEmailButton.setEnabled(true);
				} else {
					sendEmailButton.setEnabled(false);
				}
			}
		});

		final EditText smsEditText = (EditText) view
				.findViewById(R.id.sms_receipt_editText);
		// The disabled, blank key10 produces no click, so the "." branch in onClick cannot add a
		// dot to the phone number.
		setDotEnabilityInKeyboard(false);
		smsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// The SMS field uses the in-layout phone pad instead of the system keyboard;
					// losing focus hides the pad again.
					showNumericKeyBoard(true);
				} else {
					hideNumericKeyBoard(true);
				}
			}
		});

		Bundle getBundle = getArguments();
		if (getBundle != null) {
			if (getBundle.containsKey("emailText")) {
				emailText = getBundle.getString("emailText");
			}
			if (getBundle.containsKey("smsText")) {
				smsText = getBundle.getString("smsText");
			}
		}

		if (emailText != null && !emailText.equals("")) {
			emailEditText.setText(emailText);
			// Puts the caret after the prefilled text, so typing continues at the end.
			emailEditText.setSelection(emailEditText.length());
		}

		if (smsText != null && !smsText.equals("")) {
			String smsTxt = Util.formatPhoneNumber(smsText);
			smsEditText.setText(smsTxt);
			smsEditText.setSelection(smsEditText.length());
			// A prefilled number enables SMS send at once, without the 14-character check that
			// addText applies.
			sendSmsButton.setEnabled(true);
		}

		return view;

	}

	@Override
	public void onClick(View v) {

		// The pad is laid out like a phone: key10 is ".", key11 is "0", and key12 deletes one
		// step.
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

		case R.id.send_receipt_select_email:
			selectReceiptModeEmailClick(v);
			break;
		case R.id.send_receipt_select_sms:
			selectReceiptModeSmsClick(v);
			break;
		case R.id.send_receipt_select_cancel:
			selectReceiptModeCancelClick(v);
			dismiss();
			break;

		case R.id.sendEmailButton:
			sendEmailButtonClick(v);
			// Each send first hands the text to the activity, then closes the dialog.
			dismiss();
			break;
		case R.id.sendSmsButton:
			sendSmsButtonClick(v);
			dismiss();
			break;
		}

	}

	private void setClickListnerForNumericKeyboard() {

		Button key1 = (Button) view.findViewById(R.id.key1);
		Button key2 = (Button) view.findViewById(R.id.key2);
		Button key3 = (Button) view.findViewById(R.id.key3);
		Button key4 = (Button) view.findViewById(R.id.key4);
		Button key5 = (Button) view.findViewById(R.id.key5);
		Button key6 = (Button) view.findViewById(R.id.key6);
		Button key7 = (Button) view.findViewById(R.id.key7);
		Button key8 = (Button) view.findViewById(R.id.key8);
		Button key9 = (Button) view.findViewById(R.id.key9);
		Button key10 = (Button) view.findViewById(R.id.key10);
		Button key11 = (Button) view.findViewById(R.id.key11);
		ImageButton key12 = (ImageButton) view.findViewById(R.id.key12);

		key1.setOnClickListener(this);
		key2.setOnClickListener(this);
		key3.setOnClickListener(this);
		key4.setOnClickListener(this);
		key5.setOnClickListener(this);
		key6.setOnClickListener(this);
		key7.setOnClickListener(this);
		key8.setOnClickListener(this);
		key9.setOnClickListener(this);
		key10.setOnClickListener(this);
		key11.setOnClickListener(this);
		key12.setOnClickListener(this);
	}

	public void selectReceiptModeCancelClick(View v) {
		dismiss();
	}

	public void selectReceiptModeEmailClick(View v) {
		// Asks for the soft keyboard to show while the email layout is in use.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		LinearLayout selectReceiptModeLayout = (LinearLayout) view
				.findViewById(R.id.select_receipt_mode_lay);
		selectReceiptModeLayout.setVisibility(View.GONE);

		LinearLayout emailReceiptLayout = (LinearLayout) view.findViewById(R.id.email_receipt_lay);
		emailReceiptLayout.setVisibility(View.VISIBLE);

		TextView emailEditText = (TextView) view
				.findViewById(R.id.email_receipt_editText);
		// Focusing the field triggers its focus listener, which calls showSoftKeyBoard.
		emailEditText.requestFocus();

	}

	@SuppressWarnings("unused")
	public void sendEmailButtonClick(View v) {
		hideSoftkeyboard();
		EditText emailEditText = (EditText) view
				.findViewById(R.id.email_receipt_editText);
		String email = emailEditText.getText().toString();
		((NewTransactionHistoryDetails) activity)
				.sendEmailButtonClick(email);
	}

	public void selectReceiptModeSmsClick(View v) {

		LinearLayout selectReceiptModeLayout = (LinearLayout) view.findViewById(R.id.select_receipt_mode_lay);
		selectReceiptModeLayout.setVisibility(View.GONE);

		RelativeLayout smsReceiptLayout = (RelativeLayout) view
				.findViewById(R.id.send_sms_receipt_lay);
		smsReceiptLayout.setVisibility(View.VISIBLE);

		TextView smsEditText = (TextView) view
				.findViewById(R.id.sms_receipt_editText);
		// Focusing the SMS field triggers its focus listener, which makes the numeric pad visible.
		smsEditText.requestFocus();
		showSoftKeyBoard();

	}

	@SuppressWarnings("unused")
	public void sendSmsButtonClick(View v) {
		hideSoftkeyboard();
		EditText smsEditText = (EditText) view
				.findViewById(R.id.sms_receipt_editText);
		// The number is passed with its mask characters, for example "(555) 555-5555".
		String phoneNumber = smsEditText.getText().toString();
		((NewTransactionHistoryDetails) activity)
				.sendSmsButtonClick(phoneNumber);
	}

	private void hideSoftkeyboard() {
		// Any view in the dialog window supplies the token the InputMethodManager needs; the send
		// button is used here.
		Button sendBtn = (Button) view.findViewById(R.id.sendEmailButton);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendBtn.getWindowToken(), 0);

	}

	private void showSoftKeyBoard() {
		EditText emailEditText = (EditText) view
				.findViewById(R.id.email_receipt_editText);
		((InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(emailEditText,
				InputMethodManager.SHOW_IMPLICIT);

	}

	private void showNumericKeyBoard(boolean animate) {

		LinearLayout keyboardLayout = (LinearLayout) view
				.findViewById(R.id.phone_keyboard_layout);
		// Makes the phone pad visible only if it is not visible already.
		if (keyboardLayout.getVisibility() != View.VISIBLE) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideNumericKeyBoard(boolean isAnimate) {

		LinearLayout keyboardLayout = (LinearLayout) view
				.findViewById(R.id.phone_keyboard_layout);

		keyboardLayout.setVisibility(View.GONE);

	}

	public void addText(String key) {

		EditText smsEditText = (EditText) view
				.findViewById(R.id.sms_receipt_editText);
		Button sendSmsButton = (Button) view.findViewById(R.id.sendSmsButton);

		String phoneNumber = smsEditText.getText().toString();

		// The 14-character cap matches the full mask, so an extra key leaves a complete number
		// unchanged.
		if (phoneNumber.length() < 14) {
			phoneNumber = phoneNumber + key;
		}
		// Trace from empty: "5" becomes "(5"; at "(555" the suffix ") " is added, giving length 6;
		// at "(555) 555" the "-" is added, giving length 10. Four more digits reach 14, and only
		// that length enables SMS send.
		if (phoneNumber.length() == 1) {
			phoneNumber = "(" + phoneNumber;
		} else if (phoneNumber.length() == 4) {
			phoneNumber = phoneNumber + ") ";
		} else if (phoneNumber.length() == 9) {
			phoneNumber = phoneNumber + "-";
		} else if (phoneNumber.length() == 14) {
			sendSmsButton.setEnabled(true);
			smsEditText.setSelection(phoneNumber.length() - 1);
		}
		smsEditText.setText(phoneNumber);
		// The text is set as built, so the lengths match and the caret moves to the end.
		if (smsEditText.getText().toString().length() == phoneNumber.length()) {
			smsEditText.setSelection(phoneNumber.length());
		}

	}

	public void removeText() {
		EditText smsEditText = (EditText) view
				.findViewById(R.id.sms_receipt_editText);
		Button sendSmsButton = (Button) view.findViewById(R.id.sendSmsButton);
		// trim drops the trailing space of "(555) ", so that text is seen as the length-5 "(555)".
		String phoneNumber = smsEditText.getText().toString().trim();

		if (phoneNumber.length() > 0) {

			// Deleting undoes the mask with each digit. "(555)" becomes "(55", which removes ")"
			// and one digit. "(555) 555-" (length 10) becomes "(555) 55", which removes "-" and
			// one digit. Any other length loses one character.
			if (phoneNumber.length() == 5) {
				phoneNumber = phoneNumber.substring(0, 3);
			} else if (phoneNumber.length() == 10) {
				phoneNumber = phoneNumber
						.substring(0, phoneNumber.length() - 2);
			} else {
				phoneNumber = phoneNumber
						.substring(0, phoneNumber.length() - 1);
			}
			smsEditText.setText(phoneNumber);
			smsEditText.setSelection(phoneNumber.length());
			// After a deletion the length is at most 13, so every deletion disables SMS send.
			if (phoneNumber.length() < 14) {
				sendSmsButton.setEnabled(false);
			}

		}

	}

	private void setDotEnabilityInKeyboard(boolean isEnable) {

		// key10 is the pad's dot key; only the false branch is called here, so it stays disabled
		// and blank.
		Button dotButtonInKeyboard = (Button) view.findViewById(R.id.key10);

		if (isEnable) {
			dotButtonInKeyboard.setEnabled(true);
			dotButtonInKeyboard.setText(".");

		} else {
			dotButtonInKeyboard.setEnabled(false);
			dotButtonInKeyboard.setText("");
		}

	}

	@Override
	public void onKeyboardHide() {
		// Called through the email field's keyboard listener; hiding the keyboard closes the whole
		// dialog, not just the input.
		dismiss();
	}

}
