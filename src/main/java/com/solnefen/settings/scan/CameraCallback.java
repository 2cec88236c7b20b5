/*
 * Callbacks through which a component using the older android.hardware.Camera API reports
 * availability, shutter, raw and JPEG data, preview frames, focus result, video filename and flash
 * presence.
 */
package com.solnefen.settings.scan;

import android.hardware.Camera;

public interface CameraCallback {

	void showCameraNotAvailableAlert();

	void onShutter();

	void onRawPictureTaken(byte[] data, Camera camera);

	void onJpegPictureTaken(byte[] data, Camera camera);

	void onPreviewFrame(byte[] data, Camera camera);

	void onAutoFocus(boolean success);

	String onGetVideoFilename();

	void hasFlash(boolean isFlash);
}
