/*
 * Stand-in for the ZXing Android client classes (com.google.zxing.client.android), which can't be
 * had here: no Maven registry serves them (only zxing core, which is used as it is). This is a
 * device without camera frames. Written from the app's callers only.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Handles the scanner's messages on the main thread. With no camera frames there is no decode
 * thread and nothing is ever decoded, so every message (such as a request to scan again) is
 * accepted and ignored.
 */
public final class CaptureActivityHandler extends Handler {

	public CaptureActivityHandler(Activity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message message) {
	}

	/** Drops any message still queued, so none arrives after the scanner pauses. */
	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
