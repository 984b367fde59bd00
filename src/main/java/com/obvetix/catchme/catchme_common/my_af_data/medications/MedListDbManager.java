/*
 * Stores and reads a flat table of medication id and name pairs through the database held by the
 * inherited dbHelper. Rows go in one at a time or as a batch in one transaction, and
 * flushMedicines wipes them all. They are read back as Medication objects, either page by page
 * with an offset and limit or by name prefix for searching.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;

import java.util.ArrayList;

public class MedListDbManager extends AfDbCommon {

    // Table Names

    public static final String MEDICATION_LIST = "medList";
    // Table column names
    public static final String COLUMN_ID = "_id";
    public static final String MED_NAME = "medName";
    public static final String MED_ID = "medId";

    /**
     * Every query selects _id, the primary key, so each row is distinct and the distinct flag
     * passed to the queries below never merges rows.
     */
    private String[] allColumns = {COLUMN_ID,MED_ID, MED_NAME};

    //Constructor
    public MedListDbManager(Context context) {
        super(context);
    }

    /**
     * The _id is left for SQLite to assign, and the table from getCreateStatement has no other
     * unique column, so calling this twice with the same medId stores two rows. It returns false
     * only when the insert reports -1.
     */
    public boolean insertMedicine(String medId, String medName) {
        ContentValues values = new ContentValues();
        values.put(MED_ID, medId);
        values.put(MED_NAME, medName);
        // insert the row and return the true if it is successfully inserted
        return dbHelper.db.insertWithOnConflict(MEDICATION_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Only MED_ID and MED_NAME are copied from each entry. If insertOrThrow throws partway,
     * endTransaction runs without setTransactionSuccessful, so the whole batch rolls back and the
     * exception propagates.
     */
    public void insertMedicines(ArrayList<ContentValues> medicines) {
        // insert all rows with bound values inside a single transaction
        dbHelper.db.beginTransaction();
        try {
            for (ContentValues cv : medicines) {
                ContentValues row = new ContentValues();
                row.put(MED_ID, cv.getAsString(MED_ID));
                row.put(MED_NAME, cv.getAsString(MED_NAME));
                dbHelper.db.insertOrThrow(MEDICATION_LIST, null, row);
            }
            dbHelper.db.setTransactionSuccessful();
        } finally {
            dbHelper.db.endTransaction();
        }

    }

    /**
     * A null where clause deletes every row; the result is false when the table was already empty.
     */
    public boolean flushMedicines() {
        return  dbHelper.db.delete(MEDICATION_LIST,null,null)>0;

    }

    public long getMedicationsCount() {

        Cursor cursor = dbHelper.db.query(true, MEDICATION_LIST, allColumns, null, null, null, null , null, null);
        long count=0;
        if(cursor != null && !cursor.isClosed()){
            count = cursor.getCount();

        }
        cursor.close();
        return count;
    }


    public ArrayList<Medication> getAllMedications(int offset, int limit) {
        ArrayList<Medication> medications = new ArrayList<>();

        // SQLite reads the limit text "offset, limit" as skip then take, so offset 20 and limit 10
        // give "20, 10", which returns rows 21 to 30. No order is given.
        Cursor cursor = dbHelper.db.query(true, MEDICATION_LIST, allColumns, null, null, null, null, null,
                offset + ", " + limit );

        if(cursor!=null && cursor.moveToFirst()) {
            do {
                Medication med = new Medication(
                        cursor.getString(cursor.getColumnIndex(MED_ID)),
                        cursor.getString(cursor.getColumnIndex(MED_NAME)));

                medications.add(med);

            } while (cursor.moveToNext());
        }
        //make sure to close the cursor
        cursor.close();

        return medications;
    }


    public ArrayList<Medication> getSearchedMedications(String query) {
        ArrayList<Medication> medications = new ArrayList<>();

        // This is a prefix match: the query "war" becomes the pattern "war%". SQLite LIKE is
        // case-insensitive for ASCII, so it finds "Warfarin", and any % or _ in the query acts as
        // a wildcard.
        Cursor cursor = dbHelper.db.query(true, MEDICATION_LIST, allColumns, MED_NAME + " LIKE ?",
                new String[] {query+"%"}, null, null, null,null );

        if(cursor!=null && cursor.moveToFirst()) {
            do {
                Medication med = new Medication(
                        cursor.getString(cursor.getColumnIndex(MED_ID)),
                        cursor.getString(cursor.getColumnIndex(MED_NAME)));

                medications.add(med);

            } while (cursor.moveToNext());
        }
        //make sure to close the cursor
        cursor.close();

        return medications;
    }


    // Medication list table create statement
    public static String getCreateStatement() {
        return "CREATE TABLE " + MEDICATION_LIST
                + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MED_ID + " TEXT,"
                + MED_NAME + " TEXT" + ")";
    }


}
