/*
 * Drives card scanning under Robolectric's camera and sensor shadows: a one-espresso sale is taken
 * to the scan screen, preview frames and accelerometer events are fed in, and the tests check what
 * is captured, uploaded to StandInServer's store and shown afterwards. Two tests cover the scan
 * settings screens and the values they write through FlintPreferenceManager. Sale helpers come
 * from SaleTest by static import, and frame makes the shadow camera deliver a preview frame
 * wherever the scan screen must react to the camera.
 */
package com.solnefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.solnefen.payment.NewCreditCard;
import com.solnefen.payment.NewEditScannedCard;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.settings.scan.CameraSurface;
import com.solnefen.settings.scan.NewCardScan;
import com.solnefen.settings.scan.ScanMode;
import com.solnefen.settings.scan.ScanSettings;
import com.solnefen.standin.StandInServer;
import com.solnefen.standin.Store;
import com.solnefen.util.NavigationManager;
import com.solnefen.views.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solnefen.SaleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Scanning a card with the device's camera (Robolectric's ShadowCamera), and the scan settings. */
@Config(qualifiers = "w360dp-h800dp")
public class ScanTest extends AppTest {

	/** A phone whose camera focuses by itself: a sign-in chooses automatic scanning. */
	@Before
	public void phoneWithAutofocus() throws Exception {
		// Grants the camera permission as SaleTest does, then reports an autofocus camera before
		// any sign-in.
		fresh();
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
	}

