/*
 * Logging facade in which every method has an empty body, so calls compile and run but write
 * nothing, whatever the four debug flags say.
 */
package com.solverex.util;

import com.solverex.app.AngApplication;

import java.text.SimpleDateFormat;

/**
 * Log工具，各方法为空实现。
 */
public class LogUtils {
	/**
	 * All four switches copy AngApplication.IS_DEBUG when the class loads; none of the methods
	 * here read them.
	 */
	public static final boolean debugLogEnabled = AngApplication.IS_DEBUG;// 打印普通Log开关
	public static final boolean debugTraceEnabled = AngApplication.IS_DEBUG;// 打印堆栈Log开关
	public static final boolean debugNetEnabled =  AngApplication.IS_DEBUG;// 打印网络Log开关
	public static final boolean debugUiEnabled = AngApplication.IS_DEBUG;// 打印UI Log开关

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void logVerbose(String msg) {
	}

	public static void logDebug(String msg) {
	}
	
	public static void logInfo(String msg){
	}
	
	public static void logException(String msg, Exception e){
	}

	public static void logVerbose(String tag, String msg) {
	}

	public static void logDebug(String tag, String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}
	
	public static void logWarn(String tag, String msg){
	}

	/**
	 * Takes the message as an Object and the error as a Throwable, unlike logException, which
	 * takes an Exception.
	 */
	public static void logError(String tag, Object msg, Throwable e) {
	}
}
