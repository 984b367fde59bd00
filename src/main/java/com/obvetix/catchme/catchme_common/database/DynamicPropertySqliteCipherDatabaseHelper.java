package com.obvetix.catchme.catchme_common.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

/**
 * <p>
 * DynamicPropertySqliteCipherDatabaseHelper : stores property/value pairs
 * in a common table.
 * <p>
 * It has static final variables for the table columns and the table properties.
 * <p>
 * Also, it has generic methods to insert or update the values.
 */
public class DynamicPropertySqliteCipherDatabaseHelper extends AfDbCommon {

    public static final String TABLE_NAME = "commonValuesTable";

    /**
     * One row per property. The primary key on _property keeps keys unique, and every value type
     * shares the text column.
     */
    public static final String CREATE_TABLE_COMMAND =
            "create table " + TABLE_NAME + "(_property text primary key,_value text)";

    protected static final String TABLE_COL_PROPERTY = "_property";
    protected static final String TABLE_COL_VALUE = "_value";

    /**
     * Singleton instance
     */
    protected static DynamicPropertySqliteCipherDatabaseHelper instance;


    private Context context;


    /**
     * Protected constructor for Singleton purpose
     */
    protected DynamicPropertySqliteCipherDatabaseHelper(Context c) {
        super(c);
    }


    /**
     * Static open instance method to get the Singleton instance
     */
    public static DynamicPropertySqliteCipherDatabaseHelper getInstance(Context c) {
        // Created on the first call only. Later calls return that instance and ignore their
        // Context.
        if (instance == null) {
            instance = new DynamicPropertySqliteCipherDatabaseHelper(c);
        }

        return instance;
    }


    protected ContentValues putValuesInContentValues(String property, String value) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_COL_PROPERTY, property);
        cv.put(TABLE_COL_VALUE, value);
        return cv;
    }

    protected ContentValues putValuesInContentValues(String property, int value) {

        ContentValues cv = new ContentValues();
        cv.put(TABLE_COL_PROPERTY, property);
        cv.put(TABLE_COL_VALUE, value);
        return cv;

    }

    /**
     * Booleans are stored as 1 (true) or 0 (false)
     */
    protected ContentValues putValuesInContentValues(String property, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_COL_PROPERTY, property);
        // true is stored as 1 and false as 0, which getBooleanValue reads back.
        cv.put(TABLE_COL_VALUE, value ? 1 : 0);
        return cv;
    }

    protected boolean getBooleanValue(int value) {
        // Any value other than 1 reads as false, including 0 and negative numbers.
        return value == 1;
    }


    /**
     * Updates the record of the given key or inserts it if missing
     */
    protected void insert(String key, String value) {
        // The lookup decides between update and insert, because a plain insert of an existing key
        // is rejected by the primary key. dbHelper.db must already be open for writing, for
        // example through openToWrite.
        Cursor c = dbHelper.db.query(TABLE_NAME, null, TABLE_COL_PROPERTY + " = ?",
                new String[]{key}, null, null, null);

        if (c.moveToFirst()) {
            /** record found */
            dbHelper.db.update(TABLE_NAME, putValuesInContentValues(key, value), TABLE_COL_PROPERTY
                    + " = ?", new String[]{key});

        } else {
            /** insert record */
            dbHelper.db.insert(TABLE_NAME, null, putValuesInContentValues(key, value));
        }

        // The cursor is closed after the write in both branches.
        c.close();
    }

    /**
     * Updates the record of the given key or inserts it if missing
     */
    protected void insert(String key, int value) {
        // Same lookup-then-write as the String overload. Only the stored value type differs.
        Cursor c = dbHelper.db.query(TABLE_NAME, null, TABLE_COL_PROPERTY + " = ?",
                new String[]{key}, null, null, null);

        if (c.moveToFirst()) {
            /** record found */
            dbHelper.db.update(TABLE_NAME, putValuesInContentValues(key, value), TABLE_COL_PROPERTY
                    + " = ?", new String[]{key});

        } else {
            /** insert record */
            dbHelper.db.insert(TABLE_NAME, null, putValuesInContentValues(key, value));
        }

        c.close();
    }

    /**
     * Updates the record of the given key or inserts it if missing
     */
    protected void insert(String key, boolean value) {
        // Same lookup-then-write as the String overload. The boolean is stored as 1 or 0.
        Cursor c = dbHelper.db.query(TABLE_NAME, null, TABLE_COL_PROPERTY + " = ?",
                new String[]{key}, null, null, null);

        if (c.moveToFirst()) {
            /** record found */
            dbHelper.db.update(TABLE_NAME, putValuesInContentValues(key, value), TABLE_COL_PROPERTY
                    + " = ?", new String[]{key});

        } else {
            /** insert record */
            dbHelper.db.insert(TABLE_NAME, null, putValuesInContentValues(key, value));
        }

        c.close();
    }


}
