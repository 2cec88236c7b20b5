/*
 * Button whose three constructors each apply Font's bold typeface, so the font is set whether the
 * button is inflated from XML or built in code.
 */
package com.solnefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonFontBold extends Button {
	/**
	 * Held only to read the typeface during construction.
	 */
	private Font font;

	public CustomButtonFontBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		font = Font.getInstance(context);
		this.setTypeface(font.getBoldFont());
	}

	public CustomButtonFontBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		font = Font.getInstance(context);
		this.setTypeface(font.getBoldFont());
	}

	public CustomButtonFontBold(Context context) {
		super(context);
		font = Font.getInstance(context);
		this.setTypeface(font.getBoldFont());
	}
}
