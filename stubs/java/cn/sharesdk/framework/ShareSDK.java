/*
 * Stand-in for the ShareSDK library (cn.sharesdk.framework), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Sharing SDK entry point. There are no share platforms here, so start-up has nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	/** The share platforms set up for the app: none here. */
	public static Platform[] getPlatformList() {
		return new Platform[0];
	}
}
