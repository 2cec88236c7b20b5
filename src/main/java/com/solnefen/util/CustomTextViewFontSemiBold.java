/*
 * Text view whose three constructors each apply Font's medium typeface, so the font is set whether
 * the view is inflated from XML or built in code.
 */
package com.solnefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewFontSemiBold extends TextView {
	/**
	 * Held only to read the typeface during construction.
	 */
	private Font font;

	public CustomTextViewFontSemiBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		font = Font.getInstance(context);
		this.setTypeface(font.getMediumFont());
	}

	public CustomTextViewFontSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		font = Font.getInstance(context);
		this.setTypeface(font.getMediumFont());
	}

	public CustomTextViewFontSemiBold(Context context) {
		super(context);
		font = Font.getInstance(context);
		this.setTypeface(font.getMediumFont());
	}
}
