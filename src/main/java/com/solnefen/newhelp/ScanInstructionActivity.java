/*
 * Shows the static scan instructions screen with a fixed action bar title and sends a screen-view
 * analytics event. It blocks screenshots outside staging builds and plays a transition animation
 * when going back.
 */
package com.solnefen.newhelp;

import android.os.Bundle;
import android.view.WindowManager;

import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

public class ScanInstructionActivity extends FlintBaseActivity
{

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help_scan_instruction);
		getActionBar(true, true, " Scanning Instructions", 4, 4, 4, 0);
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.HowToScan));
		 /* So that no print screen or no switcher thumbnail for the application*/
        if(!FlintApplication.isStagingBuild())
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        			WindowManager.LayoutParams.FLAG_SECURE);
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the transition applies to the finishing activity.
		overridePendingTransition(R.anim.forwardchild,R.anim.forwardparent);
		
		
	}

}
