/*
 * Button whose three constructors each apply Font's light typeface, so the font is set whether the
 * button is inflated from XML or built in code.
 */
package com.solnefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonFontLight extends Button {
	/**
	 * Held only to read the typeface during construction.
	 */
	private Font font;

	public CustomButtonFontLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	public CustomButtonFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	public CustomButtonFontLight(Context context) {
		super(context);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}
}
