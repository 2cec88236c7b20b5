/*
 * Captures a payment card from the camera preview, crops it to the on-screen card frame, stores
 * the crop and uploads it for number recognition. A capture is requested from camerasurface in one
 * of two ways: in automatic mode, onSensorChanged waits for the device to be still and then calls
 * startTakePicture; in manual mode, a tap on take_picture calls manualScanCaptureImage. Once
 * onJpegPictureTaken sets isStartedTakingPicture, the next onPreviewFrame turns that frame into a
 * JPEG, crops it with getSpectrumRect and calculateRelativeRect, shows and saves the crop, and
 * switches the UI to the confirm state. The use button resets the upload status flags in
 * FlintPreferenceManager, starts the upload task and navigates away. The two listeners then chain
 * a status request and report progress only through those preference flags. Layout sizes measured
 * from the first preview frame are cached in SharedPreferences, so later launches apply them in
 * onFlintCreate and skip the measuring.
 */
package com.solnefen.settings.scan;

import android.annotation.SuppressLint;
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
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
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
import com.solnefen.util.FlintApiService.FlintAsyncTaskListener;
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
 * Implements the camera surface callback so that flash support, autofocus results, preview frames
 * and picture events come back here. It also listens to the accelerometer itself to decide when
 * the device is still enough for an automatic capture.
 */
