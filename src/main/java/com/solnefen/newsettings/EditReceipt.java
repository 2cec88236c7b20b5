/*
 * Lets a merchant edit the business details printed on receipts, preview the receipt and add or
 * replace a business logo, then saves the edits when leaving with Back. On create, two
 * FlintApiService tasks start: one returns a Merchant that fills the form through populateData,
 * and the other refreshes the logo through populateLogoImage when it succeeds. The shared merchant
 * field holds the server copy that the text watchers and checkbox listener compare against to set
 * isEdited. onBackPressed checks the fields in a fixed order, sends the save task only if isEdited
 * is set, and then navigates away at once without waiting for the save. Staff users see a reduced
 * form in which the business, logo, memo and BCC sections are hidden.
 */
package com.solnefen.newsettings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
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

import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * EditReceipt class to edit receipt and upload logo.
 * 
 */
public class EditReceipt extends FlintBaseActivity {

	/**
	 * Server copy of the receipt settings; null until the fetch task returns a Merchant or
	 * setMerchant creates one for the preview.
	 */
	private Merchant merchant;
	private FlintPreferenceManager manager;
	private EditText businessText;
	private EditText emailText;
	private EditText description;
	private EditText memo;
	private EditText phoneText, webText;
	/**
	 * Set to this activity in onFlintCreate so that anonymous listeners can pass it to dialogs,
	 * services and NavigationManager.
	 */
	private Activity context;
	/**
	 * Holds the "Saving...." progress dialog so the save listener can dismiss in onTaskComplete
	 * the dialog it opened in onTaskBegin.
	 */
	private Dialog dialog;
	private Button previwBtn;
	/**
	 * Set by any watcher or the checkbox once a field differs from merchant, and never reset;
	 * onBackPressed sends the save task only when it is true.
	 */
	private boolean isEdited = false;

