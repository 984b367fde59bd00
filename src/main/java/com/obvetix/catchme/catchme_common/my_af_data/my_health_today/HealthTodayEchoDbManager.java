/*
 * Keeps one echocardiogram findings row per patient in the SQLCipher table echoFindings, keyed by
 * the patient's personalData _id, and follows the same flow as the ECG manager. insertEchoValue
 * upserts the row with an empty syncStamp and updates the patient's last-update time, markSynced
 * writes a date into syncStamp, and isSynced reports whether one is there. Several echo fields are
 * stored in columns that reuse ECG column names, so a column name does not always describe its
 * value. Reads map cursor positions to EchoValues fields, so they depend on the column order in
 * getEchoCreateStatement.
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

public class HealthTodayEchoDbManager extends AfDbCommon {



    public static final String TABLE_NAME = "echoFindings";
    public static final String DATE_OF_ECHO = "dateOfECG"; /*Saving date of Echo in dateOfECG slot*/
    public static final String QUALITY_OF_SCAN = "heartRateOnECG";/*Saving quality of scan in heartRateOnECG slot*/
    /**
     * The AF-at-time-of-scan value is stored in a column named qrsDuration.
     */
    public static final String AF_SCAN = "qrsDuration";
    public static final String ECHO_LVEF = "lvef";
    public static final String ECHO_LVEF_CAT = "lvefCat";
    /**
     * The comment on systolic function is stored in a column named bundleBranchBlock.
     */
    public static final String COMMENT_SYS_FUNC = "bundleBranchBlock";
    public static final String E_A_RATIO = "eARatio";
    public static final String ECHO_IVRT = "ivrt";
    public static final String MIT_DEC_TIME = "mitralDecelerationTime";
    public static final String E_E_RATIO = "eERatio";
    public static final String E_E_RATIO_CAT = "eERatioCat";
    /**
     * The presence of diastolic dysfunction is stored in a column named
     * leftVentricularHypertrophy.
     */
    public static final String PRES_DIA_DYS_FUNC = "leftVentricularHypertrophy";
    public static final String LA_WIDTH = "laWidth";
    public static final String LA_AREA = "laArea";
    public static final String LA_VOLUME = "laVolume";
    public static final String AORTIC_VALVE_STENOSIS = "aorticValveSten";
    public static final String AORTIC_VALVE_STENOSIS_CAT = "aorticValveStenCat";
    public static final String AORTIC_VALVE_REG = "aorticValveReg";
    public static final String AORTIC_VALVE_REG_CAT = "aorticValveRegCat";
    public static final String MITRAL_VALVE_STENOSIS = "mitralValveSten";
    public static final String MITRAL_VALVE_STENOSIS_CAT = "mitralValveStenCat";
    public static final String MITRAL_VALVE_REG = "mitralValveReg";
    public static final String MITRAL_VALVE_REG_CAT = "mitralValveRegCat";
    public static final String TRICUSPID_VALVE_STENOSIS = "tricuspidValveSten";
    public static final String TRICUSPID_VALVE_STENOSIS_CAT = "tricuspidValveStenCat";
    public static final String TRICUSPID_VALVE_REG = "tricuspidValveReg";
    public static final String TRICUSPID_VALVE_REG_CAT = "tricuspidValveRegCat";
    public static final String PULMONARY_VALVE_STENOSIS = "pulmonaryValveSten";
    public static final String PULMONARY_VALVE_STENOSIS_CAT = "pulmonaryValveStenCat";
    public static final String PULMONARY_VALVE_REG = "pulmonaryValveReg";
    public static final String PULMONARY_VALVE_REG_CAT = "pulmonaryValveRegCat";
    public static final String PROSTHETIC_VALVE = "prostheticValve";
    public static final String PROSTHETIC_AORTIC_VALVE = "prostheticAorticValve";
    public static final String PROSTHETIC_MITRAL_VALVE = "prostheticMitralValve";
    public static final String PROSTHETIC_TRICUSPID_VALVE = "prostheticTricuspidValve";
    public static final String PROSTHETIC_PULMONARY_VALVE = "prostheticPulmonaryValve";
    public static final String SIGNS_FLUID_OVERLOAD = "signsOfFluidOverload";
    public static final String OTHER_MAJOR_FINDINGS = "otherMajorFindings";
    public static final String LEFT_ATRIAL_DIA ="leftAtrialDilatation";


    /**
     * This order is not the cursor order used by extractValuesFromCursor. The queries pass null
     * for the column list and get the table's own order, and this array leaves out approveStatus.
     */
    private String[] allEchoColumns = { "_id",DATE_OF_ECHO,
            QUALITY_OF_SCAN,AF_SCAN, ECHO_LVEF, ECHO_LVEF_CAT,
            COMMENT_SYS_FUNC, PRES_DIA_DYS_FUNC, E_A_RATIO, ECHO_IVRT, MIT_DEC_TIME, E_E_RATIO, E_E_RATIO_CAT, LEFT_ATRIAL_DIA,
            LA_WIDTH, LA_AREA, LA_VOLUME,
            AORTIC_VALVE_STENOSIS, AORTIC_VALVE_STENOSIS_CAT, AORTIC_VALVE_REG, AORTIC_VALVE_REG_CAT, MITRAL_VALVE_STENOSIS, MITRAL_VALVE_STENOSIS_CAT,
            MITRAL_VALVE_REG, MITRAL_VALVE_REG_CAT, TRICUSPID_VALVE_STENOSIS, TRICUSPID_VALVE_STENOSIS_CAT, TRICUSPID_VALVE_REG, TRICUSPID_VALVE_REG_CAT,
            PULMONARY_VALVE_STENOSIS, PULMONARY_VALVE_STENOSIS_CAT, PULMONARY_VALVE_REG, PULMONARY_VALVE_REG_CAT, PROSTHETIC_VALVE,
            PROSTHETIC_AORTIC_VALVE, PROSTHETIC_MITRAL_VALVE, PROSTHETIC_TRICUSPID_VALVE, PROSTHETIC_PULMONARY_VALVE,
            SIGNS_FLUID_OVERLOAD, OTHER_MAJOR_FINDINGS, "timestamp", "syncStamp"};

    /**
     * The dbHelper and context used by every method are inherited from AfDbCommon, which receives
     * ctx here.
     */
    public HealthTodayEchoDbManager(Context ctx){
        super(ctx);
    }

    /**
     * Writes every EchoValues field to its column. Because _id is the primary key and
     * CONFLICT_REPLACE is used, an existing row for patientId is deleted and replaced as a whole,
     * so any field left unset in values becomes NULL rather than keeping its old value.
     */
    public boolean insertEchoValue(int patientId, EchoValues values){


        ContentValues initialValues = new ContentValues();
        // The patient id is the row key, so a patient has at most one echo row.
        initialValues.put("_id", patientId);

        initialValues.put(DATE_OF_ECHO, values.dateOfEcho);
        initialValues.put(QUALITY_OF_SCAN, values.qualityOfScan);
        initialValues.put(AF_SCAN, values.afAtTimeOfScan);
        initialValues.put(ECHO_LVEF, values.lvef);
        initialValues.put(ECHO_LVEF_CAT, values.lvefCat);
        initialValues.put(COMMENT_SYS_FUNC, values.commentOnSystolicFunction);
        initialValues.put(PRES_DIA_DYS_FUNC, values.presenceOfDiastolicDysfunction);
        initialValues.put(E_A_RATIO, values.eARatio);
        initialValues.put(ECHO_IVRT, values.ivrt);
        initialValues.put(MIT_DEC_TIME, values.mitralDecelerationTime);
        initialValues.put(E_E_RATIO, values.eERatio);
        initialValues.put(E_E_RATIO_CAT,values.eERatioCat);
        initialValues.put(LEFT_ATRIAL_DIA,values.leftAtrialDilatation);
        initialValues.put(LA_WIDTH,values.laWidth);
        initialValues.put(LA_AREA,values.laArea);
        initialValues.put(LA_VOLUME,values.laVolume);
        initialValues.put(AORTIC_VALVE_STENOSIS, values.aorticValveSten);
        initialValues.put(AORTIC_VALVE_STENOSIS_CAT,values. aorticValveStenCat);
        initialValues.put(AORTIC_VALVE_REG, values.aorticValveReg);
        initialValues.put(AORTIC_VALVE_REG_CAT, values.aorticValveRegCat);
        initialValues.put(MITRAL_VALVE_STENOSIS, values.mitralValveSten);
        initialValues.put(MITRAL_VALVE_STENOSIS_CAT, values.mitralValveStenCat);
        initialValues.put(MITRAL_VALVE_REG, values.mitralValveReg);
        initialValues.put(MITRAL_VALVE_REG_CAT, values.mitralValveRegCat);
        initialValues.put(TRICUSPID_VALVE_STENOSIS, values.tricuspidValveSten);
        initialValues.put(TRICUSPID_VALVE_STENOSIS_CAT, values.tricuspidValveStenCat);
        initialValues.put(TRICUSPID_VALVE_REG, values.tricuspidValveReg);
        initialValues.put(TRICUSPID_VALVE_REG_CAT, values.tricuspidValveRegCat);
        initialValues.put(PULMONARY_VALVE_STENOSIS,values. pulmonaryValveSten);
        initialValues.put(PULMONARY_VALVE_STENOSIS_CAT, values.pulmonaryValveStenCat);
        initialValues.put(PULMONARY_VALVE_REG, values.pulmonaryValveReg);
        initialValues.put(PULMONARY_VALVE_REG_CAT, values.pulmonaryValveRegCat);
        initialValues.put(PROSTHETIC_VALVE, values.prostheticValve);
        initialValues.put(PROSTHETIC_AORTIC_VALVE, values.prostheticAorticValve);
        initialValues.put(PROSTHETIC_MITRAL_VALVE, values.prostheticMitralValve);
        initialValues.put(PROSTHETIC_TRICUSPID_VALVE, values.prostheticTricuspidValve);
        initialValues.put(PROSTHETIC_PULMONARY_VALVE, values.prostheticPulmonaryValve);
        initialValues.put(SIGNS_FLUID_OVERLOAD, values.signsOfFluidOverload);
        initialValues.put(OTHER_MAJOR_FINDINGS, values.otherMajorFindings);
        // Resets the sync state: isSynced counts an empty stamp as unsynced until markSynced
        // writes a date.
        initialValues.put("syncStamp", "");
        // approveStatus has no constant and is not in allEchoColumns, but getEchoCreateStatement
        // creates it and extractValuesFromCursor reads it back at index 42.
        initialValues.put("approveStatus", values.approvalStatus);
        initialValues.put("timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        // "_id" as the null-column argument only matters for an empty ContentValues; here it
        // always holds the key and all fields.
        dbHelper.db.insertWithOnConflict(TABLE_NAME,"_id",initialValues,SQLiteDatabase.CONFLICT_REPLACE);
        // After the row is written, the current time is also stored as the patient's last update
        // through the PersonalDataBaseManager singleton, once per insert.
        PersonalDataBaseManager.getInstance(context).setLastUpdateTimeStamp(patientId,MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        // Returns true whatever the insert returned.
        return true;
    }

    /**
     * Deletes every patient's echo row.
     */
    public void flush() {
        dbHelper.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Removes only the row for this patient id, passed as a bound argument.
     */
    public void delete(int LineID) {
        dbHelper.db.delete(TABLE_NAME, "_id" + "=?", new String[]{String.valueOf(LineID)});
    }

    /**
     * Never returns null: when no row has this _id, the freshly built EchoValues with its default
     * fields is returned.
     */
    public EchoValues getEchoValues(int patientId) {
        Cursor cursor = dbHelper.db.query(TABLE_NAME, null,
                "_id" + " = '" + patientId + "'", null, null, null, null, null);
        EchoValues retrievedValues = new EchoValues();
        if (cursor.moveToFirst()) {
            retrievedValues = extractValuesFromCursor(cursor);
        }
        cursor.close();
        return retrievedValues;
    }

    /**
     * A LineID of -1 stamps every row in the table; any other value stamps only the row with that
     * _id, and none if it is absent.
     */
    public void markSynced(int LineID) {
        // Only the local date is kept, so syncing twice on the same day writes the same yyyy-MM-dd
        // value.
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
     * Returns true when this patient's row has a non-empty syncStamp, or when the table has no
     * rows at all.
     */
    public boolean isSynced(int LineID) {
        Cursor cursor = dbHelper.db.query(TABLE_NAME,
                new String[]{"syncStamp"},
                "_id" + "=" + LineID,
                null, null, null, null);
        boolean isSynced = false;
        // With no row for LineID, isSynced stays false here and only the row count below can
        // change it.
        if (cursor.moveToFirst()) {
            String syncStamp = cursor.getString(0);
            isSynced = syncStamp.length() > 0;
        }
        cursor.close();
        // Counts all rows in the table, not just this patient's. An empty table gives true; two
        // rows with none for LineID give false; a row with an empty stamp gives false.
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
     * Position 0 (_id) is skipped and positions 1 to 39 follow the findings columns in
     * create-statement order; adding or moving any column in getEchoCreateStatement shifts every
     * later index here.
     */
    private EchoValues  extractValuesFromCursor(Cursor cursor) {
        EchoValues echoValues = new EchoValues();
        echoValues.dateOfEcho = cursor.getString(1);
        echoValues.qualityOfScan = cursor.getString(2);
        echoValues.afAtTimeOfScan = cursor.getString(3);
        echoValues.lvef = cursor.getString(4);
        echoValues.lvefCat = cursor.getString(5);
        echoValues.commentOnSystolicFunction = cursor.getString(6);
        echoValues.presenceOfDiastolicDysfunction = cursor.getString(7);
        echoValues.eARatio = cursor.getString(8);
        echoValues.ivrt = cursor.getString(9);
        echoValues.mitralDecelerationTime = cursor.getString(10);
        echoValues.eERatio = cursor.getString(11);
        echoValues.eERatioCat = cursor.getString(12);
        // Index 13 is leftAtrialDilatation, which the table places after eERatioCat and before the
        // three left-atrium size columns.
        echoValues.leftAtrialDilatation = cursor.getString(13);
        echoValues.laWidth =cursor.getString(14);
        echoValues.laArea = cursor.getString(15);
        echoValues.laVolume = cursor.getString(16);
        echoValues.aorticValveSten = cursor.getString(17);
        echoValues.aorticValveStenCat = cursor.getString(18);
        echoValues.aorticValveReg = cursor.getString(19);
        echoValues.aorticValveRegCat = cursor.getString(20);
        echoValues.mitralValveSten = cursor.getString(21);
        echoValues.mitralValveStenCat = cursor.getString(22);
        echoValues.mitralValveReg = cursor.getString(23);
        echoValues.mitralValveRegCat = cursor.getString(24);
        echoValues.tricuspidValveSten = cursor.getString(25);
        echoValues.tricuspidValveStenCat = cursor.getString(26);
        echoValues.tricuspidValveReg = cursor.getString(27);
        echoValues.tricuspidValveRegCat = cursor.getString(28);
        echoValues.pulmonaryValveSten = cursor.getString(29);
        echoValues.pulmonaryValveStenCat = cursor.getString(30);
        echoValues.pulmonaryValveReg = cursor.getString(31);
        echoValues.pulmonaryValveRegCat = cursor.getString(32);
        // Indexes 33 to 37 hold the general prosthetic-valve value followed by the aortic, mitral,
        // tricuspid and pulmonary ones.
        echoValues.prostheticValve = cursor.getString(33);
        echoValues.prostheticAorticValve = cursor.getString(34);
        echoValues.prostheticMitralValve = cursor.getString(35);
        echoValues.prostheticTricuspidValve = cursor.getString(36);
        echoValues.prostheticPulmonaryValve= cursor.getString(37);
        // In the table otherMajorFindings (38) comes before signsOfFluidOverload (39), the reverse
        // of the order used in insertEchoValue and allEchoColumns.
        echoValues.otherMajorFindings = cursor.getString(38);
        echoValues.signsOfFluidOverload = cursor.getString(39);
        // approveStatus follows timestamp (40) and syncStamp (41)
        echoValues.approvalStatus= cursor.getInt(42);
        return echoValues;
    }

    /**
     * Returns one EchoValues per row, in query order, or an empty list when the table has no rows;
     * the patient id in column 0 is not copied into the objects.
     */
    public ArrayList<EchoValues> getAllEchoValues() {
        ArrayList<EchoValues> list = new ArrayList<EchoValues>();
        Cursor cursor = dbHelper.db.query(TABLE_NAME,
                null,
                null, null, null, null, null, null);

        // moveToFirst is false on an empty table, so the do-while only runs when there is at least
        // one row.
        if (cursor.moveToFirst()) {
            do {
                list.add(extractValuesFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        // Make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * The column order here sets the cursor positions read by extractValuesFromCursor. _id is both
     * the INTEGER PRIMARY KEY and a foreign key to personalData._id, so there is one echo row per
     * patient.
     */
    public static String getEchoCreateStatement() {
        return ("CREATE TABLE " + TABLE_NAME + "(" +
                "_id" + " INTEGER PRIMARY KEY, " +
                DATE_OF_ECHO + " DATETIME," +
                QUALITY_OF_SCAN + " TEXT," +
                AF_SCAN + " TEXT," +
                ECHO_LVEF + " TEXT," +
                ECHO_LVEF_CAT + " TEXT," +
                COMMENT_SYS_FUNC + " TEXT," +
                PRES_DIA_DYS_FUNC + " TEXT," +
                E_A_RATIO + " TEXT," +
                ECHO_IVRT + " TEXT," +
                MIT_DEC_TIME + " TEXT," +
                E_E_RATIO + " TEXT," +
                E_E_RATIO_CAT + " TEXT," +
                LEFT_ATRIAL_DIA + " TEXT," +
                LA_WIDTH + " TEXT," +
                LA_AREA + " TEXT," +
                LA_VOLUME + " TEXT," +
                AORTIC_VALVE_STENOSIS + " TEXT," +
                AORTIC_VALVE_STENOSIS_CAT + " TEXT," +
                AORTIC_VALVE_REG + " TEXT," +
                AORTIC_VALVE_REG_CAT + " TEXT," +
                MITRAL_VALVE_STENOSIS + " TEXT," +
                MITRAL_VALVE_STENOSIS_CAT + " TEXT," +
                MITRAL_VALVE_REG + " TEXT," +
                MITRAL_VALVE_REG_CAT + " TEXT," +
                TRICUSPID_VALVE_STENOSIS + " TEXT," +
                TRICUSPID_VALVE_STENOSIS_CAT + " TEXT," +
                TRICUSPID_VALVE_REG + " TEXT," +
                TRICUSPID_VALVE_REG_CAT + " TEXT," +
                PULMONARY_VALVE_STENOSIS + " TEXT," +
                PULMONARY_VALVE_STENOSIS_CAT + " TEXT," +
                PULMONARY_VALVE_REG + " TEXT," +
                PULMONARY_VALVE_REG_CAT + " TEXT," +
                PROSTHETIC_VALVE + " TEXT," +
                PROSTHETIC_AORTIC_VALVE + " TEXT," +
                PROSTHETIC_MITRAL_VALVE + " TEXT," +
                PROSTHETIC_TRICUSPID_VALVE + " TEXT," +
                PROSTHETIC_PULMONARY_VALVE + " TEXT," +
                OTHER_MAJOR_FINDINGS+" TEXT,"+
                SIGNS_FLUID_OVERLOAD+" TEXT,"+
                "timestamp" + " DATETIME," +
                "syncStamp" + " DATETIME," +
                "approveStatus" + " int," +
                "FOREIGN KEY(`" + "_id" + "`) " +
                "REFERENCES `" + "personalData" + "`(`" + "_id" + "`)" +
                ")");

    }


}
