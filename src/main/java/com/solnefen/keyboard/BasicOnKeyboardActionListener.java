/*
 * Turns keys tapped on a CustomKeyboardView into ACTION_DOWN KeyEvents dispatched to the target
 * activity. It toggles the view's shift state for the shift code and hands the dot code to an
 * optional KeyboardDotCallBack. Swipe, press, release and text hooks do nothing.
 */
package com.solnefen.keyboard;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;

public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

	private Activity mTargetActivity;
	private CustomKeyboardView keyboardView;
	/**
	 * Stays null with the two-argument constructor, and onKey then dispatches the dot as a normal
	 * key event.
	 */
	private KeyboardDotCallBack keyBoardCallBack;

	public BasicOnKeyboardActionListener(Activity activity,CustomKeyboardView keyboardView){
		mTargetActivity = activity;
		this.keyboardView = keyboardView;
		// Both constructors turn off the key preview popup on the view they wrap.
		this.keyboardView.setPreviewEnabled(false);
	}

	public BasicOnKeyboardActionListener(Activity activity,CustomKeyboardView keyboardView,KeyboardDotCallBack keyBoardDotCallBack){
		
		mTargetActivity = activity;
		this.keyboardView = keyboardView;
		this.keyboardView.setPreviewEnabled(false);
		this.keyBoardCallBack=keyBoardDotCallBack;
	}
	
	@Override
	public void swipeUp() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void onText(CharSequence text) {
		
	}

	@Override
	public void onRelease(int primaryCode) {
		
	}

	@Override
	public void onPress(int primaryCode) {
		
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		long eventtime=System.currentTimeMillis();
		KeyEvent event=new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,6);
		// Only keyCodes[0] is tested, so the array must have at least one element. Shift (-1)
		// passes the checks below and is dispatched as well.
		if (keyCodes[0] == -1) { // shift key
			keyboardView.setShifted(!keyboardView.isShifted());
		}
		// Codes 555 and 666 produce no event and no callback.
		if (keyCodes[0] != 555 && keyCodes[0] != 666) {
			if (keyCodes[0] == 158) { // enter '.'

				// Let the callback insert the dot if one is set, otherwise dispatch the key event
				if(keyBoardCallBack!=null)
					keyBoardCallBack.insertDot();
				else
					mTargetActivity.dispatchKeyEvent(event);
				
			} else {
				// Code -100 is dropped here, while every other code is dispatched with primaryCode
				// as its key code.
				if (keyCodes[0] != -100)
					mTargetActivity.dispatchKeyEvent(event);
			}
		}
		
	}

}
