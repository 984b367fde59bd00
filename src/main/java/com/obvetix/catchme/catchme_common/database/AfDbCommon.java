package com.obvetix.catchme.catchme_common.database;

import android.content.Context;

import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;

/**
 * Common class for all SQLite Database Helper classes of AF Database
 *
 */
public class AfDbCommon {

    /**
     * Shared by every subclass. Each constructor and each openToWrite call replaces it, so all
     * helpers end up using the same AFDatabaseHelper.
     */
    protected static AFDatabaseHelper dbHelper;

    public static final String COL_COLUMN_ID = "_id";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_SYNC_TIMESTAMP = "syncStamp";

    /**
     * Approval status
     *
     */
    public static final String COL_APPROVE_STATUS = "approveStatus";


    public static final String COL_EMAIL_ADDRESS = "emailAddress";

    protected Context context;

    public AfDbCommon(Context context) {
        this.dbHelper = AFDatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Opens database connection in write mode
     * Closes database and reopens again if currently is not in write mode
     */
    public static void openToWrite(Context _context) {
        dbHelper = AFDatabaseHelper.getInstance(_context);
        // A missing or closed handle is opened straight away in write mode.
        if (dbHelper.db == null || !dbHelper.db.isOpen()) {
            dbHelper.openToWrite();
        } else {
            // A read-only connection cannot be switched in place, so it is closed and then
            // reopened for writing.
            if (dbHelper.db.isReadOnly()) {
                // restart database connection, it is readonly
                close();
                dbHelper.openToWrite();
            }
        }
    }

    /**
     * Public method to check if the db is open.
     *
     * @return if the db is open
     */
    public static boolean isOpen() {
        boolean result = false;

        // Returns false instead of failing when no helper or database has been set yet.
        if (dbHelper != null && dbHelper.db != null) {
            result = dbHelper.db.isOpen();
        }
        return result;
    }


    /**
     * Close the static reference of AFDatabaseHelper,
     * with closing the database as well
     */
    public static synchronized void close() {
        // Does nothing when no helper has been set.
        if (dbHelper != null) {
            dbHelper.close();
            if (dbHelper.db != null) {
                dbHelper.db.close();
            }
        }
    }
}
