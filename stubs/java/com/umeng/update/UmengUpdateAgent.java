/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Update check without an update server: every check answers "no update" (status 1), so no
 * update dialog is ever shown. The answer is posted to the main thread, like a reply that arrives
 * after the request, and goes to the listener set at that moment.
 */
public class UmengUpdateAgent {

	/** The status the callers read as "no new version". */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;

	private static UmengDialogButtonListener sDialogListener;

	/** Drops the listeners set earlier. */
	public static void setDefault() {
		sUpdateListener = null;
		sDialogListener = null;
	}

	/** No download ever happens, so the channel is not needed. */
	public static void setChannel(String channel) {
	}

	/** No download ever happens, so the network type does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** No update is ever found, so there is nothing to pop up. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	/** Kept, but no update dialog is shown, so no button is ever reported. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		reportNoUpdate();
	}

	public static void forceUpdate(Context context) {
		reportNoUpdate();
	}

	/** There is never an update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	private static void reportNoUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = sUpdateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
