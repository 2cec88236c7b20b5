/*
 * Shows a full-screen, non-cancelable progress dialog while card data for a ReviewTransaction is
 * processed, then moves to the VERIFY_SCANNED_CARD screen once FlintPreferenceManager flags report
 * the data received or failed. onCreateDialog checks network and those flags; while processing
 * continues it starts a runnable that rechecks them every 10 ms through a Handler, and a timer
 * thread that fills the progress circle over 30 seconds. Network loss or a connection-error flag
 * goes through showAlert, which resets all card-data flags, cancels the activity's running task,
 * shows a cancel-transaction alert and dismisses the dialog.
 */
package com.solnefen.payment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CircleView;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.R;

public class AnalyseScanDialog extends DialogFragment implements OnClickListener {

	/**
	 * onCreateDialog casts getActivity to this type, so the dialog needs a ReviewTransaction host.
	 */
	private ReviewTransaction activity;
	private FlintPreferenceManager fm;
	/**
	 * Loop flag for timerThread; onDestroy clears it so the loop stops.
	 */
	protected boolean mbActive;
	public CircleView circleView;
	/**
	 * Set to this in onCreateDialog; showAlert dismisses through it and skips dismissal while it
	 * is null.
	 */
	AnalyseScanDialog analyseDialog;

	protected static final int TIMER_RUNTIME = 30000; // 30 seconds
	
	
	public boolean isPaymentModeType;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		activity = (ReviewTransaction) getActivity();
		fm = new FlintPreferenceManager(activity);
		analyseDialog = this;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPaymentModeType", isPaymentModeType);
		// Without network the alert is shown before any dialog is built and the default dialog is
		// returned.
		if (!Util.isNetworkAvailable(activity)) {
			showAlert();
			return super.onCreateDialog(savedInstanceState);
		}
		// Still processing with no error starts polling and the timer; processing done with data
		// received clears the upload, complete and received flags and navigates; an error flag
		// navigates without clearing flags.
		if (!fm.getConnectionErrorStatus()) {
			if ((fm.getCreditCardDataOnProcessStatus())
					&& (!fm.getCreditCardDataProcessErrorStatus())) {
				if (Util.isNetworkAvailable(activity)) {
					mHandler.postDelayed(runnable, 10);
					timerThread.start();
				} else {
					showAlert();
				}
			} else if (!fm.getCreditCardDataOnProcessStatus()
					&& fm.getCreditCardDataRecievedStatus()
					&& !fm.getCreditCardDataProcessErrorStatus()) {
				FlintLog.d("AnalyseScan", "CardData received");
				fm.setcreditCardDataUploadStatus(false);
				fm.setCreditCardDataProcessCompleteStatus(false);

				fm.setCreditCardDataRecievedStatus(false);
				NavigationManager navManage = new NavigationManager(activity);
				if (Util.isNetworkAvailable(activity)) {
					navManage.forwardNavigation(bundle,
							NavigationManager.Navigation.VERIFY_SCANNED_CARD,
							true);
				} else {
					showAlert();
				}
			} else if (fm.getCreditCardDataProcessErrorStatus()) {
				FlintLog.d("AnalyseScan", "CardData error status received");

				NavigationManager navManage = new NavigationManager(activity);
				if (Util.isNetworkAvailable(activity)) {
					navManage.forwardNavigation(bundle,
							NavigationManager.Navigation.VERIFY_SCANNED_CARD,
							true);
				} else {
					showAlert();
				}
			}
		} else {
			showAlert();
		}

