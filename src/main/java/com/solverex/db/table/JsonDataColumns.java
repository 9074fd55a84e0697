package com.solverex.db.table;

/**
 * The json_data table: the cached JSON answer of a request, keyed by its URL and its params.
 * JsonDataDao reads JSON by index, so the order is the row id, URL, PARAMS, then JSON.
 */
public interface JsonDataColumns {

    /**
     * Run on create and again on every upgrade, so it leaves an existing table alone.
     */
    String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS json_data ("
            + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "URL TEXT, "
            + "PARAMS TEXT, "
            + "JSON TEXT)";
}
