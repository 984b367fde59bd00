package com.brimemex.utility.utils.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.brimemex.utility.utils.security.AESEncryption;
import com.brimemex.utility.utils.security.AESEncryptionException;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * This class use to manage database with encryption feature. Every value will be encrypted and decrypted.
 */
public abstract class EncryptedDatabaseManager extends SQLiteOpenHelper
{
	AESEncryption encryptManager;

	/**
	 * @param context
	 *            To use to open or create the database
	 * @param name
	 *            Of the database file, or null for an in-memory database
	 * @param factory
	 *            To use for creating cursor objects, or null for the default
	 * @param version
	 *            Number of the database (starting at 1); if the database is older, onUpgrade(SQLiteDatabase, int, int) will be used to upgrade the database; if the database is newer, onDowngrade(SQLiteDatabase, int, int) will be used to downgrade the database
	 * @param errorHandler
	 *            Use to handle database corruption errors, may be null if you don't want a custom error handler
	 * @param key
	 * 		Key to encrypt or decrypt with AES
	 */
	public EncryptedDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler, String key)
	{
		// null will create database only in memory, should not happen if un-intended.
		super(context, name, factory, version, errorHandler);
		// A key that setKey rejects makes construction fail with an unchecked exception.
		encryptManager = new AESEncryption();
		try { encryptManager.setKey(key);}
		catch (AESEncryptionException e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * @param context
	 *            To use to open or create the database
	 * @param name
	 *            Of the database file, or null for an in-memory database
	 * @param factory
	 *            To use for creating cursor objects, or null for the default
	 * @param version
	 *            Number of the database (starting at 1); if the database is older, onUpgrade(SQLiteDatabase, int, int) will be used to upgrade the database; if the database is newer, onDowngrade(SQLiteDatabase, int, int) will be used to downgrade the database
	 * @param key
	 * 		Key to encrypt or decrypt with AES
	 */
	public EncryptedDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String key)
	{
		super(context, name, factory, version);
		encryptManager = new AESEncryption();
		try { encryptManager.setKey(key);}
		catch (AESEncryptionException e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen.
	 */
	@Override
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
	 */
	@Override
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public long insert(String table, String nullColumnHack, ContentValues values)
	{
		// value encryption.
		values = encryptValues(values);
		// Each call opens and closes the database itself, so no connection stays open between
		// calls.
		SQLiteDatabase WDB = getWritableDatabase();
		long result = WDB.insert(table, nullColumnHack, values);
		WDB.close();
		return result;
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		// value encryption.
		values = encryptValues(values);
		// Stored values are encrypted, so the where args are encrypted too before being compared
		// with them.
		whereArgs = encryptValues(whereArgs);

		SQLiteDatabase WDB = getWritableDatabase();
		int affectedRows = WDB.update(table, values, whereClause, whereArgs);
		WDB.close();
		return affectedRows;
	}

	public int delete(String table, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase WDB = getWritableDatabase();
		// As in update, the where args are encrypted to match the stored values.
		whereArgs = encryptValues(whereArgs);
		int affectedRows = WDB.delete(table, whereClause, whereArgs);
		WDB.close();
		return affectedRows;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		// Every column is read as a string and decrypted, so each selected column must hold text
		// written through encryptValues. One failed decryption aborts the whole query.
		SQLiteDatabase WDB = getWritableDatabase();
		Cursor temp = WDB.query(table, columns, selection, encryptValues(selectionArgs), groupBy, having, orderBy);
		// set result to decrypted values.
		ArrayList<String> rows = new ArrayList<String>();
		// Rows are copied into an in-memory cursor so the result stays readable after the database
		// is closed below.
		Cursor res = new MatrixCursor(temp.getColumnNames());
		if (temp.moveToFirst())
		{
			do
			{
				for (int i = 0; i < temp.getColumnCount(); i++)
					try {
						rows.add(encryptManager.decrypt(temp.getString(i)));
					}
					catch (AESEncryptionException e)
					{
						throw new RuntimeException(e.toString());
					}

				((MatrixCursor) res).addRow(rows);
				// addRow copies the values, so the same list is reused for the next row.
				rows.clear();
			}
			while (temp.moveToNext());
		}

		temp.close();
		WDB.close();
		return res;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		SQLiteDatabase WDB = getWritableDatabase();
		Cursor temp = WDB.query(table, columns, selection, encryptValues(selectionArgs), groupBy, having, orderBy, limit);
		// set result to decrypted values.
		ArrayList<String> rows = new ArrayList<String>();
		Cursor res = new MatrixCursor(temp.getColumnNames());
		if (temp.moveToFirst())
		{
			do
			{
				for (int i = 0; i < temp.getColumnCount(); i++)
					try {
						rows.add(encryptManager.decrypt(temp.getString(i)));
					}
					catch (AESEncryptionException e)
					{
						throw new RuntimeException(e.toString());
					}

				((MatrixCursor) res).addRow(rows);
				rows.clear();
			}
			while (temp.moveToNext());
		}

		temp.close();
		WDB.close();
		return res;
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		SQLiteDatabase WDB = getWritableDatabase();
		Cursor temp = WDB.query(distinct, table, columns, selection, encryptValues(selectionArgs), groupBy, having, orderBy, limit);
		// set result to decrypted values.
		ArrayList<String> rows = new ArrayList<String>();
		Cursor res = new MatrixCursor(temp.getColumnNames());
		if (temp.moveToFirst())
		{
			do
			{
				for (int i = 0; i < temp.getColumnCount(); i++)
					try {
						rows.add(encryptManager.decrypt(temp.getString(i)));
					}
					catch (AESEncryptionException e)
					{
						throw new RuntimeException(e.toString());
					}

				((MatrixCursor) res).addRow(rows);
				rows.clear();
			}
			while (temp.moveToNext());
		}

		temp.close();
		WDB.close();
		return res;
	}

	/**
	 * Returns a new ContentValues in which every value becomes an encrypted string whatever its
	 * type. For example, an Integer 5 is stored as the encryption of "5".
	 */
	public ContentValues encryptValues(ContentValues source)
	{
		// add new set of encrypted values.
		ContentValues result = new ContentValues();
		String value, key;
		// ContentValues.keySet exists only from API 11 (Honeycomb), so older releases walk
		// valueSet instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			Set<Map.Entry<String, Object>> valueSet = source.valueSet();
			for (Map.Entry<String, Object> s : valueSet)
			{
				key = s.getKey();
				value = s.getValue().toString();
				try {
					result.put(key, encryptManager.encrypt(value));
				} catch (AESEncryptionException e) {
					throw new RuntimeException(e.toString());
				}
			}
		}
		else
		{
			Set<String> keys = source.keySet();
			for (String s : keys)
			{
				key = s.toString();
				value = source.getAsString(key);
				try {
					result.put(key, encryptManager.encrypt(value));
				} catch (AESEncryptionException e) {
					throw new RuntimeException(e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * Encrypts the caller's array in place and returns that same array, so the caller sees the
	 * encrypted values afterwards. A null array is returned as null.
	 */
	public String[] encryptValues(String[] args)
	{
		if (args == null)
			return null;
		else
		{
			// encrypt each selection arg in place.
			for (int i = 0; i < args.length; i++)
				try {
					args[i] = encryptManager.encrypt(args[i]);
				} catch (AESEncryptionException e) {
					throw new RuntimeException(e.toString());
				}
			return args;
		}
	}
}
