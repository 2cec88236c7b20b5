package com.solnefen.settings.camera2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.CreditCardNumber;
import com.solnefen.vo.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both the accelerometer listener (onSensorChanged) and the CameraSurface callback, so
 * sensor events and camera events update the same fields.
 */
public class NewCardScan extends FlintBaseActivity implements SensorEventListener,
		CameraCallback {
	private FrameLayout cameraholder = null;
	private CameraSurface camerasurface = null;
	/**
	 * Static so they can be read without a reference to the activity; onSensorChanged sets both
	 * from the latest sample, isCameraShaking against NOISE and isCameraHighlyShaking against
	 * MAX_NOISE.
	 */
	public static boolean isCameraShaking;
	public static boolean isCameraHighlyShaking;
	/**
	 * Compared with the R.string.manual and R.string.automatic texts; it stays empty until
	 * onFlintCreate reads the stored mode.
	 */
	private String selectedScanMode = "";
	private FlintPreferenceManager fm;
	/**
	 * True once mLastX/Y/Z hold a baseline sample; the first sample after the start delay only
	 * records the baseline and makes no steadiness decision.
	 */
	boolean mInitialized;
	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	private float mLastX, mLastY, mLastZ;
	/**
	 * Time in milliseconds of the last detected movement or re-arm; stillness is measured from
	 * here, and 0 means the clock has not been started yet.
	 */
	private long lastShakeTime;
	private String from;
	/**
	 * Set by onJpegPictureTaken and cleared by the next onPreviewFrame once that frame has been
	 * cropped and shown.
	 */
	private boolean isStartedTakingPicture = false;
	private boolean hasFlash;
	/**
	 * Light-sensor manager, kept apart from mSensorManager; it is set to null when the user turns
	 * the flash off, which stops onResume, resetViews and the coach mark handler from registering
	 * the light listener again.
	 */
	private SensorManager sensorManager;
	private boolean isFlashLightOn;
	private SensorEventListener lightListener;
	private Sensor lightSensor;
	/**
	 * Ensures one steady period triggers only one startTakePicture; resetViews and a failed or
	 * non-automatic onAutoFocus set it back to false.
	 */
	private boolean isCameraStarted;
	/**
	 * Set when setViewAfterScanning stops the preview, so resetViews restarts the preview only
	 * after a capture has actually stopped it.
	 */
	private boolean typeLimit, isStoppedPReview;
	/**
	 * True when onFlintCreate applied cached overlay sizes; onPreviewFrame then skips measuring
	 * the layout from the frame.
	 */
	private boolean isDynamicUISet;
	/**
	 * Seconds; setViewAccordingToScanMode multiplies it by 1000 for the ScrollCounter duration.
	 */
	private int startUpDelay;
	private double stillnessDuration;
	/**
	 * Started after each capture; every 30 seconds it leaves the screen through
	 * scanBackButtonClickHandler(null). Any button click, onPause and the back handler cancel it.
	 */
	private Timer timeoutTimer;
	private ScrollCounter scrollCounter;
	/**
	 * Copied into NOISE on every accelerometer event, so a change made by
	 * setViewAccordingToScanMode takes effect on the next sample.
	 */
	private double vibrationTolerance;
	/**
	 * "Yes" or "No" depending on the flash state at the moment of capture; it is sent with the
	 * card-scanned analytics event.
	 */
	private String isFlashEnabled;
	/**
	 * Static; onSensorChanged uses it to pick shorter start and stillness delays on devices with
	 * stabilisation.
	 */
	public static boolean hasOisSupport;
	/**
	 * Becomes "Yes" the first time resetViews runs and is reported with the card-scanned event.
	 */
	private String isRescanClicked = "No";
	CameraCharacteristics characteristics = null;
	private Size imageDimension;
	private String cameraId;
	/**
	 * The cropped card image owned by this activity: recycleImageView recycles it before a new one
	 * is made, writeDataToFile stores it and useButtonClikHandler uploads it.
	 */
	private Bitmap croppedBitmap;
	
	private static final int REQUEST_CAMERA_PERMISSION = 200;
	
	
	/**
	 * Only delegates to the superclass; all screen setup is done in onFlintCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Initialize the Camera.
	 */
	@Override
	protected void onFlintCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideStatusBar();
		setContentView(R.layout.new_card_scan);

		// Kept in a static field so onSensorChanged can choose its delays without querying the
		// device again.
		hasOisSupport = Util.isOisAvailable(this);


		AndroidMixpanel.getInstance().getMixpanelPanel(this);
		AndroidMixpanel.getInstance().triggerEventScreenViewed(
				getResources().getString(R.string.mixpanel_cardscan_screen));

		fm = new FlintPreferenceManager(this);
		// These stored tuning values apply to automatic mode; setViewAccordingToScanMode replaces
		// them with fixed values when the mode is manual.
		startUpDelay = fm.getStartUpDelay();
		stillnessDuration = (long) fm.getStillnessDuration();
		vibrationTolerance = fm.getVibrationTolerance();
		selectedScanMode = new FlintPreferenceManager(this).getSelectedScanMode();

		// setCardDetailButton also reads the intent extras into from, so it must run before any
		// check of from below.
		setCardDetailButton();

		if (from != null && from.equalsIgnoreCase("settings")) {
		}

		// For a blank user the cancel alert is shown, but the rest of the setup still runs behind
		// it.
		if (new FlintPreferenceManager(getApplicationContext()).getBlankUser()) {

			showCancelTrasactionAlert(
					"Operation Failed",
					"There was a problem with your request, please contact Acme support if the problem persists.",
					1, 1, "Cancel Transaction", this);

		}

		// All four controls share onButtonClick, which dispatches on the view id.
		Button rescanButton = (Button) findViewById(R.id.rescan_button);
		rescanButton.setOnClickListener(onButtonClick);

		Button useButton = (Button) findViewById(R.id.use_button);
		useButton.setOnClickListener(onButtonClick);

		ImageButton cardDetailButton = (ImageButton) findViewById(R.id.card_detail_button);
		cardDetailButton.setOnClickListener(onButtonClick);

		RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);
		scanButton.setOnClickListener(onButtonClick);

		// Creates the CameraSurface first, because setViewAccordingToScanMode calls
		// camerasurface.lockFocus in automatic mode.
		setCameraParameters();
		setViewAccordingToScanMode();

		if (fm.getMaskCardScan()) {
			setMaskLayoutVisibility(View.VISIBLE);
		} else {
			setMaskLayoutVisibility(View.GONE);
		}
		// Sizes cached by setUpCameraLayoutProportion and setRightAndLeftViewParams on an earlier
		// launch; getSPIntValue returns -1 for a missing key, so all three must be present before
		// the layout is resized here.
		int height = getSPIntValue("holderViewParam.height");
		int width = getSPIntValue("holderViewParam.width");
		int marginwidth = getSPIntValue("marginwidth");
		if (marginwidth != -1 && height != -1 && width != -1) {

			View holderview = findViewById(R.id.holderParent);
			ViewGroup.LayoutParams holderViewParam = holderview
					.getLayoutParams();
			holderViewParam.height = height;
			holderViewParam.width = width;

			holderview.setLayoutParams(holderViewParam);

			View rightBar = findViewById(R.id.rightBar);
			View leftBar = findViewById(R.id.leftBar);


			ViewGroup.LayoutParams rightBarParams = rightBar.getLayoutParams();
			ViewGroup.LayoutParams leftBarParams = leftBar.getLayoutParams();

			rightBarParams.width = marginwidth;
			leftBarParams.width = marginwidth;

			rightBar.setLayoutParams(rightBarParams);
			leftBar.setLayoutParams(leftBarParams);

			// Tells onPreviewFrame the overlay is already sized, so the first frame does not
			// recompute and rewrite these values.
			isDynamicUISet = true;
		}

		// FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays;
		// staging builds leave it off.
		if (FlintApplication.isStagingBuild() == false) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

	}

	/**
	 * Runs from the hasFlash callback. When the coach mark has not yet been dismissed it covers
	 * the preview with the coach overlay, hides the back and flash buttons and messages, and
	 * pauses both sensor listeners; scanCoachMarkClickListner undoes all of this. Coach items for
	 * auto/manual and flash are hidden on devices without autofocus or flash.
	 */
	private void setCoachMark() {
		
		if (!fm.isScanCoachMarkShown()) {
			
			ImageButton scanBackBtn = (ImageButton) findViewById(R.id.scan_back_button);
			Button scanFlashBtn = (Button) findViewById(R.id.scan_flash_button);

			scanBackBtn.setVisibility(View.INVISIBLE);
			scanFlashBtn.setVisibility(View.INVISIBLE);

			RelativeLayout coachMarkLayout = (RelativeLayout) findViewById(R.id.coach_mark_layout);
			coachMarkLayout.setVisibility(View.VISIBLE);

			// Unregistering here stops automatic capture and automatic flash from firing while the
			// overlay covers the preview.
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);

			}

			if (sensorManager != null) {
				sensorManager.unregisterListener(lightListener);

			}

			TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
			TextView cardInfoMsg2 = (TextView) findViewById(R.id.card_info_message2);

			cardInfoMsg.setVisibility(View.INVISIBLE);
			cardInfoMsg2.setVisibility(View.INVISIBLE);

			boolean hasAutoFocus = Util.checkIfDeviceHasAutoFocus(this);
			if (!hasAutoFocus) {
				TextView coachAutoManualText = (TextView) findViewById(R.id.auto_manual_text);
				ImageView coachAutoManualArrow = (ImageView) findViewById(R.id.auto_manual_arow);
				coachAutoManualText.setVisibility(View.GONE);
				coachAutoManualArrow.setVisibility(View.GONE);
				Button coachManualButton = (Button) findViewById(R.id.coach_auto_manual_btn);
				coachManualButton.setVisibility(View.GONE);

			}

			Button coachFlashButton = (Button) findViewById(R.id.coachmark_scan_flash_button);
			if (!hasFlash) {
				TextView coachFlashText = (TextView) findViewById(R.id.coach_mark_flash_text);
				ImageView coachFlashArrow = (ImageView) findViewById(R.id.flash_light_arow);
				coachFlashText.setVisibility(View.INVISIBLE);
				coachFlashButton.setVisibility(View.INVISIBLE);
				coachFlashArrow.setVisibility(View.INVISIBLE);
			} else {
				coachFlashButton.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Used to hide the StatusBar.
	 */
	private void hideStatusBar() {
		// Before Jelly Bean only the window fullscreen flag exists; later versions use system UI
		// visibility flags on the decor view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			final View decorView = getWindow().getDecorView();

			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			// The system clears these flags when the status bar is revealed, for example by a
			// touch, so the listener sets them again on every visibility change.
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							decorView
									.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						}
					});

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

	}

	/**
	 * Registered only when the camera reports a flash. In low light it turns the flash on through
	 * the same handler as the button.
	 */
	private void setLuminostySensor() {

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		lightListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {

				// For a TYPE_LIGHT sensor values[0] is the ambient light level in lux.
				float lightQuantity = event.values[0];

				if (lightQuantity < 10) {

					// The handler toggles the flash, so the isFlashLightOn check keeps a second
					// dark reading from switching it off again; e.g. 4 lux with the flash off
					// turns it on, and a later 4 lux reading does nothing.
					if (!isFlashLightOn
							&& camerasurface.mCameraDevice!=null) {
						scanFlashButtonClickHandler(null);
					}

				}
				FlintLog.d("Scan", "light quantity:::" + lightQuantity);

			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		sensorManager
				.registerListener(lightListener, lightSensor,
						SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Set the action for the back button key.
	 */
	@Override
	public void onBackPressed() {
		// Passing a null view takes the branch that deletes the stored card image and sets
		// RESULT_OK.
		scanBackButtonClickHandler(null);
	}

	/**
	 * Used to set the flash light feature.
	 */
	private void setFlashLightButton() {

		// The button is always made visible but is enabled only when the camera reports a flash.
		Button flashLightButton = (Button) findViewById(R.id.scan_flash_button);

		flashLightButton.setVisibility(View.VISIBLE);

		flashLightButton.setBackgroundResource(R.xml.scan_flash_button_with_padding);
		if (!hasFlash) {

			flashLightButton.setEnabled(false);

		}

		else {
			flashLightButton.setEnabled(true);
			flashLightButton.setClickable(true);
		}

	}

	/**
	 * Used to set the visibility of the CardDetailButton.
	 */
	private void setCardDetailButton() {
		getBundleValues();

		ImageButton cardDetailButton = (ImageButton) findViewById(R.id.card_detail_button);

		// A scan opened from settings hides the card detail button.
		if (from != null && from.equals("settings")) {
			cardDetailButton.setVisibility(View.GONE);
		} else {
			cardDetailButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used to set the Title and image of Auto and Manual.
	 */
	private void setViewAccordingToScanMode() {

		// Configures controls and timing for the current mode. Manual: the scan area is tappable,
		// and the auto/manual button is shown only with autofocus. Automatic: the scan area is not
		// tappable, focus is locked and a startup countdown of startUpDelay seconds begins, whose
		// onFinish registers the accelerometer.
		RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);
		Button autoManualButton = (Button) findViewById(R.id.scan_auto_btn);
		TextView cardInfomsg2 = (TextView) findViewById(R.id.card_info_message2);
		cardInfomsg2.setVisibility(View.VISIBLE);
		if (selectedScanMode.equals(getResources().getString(R.string.manual))) {
			autoManualButton.setText(getResources().getString(
					R.string.auto_scan_off_text));
			cardInfomsg2.setText(R.string.tap_anywhere_text);

			boolean hasAutoFocus = Util.checkIfDeviceHasAutoFocus(this);
			if (hasAutoFocus) {
				autoManualButton.setVisibility(View.VISIBLE);
			} else {
				autoManualButton.setVisibility(View.GONE);
			}

			scanButton.setClickable(true);
			// Fixed manual-mode values overwrite the stored ones; a later switch to automatic in
			// the same screen then starts its countdown from 2 seconds, e.g. 2 * 1000 = 2000 ms.
			startUpDelay = 2;
			stillnessDuration = 1;
			vibrationTolerance = 0.3;

		} else {

			scanButton.setClickable(false);
			autoManualButton.setText(getResources().getString(
					R.string.auto_scan_on_text));
			cardInfomsg2.setText(R.string.hold_steady_scan_text);
			// Any failure of lockFocus is only logged, so the countdown below still starts.
			try{
				camerasurface.lockFocus();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Cancelling the previous countdown stops repeated mode switches from leaving two
			// timers that would each register the sensor.
			if (scrollCounter != null) {
				scrollCounter.cancel();
			}
			scrollCounter = new ScrollCounter(startUpDelay * 1000, 10);
			scrollCounter.start();
		}

	}

	/**
	 * Registers the accelerometer listener.
	 */
	private void setSensorParameters() {
		// Registers this activity for accelerometer events and restarts the stillness clock.
		// Either branch requests TYPE_ACCELEROMETER, so events arrive in the accelerometer branch
		// of onSensorChanged.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		if (checkLinearAccerationSupported()) {
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		} else {
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Stamping the time here means the start delay in onSensorChanged counts from
		// registration.
		lastShakeTime = System.currentTimeMillis();
	}

	/**
	 * Used for checking gyroscope support.
	 */
	private boolean checkLinearAccerationSupported() {

		// Reports whether the package manager lists a gyroscope feature.
		boolean hasLinearAcceration = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_GYROSCOPE);

		return hasLinearAcceration;
	}

	/**
	 * Initialize the camera Holder view.
	 */
	private void setCameraParameters() {

		// The camera_preview frame hosts the CameraSurface added by setupPictureMode.
		cameraholder = (FrameLayout) findViewById(R.id.camera_preview);
		setupPictureMode();
	}

	/**
	 * To get values from bundle.
	 */
	private void getBundleValues() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
		}

	}

	/**
	 * Click handler for use button.
	 */
	private void useButtonClikHandler() {

		// Called from settings it just closes, since the image was already stored at capture.
		// Without a network it shows the cancel alert. Otherwise it sends analytics, resets the
		// upload progress flags, starts the image upload and moves on to the credit card screen.
		if (from != null && from.equalsIgnoreCase("settings")) {
			finish();
		} else if (!Util.isNetworkAvailable(getApplicationContext())) {
			showCancelAlerts(getResources().getString(
					R.string.check_network_connectivity_title), getResources()
					.getString(R.string.check_network_connectivity_msg), 1, 1,
					getResources().getString(R.string.cancel_transaction_btn),
					this);
		} else {

			FlintLog.d("flintStaging30", "use button clicked");

			Bundle bundle = new Bundle();
			bundle.putBoolean("isPaymentModeType", false);

			String isAutoScanOn = "";

			if (selectedScanMode
					.equals(getResources().getString(R.string.manual))) {
				isAutoScanOn = "Off";
			} else {
				isAutoScanOn = "On";
			}

			AndroidMixpanel.getInstance().triggerEventCardScanned(
					isFlashEnabled, isRescanClicked, isAutoScanOn, "Card",
					"Scan");

			if (fm.getPartnerName() != null
					&& fm.getPartnerName().equalsIgnoreCase(
							getResources().getString(
									R.string.partner_name_doforms))) {
				AndroidMixpanel.getInstance().setThirdpartyAppData(
						getResources().getString(
								R.string.partner_name_doforms));
			}

			// An upload still running from an earlier scan is cancelled before the progress flags
			// are reset.
			if (FlintBaseActivity.currentRunningTask != null
					&& FlintBaseActivity.currentRunningTask.getStatus() == AsyncTask.Status.RUNNING) {
				FlintBaseActivity.currentRunningTask.cancel(true);

			}
			ChargeTransaction chargeTransaction = new ChargeTransaction();
			chargeTransaction = chargeTransaction
					.getObject(getApplicationContext());

			// This local manager shadows the field fm for the rest of the method.
			FlintPreferenceManager fm = new FlintPreferenceManager(
					getApplicationContext());
			fm.setConnectionErrorStatus(false);
			fm.setcreditCardDataUploadStatus(false);
			fm.setCreditCardDataOnProcessStatus(false);
			fm.setCreditCardDataProcessCompleteStatus(false);
			fm.setCreditCardDataProcessErrorStatus(false);
			fm.setCreditCardDataRecievedStatus(false);
			// A card number left from an earlier scan is blanked and the transaction saved again
			// before the new upload starts.
			if (chargeTransaction != null
					&& chargeTransaction.getCardNumber() != null) {
				chargeTransaction.setCardNumber("");
				chargeTransaction.saveObject(chargeTransaction,
						getApplicationContext());
			}

			// Marked in progress before execute, so the flag is already set when the next screen
			// opens.
			fm.setCreditCardDataOnProcessStatus(true);
			// Type 9 uploads the cropped bitmap; its listener starts the type 55 status call with
			// the key returned by the server.
			FlintApiService flintApiService = new FlintApiService(this, 9,
					flintApiServiceListner);

			flintApiService.execute(croppedBitmap);
			NavigationManager navigationObj = new NavigationManager(this);
			bundle.putString("from", "scan");
			bundle.putBoolean("scan", true);
			AndroidMixpanel.getInstance().setPreviousScreenName(
					getResources().getString(
							R.string.mixpanel_cardscan_screen));
			navigationObj.forwardNavigation(bundle,
					Navigation.CREDIT_CARD, true);

			finish();
		}
	}

	/**
	 * Click handler for Scan button.
	 */
	private void scanButtonClickHandler() {

		// Buttons stay disabled while the capture runs; onPreviewFrame enables them again once the
		// captured frame has been processed.
		setAllButtonStatus(false);
		camerasurface.manualScanCaptureImage();
	}

	/**
	 * Used to enable or disable all the buttons.
	 */
	private void setAllButtonStatus(boolean status) {
		// Enables or disables the back, flash and card detail buttons. The scan area becomes
		// clickable only in manual mode, and the last block overrides the flash setting so the
		// flash button is enabled only when status is true and a flash exists.
		ImageButton leftBackButton = (ImageButton) findViewById(R.id.scan_back_button);
		Button flashButton = (Button) findViewById(R.id.scan_flash_button);
		ImageButton typeButton = (ImageButton) findViewById(R.id.card_detail_button);

		RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);

		leftBackButton.setEnabled(status);
		flashButton.setEnabled(status);
		typeButton.setEnabled(status);

		if (selectedScanMode.equals(getResources().getString(R.string.manual))) {

			scanButton.setClickable(status);
		} else {

			scanButton.setClickable(false);
		}

		if (hasFlash && status == true) {
			flashButton.setEnabled(true);
		} else {
			flashButton.setEnabled(false);
		}
	}

	/**
	 * Click handler for CardType button.
	 */
	private void cardDetailButtonClickHandler() {
		// When the type limit is exceeded it goes back to PAYMENT_MODE with the saved amount,
		// amount value and tax from the current transaction; otherwise it goes forward to
		// CREDIT_CARD marked as a payment-mode choice. Either way this screen finishes.
		Bundle bundle = new Bundle();
		if (new FlintPreferenceManager(getApplicationContext())
				.isTypeLimitExceed()) {
			NavigationManager navigationObj = new NavigationManager(this);

			ChargeTransaction chargeTransObj = new ChargeTransaction();
			chargeTransObj = chargeTransObj
					.getObject(getApplicationContext());

			String currency = chargeTransObj.getAmount();
			String value = chargeTransObj.getAmountDoubleValue();
			String taxAmount = chargeTransObj.getTotalTaxAmount();

			bundle.putString("currency", currency);
			bundle.putString("currencyDoubleValue", value);
			bundle.putString("taxAmount", taxAmount);
			navigationObj.backwardNavigation(bundle,
					Navigation.PAYMENT_MODE, false);
			finish();

		} else {
			bundle.putBoolean("isPaymentModeType", true);
			NavigationManager navigationObj = new NavigationManager(this);
			bundle.putString("from", "scan");
			AndroidMixpanel.getInstance().setPreviousScreenName(
					getResources().getString(
							R.string.mixpanel_cardscan_screen));
			navigationObj.forwardNavigation(bundle,
					Navigation.CREDIT_CARD, false);
			finish();
		}
	}

	/**
	 * Implements the click listener for the flash light.
	 * 
	 * @param view
	 */
	public void scanFlashButtonClickHandler(View view) {

		// Toggles the flash; the view argument is not read, so the light listener can call it with
		// null. It does nothing when no flash exists. Turning the flash off also drops the light
		// listener for the rest of this screen, so low light will not switch it back on.
		if (hasFlash) {
			isFlashLightOn = !isFlashLightOn;

			Button flashLightButton = (Button) findViewById(R.id.scan_flash_button);

			if (isFlashLightOn) {

				flashLightButton.setSelected(true);
				camerasurface.onFlashLight();


			} else {

				flashLightButton.setSelected(false);

				camerasurface.offFlashLight();
				if (sensorManager != null) {
					sensorManager.unregisterListener(lightListener);
					sensorManager = null;

				}
			}

		}

	}

	/**
	 * Implements the click listener for the coach mark overlay.
	 * 
	 * @param view
	 */
	public void scanCoachMarkClickListner(View view) {

		// Dismisses the coach overlay, restores the hidden buttons and messages, records that the
		// coach mark was shown, and resumes the sensors paused by setCoachMark.
		RelativeLayout coachMarkLayout = (RelativeLayout) findViewById(R.id.coach_mark_layout);
		coachMarkLayout.setVisibility(View.GONE);
		ImageButton scanBackBtn = (ImageButton) findViewById(R.id.scan_back_button);
		Button scanFlashBtn = (Button) findViewById(R.id.scan_flash_button);

		scanBackBtn.setVisibility(View.VISIBLE);
		scanFlashBtn.setVisibility(View.VISIBLE);

		fm.setScanCoachMarkShownStatus(true);

		if (selectedScanMode.equals(getResources().getString(R.string.automatic))) {

			// The first time through, ScrollCounter.onFinish skipped sensor setup because the
			// coach mark was not yet shown, so the accelerometer is created here.
			if (mSensorManager == null) {

				setSensorParameters();

			} else {
				if (mSensorManager != null && mAccelerometer != null) {
					mSensorManager.registerListener(this, mAccelerometer,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
			}

		}

		if (sensorManager != null) {
			sensorManager.registerListener(lightListener, lightSensor,
					SensorManager.SENSOR_DELAY_NORMAL);

		}

		TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
		TextView cardInfoMsg2 = (TextView) findViewById(R.id.card_info_message2);

		cardInfoMsg.setVisibility(View.VISIBLE);
		cardInfoMsg2.setVisibility(View.VISIBLE);

	}

	/**
	 * Creates the camera view filling the holder and passes it the scan mode before registering
	 * this activity as its callback.
	 */
	private void setupPictureMode() {
		camerasurface = new CameraSurface(this);
		cameraholder.addView(camerasurface, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		camerasurface.setSelectedScanMode(selectedScanMode);
		camerasurface.setCallback(this);

	}

	/**
	 * Re-registers the sensor listeners.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Re-registers only listeners that were created earlier, leaving sensors off while the
		// coach mark or countdown has not yet set them up.
		if (mSensorManager != null & mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (sensorManager != null) {
			sensorManager.registerListener(lightListener, lightSensor,
					SensorManager.SENSOR_DELAY_NORMAL);

		}

	}

	/**
	 * Unregisters the sensor listeners, releases the camera and closes the
	 * screen.
	 */
	@Override
	protected void onPause() {
		// Stops the sensors, pauses and destroys the camera surface and finishes the activity, so
		// leaving the foreground ends this screen and scanning must start again in a new instance.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(lightListener);

		}
		camerasurface.onPause();

		finish();
		
		camerasurface.onDestroy();

		// Cancelled so the timeout cannot navigate after the screen has gone.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		super.onPause();
	}

	/**
	 * Implement the Listener for the Buttons.
	 */
	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		// Any button press first cancels the 30-second review timeout.
		public void onClick(View view) {

			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}

			int id = view.getId();
			switch (id) {
			case R.id.rescan_button:
				// Code for rescan
				resetViews();
				break;

			case R.id.use_button:
				// Code for ok
				useButtonClikHandler();
				break;

			case R.id.card_detail_button:
				// Code for card details
				cardDetailButtonClickHandler();
				break;

			case R.id.take_picture:
				// Code for Capture Image
				scanButtonClickHandler();
				break;
			}
		}
	};

	/**
	 * Listens to Acceleration event occurs when the device moves.
	 */
	public void onSensorChanged(SensorEvent sensorevent) {
		// Decides when the device is still enough to capture. After a start delay the first sample
		// becomes the baseline; later samples are compared with it. If every axis stays under
		// NOISE for longer than the stillness delay, one capture starts; movement resets the clock
		// and the baseline. The baseline is not updated while steady, so deltas are measured from
		// the first sample of the still period.
		float deltaX;
		float deltaY, deltaZ;

		FlintLog.d("In sensor changed:::::::::::::");
		if (sensorevent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

			// Linear acceleration already excludes gravity, so this branch compares raw axis
			// values with the thresholds instead of deltas, using 400 ms and 3000 ms delays; e.g.
			// x=0.05, y=0.02, z=0.08 with NOISE 0.1 counts as steady.
			NOISE = (float) vibrationTolerance;

			// A zero lastShakeTime means the clock was never started; the event only stamps the
			// time.
			if (lastShakeTime != 0) {
				FlintLog.d("In lastShakeTime:::::::::::::");
				long currentTime = System.currentTimeMillis();

				if ((currentTime - lastShakeTime) >= 400) {
					FlintLog.d("In diff:::::::::::::");

					float x = sensorevent.values[0];
					float y = sensorevent.values[1];
					float z = sensorevent.values[2];

					if (!mInitialized) {

						mLastX = x;
						mLastY = y;
						mLastZ = z;
						mInitialized = true;
					} else {
						FlintLog.d("In mInitialized:::::::::::::");

						long current = System.currentTimeMillis();
						long difference = current - lastShakeTime;

						if (x < MAX_NOISE && y < MAX_NOISE && z < MAX_NOISE) {
							// The phone is steady

							isCameraHighlyShaking = false;
						} else {
							isCameraHighlyShaking = true;
						}
						if (x < NOISE && y < NOISE && z < NOISE) {

							isCameraShaking = false;

							if (difference > 3000) {

								if (!isCameraStarted) {
									try {
										camerasurface
												.setSelectedScanMode(selectedScanMode);
										FlintLog.d("Phone Steady called start Take Picture");
										camerasurface.startTakePicture();
									} catch (Exception e) {
										// Returning without setting isCameraStarted lets the next
										// steady sample retry the capture.
										Toast.makeText(this,
												"Please try again",
												Toast.LENGTH_SHORT).show();
										e.printStackTrace();
										return;
									}
									isCameraStarted = true;
									FlintLog.d("Phone Steady");
									// Clearing the baseline makes the first sample after a rescan
									// start a fresh comparison.
									mInitialized = false;
								}
							}
						} else {

							this.lastShakeTime = System.currentTimeMillis();

							FlintLog.e("Phone Not Steady");

							mLastX = x;
							mLastY = y;
							mLastZ = z;

							isCameraShaking = true;

						}
					}
				}
			}

			else {

				this.lastShakeTime = System.currentTimeMillis();

			}
		}

		// This actually read the accelerometer information from the sensor.
		else if (sensorevent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// Refreshed per event so a tolerance changed by the scan mode applies immediately.
			NOISE = (float) vibrationTolerance;

			if (lastShakeTime != 0) {
				FlintLog.d("In lastShakeTime:::::::::::::");
				long currentTime = System.currentTimeMillis();

				long diff = (currentTime - lastShakeTime);
				int device_init_Delay;
				int device_diff_Delay;
				// Without stabilisation, e.g. the baseline is taken at least 600 ms after
				// lastShakeTime and capture needs more than 800 ms of stillness; with it the
				// baseline comes after 200 ms and the next steady sample can capture.
				if (hasOisSupport) {
					device_init_Delay = 200;
					device_diff_Delay = 0;
				} else {
					device_init_Delay = 600;
					device_diff_Delay = 800;
				}

				if (diff >= device_init_Delay) {
					FlintLog.d("In diff:::::::::::::");

					float x = sensorevent.values[0];
					float y = sensorevent.values[1];
					float z = sensorevent.values[2];

					if (!mInitialized) {

						mLastX = x;
						mLastY = y;
						mLastZ = z;
						mInitialized = true;
					} else {
						FlintLog.d("In mInitialized:::::::::::::");
						// Absolute change from the baseline per axis; e.g. baseline x=0.20 and
						// sample x=0.27 gives 0.07, which is under a 0.1 tolerance.
						deltaX = Math.abs(mLastX - x);
						deltaY = Math.abs(mLastY - y);
						deltaZ = Math.abs(mLastZ - z);

						long current = System.currentTimeMillis();
						long difference = current - lastShakeTime;

						// Crossing MAX_NOISE on any axis only sets isCameraHighlyShaking; it does
						// not change the capture decision made below.
						if (deltaX < MAX_NOISE && deltaY < MAX_NOISE
								&& deltaZ < MAX_NOISE) {
							// The phone is steady

							isCameraHighlyShaking = false;
						} else {
							isCameraHighlyShaking = true;
						}
						if (deltaX < NOISE && deltaY < NOISE && deltaZ < NOISE) {

							isCameraShaking = false;

							if (difference > device_diff_Delay) {

								if (!isCameraStarted) {
									try {
										camerasurface
												.setSelectedScanMode(selectedScanMode);
										FlintLog.d("Phone Steady Take Picture invoked");
										camerasurface.startTakePicture();
									} catch (Exception e) {
										e.printStackTrace();
										return;
									}
									// Set only after startTakePicture returned, so the guard
									// cannot block a retry after a failed start.
									isCameraStarted = true;
									FlintLog.d("Phone Steady");
									mInitialized = false;
								}
							}
							FlintLog.d("deltaX: " + deltaX + " deltaY: "
									+ deltaY + " deltaZ: " + deltaZ);
						} else {

							// Movement restarts the stillness clock and takes this sample as the
							// new baseline.
							this.lastShakeTime = System.currentTimeMillis();

							FlintLog.e("Phone Not Steady");

							mLastX = x;
							mLastY = y;
							mLastZ = z;

							isCameraShaking = true;

							FlintLog.e("deltaX: " + deltaX + " deltaY: "
									+ deltaY + " deltaZ: " + deltaZ);

						}
					}
				}
			}

			else {

				this.lastShakeTime = System.currentTimeMillis();

			}

		}

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Default steadiness threshold; each accelerometer event replaces it with vibrationTolerance.
	 */
	private float NOISE = (float) .1;

	/**
	 * Fixed threshold above which any axis counts as strong shaking.
	 */
	private float MAX_NOISE = (float) .32;



	/**
	 * Implement the CameraCallBack.
	 */
	@Override
	public void onRawPictureTaken(byte[] data) {

	}

	/**
	 * Implement the CameraCallBack.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onPreviewFrame(final byte[] data, final int w, final int h, final CameraCharacteristics characteristics) {

		// Views are touched, so the work is posted to the UI thread; the frame arrives on the
		// camera's thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				FlintLog.d("Phone Steady onPreviewFrame  isDynamicUISet" + isDynamicUISet);
				// When onFlintCreate applied no cached sizes and the frame came with null
				// characteristics, the overlay bars and holder are sized from this frame and the
				// sizes are cached for later launches.
				if (!isDynamicUISet && characteristics==null) {
					
					NewCardScan.this.characteristics = characteristics;
					
					Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();

					setRightAndLeftViewParams(display);
					setUpCameraLayoutProportion( display, data,w,h);
					
				}

				FlintLog.d("Phone Steady onPreviewFrame  isStartedTakingPicture : "
						+ isStartedTakingPicture);

				// Frames are ignored until onJpegPictureTaken has flagged a capture; exactly the
				// next processed frame becomes the scanned image.
				if (isStartedTakingPicture) {

					if (isFlashLightOn) {
						isFlashEnabled = "Yes";
					} else {
						isFlashEnabled = "No";
					}
					Log.i("LogFlag", "isStartedTakingPicture="
							+ isStartedTakingPicture);

					// Sensors are stopped first so no second automatic capture starts while the
					// captured image is shown.
					if (mSensorManager != null) {
						mSensorManager.unregisterListener(NewCardScan.this);
					}

					if (sensorManager != null) {
						sensorManager.unregisterListener(lightListener);
					}

					try {
						// The card window is the bounds of previewImageView; those bounds are
						// mapped into the decoded bitmap using the size of camera_preview.
						Rect spectrumRectangle = getSpectrumRect();

						// Releases the previous cropped bitmap before a new one is created,
						// clearing the view first so it never draws a recycled bitmap.
						recycleImageView();

						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 halves both width and height; calculateRelativeRect
						// scales from the decoded size, so the crop still lines up.
						options.inSampleSize = 2;

						// With null data nothing is cropped or stored, but the timeout and review
						// state below are still applied.
						if (data != null) {
							Bitmap tempBitmap = BitmapFactory.decodeByteArray(
									data, 0, data.length, options);
							Rect relativeRectangle = calculateRelativeRect(
									getViewRect(findViewById(R.id.camera_preview)),
									spectrumRectangle, tempBitmap);
							
							cropImageAndRecycleOrigunal(tempBitmap, relativeRectangle);
							setImageView();
							FlintLog.d("Phone Steady Capture Image Cropped and written to disk");
							writeDataToFile(data);
		
						}

						// First fires after 30 seconds and repeats every 30 seconds until
						// scanBackButtonClickHandler cancels it.
						timeoutTimer = new Timer();
						timeoutTimer.schedule(new TimerTask() {
							@Override
							public void run() {


								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scanBackButtonClickHandler(null);
									}
								});
							}

						}, 30000, 30000);

						setAllButtonStatus(true);

						FlintLog.d("Phone Steady  Scan process is completed");
						setViewAfterScanning();
						FlintLog.d("Phone Steady  ViewAfterScanning");

					} catch (Exception e) {
						// Failures here, such as a crop rectangle outside the bitmap, are logged;
						// the flag below is still cleared.
						FlintLog.d("Phone Steady Problem " + e);
						e.printStackTrace();
					}

					
					isStartedTakingPicture = false;
				}
			}
		});
		
		
	}

	
	/**
	 * Makes the holder as wide as the display and keeps the frame's aspect ratio; e.g. a 1280x720
	 * frame on a 1080-wide display gives height 720 * 1080 / 1280 = 607 after integer division.
	 * The YuvImage is used only for its width and height.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	   private void setUpCameraLayoutProportion(
			  Display display, byte[] data, int w, int h) {
		  
		  Size imageDimension = new Size(w, h);
	        
	        View holderview =  findViewById(R.id.holderParent);

			
			YuvImage yuvimage = new YuvImage(
					data,
					ImageFormat.NV21,
					imageDimension.getWidth(),
					imageDimension.getHeight(),
					null);

			ViewGroup.LayoutParams holderViewParam = holderview
					.getLayoutParams();
			holderViewParam.width = display.getWidth();
			holderViewParam
					.height = (yuvimage.getHeight()
									* display.getWidth())
							/ yuvimage.getWidth();

			// Cached so onFlintCreate can size the holder before any frame arrives on the next
			// launch.
			writeSPIntValue("holderViewParam.height", holderViewParam.height);
			writeSPIntValue("holderViewParam.width", holderViewParam.width);
			


			holderview.setLayoutParams(holderViewParam);
		  
		  
	   }
	/**
	 * Sets both side bars to one twelfth of the display width; e.g. 1080 / 12 = 90 pixels, also
	 * cached as marginwidth.
	 */
	private void setRightAndLeftViewParams(Display display) {
		
		
		int width = display.getWidth();

		int margin = width / 12;

		View rightBar = findViewById(R.id.rightBar);
		View leftBar = findViewById(R.id.leftBar);

		ViewGroup.LayoutParams rightBarParams = rightBar.getLayoutParams();
		ViewGroup.LayoutParams leftBarParams = leftBar.getLayoutParams();
		rightBarParams.width = margin;
		leftBarParams.width = margin;

		writeSPIntValue("marginwidth", margin);

		rightBar.setLayoutParams(rightBarParams);
		leftBar.setLayoutParams(leftBarParams);
		

	}

	/**
	 * below method used to store the Integer variable to the preferences.
	 */
	private void writeSPIntValue(String name, Integer val) {
		// The preference file is named after the class's toString, and mode 0 makes it private;
		// commit writes synchronously.
		SharedPreferences preff = getSharedPreferences(getClass().toString(), 0);

		SharedPreferences.Editor editor = preff.edit();

		editor.putInt(name, val);

		editor.commit();
	}

	private int getSPIntValue(String name) {

		SharedPreferences prefs = getSharedPreferences(getClass().toString(), 0);

		// Returns -1 when the key has never been written, which onFlintCreate treats as no cached
		// size.
		return prefs.getInt(name, -1);

	}

	/**
	 * Implement the CameraCallBack.
	 */
	@Override
	public void onShutter() {

	}

	/**
	 * A null view (back key or review timeout) also deletes the stored card image and sets
	 * RESULT_OK. Navigation then depends on the origin: from settings it closes with an animation,
	 * when the customer intro status is set it just closes, and otherwise it returns to AMOUNT and
	 * deletes the saved transaction.
	 */
	public void scanBackButtonClickHandler(View view) {

		if (view == null) {
			DBAdapter dbAdapterObject = DBAdapter.getInstance();
			try {
				dbAdapterObject.deleteImage(this);
			} catch (Exception e) {
			
				e.printStackTrace();
			}
			setResult(RESULT_OK);
		}

		if (from != null && from.equalsIgnoreCase("settings")) {
			finish();
			overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
		} else if (new FlintPreferenceManager(this)
				.getCustomerIntroScreenStatus()) {
			finish();
		} else {
			NavigationManager navigationObj = new NavigationManager(this);
			navigationObj.backwardNavigation(null, Navigation.AMOUNT,
					true);
			ChargeTransaction chargeTransObj = new ChargeTransaction();
			chargeTransObj.deleteObject(getApplicationContext());
			finish();
		}

		// Cancelled after finishing so a repeating timeout does not call this handler again.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	/**
	 * Implement the CameraCallBack.
	 */
	@Override
	public void onJpegPictureTaken() {
		// Only flags the capture; the image itself is taken from the next onPreviewFrame, on the
		// UI thread.
		isStartedTakingPicture = true;
	}

	/**
	 * Puts the screen into review state: sensors stopped, preview and flash off, use and rescan
	 * shown, flash, card detail and auto/manual controls hidden, and the overlay turned opaque
	 * with a grey border.
	 */
	private void setViewAfterScanning() {

		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(lightListener);
		}
		// Lets resetViews know the preview must be resumed on rescan.
		isStoppedPReview = true;
		camerasurface.stopPreview();


		camerasurface.offFlashLight();

		Button useButton = (Button) findViewById(R.id.use_button);
		useButton.setVisibility(View.VISIBLE);

		Button flashLightButton = (Button) findViewById(R.id.scan_flash_button);
		// The flash is forced off with the preview, so the flag is cleared to match and the next
		// toggle turns it on.
		isFlashLightOn = false;
		flashLightButton.setClickable(false);
		flashLightButton.setVisibility(View.INVISIBLE);
		flashLightButton.setSelected(false);

		Button rescanButton = (Button) findViewById(R.id.rescan_button);
		rescanButton.setVisibility(View.VISIBLE);
		FlintLog.d("Phone Steady Rescan button Displayed");

		ImageButton settingssButton = (ImageButton) findViewById(R.id.card_detail_button);
		settingssButton.setVisibility(View.GONE);

		RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);
		Button autoManualButton = (Button) findViewById(R.id.scan_auto_btn);
		autoManualButton.setVisibility(View.GONE);
		scanButton.setClickable(false);

		ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);

		TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
		cardInfoMsg.setText(R.string.confirm_card_no_message);
		setLayoutColor(getResources().getColor(R.color.scan_background));
		setCameraMarginColor(getResources().getColor(
				R.color.camera_border_grey_color));

		TextView cardInfoMsg2 = (TextView) findViewById(R.id.card_info_message2);
		cardInfoMsg2.setVisibility(View.INVISIBLE);

	}

	/**
	 * Returns the screen to aiming state after rescan or a failed autofocus: resumes the preview
	 * if stopped, restores the buttons and messages, re-arms automatic capture and turns the
	 * overlay transparent with a blue border.
	 */
	private void resetViews() {
		isRescanClicked = "Yes";
		if (isStoppedPReview) {
			isStoppedPReview = false;
			camerasurface.onResume();
		}

		TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
		cardInfoMsg.setText(R.string.align_card_no_message);
		ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);

		Button useButton = (Button) findViewById(R.id.use_button);
		useButton.setVisibility(View.GONE);

		Button flashLightButton = (Button) findViewById(R.id.scan_flash_button);
		if (hasFlash) {
			flashLightButton.setClickable(true);
		} else {
			flashLightButton.setClickable(false);
			flashLightButton.setEnabled(false);
		}
		flashLightButton.setVisibility(View.VISIBLE);

		Button rescanButton = (Button) findViewById(R.id.rescan_button);
		rescanButton.setVisibility(View.GONE);

		RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);
		Button autoManualButton = (Button) findViewById(R.id.scan_auto_btn);

		boolean hasAutoFocus = Util.checkIfDeviceHasAutoFocus(this);
		if (hasAutoFocus) {
			autoManualButton.setVisibility(View.VISIBLE);
		} else {
			autoManualButton.setVisibility(View.GONE);
		}
		if (selectedScanMode.equalsIgnoreCase(getString(R.string.manual))) {

			scanButton.setClickable(true);

		} else {
			scanButton.setClickable(false);

			// Unregistering before registering keeps a single registration, and clearing
			// isCameraStarted with a fresh lastShakeTime lets a new still period trigger a new
			// capture. Nothing is re-armed if the accelerometer was never set up.
			if (mSensorManager != null & mAccelerometer != null) {
				mSensorManager.unregisterListener(this);
				mSensorManager.registerListener(this, mAccelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
				isCameraStarted = false;
				lastShakeTime = System.currentTimeMillis();
			}

		}
		// Skipped when the user turned the flash off, because that set sensorManager to null.
		if (sensorManager != null) {
			sensorManager.registerListener(lightListener, lightSensor,
					SensorManager.SENSOR_DELAY_NORMAL);

		}

		setCardDetailButton();

		// The same view serves as the card window for cropping and as the display of the cropped
		// image, so it is hidden again when aiming.
		ImageView imageView = (ImageView) findViewById(R.id.previewImageView);

		if (imageView.getVisibility() == View.VISIBLE) {
			imageView.setVisibility(View.GONE);
		}

		setLayoutColor(getResources().getColor(R.color.scan_tranceparent));
		setCameraMarginColor(getResources().getColor(
				R.color.camera_border_blue_color));

		TextView cardInfoMsg2 = (TextView) findViewById(R.id.card_info_message2);
		cardInfoMsg2.setVisibility(View.VISIBLE);


	}

	private void cropImageAndRecycleOrigunal(Bitmap originalImageBitmap, Rect relativeRectangle) {

		// The rectangle must lie inside the bitmap, otherwise createBitmap throws and
		// onPreviewFrame's catch handles it; the full-size decode is recycled afterwards to free
		// its memory.
		croppedBitmap = Bitmap.createBitmap(originalImageBitmap,
				relativeRectangle.left, relativeRectangle.top,
				relativeRectangle.right - relativeRectangle.left,
				relativeRectangle.bottom - relativeRectangle.top);

		originalImageBitmap.recycle();

		
	}

	/**
	 * Shows the cropped image inside the card window.
	 */
	private void setImageView() {
		ImageView imageView = (ImageView) findViewById(R.id.previewImageView);
		imageView.setVisibility(View.VISIBLE);

		imageView.setImageBitmap(croppedBitmap);
		
	}

	/**
	 * The view is detached from the bitmap before it is recycled so it never draws a recycled
	 * bitmap.
	 */
	private void recycleImageView() {
		ImageView imageView = (ImageView) findViewById(R.id.previewImageView);
		imageView.setImageBitmap(null);
		
		if (croppedBitmap!=null) {
			croppedBitmap.recycle();
		}
	}
	
	
	

	/**
	 * Compresses the cropped image to PNG, where the quality value of 100 is ignored because PNG
	 * is lossless, replaces the stored image in the database and clears the scanned path in the
	 * saved transaction. Any exception is logged and not rethrown.
	 */
	private void writeDataToFile(byte[] data) throws IOException {
		try {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

			byte[] data1 = bos.toByteArray();

			DBAdapter dbAdapterObject = DBAdapter.getInstance();
			dbAdapterObject.deleteImage(this);
			dbAdapterObject.updateImage(this, data1);

			ChargeTransaction chargeTransObj = new ChargeTransaction();
			chargeTransObj = chargeTransObj.getObject(getApplicationContext());
			chargeTransObj.setCardScannedPath("");
			chargeTransObj.saveObject(chargeTransObj, getApplicationContext());

		} catch (Exception e) {

			FlintLog.e("CardScan", e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * Scales the card window from view coordinates to bitmap pixels using the frame's right and
	 * bottom as its size; e.g. frame 1080x1440, window 90,300 to 990,900, bitmap 540x720 gives
	 * 45,150 to 495,450. A frame with zero size causes an ArithmeticException, which
	 * onPreviewFrame catches.
	 */
	private Rect calculateRelativeRect(Rect frameRectangle,
			Rect spectrumRectangle, Bitmap bitmap) {
		// Get the image rectangle.
		Rect bitmapRectangle = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		// Calculation the relative rectangle of the credit card.
		Rect relativeRectangle = new Rect();
		relativeRectangle.left = (spectrumRectangle.left * bitmapRectangle.right)
				/ frameRectangle.right;
		relativeRectangle.right = (spectrumRectangle.right * bitmapRectangle.right)
				/ frameRectangle.right;
		relativeRectangle.top = (spectrumRectangle.top * bitmapRectangle.bottom)
				/ frameRectangle.bottom;
		relativeRectangle.bottom = (spectrumRectangle.bottom * bitmapRectangle.bottom)
				/ frameRectangle.bottom;
		return relativeRectangle;
	}

	/**
	 * Converts an NV21 frame of the given size to JPEG bytes at quality 80, covering the whole
	 * frame.
	 */
	@SuppressLint("NewApi")
	private byte[] decodeImageBytes(byte[] data, int finalwidth, int finalHeight) {

		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, finalwidth,
				finalHeight, null);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		yuvimage.compressToJpeg(
				new android.graphics.Rect(0, 0, finalwidth, finalHeight), 80,
				baos);

		byte[] jdata = baos.toByteArray();

		return jdata;
	}

	/**
	 * AsyncTask Listener to upload Card Image to server.
	 * */
	private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {
		// Handles the image upload (type 9). On begin it records the task in currentRunningTask so
		// a later use press can cancel it. On success the response is taken as a string key, and
		// the status call (type 55) is started with it if the network is up; a null key sets the
		// process error flag. On failure a Response is reported to analytics and the error flag is
		// set.
		@Override
		public void onTaskBegin(int apiType) {

			currentRunningTask = getFlintApiService();
			new FlintPreferenceManager(getApplicationContext())
					.setCreditCardDataOnProcessStatus(true);
		}

		@Override
		public void onTaskUpdate(int apiType, Object progressStatus) {
			new FlintPreferenceManager(getApplicationContext())
					.setCreditCardDataOnProcessStatus(true);

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiServiceObj,
				Object[] data, int apiType, boolean status, Object response) {

			FlintLog.d("On Upload Card image complete");

			FlintLog.d("Calling process API");

			String result = null;
			Response errorresponse = null;
			if (status) {

				ChargeTransaction chargeTransObj = new ChargeTransaction();
				chargeTransObj = chargeTransObj
						.getObject(getApplicationContext());
				result = (String) response;
				FlintLog.d("flintStaging", "creditcardScanKey :: " + result);
				if (Util.isNetworkAvailable(getApplicationContext())) {

					FlintApiService flintcardScanningStausService = new FlintApiService(
							getApplicationContext(), 55,
							flintcardScanningStatusListener);

					if (result != null) {
						flintcardScanningStausService.execute(result);

						new FlintPreferenceManager(getApplicationContext())
								.setcreditCardDataUploadStatus(true);
						new FlintPreferenceManager(getApplicationContext())
								.setCreditCardDataOnProcessStatus(true);

					} else {

						new FlintPreferenceManager(getApplicationContext())
								.setCreditCardDataProcessErrorStatus(true);

					}
				} else {
					// With no network the key is not sent and the cancel alert is shown instead.
					showCancelAlerts(
							getResources().getString(
									R.string.check_network_connectivity_title),
							getResources().getString(
									R.string.check_network_connectivity_msg),
							1,
							1,
							getResources().getString(
									R.string.cancel_transaction_btn),
							NewCardScan.this);
				}

			} else {

				if (response != null && response instanceof Response) {

					errorresponse = (Response) response;
					AndroidMixpanel.getInstance()
							.triggerEventapplicationError(
									errorresponse.statusCode,
									errorresponse.serverErrorMessage,
									getResources().getString(
											R.string.mixpanel_cardscan_screen));
				}

				new FlintPreferenceManager(getApplicationContext())
						.setCreditCardDataProcessErrorStatus(true);

			}
		}

	};

	/**
	 * Implement the AsyncTaskListener.
	 */
	private FlintApiService.FlintAsyncTaskListener flintcardScanningStatusListener = new FlintApiService.FlintAsyncTaskListener() {

		// Handles the status call (type 55). A non-null successful response is cast to
		// CreditCardNumber, marks the data as processed and received, clears the in-progress flag
		// and drops currentRunningTask. A Response error is reported to analytics and split
		// between connection error and process error; any other outcome sets the process error
		// flag.
		@Override
		public void onTaskBegin(int apiType) {

			currentRunningTask = getFlintApiService();
			new FlintPreferenceManager(getApplicationContext())
					.setCreditCardDataOnProcessStatus(true);

		}

		@Override
		public void onTaskUpdate(int apiType, Object progressStatus) {

			new FlintPreferenceManager(getApplicationContext())
					.setCreditCardDataOnProcessStatus(true);

		}

		@Override
		public void onTaskComplete(FlintApiService flintApiServiceObj,
				Object[] data, int apiType, boolean status, Object response) {

			FlintLog.d("Upload Card image process complete");

			Response errorresponse = null;

			if (response != null && status) {

				CreditCardNumber creditCardNumberObj = (CreditCardNumber) response;

				new FlintPreferenceManager(getApplicationContext())
						.setCreditCardDataProcessCompleteStatus(true);
				new FlintPreferenceManager(getApplicationContext())
						.setCreditCardDataRecievedStatus(true);
				new FlintPreferenceManager(getApplicationContext())
						.setCreditCardDataOnProcessStatus(false);
				currentRunningTask = null;

			} else if (response instanceof Response) {

				errorresponse = (Response) response;
				AndroidMixpanel.getInstance()
						.triggerEventapplicationError(
								errorresponse.statusCode,
								errorresponse.serverErrorMessage,
								getResources().getString(
										R.string.mixpanel_cardscan_screen));

				// 1000 marks a connection error
				if (errorresponse.statusCode == 1000) {
					new FlintPreferenceManager(getApplicationContext())
							.setConnectionErrorStatus(true);
				} else {
					new FlintPreferenceManager(getApplicationContext())
							.setCreditCardDataProcessErrorStatus(true);
				}

			} else {

				new FlintPreferenceManager(getApplicationContext())
						.setCreditCardDataProcessErrorStatus(true);

			}

		}

	};

	/**
	 * Get the Rectangular of Spectrum.
	 */
	private Rect getSpectrumRect() {
		// Uses the bounds of previewImageView as the card window.
		Rect spectrumRectangle = new Rect();
		spectrumRectangle.left = getViewRect(findViewById(R.id.previewImageView)).left;
		spectrumRectangle.top = getViewRect(findViewById(R.id.previewImageView)).top;
		spectrumRectangle.right = getViewRect(findViewById(R.id.previewImageView)).right;
		spectrumRectangle.bottom = getViewRect(findViewById(R.id.previewImageView)).bottom;
		return spectrumRectangle;
	}

	/**
	 * Get the Rectangular of View.
	 */
	private Rect getViewRect(View view) {
		// The bounds are relative to the view's parent, not the screen, so calculateRelativeRect
		// treats the window and the preview frame as sharing one coordinate space.
		Rect rect = new Rect();

		rect.left = view.getLeft();
		rect.top = view.getTop();
		rect.bottom = view.getBottom();
		rect.right = view.getRight();

		return rect;
	}

	/**
	 * Start-up countdown; when it finishes the accelerometer listener is
	 * registered if the coach mark was already shown.
	 */
	private class ScrollCounter extends CountDownTimer {

		/**
		 * Runs the automatic-mode startup delay with 10 ms ticks and no per-tick work. On finish
		 * it clears the image view's background and sets up the accelerometer, but only once the
		 * coach mark has been dismissed; otherwise scanCoachMarkClickListner does it.
		 */
		public ScrollCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			ImageView imageView = (ImageView) findViewById(R.id.previewImageView);
			imageView.setVisibility(View.VISIBLE);

		}

		@Override
		public void onFinish() {

			ImageView imageView = (ImageView) findViewById(R.id.previewImageView);

			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundColor(getResources().getColor(
					R.color.tranceparent));
			if (fm.isScanCoachMarkShown()) {
				setSensorParameters();
			}
			

		}

		@Override
		public void onTick(long millisUntilFinished) {
		

		}

	}

	/**
	 * Implement the Listener on Auto/Manual Button Click.
	 */
	public void scanAutoManualButtonClickHanlder(View view) {

		// Switches to automatic from any mode that is not automatic, otherwise to manual, storing
		// the choice, telling the camera surface and reapplying the mode's view settings.
		// Automatic mode gets its sensors from the new countdown; manual mode unregisters the
		// accelerometer and drops any pending capture flag so no automatic capture follows.
		String autoScanFlag = "";
		if (!selectedScanMode
				.equalsIgnoreCase(getString(R.string.automatic))) {

			fm.setSelectedScanMode(getString(R.string.automatic));
			selectedScanMode = getString(R.string.automatic);
			autoScanFlag = "On";
			camerasurface.setSelectedScanMode(selectedScanMode);
			setViewAccordingToScanMode();
			recycleImageView();

		} else {

			fm.setSelectedScanMode(getString(R.string.manual));
			selectedScanMode = getString(R.string.manual);
			autoScanFlag = "Off";
			camerasurface.setSelectedScanMode(selectedScanMode);

			setViewAccordingToScanMode();

			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}

			isStartedTakingPicture = false;
			camerasurface.setSelectedScanMode(selectedScanMode);
			

			recycleImageView();

		}

		AndroidMixpanel.getInstance().setAutoScanProperty(autoScanFlag);

	}

	/**
	 * The camera reports flash support once it is known. The light sensor is registered before
	 * setCoachMark so the coach mark can pause it, and setCoachMark reads hasFlash to decide
	 * whether to show the flash hint.
	 */
	@Override
	public void hasFlash(boolean status) {
		hasFlash = status;
		setFlashLightButton();

		if (status) {
			setLuminostySensor();
		}
		setCoachMark();
	}

	/**
	 * Runs on the UI thread. A successful focus in automatic mode shows the spinner, the
	 * hold-steady message and a green border, and enables the buttons. Any other result, including
	 * every callback in manual mode, restarts the stillness clock and resets the screen to aiming.
	 */
	@Override
	public void onAutoFocus(final boolean idAutoFcoused) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				TextView cardInfomsg2 = (TextView) findViewById(R.id.card_info_message2);
				
				if (idAutoFcoused && selectedScanMode.equals(getResources().getString(R.string.automatic))) {
					
					
					ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
					spinner.setVisibility(View.VISIBLE);
		
					TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
					cardInfoMsg.setText(R.string.hold_steady_message);
					cardInfomsg2.setVisibility(View.INVISIBLE);
					setCameraMarginColor(getResources().getColor(R.color.scan_border_green));
					setAllButtonStatus(true);
					
		
				} else {
					
					cardInfomsg2.setVisibility(View.VISIBLE);
					isCameraStarted = false;
					lastShakeTime = System.currentTimeMillis();
					resetViews();
					FlintLog.d("In onAutoFocus fail/change:::::::::");
				}
		
			}
		});

	}
	/**
	 * Colours the four bars around the card window: transparent while aiming, scan_background
	 * during review.
	 */
	private void setLayoutColor(int color) {
		
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
		LinearLayout leftBar = (LinearLayout) findViewById(R.id.leftBar);
		LinearLayout rightBar = (LinearLayout) findViewById(R.id.rightBar);
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		
		topBar.setBackgroundColor(color);
		leftBar.setBackgroundColor(color);
		rightBar.setBackgroundColor(color);
		bottomBar.setBackgroundColor(color);
	}
	
	/**
	 * Colours the inner border of the card window: blue while aiming, green once focused, grey
	 * during review.
	 */
	private void setCameraMarginColor(int color) {
		LinearLayout topInsideAreaTransparent = (LinearLayout) findViewById(R.id.topMargin);
		LinearLayout rightInsideAreaTransparent = (LinearLayout) findViewById(R.id.leftMargin);
		LinearLayout leftInsideeAreaTransparent = (LinearLayout) findViewById(R.id.rightMargin);
		LinearLayout bottomInsideAreaTransparent = (LinearLayout) findViewById(R.id.bottomMargin);
		
		topInsideAreaTransparent.setBackgroundColor(color);
		rightInsideAreaTransparent.setBackgroundColor(color);
		leftInsideeAreaTransparent.setBackgroundColor(color);
		bottomInsideAreaTransparent.setBackgroundColor(color);
		
	
	}

	@Override
	public void showCameraNotAvailableAlert() {

		// A non-cancelable dialog whose OK button leaves by the same three routes as the back
		// handler, without deleting the stored image or the transaction.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.camera_not_available_text)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						if (from != null && from.equalsIgnoreCase("settings")) {
							finish();
							overridePendingTransition(R.anim.forwardchild,
									R.anim.forwardparent);
						} else if (new FlintPreferenceManager(
								NewCardScan.this)
								.getCustomerIntroScreenStatus()) {
							finish();
						} else {
							NavigationManager navigationObj = new NavigationManager(
									NewCardScan.this);
							navigationObj.backwardNavigation(null,
									Navigation.AMOUNT, true);

						}

					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(R.string.app_name);
		alert.show();
	}

	/**
	 * Applied once from the stored mask setting in onFlintCreate.
	 */
	private void setMaskLayoutVisibility(int visibility) {
		LinearLayout maskLayout = (LinearLayout) findViewById(R.id.mask_layout);
		maskLayout.setVisibility(visibility);

	}

	@Override
	public String onGetVideoFilename() {
		return null;
	}

	@Override
	protected void onDestroy() {
		
		// Cancelling the countdown stops its onFinish from registering the accelerometer after the
		// activity is gone.
		if (scrollCounter != null) {
			scrollCounter.cancel();
			scrollCounter = null;
		}
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		super.onDestroy();
		
	}

}
