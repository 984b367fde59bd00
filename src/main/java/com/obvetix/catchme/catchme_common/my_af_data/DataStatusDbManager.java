/*
 * Persists each patient's approval status for seven data sections in data_status, one row per
 * patient keyed by the personalData _id. save inserts or replaces a row. query and queryAll join
 * with personalData to add the patient's email and build DataStatusProfile objects through
 * unWrapValues. flush and delete remove rows. All calls use dbHelper.db from AfDbCommon, which
 * must already be open.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;

import java.util.HashMap;

public class DataStatusDbManager extends AfDbCommon {
    public static final String TABLE_NAME = "data_status";

    public static final String COL_STAMM_DATA = "stamm_data";
    public static final String COL_HEALTH_TODAY = "health_today";
    public static final String COL_FURTHER_INFO = "further_info";
    public static final String COL_HEALTH_CONDITION = "health_condition";
    public static final String COL_SCORE_MEHRA = "score_mehra";
    public static final String COL_STROKE_RISK = "score_stroke_risk";
    public static final String COL_MEDICATION = "medication";

    /**
     * _id is both the primary key and a foreign key, so each patient has one row, and with foreign
     * keys on a status can only be saved for an existing personalData id.
     */
    public static final String CREATE_TABLE_COMMAND = "Create Table data_status(" +
            "_id integer primary key," +
            COL_STAMM_DATA + " int," +
            COL_HEALTH_TODAY + " int," +
            COL_FURTHER_INFO + " int," +
            COL_HEALTH_CONDITION + " int," +
            COL_SCORE_MEHRA + " int," +
            COL_STROKE_RISK + " int," +
            COL_MEDICATION + " int," +
            "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`))";

    public DataStatusDbManager(Context context) {
        super(context);
    }

    /**
     * Inserts or replaces the status row of the patient.
     *
     * @param patientUniqueId patient unique id
     * @param profile         data profile
     */
    public void save(int patientUniqueId, DataStatusProfile profile) {
        // CONFLICT_REPLACE removes any row with the same _id before inserting, so save both
        // creates and updates.
        dbHelper.db.insertWithOnConflict(TABLE_NAME, null, wrapValues(patientUniqueId, profile), SQLiteDatabase.CONFLICT_REPLACE);
    }


    public DataStatusProfile query(int patientUniqueId) {
        DataStatusProfile statusProfile;
        // Joins the two tables and binds the id to both sides, so the result is null when either
        // the status row or the personal data row is missing. The column order must match the
        // indexes in unWrapValues.
        Cursor cursor = dbHelper.db.query(TABLE_NAME + ",personalData",
                new String[]{"emailAddress", COL_STAMM_DATA, COL_HEALTH_TODAY, COL_FURTHER_INFO, COL_HEALTH_CONDITION, COL_SCORE_MEHRA, COL_STROKE_RISK, COL_MEDICATION},
                TABLE_NAME + "._id = ? and personalData._id = ?", new String[]{String.valueOf(patientUniqueId), String.valueOf(patientUniqueId)}, null, null, null);

        if (cursor.moveToFirst()) {
            statusProfile = unWrapValues(cursor);
        } else {
            statusProfile = null;
        }
        cursor.close();

        return statusProfile;
    }


    public HashMap<String, DataStatusProfile> queryAll() {
        HashMap<String, DataStatusProfile> resultCollection = new HashMap<>();
        // Here the email column is qualified with the table name, and the join condition pairs
        // each status row with its patient.
        Cursor cursor = dbHelper.db.query(TABLE_NAME + ",personalData",
                new String[]{"personalData.emailAddress", COL_STAMM_DATA, COL_HEALTH_TODAY, COL_FURTHER_INFO, COL_HEALTH_CONDITION, COL_SCORE_MEHRA, COL_STROKE_RISK, COL_MEDICATION},
                TABLE_NAME + "._id = personalData._id", null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                DataStatusProfile statusProfile = unWrapValues(cursor);
                // Keyed by email, so a row whose email equals an earlier one replaces it in the
                // map. An empty table gives an empty map, not null.
                resultCollection.put(statusProfile.patientEmail, statusProfile);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return resultCollection;
    }

    public void flush() {
        // A null where clause deletes every status row for every patient.
        dbHelper.db.delete(TABLE_NAME, null, null);
    }

    public void delete(int patientId) {
        dbHelper.db.delete(TABLE_NAME, "_id=?", new String[]{String.valueOf(patientId)});
    }

    /**
     * Index 0 is the email and indexes 1 to 7 are the seven section statuses, in the projection
     * order used by query and queryAll.
     */
    private DataStatusProfile unWrapValues(Cursor cursor) {
        return new DataStatusProfile(
                cursor.getString(0),
                cursor.getInt(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getInt(5),
                cursor.getInt(6),
                cursor.getInt(7));
    }

    /**
     * patientEmail is not written, because the email is taken from personalData when the row is
     * read back.
     */
    private ContentValues wrapValues(int patienID,DataStatusProfile profile) {
        ContentValues values = new ContentValues();
        values.put("_id", patienID);
        values.put(COL_STAMM_DATA, profile.stammData);
        values.put(COL_HEALTH_TODAY, profile.healthToday);
        values.put(COL_FURTHER_INFO, profile.furtherInfo);
        values.put(COL_HEALTH_CONDITION, profile.healthCondition);
        values.put(COL_SCORE_MEHRA, profile.scoreMEHRA);
        values.put(COL_STROKE_RISK, profile.scoreStroke);
        values.put(COL_MEDICATION, profile.medication);

        return values;
    }
}
