package com.solnefen.keyboard;

/**
 * This interface is used to provide Call back on the Keyboard 
 */
public interface KeyboardDotCallBack {
	/**
	 * Called for the key with code 158 instead of sending a key event.
	 */
	public void insertDot();
}
