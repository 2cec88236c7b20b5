/*
 * Edit field whose three constructors each apply Font's light typeface, so the font is set whether
 * the field is inflated from XML or built in code.
 */
package com.solnefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditTextFontLight extends EditText {
	/**
	 * Held only to read the typeface during construction.
	 */
	private Font font;

	public CustomEditTextFontLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	public CustomEditTextFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	public CustomEditTextFontLight(Context context) {
		super(context);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}
}
