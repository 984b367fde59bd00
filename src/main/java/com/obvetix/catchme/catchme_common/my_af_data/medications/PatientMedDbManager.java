/*
 * Keeps each patient's medications in one table of the SQLCipher database, keyed by patient id,
 * medication id and section. Every method goes through the database handle held by the shared
 * AFDatabaseHelper instance. Inserts overwrite any row with the same key, leave syncStamp empty
 * and record a last-update time for the patient in personal data. markSynced later writes the
 * current date into syncStamp, and isSynced reads it back. Reads join personalData to attach the
 * patient's emailAddress; deletes work by full key, by patient, or on the whole table.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class PatientMedDbManager extends AfDbCommon {


    public static final String PATIENT_MEDICATION = "patientMedications";
    public static final String COL_HCP_EMAIL_ID = "hcpEmailId";
    public static final String COL_MED_ID = "medId";
    public static final String COL_MED_DOSE = "medDose";
    public static final String COL_MED_NAME = "medName";
    public static final String COL_MED_SINCE = "medSince";
    public static final String COL_MED_WHEN = "medWhen";
    public static final String COL_MED_SECTION = "medSection";


    /**
     * Holds the table's columns except hcpEmailId and approveStatus, in table order.
     */
    private String[] allColumns = {
            "_id",
            COL_MED_ID,
            COL_MED_NAME,
            COL_MED_DOSE,
            COL_MED_WHEN,
            COL_MED_SINCE,
            COL_MED_SECTION,
            "timestamp",
            "syncStamp"};
    private AFDatabaseHelper dbHelper;


    public PatientMedDbManager(Context context) {
        super(context);
        dbHelper = AFDatabaseHelper.getInstance(context);
    }


    /**
     * "_id" holds the patient id, not a row id, so one patient has many rows. The UNIQUE triple
     * lets the same medication appear once per section, such as once as AF (1) and once as other
     * (2). Inserts rely on this triple to find the row to overwrite.
     */
    public static String getCreateStatement() {
        String queryCreateTable = "CREATE TABLE " + PATIENT_MEDICATION + "("
                + "_id" + " INTEGER, "
                + COL_MED_ID + " TEXT,"
                + COL_MED_NAME + " TEXT,"
                + COL_MED_DOSE + " TEXT,"
                + COL_MED_WHEN + " TEXT,"
                + COL_MED_SINCE + " TEXT,"
                + COL_MED_SECTION + " TEXT,"
                + "timestamp" + " DATETIME,"
                + "syncStamp" + " DATETIME,"
                + COL_HCP_EMAIL_ID + " TEXT,"
                + "approveStatus int,"
                + " UNIQUE (" + "_id" + "," + COL_MED_ID + "," + COL_MED_SECTION + "),"
                + "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`)"
                + ")";

        return queryCreateTable;
    }


    /**
     * The section is stored as text, so section 1 becomes "1", and deleteMedication matches it the
     * same way. With CONFLICT_REPLACE, inserting the same patient, medId and section again
     * replaces the old row instead of failing. The method returns false only when the insert
     * returns -1. The patient's last-update time is set whatever the insert result.
     */
    public boolean insertPatientMedication(int patientId, PatientMedication patientMedication) {

        ContentValues values = new ContentValues();
        values.put("_id", patientId);
        values.put(COL_MED_ID, patientMedication.medId);
        values.put(COL_MED_NAME, patientMedication.medName);
        values.put(COL_MED_DOSE, patientMedication.dose);
        values.put(COL_MED_WHEN, patientMedication.when);
        values.put(COL_MED_SINCE, patientMedication.since);
        values.put(COL_MED_SECTION, String.valueOf(patientMedication.section));
        values.put("timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD());
        // An empty syncStamp marks the row as not yet synced; isSynced treats length 0 as
        // unsynced.
        values.put("syncStamp", "");

        boolean result = dbHelper.db.insertWithOnConflict(PATIENT_MEDICATION, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        PersonalDataBaseManager dataBaseManager = PersonalDataBaseManager.getInstance(context);
        dataBaseManager.setLastUpdateTimeStamp(patientId, MyDateFormatter.getCurrentDateTimeYYYYMMDD());
        return result;
    }


    /**
     * Keeps the section already set on each item, unlike the two methods below.
     */
    public void insertPatientMedications(int patientId, ArrayList<PatientMedication> patientMedications) {
        for (PatientMedication p : patientMedications) {
            insertPatientMedication(patientId, p);
        }
    }

    /**
     * Sets the section on the caller's own objects, so after this call the list items keep section
     * 1.
     */
    public void insertPatientAFMedications(int patientId, ArrayList<PatientMedication> patientMedications) {
        for (PatientMedication p : patientMedications) {
            // section 1 = AF medication
            p.setSection(1);
            insertPatientMedication(patientId, p);
        }
    }

    /**
     * Sets section 2 on the caller's objects before each insert, so the caller's list items keep
     * it afterwards.
     */
    public void insertPatientOtherMedications(int patientId, ArrayList<PatientMedication> patientMedications) {
        for (PatientMedication p : patientMedications) {
            // section 2 = other medication
            p.setSection(2);
            insertPatientMedication(patientId, p);
        }
    }

    /**
     * Writes a date-only stamp, such as "yyyy-MM-dd", in the default locale. A patientId of -1
     * stamps every row in the table.
     */
    public void markSynced(int patientId) {
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String whereClause = "_id" + " = ?";
        ContentValues values = new ContentValues();
        values.put("syncStamp", currentDateTime);
        if (patientId == -1) {
            dbHelper.db.update(PATIENT_MEDICATION, values, null, null);
        } else {
            dbHelper.db.update(PATIENT_MEDICATION, values, whereClause, new String[]{String.valueOf(patientId)});
        }
    }

    /**
     * Only the first row returned for the patient decides the result: a non-empty syncStamp there
     * gives true. The second query counts rows in the whole table, with no patient filter. If that
     * count is 0, the result is forced to true.
     */
    public boolean isSynced(int patientId) {
        boolean isSynced = false;

        Cursor c = dbHelper.db.query(PATIENT_MEDICATION, new String[]{"syncStamp"}, "_id" + " = ?", new String[]{String.valueOf(patientId)}, null, null, null);
        if (c.moveToFirst()) {
            String syncStamp = c.getString(0);
            if (syncStamp != null && syncStamp.length() > 0)
                isSynced = true;
        }
        c.close();

        c = dbHelper.db.query(PATIENT_MEDICATION, new String[]{"count(*)"}, null, null, null, null, null);
        if (c.moveToFirst()) {
            // No data stored? so patient is synced
            if (c.getInt(0) < 1)
                isSynced = true;
        }
        c.close();

        return isSynced;
    }

    /**
     * A distinct query over the medication table joined to personalData on "_id", filtered to one
     * patient. The cursor indexes follow allColumn, not the constructor order. Index 0
     * (emailAddress) becomes patientEmail, index 6 (the section text) is read with getInt, and
     * index 8 is the medication row's timestamp, named with its table.
     */
    public ArrayList<PatientMedication> getAllMedications(int patientId) {
        ArrayList<PatientMedication> medicationArrayList = new ArrayList<>();
        String allColumn[] = {"emailAddress", COL_MED_ID, COL_MED_NAME, COL_MED_DOSE, COL_MED_SINCE, COL_MED_WHEN, COL_MED_SECTION, COL_HCP_EMAIL_ID, PATIENT_MEDICATION + "." + "timestamp"};
        Cursor c = dbHelper.db.query(true, PATIENT_MEDICATION + "," + "personalData", allColumn, PATIENT_MEDICATION + "." + "_id" + "=? and " + "personalData" + "." + "_id" + "=" + PATIENT_MEDICATION + "." + "_id", new String[]{String.valueOf(patientId)}, null, null, null, null);

        PatientMedication med;

        if (c != null && c.moveToFirst()) {
            do {
                med = new PatientMedication(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getInt(6), c.getString(0), c.getString(7), c.getString(8));
                // Stored text "null" for when is shown as an empty string.
                if (med.when.equals("null")) {
                    med.when = "";
                }
                medicationArrayList.add(med);
            } while (c.moveToNext());

        }
        c.close();
        return medicationArrayList;
    }


    /**
     * The section is turned into a string to match the text that insertPatientMedication stores.
     * The number of deleted rows is only logged.
     */
    public void deleteMedication(int patientId, int section, String medId) {
        int deleted = dbHelper.db.delete(PATIENT_MEDICATION, " _id=? AND " + COL_MED_SECTION + "=? AND " + COL_MED_ID + "=?", new String[]{String.valueOf(patientId), String.valueOf(section), medId});
        Log.i("Deleted", deleted + "");
    }

    /**
     * Removes every medication row for the patient, in both sections.
     */
    public void deleteMedication(int patientId) {
        int deleted = dbHelper.db.delete(PATIENT_MEDICATION, " _id=?", new String[]{String.valueOf(patientId)});
        Log.i("Deleted", deleted + "");
    }


    /**
     * Removes the medication rows of all patients.
     */
    public void flush() {
        dbHelper.db.delete(PATIENT_MEDICATION, null, null);
    }
}