		Dialog dialog = new Dialog(getActivity());
		// Requesting no title must happen before setContentView adds content.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.custom_scan_progress);
		dialog.setCancelable(false);
		circleView = ((CircleView) dialog.findViewById(R.id.dynamicCircleView));
		// ColorDrawable(0) is fully transparent, so only the layout's circle is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
		return dialog;
	}

	private Handler mHandler = new Handler();

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			runTask();
		}
	};

	// Thread that advances the progress circle until TIMER_RUNTIME has elapsed
	public final Thread timerThread = new Thread() {
		public void run() {
			mbActive = true;
			try {
				int waited = 0;
				// With upload status already set the count starts at 10500 ms, opening the circle
				// at 126 degrees; ticks add 200 only while the network is up, so offline time is
				// not counted.
				if (fm.getCreditCardDataUploadStatus()) {
					waited = 10500;
				}
				while (mbActive && (waited < TIMER_RUNTIME)) {

					sleep(200);
					boolean isNetworkAvailable = true;

					if (!Util.isNetworkAvailable(activity)) { // if network
																// drops in
																// between the
																// timer
						isNetworkAvailable = false;
					}

					if (mbActive && isNetworkAvailable) {
						waited += 200;
						updateProgress(waited);
					}
				}

			} catch (InterruptedException e) {
			} finally {
				onContinue();
			}
		}
	};

	/**
	 * While processing continues this reposts itself 10 ms later; a received or error state
	 * navigates once and stops reposting.
	 */
	private boolean runTask() {
		if (!fm.getConnectionErrorStatus()) {
			if (fm.getCreditCardDataOnProcessStatus()
					&& !fm.getCreditCardDataProcessErrorStatus()) {
				if (Util.isNetworkAvailable(activity)) {
					mHandler.postDelayed(runnable, 10);
				} else {
					showAlert();
				}
			} else if (!fm.getCreditCardDataOnProcessStatus()
					&& fm.getCreditCardDataRecievedStatus()
					&& !fm.getCreditCardDataProcessErrorStatus()) {
				FlintLog.d("AnalyseScan", "CardData received");
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPaymentModeType", isPaymentModeType);
				NavigationManager navManage = new NavigationManager(activity);
				if (Util.isNetworkAvailable(activity)) {
					navManage.forwardNavigation(bundle,
							NavigationManager.Navigation.VERIFY_SCANNED_CARD,
							true);
				} else {
					showAlert();
				}

				fm.setcreditCardDataUploadStatus(false);
				fm.setCreditCardDataProcessCompleteStatus(false);

				fm.setCreditCardDataRecievedStatus(false);
			}
			else if (fm.getCreditCardDataProcessErrorStatus()) {
				FlintLog.d("AnalyseScan", "CardData error status received");
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPaymentModeType", isPaymentModeType);
				NavigationManager navManage = new NavigationManager(activity);
				if (Util.isNetworkAvailable(activity)) {
					navManage.forwardNavigation(bundle,
							NavigationManager.Navigation.VERIFY_SCANNED_CARD,
							true);
				} else {
					showAlert();
				}

			}
		} else {
			showAlert();
		}
		return true;

	}

	public void updateProgress(int timePassed) {
		// Maps elapsed time to an arc, e.g. 15000 ms gives 180 degrees; the arc stops at 350 until
		// data is received, then jumps to 360 regardless of time.
		float progerssAngle = 360.0F * timePassed / TIMER_RUNTIME;

		if (progerssAngle > 350 && !fm.getCreditCardDataRecievedStatus()) {
			progerssAngle = 350;
		} else if (fm.getCreditCardDataRecievedStatus()) {
			progerssAngle = 360;
		}
		if (circleView != null) {
			circleView.setSweepAngle(progerssAngle);
		}
	}

	public void onContinue() {
	}

	@Override
	public void onDestroy() {
		// Removing pending polls and ending the timer stops both loops before the fragment goes
		// away.
		mHandler.removeCallbacks(runnable);
		mbActive = false;
		timerThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public void showAlert() {
		// clearStatusData also interrupts the live timer; both branches leave all five card-data
		// flags false.
		if (timerThread.isAlive()) {
			clearStatusData();
		}else{
			fm.setcreditCardDataUploadStatus(false);
			fm.setCreditCardDataOnProcessStatus(false);
			fm.setCreditCardDataProcessCompleteStatus(false);
			fm.setCreditCardDataProcessErrorStatus(false);
			fm.setCreditCardDataRecievedStatus(false);
		}
		// The task is cancelled only while RUNNING; cancel(true) may interrupt its thread.
		if (activity.currentRunningTask != null)
			if (activity.currentRunningTask.getStatus() == AsyncTask.Status.RUNNING)
				activity.currentRunningTask.cancel(true);
		activity.showCancelTrasactionAlert(
				activity.getString(R.string.check_network_connectivity_title),
				activity.getString(R.string.network_error_alert_message), 0, 0,
				activity.getString(R.string.cancel_transaction), activity);
		if (analyseDialog != null)
			analyseDialog.dismiss();
		activity.closeCursor();
	}

	private void clearStatusData() {

		if (timerThread.isAlive()) {
			timerThread.interrupt();
		}

		fm.setcreditCardDataUploadStatus(false);
		fm.setCreditCardDataOnProcessStatus(false);
		fm.setCreditCardDataProcessCompleteStatus(false);
		fm.setCreditCardDataProcessErrorStatus(false);
		fm.setCreditCardDataRecievedStatus(false);
	}
}
