/*
 * Shows the card scan layout as a test drive: a cancel-styled left button, the card scan header,
 * and a flash-styled button that is shown but disabled. Outside staging builds the window is
 * marked secure. The left button closes the screen with a slide animation.
 */
package com.solnefen.settings.scan;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

public class ViewTestDriveCardScan extends FlintBaseActivity {

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.amount_to_setting_button_id:
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		setContentView(R.layout.card_scan);
		setNavigationHeaderText(R.string.card_scan);

		Button leftButton = (Button) findViewById(R.id.settings_button_id);
		leftButton.setBackgroundResource(R.xml.cancel_button);
		leftButton.setText(R.string.cancel_text);

		setLayoutColor(getResources().getColor(R.color.white));
		setCameraMarginColor(getResources().getColor(R.color.white));
		setMaskLayoutVisibility(android.view.View.GONE);

		Button changeCard = (Button) findViewById(R.id.amount_to_setting_button_id);
		changeCard.setBackgroundResource(R.drawable.btn_flash);
		changeCard.setVisibility(View.VISIBLE);
		changeCard.setEnabled(false);
		// FLAG_SECURE stops screenshots and keeps the window off non-secure displays; staging
		// builds skip it.
		if(!FlintApplication.isStagingBuild()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	private void setMaskLayoutVisibility(int visibility) {
	}

	private void setLayoutColor(int color) {
	}

	private void setCameraMarginColor(int color) {
	}

	/**
	 * Opens the credit card screen with isPaymentModeType set to false, then finishes so this
	 * screen is not left on the back stack.
	 */
	private void useButtonClikHandler() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPaymentModeType", false);
		NavigationManager nm = new NavigationManager(ViewTestDriveCardScan.this);
		nm.forwardNavigation(bundle, Navigation.CREDIT_CARD, false);
		finish();
	}

	/**
	 * Closes the screen and plays the backward slide animation, which must come after finish to
	 * apply to this exit.
	 */
	public void leftButtonClickHandler(View view) {
		finish();
		this.overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
	}
}
