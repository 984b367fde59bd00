/*
 * Keeps one row of health-condition answers per patient in an SQLCipher table whose primary key is
 * the patient id, which also references the personalData table. save copies a profile's text
 * answers and approval status into a row, plus a fresh timestamp, and either updates or inserts
 * depending on whether a row with that id already exists; it then records the same time as the
 * patient's last update in the personal data store. Every save resets syncStamp to an empty string
 * and markSynced fills it with the current date, so isSynced reports a saved but not yet marked
 * row as unsynced. query and queryForAllPatient both rebuild profiles through the same private
 * cursor mapper, and the delete methods remove rows by id, by list of ids, or all at once.
 */
package com.obvetix.catchme.catchme_common.my_af_data.health_condition;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;

/**
 * This is the database handler class for health conditions
 */
public class HealthConditionDbHandler extends AfDbCommon {

	/**
	 * Table name shared by the create command and by every query, update and delete below.
	 */
	public static final String TABLE_NAME="healthCondition";

	/** The health condition columns */
	private static final String COL_BLEEDING="bleeding",
			COL_BLEEDING_WITH_BLOOD_TRANSFUSION="bleedingTransfusion",
			COL_BLEEDING_WITH_HOSPITALIATION="bleedingHospitaliation",
			COL_PREVIOUS_HEART_ATTACK="previousAttack",
			COL_COLONARY_STENT="colonaryStent",
			COL_HEART_BYPASS_SURGERY="heartBypassSurgery",
			COL_ON_TREATMENT_FOR_HIGH_BLOOD_PRESSURE="treatmentBloodPressure",
			COL_LUNG_CONDITION_THAT_AFFECTS_YOUR_BREATHING="lungCondAffectBreathing",
			COL_ASTHMA="asthma",
			COL_OBSTRUCTIVE_AIRWAYS_DISEASE="obstructiveAirways",
			COL_SLEEP_APNOEA="sleepApnoea",
			COL_STROKE="stroke",
			COL_MINI_STROKESOR_TIA="miniStrokesorTia",
			COL_PROBLEM_WITH_YOUR_HEART_VALVES="problemHeartValves",
			COL_REPLACEMENT_HEART_VALVES="replacementHValves",
			COL_REPLACEMENT_HEART_VALVES_MECHANICAL="replacementHValvesMech",
			COL_SYMPTOMES_OF_HEART_FAILURE="symptomsHF",
			COL_DIABETES="diabetes",
			COL_PERIPHERA_ARTERY_DISEASE="peripheraArtery",
			COL_PROBLEMS_AFFECTING_YOUR_LIVER="problemsAffectingLiver",
			COL_PROBLEMS_AFFECTING_YOUR_THYROID="problemsAffectingThyroid";

	/**
	 * Because _ID is the integer primary key and holds the patient id, the table holds at most one
	 * row per patient. Answers are text columns; approveStatus is an int, and syncStamp and
	 * timestamp are declared DATETIME but are written as plain strings by this class.
	 */
	public static final String CREATE_TABLE_COMMAND="Create Table "+TABLE_NAME+"("
			+BaseColumns._ID+" integer primary key,"+COL_BLEEDING+" text,"
			+COL_BLEEDING_WITH_BLOOD_TRANSFUSION+" text,"+COL_BLEEDING_WITH_HOSPITALIATION+" text,"
			+COL_PREVIOUS_HEART_ATTACK+" text,"+COL_COLONARY_STENT+" text,"+COL_HEART_BYPASS_SURGERY+" text,"
			+COL_ON_TREATMENT_FOR_HIGH_BLOOD_PRESSURE+" text,"+COL_LUNG_CONDITION_THAT_AFFECTS_YOUR_BREATHING+" text,"
			+COL_ASTHMA+" text,"+COL_OBSTRUCTIVE_AIRWAYS_DISEASE+" text,"+COL_SLEEP_APNOEA+" text,"+COL_STROKE+" text,"
			+COL_MINI_STROKESOR_TIA+" text,"+COL_PROBLEM_WITH_YOUR_HEART_VALVES+" text,"
			+COL_REPLACEMENT_HEART_VALVES+" text,"+COL_REPLACEMENT_HEART_VALVES_MECHANICAL+" text,"+COL_SYMPTOMES_OF_HEART_FAILURE+" text,"
			+COL_DIABETES+" text,"+COL_PERIPHERA_ARTERY_DISEASE+" text,"+COL_PROBLEMS_AFFECTING_YOUR_LIVER+" text,"+
			COL_PROBLEMS_AFFECTING_YOUR_THYROID+" text,"+"approveStatus"+" int,"+"syncStamp"+" DATETIME,"
			+"timestamp"+" DATETIME,"
			+"FOREIGN KEY(`"+BaseColumns._ID+"`) REFERENCES `"+"personalData"+"`(`"+BaseColumns._ID+"`))";

