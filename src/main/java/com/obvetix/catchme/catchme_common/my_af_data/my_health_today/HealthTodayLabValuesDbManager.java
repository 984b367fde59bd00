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

/**
 * Database of Health today (Lab values)
 */

public class HealthTodayLabValuesDbManager extends AfDbCommon {
    /**
     * Every write through insertLabValues leaves syncStamp empty, and isSynced reads an empty
     * syncStamp as not yet synced.
     */
    public static final String TABLE_NAME = "labValues";
    public static final String SYS_BLOOD_PRESSURE = "sysBloodPressure";
    public static final String DIA_BLOOD_PRESSURE = "diaBloodPressure";
    public static final String PULSE = "pulse";
    public static final String SERUM_CREATININE = "serumCreatinine";
    public static final String SERUM_CREA_UNIT = "serumUnit";
    public static final String GFR = "gfr";
    public static final String HEALTH_TIMESTAMP = "health_timestamp";
    private String[] allECGColumns = {"_id", SYS_BLOOD_PRESSURE, DIA_BLOOD_PRESSURE, PULSE, SERUM_CREATININE, SERUM_CREA_UNIT, GFR, "timestamp", "syncStamp"};

    /**
     * Adds the health_timestamp column to an existing lab values table
     */
    public static final String ALTER_DATABASE_LABVALUES_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
            + HEALTH_TIMESTAMP + " TEXT;";

    public HealthTodayLabValuesDbManager(Context context) {
        super(context);
    }

    /**
     * Insert lab values to the database
     *
     * @param id
     * @param values
     */
    public boolean insertLabValues(int id, LabValues values) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put(SYS_BLOOD_PRESSURE, values.sysBloodPressure);
        cv.put(DIA_BLOOD_PRESSURE, values.diastBloodPressure);
        cv.put(PULSE, values.pulse);
        cv.put(SERUM_CREATININE, values.serumCreatinine);
        cv.put(SERUM_CREA_UNIT, values.creatinineUnit);
        cv.put(GFR, values.gfr);
        cv.put(HEALTH_TIMESTAMP, values.lastUpdatedTime);   /* Timestamp of the data */
        cv.put("timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD()); /* Current timestamp (when it writes) formated in YYYY-MM-DD */
        cv.put("syncStamp", "");

        /* 5 = replace the existing row on conflict */
        dbHelper.db.insertWithOnConflict(TABLE_NAME, "_id", cv, 5);

        //Set last update timestamp in PersonalDataBase
        PersonalDataBaseManager manager = PersonalDataBaseManager.getInstance(context);
        manager.setLastUpdateTimeStamp(id, MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        // Always returns true.
        return true;
    }

    /**
     * Marks lab values as synced; id -1 marks all rows
     *
     * @param id
     */
    public void markSynced(int id) {
        // Stores only the day in yyyy-MM-dd form. isSynced checks only that the stamp is
        // non-empty, not its value.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ContentValues cv = new ContentValues();
        cv.put("syncStamp", dateFormat.format(new Date()));
        // -1 updates every row in the table. Any other id touches at most that patient's row.
        if (id == -1) {
            dbHelper.db.update(TABLE_NAME, cv, null, null);
        } else {
            dbHelper.db.update(TABLE_NAME, cv, "_id=" + id, null);
        }
    }

    /**
     *
     * @param id
     */
    public boolean isSynced(int id) {
        /* Checking if the current user has been synced */
        boolean synced = false;
        Cursor personalDataCursor = dbHelper.db.query(TABLE_NAME, new String[]{"syncStamp"},
                "_id=?", new String[]{String.valueOf(id)}, null, null, null);

        if (personalDataCursor.moveToFirst()) {

            // An empty syncStamp means the row was written after the last markSynced.
            synced = personalDataCursor.getString(0).length() > 0 ? true : false;
        }

        personalDataCursor.close();

        /* An empty table counts as synced */
        personalDataCursor = dbHelper.db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);

        if (personalDataCursor.moveToFirst()) {
            // With rows in the table, synced keeps the per-id result. So a missing row for this id
            // gives false.
            if (personalDataCursor.getInt(0) >= 1) {
                if (!synced) {
                    synced = false;
                } else {
                    synced = true;
                }
            } else {
                // With no rows at all, the result is true even though no row exists for this id.
                synced = true;
            }
        }
        personalDataCursor.close();

        return synced;
    }

    /**
     * Removes all rows from lab values table
     */
    public void flush()
    {
        dbHelper.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Delete lab values for a paticular patient
     * @param id
     */
    public void delete(int id) {
        dbHelper.db.delete(TABLE_NAME,"_id" + "=?", new String[]{String.valueOf(id)});
    }
    /**
     * Get the lab values of a patient from the local database
     * @param id
     */
    public LabValues getLabValues(int id) {
        // Without a matching row this returns an empty object rather than null; its
        // lastUpdatedTime stays null.
        LabValues values = new LabValues();
        Cursor resultCursor = dbHelper.db.query(TABLE_NAME, null, "_id" + " = '" + id + "'", null, null, null, null, null);
        if (resultCursor.moveToFirst()) {
            values = extractFromCursor(resultCursor);
        }
        resultCursor.close();

        return values;
    }

    /**
     * Get all lab values from all patients (Local database)
     */
    public ArrayList<LabValues> getAllPatientsLabValues(){
        // The returned objects carry no _id, so they cannot be matched back to a patient. Returns
        // an empty list when the table is empty.
        ArrayList<LabValues> list = new ArrayList<>();

        Cursor resultCursor = dbHelper.db.query(TABLE_NAME, null, null, null, null, null, null, null);
        if(resultCursor.moveToFirst()){
            do {
                LabValues values = extractFromCursor(resultCursor);
                list.add(values);
            } while (resultCursor.moveToNext());
        }
        resultCursor.close();

        return list;
    }

    /**
     * SQL query to create a table for lab values
     */
    public static String getLabValuesCreateStatement() {
        // extractFromCursor reads columns by position, so this order must stay fixed.
        // health_timestamp is last, in the same slot that ALTER_DATABASE_LABVALUES_1 gives it on
        // older tables.
        return "CREATE TABLE labValues(" +
                "_id INTEGER PRIMARY KEY, " +
                "sysBloodPressure TEXT," +
                "diaBloodPressure TEXT," +
                "pulse TEXT," +
                "serumCreatinine TEXT," +
                "serumUnit TEXT," +
                "gfr TEXT," +
                "timestamp DATETIME," +
                "syncStamp DATETIME," +
                "health_timestamp TEXT," +
                "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`)" +
                ")";
    }

    /**
     * Private method to get a lab values object from the database
     * @param resultCursor
     */
    private LabValues extractFromCursor(Cursor resultCursor) {
        // Indexes follow the create statement: _id is 0, timestamp is 7 and syncStamp is 8, and
        // none of these three is read.
        LabValues values = new LabValues();
        values.sysBloodPressure = resultCursor.getString(1);
        values.diastBloodPressure = resultCursor.getString(2);
        values.pulse = resultCursor.getString(3);
        values.serumCreatinine = resultCursor.getString(4);
        values.creatinineUnit = resultCursor.getString(5);
        values.gfr = resultCursor.getString(6);

        /* health_timestamp column */
        values.lastUpdatedTime = resultCursor.getString(9);

        return values;
    }
}