	/**
	 * Copies the current field values into merchant, then passes that object in a Bundle under
	 * "merchant" to the preview screen.
	 */
	private View.OnClickListener previewBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setMerchant();
			Bundle bundle = new Bundle();
			bundle.putSerializable("merchant", merchant);
			NavigationManager nm = new NavigationManager(context);
			nm.forwardNavigation(bundle, NavigationManager.Navigation.PREVIEWRECEIPT, false);
		}
	};
	/**
	 * Checked listner which listens change in chechBox
	 */
	private CompoundButton.OnCheckedChangeListener bccCheckBoxCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		// Compares the new state as "true"/"false" with the stored flag case-insensitively, so the
		// "True"/"False" form written by setMerchant also matches; every toggle is also reported
		// to AndroidMixpanel as "Yes" or "No".
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String checkedString = String.valueOf(isChecked);
			if (merchant != null && !checkedString.equalsIgnoreCase(merchant.isBCCActivated)) {
				isEdited = true;
			}
			if (isChecked) {
				AndroidMixpanel.getInstance().setBccEmailEnabled("Yes");
			} else {
				AndroidMixpanel.getInstance().setBccEmailEnabled("No");

			}

		}
	};

	/**
	 * Turns the preview button on only when merchant is loaded, the business name is not blank and
	 * the email is not blank and passes Util.isEmailValid; the email watcher applies the same
	 * rule, so editing either field updates the button.
	 */
	private TextWatcher businessNameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (merchant != null && businessText.getText().toString().length() > 0
					&& !businessText.getText().toString().trim().isEmpty() && emailText.getText().toString().length() > 0
					&& !emailText.getText().toString().trim().isEmpty()
					&& Util.isEmailValid(emailText.getText().toString())) {
				previwBtn.setEnabled(true);
			} else {
				previwBtn.setEnabled(false);

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A null stored name counts as "", so typing into an empty field for a merchant with
			// no name sets isEdited, while clearing the field back to empty does not.
			if (merchant != null) {
				if (!businessText.getText().toString().trim()
						.equalsIgnoreCase(merchant.getBusinessName() == null ? "" : merchant.getBusinessName())) {
					isEdited = true;
				}

			}
		}
	};
	private TextWatcher emailTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (merchant != null && businessText.getText().toString().length() > 0
					&& !businessText.getText().toString().trim().isEmpty()
					&& emailText.getText().toString().length() > 0 && !emailText.getText().toString().trim().isEmpty()
					&& Util.isEmailValid(emailText.getText().toString().trim())) {
				previwBtn.setEnabled(true);
			} else {
				previwBtn.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The email is trimmed before the comparison, so adding only surrounding spaces does
			// not count as an edit.
			String email = emailText.getText().toString().trim();
			if (merchant != null) {
				if (!email.equalsIgnoreCase(merchant.getEmailAddress() == null ? "" : merchant.getEmailAddress())) {
					isEdited = true;
				}
			}

		}
	};

	/**
	 * Watcher which marks the receipt as edited when the business description changes
	 * 
	 */

	public TextWatcher descriptionTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each change that differs from the stored description also reports "Yes" to
			// AndroidMixpanel, so this can fire on many keystrokes.
			if (merchant != null) {
				if (!description.getText().toString().trim()
						.equalsIgnoreCase(merchant.getBusinessDescription() == null ? "" : merchant
								.getBusinessDescription())) {
					isEdited = true;
					AndroidMixpanel.getInstance().setBusinessDescriptionAdded("Yes");
				}
			}
		}
	};

	/**
	 * Watcher which marks the receipt as edited when the website changes
	 * 
	 */

	public TextWatcher webTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A null stored URL counts as "", and the comparison ignores case and surrounding
			// spaces.
			if (merchant != null) {
				if (!webText.getText().toString().trim()
						.equalsIgnoreCase(merchant.getUrl() == null ? "" : merchant.getUrl())) {
					isEdited = true;
				}
			}
		}
	};

	/**
	 * Watcher which marks the receipt as edited when the default memo changes
	 * 
	 */

	public TextWatcher memoTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Like the description watcher, each differing change also reports "Yes" to
			// AndroidMixpanel.
			if (merchant != null) {
				if (!memo.getText().toString().trim()
						.equalsIgnoreCase(merchant.getDefaultMemo() == null ? "" : merchant.getDefaultMemo())) {
					isEdited = true;
					AndroidMixpanel.getInstance().setDefaultMemoAdded("Yes");

				}
			}
		}
	};

	/**
	 * Watcher which marks the receipt as edited when the phone number changes
	 * 
	 */

	public TextWatcher phoneTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The stored number is compared in the same Util.formatPhoneNumber form that
			// populateData writes into the field, so loading the field does not by itself count as
			// an edit.
			if (merchant != null) {
				if (!phoneText.getText().toString().trim()
						.equalsIgnoreCase(merchant.getPhoneNumber() == null ? "" : Util.formatPhoneNumber(merchant.getPhoneNumber()))) {
					isEdited = true;
				}
			}
		}
	};

	/**
	 * The order matters: views are looked up and watchers attached before the fetch tasks start,
	 * because the fetch listener calls populateData and that reads these fields and triggers the
	 * watchers.
	 */
	@Override
	protected void onFlintCreate(Bundle arg0) {
		manager = new FlintPreferenceManager(this);
		manager.setShowLoadingOverlay(true);
		// Records once that the customize-receipt screen has been opened; later visits leave the
		// flag as it is.
		if (manager.isCustomizeReceiptPressed() == false) {
			manager.setCustomizeReceiptPressed(true);
		}
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.settings_customize_receipt));
		getActionBar(true, true, " " + getResources().getString(R.string.settings_customize_receipt),
				4, 4, 4, 0);
		context = this;

		if (!Util.isNetworkAvailable(this))
			showNetworkAlert(this);
		// FLAG_SECURE stops screenshots and hides the window content in the recent-apps view;
		// staging builds skip it.
		if(!FlintApplication.isStagingBuild())
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.newedit_receipt);
		businessText = (EditText) findViewById(R.id.businessname);
		emailText = (EditText) findViewById(R.id.email);
		phoneText = (EditText) findViewById(R.id.phoneno);
		webText = (EditText) findViewById(R.id.website);
		CheckBox bccCheckBox = (CheckBox) findViewById(R.id.bccCheckBox);
		description = (EditText) findViewById(R.id.businessdescription);
		memo = (EditText) findViewById(R.id.defaultMemo);
		// The memo starts without focus and with its cursor hidden; the touch listener shows the
		// cursor, and returning false lets the EditText handle the touch as usual.
		memo.clearFocus();
		memo.setCursorVisible(false);
		memo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				memo.setCursorVisible(true);
				return false;
			}
		});

		previwBtn = (Button) findViewById(R.id.preview_receipt);
		previwBtn.setOnClickListener(previewBtnListener);
		emailText.addTextChangedListener(emailTextWatcher);
		description.addTextChangedListener(descriptionTextWatcher);
		businessText.addTextChangedListener(businessNameTextWatcher);
		phoneText.addTextChangedListener(phoneTextWatcher);
		memo.addTextChangedListener(memoTextWatcher);
		webText.addTextChangedListener(webTextWatcher);
		bccCheckBox.setOnCheckedChangeListener(bccCheckBoxCheckedListener);

		// Both requests run only with a network connection; otherwise an alert is shown and the
		// form stays empty.
		if (Util.isNetworkAvailable(this)) {
			FlintApiService flintApiService = new FlintApiService(this, 12,
					flintApiServiceListner);
			flintApiService.execute();
			FlintApiService flintUSerLogoApiService = new FlintApiService(this, 45,
					flintUserLogoApiServiceListner);
			flintUSerLogoApiService.execute();
		} else {
			showNetworkAlert(context);
		}
		// This synchronous call fills the form only if merchant is already set; when merchant is
		// still null it does nothing, and the fetch listener fills the form later.
		populateData();
		// The role string is compared exactly, so only "StaffUser" gets the reduced form.
		if (manager.getUserRole().equals("StaffUser")) {
			disableStaff();
		}

	}

	/**
	 * Hides every business-only section and leaves email and phone visible, then enables preview
	 * directly because the business-name part of the watcher rule no longer applies.
	 */
	private void disableStaff() {
		TextView businessInfo = (TextView) findViewById(R.id.businessInfoView);
		businessInfo.setVisibility(View.GONE);

		View businessViewSeparator = findViewById(R.id.businessViewSeparator);
		businessViewSeparator.setVisibility(View.GONE);

		View uploadSeparator = findViewById(R.id.uploadSeparator);
		uploadSeparator.setVisibility(View.GONE);

		LinearLayout uploadLayout = (LinearLayout) findViewById(R.id.uploadlogo_layout);
		uploadLayout.setVisibility(View.GONE);

		EditText businessName = (EditText) findViewById(R.id.businessname);
		businessName.setVisibility(View.GONE);

		EditText businessDescription = (EditText) findViewById(R.id.businessdescription);
		businessDescription.setVisibility(View.GONE);

		EditText website = (EditText) findViewById(R.id.website);
		website.setVisibility(View.GONE);

		EditText defaultMemo = (EditText) findViewById(R.id.defaultMemo);
		defaultMemo.setVisibility(View.GONE);

		View defaultMemoSeparator = findViewById(R.id.defaultmemoSeparator);
		defaultMemoSeparator.setVisibility(View.GONE);

		RelativeLayout bccView = (RelativeLayout) findViewById(R.id.bccView);
		bccView.setVisibility(View.GONE);

		View bccSeparator = findViewById(R.id.bccSeparatpor);
		bccSeparator.setVisibility(View.GONE);

		previwBtn.setEnabled(true);

	}


	/**
	 * Method sets updated values to merchant(REST vo)
	 * 
	 */
	private void setMerchant() {
		// Creates an empty Merchant if the fetch has not finished, so preview and save always have
		// an object to fill.
		if (null == merchant)
			merchant = new Merchant();
		String businessName = businessText.getText().toString();
		// Name, description, URL and memo are stored XML-escaped, while email is stored unchanged;
		// populateData unescapes them again when it reloads.
		merchant.setBusinessName(Util.escapeXml(businessName));
		EditText description = (EditText) findViewById(R.id.businessdescription);
		String descriptionStr = description.getText().toString();
		merchant.setBusinessDescription(Util.escapeXml(descriptionStr));
		EditText webText = (EditText) findViewById(R.id.website);
		String url = webText.getText().toString();
		merchant.setUrl(Util.escapeXml(url));
		String email = emailText.getText().toString();
		merchant.setEmailAddress(email);
		String phoneNumber = phoneText.getText().toString();
		// Removes the display formatting, so "(555) 123-4567" is stored as "5551234567".
		String unformattedValue = PhoneNumberUtils.stripSeparators(phoneNumber);
		merchant.setPhoneNumber(unformattedValue);
		String memoText = memo.getText().toString();
		// The raw, unescaped memo text is also kept in preferences.
		manager.setMemoText(memoText);
		merchant.setDefaultMemo(Util.escapeXml(memoText));
		CheckBox bccCheckBox = (CheckBox) findViewById(R.id.bccCheckBox);
		String bccActivated;
		// The checkbox state is stored as the string "True" or "False", not as a boolean.
		if (bccCheckBox.isChecked()) {
			bccActivated = "True";

		} else {
			bccActivated = "False";
		}
		merchant.setIsBCCActivated(bccActivated);
	}

	/**
	 * Method to populate data
	 * 
	 */

	private void populateData() {

		// The description, website, business name and checkbox are looked up again here as locals
		// rather than read from the fields.
		CheckBox bccCheckBox = (CheckBox) findViewById(R.id.bccCheckBox);
		EditText description = (EditText) findViewById(R.id.businessdescription);
		EditText webText = (EditText) findViewById(R.id.website);
		EditText businessText = (EditText) findViewById(R.id.businessname);

		if (merchant != null) {
			String merchantbusinesName = (merchant.getBusinessName() == null) ? "" : merchant.getBusinessName();

			//replace &amp; with &
			if(merchantbusinesName.contains("&amp;")){
				merchantbusinesName = merchantbusinesName.replace("&amp;", "&");
			}
			// A name stored as "A &amp;amp; B" first has every "&amp;" replaced by "&", giving "A
			// &amp; B", and unescapeXml then turns that into "A & B".
			businessText.setText(StringEscapeUtils.unescapeXml(merchantbusinesName));
			FlintLog.d("businessName="+merchantbusinesName);
			emailText.setText(merchant.getEmailAddress() == null ? "" : merchant.getEmailAddress());
			if (Util.isEmailValid(emailText.getText().toString()))
				emailText.setError(null);

			String s1 = (merchant.getPhoneNumber() != null) ? Util.formatPhoneNumber(merchant.getPhoneNumber()) : "";
			// Clears the filters first so the formatted number can be set without passing through
			// the per-keystroke formatter added below.
			phoneText.setFilters(new InputFilter[] {});
			phoneText.setText(merchant.getPhoneNumber() == null ? "" : s1);
			// Formats typed digits as a US-style number, for example "(555) 123-4567": a digit
			// typed at position 0 becomes "(5", one at 3 becomes "5) ", one at 9 becomes "-4", and
			// "(555) 123-4567" has exactly 14 characters.
			InputFilter filter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

					// Only the first character of the inserted text is checked, so a non-digit
					// start rejects the whole insertion; empty input, as when deleting, falls
					// through to null.
					if (source.length() > 0) {
						if (!Character.isDigit(source.charAt(0)))
							return "";
						// At 14 characters the number is complete, and any further insertion is
						// rejected.
						if (phoneText.getText().toString().length() == 14) {
							return "";
						} else {
							FlintLog.d("flintStaging", "dstart==" + dstart);
							FlintLog.d("flintStaging", "number ==" + phoneText.getText().toString());
							// Position 4 gets ") " only when there is no ")" yet, and positions 5
							// and 9 get a hyphen in front; other positions return null, which
							// keeps the input unchanged.
							if (dstart == 3)
								return source + ") ";
							else if (dstart == 0)
								return "(" + source;
							else if (dstart == 4 && !phoneText.getText().toString().contains(")"))
								return ") " + source;
							else if (dstart == 5 || dstart == 9)
								return "-" + source;
							else if (dstart >= 14)
								return "";
						}
					}
					return null;

				}
			};
			// The formatter is installed only after the stored number has been set, so later
			// typing is formatted while the loaded value is not.
			phoneText.setFilters(new InputFilter[] { filter });
			// Boolean.parseBoolean ignores case, so "True" checks the box; null or any other text
			// leaves it unchecked.
			bccCheckBox.setChecked(Boolean.parseBoolean(merchant.getIsBCCActivated()));
			memo.setText((merchant.getDefaultMemo() == null) ? ""
					: StringEscapeUtils.unescapeXml(merchant.getDefaultMemo()));
			// Stores the memo in preferences as it appears after unescaping, the same form
			// setMerchant stores.
			manager.setMemoText(memo.getText().toString());
			description.setText((merchant.getBusinessDescription() == null) ? ""
					: StringEscapeUtils.unescapeXml(merchant.getBusinessDescription()));
			// The URL is set without a null check and without unescaping, unlike the other text
			// fields.
			webText.setText(merchant.getUrl());

		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the logo each time the screen comes back, for example after a photo has been
		// taken or picked.
		populateLogoImage();
	}

	/**
	 * For staff users this does nothing, since their logo section is hidden.
	 */
	private void populateLogoImage() {
		if (!manager.getUserRole().equals("StaffUser")) {
			TextView uploadLogoText = (TextView) findViewById(R.id.upload_logo_text);
			ImageView logoImage = (ImageView) findViewById(R.id.upload_logo);
			setLogoImage(context, logoImage);
			// The label depends on a preference flag that records whether a logo has already been
			// uploaded.
			if (new FlintPreferenceManager(getApplicationContext()).isLogoImageUpload()) {
				uploadLogoText.setText("Update Business Logo");
			} else {
				uploadLogoText.setText("Add Business Logo");
			}
		}

	}

	/**
	 * click handler method to upload logo.
	 * 
	 * @param view
	 */
	public void uploadHandler(View view) {
		dialogbox();
	}

	/**
	 * Shows a title-less dialog with take-photo, choose-photo and cancel buttons; each button
	 * dismisses the dialog after starting its action.
	 */
	private void dialogbox() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_upload_logo);
		Button takephoto = (Button) dialog.findViewById(R.id.take_photo);
		Button choosephoto = (Button) dialog.findViewById(R.id.choose_photo);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_it);

		takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhoto();
				dialog.dismiss();
			}
		});

		choosephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uploadLogo();
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();

			}

		});

		dialog.show();

	}

	/**
	 * Back works as the save button: the checks run in order, the first failing one shows an alert
	 * and keeps the user on the screen, and only when all pass does it save and navigate.
	 */
	@Override
	public void onBackPressed() {
		if(!Util.isNetworkAvailable(this)){
			showNetworkAlert(this);
		}
		else{
			// For non-staff users, a blank name together with a blank email gives one combined
			// alert; a blank name alone is checked next, and a blank email applies to every role.
			if (!manager.getUserRole().equals("StaffUser")
					&& (businessText.getText().toString().trim().length()) == 0
					&& emailText.getText().toString().trim().length() == 0) {
				showCustomAlert(getResources().getString(R.string.editreceipt_validation_title), getResources()
						.getString(R.string.editreceipt_validation), this);
			} 
			else if (!manager.getUserRole().equals("StaffUser")
					&& (businessText.getText().toString().trim().length()) == 0) {
				showCustomAlert(getResources().getString(R.string.editreceipt_businessname_validation_title),
						getResources().getString(R.string.editreceipt_businessname_validation), this);
			} 
			else if (emailText.getText().toString().trim().length() == 0) {
				showCustomAlert(getResources().getString(R.string.editreceipt_email_alert_title), getResources()
						.getString(R.string.edit_receipt_email_hint), this);
			} else if (!((phoneText.getText().toString().trim().length()) >= 14
					&& ((phoneText.getText().toString().trim().length()) <= 14
					|| (phoneText.getText().toString().trim().length()) <= 1))
					&& !Util.isEmailValid(emailText.getText().toString())) {
				// Shown when the trimmed phone length is not exactly 14 and the email is also
				// invalid; an empty phone with an invalid email also lands here.
				showCustomAlert(getResources().getString(R.string.editreceipt_error_validation_title), getResources()
						.getString(R.string.editreceipt_error_validation), this);
			} else if (!((phoneText.getText().length()) <= 14 && ((phoneText.getText().length()) >= 14 || (phoneText
					.getText().toString().trim().length()) <= 1))) {
				// The phone passes only when its untrimmed length is exactly 14, or when it is at
				// most 14 with a trimmed length of 0 or 1, so an empty field is accepted while
				// "(555) 123" (9 characters) is not.
				showCustomAlert(getResources().getString(R.string.editreceipt_error_phone_title), getResources()
						.getString(R.string.editreceipt_error_phone_validation), this);
			} 
			else if (!Util.isEmailValid(emailText.getText().toString())) {
				showCustomAlert(getResources().getString(R.string.editreceipt_error_email_title), getResources()
						.getString(R.string.editreceipt_error_email_validation), this);
			} else if ((!manager.getUserRole().equals("StaffUser") && (webText.getText().toString().trim()
					.length() > 0) && !Patterns.WEB_URL.matcher(webText.getText().toString().trim())
					.matches())) {
				showCustomAlert(getResources().getString(R.string.editreceipt_error_website_title), getResources()
						.getString(R.string.editreceipt_error_website_validation), this);
			} else {
				// With no edits nothing is sent; the navigation below runs either way, and it does
				// not wait for the save to finish.
				if (isEdited) {
					setMerchant();
					FlintApiService flintApiService = new FlintApiService(context, 15,
							flintApiSaveServiceListner);
					if (Util.isNetworkAvailable(context)) {
						flintApiService.execute(merchant);
					} else {
						showNetworkAlert(context);
					}
				}
				Bundle getBundle = getIntent().getExtras();
				// When opened with the "isEditReciept" extra, Back returns to the welcome screen
				// with an "editBack" marker; otherwise it returns to settings.
				if (getBundle != null && getBundle.containsKey("isEditReciept")) {
					NavigationManager nm = new NavigationManager(this);
					Bundle bundle = new Bundle();
					bundle.putString("editBack", "editBack");
					nm.backwardNavigation(bundle, NavigationManager.Navigation.WELCOME, false);
				} else {
					NavigationManager nm = new NavigationManager(this);
					nm.backwardNavigation(null, NavigationManager.Navigation.SETTINGS, true);
				}
			}
		}
	}

	/**
	 * Listener for FlintApiService web api service
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {
		// Kept as a field so onTaskComplete can dismiss the dialog that onTaskBegin opened; it
		// stays null when the network check returns early.
		ProgressDialog progressDialog = null;

		@Override
		public void onTaskBegin(int source) {
			if (!Util.isNetworkAvailable(EditReceipt.this)) {
				showNetworkAlert(EditReceipt.this);
				return;
			}
			// The overlay flag is set to true in onFlintCreate, so the "Retrieving Details..."
			// dialog appears on normal loads.
			if (manager.getShowLoadingOverlay()) {
				progressDialog = ProgressDialog.show(context, "", "Retrieving Details...");
			}
		}

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess,
				Object result) {
			if (manager.getShowLoadingOverlay()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			// Only a Merchant result replaces the current merchant and refills the form; any other
			// result leaves the fields as they are.
			if (result != null && result instanceof Merchant) {
				merchant = (Merchant) result;
				populateData();
			}
			if (merchant == null) {
				if (!Util.isNetworkAvailable(EditReceipt.this)) {
					showNetworkAlert(EditReceipt.this);
					return;
				}
			}

		}

	};
	/**
	 * Listener for FlintApiService web api service
	 */
	private FlintApiService.FlintAsyncTaskListener flintUserLogoApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {
		@Override
		public void onTaskBegin(int source) {

		}

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess,
				Object result) {
			// A failed logo request leaves the current logo view unchanged until the next
			// onResume.
			if (isSuccess) {
				populateLogoImage();
			}
		}

	};
	/**
	 * Listener for FlintApiService web api service
	 */
	private FlintApiService.FlintAsyncTaskListener flintApiSaveServiceListner = new FlintApiService.FlintAsyncTaskListener() {

		@Override
		public void onTaskBegin(int source) {
			// Stored in the activity field rather than a local variable, so the completion
			// callback can reach it.
			dialog = new FlintProgressDialog(context, "Saving....");
			dialog.show();
		}

		@Override
		public void onTaskUpdate(int source, Object values) {

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess,
				Object result) {
			// The activity may already have navigated away when the save finishes, and dismissing
			// a dialog whose window is gone can throw IllegalArgumentException; it is swallowed so
			// the result is still handled.
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			}
			// On success the merchant that was sent is also written to the local database; an
			// IOException there is only printed.
			if (isSuccess) {
				DBAdapter dbAdapter = DBAdapter.getInstance();
				try {
					dbAdapter.addMerchantDetails(getApplicationContext(), merchant);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				// On failure, if the result is a Response, its status code and server message are
				// reported as an application error for this screen.
				if (result != null && result instanceof Response) {
					Response response = (Response) result;
					AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode,
							response.serverErrorMessage, (getResources().getString(R.string.settings_customize_receipt)));
					
				}
			}
		}

	};
}
