/*
 * Collects a bank routing number, an account number typed twice, and either a business tax ID or a
 * Social Security number, then submits them through a background API service. TextWatchers and
 * focus listeners on each field set validity flags and text colours as the user types.
 * checkSaveButtonEnability reads those flags to enable the save button. Two custom watchers keep
 * the real ID characters in their own StringBuilder and write a formatted version back into the
 * field (masked with bullets for SSN); the dash-free result lands in original_ssn_number or
 * dda_original_text. onSaveButtonClicked builds a PaymentMethod from these values, and the
 * listener made in setDDADetails shows the outcome and records whether direct deposit is linked.
 */
package com.solnefen.newsettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Luhn;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.PaymentMethod;
import com.solnefen.vo.Response;
import com.solnefen.vo.SavePayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own spinner listener, so onItemSelected switches between the tax ID and SSN
 * input layouts.
 */
public class NewDirectDeposit extends FlintBaseActivity implements AdapterView.OnItemSelectedListener{

	private EditText routing_text,account_text,dda_taxIDText, dda_ssnNumberText, confirm_account_text;
	/**
	 * Filled only at save time from the dash-free values of the identifier chosen in the spinner;
	 * onItemSelected empties the one that was not chosen, so a request carries one identifier.
	 */
	private String	SSN_Number = "",tax_id = "";
	private Spinner dda_details_spinner;
	private boolean isEdited = false;
	private RelativeLayout confirmAccountLay;
	/**
	 * Dash-free tax ID and SSN text, rewritten by the two custom watchers on every change; both
	 * are null until a first change, which is why the focus listeners check them for null before
	 * validating.
	 */
	private String dda_original_text,original_ssn_number;
	/**
	 * Kept so onDestroy can cancel a save that is still running.
	 */
	private FlintApiService flintDDAService;
	/**
	 * Each flag is true while its field holds non-blank text; any true flag makes onBackPressed
	 * ask before leaving instead of navigating straight to settings.
	 */
	private boolean	isRoutingTextEdited,isAccountTextEdited,isConfirmAccountTextEdited,isDdaTextEdited,isSsnNumberTextEdited;
	/**
	 * Combined by checkSaveButtonEnability; each flag is recomputed only by the watcher or
	 * listener for its own field, so a stale value stays until that field changes again.
	 */
	private boolean isAccountTextValid,isSSNValid,isTaxIDValid,isRoutingTextValid;
	/**
	 * The first two are both the spinner labels and the values compared on save; TRUE and FALSE
	 * are compared case-sensitively with SavePayment.getApproved().
	 */
	private final static String BUSINESS_TAX_ID = "Business Tax ID", SOCIAL_SECURITY = "Social Security",TRUE = "True", FALSE = "False";

