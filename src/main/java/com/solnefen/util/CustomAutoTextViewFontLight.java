/*
 * Auto-complete text field drawn in the light typeface from Font; it tells an optional listener
 * when Back or Enter arrives before the input method, then lets the normal handling run.
 */
package com.solnefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class CustomAutoTextViewFontLight extends AutoCompleteTextView {
	private Font font;

	public CustomAutoTextViewFontLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	public CustomAutoTextViewFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	public CustomAutoTextViewFontLight(Context context) {
		super(context);
		font = Font.getInstance(context);
		this.setTypeface(font.getLightFont());
	}

	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back or enter hides the keyboard; tell the listener
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			// The action is not checked, so both the down and the up event call onKeyboardHide,
			// usually twice per press.
			if(onKeyboardEvent != null){
				onKeyboardEvent.onKeyboardHide();
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	/**
	 * Null until setOnKeyboardListener is called; while null the keys pass through unreported.
	 */
	private OnKeyboardListener onKeyboardEvent;
	
	public interface OnKeyboardListener{
		public void onKeyboardHide();
	}
	
	public void setOnKeyboardListener(OnKeyboardListener event){
		onKeyboardEvent = event;
	}
}
