/*
 * Settings screen for card scanning that shows the current scan mode and, in automatic mode, three
 * groups of choices: start-up delay, stillness duration and vibration tolerance. Every choice is
 * written straight to FlintPreferenceManager and the matching button group is then redrawn from
 * the stored value, so the highlighted button always reflects what was saved. The scan mode row
 * opens the SCAN_MODE screen, and onResume re-reads the mode so a change made there shows on
 * return. An "isTestScan" extra switches the header buttons and makes the back button navigate to
 * the welcome screen instead of simply closing.
 */
package com.solnefen.settings.scan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.views.R;

public class ScanSettings extends FlintBaseActivity {

	@Override
	public void onFlintCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_settings);
	
		// Prepares the analytics instance for this activity before recording that the scan
		// settings screen was viewed.
		AndroidMixpanel.getInstance().getMixpanelPanel(this);
			AndroidMixpanel.getInstance().triggerEventScreenViewed(
					getResources().getString(
					R.string.mixpanel_scan_settings_screen));
		setView();
	}

	/**
	 * When opened with the "isTestScan" extra, back goes to WELCOME carrying a "testScan" marker;
	 * otherwise the screen finishes with the backward slide animation.
	 */
	public void leftButtonClickHandler(View view) {
		Bundle getBundle = getIntent().getExtras();
		NavigationManager nm  = new NavigationManager(ScanSettings.this);
		if(getBundle!=null && getBundle.containsKey("isTestScan")){
			Bundle bundle = new Bundle();
			bundle.putString("testScan", "testScan");
			nm.backwardNavigation(bundle, Navigation.WELCOME, true);
		}else{
			finish();
			overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		}
	}

	public void rightButtonClickHandler(View view) {
		signOut(false);
	}

	/**
	 * Builds the initial screen state: scan mode label and panel visibility, header buttons for
	 * the test or normal entry, and the highlight of each of the three button groups.
	 */
	private void setView() {
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanSettings.this);
		LinearLayout autoScanSettingsLayout = (LinearLayout)findViewById(R.id.auto_scan_settings_layout);
		TextView scanModeTextView = (TextView) findViewById(R.id.scan_mode_selected_text);
		
		// Manual mode hides the whole automatic settings panel, since those values only apply to
		// automatic scanning.
		if(fm.getSelectedScanMode().equals(getResources().getString(R.string.manual))){
			autoScanSettingsLayout.setVisibility(View.GONE);
			scanModeTextView.setText(getResources().getString(R.string.manual));
		}else{
			autoScanSettingsLayout.setVisibility(View.VISIBLE);
			scanModeTextView.setText(getResources().getString(R.string.automatic));
		}
		
		setHeaderText("Scan Settings");
		
		setLeftButton(View.VISIBLE, "");
		
		Bundle getBundle = getIntent().getExtras();
		
		// The test-scan entry gets a plain back button and a hidden right button; the normal entry
		// gets a settings-labelled back button and a sign-out styled right button.
		if (getBundle != null && getBundle.containsKey("isTestScan")) {
			setLeftButton(View.VISIBLE, getString(R.string.back_text));
			setLeftButtonBackground(R.drawable.back);
			setRightButton(View.GONE, "Sign Out", false);

		} else {
			setLeftButton(View.VISIBLE, "");
			setLeftButton(View.VISIBLE, getResources().getString(
					R.string.action_settings));
			setLeftButtonBackground(R.drawable.back03);
			setRightButton(View.GONE, "Sign Out", true);
			setRightButtonBackground(R.drawable.btn_signout);
		}
		// Each group is redrawn from the stored preference, so a saved value from an earlier visit
		// is highlighted on open.
		setStartUpdelayButtonsBackground();
		stillnessDurationButtonsBackground();
		setVibrationToleranceButtonsBackground();
	}

	/**
	 * Each button stores its value and then redraws only its own group; the redraw reads the value
	 * back rather than trusting the click.
	 */
	public void onButtonClickHandler(View view) {
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanSettings.this);
		switch (view.getId()) {
		case R.id.scan_mode_btn_layout:
			NavigationManager nm  = new NavigationManager(ScanSettings.this);
			nm.forwardNavigation(null, Navigation.SCAN_MODE, false);
			break;
		// Start-up delay values are 4 for slow, 2 for medium and 1 for fast.
		case R.id.slow_btn:
			fm.setStartUpDelay(4);
			setStartUpdelayButtonsBackground();
			break;
		case R.id.medium_btn:
			fm.setStartUpDelay(2);
			setStartUpdelayButtonsBackground();
			break;
		case R.id.fast_btn:
			fm.setStartUpDelay(1);
			setStartUpdelayButtonsBackground();
			break;

		// Stillness is stored as text: the stillness_1_0 button stores 1.1, stillness_1_5 stores
		// 1.0 and stillness_2_0 stores 0.9, matching the comparisons in
		// stillnessDurationButtonsBackground.
		case R.id.stillness_1_0_btn:
			fm.setStillnessDuration("1.1");
			stillnessDurationButtonsBackground();
			break;
		case R.id.stillness_1_5_btn:
			fm.setStillnessDuration("1.0");
			stillnessDurationButtonsBackground();
			break;
			
		case R.id.stillness_2_0_btn:
			fm.setStillnessDuration("0.9");
			stillnessDurationButtonsBackground();
			break;
		// Vibration tolerance is stored as text: low 0.25, medium 0.3, high 0.35, matching the
		// comparisons in setVibrationToleranceButtonsBackground.
		case R.id.low_btn:
			fm.setVibrationTolerance("0.25");
			setVibrationToleranceButtonsBackground();
			break;
		case R.id.vibration_tolerance_medium_btn:
			fm.setVibrationTolerance("0.3");
			setVibrationToleranceButtonsBackground();
			break;
		case R.id.high_btn:
			fm.setVibrationTolerance("0.35");
			setVibrationToleranceButtonsBackground();
			break;
		case R.id.try_it_btn:
			tryItButtonClickHandler();
			break;

		default:
			break;
		}
	}

	/**
	 * Marks the button for the stored delay as selected with white text and the other two
	 * unselected with black text; a delay other than 1, 2 or 4 leaves all three as they were. The
	 * warning suppression covers the deprecated single-argument getColor.
	 */
	@SuppressWarnings("deprecation")
	private void setStartUpdelayButtonsBackground() {
		Button slowBtn = (Button) findViewById(R.id.slow_btn);
		Button mediumBtn = (Button) findViewById(R.id.medium_btn);
		Button fastBtn = (Button) findViewById(R.id.fast_btn);
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanSettings.this);

		int startUpDelay = fm.getStartUpDelay();
		switch (startUpDelay) {

		case 1:
			slowBtn.setSelected(false);
			mediumBtn.setSelected(false);
			fastBtn.setSelected(true);
			slowBtn.setTextColor(getResources().getColor(R.color.black));
			mediumBtn.setTextColor(getResources().getColor(R.color.black));
			fastBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			slowBtn.setSelected(false);
			mediumBtn.setSelected(true);
			fastBtn.setSelected(false);
			slowBtn.setTextColor(getResources().getColor(R.color.black));
			mediumBtn.setTextColor(getResources().getColor(R.color.white));
			fastBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 4:
			slowBtn.setSelected(true);
			mediumBtn.setSelected(false);
			fastBtn.setSelected(false);
			slowBtn.setTextColor(getResources().getColor(R.color.white));
			mediumBtn.setTextColor(getResources().getColor(R.color.black));
			fastBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void stillnessDurationButtonsBackground() {
		Button btn_1_0 = (Button) findViewById(R.id.stillness_1_0_btn);
		Button btn_1_5 = (Button) findViewById(R.id.stillness_1_5_btn);
		Button btn_2_0 = (Button) findViewById(R.id.stillness_2_0_btn);
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanSettings.this);

		double stillnessDuration = fm.getStillnessDuration();
		if(stillnessDuration ==1.1){
			btn_1_0.setSelected(true);
			btn_1_5.setSelected(false);
			btn_2_0.setSelected(false);
			btn_1_0.setTextColor(getResources().getColor(R.color.white));
			btn_1_5.setTextColor(getResources().getColor(R.color.black));
			btn_2_0.setTextColor(getResources().getColor(R.color.black));
			}else if(stillnessDuration == 1.0){
			btn_1_0.setSelected(false);
			btn_1_5.setSelected(true);
			btn_2_0.setSelected(false);
			btn_1_0.setTextColor(getResources().getColor(R.color.black));
			btn_1_5.setTextColor(getResources().getColor(R.color.white));
			btn_2_0.setTextColor(getResources().getColor(R.color.black));
			}else if(stillnessDuration ==0.9){
			btn_1_0.setSelected(false);
			btn_1_5.setSelected(false);
			btn_2_0.setSelected(true);
			btn_1_0.setTextColor(getResources().getColor(R.color.black));
			btn_1_5.setTextColor(getResources().getColor(R.color.black));
			btn_2_0.setTextColor(getResources().getColor(R.color.white));
			}
	}

	@SuppressWarnings("deprecation")
	private void setVibrationToleranceButtonsBackground() {
		Button btn_lowBtn = (Button) findViewById(R.id.low_btn);
		Button btn_mediumBtn = (Button) findViewById(R.id.vibration_tolerance_medium_btn);
		Button btn_highBtn = (Button) findViewById(R.id.high_btn);
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanSettings.this);

		double vibrationTolerance = fm.getVibrationTolerance();
		if(vibrationTolerance ==0.25){
			btn_lowBtn.setSelected(true);
			btn_mediumBtn.setSelected(false);
			btn_highBtn.setSelected(false);
			btn_lowBtn.setTextColor(getResources().getColor(R.color.white));
			btn_mediumBtn.setTextColor(getResources().getColor(R.color.black));
			btn_highBtn.setTextColor(getResources().getColor(R.color.black));
			}else if(vibrationTolerance ==0.3){
			btn_lowBtn.setSelected(false);
			btn_mediumBtn.setSelected(true);
			btn_highBtn.setSelected(false);
			btn_lowBtn.setTextColor(getResources().getColor(R.color.black));
			btn_mediumBtn.setTextColor(getResources().getColor(R.color.white));
			btn_highBtn.setTextColor(getResources().getColor(R.color.black));
			}else if(vibrationTolerance ==0.35){
			btn_lowBtn.setSelected(false);
			btn_mediumBtn.setSelected(false);
			btn_highBtn.setSelected(true);
			btn_lowBtn.setTextColor(getResources().getColor(R.color.black));
			btn_mediumBtn.setTextColor(getResources().getColor(R.color.black));
			btn_highBtn.setTextColor(getResources().getColor(R.color.white));
			}
	}

	/**
	 * Opens the card scan screen for a result with request code 122, tagged "from" = "settings" so
	 * that screen can tell it was launched from here.
	 */
	private void tryItButtonClickHandler() {
		Bundle bundle = new Bundle();
		bundle.putString("from","settings");
		NavigationManager nm  = new NavigationManager(this);
		nm.forwardNavigationWithActivityResult(bundle, Navigation.CARD_SCAN, false, 122);
	}
	
	/**
	 * The backward slide is set after the default back handling so it applies to this screen's
	 * exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
	
	/**
	 * Only the scan mode label and panel are refreshed here, since the SCAN_MODE screen can change
	 * that preference while this one is in the background; the button groups change only through
	 * this screen's own clicks.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanSettings.this);
		LinearLayout autoScanSettingsLayout = (LinearLayout)findViewById(R.id.auto_scan_settings_layout);
		TextView scanModeTextView = (TextView) findViewById(R.id.scan_mode_selected_text);
		if(fm.getSelectedScanMode().equals(getResources().getString(R.string.manual))){
			autoScanSettingsLayout.setVisibility(View.GONE);
			scanModeTextView.setText(getResources().getString(R.string.manual));
		}else{
			autoScanSettingsLayout.setVisibility(View.VISIBLE);
			scanModeTextView.setText(getResources().getString(R.string.automatic));
		}
	}
}
