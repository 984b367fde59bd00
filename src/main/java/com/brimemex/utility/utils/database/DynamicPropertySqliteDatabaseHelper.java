/*
 * A single-table key/value store on SQLite whose table is named after the database file, with a
 * text primary-key property column and a text value column. The constructors derive the table name
 * and CREATE statement, and onCreate runs that statement when the database file is first created.
 * Callers must call openToWrite or openToRead to fill the shared db field before use. The insert
 * overloads upsert by querying the property and then updating or inserting, with booleans stored
 * as 1/0 and read back through getBooleanValue.
 */
package com.brimemex.utility.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DynamicPropertySqliteDatabaseHelper extends SQLiteOpenHelper
{

    protected static final String TABLE_COL_PROPERTY = "_property";
    protected static final String TABLE_COL_VALUE = "_value";
    /**
     * Spliced unquoted into SQL, so what remains after removing ".db" has to be a plain SQL
     * identifier. "my-data.db" would give "my-data", which is not one.
     */
    protected String TABLE_NAME;
    protected String TABLE_COMMAND;
    /**
     * Null until openToWrite or openToRead is called.
     */
    protected SQLiteDatabase db;

    public DynamicPropertySqliteDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // A null name, which SQLiteOpenHelper accepts for an in-memory database, throws
        // NullPointerException here.
        initTableCommond(name);
    }

    public DynamicPropertySqliteDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        initTableCommond(name);
    }

    /**
     * The first literal ".db" is removed from the name. For
     * "settings.db" the table is "settings".
     */
    private void initTableCommond(String name)
    {
        //initiate table name and command sql
        TABLE_NAME = name.replaceFirst("\\.db", "");
        // The value column has TEXT affinity, so SQLite stores the int and 1/0 boolean values as
        // text. getInt on a cursor converts them back.
        TABLE_COMMAND = "create table " + TABLE_NAME + "(" + TABLE_COL_PROPERTY + " text primary key,_value text)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database is first created, so changing
        // TABLE_COMMAND later does not alter an existing table.
        db.execSQL(TABLE_COMMAND);
    }

    public void openToWrite() {
        db = getWritableDatabase();
    }

    public void openToRead() {
        db = getReadableDatabase();
    }

    @Override
    public void close()
    {
        // Closes only the handle stored by the last openToWrite or openToRead. It does nothing if
        // neither was called.
        if (db != null) {
            db.close();
        }
    }

    /**
     * Each overload builds the same two-column row. The boolean one stores 1 or 0, which
     * getBooleanValue reads back.
     */
    protected ContentValues putValuesInContentValues(String property, String value) {
        ContentValues values = new ContentValues();
        values.put(TABLE_COL_PROPERTY, property);
        values.put(TABLE_COL_VALUE, value);
        return values;
    }

    protected ContentValues putValuesInContentValues(String property, int value) {
        ContentValues values = new ContentValues();
        values.put(TABLE_COL_PROPERTY, property);
        values.put(TABLE_COL_VALUE, value);
        return values;
    }

    protected ContentValues putValuesInContentValues(String property, boolean value) {
        ContentValues values = new ContentValues();
        values.put(TABLE_COL_PROPERTY, property);
        values.put(TABLE_COL_VALUE, value ? 1 : 0);
        return values;
    }

    protected void insert(SQLiteDatabase db, String property, String value) {
        // Updates the row if a match exists and inserts one otherwise. Matching compares the
        // exact property text.
        Cursor cursor = db.query(TABLE_NAME, null, TABLE_COL_PROPERTY + " = ?", new String[]{property}, null, null, null);
        if (cursor.moveToFirst()) {
            db.update(TABLE_NAME, putValuesInContentValues(property, value), TABLE_COL_PROPERTY + " = ?", new String[]{property});
        } else {
            db.insert(TABLE_NAME, null, putValuesInContentValues(property, value));
        }
        cursor.close();
    }

    /**
     * The same upsert as the String version, using the int row builder.
     */
    protected void insert(SQLiteDatabase db, String property, int value) {
        Cursor cursor = db.query(TABLE_NAME, null, TABLE_COL_PROPERTY + " = ?", new String[]{property}, null, null, null);
        if (cursor.moveToFirst()) {
            db.update(TABLE_NAME, putValuesInContentValues(property, value), TABLE_COL_PROPERTY + " = ?", new String[]{property});
        } else {
            db.insert(TABLE_NAME, null, putValuesInContentValues(property, value));
        }
        cursor.close();
    }

    /**
     * The same upsert, storing true as 1 and false as 0.
     */
    protected void insert(SQLiteDatabase db, String property, boolean value) {
        Cursor cursor = db.query(TABLE_NAME, null, TABLE_COL_PROPERTY + " = ?", new String[]{property}, null, null, null);
        if (cursor.moveToFirst()) {
            db.update(TABLE_NAME, putValuesInContentValues(property, value), TABLE_COL_PROPERTY + " = ?", new String[]{property});
        } else {
            db.insert(TABLE_NAME, null, putValuesInContentValues(property, value));
        }
        cursor.close();
    }

    protected boolean getBooleanValue(int intValue) {
        // Only 1 is true; 0, -1 and 2 all give false.
        return intValue == 1 ? true : false;
    }
}
