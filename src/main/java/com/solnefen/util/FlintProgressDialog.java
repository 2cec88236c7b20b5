/*
 * Builds a loading dialog with no title, the loading_screen layout and a transparent theme, which
 * the back key cannot dismiss.
 */
package com.solnefen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.solnefen.views.R;

/**
 * Non-cancelable loading dialog.
 * 
 */
public class FlintProgressDialog extends Dialog  {
	
	/**
	 * Constructor
	 * @param context
	 *
	 */
	public FlintProgressDialog(Context context, String string) {
		super(context, R.style.Theme_Transparentnodimbg);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// Swallows the first press of search or menu; repeats (repeat count above 0) and
				// all other keys pass through.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0) {
					return true; // Pretend we processed it
				}
				return false; // Any other keys are still processed as normal
			}
		});
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_screen);
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