	@Test
	public void aScannedCardIsUploadedAndWhenNotRecognisedTypedAndCharged() throws Exception {
		// The keys present before the test let this scan's upload be told apart afterwards.
		List<String> scansBefore = new ArrayList<>(StandInServer.store().scans.keySet());
		final Activity scan = scanScreen();
		// capture by the capture button: automatic scanning off
		tap(scan, R.id.scan_auto_btn);
		assertEquals(scan.getString(R.string.auto_scan_off_text), text(scan, R.id.scan_auto_btn));
		// A preview frame is delivered after the tap; the use button and confirmation message then
		// show.
		tap(scan, R.id.take_picture);
		frame(scan);
		assertTrue(scan.findViewById(R.id.use_button).isShown());
		assertEquals(scan.getString(R.string.confirm_card_no_message), text(scan, R.id.card_info_message));
		// The bitmap shown in the preview is kept to compare its size with the uploaded image.
		Bitmap crop = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.previewImageView)).getDrawable()).getBitmap();

		tap(scan, R.id.use_button);
		Activity card = next(scan);
		assertEquals(NewCreditCard.class, card.getClass());
		// The number field is hidden because the number is to come from the scan; only expiry,
		// security code and zip are typed: 1230, 123, then 94111.
		assertFalse(card.findViewById(R.id.credit_card_no_lay).isShown());
		keys(card, "1230123");
		card.findViewById(R.id.zip_code_editext).requestFocus();
		keys(card, "94111");
		tap(card, R.id.nextBtn);
		final Activity review = next(card);
		tap(review, R.id.nxt_btn);
		// The upload and the next screen come asynchronously, so the wait holds until an activity
		// has been started.
		waitFor(() -> Shadows.shadowOf(review).peekNextStartedActivity() != null);

		// the cropped card area reached the server
		Store.Scan uploaded = null;
		// Any scan whose key was not there before is taken as this test's upload.
		for (Store.Scan s : StandInServer.store().scans.values())
			if (!scansBefore.contains(s.key))
				uploaded = s;
		assertNotNull(uploaded);
		// Only width and height are compared, which shows the cropped card area and not the full
		// frame was sent.
		Bitmap image = BitmapFactory.decodeByteArray(uploaded.image, 0, uploaded.image.length);
		assertEquals(crop.getWidth(), image.getWidth());
		assertEquals(crop.getHeight(), image.getHeight());

		// the stand-in reads no number: scan again or type the card
		Activity verify = next(review);
		assertEquals(NewEditScannedCard.class, verify.getClass());
		assertTrue(verify.findViewById(R.id.card_scan_failedLay).isShown());
		assertFalse(verify.findViewById(R.id.relatveLayout).isShown());
		// The card option is found by its label text.
		tapLabel(verify, verify.getString(R.string.sale_type_card));
		Activity typed = next(verify);
		assertTrue(typed.findViewById(R.id.credit_card_no_lay).isShown());
		Activity sign = signature(typed);
		tap(sign, R.id.signature_done_btn);
		thankYou(next(sign), "$3.26");
		// The card typed after the failed scan is the one charged.
		assertEquals("1111", lastSale().cardLast4);
	}

	@Test
	public void inAutomaticModeAPhoneHeldStillCapturesByItself() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the scan screen opens so the screen can find it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Shadows.shadowOf(sensors).addSensor(accelerometer);
		Activity scan = scanScreen();
		// In automatic mode the capture button cannot be tapped.
		assertFalse(scan.findViewById(R.id.take_picture).isClickable());
		// A successful autofocus moves the screen to asking the user to hold the phone steady.
		Shadows.shadowOf(camera(scan)).invokeAutoFocusCallback(true, camera(scan));
		assertEquals(scan.getString(R.string.hold_steady_message), text(scan, R.id.card_info_message));
		// the start-up delay (2 s) arms the accelerometer
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The scan screen itself is the registered sensor listener.
		assertTrue(Shadows.shadowOf(sensors).hasListener((NewCardScan) scan));
		// Thread.sleep lets real time pass, which idleFor does not move.
		Thread.sleep(700);
		move(sensors, accelerometer, 0f);
		// a move beyond the vibration tolerance (0.3) takes no picture
		move(sensors, accelerometer, 0.5f);
		frame(scan);
		assertFalse(scan.findViewById(R.id.use_button).isShown());
		Thread.sleep(900);
		// 0.51 is 0.01 from the previous reading of 0.5, inside the 0.3 tolerance, and after a
		// further 900 ms of real time the next frame is captured.
		move(sensors, accelerometer, 0.51f);
		frame(scan);
		assertTrue(scan.findViewById(R.id.use_button).isShown());
	}

	@Test
	public void scanSettingsStoreTheChosenValues() throws Exception {
		ActivityController<ScanSettings> settings = scanSettings();
		ScanSettings screen = settings.get();
		// a sign-in starts at the middle values
		assertTrue(screen.findViewById(R.id.medium_btn).isSelected());
		assertTrue(screen.findViewById(R.id.stillness_1_5_btn).isSelected());
		assertTrue(screen.findViewById(R.id.vibration_tolerance_medium_btn).isSelected());
		tap(screen, R.id.slow_btn);
		tap(screen, R.id.stillness_2_0_btn);
		tap(screen, R.id.high_btn);
		FlintPreferenceManager fm = new FlintPreferenceManager(screen);
		// The choices are read back from preferences right after the taps, with no save step
		// between.
		assertEquals(4, fm.getStartUpDelay());
		assertEquals(0.9, fm.getStillnessDuration(), 0);
		assertEquals(0.35, fm.getVibrationTolerance(), 0);
		// A new instance from the same intent shows the stored choices, so they outlive the
		// screen.
		Activity again = start(screen.getIntent());
		assertTrue(again.findViewById(R.id.slow_btn).isSelected());
		assertFalse(again.findViewById(R.id.medium_btn).isSelected());
		assertTrue(again.findViewById(R.id.stillness_2_0_btn).isSelected());
		assertTrue(again.findViewById(R.id.high_btn).isSelected());
	}

	@Test
	public void scanModeSwitchesBetweenAutomaticAndManual() throws Exception {
		ActivityController<ScanSettings> settings = scanSettings();
		ScanSettings screen = settings.get();
		assertEquals(screen.getString(R.string.automatic), text(screen, R.id.scan_mode_selected_text));
		// "try it": the scan screen waits for a still phone; its switch turns to the capture button
		tap(screen, R.id.try_it_btn);
		Activity scan = next(screen);
		assertEquals(NewCardScan.class, scan.getClass());
		// Opened from settings, the scan screen has no card detail button.
		assertFalse(scan.findViewById(R.id.card_detail_button).isShown());
		assertFalse(scan.findViewById(R.id.take_picture).isClickable());
		// Turning automatic off on the scan screen changes the stored mode.
		tap(scan, R.id.scan_auto_btn);
		assertEquals(scan.getString(R.string.auto_scan_off_text), text(scan, R.id.scan_auto_btn));
		assertTrue(scan.findViewById(R.id.take_picture).isClickable());
		// Pausing and resuming the settings screen makes it reread the mode, now manual, which
		// hides the automatic settings.
		settings.pause().resume();
		assertEquals(screen.getString(R.string.manual), text(screen, R.id.scan_mode_selected_text));
		assertFalse(screen.findViewById(R.id.auto_scan_settings_layout).isShown());
		assertTrue(screen.findViewById(R.id.try_it_btn).isShown());

		tap(screen, R.id.scan_mode_btn_layout);
		Activity mode = next(screen);
		assertEquals(ScanMode.class, mode.getClass());
		assertTrue(mode.findViewById(R.id.manual_tick_mark).isShown());
		tap(mode, R.id.automatic_layout);
		assertTrue(mode.findViewById(R.id.automatic_tick_mark).isShown());
		assertFalse(mode.findViewById(R.id.manual_tick_mark).isShown());
		// The header's left button closes the mode screen; the choice is already stored.
		tap(mode, R.id.header_left_button);
		assertTrue(mode.isFinishing());
		settings.pause().resume();
		assertEquals(screen.getString(R.string.automatic), text(screen, R.id.scan_mode_selected_text));
		assertTrue(screen.findViewById(R.id.auto_scan_settings_layout).isShown());
	}

	// ---- the way through the screens ----

	/** A sale of one Espresso ($3.26) on the payment screen, then Scan: the scan screen with its coach mark tapped away. */
	static Activity scanScreen() throws Exception {
		Activity amount = presetSale();
		touch((ListView) amount.findViewById(R.id.preset_item_listview), "Espresso", R.id.amount_item_layout, "1");
		tap(amount, R.id.charge_amount);
		final Activity mode = next(amount);
		tap(mode, R.id.scanview);
		waitFor(() -> Shadows.shadowOf(mode).peekNextStartedActivity() != null);
		Activity scan = next(mode);
		assertEquals(NewCardScan.class, scan.getClass());
		// The coach mark covers the screen on entry and is tapped away.
		assertTrue(scan.findViewById(R.id.coach_mark_layout).isShown());
		tap(scan, R.id.coach_mark_layout);
		// the first preview frame sizes the camera area to the preview
		frame(scan);
		return scan;
	}

	/** Scan settings, reached by NavigationManager from the dashboard. */
	static ActivityController<ScanSettings> scanSettings() throws Exception {
		Activity dashboard = signIn(OWNER, OWNER_PASSWORD);
		// The navigation starts ScanSettings through an intent, which is captured and built into a
		// fully set-up activity.
		new NavigationManager(dashboard).forwardNavigation(null, NavigationManager.Navigation.SCAN_SETTINGS, false);
		Intent intent = Shadows.shadowOf(dashboard).getNextStartedActivity();
		return Robolectric.buildActivity(ScanSettings.class, intent).setup();
	}

	/** Types a good Visa card and goes through the review to the signature screen. */
	static Activity signature(Activity card) throws Exception {
		// Same digit run as SaleTest.signature: card, expiry 12/30, security code 123 and zip
		// 94111, but without checking the screen reached.
		keys(card, "4111111111111111123012394111");
		tap(card, R.id.nextBtn);
		Activity review = next(card);
		tap(review, R.id.nxt_btn);
		return next(review);
	}

	/** The device camera that the scan screen opened. */
	static Camera camera(Activity scan) {
		// The preview's first child is the CameraSurface holding the opened camera.
		return ((CameraSurface) ((FrameLayout) scan.findViewById(R.id.camera_preview)).getChildAt(0)).camera;
	}

	/** The camera delivers a grey NV21 frame of its preview size. */
	static void frame(Activity scan) {
		settle();
		Camera.Size size = camera(scan).getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane plus half as many bytes of interleaved chroma: a
		// 640×480 preview takes 640 × 480 × 3 / 2 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 0x80 everywhere is mid luma and neutral chroma, a plain grey frame.
		Arrays.fill(nv21, (byte) 0x80);
		// settle runs before and after so the screen is laid out first and then handles the frame
		// on the main looper.
		Shadows.shadowOf(camera(scan)).invokePreviewCallback(nv21);
		settle();
	}

	private static void move(SensorManager sensors, Sensor accelerometer, float x) {
		// Only x is varied; 9.81 on z is gravity for a phone lying flat.
		Shadows.shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0f, 9.81f }).build());
	}
}
