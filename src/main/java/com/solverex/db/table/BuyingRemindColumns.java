package com.solverex.db.table;

/**
 * The buying_remind table: one row per flash-sale reminder the user set. BuyingRemindDao reads
 * the columns by index, so their order is the row id, PRODUCT_ID, then REMIND_TIME.
 */
public interface BuyingRemindColumns {

    /**
     * Run on create and again on every upgrade, so it leaves an existing table alone.
     */
    String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS buying_remind ("
            + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "PRODUCT_ID INTEGER, "
            + "REMIND_TIME INTEGER)";
}
