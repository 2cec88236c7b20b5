package com.solnefen.settings.scan;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solnefen.util.FlintLog;
import com.solnefen.views.R;

import java.io.IOException;
import java.util.List;

/**
 * Camera view of the card scan screen, over the legacy android.hardware.Camera API. The camera is
 * opened lazily (on attach, surface creation or the first preview, focus or capture request), so
 * it also works when no surface callback arrives. A capture takes a picture and then delivers the
 * next preview frame to {@link CameraCallback#onPreviewFrame}, which the host crops.
 */
@SuppressWarnings("deprecation")
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.ShutterCallback {

	private static final String TAG = "CameraSurface";
	/** Widest preview size used; larger frames only cost memory and upload time. */
	private static final int MAX_PREVIEW_WIDTH = 1280;
	private static final double ASPECT_TOLERANCE = 0.1;

	public Camera camera;

	private CameraCallback callback;
	private String selectedScanMode = "";
	private boolean previewing;
	/** Set while the host shows a captured frame, so surface events don't restart the preview. */
	private boolean previewStopped;
	private boolean takingPicture;
	private boolean flashReported;
	private boolean alertShown;
	private boolean destroyed;

	private final Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			if (callback != null) {
				callback.onRawPictureTaken(data, cam);
			}
		}
	};

	/**
	 * takePicture stops the preview, so it is restarted here and the next frame goes to the host,
	 * which has marked that frame as the capture in onJpegPictureTaken.
	 */
	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			takingPicture = false;
			if (callback != null) {
				callback.onJpegPictureTaken(data, cam);
			}
			previewing = false;
			startPreview();
		}
	};

	public CameraSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setCallback(CameraCallback callback) {
		this.callback = callback;
	}

	/**
	 * Manual mode uses continuous focus when the camera has it; automatic mode uses auto focus,
	 * which startFocus locks before the hold-still capture.
	 */
	public void setSelectedScanMode(String selectedScanMode) {
		boolean wasManual = isManual();
		this.selectedScanMode = selectedScanMode == null ? "" : selectedScanMode;
		if (camera != null && wasManual != isManual()) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				setFocusMode(parameters);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				FlintLog.e(TAG, "Focus mode not set: " + e.getMessage());
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!previewing && !previewStopped) {
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (previewStopped || destroyed) {
			return;
		}
		// Restarted so the preview is attached to the now valid surface; that drops any focus
		// run, so automatic mode focuses again.
		startPreview();
		if (!isManual()) {
			try {
				startFocus();
			} catch (RuntimeException e) {
				FlintLog.e(TAG, "Focus failed: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Opens the camera if needed and (re)starts the preview; the first frame is delivered to the
	 * host. hasFlash is reported after the first preview start of each opened camera.
	 */
	public void startPreview() {
		previewStopped = false;
		if (!openCamera()) {
			return;
		}
		try {
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			try {
				camera.setPreviewDisplay(getHolder());
			} catch (IOException | RuntimeException e) {
				FlintLog.e(TAG, "Preview display not ready: " + e.getMessage());
			}
			camera.startPreview();
			previewing = true;
			camera.setOneShotPreviewCallback(this);
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Preview failed: " + e.getMessage());
		}
		if (!flashReported && callback != null) {
			flashReported = true;
			callback.hasFlash(hasFlash());
		}
	}

	public void stopPreview() {
		previewStopped = true;
		takingPicture = false;
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewCallback(null);
			camera.stopPreview();
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Stop preview failed: " + e.getMessage());
		}
		previewing = false;
	}

	/**
	 * Runs auto focus; the result reaches the host through onAutoFocus. Throws if the camera
	 * rejects the request.
	 */
	public void startFocus() {
		if (!previewing) {
			startPreview();
		}
		if (camera != null && previewing) {
			camera.autoFocus(this);
		}
	}

	/**
	 * Automatic capture once the phone is held still. Throws if the camera is not available, so
	 * the host can try again on a later sensor event.
	 */
	public void startTakePicture() {
		if (takingPicture) {
			return;
		}
		if (!previewing) {
			startPreview();
		}
		if (camera == null || !previewing) {
			throw new IllegalStateException("Camera not ready");
		}
		takingPicture = true;
		try {
			camera.takePicture(this, rawCallback, jpegCallback);
		} catch (RuntimeException e) {
			takingPicture = false;
			throw e;
		}
	}

	/**
	 * Capture from the scan button. A failure is reported as a failed focus, which makes the host
	 * reset the screen and re-enable scanning.
	 */
	public void manualScanCaptureImage() {
		try {
			startTakePicture();
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Capture failed: " + e.getMessage());
			if (callback != null && camera != null) {
				callback.onAutoFocus(false);
			}
		}
	}

	public void onFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offFlashLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	/** Releases the camera for good; nothing reopens it afterwards. */
	public void onDestroy() {
		destroyed = true;
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (callback != null) {
			callback.onPreviewFrame(data, cam);
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera cam) {
		if (callback != null) {
			callback.onAutoFocus(success);
		}
	}

	@Override
	public void onShutter() {
		if (callback != null) {
			callback.onShutter();
		}
	}

	/**
	 * Opens the back camera (or the first one) and sets it up. When no camera can be opened the
	 * host is told once.
	 */
	private boolean openCamera() {
		if (camera != null) {
			return true;
		}
		if (destroyed) {
			return false;
		}
		try {
			camera = Camera.open();
			if (camera == null && Camera.getNumberOfCameras() > 0) {
				camera = Camera.open(0);
			}
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Camera open failed: " + e.getMessage());
			camera = null;
		}
		if (camera == null) {
			if (!alertShown && callback != null) {
				alertShown = true;
				callback.showCameraNotAvailableAlert();
			}
			return false;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
			}
			parameters.setPreviewFormat(ImageFormat.NV21);
			setFocusMode(parameters);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Camera parameters not set: " + e.getMessage());
		}
		return true;
	}

	private void releaseCamera() {
		previewing = false;
		takingPicture = false;
		flashReported = false;
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewCallback(null);
			camera.stopPreview();
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Stop preview failed: " + e.getMessage());
		}
		camera.release();
		camera = null;
	}

	/**
	 * The largest size up to MAX_PREVIEW_WIDTH whose aspect ratio is within ASPECT_TOLERANCE of
	 * the landscape screen, else the largest size up to that width; null keeps the default.
	 */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		double target = (double) Math.max(metrics.widthPixels, metrics.heightPixels)
				/ Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
		Camera.Size matching = null;
		Camera.Size largest = null;
		for (Camera.Size size : sizes) {
			if (size.width > MAX_PREVIEW_WIDTH || size.height <= 0) {
				continue;
			}
			if (largest == null || size.width * size.height > largest.width * largest.height) {
				largest = size;
			}
			if (Math.abs((double) size.width / size.height - target) <= ASPECT_TOLERANCE
					&& (matching == null
							|| size.width * size.height > matching.width * matching.height)) {
				matching = size;
			}
		}
		return matching != null ? matching : largest;
	}

	private void setFocusMode(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFocusModes();
		if (modes == null) {
			return;
		}
		String mode = isManual() ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
				: Camera.Parameters.FOCUS_MODE_AUTO;
		if (!modes.contains(mode)) {
			mode = Camera.Parameters.FOCUS_MODE_AUTO;
		}
		if (modes.contains(mode)) {
			parameters.setFocusMode(mode);
		}
	}

	/** Flash counts only as a torch, since the scan uses preview frames. */
	private boolean hasFlash() {
		if (camera == null) {
			return false;
		}
		try {
			List<String> modes = camera.getParameters().getSupportedFlashModes();
			return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void setFlashMode(String mode) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
				parameters.setFlashMode(mode);
				camera.setParameters(parameters);
			}
		} catch (RuntimeException e) {
			FlintLog.e(TAG, "Flash mode not set: " + e.getMessage());
		}
	}

	private boolean isManual() {
		return selectedScanMode.equalsIgnoreCase(getContext().getString(R.string.manual));
	}
}
