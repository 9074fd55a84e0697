/*
 * Stand-in for the ZXing Android client classes (com.google.zxing.client.android), which can't be
 * had here: no Maven registry serves them (only zxing core, which is used as it is). This is a
 * device without camera frames. Written from the app's callers only.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Camera access for the scanner. Opening the driver succeeds but starts no preview, so no frame
 * ever reaches the decoder; the screen still opens and can decode a picked image instead.
 */
public final class CameraManager {

	private boolean open;

	public CameraManager(Context context) {
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public synchronized void closeDriver() {
		open = false;
	}
}
