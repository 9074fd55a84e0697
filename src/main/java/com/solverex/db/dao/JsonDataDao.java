/*
 * Caches JSON text in the json_data table, keyed by a URL plus a params string. saveJson inserts
 * the entry or overwrites it, and getJson reads it back. TaskRequestManager reads these entries
 * with the params joined by commas. Both methods are synchronized on the single instance and use
 * the handle taken from AngDatabase at construction.
 */
package com.solverex.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solverex.db.AngDatabase;
import com.solverex.db.table.JsonDataColumns;
import com.solverex.util.LogUtils;

/**
 * JSON数据缓存
 */
public class JsonDataDao implements JsonDataColumns {
    private static JsonDataDao instance;
    private SQLiteDatabase database;

    public static JsonDataDao getInstance() {
        if (instance == null) {
            instance = new JsonDataDao();
        }
        return instance;
    }

    private JsonDataDao() {
        database = AngDatabase.getInstance().getDatabase();
        if (database == null) {
            LogUtils.logError("JsonDataDao", "init SQLiteDatabase failed", null);
        }
    }

    /**
     * The rows of a URL with these params; empty params match only rows whose PARAMS is null or
     * empty.
     */
    private static String selection(String params) {
        // A separate clause is needed because "PARAMS = ?" never matches NULL, and saveJson stores
        // a null params value as NULL.
        return TextUtils.isEmpty(params) ? "URL = ? and (PARAMS IS NULL or PARAMS = '')" : "URL = ? and PARAMS = ?";
    }

    /**
     * 保存json
     */
    public synchronized long saveJson(String url, String params, String json) {
        long result = 0l;

        Cursor cursor = null;
        try {
            String selection = selection(params);
            // The argument array must line up with the placeholders chosen by selection: one
            // argument for the URL-only form, two otherwise.
            String[] selectionArgs = TextUtils.isEmpty(params) ? new String[] { String.valueOf(url) } : new String[] { String.valueOf(url), String.valueOf(params) };

            cursor = database.query("json_data", null, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            // No matching row means an insert, which returns the new row id. Otherwise the JSON of
            // every matching row is replaced, and the update returns the number of rows changed.
            if (count <= 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("URL", url);
                contentValues.put("PARAMS", params);
                contentValues.put("JSON", json);
                result = database.insert("json_data", null, contentValues);
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("JSON", json);
                result = database.update("json_data", contentValues, selection, selectionArgs);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception gives 0, which does not reveal whether the insert or the update path
            // failed.
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized String getJson(String url, String params) {
        Cursor cursor = null;
        String json = null;

        try {
            String selection = selection(params);
            String[] selectionArgs = TextUtils.isEmpty(params) ? new String[] { String.valueOf(url) } : new String[] { String.valueOf(url), String.valueOf(params) };

            cursor = database.query("json_data", null, selection, selectionArgs, null, null, null);
            // Column index 3 is read as the JSON text of the first matching row. With no match,
            // the read throws, the exception is printed, and null is returned.
            cursor.moveToFirst();
            json = cursor.getString(3);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return json;
    }

}
