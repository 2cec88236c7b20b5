/*
 * Settings screen with three check boxes: mask CVV, mask card scan and stay logged in. On create,
 * each box is loaded from FlintPreferenceManager. Each later change is written back to the same
 * preference and then reported to Mixpanel as "Yes" or "No". The listeners are attached before the
 * stored states are applied, so any load-time setChecked call that changes a box also runs its
 * listener. That re-saves the same value and sends a Mixpanel update. Outside staging builds the
 * window is marked secure.
 */
package com.solnefen.newsettings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

public class Security extends FlintBaseActivity {
	private CheckBox maskCvv,maskCardScan,stayLoggedIn;
	private FlintPreferenceManager fm;
	@Override
	protected void onFlintCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.security);
		AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
		AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.settings_security));
		getActionBar(true, true," "+getResources().getString(R.string.settings_security),
				View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, 0);
		fm = new FlintPreferenceManager(getApplicationContext());
		maskCvv = (CheckBox) findViewById(R.id.mask_cvv_enable);
		maskCardScan = (CheckBox) findViewById(R.id.mask_card_scan_enable);
		stayLoggedIn = (CheckBox) findViewById(R.id.stay_logged_in_enable);
		maskCvv.setOnCheckedChangeListener(maskCvvCheckBoxClicked);
		maskCardScan.setOnCheckedChangeListener(maskCardScanCheckBoxClicked);
		stayLoggedIn.setOnCheckedChangeListener(stayLoggedInCheckBoxClicked);
		// Only the true case is applied to the two mask boxes. If the layout starts a box checked,
		// it stays checked even when the stored value is false.
		if(fm.getMaskCvv()){
			maskCvv.setChecked(true);
		}

		if(fm.getMaskCardScan()){
			maskCardScan.setChecked(true);
		}

		// Unlike the mask boxes, stay logged in is set in both directions, so the box always
		// mirrors the stored value.
		if(fm.isStayLoggedIn()){
			stayLoggedIn.setChecked(true);
		}else{
			stayLoggedIn.setChecked(false);
		}

		if (!FlintApplication.isStagingBuild()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Reads the box's state rather than the isChecked argument; inside this callback both hold the
	 * new state. The preference is saved before the Mixpanel call, so the setting persists even if
	 * the analytics update fails.
	 */
	private CompoundButton.OnCheckedChangeListener maskCvvCheckBoxClicked = new CompoundButton.OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			String isCVVMasked;
			if(maskCvv.isChecked()) {
				isCVVMasked = "Yes";
			}
			else {
				isCVVMasked = "No";
			}
			boolean isCVVMask = maskCvv.isChecked();
			fm.setMaskCVV(isCVVMask);
			//Upload to Mix Panel
			AndroidMixpanel.getInstance().setMaskCVV(isCVVMasked);

		}
	};

	/**
	 * Same pattern as the CVV listener: persist the new state first, then send "Yes" or "No" to
	 * Mixpanel.
	 */
	private CompoundButton.OnCheckedChangeListener maskCardScanCheckBoxClicked = new CompoundButton.OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			String isScanMasked;
			if(maskCardScan.isChecked()) {
				isScanMasked = "Yes";
			}
			else {
				isScanMasked = "No";
			}

			boolean isCardmask = maskCardScan.isChecked();
			fm.setMaskCardScan(isCardmask);
			//Upload to Mix Panel
			AndroidMixpanel.getInstance().setMaskCardScan(isScanMasked);
		}
	};

	/**
	 * Same pattern for stay logged in: save to the preference, then report the matching "Yes" or
	 * "No" string.
	 */
	private CompoundButton.OnCheckedChangeListener stayLoggedInCheckBoxClicked = new CompoundButton.OnCheckedChangeListener(){
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			String isStayLoggedInChecked;
			if(stayLoggedIn.isChecked()) {
				isStayLoggedInChecked = "Yes";
			}
			else {
				isStayLoggedInChecked = "No";
			}

			boolean isStayLoggedIn = stayLoggedIn.isChecked();
			fm.setStayLoggedIn(isStayLoggedIn);
			//Upload to Mix Panel
			AndroidMixpanel.getInstance().setStayLoggedIn(isStayLoggedInChecked);
		}
	};


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}


}
