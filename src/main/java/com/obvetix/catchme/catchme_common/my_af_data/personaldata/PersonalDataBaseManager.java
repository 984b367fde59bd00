/*
 * Keeps one patient profile row per email address in the personalData table, reached through the
 * inherited dbHelper, and converts between those rows and Patient objects. insertPersonalData
 * inserts or updates a profile, creates a DataStatusProfile for newly inserted rows and refreshes
 * the row's timestamp; the getters rebuild Patient objects through extractDataFromCursor. Rows
 * here are found by emailAddress, but the other managers called from deletePatientRecord take the
 * integer _id, so that method resolves the id first and removes this row last. The syncStamp
 * column holds the date a row was last marked synced and is what isSynced reads. A single shared
 * instance comes from getInstance.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.consultations.ConsultationDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.health_condition.HealthConditionDbHandler;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayECGDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayEchoDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayLabValuesDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;
import com.obvetix.catchme.catchme_common.request_management.InvitationDbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;

/**
 * Stores one row per emailAddress in the personalData table; every lookup except
 * getPatientUniqueId matches the address case-insensitively, with COLLATE NOCASE.
 */
public class PersonalDataBaseManager extends AfDbCommon {
    public static final String TABLE_NAME = "personalData";
    public static final String FIRST_NAME = "firstName";
    public static final String MIDDLE_NAME = "middleName";
    public static final String LAST_NAME = "lastName";
    public static final String GENDER = "gender";
    public static final String DOB = "dateOfBirth";
    public static final String AGE = "age";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String BMI = "bmi";
    public static final String MAIN_DIAGNOSIS = "mainDiagnosis";
    public static final String UNIT_SYSTEM = "unitSystem";
    public static final String CONTACT = "contact";
    public static final String PHOTO = "photo";
    public static final String OWNER_EMAIL = "ownerEmail";

    /**
     * Key of the placeholder row written by addGuestUser; it is a mutable static, so reassigning
     * it changes the key used by later addGuestUser calls.
     */
    public static String guestUserEmailAddress = "guestUser@guest.example";

    /**
     * Kept so insertPersonalData can build a DataStatusDbManager for newly inserted rows.
     */
    private Context context;
    private static PersonalDataBaseManager instance;
    private String[] allColumns = {"_id", "emailAddress"
            , FIRST_NAME
            , LAST_NAME
            , GENDER
            , DOB
            , AGE
            , UNIT_SYSTEM
            , HEIGHT
            , WEIGHT
            , BMI
            , MAIN_DIAGNOSIS
            , "timestamp", "syncStamp", PHOTO, "accessLevel", OWNER_EMAIL};