public class NewCardScan extends FlintBaseActivity implements
        SensorEventListener, CameraCallback {

    private FrameLayout cameraholder = null;
    private CameraSurface camerasurface = null;

    /**
     * Set by the hasFlash callback from the camera surface. It gates the flash button, the light
     * sensor setup and the flash hint on the coach mark.
     */
    private boolean hasFlash;
    /**
     * Toggled by scanFlashButtonClickHandler and cleared in setViewAfterScanning. The light
     * listener reads it, so the torch is switched on automatically only while it is off.
     */
    private boolean isFlashLightOn;
    /**
     * Raised by onJpegPictureTaken and consumed by the next onPreviewFrame, which processes
     * exactly that frame and then clears it.
     */
    private boolean isStartedTakingPicture = false;
    /**
     * True while the preview is stopped on the confirm screen, so resetViews restarts the preview
     * only once.
     */
    private boolean isStoppedPReview;
    /**
     * Analytics values "Yes"/"No" sent with the card-scanned event. The flash value is filled in
     * when a frame is captured.
     */
    private String isRescanClicked = "No";
    private String isFlashEnabled;

    /**
     * Time of the last detected movement, in milliseconds, from which stillness is measured. While
     * it is zero, onSensorChanged only stamps the current time.
     */
    private long lastShakeTime;
    private Sensor mAccelerometer;
    /**
     * These flags are static, so their values are shared by every instance and outlive a single
     * activity. Only onSensorChanged writes them.
     */
    public static boolean isCameraShaking;
    public static boolean isCameraHighlyShaking ;
    private SensorManager mSensorManager;
    /**
     * Baseline reading that later readings are compared against. While mInitialized is false, the
     * next accepted reading becomes the new baseline.
     */
    private float mLastX, mLastY, mLastZ;
    boolean mInitialized;

    /**
     * Startup delay is in seconds; ScrollCounter multiplies it by 1000. All three values come from
     * preferences and are replaced with fixed values in manual mode.
     */
    private int startUpDelay;
    private double stillnessDuration;
    private double vibrationTolerance;
    /**
     * Compared against the R.string.manual and R.string.automatic texts everywhere, so it must
     * hold one of those exact strings.
     */
    private String selectedScanMode = "";

    private FlintPreferenceManager fm;
    private Bitmap croppedBitmap;
    /**
     * The "from" extra read from the intent. "settings" hides the card-detail button, makes the
     * use button just finish, and makes back return with a transition. It stays null when there
     * are no extras.
     */
    private String from;
    private boolean typeLimit;
    /**
     * Scheduled after each capture to run the back handler. It is cancelled on any button click,
     * in onPause and in the back handler.
     */
    private Timer timeoutTimer;
    private ScrollCounter scrollCounter;

    /**
     * True when cached layout sizes were applied at creation, which lets onPreviewFrame skip
     * measuring the layout.
     */
    private boolean isDynamicUISet;
    /**
     * Prevents a second automatic capture while one is in progress. Rescan and failed focus clear
     * it.
     */
    private boolean isCameraStarted;
    /**
     * Static and filled in at creation. It selects the shorter stillness thresholds in
     * onSensorChanged.
     */
    public static boolean hasOisSupport;

    /**
     * Every click first cancels the post-capture timeout, so the back handler cannot fire while
     * the user is acting on the result.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null!=timeoutTimer) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            switch (v.getId()) {
                case R.id.rescan_button:
                    resetViews();
                    break;
                case R.id.card_detail_button:
                    cardDetailButtonClickHandler();
                    break;
                case R.id.use_button:
                    useButtonClikHandler();
                    break;
                case R.id.take_picture:
                    scanButtonClickHandler();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener for the image upload started in useButtonClikHandler. That handler finishes the
     * activity right after starting the task, so outcomes are recorded only as
     * FlintPreferenceManager flags, not in views.
     */
    private FlintAsyncTaskListener flintApiServiceListner = new FlintAsyncTaskListener() {

        @Override
        public void onTaskBegin(int source) {
            // Keeps the task so that a later use click can cancel it while it is still running.
            currentRunningTask = getFlintApiService();
            FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                    getApplicationContext());
            flintPreferenceManager.setCreditCardDataOnProcessStatus(true);
        }

        @Override
        public void onTaskComplete(FlintApiService flintApiService,
                Object[] params, int source, boolean isSuccess, Object result) {
            FlintLog.d("On Upload Card image complete");
            FlintLog.d("Calling process API");

            if (isSuccess) {
                ChargeTransaction chargeTransaction = new ChargeTransaction();
                chargeTransaction = chargeTransaction
                        .getObject(getApplicationContext());
                // On success the result is treated as the scan key string, and the cast throws if
                // the service returns another type.
                String creditcardScanKey = (String) result;
                FlintLog.d("flintStaging", "creditcardScanKey :: "
                        + creditcardScanKey);

                // The status request is chained only when the network is up; otherwise the cancel
                // alert is shown and no flag changes here.
                if (Util.isNetworkAvailable(getApplicationContext())) {
                    FlintApiService flintcardScanningStausService = new FlintApiService(
                            getApplicationContext(),
                            55,
                            flintcardScanningStatusListener);

                    // A null key cannot be queried, so the process error flag is raised instead of
                    // starting the status task.
                    if (null != creditcardScanKey) {
                        flintcardScanningStausService
                                .execute(creditcardScanKey);
                        FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                                getApplicationContext());
                        flintPreferenceManager
                                .setcreditCardDataUploadStatus(true);
                        flintPreferenceManager
                                .setCreditCardDataOnProcessStatus(true);
                    } else {
                        FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                                getApplicationContext());
                        flintPreferenceManager
                                .setCreditCardDataProcessErrorStatus(true);
                    }
                } else {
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
                // Only Response results carry a status code and message for the analytics error
                // event. Every failure, with or without one, sets the process error flag below.
                if (null != result && result instanceof Response) {
                    Response response = (Response) result;

                    AndroidMixpanel
                            .getInstance()
                            .triggerEventapplicationError(
                                    response.statusCode,
                                    response.serverErrorMessage,
                                    getResources().getString(
                                            R.string.mixpanel_cardscan_screen));

                }
                FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                        getApplicationContext());
                flintPreferenceManager.setCreditCardDataProcessErrorStatus(true);
            }
        }

        @Override
        public void onTaskUpdate(int source, Object values) {
            // Progress updates keep re-asserting the on-process flag.
            FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                    getApplicationContext());
            flintPreferenceManager.setCreditCardDataOnProcessStatus(true);
        }
    };

    // Calling Card Scanning Api
    private FlintAsyncTaskListener flintcardScanningStatusListener = new FlintAsyncTaskListener() {

        // Listener for the status task that the upload listener chains with the scan key.
        @Override
        public void onTaskBegin(int source) {
            currentRunningTask = getFlintApiService();
            FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                    getApplicationContext());
            flintPreferenceManager.setCreditCardDataOnProcessStatus(true);
        }

        @Override
        public void onTaskComplete(FlintApiService flintApiService,
                Object[] params, int source, boolean isSuccess, Object result) {
            FlintLog.d("Upload Card image process complete");
            // Success needs both the flag and a non-null result. Only the preference flags change:
            // complete and received become true, on-process becomes false.
            if ((null != result) && isSuccess) {
                CreditCardNumber creditNum = (CreditCardNumber) result;
                FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                        getApplicationContext());
                flintPreferenceManager
                        .setCreditCardDataProcessCompleteStatus(true);
                flintPreferenceManager.setCreditCardDataRecievedStatus(true);
                flintPreferenceManager.setCreditCardDataOnProcessStatus(false);

                // Clearing the task reference lets a later use click skip cancelling a finished
                // task.
                currentRunningTask=null;
            } else {
                if (result instanceof Response) {
                    Response response = (Response) result;

                    AndroidMixpanel
                            .getInstance()
                            .triggerEventapplicationError(
                                    response.statusCode,
                                    response.serverErrorMessage,
                                    getResources().getString(
                                            R.string.mixpanel_cardscan_screen));
                    // Status code 1000 sets the connection error flag; other Response
                    // failures set the process error flag.
                    if(response.statusCode == 1000){
                        FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                                getApplicationContext());
                        flintPreferenceManager.setConnectionErrorStatus(true);
                    } else {
                        new FlintPreferenceManager(getApplicationContext())
                                .setCreditCardDataProcessErrorStatus(true);
                    }

                    
                } else {
                    // Failures that carry no Response object cannot be classified, so they set the
                    // process error flag.
                    FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                            getApplicationContext());
                    flintPreferenceManager
                            .setCreditCardDataProcessErrorStatus(true);
                  
                }

            }
        }

        @Override
        public void onTaskUpdate(int source, Object values) {
            FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                    getApplicationContext());
            flintPreferenceManager.setCreditCardDataOnProcessStatus(true);
        }
    };

    /**
     * Only delegates to the superclass; the screen setup lives in onFlintCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Per-axis stillness threshold. onSensorChanged overwrites it with vibrationTolerance on every
     * event, so 0.1 only holds until the first reading.
     */
    private float NOISE = 0.1f;
    /**
     * Larger per-axis threshold that only decides isCameraHighlyShaking.
     */
    private float MAX_NOISE = 0.32f; 

    /**
     * Builds the screen in order: full-screen window, layout, scan settings, button listeners,
     * camera surface, mode-specific UI, mask, and cached layout sizes.
     */
    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {

        /**
         * Set Full screen
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideStatusBar();
        // Content is set after requestWindowFeature, because Android requires window features to
        // be requested before content is added.
        setContentView(R.layout.new_card_scan);
        // OIS support shortens both stillness thresholds used in onSensorChanged.
        hasOisSupport = Util.isOisAvailable(this);
        AndroidMixpanel.getInstance().getMixpanelPanel(this);
        AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources()
                .getString(R.string.mixpanel_cardscan_screen));
        fm = new FlintPreferenceManager(this);
        // These preference values drive automatic mode; setViewAccordingToScanMode replaces them
        // when the mode is manual.
        startUpDelay = fm.getStartUpDelay();
        stillnessDuration = (long) fm.getStillnessDuration();
        vibrationTolerance = fm.getVibrationTolerance();

        selectedScanMode = new FlintPreferenceManager(this)
                .getSelectedScanMode();
        // Also reads the intent extras into from, so it has to run before the from checks that
        // follow and before any click handler.
        setCardDetailButton();

        if ((null != from) && (from.equalsIgnoreCase("settings"))) {
        }
        // A blank user gets the cancel alert, but the listeners and the camera are still set up
        // below.
        if (new FlintPreferenceManager(getApplicationContext()).getBlankUser()) {
            showCancelTrasactionAlert(
                    "Operation Failed",
                    "There was a problem with your request, please contact Flint support if the problem persists.",
                    1, 1, "Cancel Transaction", this);
        } 
            ((Button) findViewById(R.id.rescan_button))
                    .setOnClickListener(onButtonClick);
            ((Button) findViewById(R.id.use_button))
                    .setOnClickListener(onButtonClick);
            ((ImageButton) findViewById(R.id.card_detail_button))
                    .setOnClickListener(onButtonClick);
            ((RelativeLayout) findViewById(R.id.take_picture))
                    .setOnClickListener(onButtonClick);
        
        // The camera surface must exist before setViewAccordingToScanMode, which calls
        // camerasurface.startFocus in automatic mode.
        setCameraParameters();
        setViewAccordingToScanMode();
        if (fm.getMaskCardScan()) {
            setMaskLayoutVisibility(View.VISIBLE);
        } else {
            setMaskLayoutVisibility(View.GONE);
        }
        // -1 is the default getSPIntValue returns for a missing key. The cached sizes are
        // therefore applied only after an earlier onPreviewFrame stored all three, and then
        // isDynamicUISet stops onPreviewFrame from measuring again.
        int height = getSPIntValue("holderViewParam.height");
        int width = getSPIntValue("holderViewParam.width");
        int marginWidth = getSPIntValue("marginwidth");
        if(marginWidth != -1 && height != -1 && width != -1){
            View holderview = findViewById(R.id.holderParent); 
            ViewGroup.LayoutParams holderViewParam = holderview.getLayoutParams();
            holderViewParam.height = height;
            holderViewParam.width = width;
            holderview.setLayoutParams(holderViewParam);
            View rightBar = findViewById(R.id.rightBar);
            View leftBar = findViewById(R.id.leftBar);
            ViewGroup.LayoutParams rightBarParams = rightBar.getLayoutParams();
            ViewGroup.LayoutParams leftBarParams = leftBar.getLayoutParams();
            rightBarParams.width = marginWidth;
            leftBarParams.width = marginWidth;
            rightBar.setLayoutParams(rightBarParams);
            leftBar.setLayoutParams(leftBarParams);
            isDynamicUISet = true;
        }  
        // The window flag is applied only when the build is not a staging build.
        if(!FlintApplication.isStagingBuild()){
            getWindow().setFlags(8192, 8192);
        }
    }

    /**
     * Shows the first-run overlay, hides the back and flash buttons and the hint texts, and pauses
     * both sensor listeners so nothing is captured or lit behind it. scanCoachMarkClickListner
     * undoes all of this.
     */
    @SuppressWarnings("deprecation")
    private void setCoachMark() {
       if(!fm.isScanCoachMarkShown()){
         ImageButton scanBackBtn = (ImageButton) findViewById(R.id.scan_back_button);
         Button scanFlashBtn = (Button) findViewById(R.id.scan_flash_button);
         scanBackBtn.setVisibility(View.INVISIBLE);
         scanFlashBtn.setVisibility(View.INVISIBLE);

          RelativeLayout coachMarkLayout = (RelativeLayout) findViewById(R.id.coach_mark_layout);
            coachMarkLayout.setVisibility(View.VISIBLE);
           // Either sensor may not be set up yet. The accelerometer is registered only after
           // ScrollCounter finishes, and the light sensor only when the device has a flash.
           if(null!=mSensorManager){
             mSensorManager.unregisterListener(this);
           }
           if(null!=sensorManager){
             sensorManager.unregisterListener(lightListener);
           }
           
            TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
            TextView cardInfoMsg2 = (TextView) findViewById(R.id.card_info_message2);
            cardInfoMsg.setVisibility(View.INVISIBLE);
            cardInfoMsg2.setVisibility(View.INVISIBLE);
            // Without autofocus the auto/manual toggle is hidden, so its coach-mark hint and arrow
            // are hidden too.
            if (!Util.checkIfDeviceHasAutoFocus(this)) {
                TextView autoManualText = (TextView) findViewById(R.id.auto_manual_text);
                ImageView autoManualArrow = (ImageView) findViewById(R.id.auto_manual_arow);
                autoManualText.setVisibility(View.GONE);
                autoManualArrow.setVisibility(View.GONE);
                Button coachAutoManual = (Button) findViewById(R.id.coach_auto_manual_btn);
                coachAutoManual.setVisibility(View.GONE);          
            }
            Button coachFlash = (Button) findViewById(R.id.coachmark_scan_flash_button);
            // The overlay is built from hasFlash, which is why this runs from the hasFlash
            // callback and not from onFlintCreate.
            if(!hasFlash){
                TextView coachMarkFlashText = (TextView) findViewById(R.id.coach_mark_flash_text);
                ImageView flashArrow = (ImageView)findViewById(R.id.flash_light_arow);
                coachMarkFlashText.setVisibility(View.INVISIBLE);
                coachFlash.setVisibility(View.INVISIBLE);
                flashArrow.setVisibility(View.INVISIBLE);
            }else{
                coachFlash.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("NewApi")
    private void hideStatusBar() {
        // Before API 16 only the window fullscreen flag is available; newer versions use system UI
        // visibility flags.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            decorView
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // Reapplies the same flags whenever system UI visibility changes, so the status bar is
            // hidden again after the system reveals it.
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            decorView
                                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    });

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    private SensorEventListener lightListener;
    private SensorManager sensorManager;
    private Sensor lightSensor;

    // Read luminosity sensor for flash
    private void setLuminostySensor() {

        // Only called when the device has a flash. The listener switches the torch on
        // automatically in low light.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_LIGHT);
        lightListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                // For a light sensor, values[0] is the ambient light in lux. A reading below 10
                // with the torch off and the camera open toggles the torch on, just like a tap on
                // the flash button.
                float lightData = event.values[0];
                if (lightData < 10 && !isFlashLightOn
                        && camerasurface.camera != null) {
                    // A null view is fine because the flash handler does not read its argument.
                    scanFlashButtonClickHandler(null);
                }
                FlintLog.d("Scan", "light quantity:::" + lightData);

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(lightListener,
                lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    public void onBackPressed() {
        // Passes a null view, so the back key also deletes the stored image and sets RESULT_OK
        // before navigating.
        scanBackButtonClickHandler(null);
    }

    private void setFlashLightButton() {
        Button flashLightButton = (Button) findViewById(R.id.scan_flash_button);
        flashLightButton.setVisibility(View.VISIBLE);
        flashLightButton.setBackgroundResource(R.xml.scan_flash_button_with_padding);
        // Without a flash the button stays visible but disabled.
        if (!hasFlash) {
            flashLightButton.setEnabled(false);
        } else {
            flashLightButton.setEnabled(true);
            flashLightButton.setClickable(true);
        }
    }

    private void setCardDetailButton() {
        getBundleValues();
        ImageButton cardDetailsButton = (ImageButton) findViewById(R.id.card_detail_button);
        // Coming from settings there is no payment flow to jump into, so the card-detail shortcut
        // is removed.
        if ((null != from) && from.equals("settings")) {
            cardDetailsButton.setVisibility(View.GONE);
        } else {
            cardDetailsButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Applies the UI and timing for the current mode. In manual mode, take_picture is clickable
     * and the timings are fixed at 2 s, 1 and 0.3. In automatic mode it starts focusing and
     * restarts ScrollCounter. For example, a startUpDelay of 3 gives a 3000 ms countdown with 10
     * ms ticks, and when it finishes the accelerometer is registered.
     */
    private void setViewAccordingToScanMode() {

        RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);
        Button autoManual = (Button) findViewById(R.id.scan_auto_btn);
        TextView cardInfomsg2 = (TextView) findViewById(R.id.card_info_message2);
        cardInfomsg2.setVisibility(View.VISIBLE);
        if (selectedScanMode.equals(getResources().getString(
                R.string.manual))) {
            autoManual.setText(getResources().getString(
                    R.string.auto_scan_off_text));
            cardInfomsg2.setText(R.string.tap_anywhere_text);
            // The auto/manual toggle is offered only when the device can autofocus, since
            // automatic mode depends on onAutoFocus.
            if(Util.checkIfDeviceHasAutoFocus(this)){
                autoManual.setVisibility(View.VISIBLE);
            }else{
                autoManual.setVisibility(View.GONE);
            }
            scanButton.setClickable(true);
            startUpDelay = 2;
            stillnessDuration = 1;
            vibrationTolerance = 0.3;
        } else {
            scanButton.setClickable(false);
            autoManual.setText(getResources().getString(
                    R.string.auto_scan_on_text));
            cardInfomsg2.setText(R.string.hold_steady_scan_text);
            // A focus failure is only logged, so the screen still opens.
            try {
                camerasurface.startFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The previous counter is cancelled so that toggling modes does not leave two
            // countdowns running that would each register the accelerometer.
            if (scrollCounter != null) {
                scrollCounter.cancel();
            }
            scrollCounter = new ScrollCounter(startUpDelay * 1000, 10);
            scrollCounter.start();
        }
    }

    private void setSensorParameters() {

        // Called when the startup countdown finishes or when the coach mark is dismissed, and only
        // in automatic mode.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if(checkLinearAccerationSupported()){
            mAccelerometer = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }else{
            mAccelerometer = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // The registered sensor is TYPE_ACCELEROMETER, so readings arrive in the accelerometer
        // branch of onSensorChanged.
        mSensorManager.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);

        // Stillness is measured from the moment of registration, so the device must be still for
        // the thresholds counted from now.
        lastShakeTime = System.currentTimeMillis();

    }

    private boolean checkLinearAccerationSupported() {

        boolean hasLinearAcceleration = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_GYROSCOPE);
        return hasLinearAcceleration;
    }

    private void setCameraParameters() {

        // The surface is added to this holder; its size is the camera_preview view used as the
        // reference rectangle in calculateRelativeRect.
        cameraholder = (FrameLayout) this.findViewById(R.id.camera_preview);

        setupPictureMode();
    }

    private void getBundleValues() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, from stays null. Every from check guards against null first.
        if (bundle != null) {
            from = bundle.getString("from");

        }

    }

    /**
     * Confirms the scan. From settings it only finishes. Otherwise it needs the network, sends the
     * analytics event, resets the status flags, starts uploading croppedBitmap and opens the card
     * screen with from=scan and scan=true.
     */
    private void useButtonClikHandler() {

        if ((null != from) && (from.equalsIgnoreCase("settings"))) {
            finish();
        } else {
            if (!Util.isNetworkAvailable(getApplicationContext())) {
                showCancelAlerts(
                        getResources().getString(
                                R.string.check_network_connectivity_title),
                        getResources().getString(
                                R.string.check_network_connectivity_msg), 1,
                        1,
                        getResources()
                                .getString(R.string.cancel_transaction_btn),
                        this);
            } else {
                FlintLog.d("flintStaging30", "use button clicked");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPaymentModeType", false);
                String isAutoScanOn;
                
                // Analytics reports manual mode as "Off" and any other mode as "On".
                if (selectedScanMode.equals(getResources().getString(
                        R.string.manual))){
                    isAutoScanOn = "Off";
                    
                }else{
                    isAutoScanOn = "On";
                }
                
                AndroidMixpanel.getInstance().triggerEventCardScanned( isFlashEnabled, isRescanClicked, isAutoScanOn, "Card", "Scan");
                if( fm.getPartnerName()!=null && fm.getPartnerName().equalsIgnoreCase(getResources().getString(R.string.partner_name_doforms))){
                    AndroidMixpanel.getInstance().setThirdpartyAppData(getResources().getString(R.string.partner_name_doforms));
                }
                
                // Cancels an earlier upload or status task that is still running, so its listener
                // cannot overwrite the flags reset just below.
                if ((null != currentRunningTask)
                        && currentRunningTask.getStatus() == AsyncTask.Status.RUNNING) {
                    currentRunningTask.cancel(true);
                }
                ChargeTransaction chargeTransaction = new ChargeTransaction();
                chargeTransaction = chargeTransaction
                        .getObject(getApplicationContext());

                // All six status flags are cleared before the new upload, so a previous scan's
                // outcome cannot be read as this one's.
                FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
                        getApplicationContext());
                flintPreferenceManager.setConnectionErrorStatus(false);
                flintPreferenceManager.setcreditCardDataUploadStatus(false);
                flintPreferenceManager
                        .setCreditCardDataOnProcessStatus(false);
                flintPreferenceManager
                        .setCreditCardDataProcessCompleteStatus(false);
                flintPreferenceManager
                        .setCreditCardDataProcessErrorStatus(false);
                flintPreferenceManager.setCreditCardDataRecievedStatus(false);

                // A card number from an earlier scan is blanked and saved before the new result
                // arrives.
                if (null != chargeTransaction
                        && null != chargeTransaction.getCardNumber()) {
                    chargeTransaction.setCardNumber("");
                    chargeTransaction.saveObject(chargeTransaction,
                            getApplicationContext());
                }

                // The on-process flag is raised before the task starts, so it is already true when
                // the next screen opens.
                flintPreferenceManager.setCreditCardDataOnProcessStatus(true);
                FlintApiService flintApiService = new FlintApiService(this,
                        9, flintApiServiceListner);
                // Uploads the crop from the most recent capture; the bitmap is the same object
                // that is shown in previewImageView.
                flintApiService.execute(croppedBitmap);
                NavigationManager nm = new NavigationManager(this);
                bundle.putString("from", "scan");
                bundle.putBoolean("scan", true);
                AndroidMixpanel.getInstance().setPreviousScreenName(
                        getResources().getString(R.string.mixpanel_cardscan_screen));
                nm.forwardNavigation(
                        bundle,
                        com.solnefen.util.NavigationManager.Navigation.CREDIT_CARD,
                        true);
                finish();
            }
        }
    }

    /**
     * Disables the controls while a manual capture is in progress; onPreviewFrame re-enables them
     * after processing the frame.
     */
    private void scanButtonClickHandler() {
        setAllButtonStatus(false);
        camerasurface.manualScanCaptureImage();

    }

    /**
     * Enables or disables the back, flash and card-detail controls together. take_picture is
     * clickable only in manual mode, and the flash button is enabled only when the device has a
     * flash and isEnabled is true.
     */
    private void setAllButtonStatus(boolean isEnabled) {
        ImageButton leftButton = (ImageButton) findViewById(R.id.scan_back_button);
        Button flashButton = (Button) findViewById(R.id.scan_flash_button);
        ImageButton cardDetailButton = (ImageButton) findViewById(R.id.card_detail_button);
        RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);
        leftButton.setEnabled(isEnabled);
        flashButton.setEnabled(isEnabled);
        cardDetailButton.setEnabled(isEnabled);
        

        if (selectedScanMode.equals(getResources().getString(
                R.string.manual))) {
            scanButton.setClickable(isEnabled);
        } else {
            scanButton.setClickable(false);
        }

        if (hasFlash && isEnabled) {
            flashButton.setEnabled(true);
        } else {
            flashButton.setEnabled(false);
        }
    }

    /**
     * Leaves the scan for manual card entry. If the type limit is not exceeded, it goes forward to
     * the card screen as a payment-mode entry. Otherwise it goes back to payment mode, carrying
     * the amount, numeric amount and tax strings from the saved transaction.
     */
    private void cardDetailButtonClickHandler() {
        Bundle bundle = new Bundle();
        if (!new FlintPreferenceManager(getApplicationContext())
                .isTypeLimitExceed()) {
            bundle.putBoolean("isPaymentModeType", true);
            NavigationManager nm = new NavigationManager(this);
            bundle.putString("from", "scan");
            AndroidMixpanel.getInstance().setPreviousScreenName(
                    getResources().getString(R.string.mixpanel_cardscan_screen));
            nm.forwardNavigation(
                    bundle,
                    com.solnefen.util.NavigationManager.Navigation.CREDIT_CARD,
                    false);
            finish();
        } else {
            NavigationManager nm = new NavigationManager(this);
            ChargeTransaction ts = new ChargeTransaction();
            ts = ts.getObject(getApplicationContext());
            String amount = ts.getAmount();
            String amountDoubleValue = ts.getAmountDoubleValue();
            String taxAmount = ts.getTotalTaxAmount();
            bundle.putString("currency", amount);
            bundle.putString("currencyDoubleValue", amountDoubleValue);
            bundle.putString("taxAmount", taxAmount);
            nm.backwardNavigation(bundle, Navigation.PAYMENT_MODE, false);
            finish();
        }
    }

    /**
     * Toggles the torch and the selected state of the flash button. Turning the torch off also
     * unregisters the light listener and nulls sensorManager. Because onResume, resetViews and the
     * coach-mark dismissal all check for null, automatic lighting stays off for the rest of this
     * screen.
     */
    public void scanFlashButtonClickHandler(View view) {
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
     * Dismisses the first-run overlay, records that it was shown, restores the buttons and hints,
     * and resumes the sensors that setCoachMark paused.
     */
    public void scanCoachMarkClickListner(View view){
       ((RelativeLayout) findViewById(R.id.coach_mark_layout)).setVisibility(View.GONE);
       ImageButton scanBackBtn = (ImageButton) findViewById(R.id.scan_back_button);
       Button scanFlashBtn = (Button) findViewById(R.id.scan_flash_button);
       scanBackBtn.setVisibility(View.VISIBLE);
       scanFlashBtn.setVisibility(View.VISIBLE);
       fm.setScanCoachMarkShownStatus(true);
       if(selectedScanMode.equals(getResources().getString(R.string.automatic))){
           
           // A null manager means ScrollCounter finished while the coach mark was showing and
           // therefore skipped setSensorParameters, so the setup happens here instead.
           if (mSensorManager == null) {
               setSensorParameters();
           } else if (mSensorManager != null && mAccelerometer != null) {
               mSensorManager.registerListener(this, mAccelerometer,
                       SensorManager.SENSOR_DELAY_NORMAL);
           }
       }
       if(null!=sensorManager){
         sensorManager.registerListener(lightListener, lightSensor,
                 SensorManager.SENSOR_DELAY_NORMAL);
       }
       TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
       TextView cardInfoMsg2 = (TextView) findViewById(R.id.card_info_message2);
       cardInfoMsg.setVisibility(View.VISIBLE);
       cardInfoMsg2.setVisibility(View.VISIBLE);
    }

    private void setupPictureMode() {
        // The surface gets the scan mode and this activity as its callback before any frames or
        // focus events are delivered.
        camerasurface = new CameraSurface(this);
        cameraholder.addView(camerasurface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        camerasurface.setSelectedScanMode(selectedScanMode);
        camerasurface.setCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only re-registers listeners that already exist; the first registration happens
        // elsewhere.
        if (mSensorManager != null && mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (sensorManager != null) {
            sensorManager.registerListener(lightListener, lightSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    /**
     * Pausing stops both sensors, finishes the activity, releases the camera through
     * camerasurface.onDestroy and cancels the timeout. Leaving the screen in any way ends the
     * scan.
     */
    @Override
    protected void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }
        finish();
        camerasurface.onDestroy();
        if (null!=timeoutTimer) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onPause();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Detects stillness for automatic capture. Readings are compared only after a minimum time
     * since the last movement. The first accepted reading becomes the baseline. A later reading
     * whose change on every axis is below NOISE, once enough time has passed, starts the capture;
     * any larger change restarts the timing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        FlintLog.d("In sensor changed:::::::::::::");
        // This branch compares the raw axis values against the thresholds rather than changes from
        // the baseline. It uses a 400 ms gate and needs more than 3000 ms of stillness.
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            NOISE = (float) vibrationTolerance;
            if (lastShakeTime != 0) {
                FlintLog.d("In lastShakeTime:::::::::::::");
                long curTime = System.currentTimeMillis();
                if ((curTime - lastShakeTime) >= 400) {
                    FlintLog.d("In diff:::::::::::::");
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    if (!mInitialized) {
                        mLastX = x;
                        mLastY = y;
                        mLastZ = z;
                        mInitialized = true;
                    } else {
                        FlintLog.d("In mInitialized:::::::::::::");
                        
                        long curTime1 = System.currentTimeMillis();
                        long diff = (curTime1 - lastShakeTime);
                        // Any axis reaching MAX_NOISE (0.32) marks strong shaking, independent of
                        // the NOISE check below.
                        if(x < MAX_NOISE && y < MAX_NOISE && z < MAX_NOISE){
                          isCameraHighlyShaking = false;
                        }else{
                          isCameraHighlyShaking = true;
                        }

                        if ((x < NOISE && y < NOISE && z < NOISE)) {
                            isCameraShaking = false;
                            if ((diff) > 3000 && !isCameraStarted) {
                                try {
                                    camerasurface
                                            .setSelectedScanMode(selectedScanMode);
                                    camerasurface.startTakePicture();
                                } catch (Exception e) {
                                    Toast.makeText(this, "Please try again",
                                            Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                    // Returning before isCameraStarted is set lets the next still
                                    // reading try the capture again.
                                    return;
                                }
                                isCameraStarted = true;
                                FlintLog.d("Phone Steady");
                                mInitialized = false;
                            }
                        
                        } else {
                            lastShakeTime = System.currentTimeMillis();
                            FlintLog.e("Phone Not Steady");
                            mLastX = x;
                            mLastY = y;
                            mLastZ = z;
                            isCameraShaking = true;
                        }
                    }
                }
            } else {
                lastShakeTime = System.currentTimeMillis();
            }

        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The tolerance is copied on every event, so a change made in manual mode takes effect
            // at the next reading.
            NOISE = (float) vibrationTolerance;
            if (lastShakeTime != 0 ) {
                FlintLog.d("In lastShakeTime:::::::::::::");
                long curTime = System.currentTimeMillis();
                long diff;
                int oisStillnessThreshhold;
                int normalStillnessThreshhold;
                // With OIS, readings are accepted 200 ms after the last movement and no extra
                // stillness time is needed. Without OIS, the gate is 600 ms and more than 800 ms
                // must pass.
                if (hasOisSupport) {
                            oisStillnessThreshhold = 200;
                            normalStillnessThreshhold = 0;
                } else {
                            oisStillnessThreshhold = 600;
                            normalStillnessThreshhold = 800;
                }

                // Example without OIS and NOISE 0.3: movement at t=0 stamps lastShakeTime. A
                // reading at t=700 passes the 600 ms gate and, if no baseline exists, becomes it.
                // A reading at t=900 that changed by 0.05 per axis is still, and 900 > 800, so the
                // capture starts.
                if ((curTime - lastShakeTime) >= oisStillnessThreshhold) {
                    FlintLog.d("In diff:::::::::::::");
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    if (!mInitialized) {
                        mLastX = x;
                        mLastY = y;
                        mLastZ = z;
                        mInitialized = true;
                    } else {
                        FlintLog.d("In mInitialized:::::::::::::");
                        // Absolute change per axis since the baseline. The baseline is moved only
                        // when movement is detected, so slow drift adds up until it exceeds NOISE.
                        float deltaX = Math.abs(mLastX - x);
                        float deltaY = Math.abs(mLastY - y);
                        float deltaZ = Math.abs(mLastZ - z);
                        long curTime1 = System.currentTimeMillis();
                        diff =  (curTime1 - lastShakeTime);  
                        if(deltaX < MAX_NOISE && deltaY < MAX_NOISE && deltaZ < MAX_NOISE){
                          isCameraHighlyShaking = false;
                        }else{
                          isCameraHighlyShaking = true;
                        }

                        if ((deltaX < NOISE && deltaY < NOISE && deltaZ < NOISE)) {
                            isCameraShaking = false;
                            // isCameraStarted blocks repeat captures until rescan or a failed
                            // focus clears it.
                            if((diff) > normalStillnessThreshhold && !isCameraStarted)  {

                                try {
                                    camerasurface
                                            .setSelectedScanMode(selectedScanMode);
                                    camerasurface.startTakePicture();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On failure isCameraStarted stays false, so the next still
                                    // reading retries the capture.
                                    return;
                                }
                                isCameraStarted = true;
                                FlintLog.d("Phone Steady");
                                // Dropping the baseline makes the next accepted reading start a
                                // fresh comparison.
                                mInitialized = false;
                            }
                            FlintLog.d("deltaX: " + deltaX + " deltaY: "
                                    + deltaY + " deltaZ: " + deltaZ);

                        } else {
                            // Movement restarts the stillness timing and takes the current reading
                            // as the new baseline.
                            lastShakeTime = System.currentTimeMillis();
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
            } else {
                // The first event after lastShakeTime is zero only starts the clock.
                lastShakeTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Cached from the first preview frame. Once it is non-null, the layout measurement in
     * onPreviewFrame does not run again.
     */
    Camera.Parameters parameters = null;

    /**
     * Runs for every preview frame. It measures the layout once, and after a capture request it
     * processes exactly one frame into the cropped card image.
     */
    @Override
    public void onPreviewFrame(byte[] previewData, Camera camera) {
        // Measurement runs only when creation did not restore cached sizes.
        if (!isDynamicUISet && parameters == null) {
            parameters = camera.getParameters();
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            setRightAndLeftViewParams(display);
            setUpCameraLayoutProportion(display, previewData);
        }

        // The preview frame itself is what gets cropped; the JPEG delivered to onJpegPictureTaken
        // is not used.
        if (isStartedTakingPicture) {

            if (isFlashLightOn) {
                isFlashEnabled = "Yes";
            } else {
                isFlashEnabled = "No";
            }
            Log.i("LogFlag", "isStartedTakingPicture=" +isStartedTakingPicture);
            // Both sensors stop before processing, so no second capture starts and the torch is
            // not toggled by the light listener.
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            if (sensorManager != null) {
                sensorManager.unregisterListener(lightListener);
            }
            // The frame is converted to JPEG so that BitmapFactory can decode it into a Bitmap.
            byte[] bytes = decodeImageBytes(previewData, camera);
            try {
                // The card frame is read from previewImageView's bounds. The previous crop is then
                // released before the new one replaces it.
                Rect fullSpectrumRect = getSpectrumRect();
                recycleImageView();
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap fullBitmap;

                if(bytes != null){
                    fullBitmap = BitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length, options);
                    // The camera_preview bounds are the reference rectangle and the card frame is
                    // the part to extract; calculateRelativeRect scales it to bitmap pixels.
                    Rect relativeRect = calculateRelativeRect(
                            getViewRect(findViewById(R.id.camera_preview)),
                            fullSpectrumRect, fullBitmap);
                    cropImageAndRecycleOrigunal(fullBitmap, relativeRect);
                    setImageView();
                    writeDataToFile(bytes);
                }
                
                // Timer tasks run on the timer's own thread, so the back handler is posted to the
                // UI thread. It first fires after 30 s and then repeats every 30 s until
                // cancelled.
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
                // Re-enables the controls that scanButtonClickHandler disabled.
                setAllButtonStatus(true);
                setViewAfterScanning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared even after an exception, so each capture request processes one
            // frame at most.
            isStartedTakingPicture = false;
        }

    }

    /**
     * Makes the holder as wide as the display, with a height scaled to the preview's aspect ratio,
     * and caches both values. For example, a 1080 px wide display and a 1280x720 preview give a
     * height of 1080*720/1280 = 607 after integer division.
     */
    private void setUpCameraLayoutProportion(Display display, byte[] previewData) {
        Camera.Size size            =   parameters.getPreviewSize();
        View holderview = findViewById(R.id.holderParent);
        // The YuvImage here only supplies the preview width and height for the ratio.
        YuvImage yuv                =   new YuvImage(previewData, parameters.getPreviewFormat(), size.width, size.height, null);
        ViewGroup.LayoutParams holderViewParam = holderview.getLayoutParams();
        holderViewParam.width = display.getWidth();
        holderViewParam.height = display.getWidth() * yuv.getHeight() / yuv.getWidth();
        writeSPIntValue("holderViewParam.height", holderViewParam.height);
        writeSPIntValue("holderViewParam.width", holderViewParam.width);
        holderview.setLayoutParams(holderViewParam);
    }

    private void setRightAndLeftViewParams(Display display) {
        // Each side bar is one twelfth of the display width, for example 1080/12 = 90 px; the
        // value is cached for later launches.
        int balanceWidth = display.getWidth() / 12;
        View rightBar = findViewById(R.id.rightBar);
        View leftBar = findViewById(R.id.leftBar);
        ViewGroup.LayoutParams rightBarParams = rightBar.getLayoutParams();
        ViewGroup.LayoutParams leftBarParams = leftBar.getLayoutParams();
        rightBarParams.width = balanceWidth;
        leftBarParams.width = balanceWidth;
        writeSPIntValue("marginwidth", balanceWidth);
        rightBar.setLayoutParams(rightBarParams);
        leftBar.setLayoutParams(leftBarParams);
    }
    
    /**
     * The preferences file is named from getClass().toString(), e.g. "class
     * com.solnefen.settings.scan.NewCardScan", so getSPIntValue must build the same name. commit()
     * writes synchronously.
     */
    private void writeSPIntValue(String tagValue, Integer value) {
        // Every value is written as soon as it is measured, so onFlintCreate can find all three
        // keys the next time.
        SharedPreferences preff;
        preff = getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preff.edit();
        editor.putInt(tagValue, value);
        editor.commit();
  }
   
    /**
     * Returns -1 for a key that was never written, which onFlintCreate treats as not measured yet.
     */
    private int getSPIntValue(String tagValue){
        SharedPreferences preff;
        preff = getSharedPreferences(getClass().toString(), Context.MODE_PRIVATE);
        return preff.getInt(tagValue, -1);
    }

    @Override
    public void onShutter() {
        
    }

    @Override
    public void onRawPictureTaken(byte[] data, Camera camera) {
        
    }

    /**
     * A null view (back key, timeout, automatic torch path) deletes the stored card image and sets
     * RESULT_OK; a real view skips both. Navigation depends on where the screen came from: from
     * settings it finishes with a transition, with the customer intro status set it just finishes,
     * and otherwise it returns to the amount screen and deletes the saved transaction.
     */
    public void scanBackButtonClickHandler(View view) {

        if (null == view) {
            DBAdapter db = DBAdapter.getInstance();
            try {
                db.deleteImage(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK);
        }

        if ((null != from) && (from.equalsIgnoreCase("settings"))) {
            finish();
            overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
        } else if (new FlintPreferenceManager(this).getCustomerIntroScreenStatus()){
          finish();
        }else {
            NavigationManager nm = new NavigationManager(this);
            nm.backwardNavigation(null, Navigation.AMOUNT, true);
            ChargeTransaction transaction = new ChargeTransaction();
            transaction.deleteObject(getApplicationContext());
            finish();
        }
        // Cancelling the timer here also stops its repeating runs when the handler was reached
        // through a path other than a button click.
        if (null!=timeoutTimer) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onJpegPictureTaken(byte[] data, Camera camera) {
        

        // The JPEG data is ignored; the flag makes the next preview frame the captured image.
        isStartedTakingPicture = true;
    }

    /**
     * Switches to the confirm state. Sensors stop, the torch goes off and the preview stops. Use
     * and rescan appear while flash, card detail and the mode toggle are hidden, and the text,
     * colours and border change to the confirm style.
     */
    private void setViewAfterScanning() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }

        camerasurface.offFlashLight();
        camerasurface.stopPreview();
        // Recorded so that resetViews restarts the preview.
        isStoppedPReview = true;

        Button useButton = (Button) findViewById(R.id.use_button);
        useButton.setVisibility(View.VISIBLE);

        Button flashLightButton = (Button) findViewById(R.id.scan_flash_button);
        // The torch was just switched off, so the flag is reset to match and the next toggle turns
        // it on.
        isFlashLightOn = false;
        flashLightButton.setClickable(false);

        flashLightButton.setVisibility(View.INVISIBLE);
        flashLightButton.setSelected(false);

        Button rescanButton = (Button) findViewById(R.id.rescan_button);
        rescanButton.setVisibility(View.VISIBLE);

        ImageButton settingssButton = (ImageButton) findViewById(R.id.card_detail_button);
        settingssButton.setVisibility(View.GONE);

        RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.take_picture);

        Button autoManual = (Button) findViewById(R.id.scan_auto_btn);
        autoManual.setVisibility(View.GONE);
        
        scanButton.setClickable(false);

        ProgressBar spinner = (ProgressBar) findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);
        TextView cardInfoMsg = (TextView) findViewById(R.id.card_info_message);
        cardInfoMsg.setText(R.string.confirm_card_no_message);
        setLayoutColor(getResources().getColor(R.color.scan_background));
        setCameraMarginColor(getResources().getColor(R.color.camera_border_grey_color));

        TextView cardInfomsg2 = (TextView) findViewById(R.id.card_info_message2);
        cardInfomsg2.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to the scanning state after a rescan or a failed focus. It restarts the preview if
     * stopped, restores the scanning buttons and texts, and re-arms automatic capture.
     */
    private void resetViews() {

        isRescanClicked = "Yes";
        if (isStoppedPReview) {
            isStoppedPReview = false;
            camerasurface.startPreview();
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

        Button autoManual = (Button) findViewById(R.id.scan_auto_btn);
        if(Util.checkIfDeviceHasAutoFocus(this)){
            autoManual.setVisibility(View.VISIBLE);
        }else{
            autoManual.setVisibility(View.GONE);
        }

        if (selectedScanMode
                .equalsIgnoreCase(getString(R.string.manual))) {
            scanButton.setClickable(true);
        } else {
            scanButton.setClickable(false);
            
            // Unregistering first keeps the listener from being registered twice. Clearing
            // isCameraStarted and stamping lastShakeTime makes a new capture possible after a
            // fresh stillness period.
            if (mSensorManager != null && mAccelerometer != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager.registerListener(this, mAccelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL);
                isCameraStarted = false;
                lastShakeTime = System.currentTimeMillis();
            }
            
        }

        // sensorManager is null after the torch was turned off by hand, which keeps automatic
        // lighting off.
        if(null!=sensorManager){
          sensorManager.registerListener(lightListener, lightSensor,
                  SensorManager.SENSOR_DELAY_NORMAL);
        }
        setCardDetailButton();

        ImageView imageView = (ImageView) findViewById(R.id.previewImageView);
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        }

        setLayoutColor(getResources().getColor(R.color.scan_tranceparent));
        setCameraMarginColor(getResources().getColor(R.color.camera_border_blue_color));

        TextView cardInfomsg2 = (TextView) findViewById(R.id.card_info_message2);
        cardInfomsg2.setVisibility(View.VISIBLE);
    }

    /**
     * Crops the card area out of the full frame and frees the full frame. For example, a rectangle
     * of left 106, top 60, right 1173, bottom 660 gives a 1067x600 crop. A rectangle reaching past
     * the bitmap makes createBitmap throw, which onPreviewFrame catches.
     */
    private void cropImageAndRecycleOrigunal(Bitmap fullBitmap, Rect relativeRect) {

        croppedBitmap = Bitmap.createBitmap(fullBitmap, relativeRect.left,
                relativeRect.top, relativeRect.right - relativeRect.left,
                relativeRect.bottom - relativeRect.top);

        // Only the crop is kept; the full frame is freed right away.
        fullBitmap.recycle();
    }

    private void setImageView() {
        ImageView imageView = (ImageView) findViewById(R.id.previewImageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(croppedBitmap);
    }

    private void recycleImageView() {
        ImageView imageView = (ImageView) findViewById(R.id.previewImageView);
        // The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
        imageView.setImageBitmap(null);
        if (null != croppedBitmap) {
            croppedBitmap.recycle();
        }

    }

    /**
     * Saves croppedBitmap as a PNG at quality 100 through DBAdapter, replacing the stored image,
     * and updates the saved transaction. Any exception is logged and not rethrown.
     */
    private void writeDataToFile(byte[] jdata) throws IOException {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            DBAdapter db = DBAdapter.getInstance();
            // The old image is deleted before updateImage stores the new bytes.
            db.deleteImage(this);
            db.updateImage(this, byteArray);
            ChargeTransaction ct = new ChargeTransaction();
            ct = ct.getObject(getApplicationContext());
            ct.setCardScannedPath("");
            ct.saveObject(ct, getApplicationContext());
        } catch (Exception e) {
            
            FlintLog.e("CardScan", e.getMessage());
            e.printStackTrace();
        }

    }

    // Maps the card area from view coordinates to bitmap coordinates
    private Rect calculateRelativeRect(Rect screenRect, Rect cardRect,
            Bitmap fullBitmap) {

        // Scales the card rectangle from view units to bitmap pixels, using the screen rectangle's
        // right and bottom as its full width and height. It multiplies before dividing to keep
        // integer precision. For example, a screen right of 1080, a card left of 90 and a bitmap
        // 1280 wide give 90*1280/1080 = 106.
        Rect fullImageRect = new Rect(0, 0, fullBitmap.getWidth(),
                fullBitmap.getHeight());
        Rect relativeRect = new Rect();
        relativeRect.left = cardRect.left * fullImageRect.right
                / screenRect.right;
        relativeRect.right = cardRect.right * fullImageRect.right
                / screenRect.right;
        relativeRect.top = cardRect.top * fullImageRect.bottom
                / screenRect.bottom;
        relativeRect.bottom = cardRect.bottom * fullImageRect.bottom
                / screenRect.bottom;

        return relativeRect;
    }

    /**
     * Encodes the whole NV21 preview frame as a JPEG at quality 80, using the preview size from
     * the current camera parameters.
     */
    @SuppressLint("NewApi")
    private byte[] decodeImageBytes(byte[] bytes, Camera camera) {
        android.hardware.Camera.Size previewSize = camera.getParameters()
                .getPreviewSize();
        YuvImage yuvimage = new YuvImage(bytes, ImageFormat.NV21,
                previewSize.width, previewSize.height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width,
                previewSize.height), 80, baos);
        byte[] jdata = baos.toByteArray();
        return jdata;
    }

    @Override
    public String onGetVideoFilename() {
        return null;
    }

    protected void onDestroy() {
        // Cancelling the counter stops onFinish from registering sensors after the activity is
        // gone.
        if (scrollCounter != null) {
            scrollCounter.cancel();
            scrollCounter = null;
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    /**
     * Takes previewImageView's bounds in its parent's coordinates as the card frame that is
     * cropped from the captured image.
     */
    private Rect getSpectrumRect() {
        Rect spectrumRectangle = new Rect();

        spectrumRectangle.left = getViewRect(findViewById(R.id.previewImageView)).left;
        spectrumRectangle.top = getViewRect(findViewById(R.id.previewImageView)).top;
        spectrumRectangle.right = getViewRect(findViewById(R.id.previewImageView)).right;
        spectrumRectangle.bottom = getViewRect(findViewById(R.id.previewImageView)).bottom;

        return spectrumRectangle;
    }

    /**
     * The bounds are relative to the view's parent, not to the screen.
     */
    private Rect getViewRect(View view) {
        Rect rect = new Rect();
        rect.left = view.getLeft();
        rect.top = view.getTop();
        rect.bottom = view.getBottom();
        rect.right = view.getRight();
        return rect;
    }

    /**
     * Success in automatic mode means the card is in focus. It shows the spinner and the
     * hold-steady text, turns the border green and enables the controls while onSensorChanged
     * waits for stillness. Any other result, including every result in manual mode, re-arms
     * automatic capture and resets the views.
     */
    @Override
    public void onAutoFocus(boolean success) {
        TextView cardInfomsg2 = (TextView) findViewById(R.id.card_info_message2);
        if (success
                && selectedScanMode.equals(getResources().getString(
                        R.string.automatic))) {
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

    /**
     * Colours the four bars around the frame. After a capture they use the scan background; on
     * rescan they become transparent.
     */
    private void setLayoutColor(final int color) {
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
     * Colours the border around the card frame: grey after a capture, blue while scanning, green
     * once focused.
     */
    private void setCameraMarginColor(final int color){
        LinearLayout topMargin = (LinearLayout) findViewById(R.id.topMargin);
        LinearLayout leftMargin = (LinearLayout) findViewById(R.id.leftMargin);
        LinearLayout rightMargin = (LinearLayout) findViewById(R.id.rightMargin);
        LinearLayout bottomMargin = (LinearLayout) findViewById(R.id.bottomMargin);
        topMargin.setBackgroundColor(color);
        leftMargin.setBackgroundColor(color);
        rightMargin.setBackgroundColor(color);
        bottomMargin.setBackgroundColor(color);
    }

    /**
     * Shown when the camera cannot be opened. The dialog cannot be cancelled, and OK follows the
     * same routes as the back handler but does not delete the image or the transaction.
     */
    @Override
    public void showCameraNotAvailableAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.camera_not_available_text)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if ((null != from)
                                        && (from.equalsIgnoreCase("settings"))) {
                                    finish();
                                    overridePendingTransition(
                                            R.anim.forwardchild,
                                            R.anim.forwardparent);
                                } else if (new FlintPreferenceManager(NewCardScan.this).getCustomerIntroScreenStatus()){
                                  finish();
                                }  else {
                                    NavigationManager nm = new NavigationManager(
                                            NewCardScan.this);
                                    nm.backwardNavigation(null,
                                            Navigation.AMOUNT, true);
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.app_name);
        alert.show();

    }

    private void setMaskLayoutVisibility(int visibility) {
        LinearLayout maskLayout = (LinearLayout) findViewById(R.id.mask_layout);
        maskLayout.setVisibility(visibility);
    }

    /**
     * Switches the scan mode, saves it in preferences and tells the camera surface. Switching to
     * automatic starts focusing and the startup countdown. Switching to manual stops the
     * accelerometer and drops a pending capture so no queued frame gets processed.
     */
    public void scanAutoManualButtonClickHanlder(View view) {
        
        String isAutoScanOn;
        
        if (!selectedScanMode
                .equalsIgnoreCase(getString(R.string.automatic))) {
            fm.setSelectedScanMode(getString(R.string.automatic));
            selectedScanMode = getString(R.string.automatic);
            isAutoScanOn = "On";
            camerasurface.setSelectedScanMode(selectedScanMode);
            setViewAccordingToScanMode();
            recycleImageView();

        } else {
            fm.setSelectedScanMode(getString(R.string.manual));
            selectedScanMode = getString(R.string.manual);
            isAutoScanOn = "Off";
            camerasurface.setSelectedScanMode(selectedScanMode);
            setViewAccordingToScanMode();
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            isStartedTakingPicture = false;
            camerasurface.setSelectedScanMode(selectedScanMode);
            recycleImageView();
        }
        
        // Records the new mode as "On" or "Off" on the analytics profile.
        AndroidMixpanel.getInstance().setAutoScanProperty(isAutoScanOn);

    }

    @Override
    public void hasFlash(boolean hasFlash) {
        this.hasFlash = hasFlash;
        setFlashLightButton();
        if (hasFlash) {
            setLuminostySensor();
        }
        setCoachMark();
    }
    
    /**
     * A CountDownTimer used only as a startup delay; onTick does nothing. It shows the preview
     * image view when constructed, and when it finishes it makes the view transparent and, if the
     * coach mark was already dismissed, registers the accelerometer.
     */
    private class ScrollCounter extends CountDownTimer {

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
            // While the coach mark is still showing, registration is left to
            // scanCoachMarkClickListner.
            if (fm.isScanCoachMarkShown()) {
                setSensorParameters();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }
    
}
