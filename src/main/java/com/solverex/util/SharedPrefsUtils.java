/*
 * Thin static wrappers over SharedPreferences, always opened in private mode. Methods that take an
 * spName read and write that named file, and the others use the shared "ang_common" file. Every
 * save uses commit, which writes synchronously and returns whether the write succeeded. Every
 * getter returns the caller's default when the key is absent.
 */
package com.solverex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solverex.app.AngApplication;

public class SharedPrefsUtils implements SPKeys {

    private static SharedPreferences getCommonPrefs() {
        return AngApplication.getContext().getSharedPreferences("ang_common", Context.MODE_PRIVATE);
    }
    
    /**
     * Each save takes a new editor, so each call writes exactly one key.
     */
    private static SharedPreferences getPrefs(String key) {
        return AngApplication.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static boolean saveInt(String spName, String key, int value) {
        return getPrefs(spName).edit().putInt(key, value).commit();
    }
    public static boolean saveString(String spName, String key, String value) {
        return getPrefs(spName).edit().putString(key, value).commit();
    }

    /**
     * Reads from the named file only. A value saved with the two-argument saveInt lives in
     * "ang_common" and is not seen here.
     */
    public static int getInt3(String spName, String key, int defValue) {
        return getPrefs(spName).getInt(key, defValue);
    }
    public static String getString2(String spName, String key, String defValue) {
        return getPrefs(spName).getString(key, defValue);
    }
    
    /**
     * All keys in this group share one file, so saving the same key through a different typed
     * saver overwrites the earlier value. Reading it back as another type then throws
     * ClassCastException.
     */
    public static boolean saveBoolean(String key, boolean value) {
        return getCommonPrefs().edit().putBoolean(key, value).commit();
    }

    public static boolean saveInt(String key, int value) {
        return getCommonPrefs().edit().putInt(key, value).commit();
    }

    public static boolean saveLong(String key, long value) {
        return getCommonPrefs().edit().putLong(key, value).commit();
    }

    public static boolean saveString(String key, String value) {
        return getCommonPrefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getCommonPrefs().getBoolean(key, defValue);
    }

    public static int getInt2(String key, int defValue) {
        return getCommonPrefs().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getCommonPrefs().getLong(key, defValue);
    }

    public static String getString3(String key, String defValue) {
        return getCommonPrefs().getString(key, defValue);
    }
}