	/**
	 * Initialises the health condition database class
	 * @param context
	 */
	public HealthConditionDbHandler( Context context )
	{
		super(context);
	}

	/**
	 * This function saves the health condition info of the user into the database.
	 * @param patientId
	 * @param mHealthConditions the instance of the health condition information to be saved
	 * @return if the save was successful
	 */
	public boolean save(int patientId, HealthConditionProfile mHealthConditions)
	{
		// The 21 is only an initial capacity; ContentValues grows to hold the 25 entries put
		// below.
		ContentValues mValues = new ContentValues(21);
		// The id is put explicitly so that an insert stores the row under the patient id instead
		// of letting SQLite assign one.
		mValues.put(BaseColumns._ID, patientId);
		mValues.put(COL_BLEEDING, mHealthConditions.getBleeding());
		mValues.put(COL_BLEEDING_WITH_BLOOD_TRANSFUSION, mHealthConditions.getBleedingWithBloodTransfusion());
		mValues.put(COL_BLEEDING_WITH_HOSPITALIATION, mHealthConditions.getBleedingWithHospitaliation());
		mValues.put(COL_PREVIOUS_HEART_ATTACK, mHealthConditions.getPreviousHeartAttack());
		mValues.put(COL_COLONARY_STENT, mHealthConditions.getCoronaryStent());
		mValues.put(COL_HEART_BYPASS_SURGERY, mHealthConditions.getHeartBypassSurgery());
		mValues.put(COL_ON_TREATMENT_FOR_HIGH_BLOOD_PRESSURE, mHealthConditions.getOnTreatmentForHighBloodPressure());
		mValues.put(COL_LUNG_CONDITION_THAT_AFFECTS_YOUR_BREATHING, mHealthConditions.getLungConditionThatAffectsYourBreathing());
		mValues.put(COL_ASTHMA, mHealthConditions.getAsthma());
		mValues.put(COL_OBSTRUCTIVE_AIRWAYS_DISEASE, mHealthConditions.getObstructiveAirwaysDisease());
		mValues.put(COL_SLEEP_APNOEA, mHealthConditions.getSleepApnoea());
		mValues.put(COL_STROKE, mHealthConditions.getStroke());
		mValues.put(COL_MINI_STROKESOR_TIA, mHealthConditions.getMiniStrokesOrTIA());
		mValues.put(COL_PROBLEM_WITH_YOUR_HEART_VALVES, mHealthConditions.getProblemWithYourHeartValves());
		mValues.put(COL_REPLACEMENT_HEART_VALVES, mHealthConditions.getReplacementHeartValves());
		mValues.put(COL_REPLACEMENT_HEART_VALVES_MECHANICAL, mHealthConditions.getReplacementHeartValvesMechanical());
		mValues.put(COL_SYMPTOMES_OF_HEART_FAILURE, mHealthConditions.getSymptomsOfHeartFailure());
		mValues.put(COL_DIABETES, mHealthConditions.getDiabetes());
		mValues.put(COL_PERIPHERA_ARTERY_DISEASE, mHealthConditions.getPeripheralArteryDisease());
		mValues.put(COL_PROBLEMS_AFFECTING_YOUR_LIVER, mHealthConditions.getProblemAffectingYourLiver());
		mValues.put(COL_PROBLEMS_AFFECTING_YOUR_THYROID, mHealthConditions.getProblemsAffectingYourThyroid());
		mValues.put("approveStatus", mHealthConditions.getApprovalStatus());
		// An empty syncStamp marks the row as changed since the last upload; isSynced treats a
		// zero-length stamp as not synced, and markSynced later replaces it.
		mValues.put("syncStamp","");
		mValues.put( "timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD());

		boolean mReturn;
		// This cursor is used only to test whether a row for the id exists; the int id is
		// concatenated straight into the where clause.
		Cursor cursor=this.dbHelper.db.query(TABLE_NAME, null, BaseColumns._ID+"="+patientId, null, null, null, null);
		if(cursor.moveToFirst())
		{
			// insert signals failure with -1, while update returns the number of rows it changed.
			mReturn=this.dbHelper.db.update(TABLE_NAME, mValues, BaseColumns._ID+"="+patientId, null) != -1;
		}
		else
		{
			mReturn=this.dbHelper.db.insert(TABLE_NAME, null, mValues )!=-1;
		}
		// The existence cursor is closed before the personal data table is touched, whatever
		// branch was taken.
		cursor.close();

		// update personal data table
		PersonalDataBaseManager.getInstance(context)
				.setLastUpdateTimeStamp(patientId, MyDateFormatter.getCurrentDateTimeYYYYMMDD());

		return mReturn;
	}

	/**
	 * Writes today's date, formatted as year-month-day with no time part, into syncStamp; a
	 * patientId of -1 marks every row in the table instead of one patient's row.
	 */
	public void markSynced(int patientId){
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		ContentValues cv = new ContentValues();
		cv.put("syncStamp", dt.format(new Date()));
		if(patientId == -1){
			this.dbHelper.db.update(TABLE_NAME, cv, null, null);
		}
		else{
			this.dbHelper.db.update(TABLE_NAME, cv, BaseColumns._ID +"="+patientId , null);
		}
	}
	/**
	 * Result is true when the patient's row has a non-empty syncStamp, or when the table has no
	 * rows at all. For example, a table holding only another patient's row gives false, because
	 * the first cursor finds nothing and the count is 1.
	 */
	public boolean isSynced(int patientId){
		Cursor cursor = this.dbHelper.db.query(TABLE_NAME, new String[]{"syncStamp"}, BaseColumns._ID+"="+patientId, null, null, null, null);
		boolean isSynced = false;
		if(cursor.moveToFirst()){
			// Rows written by save always hold at least an empty string here, so length 0 means
			// saved but not yet marked.
			if (cursor.getString(0).length() > 0) {
				isSynced = true;
			}
		}
		cursor.close();
		// an empty table counts as synced
		cursor = this.dbHelper.db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);
		if(cursor.moveToFirst()){
			// The count is below 1 only for an empty table; otherwise the per-patient result from
			// the first query stands.
			isSynced = cursor.getInt(0) < 1 || isSynced;
		}
		cursor.close();
		return isSynced;
	}

