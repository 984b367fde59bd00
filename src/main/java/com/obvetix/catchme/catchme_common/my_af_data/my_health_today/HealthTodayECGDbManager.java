/*
 * Keeps one electrocardiogram findings row per patient in the SQLCipher table ecgFindings, keyed
 * by the same _id as personalData. insertEcgValues writes or replaces that row with an empty
 * syncStamp and then updates the patient's last-update time. markSynced later puts a date in
 * syncStamp, and isSynced reads it back. The read methods map rows to ECGValues by column
 * position, so they depend on the column order in getECGCreateStatement.
 */
package com.obvetix.catchme.catchme_common.my_af_data.my_health_today;

import android.content.ContentValues;
import android.content.Context;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class HealthTodayECGDbManager extends AfDbCommon {
    public static final String TABLE_NAME = "ecgFindings";
    public static final String DATE_OF_ECG = "dateOfECG";
    public static final String HEART_RATE_ECG = "heartRateOnECG";
    public static final String QRS_DUR = "qrsDuration";
    public static final String CURRENT_HEART_RHYTHM = "currentHeartRhythm";
    public static final String CURRENT_HEART_RHYTHM_OTH = "currentHeartRhythmOth";
    public static final String BUNDLE_BRANCH_BLOCK = "bundleBranchBlock";
    public static final String LV_HYPERTROPHY = "leftVentricularHypertrophy";
    public static final String QT_INTERVAL = "qtInterval";
    public static final String PR_INTERVAL = "prInterval";
    public static final String COMMENTS = "comments";

    /**
     * Lists the columns in table order without approveStatus; the queries below pass null for the
     * column list and so read every column, approveStatus included.
     */
    private String[] allECGColumns = { "_id",DATE_OF_ECG,
            HEART_RATE_ECG, QRS_DUR, CURRENT_HEART_RHYTHM,
            CURRENT_HEART_RHYTHM_OTH, BUNDLE_BRANCH_BLOCK, LV_HYPERTROPHY, QT_INTERVAL, PR_INTERVAL,
            COMMENTS, "timestamp", "syncStamp"};

    public HealthTodayECGDbManager(Context ctx){
        super(ctx);
    }

    /**
     * Because _id is the primary key and CONFLICT_REPLACE is used, a second call for the same
     * patientId replaces the whole row instead of adding one. It returns true without checking
     * what the insert returned.
     */
    public boolean insertEcgValues(int patientId, ECGValues values){


        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", patientId);


        initialValues.put(DATE_OF_ECG, values.dateOfECG);
        initialValues.put(HEART_RATE_ECG, values.heartRateOnECG);
        initialValues.put(QRS_DUR, values.qrsDuration);
        initialValues.put(CURRENT_HEART_RHYTHM, values.currentHeartRhythm);
        initialValues.put(CURRENT_HEART_RHYTHM_OTH, values.currentHeartRhythmOther);
        initialValues.put(BUNDLE_BRANCH_BLOCK, values.bundleBranchBlock);
        initialValues.put(LV_HYPERTROPHY, values.leftVentricularHypertrophy);
        initialValues.put(QT_INTERVAL, values.qtInterval);
        initialValues.put(PR_INTERVAL, values.prInterval);
        initialValues.put(COMMENTS, values.comments);
        // An empty stamp marks the row as unsynced; isSynced counts only a non-empty stamp as
        // synced, so every save resets the sync state.
        initialValues.put("syncStamp", "");
        initialValues.put("approveStatus", values.approvalStatus);

        initialValues.put("timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        dbHelper.db.insertWithOnConflict(TABLE_NAME,"_id",initialValues,SQLiteDatabase.CONFLICT_REPLACE);
        // After the row is written, the same current time is stored on the patient's personalData
        // record through the PersonalDataBaseManager singleton.
        PersonalDataBaseManager.getInstance(context).setLastUpdateTimeStamp(patientId,MyDateFormatter.getCurrentDateTimeYYYYMMDD());
        return true;
    }

    /**
     * Writes today's local date as yyyy-MM-dd; a LineID of -1 stamps every row, and any other
     * value stamps only the matching row, or none.
     */
    public void markSynced(int LineID) {
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ContentValues values = new ContentValues();
        values.put("syncStamp", localDateFormat.format(new Date()));

        if (LineID == -1) {
            dbHelper.db.update(TABLE_NAME, values, null, null);
        } else {
            dbHelper.db.update(TABLE_NAME, values, "_id" + "=" + LineID, null);
        }
    }

    /**
     * Combines two queries: the row's syncStamp, where a non-empty value means synced, and the
     * count of all rows in the table. An empty table gives true; three rows with none for LineID
     * give false; a row whose stamp is "" gives false.
     */
    public boolean isSynced(int LineID) {
        Cursor cursor = dbHelper.db.query(TABLE_NAME,
                new String[]{"syncStamp"},
                "_id" + "=" + LineID,
                null, null, null, null);
        boolean isSynced = false;
        if (cursor.moveToFirst()) {
            String syncStamp = cursor.getString(0);
            isSynced = syncStamp.length() > 0;
        }
        cursor.close();
        cursor = dbHelper.db.query(TABLE_NAME,
                new String[]{"count(*)"},
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count <1 || isSynced) {
                isSynced = true;
            } else {
                isSynced = false;
            }
        }
        cursor.close();
        return isSynced;
    }

    /**
     * Never returns null: when no row matches, the freshly built ECGValues with its default fields
     * is returned.
     */
    public ECGValues getEcgValues(int patientId) {
        ECGValues nullPatient = new ECGValues();
        Cursor cursor = dbHelper.db.query(TABLE_NAME,
                null,
                "_id" + " = '" + patientId + "'", null, null, null, null, null);

        ECGValues patient = null;

        if (cursor.moveToFirst()) {
            patient=extractFromCursor(cursor);
        }
        else{
            patient=nullPatient;
        }
        // Make sure to close the cursor
        cursor.close();
        return patient;
    }

    /**
     * Returns one ECGValues per row, or an empty list when the table has no rows; _id is not
     * copied into the objects.
     */
    public ArrayList<ECGValues> getAllPatientList() {
        ArrayList<ECGValues> list = new ArrayList<ECGValues>();
        Cursor cursor = dbHelper.db.query(TABLE_NAME,
                null,
                null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(extractFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        // Make sure to close the cursor
        cursor.close();
        return list;
    }

    public void flush() {
        dbHelper.db.delete(TABLE_NAME, null, null);
    }

    public void delete(int LineID) {
        dbHelper.db.delete(TABLE_NAME, "_id" + "=?", new String[]{String.valueOf(LineID)});
    }


    /**
     * Index 0 (_id) is skipped, 1 to 10 are the findings in create-statement order, 11 and 12 are
     * timestamp and syncStamp, and 13 is approveStatus; adding or moving a column shifts these.
     */
    private ECGValues extractFromCursor(Cursor cursor) {
        ECGValues values = new ECGValues();
        values.dateOfECG = cursor.getString(1);
        values.heartRateOnECG = cursor.getString(2);
        values.qrsDuration = cursor.getString(3);
        values.currentHeartRhythm = cursor.getString(4);
        values.currentHeartRhythmOther = cursor.getString(5);
        values.bundleBranchBlock = cursor.getString(6);
        values.leftVentricularHypertrophy = cursor.getString(7);
        values.qtInterval = cursor.getString(8);
        values.prInterval = cursor.getString(9);
        values.comments = cursor.getString(10);
        values.approvalStatus = cursor.getInt(13);
        return values;
    }

    /**
     * The column order here sets the cursor positions in extractFromCursor; _id is both the
     * primary key and a foreign key to personalData._id.
     */
    public static String getECGCreateStatement() {
        return ("CREATE TABLE " + TABLE_NAME + "(" +
                "_id" + " INTEGER PRIMARY KEY, " +
                DATE_OF_ECG + " DATETIME," +
                HEART_RATE_ECG + " TEXT," +
                QRS_DUR + " TEXT," +
                CURRENT_HEART_RHYTHM + " TEXT," +
                CURRENT_HEART_RHYTHM_OTH + " TEXT," +
                BUNDLE_BRANCH_BLOCK + " TEXT," +
                LV_HYPERTROPHY + " TEXT," +
                QT_INTERVAL + " TEXT," +
                PR_INTERVAL + " TEXT," +
                COMMENTS + " TEXT," +
                "timestamp" + " DATETIME," +
                "syncStamp" + " DATETIME," +
                "approveStatus" + " int," +
                "FOREIGN KEY(`" + "_id" + "`) " +
                "REFERENCES `" + "personalData" + "`(`" + "_id" + "`)" +

                ")");
    }
}
