/*
 * Text field that reports the Back key to a registered listener, together with the field's current
 * text, while the key is being handled before the input method sees it; the listener is set
 * through setOnEditTextImeBackListener and may be absent.
 */
package com.solnefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEventTrackingEditText extends EditText {

   
	/**
	 * Null until a listener is set; while null, Back is still consumed but nobody is told.
	 */
	private EditTextImeBackListener mOnImeBack;
	public BackEventTrackingEditText(Context context) {
        super(context);
    }

    public BackEventTrackingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEventTrackingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Back is consumed here and never reaches the input method or the activity; every other key
     * goes to super.onKeyPreIme.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    	
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    	// Only the up event notifies, so one press calls the listener once.
    	if (event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null)
    		mOnImeBack.onImeBack(this, getText().toString());
    	return true;
    	}
    	else
    			return super.onKeyPreIme(keyCode, event);
    }
        
    public interface EditTextImeBackListener {
        public abstract void onImeBack(BackEventTrackingEditText ctrl,
                String text);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

   

	}
