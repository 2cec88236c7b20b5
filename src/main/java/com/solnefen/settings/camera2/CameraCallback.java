/*
 * Callbacks a camera2 capture component reports to its host: availability, shutter, captures,
 * preview frames with dimensions and characteristics, autofocus, video filename and flash
 * presence.
 */
package com.solnefen.settings.camera2;

import android.hardware.camera2.CameraCharacteristics;

public interface CameraCallback {

	void showCameraNotAvailableAlert();

	void onShutter();

	void onRawPictureTaken(byte[] data);

	void onJpegPictureTaken();

	void onPreviewFrame(byte[] data, int imageH, int imageW, CameraCharacteristics cc);

	void onAutoFocus(boolean success);

	String onGetVideoFilename();

	void hasFlash(boolean isFlash);
}
