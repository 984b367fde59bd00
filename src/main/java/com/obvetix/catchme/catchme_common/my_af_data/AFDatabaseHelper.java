/*
 * Opens a single SQLCipher-encrypted SQLite database for the app through a lazily created
 * singleton, using a separate file name when TEST_MODE is set. The constructor picks the
 * encryption key, and openToWrite or openToRead must then be called to fill the public db field
 * that the manager classes query. onCreate builds the full current schema: the common key/value
 * table, several patient tables tied to personalData by foreign keys, and tables whose SQL comes
 * from the section managers. onUpgrade only patches databases created at an older VERSION, and
 * clearAndReCreate wipes everything and rebuilds it.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.AfEpisodeDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFSummaryDBManager;
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedListDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayECGDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayEchoDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.HealthTodayLabValuesDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreDbManager;
import com.obvetix.catchme.catchme_common.user_account.login.SecuredPreference;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AFDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising VERSION needs a matching branch in onUpgrade, while onCreate must already produce
     * the newest schema, because a fresh install runs only onCreate.
     */
    protected static final int VERSION = 4;
    private static final String DATABASE_NAME = "afDataBase.db";
    @VisibleForTesting
    public static final String TEST_DATABASE_NAME = "afDataBase_test.db";

    /**
     * Read when the singleton is first built and in the constructor, so it has to be set before
     * the first getInstance call to change the file name and key.
     */
    @VisibleForTesting
    public static boolean TEST_MODE = false;
    private static AFDatabaseHelper instance;
    /**
     * Null until openToWrite or openToRead runs, and each of those calls replaces the handle held
     * here.
     */
    public SQLiteDatabase db;
    private String databaseKey;

    /**
     * Not synchronized, so only the first call's context and the TEST_MODE value at that moment
     * decide the file and key, and later contexts are ignored.
     */
    public static AFDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            if (TEST_MODE) {
                instance = new AFDatabaseHelper(context, TEST_DATABASE_NAME);
            } else {
                instance = new AFDatabaseHelper(context, DATABASE_NAME);
            }
        }
        return instance;
    }

    private AFDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, VERSION);

        // On API 18 and above outside test mode the key comes from SecuredPreference; older
        // devices and tests use the key bundled as a string resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !TEST_MODE) { // api 18 and above
            SecuredPreference securedPreference = new SecuredPreference(context);
            databaseKey = securedPreference.getDatabaseKey();
        } else {
            databaseKey = context.getString(R.string.database_secure_key);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // SQLite foreign key enforcement is a per-connection setting, so it is switched on at
        // every open, and only for writable connections.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _property is the primary key, so each setting has at most one row, and
        // AfDataCommonDbManager reads its value at column index 1.
        db.execSQL("create table commonValuesTable(" +
                "_property text primary key," +
                "_value text)");
        db.execSQL(PersonalDataBaseManager.getCreateStatement());

        // _id is both the primary key and a foreign key to personalData, so each patient has at
        // most one row, and with foreign keys on only existing patients can be referenced.
        db.execSQL("Create Table myFurtherInfoTable(" +
                "_id integer primary key," +
                "haveYouSmokedTobocco text," +
                "doYouHaveMoreThan8Drinks text," +
                "counterPainKiller text," +
                "pregnancy text," +
                "familyMemberHA$Stroke text," +
                "familyMemberSufferedFromAF text," +
                "sportOnProfessionalLevel text," +
                "workOutRegularly text," +
                "noOfCigarettes text," +
                "noOfYearsYouHaveSmoked text," +
                "approveStatus int," +
                "syncStamp datetime," +
                "timestamp DATETIME," +
                "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`))");

        db.execSQL("Create Table healthCondition(" +
                "_id integer primary key," +
                "bleeding text," +
                "bleedingTransfusion text," +
                "bleedingHospitaliation text," +
                "previousAttack text," +
                "colonaryStent text," +
                "heartBypassSurgery text," +
                "treatmentBloodPressure text," +
                "lungCondAffectBreathing text," +
                "asthma text," +
                "obstructiveAirways text," +
                "sleepApnoea text," +
                "stroke text," +
                "miniStrokesorTia text," +
                "problemHeartValves text," +
                "replacementHValves text," +
                "replacementHValvesMech text," +
                "symptomsHF text," +
                "diabetes text," +
                "peripheraArtery text," +
                "problemsAffectingLiver text," +
                "problemsAffectingThyroid text," +
                "approveStatus int," +
                "syncStamp DATETIME," +
                "timestamp DATETIME," +
                "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`))");

        db.execSQL(AfEpisodeDbManager.getCreateStatement());
        db.execSQL(ScoreDbManager.getCreateStatement());
        db.execSQL(MedListDbManager.getCreateStatement());

        // Keyed by email address and not linked to personalData, so an invitation can exist before
        // the invited person has a patient row.
        db.execSQL("Create Table invitation(" +
                "emailAddress text primary key," +
                "firstName text," +
                "lastName text," +
                "gender text," +
                "dob text," +
                "mainDiagnosis text," +
                "accessLevel int)");

        // Here _id is a foreign key but not a primary key, so one patient can have many
        // consultation rows.
        db.execSQL("Create Table consultation(" +
                "_id integer," +
                "hcpEmail text," +
                "date text ," +
                "note text," +
                "timestamp text," +
                "syncStamp DATETIME," +
                "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`))");

        db.execSQL(PatientMedDbManager.getCreateStatement());

        db.execSQL(HealthTodayECGDbManager.getECGCreateStatement());
        db.execSQL(HealthTodayEchoDbManager.getEchoCreateStatement());
        db.execSQL(HealthTodayLabValuesDbManager.getLabValuesCreateStatement());

        // The data_status table comes from DataStatusDbManager and holds one approval status row
        // per patient.
        db.execSQL(DataStatusDbManager.CREATE_TABLE_COMMAND);

        db.execSQL(AFSummaryDBManager.getSummaryTableCreateStatement());
        db.execSQL(AFSummaryDBManager.getAFMedCreateStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database below version 4 gets the column, and ALTER TABLE ADD COLUMN leaves NULL in
        // health_timestamp for rows that already exist.
        if (oldVersion < 4) {
            // Version 4 adds the health_timestamp column to the lab values table
            db.execSQL("ALTER TABLE labValues ADD COLUMN health_timestamp TEXT;");
        }
    }

    /**
     * The helper is opened for writing first because the tables are dropped and rebuilt through
     * the db field.
     */
    @VisibleForTesting
    public void clearAndReCreate() {
        openToWrite();
        List<String> tables = new ArrayList<>();
        // Lists only user tables and skips SQLite's internal tables and android_metadata, so the
        // drop loop below leaves those in place.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' "
                + "AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // The names are collected and the cursor closed first, so no table is dropped while
        // sqlite_master is still being read.
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        // Rebuilds the latest schema, and every row that existed before is gone.
        onCreate(db);
    }

    /**
     * Only 1 maps to true, and 0, -1 or any other value gives false.
     */
    public boolean getBooleanValue(int intValue) {
        return intValue == 1 ? true : false;
    }

    public void openToWrite() {
        // Uses the key chosen in the constructor, and the first open creates the file or runs
        // onCreate or onUpgrade as needed.
        db = getWritableDatabase(databaseKey);
    }

    public void openToRead() {
        db = getReadableDatabase(databaseKey);
    }
}
