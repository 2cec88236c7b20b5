/*
 * Shows one checkbox that mirrors and updates the stored invoice-enabled preference, and reports
 * each change to analytics as "Yes" or "No". On create it loads the layout, logs a screen view,
 * builds the action bar, and sets the checkbox from the preference before attaching the listener.
 * Outside staging builds the window is marked secure.
 */
package com.solnefen.newsettings;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

/**
 * 
 * Activity for Invoice Enable
 * 
 *
 */
public class EnableInvoice extends FlintBaseActivity {
	
	private CheckBox envoiceCheckBox;
	FlintPreferenceManager fm;

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newenable_invoice);
		//Log Events
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.setings_invoice_enable));
		getActionBar(true, true, " " + getResources().getString(R.string.settings_invoice),
				4, 
				4,
				4, 0);
		
		//set the invoice checkbox 
		envoiceCheckBox = (CheckBox) findViewById(R.id.invoice_enable);
		fm = new FlintPreferenceManager(this);
		// The checked state is set before the listener is attached, so the initial load neither
		// writes the preference back nor sends an analytics update.
		envoiceCheckBox.setChecked(fm.isInvoiceEnabled());
		envoiceCheckBox.setOnCheckedChangeListener(envoiceCheckBoxClick);
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays; only
		// staging builds skip it.
		if (!FlintApplication.isStagingBuild())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the given animations apply to this screen's exit.
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
	/**
	 * Listener for invoice check box click
	 */
	private CompoundButton.OnCheckedChangeListener envoiceCheckBoxClick = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox and isChecked hold the same new state here. The preference is saved
			// before the matching "Yes" or "No" is reported.
			fm.setInvoice(envoiceCheckBox.isChecked());
			if(envoiceCheckBox.isChecked()){
				AndroidMixpanel.getInstance().setInvoiceEnabled("Yes");		
			}else{
				AndroidMixpanel.getInstance().setInvoiceEnabled("No");
			}

		}
	};

}
