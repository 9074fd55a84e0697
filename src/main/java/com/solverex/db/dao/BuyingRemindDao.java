/*
 * Keeps reminder rows, each a product id plus a remind time, in the buying_remind table, using the
 * shared AngDatabase handle. Every method is synchronized on the single instance. Every method
 * catches exceptions itself and returns 0 or null instead of throwing. An error therefore cannot
 * be told apart from "no rows".
 */
package com.solverex.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solverex.db.AngDatabase;
import com.solverex.db.table.BuyingRemindColumns;
import com.solverex.util.LogUtils;

/**
 * 抢购提醒信息
 */
public class BuyingRemindDao implements BuyingRemindColumns {
    /**
     * Holds one row as read by queryByRemindTime: row id, product id and remind time.
     */
    public class BuyingRemindRecord {
        public int rowId;
        public int productId;
        public long remindTime;
    }

    private static BuyingRemindDao instance;
    private SQLiteDatabase database;

    public static BuyingRemindDao getInstance() {
        if (instance == null) {
            instance = new BuyingRemindDao();
        }
        return instance;
    }

    /**
     * The database handle is taken once, here. A null handle is only logged, and later calls then
     * fail inside their try blocks.
     */
    private BuyingRemindDao() {
        database = AngDatabase.getInstance().getDatabase();
        if (database == null) {
            LogUtils.logError("BuyingRemindDao", "init SQLiteDatabase failed", null);
        }
    }

    /**
     * 插入一条提醒信息
     * 
     * @return >0:success
     */
    public synchronized long insert(int productId, long remindTime) {
        // Returns the new row id. SQLiteDatabase.insert gives -1 when SQLite rejects the row, and
        // the result stays 0 if an exception is thrown.
        long result = 0l;

        try {
            ContentValues values = new ContentValues();
            values.put("PRODUCT_ID", productId);
            values.put("REMIND_TIME", remindTime);
            result = database.insert("buying_remind", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts the rows with exactly this product and time, which shows whether that reminder
     * already exists.
     */
    public synchronized int countByProductAndTime(int productId, long remindTime) {
        Cursor cursor = null;
        int result = 0;
        String[] args = { String.valueOf(productId), String.valueOf(remindTime) };
        try {
            cursor = database.query("buying_remind", null, "PRODUCT_ID = ? and REMIND_TIME = ?", args, null, null, null);
            result = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts the reminders of any product at exactly this time.
     */
    public synchronized int countByRemindTime(long remindTime) {
        Cursor cursor = null;
        int result = 0;
        String[] args = { String.valueOf(remindTime) };
        try {
            cursor = database.query("buying_remind", null, "REMIND_TIME = ?", args, null, null, null);
            result = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized BuyingRemindRecord queryByRemindTime(long remindTime) {
        Cursor cursor = null;
        BuyingRemindRecord record = null;
        String[] args = { String.valueOf(remindTime) };
        try {
            cursor = database.query("buying_remind", null, "REMIND_TIME = ?", args, null, null, null);
            // Only the first matching row is read. With no match, moveToFirst fails, getInt
            // throws, and the catch turns the result into null.
            cursor.moveToFirst();
            record = new BuyingRemindRecord();
            // Columns are read by position: 0 as row id, 1 as product id, 2 as remind time.
            record.rowId = cursor.getInt(0);
            record.productId = cursor.getInt(1);
            record.remindTime = cursor.getLong(2);
        } catch (Exception e) {
            e.printStackTrace();
            record = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * 删除一段时间之前的数据
     */
    public synchronized int deleteBeforeTime(long time) {
        int result = 0;
        try {
            result = database.delete("buying_remind", "REMIND_TIME < ?", new String[] { String.valueOf(time) });
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        LogUtils.logInfo("--dddfff delete time = " + time + " count = " + result);
        return result;
    }

    /**
     * 删除产品在某一时间一个提醒
     */
    public synchronized int deleteByProductAndTime(int productId, long time) {
        int result = 0;
        try {
            result = database.delete("buying_remind", "PRODUCT_ID = ? and REMIND_TIME = ?", new String[] { String.valueOf(productId), String.valueOf(time) });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
