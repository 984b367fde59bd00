/*
 * Reads and writes AF treatment summaries in two tables of the SQLCipher database reached through
 * AFDatabaseHelper. af_summary holds one note per email address and summary date.
 * af_summary_medications holds medication rows per email, medication id, start date and section.
 * Writes use replace-on-conflict, so the UNIQUE constraints in the two create statements decide
 * which existing row a new insert overwrites. Summary rows are found by email and summary date,
 * but medication rows are found by the calendar day of their insertion timestamp.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AFSummaryDBManager extends AfDbCommon {

    //Summary
    public static final String SUMMARY_TABLE = "af_summary";
    public static final String SUMMARY_NOTE = "note";
    public static final String DATE = "summary_date";
    /**
     * Column order fixes the cursor indexes used in getAllSummaryDates: index 2 is summary_date.
     */
    private String[] allSummaryColumns = {"_id", "emailAddress", DATE, SUMMARY_NOTE};

    //Medications
    public static final String SUMMARY_MED_TABLE = "af_summary_medications";
    public static final String AF_MED_ID = "medId";
    public static final String AF_MED_NAME = "medName";
    public static final String AF_MED_DOSE = "medDose";
    public static final String AF_MED_SINCE = "medSince";
    public static final String AF_MED_WHEN = "medWhen";
    public static final String AF_MED_SECTION = "medSection";
    public static final String HCP_EMAIL_ID = "hcpEmailId";

    private AFDatabaseHelper dbHelper;
    /**
     * Indexes read by getAllMedications: 1 email, 2 id, 3 name, 4 dose, 5 when, 6 since, 7
     * section, 8 timestamp.
     */
    private String[] allAFMedColumns={"_id","emailAddress",AF_MED_ID,AF_MED_NAME,AF_MED_DOSE,AF_MED_WHEN,AF_MED_SINCE,AF_MED_SECTION,"timestamp"};

    public  AFSummaryDBManager(Context context)
    {
        super(context);
        this.dbHelper=AFDatabaseHelper.getInstance(context);
    }


    /**
     * Stores one summary note, replacing any row with the same email and summary date; the
     * replaced row is deleted and the new one gets a fresh _id. Returns the new row id cast to
     * int, or -1 if SQLite reports failure. The person's last-update time is stamped through
     * PersonalDataBaseManager, using the context inherited from AfDbCommon, whether or not the
     * insert succeeded.
     */
    public  int insertAFSummary(String emailAddress,AFSummary afSummary)
    {
        ContentValues contentValues=new ContentValues();
        contentValues.put("emailAddress",emailAddress);
        contentValues.put(DATE,afSummary.createdDate);
        contentValues.put(SUMMARY_NOTE,afSummary.summaryNote);
        contentValues.put("timestamp",MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        long insertCode=dbHelper.db.insertWithOnConflict(SUMMARY_TABLE,null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);

        PersonalDataBaseManager.getInstance(context).setLastUpdateTimeStamp(emailAddress, MyDateFormatter
                .getCurrentDateTimeYYYYMMDD());
        return (int) insertCode;
    }


    /**
     * Writes each summary row with replace-on-conflict, then writes every medication in its AF
     * list and its other-medication list through insertPatientMedication. Unlike insertAFSummary,
     * it sets no timestamp on the summary rows, does not touch the last-update time and ignores
     * insert results.
     */
    public void insertAFSummaries(String emailAddress, ArrayList<AFSummary> summaries)
    {
        for(AFSummary summary : summaries)
        {
            ContentValues contentValues=new ContentValues();
            contentValues.put("emailAddress",emailAddress);
            contentValues.put(DATE,summary.createdDate);
            contentValues.put(SUMMARY_NOTE,summary.summaryNote);

            dbHelper.db.insertWithOnConflict(SUMMARY_TABLE,null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);

            for(PatientMedication medication : summary.afPatientMedicationList)
            {
                insertPatientMedication(emailAddress, medication);
            }

            for(PatientMedication medication : summary.otherMedicationList)
            {
                insertPatientMedication(emailAddress, medication);
            }
        }
    }


    /**
     * Returns the _id of the summary for this email and date, or -1 when none matches. Unlike
     * getAllSummaryDates, the email comparison here is case-sensitive.
     */
    public int getAFSummaryFromId(String emailAddress,String date)
    {
        int rowId=-1;
        Cursor cursor=dbHelper.db.query(true,SUMMARY_TABLE,new String[]{"_id"},"emailAddress=? AND "+DATE+"=?",new String[]{emailAddress,date},null,null,null,null);
        if(cursor!=null && cursor.moveToFirst())
            rowId=cursor.getInt(0);

        cursor.close();
        return rowId;
    }


    /**
     * Writes one medication row; a row with the same since value, email, medication id and section
     * is replaced. The section is stored as text, and the timestamp is the current time, which
     * getAllMedications later filters on. Returns false only when the insert returned -1.
     */
    public boolean insertPatientMedication(String emailAddress, PatientMedication medication)
    {
        ContentValues contentValues=new ContentValues();
        contentValues.put("emailAddress",emailAddress);
        contentValues.put(AF_MED_ID,medication.getMedId());
        contentValues.put(AF_MED_NAME,medication.getMedName());
        contentValues.put(AF_MED_DOSE,medication.getDose());
        contentValues.put(AF_MED_WHEN,medication.getWhen());
        contentValues.put(AF_MED_SINCE,medication.getSince());
        contentValues.put(AF_MED_SECTION,String.valueOf(medication.getSection()));
        contentValues.put("timestamp",MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        int successCode;
        long insertCode=dbHelper.db.insertWithOnConflict(SUMMARY_MED_TABLE,null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);
        successCode=(insertCode==-1)?-1:1;
        return successCode!=-1;
    }

    public ArrayList<String> getAllSummaryDates(String emailAddress,int ascending){

        // 0 selects oldest-first by timestamp; any other value selects newest-first.
        String ord = ascending == 0 ? "ASC" : "DESC";
        ArrayList<String> dates=new ArrayList<>();
        // ASCII letters in the email match without regard to case; % or _ in it match only
        // themselves.
        Cursor cursor=dbHelper.db.query(true,SUMMARY_TABLE,allSummaryColumns,"emailAddress = ? COLLATE NOCASE",new String[]{emailAddress},null,null,"timestamp "+ord,null);
        if(cursor!=null && cursor.moveToFirst())
        {
            do
            {
                // Each summary_date value is passed through getDdMmYyyyFromYyyyMmDd, so callers
                // get the converted string, not the stored one.
                dates.add(MyDateFormatter.getDdMmYyyyFromYyyyMmDd(cursor.getString(2)));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return dates;
    }


    /**
     * Lists the medications for one person and one section on one day. The date must be in
     * yyyy-MM-dd form because it is compared with strftime('%Y-%m-%d', timestamp). That is the day
     * the row was inserted, not the summary date.
     */
    public ArrayList<PatientMedication> getAllMedications(String emailAddress, String date,int section)
    {
        ArrayList<PatientMedication> patientMedications=new ArrayList<>();
        // The section is compared as String.valueOf(section), the same text form
        // insertPatientMedication stores.
        Cursor cursor=dbHelper.db.query(true,SUMMARY_MED_TABLE,allAFMedColumns, "strftime('%Y-%m-%d',timestamp)=? AND emailAddress=? AND "+AF_MED_SECTION+"=?",new String[]{date,emailAddress,String.valueOf(section)},null,null,null,null);
        if(cursor!=null && cursor.moveToFirst())
        {
            do
            {
                // Arguments follow the column indexes: id, name and dose, then since (6) before
                // when (5). The section is read back as an int from its text, followed by the
                // email and two empty strings.
                PatientMedication patientMedication=new PatientMedication(cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(6),cursor.getString(5),cursor.getInt(7),cursor.getString(1),"","");
                Log.i("med",patientMedication.getMedName());
                patientMedications.add(patientMedication);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return patientMedications;
    }


    public boolean deleteAllMedications(String emailAddress)
    {
        // Removes every medication row for this email, across all sections and days.
        long deleteCode=dbHelper.db.delete(SUMMARY_MED_TABLE,"emailAddress=?",new String[]{emailAddress});
        return false;
    }

    //Get summary from date
    public String getAFSummary(String emailAddress, String date)
    {
        String note="";
        Cursor cursor=dbHelper.db.query(true,SUMMARY_TABLE,new String[]{"_id",SUMMARY_NOTE},"emailAddress=? AND "+DATE+"=?",new String[]{emailAddress,date},null,null,null,null);
        if(cursor!=null && cursor.moveToFirst())
            note=cursor.getString(1);

        cursor.close();
        return note;
    }


    /**
     * The UNIQUE clause over since, email, medication id and section makes CONFLICT_REPLACE
     * inserts overwrite rows instead of duplicating them. The syncStamp, hcpEmailId and
     * approveStatus columns are never written by this class.
     */
    public static String getAFMedCreateStatement()
    {
        return "CREATE TABLE "+SUMMARY_MED_TABLE+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "emailAddress TEXT,"+
                AF_MED_ID+" TEXT,"+
                AF_MED_NAME+" TEXT,"+
                AF_MED_DOSE+" TEXT,"+
                AF_MED_WHEN+" TEXT,"+
                AF_MED_SINCE+" TEXT,"+
                AF_MED_SECTION+" TEXT,"+
                "timestamp DATETIME,"+
                "syncStamp DATETIME,"+
                HCP_EMAIL_ID+" TEXT,"+
                "approveStatus int," +
                " UNIQUE ("+AF_MED_SINCE+",emailAddress,"+AF_MED_ID+","+AF_MED_SECTION+"))";
    }


    /**
     * UNIQUE (emailAddress, summary_date) allows one summary per person per date; another insert
     * for the same pair replaces it.
     */
    public static String getSummaryTableCreateStatement()
    {
        return "CREATE TABLE "+SUMMARY_TABLE+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "emailAddress TEXT,"+
                DATE+" DATETIME,"+
                SUMMARY_NOTE+ " TEXT,"+
                "timestamp DATETIME,"+
                "syncStamp DATETIME,"+
                "approveStatus int," +
                " UNIQUE (emailAddress,"+DATE+"))";
    }
}
