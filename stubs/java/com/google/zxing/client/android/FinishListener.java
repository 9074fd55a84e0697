/*
 * Stand-in for the ZXing Android client classes (com.google.zxing.client.android), which can't be
 * had here: no Maven registry serves them (only zxing core, which is used as it is). This is a
 * device without camera frames. Written from the app's callers only.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when the dialog's button is pressed or the dialog is cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