	/**
	 * This function deletes the whole database table.
	 */
	public void flush()
	{
		// Removes every row for every patient; the table and its schema remain, so save can insert
		// again straight away.
		this.dbHelper.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * This function returns the health condition information for a given user id.
	 * @param mSelectionCriterion the unique id number
	 * @return a set of health condition information for a particular user
	 */
	public HealthConditionProfile query(int mSelectionCriterion)
	{
		HealthConditionProfile mHealthConditions;
		// Looks up the single row whose _ID equals the given patient id.
		Cursor cursor=this.dbHelper.db.query(TABLE_NAME, null, BaseColumns._ID+"="+mSelectionCriterion, null, null, null, null);
		if(cursor.moveToFirst())
		{
			mHealthConditions = getHealthConditionValues(cursor);
		}
		else
		{
			// A missing row yields a fresh empty profile, so this method never returns null.
			mHealthConditions=new HealthConditionProfile();
		}
		cursor.close();
		return mHealthConditions;
	}

	public int deleteHealthCondition(int mPatientUniqueId){
		String mPatientUniqueCode = String.valueOf(mPatientUniqueId);
		// The id is passed as a bound argument; since _ID is the primary key the return value is 0
		// or 1.
		return this.dbHelper.db.delete(TABLE_NAME,BaseColumns._ID + " = ?", new String[]{mPatientUniqueCode});
	}

	/**
	 * Deletes each id in turn and sums the row counts, so an empty list returns 0 and a repeated
	 * id adds 0 the second time.
	 */
	public int deleteHealthConditions(ArrayList<Integer> mUniqueIdList){
		int mDeletedRow = 0;
		for(Integer mSingleId : mUniqueIdList){
			mDeletedRow += deleteHealthCondition(mSingleId);
		}
		return mDeletedRow;
	}

	/**
	 * This function is to get all patient healthcondition from db
	 * @return the health conditions of all patients
	 */
	public ArrayList<HealthConditionProfile> queryForAllPatient(){
		ArrayList<HealthConditionProfile> mAllPatientConditions = new ArrayList<HealthConditionProfile>();
		// No selection, so every patient's row is returned in the order SQLite yields them.
		Cursor mAllConditions = this.dbHelper.db.query(TABLE_NAME, null, null, null, null, null, null);
		if(mAllConditions.moveToFirst()){
			// The first row is read after moveToFirst succeeds and the loop reads the rest; an
			// empty table leaves the list empty.
			mAllPatientConditions.add(getHealthConditionValues(mAllConditions));
			while(mAllConditions.moveToNext()){
				mAllPatientConditions.add(getHealthConditionValues(mAllConditions));
			}
		}
		mAllConditions.close();
		return mAllPatientConditions;
	}

	/**
	 * Reads columns by name through getColumnIndex, so the cursor must carry every column used
	 * here, which the null projections in query and queryForAllPatient ensure. syncStamp and
	 * timestamp are not copied into the profile.
	 */
	private HealthConditionProfile getHealthConditionValues(Cursor mCursor){
		HealthConditionProfile mHealthConditions = new HealthConditionProfile();
		mHealthConditions.setPatientId(mCursor.getInt(mCursor.getColumnIndex(BaseColumns._ID)));
		mHealthConditions.setBleeding(mCursor.getString(mCursor.getColumnIndex(COL_BLEEDING)));
		mHealthConditions.setBleedingWithBloodTransfusion(mCursor.getString(mCursor.getColumnIndex(COL_BLEEDING_WITH_BLOOD_TRANSFUSION)));
		mHealthConditions.setBleedingWithHospitaliation(mCursor.getString(mCursor.getColumnIndex(COL_BLEEDING_WITH_HOSPITALIATION)));
		mHealthConditions.setPreviousHeartAttack(mCursor.getString(mCursor.getColumnIndex(COL_PREVIOUS_HEART_ATTACK)));
		mHealthConditions.setCoronaryStent(mCursor.getString(mCursor.getColumnIndex(COL_COLONARY_STENT)));
		mHealthConditions.setHeartBypassSurgery(mCursor.getString(mCursor.getColumnIndex(COL_HEART_BYPASS_SURGERY)));
		mHealthConditions.setOnTreatmentForHighBloodPressure(mCursor.getString(mCursor.getColumnIndex(COL_ON_TREATMENT_FOR_HIGH_BLOOD_PRESSURE)));
		mHealthConditions.setLungConditionThatAffectsYourBreathing(mCursor.getString(mCursor.getColumnIndex(COL_LUNG_CONDITION_THAT_AFFECTS_YOUR_BREATHING)));
		mHealthConditions.setAsthma(mCursor.getString(mCursor.getColumnIndex(COL_ASTHMA)));
		mHealthConditions.setObstructiveAirwaysDisease(mCursor.getString(mCursor.getColumnIndex(COL_OBSTRUCTIVE_AIRWAYS_DISEASE)));
		mHealthConditions.setSleepApnoea(mCursor.getString(mCursor.getColumnIndex(COL_SLEEP_APNOEA)));
		mHealthConditions.setStroke(mCursor.getString(mCursor.getColumnIndex(COL_STROKE)));
		mHealthConditions.setMiniStrokesOrTIA(mCursor.getString(mCursor.getColumnIndex(COL_MINI_STROKESOR_TIA)));
		mHealthConditions.setProblemWithYourHeartValves(mCursor.getString(mCursor.getColumnIndex(COL_PROBLEM_WITH_YOUR_HEART_VALVES)));
		mHealthConditions.setReplacementHeartValves(mCursor.getString(mCursor.getColumnIndex(COL_REPLACEMENT_HEART_VALVES)));
		mHealthConditions.setReplacementHeartValvesMechanical(mCursor.getString(mCursor.getColumnIndex(COL_REPLACEMENT_HEART_VALVES_MECHANICAL)));
		mHealthConditions.setSymptomsOfHeartFailure(mCursor.getString(mCursor.getColumnIndex(COL_SYMPTOMES_OF_HEART_FAILURE)));
		mHealthConditions.setDiabetes(mCursor.getString(mCursor.getColumnIndex(COL_DIABETES)));
		mHealthConditions.setPeripheralArteryDisease(mCursor.getString(mCursor.getColumnIndex(COL_PERIPHERA_ARTERY_DISEASE)));
		mHealthConditions.setProblemAffectingYourLiver(mCursor.getString(mCursor.getColumnIndex(COL_PROBLEMS_AFFECTING_YOUR_LIVER)));
		mHealthConditions.setProblemsAffectingYourThyroid(mCursor.getString(mCursor.getColumnIndex(COL_PROBLEMS_AFFECTING_YOUR_THYROID)));
		// approveStatus is the only answer besides the id read as an int, matching the int column
		// it was saved to.
		mHealthConditions.setApprovalStatus(mCursor.getInt(mCursor.getColumnIndex("approveStatus")));
		return mHealthConditions;
	}

}
