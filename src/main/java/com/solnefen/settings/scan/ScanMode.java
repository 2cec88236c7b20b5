/*
 * Lets the user choose between manual and automatic scanning, showing a tick beside the chosen row
 * and saving the choice through FlintPreferenceManager as the text of the matching string
 * resource. On create it reads the stored mode to place the tick, then disables and greys the
 * automatic row when Util reports no autofocus. Row clicks arrive at onButtonClickHandler, which
 * routes by view id to a handler that moves the tick, stores the mode and pops the fragment back
 * stack.
 */
package com.solnefen.settings.scan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.Util;
import com.solnefen.views.R;

public class ScanMode extends FlintBaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it comes
		// ahead of the superclass setup and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_mode_screen);
		setHeaderText("Scan Mode");
		setLeftButton(View.VISIBLE, getResources().getString(R.string.back_text));
		setRightButton(View.GONE, "", true);
		setLeftButtonBackground(R.xml.back_button);
		
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanMode.this);
		// Only an exact match with the manual string selects manual; any other stored value,
		// automatic included, shows the automatic tick.
		if(fm.getSelectedScanMode().equals(getResources().getString(R.string.manual))){
			ImageView manualTickmarkImageView = (ImageView)findViewById(R.id.manual_tick_mark);
			manualTickmarkImageView.setVisibility(View.VISIBLE);
			ImageView automaticTickmarkImageView = (ImageView)findViewById(R.id.automatic_tick_mark);
			automaticTickmarkImageView.setVisibility(View.GONE);
		}else{
			ImageView automaticTickmarkImageView = (ImageView)findViewById(R.id.automatic_tick_mark);
			automaticTickmarkImageView.setVisibility(View.VISIBLE);
			ImageView manualTickmarkImageView = (ImageView)findViewById(R.id.manual_tick_mark);
			manualTickmarkImageView.setVisibility(View.GONE);
		}
		
		// Runs after the tick is placed so that, without autofocus, the automatic tick is hidden
		// even when automatic is the stored mode, leaving no tick shown in that case.
		if(!Util.checkIfDeviceHasAutoFocus(this)){
			LinearLayout automaticLayout = (LinearLayout)findViewById(R.id.automatic_layout);
			automaticLayout.setClickable(false);
			TextView automaticTextView = (TextView)findViewById(R.id.automatic_text);
			automaticTextView.setTextColor(getResources().getColor(R.color.grey));
			ImageView automaticTickmarkImageView = (ImageView)findViewById(R.id.automatic_tick_mark);
			automaticTickmarkImageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		
	}

	/**
	 * Closes the screen and plays the shared backward slide animation; the transition call must
	 * follow finish to apply to this exit.
	 */
	public void leftButtonClickHandler(View view) {
		finish();
		this.overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}

	/**
	 * Shared click entry point for both rows; ids other than the two rows are ignored.
	 */
	public void onButtonClickHandler(View view) {
		switch (view.getId()) {
		case R.id.automatic_layout:
			automaticButtonClickHandler();
			break;
		case R.id.manual_layout:
			manualButtonclickHandler();
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the view and preference first, then pops the fragment back stack; the stored value
	 * is the automatic string resource.
	 */
	private void automaticButtonClickHandler() {
		setAutomaticButtonView();
		getFragmentManager().popBackStack();
	}

	private void setAutomaticButtonView() {
		ImageView automaticTickmarkImageView = (ImageView)findViewById(R.id.automatic_tick_mark);
		automaticTickmarkImageView.setVisibility(View.VISIBLE);
		ImageView manualTickmarkImageView = (ImageView)findViewById(R.id.manual_tick_mark);
		manualTickmarkImageView.setVisibility(View.GONE);
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanMode.this);
		fm.setSelectedScanMode(getResources().getString(R.string.automatic));
	}

	private void manualButtonclickHandler() {
		setMaualButtonView();
		getFragmentManager().popBackStack();
	}

	private void setMaualButtonView() {
		ImageView manualTickmarkImageView = (ImageView)findViewById(R.id.manual_tick_mark);
		manualTickmarkImageView.setVisibility(View.VISIBLE);
		ImageView automaticTickmarkImageView = (ImageView)findViewById(R.id.automatic_tick_mark);
		automaticTickmarkImageView.setVisibility(View.GONE);
		FlintPreferenceManager fm = new FlintPreferenceManager(ScanMode.this);
		fm.setSelectedScanMode(getResources().getString(R.string.manual));
	}

}