    /**
     * Creates the instance lazily on the first call; later calls return that same object and
     * ignore their context argument, so the first context passed is the one kept.
     */
    public static PersonalDataBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new PersonalDataBaseManager(context);
        }

        return instance;
    }

    private PersonalDataBaseManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The UNIQUE constraint on emailAddress uses SQLite's default binary collation, so addresses
     * differing only in case are kept to one row by the case-insensitive lookup in
     * insertPersonalData, not by the schema. Height, weight and BMI are TEXT columns holding
     * String.valueOf of a double and are parsed back with Double.parseDouble.
     */
    public static String getCreateStatement() {
        return "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "emailAddress" + " TEXT UNIQUE NOT NULL,"
                + FIRST_NAME + " TEXT,"
                + LAST_NAME + " TEXT,"
                + GENDER + " TEXT,"
                + DOB + " DATETIME,"
                + AGE + " TEXT,"
                + UNIT_SYSTEM + " TEXT,"
                + HEIGHT + " TEXT,"
                + WEIGHT + " TEXT,"
                + BMI + " TEXT,"
                + MAIN_DIAGNOSIS + " TEXT,"
                + "timestamp" + " DATETIME,"
                + "syncStamp" + " DATETIME,"
                + PHOTO + " BLOB,"
                + "accessLevel" + " int,"
                + OWNER_EMAIL + " text"
                + ")";
    }

    /**
     * Updates the row whose address matches case-insensitively, otherwise inserts one. The result
     * is the number of updated rows in the update case, the new _id on a successful insert, or -1
     * when the insert fails. In the update case the stored address is also rewritten to the casing
     * passed in, because emailAddress is part of values.
     */
    public long insertPersonalData(String emailAddress, Patient patient) {
        ContentValues values = new ContentValues();
        values.put("emailAddress", emailAddress);
        values.put(FIRST_NAME, patient.firstName);
        values.put(LAST_NAME, patient.lastName);
        values.put(GENDER, patient.gender);
        // Stored as year-month-day and turned back into day-month-year by extractDataFromCursor,
        // so both conversions must change together.
        values.put(DOB, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(patient.dateOfBirth));
        values.put(HEIGHT, String.valueOf(patient.heightInCenti));
        values.put(WEIGHT, String.valueOf(patient.weight));
        values.put(BMI, String.valueOf(patient.bmi));
        values.put(MAIN_DIAGNOSIS, patient.mainDiagnosis);
        values.put(UNIT_SYSTEM, patient.savedUnitSystem);
        values.put(PHOTO, patient.patientImage);
        values.put("accessLevel", patient.accessLevel);
        values.put("timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD());
        // An empty syncStamp makes isSynced report false for this row until markSynced writes a
        // date.
        values.put("syncStamp", "");
        values.put(OWNER_EMAIL, patient.ownerEmailAddress);

        // Only the lookup argument gets the empty string; values already holds the original,
        // possibly null, address.
        if (emailAddress == null) {
            emailAddress = "";
        }

        // COLLATE NOCASE ignores ASCII letter case, so an address that differs only in case updates
        // the same row.
        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress}, null, null, null);
        long r;
        if (cursor.moveToFirst()) {
            r = dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});
        } else {
            r = dbHelper.db.insert(TABLE_NAME, null, values);

            // The new _id becomes the key of the row's data status entry; it is narrowed to int
            // for DataStatusDbManager.save.
            if (r != -1) {
                DataStatusDbManager dataStatusDbManager = new DataStatusDbManager(this.context);
                dataStatusDbManager.save((int) r, new DataStatusProfile());
            }
        }

        cursor.close();

        // Runs after both branches and writes the same kind of value already put in values; when
        // the insert failed it matches no row.
        setLastUpdateTimeStamp(emailAddress, MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        return r;
    }

    /**
     * Overwrites only the timestamp column of the row with this _id; all other columns are left
     * untouched.
     */
    public boolean setLastUpdateTimeStamp(int uniqueId, String timeStamp) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timeStamp);

        long r = dbHelper.db.update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(uniqueId)});

        return r == -1;
    }

    /**
     * Same as the id overload, but finds the row by case-insensitive address.
     */
    public boolean setLastUpdateTimeStamp(String emailAddress, String timeStamp) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timeStamp);

        long r = dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});

        return r == -1;
    }

    /**
     * Returns the empty string when no row has this _id; a row whose timestamp column is null
     * yields null.
     */
    public String getLastUpdateTimeStamp(int uniqueId) {
        String result = "";

        Cursor cursor = dbHelper.db.query(TABLE_NAME, new String[]{"timestamp"}, "_id=?", new String[]{String.valueOf(uniqueId)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Writes only the current date in yyyy-MM-dd form and the default locale, with no time part. A
     * null address marks every row in the table as synced.
     */
    public void markSynced(@Nullable String emailAddress) {
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        ContentValues values = new ContentValues();
        values.put("syncStamp", dtf.format(new Date()));

        if (emailAddress == null) {
            dbHelper.db.update(TABLE_NAME, values, null, null);
        } else {
            dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});
        }
    }

    /**
     * True when the matching row has a non-empty syncStamp, or when the table has no rows at all.
     * For example, a table with one row whose syncStamp is "" gives false, an empty table gives
     * true, and an unknown address in a non-empty table gives false.
     */
    public boolean isSynced(String emailAddress) {
        boolean r = false;

        Cursor cursor = dbHelper.db.query(TABLE_NAME, new String[]{"syncStamp"}, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress}, null, null, null);
        if (cursor.moveToFirst()) {
            if (cursor.getString(0) != null && cursor.getString(0).length() > 0) {
                r = true;
            }
        }
        cursor.close();

        // an empty table counts as synced
        cursor = dbHelper.db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);

            r = count < 1 || r;
        }
        cursor.close();

        return r;
    }

    /**
     * Returns how many rows were removed; rows in other tables that use this patient's _id stay,
     * and deletePatientRecord is the method that clears those too.
     */
    public int deletePersonalData(String emailAddress) {
        return dbHelper.db.delete(TABLE_NAME, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});
    }

    /**
     * Each address is deleted on its own and the per-address counts are summed, so addresses that
     * match nothing add 0.
     */
    public int deletePersonalData(ArrayList<String> emailAddressList) {
        int count = 0;
        for (String emailAddress : emailAddressList) {
            count += deletePersonalData(emailAddress);
        }
        return count;
    }

    /**
     * Empties this table only; data status entries and other per-patient tables are left as they
     * are.
     */
    public void flush() {
        dbHelper.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Never returns null: when no row matches, the caller gets a freshly constructed Patient with
     * its default field values.
     */
    public Patient getPersonalData(String emailAddress) {
        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress}, null, null, null, null);

        Patient patient = new Patient();

        if (cursor.moveToFirst()) {
            patient = extractDataFromCursor(cursor);
        }

        cursor.close();

        return patient;
    }

    /**
     * Returns -1 when nothing matches. The address must match exactly, including case.
     */
    public int getPatientUniqueId(String emailAddress) {
        int r = -1;

        Cursor cursor = dbHelper.db.query(TABLE_NAME, new String[]{"_id"}, "emailAddress =?", new String[]{emailAddress}, null, null, null, null);
        if (cursor.moveToFirst()) {
            r = cursor.getInt(0);
        }

        cursor.close();

        return r;
    }

    /**
     * The cursor must sit on a row and include every column read here, which the callers ensure by
     * querying with a null column list.
     */
    private Patient extractDataFromCursor(Cursor cursor) {
        Patient patient = new Patient();

        patient.uniqueId = cursor.getInt(cursor.getColumnIndex("_id"));
        patient.emailAddress = cursor.getString(cursor.getColumnIndex("emailAddress"));

        patient.firstName = cursor.getString(cursor.getColumnIndex(FIRST_NAME));
        patient.lastName = cursor.getString(cursor.getColumnIndex(LAST_NAME));

        patient.gender = cursor.getString(cursor.getColumnIndex(GENDER));

        patient.dateOfBirth = MyDateFormatter.getDdMmYyyyFromYyyyMmDd(cursor.getString(cursor.getColumnIndex(DOB)));

        patient.savedUnitSystem = cursor.getString(cursor.getColumnIndex(UNIT_SYSTEM));

        // Double.parseDouble throws on null or non-numeric text; rows written by
        // insertPersonalData and addGuestUser hold text such as "0.0" or "172.5", which parse.
        patient.heightInCenti = Double.parseDouble(cursor.getString(cursor.getColumnIndex(HEIGHT)));
        patient.weight = Double.parseDouble(cursor.getString(cursor.getColumnIndex(WEIGHT)));
        patient.bmi = Double.parseDouble(cursor.getString(cursor.getColumnIndex(BMI)));

        patient.mainDiagnosis = cursor.getString(cursor.getColumnIndex(MAIN_DIAGNOSIS));

        patient.timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));

        patient.patientImage = cursor.getBlob(cursor.getColumnIndex(PHOTO));

        patient.accessLevel = cursor.getInt(cursor.getColumnIndex("accessLevel"));
        patient.ownerEmailAddress = cursor.getString(cursor.getColumnIndex(OWNER_EMAIL));

        return patient;
    }

    /**
     * Returns every row as a Patient, ordered by first name; the list is empty when the table is.
     */
    public ArrayList<Patient> getAllPatientList() {
        ArrayList<Patient> patientList = new ArrayList<>();
        Patient patient;

        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, null, null, null, null, FIRST_NAME, null);
        if (cursor.moveToFirst()) {
            do {
                patient = extractDataFromCursor(cursor);

                patientList.add(patient);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return patientList;
    }

    /**
     * Keeps only rows whose accessLevel is 1, in the order SQLite returns them, since no sort
     * order is given.
     */
    public ArrayList<Patient> getAllPatientListWithEditAccess() {
        ArrayList<Patient> patientList = new ArrayList<>();
        Patient patient;

        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, "accessLevel=1", null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                patient = extractDataFromCursor(cursor);

                patientList.add(patient);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return patientList;
    }

    /**
     * Only the emailAddress of the matching row changes; its _id stays the same, so rows in other
     * tables keyed by that _id still point to it.
     */
    public boolean replaceEmailAddress(String oldEmailAddress, String newEmailAddress) {
        ContentValues values = new ContentValues();
        values.put("emailAddress", newEmailAddress);

        long result = dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{oldEmailAddress});

        return result != -1;
    }

    /**
     * CONFLICT_REPLACE means an existing guest row with this exact address is deleted and a new
     * one inserted. With AUTOINCREMENT the new row gets a new _id, and columns not set here, such
     * as photo, timestamp and syncStamp, come back empty. Unlike insertPersonalData, no data
     * status entry is saved for the row.
     */
    public void addGuestUser() {
        Patient patient = new Patient();
        patient.firstName = "";
        patient.lastName = "";
        patient.gender = "";
        patient.savedUnitSystem = "";
        patient.heightInCenti = 0.0;
        patient.weight = 0.0;
        patient.bmi = 0.0;
        patient.mainDiagnosis = "";

        ContentValues values = new ContentValues();
        values.put("emailAddress", guestUserEmailAddress);
        values.put(FIRST_NAME, patient.firstName);
        values.put(LAST_NAME, patient.lastName);
        values.put(GENDER, patient.gender);
        values.put(DOB, "");
        values.put(HEIGHT, String.valueOf(patient.heightInCenti));
        values.put(WEIGHT, String.valueOf(patient.weight));
        values.put(BMI, String.valueOf(patient.bmi));
        values.put(MAIN_DIAGNOSIS, patient.mainDiagnosis);
        values.put(UNIT_SYSTEM, patient.unitSystem);

        dbHelper.db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Renames the row found by emailAddress, case-insensitively, to guestEmailAddress; the row
     * keeps its _id and all other columns.
     */
    public void replaceGuestUserTo(String emailAddress, String guestEmailAddress) {
        ContentValues values = new ContentValues();
        values.put("emailAddress", guestEmailAddress);

        dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});
    }

    /**
     * The _id is looked up first because the other managers delete by id, while this table's row
     * is removed last. If no row matches, -1 is passed to each of them. Invitations are the one
     * set of rows removed by address rather than by id.
     */
    public void deletePatientRecord(Context context, String emailAddress) {
        int patientUniqueId = -1;
        Cursor idCursor = dbHelper.db.query(TABLE_NAME, new String[]{"_id"}, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress}, null, null, null, null);
        if (idCursor.moveToFirst()) {
            patientUniqueId = idCursor.getInt(0);
        }
        idCursor.close();

        FurtherInfoDbHandler handler = new FurtherInfoDbHandler(context);
        handler.deleteFurtherInfo(patientUniqueId);

        HealthConditionDbHandler healthConditionDbHandler = new HealthConditionDbHandler(context);
        healthConditionDbHandler.deleteHealthCondition(patientUniqueId);

        ConsultationDbHandler consultationDbHandler = new ConsultationDbHandler(context);
        consultationDbHandler.deleteConsultation(patientUniqueId);

        InvitationDbManager invitationDbManager = new InvitationDbManager(context);
        invitationDbManager.delete(emailAddress);

        PatientMedDbManager medDbManager = new PatientMedDbManager(context);
        medDbManager.deleteMedication(patientUniqueId);

        ScoreDbManager scoreDbManager = new ScoreDbManager(context);
        scoreDbManager.deleteScore(patientUniqueId);

        HealthTodayECGDbManager healthTodayECGDbManager = new HealthTodayECGDbManager(context);
        healthTodayECGDbManager.delete(patientUniqueId);

        HealthTodayLabValuesDbManager healthTodayLabValuesDbManager = new HealthTodayLabValuesDbManager(context);
        healthTodayLabValuesDbManager.delete(patientUniqueId);

        HealthTodayEchoDbManager healthTodayEchoDbManager = new HealthTodayEchoDbManager(context);
        healthTodayEchoDbManager.delete(patientUniqueId);

        AfEpisodeDbManager afEpisodeDbManager = new AfEpisodeDbManager(context);
        afEpisodeDbManager.deleteAfEpisode(patientUniqueId);

        DataStatusDbManager dataStatusDbManager = new DataStatusDbManager(context);
        dataStatusDbManager.delete(patientUniqueId);

        // Runs last so the _id lookup above still finds the row; if it were removed first, every
        // dependent delete would receive -1.
        deletePersonalData(emailAddress);
    }

    /**
     * Updates the photo of an existing row only and never inserts, so an unknown address leaves r
     * at 0 and still returns true. Because emailAddress is in values, a matching row's stored
     * address also takes the casing passed in.
     */
    public boolean insertPhoto(String emailAddress, byte[] patientImage) {
        ContentValues values = new ContentValues();
        values.put("emailAddress", emailAddress);

        values.put(PHOTO, patientImage);

        if (emailAddress == null) {
            emailAddress = "";
        }

        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress}, null, null, null);

        long r = 0;
        if (cursor.moveToFirst()) {
            r = dbHelper.db.update(TABLE_NAME, values, "emailAddress = ? COLLATE NOCASE", new String[]{emailAddress});
        }
        cursor.close();

        return r != -1;
    }

}
