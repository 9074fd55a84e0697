/*
 * Sends event names to MobclickAgent using the application context; onEventBegin and onEventEnd
 * bracket a timed event under one name. The logVerbose calls write nothing, since every LogUtils
 * method is empty.
 */
package com.solverex.util;

import com.solverex.app.AngApplication;
import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
	public static void onEvent(String what){
		LogUtils.logVerbose("UmengLog", what);
		MobclickAgent.onEvent(AngApplication.getContext(), what);
	}

	public static void onEventBegin(String what){
		LogUtils.logVerbose("UmengLog", what);
		MobclickAgent.onEventBegin(AngApplication.getContext(), what);
	}
	
	public static void onEventEnd(String what){
		LogUtils.logVerbose("UmengLog", what);
		MobclickAgent.onEventEnd(AngApplication.getContext(), what);
	}
}