	@Override
	protected void onFlintCreate(Bundle savedInstanceState)
	{

		// The layout must be set first, because initializeUIElements looks up every view by id and
		// would get null without it.
		setContentView(R.layout.new_direct_deposit);
		AndroidMixpanel.getInstance().getMixpanelPanel(NewDirectDeposit.this);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.settings_direct_deposit));
		getActionBar(true, true,  " " + getResources().getString(R.string.settings_direct_deposit), 4, 4, 4, 0);
		
		// Runs once per creation; the two formatting watchers are only bound here and are attached
		// later, in onResume.
		initializeUIElements();


	}

	/**
	 * Looks up the views and wires the clear buttons, the spinner and the focus and text
	 * listeners. Several listeners read and recolour fields other than their own, so colours
	 * depend on the order in which the user visits the fields.
	 */
	private void initializeUIElements() {
		
		routing_text       = (EditText) findViewById(R.id.routing_numbr_txt);
		account_text       = (EditText) findViewById(R.id.account_numbr_txt);
		dda_taxIDText      = (EditText) findViewById(R.id.dda_txt);
		dda_ssnNumberText  = (EditText)findViewById(R.id.dda_txt2);
		confirm_account_text = (EditText)findViewById(R.id.confirm_account_numbr_txt);
		dda_details_spinner  = (Spinner)findViewById(R.id.dda_details_spinner);
		confirmAccountLay    = (RelativeLayout)findViewById(R.id.confirm_account_numbr_dtls_lay);
		final ImageView dda_sample_img    = (ImageView) findViewById(R.id.dda_sample_img);
		final LinearLayout clearRoutingNumberLay = (LinearLayout)findViewById(R.id.routing_number_crossmarkLay);
		final LinearLayout clearAccountNumberLay = (LinearLayout)findViewById(R.id.account_number_crossmarkLay);
		final LinearLayout clearConfirmAccountNumberLay = (LinearLayout)findViewById(R.id.confirm_account_crossmarkLay);
		
		clearRoutingNumberLay.setOnClickListener(onClearRoutingNumberClicked);
		clearAccountNumberLay.setOnClickListener(onClearAccountNumberClicked);
		clearConfirmAccountNumberLay.setOnClickListener(onClearConfirmAccountNumberClicked);
		// The confirm field stays hidden until the account watcher sees non-empty text in the
		// account field.
		confirmAccountLay.setVisibility(View.GONE);
		
		// Position 0 is Business Tax ID, so it is the initial selection; a Spinner normally
		// reports that selection to onItemSelected once laid out, which sets up the tax ID layout.
		final List<String> itemList = new ArrayList<String>();
		itemList.add(BUSINESS_TAX_ID);
		itemList.add(SOCIAL_SECURITY);

		// Creating adapter for spinner
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.dda_spinner_lay, itemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dda_details_spinner.setAdapter(adapter);
		dda_details_spinner.setOnItemSelectedListener(this);
		
		// Gives each watcher the field it rewrites; while editText is null, afterTextChanged skips
		// reformatting and only updates the stored value.
		ssn_Number_editTextWatcher.setEditText(dda_ssnNumberText);
		business_taxID_editTextWatcher.setEditText(dda_taxIDText);

	
		//Fields stay unfocusable until touched
		routing_text.setFocusable(false);
		// dda_ssnNumberText is not locked here; onItemSelected makes it focusable when Social
		// Security is chosen.
		account_text.setFocusable(false);
		confirm_account_text.setFocusable(false);
		dda_taxIDText.setFocusable(false);
		
		
		/* Touching a field makes it focusable */
		
		routing_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				routing_text.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		account_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				account_text.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		confirm_account_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				confirm_account_text.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		dda_taxIDText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dda_taxIDText.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		// On gaining focus, shows the routing sample image and only this field's clear button
		// (when it has text). It also recolours the other fields: an ID of the wrong form turns
		// red, and the account pair is checked as described below.
		routing_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					dda_sample_img.setImageResource(R.drawable.dda_routing_sample);
					clearAccountNumberLay.setVisibility(View.GONE);
					clearConfirmAccountNumberLay.setVisibility(View.GONE);
					if(routing_text.getText().toString().length() != 0){			
						clearRoutingNumberLay.setVisibility(View.VISIBLE);
					}
					
					if(dda_original_text != null && !isBusinessTaxId(dda_original_text)){
						dda_taxIDText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}
			
					if(original_ssn_number != null && !isSSnNumber(original_ssn_number)){
						dda_ssnNumberText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}
					
					String  accountText  = account_text.getText().toString().trim();
					String  confirmText  = confirm_account_text.getText().toString().trim();
					
					// Only compares when both account fields have text, case-insensitively.
					// Example: account 1234 and confirm 1234 give normal colours; 123 and 123 turn
					// only the account red because it is under 4 characters; 1234 and 1235 turn
					// both red.
					if(accountText != null && !accountText.toString().equals("") && confirmText != null && !confirmText.toString().equals("")){
						if(accountText.equalsIgnoreCase(confirmText)){
							if(accountText.toString().length() < 4){
								account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							} else{
								account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
							}
							confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
						} else{
							account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						}
					}
				}
			}
		});
		// When the user moves on to the account field, the routing number is judged: red if it has
		// fewer than 9 trimmed characters or fails Luhn.validateRouting, normal colour otherwise.
		account_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Read before hasFocus is checked, so the comparisons use the text as it was when
				// focus changed.
				String text = routing_text.getText().toString(),confirm_text = confirm_account_text.getText().toString(),text1 = account_text.getText().toString() ;
				if(hasFocus){
					
					if(!routing_text.getText().toString().equals("")){
						if(!isValidRoutingNumber(routing_text)) {
							routing_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						} else if(isValidRoutingNumber(routing_text)&&!Luhn.validateRouting(text)) {
							routing_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						} else {
							routing_text.setTextColor(getResources().getColor(R.color.dda_text_color));
						}
					}
					dda_sample_img.setImageResource(R.drawable.dda_account_sample);
					clearRoutingNumberLay.setVisibility(View.GONE);
					clearConfirmAccountNumberLay.setVisibility(View.GONE);
					if(account_text.getText().toString().length() != 0){			
						clearAccountNumberLay.setVisibility(View.VISIBLE);
					}
					
					// An empty confirm field counts as a mismatch here and turns both red; the
					// check below then restores the account colour when it has at least 4
					// characters. Example: account 12345, confirm empty gives a normal account and
					// a red confirm.
					if(!confirm_text.equals(text1)){
						account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					} else {
						if(text1.length() >= 4){
							account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
						} else{
							account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						}
						confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));

					}
					
					if(confirm_account_text.getText().toString().length() == 0 && account_text.getText().toString().length() >= 4){
						account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
					}
					
					if(dda_original_text != null && !isBusinessTaxId(dda_original_text)){
						dda_taxIDText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}
			
					if(original_ssn_number != null && !isSSnNumber(original_ssn_number)){
						dda_ssnNumberText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}


				} else{
					// Losing focus only resets the sample image; colours are left as they are.
					dda_sample_img.setImageResource(R.drawable.dda_sample_img2);
				}
			}
		});
		
		
		// Classifies the text on each change: 9 or more trimmed characters that pass
		// Luhn.validateRouting are valid and send focus to the account field; 9 or more that fail
		// turn red; shorter input stays normal colour but invalid, so a partial number is not
		// flagged.
		routing_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				final String text = routing_text.getText().toString();
								
				if(isValidRoutingNumber(routing_text) && Luhn.validateRouting(text)){
						routing_text.setTextColor(getResources().getColor(R.color.dda_text_color));
						// account_text starts locked; a valid routing number unlocks it and moves
						// focus there, which also runs the account focus listener.
						account_text.setFocusable(true);  //Valid routing number enables the account field
						account_text.setFocusableInTouchMode(true);
						account_text.requestFocus();
						isRoutingTextValid = true;
						clearRoutingNumberLay.setVisibility(View.GONE);
				}  else if(isValidRoutingNumber(routing_text)&&!Luhn.validateRouting(text)){
						routing_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						isRoutingTextValid = false;
						clearRoutingNumberLay.setVisibility(View.VISIBLE);
				} else{
						routing_text.setTextColor(getResources().getColor(R.color.dda_text_color));
						clearRoutingNumberLay.setVisibility(View.VISIBLE);
						isRoutingTextValid = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so checkSaveButtonEnability sees the fresh
				// isRoutingTextValid. An emptied field re-hides the clear button that the
				// shorter-input branch above had just shown.
				if(routing_text.getText().toString().equals("")){
					routing_text.setTextColor(getResources().getColor(R.color.dda_text_color));
					clearRoutingNumberLay.setVisibility(View.GONE);
				}
				checkSaveButtonEnability();
				if(!routing_text.getText().toString().trim().equals("")){
					isRoutingTextEdited = true;
				} else{
					isRoutingTextEdited = false;
				}
			}
		});
		
		// Account validity needs at least 4 characters and an exact, case-sensitive match with a
		// non-empty confirm field. Example: 1234 with confirm 1234 is valid; 123 with 123 is
		// invalid with only the account red; any account with an empty confirm is invalid and
		// shown in normal colour.
		account_text.addTextChangedListener(new TextWatcher() {
				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				final String text = account_text.getText().toString();
				final String confirmText = confirm_account_text.getText().toString();
			
				if(text.toString().length() >= 4 && !confirmText.equals("")){
						if(text.equals(confirmText)) {
							isAccountTextValid = true;
							account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
							confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
						} else{
							isAccountTextValid = false;
							account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						}
					} else if(text.toString().length() < 4 && !confirmText.equals("")){
						account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							if (text.equals(confirmText)) {
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
							}else {
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							}
							isAccountTextValid = false;
						}else{
							isAccountTextValid = false;
						} 
					
					if(confirmText.equals("")){
						account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
					}
					
				}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
				
			@Override
			public void afterTextChanged(Editable s) {
				
				// Reveals the confirm field once the account has text; this watcher never hides it
				// again.
				if(account_text != null && !account_text.getText().toString().equals("")){
					confirmAccountLay.setVisibility(View.VISIBLE);
				}	
				// Shown first, then hidden below when the account text is blank.
				clearAccountNumberLay.setVisibility(View.VISIBLE);
				checkSaveButtonEnability();
				if(!account_text.getText().toString().trim().equals("")){
					isAccountTextEdited = true;
				} else{
					isAccountTextEdited = false;
					clearAccountNumberLay.setVisibility(View.GONE);
				}
			}
		});
		
		
		// Same colour rules as the account focus listener, applied when the confirm field gains
		// focus, plus the ID checks done by the other listeners.
		confirm_account_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String confirm_text,text1;
				if(hasFocus){
				confirm_text = confirm_account_text.getText().toString();
				text1 = account_text.getText().toString();
				dda_sample_img.setImageResource(R.drawable.dda_account_sample);
				clearAccountNumberLay.setVisibility(View.GONE);
				if(confirm_account_text.getText().toString().length() != 0){			
					clearConfirmAccountNumberLay.setVisibility(View.VISIBLE);
				}
				// A non-empty mismatch turns both red; otherwise confirm is normal and the account
				// is red only when shorter than 4 characters, so an empty confirm never turns red
				// here.
				if(confirm_text != null && !confirm_text.toString().equals("") && !(confirm_text.equals(text1)) ){
					account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
				} else{
					if(text1.length() >= 4){
						account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
					} else{
						account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}
					confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
				}
				if(dda_original_text != null && !isBusinessTaxId(dda_original_text)){
					dda_taxIDText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
				}
		
				if(original_ssn_number != null && !isSSnNumber(original_ssn_number)){
					dda_ssnNumberText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
				}
			}
			}
		});
		
		// Checks the confirmation against the account as it is typed. When it is no longer than
		// the account, the loop compares it with the same-length start of the account,
		// case-insensitively. Each pass overwrites the colours, so a partial entry that matches so
		// far stays in normal colour.
		confirm_account_text.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					final String text = account_text.getText().toString();
					final String confirmText = confirm_account_text.getText().toString();
					
					final int lengthofconfirmText=confirmText.toString().length();
					if (text.toString().length() >=  confirmText.toString().length()) {
						for (int index = 0; index < lengthofconfirmText; index++) {
							String subTextOfAccount = text.substring(index, confirmText.toString().length());
							String subTextOfConfirm = confirmText.substring(index);
							if (subTextOfAccount.equalsIgnoreCase(subTextOfConfirm)) {
								if(text.length() >= 4){
									account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
								}else {
									account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
								}
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
							} else {
								account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							}
						}
					} 
					// A confirmation longer than the account can never match, so both turn red
					// whatever the loop set.
					if(confirmText.toString().length() > text.toString().length()){
						
						account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
						confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}			
						// Only an exact, case-sensitive match with an account of at least 4
						// characters sets isAccountTextValid. This can overwrite the value the
						// account watcher set, so the last field edited decides the flag.
						if(confirmText.equals(text)) {
							dda_taxIDText.setCursorVisible(true);
							isAccountTextValid = text.length() >= 4;
							clearConfirmAccountNumberLay.setVisibility(View.GONE);
						} else{
							clearConfirmAccountNumberLay.setVisibility(View.VISIBLE);
							isAccountTextValid = false;
						}
				}
					
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
					
				@Override
				public void afterTextChanged(Editable s) {
					// When the confirm field is emptied, the account returns to normal colour
					// below even if a mismatch had turned it red.
					checkSaveButtonEnability();
					if(!confirm_account_text.getText().toString().trim().equals("")){
						isConfirmAccountTextEdited = true;
					} else{
						isConfirmAccountTextEdited = false;
						isAccountTextValid = false;
					}
					if(account_text.getText().toString().length() > 0 && confirm_account_text.getText().toString().length() == 0){
						account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
					}
				}
			});
		
		/* TaxID Edittext */
		dda_taxIDText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			// On gaining focus, applies the same account-pair colour check as the routing
			// listener, so leaving the account fields for the tax ID shows a mismatch.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						String accountText = account_text.getText().toString().trim();
						String confirmText = confirm_account_text.getText().toString().trim();
						
						if (accountText != null && !accountText.toString().equals("") && confirmText != null && !confirmText.toString().equals("")) {
							if (accountText.equalsIgnoreCase(confirmText)) {
								if (accountText.toString().length() < 4) {
									account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
								} else {
									account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
								}
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
							} else {
								account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							}
						}
					
					}
			}
		});
		
		/* SSN - Edittext */
		dda_ssnNumberText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					
						// hasFocus is not checked, so this runs both when the SSN field gains
						// focus and when it loses it.
						String accountText = account_text.getText().toString().trim();
						String confirmText = confirm_account_text.getText().toString().trim();
						
						if (accountText != null && !accountText.toString().equals("") && confirmText != null && !confirmText.toString().equals("")) {
							if (accountText.equalsIgnoreCase(confirmText)) {
								if (accountText.toString().length() < 4) {
									account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
								} else {
									account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
								}
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_text_color));
							} else {
								account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
								confirm_account_text.setTextColor(getResources().getColor(R.color.dda_invalid_color));
							}
						}
				}
			});
	}
	
	/**
	 * The formatting watchers are added here and removed in onPause, so each resume adds one
	 * instance and each pause removes it, and they are never attached twice.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		dda_ssnNumberText.addTextChangedListener(ssn_Number_editTextWatcher);
		dda_taxIDText.addTextChangedListener(business_taxID_editTextWatcher);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		dda_ssnNumberText.removeTextChangedListener(ssn_Number_editTextWatcher);
		dda_taxIDText.removeTextChangedListener(business_taxID_editTextWatcher);
	}
	
	/**
	 * Setting empty text runs the routing watcher, which clears validity, resets the colour, hides
	 * this button and clears isRoutingTextEdited.
	 */
	private View.OnClickListener onClearRoutingNumberClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			routing_text.setText("");
		}
	};
	
	/**
	 * Emptying the account runs its watcher, which hides this button and clears
	 * isAccountTextEdited; the confirm field stays visible.
	 */
	private View.OnClickListener onClearAccountNumberClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			account_text.setText("");
		}
	};

	/**
	 * An empty confirm no longer matches a non-empty account, so the confirm watcher marks the
	 * pair invalid and keeps this button visible.
	 */
	private View.OnClickListener onClearConfirmAccountNumberClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			confirm_account_text.setText("");
		}
	};

	/**
	 * Builds a new service for each save. Its listener shows a progress dialog while the call
	 * runs. A successful call with a SavePayment result is split on getApproved(): "False" with
	 * the invalid-SSN user message shows a fixed message, "True" shows the success dialog and
	 * marks direct deposit linked, and any other "False" shows the server's user message. A failed
	 * call shows the unsaved-changes dialog and logs the Response.
	 */
	public FlintApiService setDDADetails() {
		FlintApiService DDAService = new FlintApiService(getApplicationContext(), 48,new FlintApiService.FlintAsyncTaskListener() {

			// One dialog per listener; it is created in onTaskBegin and dismissed first in
			// onTaskComplete, before any result dialog is shown.
			private ProgressDialog progressDialog = null;
			public void onTaskBegin(final int apiType) {
				super.onTaskBegin(apiType);
				progressDialog = ProgressDialog.show(NewDirectDeposit.this,"", "Saving...");
			}

			@Override
			public void onTaskComplete(FlintApiService flintApiService,Object[] taskParams, int apiType, boolean isSuccess, Object result) {
				super.onTaskComplete(flintApiService, taskParams, apiType,isSuccess, result);
				progressDialog.dismiss();
				if (isSuccess) {

					if (result != null && result instanceof SavePayment) {	
						SavePayment savePayment    = (SavePayment) result;
						FlintLog.d("flintStaging", "result code :: " + savePayment.getResultCode());
						FlintLog.d("flintStaging", "user message :: " + savePayment.getUserMessage());
						final String resultCode = savePayment.getResultCode();

						// This branch must stay ahead of the plain FALSE branch below, which would
						// otherwise catch the invalid-SSN case and show the server text instead of
						// the fixed message.
						if(savePayment.getApproved().equals(FALSE) && savePayment.getUserMessage().equals(getResources().getString(R.string.invalid_ssn_alert_message))){
							FlintLog.d("flintStaging", "inside invalid ssn");
							AndroidMixpanel.getInstance().triggerEventDirectDepositSaved("Failure",resultCode, getResources().getString(R.string.invalid_ssn_alert_message2));
							showCustomAlert(getString(R.string.dda_atm_verify_failed_title),getString(R.string.invalid_ssn_alert_message2), NewDirectDeposit.this);
							new FlintPreferenceManager(getApplicationContext()).setDDALinked(false);
						} else if (savePayment.getApproved().equals(TRUE)){
							AndroidMixpanel.getInstance().triggerEventDirectDepositSaved("Success","Success","Success");
							AndroidMixpanel.getInstance().setDirectDepositAdded("Yes");
							
							showSuccessDdaAlert(getString(R.string.bank_account_saved),getString(R.string.account_saved_status_msg));
							new FlintPreferenceManager(getApplicationContext()).setDDALinked(true);
						}else if(savePayment.getApproved().equals(FALSE)){
							FlintLog.d("flintStaging", "inside only false");
							AndroidMixpanel.getInstance().triggerEventDirectDepositSaved("Failure",resultCode, savePayment.getUserMessage());
							showCustomAlert(getString(R.string.dda_atm_verify_failed_title),savePayment.getUserMessage(), NewDirectDeposit.this);
							new FlintPreferenceManager(getApplicationContext()).setDDALinked(false);
						}

					} 

				}
				else {
					// Do any error handling if required. Exception error message details are in response.
					showFailedDdaAlert(getString(R.string.direct_deposit_changes_not_saved),getString(R.string.direct_deposit_changes_not_saved_msg));
					// On failure the result is cast to Response; a null result skips analytics but
					// still clears the linked flag below.
					Response response  = (Response) result;
					if(response != null){
						AndroidMixpanel.getInstance().triggerEventDirectDepositSaved("Failure",String.valueOf(response.statusCode), response.serverErrorMessage);
						AndroidMixpanel.getInstance().triggerEventapplicationError(response.statusCode , response.serverErrorMessage, getResources().getString(R.string.settings_direct_deposit));
				
					}
					new FlintPreferenceManager(getApplicationContext()).setDDALinked(false);
				}
			}
		});
		return DDAService; 
	}

	/**
	 * Copies the chosen identifier's dash-free value into tax_id or SSN_Number; onItemSelected has
	 * already emptied the other one. Routing and account numbers are sent as typed, untrimmed.
	 */
	public void onSaveButtonClicked(View view){

			final String item = dda_details_spinner.getSelectedItem().toString();
			hideSoftKeyboard(this);
				
			if(item.equals(BUSINESS_TAX_ID)){
				tax_id = dda_original_text;
			}else if(item.equals(SOCIAL_SECURITY)){
				SSN_Number = original_ssn_number;
			} 
		
			PaymentMethod paymentMethod   = new PaymentMethod();
			paymentMethod.setRoutingNumber(routing_text.getText().toString());
			paymentMethod.setAccountNumber(account_text.getText().toString());
			paymentMethod.setSsnNumber(SSN_Number);
			paymentMethod.setTaxIDNumber(tax_id);
		
			if (Util.isNetworkAvailable(getApplicationContext())) {
				// A new service per tap replaces the field, so onDestroy cancels only the most
				// recent save.
				flintDDAService = setDDADetails();
				flintDDAService.execute(paymentMethod);
			} else {
				// Alert No Internet Connection
				showNetworkAlert(this);
			}
		}
	
		/**
		 * Enables save when routing and account are valid and at least one identifier flag is
		 * valid. Example: routing valid, account valid, isSSNValid false and isTaxIDValid true
		 * enables it through the second branch; an invalid routing number disables it whatever the
		 * rest.
		 */
		private void	checkSaveButtonEnability(){
			// Looked up on every call rather than cached in a field.
			final Button saveBtn = (Button)findViewById(R.id.dda_save_btn);
			
			if(isRoutingTextValid && isAccountTextValid && isSSNValid){
				saveBtn.setEnabled(true);
			} else if(isRoutingTextValid && isAccountTextValid && isTaxIDValid){
				saveBtn.setEnabled(true);
			} else if(isRoutingTextValid && isAccountTextValid && isTaxIDValid && isSSNValid){
				saveBtn.setEnabled(true);
			} else{
				saveBtn.setEnabled(false);
			}
		}
		
		/**
		 * Toggles the info panel. isShown is also false when an ancestor is hidden, so in that
		 * case the panel is set visible.
		 */
		public void iButtonClick(View v){
			final LinearLayout dda_infoLay = (LinearLayout)findViewById(R.id.dda_infoLay);
			
			if(!dda_infoLay.isShown()){
				dda_infoLay.setVisibility(View.VISIBLE);
			}
			else{
				dda_infoLay.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Only checks that the trimmed text has at least 9 characters; the checksum is left to
		 * Luhn.validateRouting. Example: 8 characters give false, and any 9 or more give true.
		 */
		private boolean isValidRoutingNumber(EditText text){
			if(text.getText().toString().trim().length() < 9){
				return false;
			} else{
				return true;
			}
		}
		
		/**
		 * Valid only at exactly 9 trimmed characters; callers pass the dash-free value, so an
		 * entry typed as three, two and four digits counts as 9.
		 */
		private boolean	isSSnNumber(String str){
			if(str.toString().trim().length() != 9){
				return false;
			}else{
				return true;
			}
		}
		
		/**
		 * Needs exactly 9 trimmed characters whose first two are not "29"; fewer than 2 characters
		 * also fail. Example: 9 characters starting 12 give true, 9 starting 29 give false, 8
		 * characters give false.
		 */
		private boolean	isBusinessTaxId(String str){
			if(str.toString().trim().length() >= 2 && !(str.toString().trim().substring(0, 2).equalsIgnoreCase("29"))){
				if(str.toString().trim().length() == 9){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
		
		@Override
		public void onBackPressed() {
			// Any field with text, even one already saved, shows the Yes/No dialog; with all
			// fields empty it returns straight to settings.
			if (isRoutingTextEdited || isAccountTextEdited || isConfirmAccountTextEdited || isDdaTextEdited || isSsnNumberTextEdited) {
				showFailedDdaAlert(getString(R.string.direct_deposit_changes_not_saved),getString(R.string.direct_deposit_changes_not_saved_msg));
			}
			else {
				NavigationManager nm = new NavigationManager(this);
				nm.backwardNavigation(null, NavigationManager.Navigation.SETTINGS, true);
			}
		}
		
		/**
		 * Locks the routing and account fields again, shows the layout for the chosen identifier,
		 * clears the other identifier's text and stored value, and moves focus and the soft
		 * keyboard to the visible field.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			
			RelativeLayout businessTaxId_EditLay = (RelativeLayout)findViewById(R.id.business_taxID_editLay);
			RelativeLayout ssnEditLay = (RelativeLayout)findViewById(R.id.ssn_editLay);
			//Fields stay unfocusable until touched
			account_text.setFocusable(false);
			routing_text.setFocusable(false);
			confirm_account_text.setFocusable(false);
			
			final String item = parent.getItemAtPosition(position).toString();
			FlintLog.d("ddaDetails", "item :: " + item);
			if(item.equals(SOCIAL_SECURITY)){
				businessTaxId_EditLay.setVisibility(View.GONE);
				ssnEditLay.setVisibility(View.VISIBLE);
				// Clearing the text runs the tax ID watcher when it is attached, which recomputes
				// its value and flag; the assignments below reset the stored values either way.
				dda_taxIDText.setText("");
				dda_ssnNumberText.requestFocus();
				dda_ssnNumberText.setFocusable(true);
				dda_ssnNumberText.setFocusableInTouchMode(true);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(dda_ssnNumberText, InputMethodManager.SHOW_IMPLICIT);
               
				dda_original_text = "";
				tax_id = "";
			} else if(item.equals(BUSINESS_TAX_ID)){
				ssnEditLay.setVisibility(View.GONE);
				businessTaxId_EditLay.setVisibility(View.VISIBLE);
				// Clearing the SSN text runs its watcher when attached, which empties its
				// StringBuilder and recomputes isSSNValid.
				dda_ssnNumberText.setText("");
				original_ssn_number = "";
				SSN_Number = "";
				dda_taxIDText.requestFocus();
				dda_taxIDText.setFocusable(true);
				dda_taxIDText.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(dda_taxIDText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancels an unfinished save when the activity is destroyed; the true argument allows
			// the running task to be interrupted.
			if(flintDDAService != null && !flintDDAService.isCancelled()){
				flintDDAService.cancel(true);
			}
		    
		}

		/**
		 * Created with the activity, bound to their fields in initializeUIElements, and attached
		 * only between onResume and onPause.
		 */
		private SSNTextWatcher ssn_Number_editTextWatcher = new SSNTextWatcher();
		private DDATextWatcher business_taxID_editTextWatcher = new DDATextWatcher();
		
		/**
		 * Keeps the typed SSN, with dashes after the 3rd and 5th digits, in strBuilder while the
		 * field shows every digit but the latest as a bullet. Since the field holds bullets, input
		 * is treated as changes at the end: longer text adds its last character, shorter text
		 * truncates strBuilder.
		 */
		private class SSNTextWatcher implements TextWatcher
		{
			private EditText editText;
			private char origChar;
			private StringBuilder strBuilder = new StringBuilder();

			@Override
			public void onTextChanged(CharSequence sequence, int start,int before, int count)
			{
				// Longer text means a character was appended; otherwise strBuilder is cut to the
				// field's length, which also removes a trailing dash when the user deletes.
				if (sequence.length() > strBuilder.toString().length()){
					editStringBuilder(sequence);
				}
				else{
					strBuilder.setLength(sequence.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (editText != null){
					// Removed during process() so that writing the masked text back does not call
					// this watcher again; re-added right after.
					editText.removeTextChangedListener(ssn_Number_editTextWatcher);
					(new processView(editText)).process();
					editText.addTextChangedListener(ssn_Number_editTextWatcher);
					
				}
				// Dashes are stripped so that validation and the request see digits only.
				original_ssn_number = strBuilder.toString();
				
				if(original_ssn_number != null && original_ssn_number.contains("-")){
					original_ssn_number = original_ssn_number.replace("-", "");
				}
				FlintLog.d("flintStaging", "original_ssn_number length :: " + original_ssn_number.length());
				
					if(isSSnNumber(original_ssn_number)){
						isSSNValid = true;
					} else{
						isSSNValid = false;
					}
					checkSaveButtonEnability();
					if(original_ssn_number.toString().length() > 0){
						isSsnNumberTextEdited = true;
					} else{
						isSsnNumberTextEdited = false;
					}
					// Always resets to normal colour; a bad SSN is only turned red by the other
					// fields' focus listeners.
					dda_ssnNumberText.setTextColor(getResources().getColor(R.color.dda_text_color));
			}
	
			// Masks every digit except the last one typed
			private class processView
			{
				private EditText editText;

				public processView(EditText newEditText){
					editText = newEditText;
				}

				public void process(){
					
					final StringBuilder editedStringBuilder = new StringBuilder(strBuilder);

					int i = 0;
					for (; i < strBuilder.length(); i++)
					{
						if (strBuilder.charAt(i) == '-'){
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
						}
						else
						{

							if (i >= 1){
								if (i == 4 || i== 7)
									
									editedStringBuilder.setCharAt(i - 2, '\u2022');
								else
									editedStringBuilder.setCharAt(i - 1, '\u2022');
							}
							else{
								// Only reached at index 0, where the first digit stays visible
								// until a second is typed.
								editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
							}
						}
					}
					
					editedStringBuilder.setLength(strBuilder.length());
					editText.setText(editedStringBuilder.toString());
					// Puts the cursor at the end so the next key press appends, which
					// editStringBuilder relies on.
					editText.setSelection(editedStringBuilder.toString().length());
				}
			}

			/**
			 * Inserts the field's last character at the same index. When strBuilder then has 3 or
			 * 6 characters, a dash is added and the length set one past the field, so the next
			 * digit lands after the dash: after 1, 2, 3 it holds 123- while the field had 3
			 * characters.
			 */
			private void editStringBuilder(CharSequence sequence){
				if (sequence.length() > 0){
					origChar = sequence.charAt(sequence.length() - 1);
					strBuilder.insert(sequence.length() - 1, origChar);
					if (strBuilder.toString().length() == 3 || strBuilder.toString().length() == 6 ){
						strBuilder.insert(sequence.length(), '-');
						strBuilder.setLength(sequence.length() + 1);
					}else{
						strBuilder.setLength(sequence.length());
					}
				}
				else{
					strBuilder.setLength(sequence.length());
				}
			}

			public void setEditText(EditText editText)
			{
				this.editText = editText;
			}
		}
		
	   /**
	    * Same end-append model as the SSN watcher, with one dash after the second character and no
	    * masking; the field shows strBuilder as it is.
	    */
	   private class DDATextWatcher implements TextWatcher
	   {
			private EditText editText;
			private char origChar;
			private StringBuilder strBuilder = new StringBuilder();

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count)
			{
				if (sequence.length() > strBuilder.toString().length()){
						editStringBuilder(sequence);
					}
				else{
					strBuilder.setLength(sequence.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{}

			@Override
			public void afterTextChanged(Editable s){
				
				if (editText != null){
					// Detached while rewriting the field so that its own setText does not call
					// this watcher again.
					editText.removeTextChangedListener(business_taxID_editTextWatcher);
					(new processView(editText)).process();
					editText.addTextChangedListener(business_taxID_editTextWatcher);
				}
				
				dda_original_text = strBuilder.toString();
				
				if(dda_original_text != null && dda_original_text.contains("-")){
					dda_original_text = dda_original_text.replace("-", "");
				}
				FlintLog.d("flintStaging", "dda_original_text length :: " + dda_original_text.length());
				
				if(isBusinessTaxId(dda_original_text)){
					isTaxIDValid = true;
				} else{
					isTaxIDValid = false;
				}
				
					// Red only when all 9 characters are in and isBusinessTaxId still fails, which
					// means a full entry starting with 29; shorter input stays in normal colour.
					if(!isBusinessTaxId(dda_original_text) && dda_original_text.toString().length() == 9){
						dda_taxIDText.setTextColor(getResources().getColor(R.color.dda_invalid_color));
					}else{
						dda_taxIDText.setTextColor(getResources().getColor(R.color.dda_text_color));
					}
					
					checkSaveButtonEnability();
					
					if(dda_original_text.toString().length() > 0){
						isDdaTextEdited = true;
					} else{
						isDdaTextEdited = false;
					}
			}
		
			private class processView
			{
				private EditText editText;

				public processView(EditText newEditText){
					editText = newEditText;
				}

				/**
				 * Both branches copy each character unchanged, so the field ends up with exactly
				 * strBuilder, dash included, and the cursor at the end.
				 */
				public void process(){
					
					final StringBuilder editedStringBuilder = new StringBuilder(strBuilder);

					int i = 0;
					for (; i < strBuilder.length(); i++){
						if (strBuilder.charAt(i) == '-'){
							editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
						}
						else{
								editedStringBuilder.setCharAt(i, strBuilder.charAt(i));
							}
							
					}
					
					editedStringBuilder.setLength(strBuilder.length());
			        editText.setText(editedStringBuilder.toString());
					editText.setSelection(editedStringBuilder.toString().length());
				}
			}

			/**
			 * Example: typing 1 then 2 makes strBuilder 12-, the field shows 12-, and typing 3
			 * gives 12-3, later stored as 123 without the dash.
			 */
			private void editStringBuilder(CharSequence sequence){
				if (sequence.length() > 0){
					origChar = sequence.charAt(sequence.length() - 1);
					strBuilder.insert(sequence.length() - 1, origChar);
					if (strBuilder.toString().length() == 2){
						strBuilder.insert(sequence.length(), '-');
						strBuilder.setLength(sequence.length() + 1);
					}else{
						strBuilder.setLength(sequence.length());
					}
				}
				else{
					strBuilder.setLength(sequence.length());
				}
			}

			public void setEditText(EditText editText)
			{
				this.editText = editText;
			}
		}
	   
	   /**
	    * Non-cancelable dialog whose only button returns to settings; the message is a TextView
	    * built here so it can use the bundled font and centring.
	    */
	   private void showSuccessDdaAlert(String messageTitle, String message) {

			TextView content = new TextView(this);
			content.setPadding(20, 10, 10, 20);
			content.setGravity(Gravity.CENTER);
			Typeface font = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular_1.ttf");
			content.setTypeface(font);
			content.setText(message);
			content.setTextSize(16);

			AlertDialog.Builder linkDailog = new AlertDialog.Builder(this).setTitle(messageTitle).setView(content).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {
							NavigationManager nm = new NavigationManager(NewDirectDeposit.this);
							nm.backwardNavigation(null, NavigationManager.Navigation.SETTINGS, true);
						}

					});
			linkDailog.show();
		}
	   
	   /**
	    * Yes leaves for settings and drops the input; No only dismisses the dialog. Used both when
	    * backing out with edits and when the save call fails.
	    */
	   private void showFailedDdaAlert(String messageTitle, String message) {

			TextView content = new TextView(this);
			content.setPadding(20, 10, 10, 20);
			content.setGravity(Gravity.CENTER);
			Typeface font = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular_1.ttf");
			content.setTypeface(font);
			content.setText(message);
			content.setTextSize(16);

			AlertDialog.Builder linkDailog = new AlertDialog.Builder(this).setTitle(messageTitle).setView(content).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {
							NavigationManager nm = new NavigationManager(NewDirectDeposit.this);
							nm.backwardNavigation(null, NavigationManager.Navigation.SETTINGS, true);
						}

					}).setNegativeButton(getResources().getString(R.string.no_text),new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
			linkDailog.show();
		}
}
