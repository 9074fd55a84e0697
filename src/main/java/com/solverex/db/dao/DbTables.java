/*
 * Runs both create statements on the given database, buying reminders first, then the JSON cache.
 * This happens on creation and on every upgrade.
 */
package com.solverex.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.solverex.db.table.BuyingRemindColumns;
import com.solverex.db.table.JsonDataColumns;

public class DbTables {

    public static void createTables(SQLiteDatabase db) {
        db.execSQL(BuyingRemindColumns.SQL_TABLE_CREATE);
        db.execSQL(JsonDataColumns.SQL_TABLE_CREATE);
    }

}
