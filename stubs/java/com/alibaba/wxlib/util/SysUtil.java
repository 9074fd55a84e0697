/*
 * Stand-in for the utilities of the Alibaba OpenIM SDK (com.alibaba.wxlib.util), which can't be
 * had here: no Maven registry serves it. Written from the app's callers only.
 */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application for the SDK and tells which of the app's processes is running.
 */
public class SysUtil {

	static Application sApplication;

	public static void setApplication(Application application) {
		sApplication = application;
	}

	/**
	 * Whether this is the SDK's own push-service process. This stand-in runs no such process, so
	 * it never is.
	 */
	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
