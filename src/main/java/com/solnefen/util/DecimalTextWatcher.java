package com.solnefen.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnefen.preference.FlintPreferenceManager;

import java.util.regex.Pattern;

/**
 * Watches a tax rate field. It allows at most digitsBeforeDecimal digits before the point and
 * digitsAfterDecimal after it (2 and 4 allow "99.9999"); an edit that breaks the limit, or adds
 * anything but digits and one point, is undone. The percent label is shown while the field has
 * text, and every accepted value is saved as the tax rate, "" while the field holds no number
 * ("" or ".").
 */
public class DecimalTextWatcher implements TextWatcher {

	private EditText editText;
	private TextView percentText;
	private FlintPreferenceManager preferenceManager;
	private Pattern decimalPattern;
	/**
	 * Last text that passed the check. It starts empty, so undoing always ends on valid text.
	 */
	private String acceptedText = "";

	public DecimalTextWatcher(EditText editText, int digitsBeforeDecimal, int digitsAfterDecimal,
			TextView percentText, FlintPreferenceManager preferenceManager) {
		this.editText = editText;
		this.percentText = percentText;
		this.preferenceManager = preferenceManager;
		decimalPattern = Pattern.compile("\\d{0," + digitsBeforeDecimal + "}(\\.\\d{0,"
				+ digitsAfterDecimal + "})?");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (!decimalPattern.matcher(text).matches()) {
			// The replace runs this watcher again with the accepted text, which saves it.
			s.replace(0, s.length(), acceptedText);
			editText.setSelection(s.length());
			return;
		}
		acceptedText = text;

		if (percentText != null) {
			percentText.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (preferenceManager != null) {
			// A lone point is no number, and getTaxRate would fail to parse it.
			preferenceManager.setTaxRate(text.equals(".") ? "" : text);
		}
	}
}
