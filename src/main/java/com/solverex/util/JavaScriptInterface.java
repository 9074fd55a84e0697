package com.solverex.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.annotation.Documented;

/**
 * Android 4.2 js接口
 */
@Documented
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@JavaScriptInterface
public @interface JavaScriptInterface {

}
