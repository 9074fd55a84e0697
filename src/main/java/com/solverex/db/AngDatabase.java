/*
 * Opens the app's SQLite database once per process and shares that single handle. DAOs fetch it
 * through getInstance().getDatabase() and keep it. The nested SQLiteOpenHelper creates the tables
 * through DbTables on first run. It runs the same creation again on a version upgrade. If a
 * writable open throws, a read-only handle is used instead.
 */
package com.solverex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solverex.app.AngApplication;
import com.solverex.db.dao.DbTables;
import com.solverex.util.LogUtils;

public class AngDatabase {
	private static AngDatabase instance;

	private SQLiteDatabase database;
	private AngDbOpenHelper openHelper;

	private AngDatabase(Context context) {
		if (database == null || !database.isOpen()) {
			try {
				if (openHelper == null) {
					openHelper = new AngDbOpenHelper(context);
				}
				database = openHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				// On SQLiteException the error is logged and a readable open is tried. An
				// exception from that second attempt is not caught here.
				LogUtils.logDebug("AngDb",
						"get getWritableDatabase error. info=" + e.getMessage());

				// try again
				database = openHelper.getReadableDatabase();
			}
		}
	}

	/**
	 * The instance is created lazily under the class lock with the application context, so every
	 * caller shares one handle.
	 */
	public synchronized static AngDatabase getInstance() {
		if (instance == null) {
			instance = new AngDatabase(AngApplication.getContext());
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Closes the handle that the DAOs captured in their constructors, so their later queries run
	 * against a closed database.
	 */
	public void close() {
		database.close();
		openHelper.close();
	}

	@Override
	protected void finalize() throws Throwable {
		LogUtils.logInfo("AngDb" ,"DB CLOSE");
		close();
		super.finalize();
	}

	private static class AngDbOpenHelper extends SQLiteOpenHelper {
		/**
		 * SQLiteOpenHelper calls onUpgrade on existing installs when this number is higher than
		 * the stored version.
		 */
		private static final int DATABASE_VERSION = 5;
        private static final String DATABASE_NAME = "AngDb.db";

        AngDbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DbTables.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.logInfo("AngDb", "onUpgrade -- oldversion=" + oldVersion + ", newVersion=" + newVersion);

            // An upgrade runs the same create statements again and neither drops nor migrates any
            // data.
            DbTables.createTables(db);
        }
    }
}
