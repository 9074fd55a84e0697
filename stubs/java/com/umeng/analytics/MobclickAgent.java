/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics calls that report nowhere: there is no Umeng service to send events or page times to,
 * and no online configuration to read.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * No online parameter is ever set, so every key reads as the empty string.
	 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
