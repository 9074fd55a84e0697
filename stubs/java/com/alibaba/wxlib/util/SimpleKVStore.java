/*
 * Stand-in for the utilities of the Alibaba OpenIM SDK (com.alibaba.wxlib.util), which can't be
 * had here: no Maven registry serves it. Written from the app's callers only.
 */
package com.alibaba.wxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small key-value store, kept in the application's shared preferences. Before
 * SysUtil.setApplication every read gives its default.
 */
public class SimpleKVStore {

	private static final String PREFS_NAME = "SimpleKVStore";

	public static int getIntPrefs(String key, int defaultValue) {
		if (SysUtil.sApplication == null) {
			return defaultValue;
		}
		SharedPreferences prefs = SysUtil.sApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}
}
