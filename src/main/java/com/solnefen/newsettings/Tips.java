/*
 * Lets a merchant switch tipping on or off and set three preset tip amounts, shown either as a
 * percentage ("15%") or a dollar amount ("$5"). Digits come from an on-screen keypad:
 * keyClickListner passes them to addText and removeText, which edit whichever of the three fields
 * has focus, while the focus listeners add the "%" or "$" symbol to the other fields. Stored
 * values in FlintPreferenceManager are kept without symbols, so each load adds the symbol and each
 * save strips it. On back press the settings are saved, the merchant record's tip flag is set from
 * isTipEnabled, and a FlintApiService request is sent; its listener then writes the same flag to
 * the local database or reports an error event.
 */
package com.solnefen.newsettings;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintApiService.FlintAsyncTaskListener;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Tips extends FlintBaseActivity implements
		OnItemSelectedListener {

	/**
	 * Its checked state is saved to preferences on every change and again on back press, and it
	 * decides whether the three tip fields are shown.
	 */
	private CheckBox tipsCheckBox;
	private FlintPreferenceManager fm;
	private EditText tipValue1, tipValue2, tipValue3;
	/**
	 * "True"/"False" text that is written to the merchant record in onBackPressed and to the
	 * database in the save listener. tipEnabledValue holds the matching "Yes"/"No" sent to
	 * analytics.
	 */
	private String isTipEnabled="False";
	private String tipEnabledValue="No";

	/**
	 * Runs when focus is gained and when it is lost, since hasFocus is ignored, and decorates the
	 * two other fields, not field 1. A bare non-empty value gets the current preset symbol ("%" as
	 * a suffix, otherwise "$" as a prefix), and a bare "0" is cleared. Example: field 2 holds "5"
	 * with preset "$" and becomes "$5".
	 */
	private OnFocusChangeListener tipValue1focuschangelistener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				String tipSecondValue = tipValue2.getText().toString().trim();
				String tipThirdValue = tipValue3.getText().toString().trim();

				// The contains checks stop a value that already has a symbol from getting a second
				// one.
				if (!tipSecondValue.isEmpty() && !tipSecondValue.contains("%") && !tipSecondValue.contains("$")) {
					if(tipSecondValue.equals("0")){
						tipValue2.setText("");	
					}else{
					if ((fm.getPresetTip()).equals("%"))
						tipValue2.setText(tipSecondValue + "%");
					else
						tipValue2.setText("$" + tipSecondValue);
					}
				}
				if (!tipThirdValue.isEmpty() && !tipThirdValue.contains("%") && !tipThirdValue.contains("$")) {
				if(tipThirdValue.equals("0")){
					tipValue3.setText("");	
				}else{
					if ((fm.getPresetTip()).equals("%"))
						tipValue3.setText(tipThirdValue + "%");
					else
						tipValue3.setText("$" + tipThirdValue);
					}
				}
		}
	};

	/**
	 * Same rules as the field 1 listener, applied to fields 1 and 3.
	 */
	private OnFocusChangeListener tipValue2focuschangelistener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				String tipFirstValue = tipValue1.getText().toString().trim();
				String tipThirdValue = tipValue3.getText().toString().trim();

				if (!tipFirstValue.isEmpty() && !tipFirstValue.contains("%") && !tipFirstValue.contains("$")) {
					if(tipFirstValue.equals("0")){
						tipValue1.setText("");
					}
					else{
					if ((fm.getPresetTip()).equals("%"))
						tipValue1.setText(tipFirstValue + "%");
					else
						tipValue1.setText("$" + tipFirstValue);
					}
				}
				if (!tipThirdValue.isEmpty()&& !tipThirdValue.contains("%") && !tipThirdValue.contains("$")) {
					if(tipThirdValue.equals("0")){
						tipValue3.setText("");
					}else{
					if ((fm.getPresetTip()).equals("%"))
						tipValue3.setText(tipThirdValue + "%");
					else
						tipValue3.setText("$" + tipThirdValue);
					}
				}
		}
	};

	/**
	 * Same rules again, applied to fields 1 and 2.
	 */
	private OnFocusChangeListener tipValue3focuschangelistener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				String tipFirstValue = tipValue1.getText().toString().trim();
				String tipSecondValue = tipValue2.getText().toString().trim();
				if (!tipFirstValue.isEmpty() && !tipFirstValue.contains("%") && !tipFirstValue.contains("$")) {
					if(tipFirstValue.equals("0")){
						tipValue1.setText("");
					}else{
					if ((fm.getPresetTip()).equals("%"))
						tipValue1.setText(tipFirstValue + "%");
					else
						tipValue1.setText("$" + tipFirstValue);
					}
				}
				if (!tipSecondValue.isEmpty()  && !tipSecondValue.contains("%") && !tipSecondValue.contains("$")) {
					if(tipSecondValue.equals("0")){
						tipValue2.setText("");
					}else{
					if ((fm.getPresetTip()).equals("%"))
						tipValue2.setText(tipSecondValue + "%");
					else
						tipValue2.setText("$" + tipSecondValue);
					}
				}
		}
	};

	/**
	 * The state is saved to preferences right away rather than only on back press. Unchecking
	 * empties all three fields and their stored values, so turning tips back on starts from blank
	 * fields with hints.
	 */
	private OnCheckedChangeListener tipsCheckBoxClick  = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final LinearLayout tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
			fm.setTips(tipsCheckBox.isChecked());
			TextView tipHint=(TextView) findViewById(R.id.tip_hint);
			if(tipsCheckBox.isChecked()){
				isTipEnabled="True";
				tipEnabledValue="Yes";
				tipLayout.setVisibility(View.VISIBLE);
				showKeyboard();
				tipHint.setVisibility(View.GONE);
			}		
			else{
				isTipEnabled="False";
				tipEnabledValue="No";
				tipLayout.setVisibility(View.GONE);
				tipValue1.setText("");
				tipValue2.setText("");
				tipValue3.setText("");
				resetTips();
				hideKeyboard();
				tipHint.setVisibility(View.VISIBLE);
			}
			AndroidMixpanel.getInstance().setTipEnabled(tipEnabledValue);
		}
	};

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newtips);
		getActionBar(true, true, " Tips", 4, 4, 4, 0);
		
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.settings_tips));
		
		fm = new FlintPreferenceManager(this);
		this.tipsCheckBox = (CheckBox) findViewById(R.id.tips_enable);
		fm = new FlintPreferenceManager(this);
		tipsCheckBox.setChecked(fm.isTipsEnabled());
		TextView tipHint=(TextView) findViewById(R.id.tip_hint);
		if(tipsCheckBox.isChecked()){
			isTipEnabled="True";
			tipHint.setVisibility(View.GONE);
		}
		else{
			tipHint.setVisibility(View.VISIBLE);
			isTipEnabled="False";
		}
		tipValue1 = (EditText) findViewById(R.id.tip_value_edit1);
		tipValue2 = (EditText) findViewById(R.id.tip_value_edit2);
		tipValue3 = (EditText) findViewById(R.id.tip_value_edit3);
		// Keeps the system soft keyboard hidden, because input comes from the in-layout keypad
		// instead.
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
		tipsCheckBox.setOnCheckedChangeListener(tipsCheckBoxClick);
		tipValue1.setOnFocusChangeListener(tipValue1focuschangelistener);
		tipValue2.setOnFocusChangeListener(tipValue2focuschangelistener);
		tipValue3.setOnFocusChangeListener(tipValue3focuschangelistener);
		// FLAG_SECURE blocks screenshots and screen capture of this screen on every build except
		// staging.
		if(!FlintApplication.isStagingBuild()){
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		}
		setTipUI();
		// Runs after setTipUI, so the screen always opens with the keypad hidden and the fields
		// unfocusable until one is touched.
		hideDotInKeyboard();
		hideKeyboard();
	}
	
	/**
	 * Disables key10, the decimal key, so only whole numbers can be typed. addText relies on this,
	 * because it parses a two-character entry with Integer.parseInt.
	 */
	private void hideDotInKeyboard() {
		Button dotButtonInKeyboard = (Button)findViewById(R.id.key10);
		dotButtonInKeyboard.setEnabled(false);
		dotButtonInKeyboard.setText("");
	}
	
	/**
	 * Makes the fields focusable in touch mode before showing the keypad, so a touched field can
	 * take focus and receive keys.
	 */
	private void showKeyboard() {
		LinearLayout keyboard = (LinearLayout)findViewById(R.id.keyboard);
		setFocusToTipEditTexts();
		if(keyboard.getVisibility() == View.GONE) {
			keyboard.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes focusability from the fields, so no field has focus and keypad presses that still
	 * arrive are ignored by addText and removeText.
	 */
	private void hideKeyboard() {
		hideFocusToTipEditTexts();
		LinearLayout keyboard = (LinearLayout)findViewById(R.id.keyboard);
		if(keyboard.getVisibility() == View.VISIBLE) {
			keyboard.setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner lists "%" at index 0 and "$" at index 1, and setTipValuesInUI selects by those
	 * same indices, so the two lists must stay in the same order.
	 */
	private void setTipUI() {
		if (tipsCheckBox.isChecked()) {
			showKeyboard();
		} else {
			hideKeyboard();
			LinearLayout tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
			tipLayout.setVisibility(View.GONE);
		}
		final Spinner presetTip = (Spinner) findViewById(R.id.tip_spinner);
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		list.add("%");
		list.add("$");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_selected_item_textview,
				list);

		// Drop down layout style
		dataAdapter.setDropDownViewResource(R.layout.spinner_textview);

		// attaching data adapter to spinner
		presetTip.setAdapter(dataAdapter);
		// Defining Listener for spinner item selection
		presetTip.setOnItemSelectedListener(this);

		setTipValuesInUI();
		
		// Each touch listener returns false, so the EditText still handles the touch itself. It
		// also moves the cursor to the end, where addText and removeText expect it.
		tipValue1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				tipValue1.requestFocus();
				tipValue1.setSelection(tipValue1.length());
				showKeyboard();
				return false;
			}
		});
		tipValue2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				tipValue2.requestFocus();
				showKeyboard();
				tipValue2.setSelection(tipValue2.length());
				return false;
			}
		});
		tipValue3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				tipValue3.requestFocus();
				showKeyboard();
				tipValue3.setSelection(tipValue3.length());
				return false;
			}
		});
	}

	/**
	 * Redraws the fields from the stored bare values, adding the preset symbol. Example: preset
	 * "%" and a stored first value "15" give "15%", and the hints change to the matching samples.
	 * A stored preset that is neither symbol leaves the fields and spinner unchanged.
	 */
	private void setTipValuesInUI() {
		final Spinner presetTip = (Spinner) findViewById(R.id.tip_spinner);
		String selectedPresetTip = fm.getPresetTip();
		String tipFirstValue = fm.getTipFristValue();
		String tipSecondValue = fm.getTipSecondValue();
		String tipThirdValue = fm.getTipThirdValue();
		if (selectedPresetTip.equals("%")) {
			presetTip.setSelection(0);
			tipValue1.setHint("10%");
			tipValue2.setHint("15%");
			tipValue3.setHint("20%");
			if (!tipFirstValue.isEmpty()) {
				tipValue1.setText(tipFirstValue + "%");
				tipValue1.setSelection(tipValue1.length());
			}
			if (!tipSecondValue.isEmpty()) {
				tipValue2.setText(tipSecondValue + "%");
				tipValue2.setSelection(tipValue2.length());
			}
			if (!tipThirdValue.isEmpty()) {
				tipValue3.setText(tipThirdValue + "%");
				tipValue3.setSelection(tipValue3.length());
			}
		} else if (selectedPresetTip.equals("$")) {
			presetTip.setSelection(1);
			tipValue1.setHint("$1");
			tipValue2.setHint("$5");
			tipValue3.setHint("$10");
			if (!tipFirstValue.isEmpty()) {
				tipValue1.setText("$" + tipFirstValue);
				tipValue1.setSelection(tipValue1.length());
			}
			if (!tipSecondValue.isEmpty()) {
				tipValue2.setText("$" + tipSecondValue);
				tipValue2.setSelection(tipValue2.length());
			}
			if (!tipThirdValue.isEmpty()) {
				tipValue3.setText("$" + tipThirdValue);
				tipValue3.setSelection(tipValue3.length());
			}
		}
	}
	
	private void setFocusToTipEditTexts() {
		tipValue1.setFocusableInTouchMode(true);
		tipValue2.setFocusableInTouchMode(true);
		tipValue3.setFocusableInTouchMode(true);
	}
	
	private void hideFocusToTipEditTexts() {
		tipValue1.setFocusable(false);
		tipValue2.setFocusable(false);
		tipValue3.setFocusable(false);
	}
	
	/**
	 * Clears only the stored values; callers clear the visible fields themselves when needed.
	 */
	private void resetTips() {
		fm.setTipFirstValue("");
		fm.setTipSecondValue("");
		fm.setTipThirdValue("");
	}
	
	/**
	 * Strips every "$" and "%" anywhere in the string, not only a leading or trailing one.
	 */
	private String replaceSymbols(String tipValue) {
		tipValue = tipValue.replace("$", "").replace("%", "");
		return tipValue;
	}
	
	/**
	 * For each field: trim it, turn a bare "0" into an empty value, then strip the symbols before
	 * storing. Example: "$10" is stored as "10".
	 */
	private void saveTipValues() {
		String tipFirstValue = tipValue1.getText().toString().trim();
		if(tipFirstValue.equals("0")){
			tipFirstValue = "";	
		}
		fm.setTipFirstValue(replaceSymbols(tipFirstValue));
		String tipSecondValue = tipValue2.getText().toString().trim();
		if(tipSecondValue.equals("0")){
			tipSecondValue = "";
		}
		fm.setTipSecondValue(replaceSymbols(tipSecondValue));
		String tipThirdValue = tipValue3.getText().toString().trim();
		if(tipThirdValue.equals("0")){
			tipThirdValue = "";
		}
		fm.setTipThirdValue(replaceSymbols(tipThirdValue));
	}
	

	@Override
	public void onBackPressed() {
		if (tipsCheckBox.isChecked()) {
			fm.setTips(true);
			saveTipValues();
		} else {
			fm.setTips(false);
			fm.setPresetTip("%");
			resetTips();
		}
		
		DBAdapter dbAdapter=null;
		Merchant merchant=null;
		// A failed merchant lookup is only printed; the request below is still built and the
		// screen still closes.
		try{
			dbAdapter=DBAdapter.getInstance();
			merchant = dbAdapter.getMerchantDetails(getApplicationContext());
			if(merchant != null) {
				merchant.setIsTipActivated(isTipEnabled);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The request runs on its own after finish(), so flintApiSaveServiceListner can complete
		// after this screen has closed. With no network the alert is shown and nothing is sent.
		FlintApiService updateMercProfile = new FlintApiService(getApplicationContext(),
				15,
				flintApiSaveServiceListner);
		if (Util.isNetworkAvailable(getApplicationContext())) {
			updateMercProfile.execute(merchant);
		}else{
			showNetworkAlert(this);
		}
		
		finish();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// On selecting a spinner item
		String item = parent.getItemAtPosition(position).toString();
		fm.setPresetTip(item);	
		saveTipValues();
		setTipValuesInUI();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
	/**
	 * Each key id maps to one character. key12 deletes, and key10's "." cannot arrive because
	 * hideDotInKeyboard disables that key.
	 */
	public void keyClickListner(View v) {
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
		case R.id.key10: // decimal - Key 10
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
	 * Each field holds at most two digits. The focused field is used only while its bare value is
	 * shorter than 2; a full field ignores the key. One digit stays bare, for example "5", and the
	 * focus listeners decorate it later. When the second digit arrives the pair is parsed: "0"
	 * then "7" gives 7, shown as "7%" or "$7", while "00" clears the field. Focus then moves to
	 * the next field, or the keypad closes after the third field.
	 */
	private void addText(String key) {
		String tipVlue1 = tipValue1.getText().toString();
		tipVlue1 = replaceSymbols(tipVlue1);
		String tipVlue2 = tipValue2.getText().toString();
		tipVlue2 = replaceSymbols(tipVlue2);
		String tipVlue3 = tipValue3.getText().toString();
		tipVlue3 = replaceSymbols(tipVlue3);
		
		EditText crntEditText = null;
		EditText nextFocudEditText = null;
		String oldTip = "";
		
		// The length check uses the value with symbols removed, so "5%" counts as one digit.
		if(tipVlue1.length() < 2 && tipValue1.hasFocus()) {
			crntEditText = tipValue1;
			nextFocudEditText = tipValue2;
			oldTip = tipVlue1;
		} else if(tipVlue2.length() < 2 && tipValue2.hasFocus()) {
			crntEditText = tipValue2;
			nextFocudEditText = tipValue3;
			oldTip = tipVlue2;
		} else if(tipVlue3.length() < 2 && tipValue3.hasFocus()) {
			crntEditText = tipValue3;
			oldTip = tipVlue3;
		}
		if(crntEditText != null) {
			String newTip = "";
			String tempTip = oldTip + key;
			if(tempTip.length() == 2) {
				int amntInt = Integer.parseInt(tempTip);
				if(amntInt == 0) {
					newTip = "";
				} else {
					if(fm.getPresetTip().equals("%")) {
						newTip = amntInt + "%";
					} else {
						newTip = "$" + amntInt;
					}	
				}
			} else {
				newTip = tempTip;
			}
			crntEditText.setText(newTip);
			crntEditText.setSelection(newTip.length());
			if(tempTip.length() == 2) {
				if(nextFocudEditText == null) {
					hideKeyboard();
				} else {
					nextFocudEditText.requestFocus();	
				}	
			}
		}
	}
	
	/**
	 * Deletes the character just before the cursor in the focused field. Example: "15%" with the
	 * cursor at 3 becomes "15" with the cursor at 2. A '$' removes every '$', and any other
	 * character removes its first occurrence. Nothing happens when the cursor is at 0 or no field
	 * has focus.
	 */
	private void removeText() {
		EditText crntEditText = null;
		
		if(tipValue1.hasFocus()) {
			crntEditText = tipValue1;
		} else if(tipValue2.hasFocus()) {
			crntEditText = tipValue2;
		} else if(tipValue3.hasFocus()) {
			crntEditText = tipValue3;
		}
		if(crntEditText != null) {
			String amnt = crntEditText.getText().toString().trim();
			int length = amnt.length();
			if(length > 0) {
				int crntCursorPostion = crntEditText.getSelectionStart();
				if(crntCursorPostion >= 1) {
					char c = amnt.charAt(crntCursorPostion - 1);
					if(c == '$') {
						amnt = amnt.replace("$", "");
					} else {
						amnt = amnt.replaceFirst(c + "", "");	
					}
					crntEditText.setText(amnt);
					crntEditText.setSelection(crntCursorPostion - 1);
				}
			}
		}
	}

	/**
	 * On success, the local merchant tip status is set to the same isTipEnabled value sent in the
	 * request. On failure with a Response, its status code and server message go to analytics,
	 * tagged with this screen's name.
	 */
	private FlintAsyncTaskListener flintApiSaveServiceListner = new FlintAsyncTaskListener() {

		@Override
		public void onTaskUpdate(int apiId, Object updateValue) {

		}

		@Override
		public void onTaskComplete(FlintApiService entity, Object[] params,
				int APICode, boolean isSuccessfull, Object response) {
			if (isSuccessfull) {
				DBAdapter dbAdapter=DBAdapter.getInstance();
				try {
					dbAdapter.updateTipStatus(getApplicationContext(), isTipEnabled);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(response!=null && response instanceof Response){
					Response restResponse = (Response) response;
					AndroidMixpanel.getInstance().triggerEventapplicationError(
						restResponse.statusCode, restResponse.serverErrorMessage,
							getResources().getString(R.string.settings_tips));
				}
		}

		@Override
		public void onTaskBegin(int apiId) {

		}
	};
}
