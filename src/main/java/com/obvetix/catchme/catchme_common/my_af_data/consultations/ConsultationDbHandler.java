/*
 * Stores consultation notes in a SQLCipher table whose _id column holds the owning personalData
 * row's id, so one owner can have many rows. In practice a row is keyed by date, owner and HCP
 * email. save updates or inserts by that key and stamps the owner's last update time, the
 * markSynced overloads fill syncStamp, and isSynced reads it back. Reads join with personalData to
 * add the patient's email address and build ConsultationProfile objects.
 */
package com.obvetix.catchme.catchme_common.my_af_data.consultations;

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

public class ConsultationDbHandler extends AfDbCommon {
	//<editor-fold desc="DB Schema">
	public static final String TABLE_NAME = "consultation";
	private static final String COL_HCP_EMAIL = "hcpEmail";
	private static final String COL_DATE = "date";
	private static final String COL_NOTE = "note";
	private static final String COL_TIMESTAMP = "timestamp";
	/**
	 * _id is not unique here: it points at personalData._id and repeats for each consultation of
	 * that owner. syncStamp is set to an empty string on every save.
	 */
	public static final String CREATE_TABLE_COMMAND = "Create Table " + TABLE_NAME
			+ "(_id integer,"
			+ COL_HCP_EMAIL + " text,"
			+ COL_DATE + " text ,"
			+ COL_NOTE + " text,"
			+ COL_TIMESTAMP + " text,"
			+ "syncStamp DATETIME,"
			+ "FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`))";
	//</editor-fold>

	//<editor-fold desc="Constructor">
	public ConsultationDbHandler(Context context) {
		super(context);
	}
	//</editor-fold>

	//<editor-fold desc="Save/Update Methods">
	public boolean save(int personalDataId, ConsultationProfile profile) {
		// Upsert keyed on date, owner _id and HCP email: update first, and insert only if nothing
		// matched. Both ignore case for ASCII letters; % or _ inside the date act as wildcards.
		long result = -1;
		ContentValues contentValues = wrapValues(personalDataId, profile);

		int count = dbHelper.db.update(TABLE_NAME,
				contentValues, COL_DATE + " like ? and _id = ? and " + COL_HCP_EMAIL + " = ? COLLATE NOCASE",
				new String[]{profile.getDate(), String.valueOf(personalDataId), profile.getHcpEmailAdderss()});

		// Insert only when no existing row was updated
		if (count < 1) {
			result = dbHelper.db.insert(TABLE_NAME, null, contentValues);
		}

		PersonalDataBaseManager.getInstance(context).setLastUpdateTimeStamp(personalDataId, MyDateFormatter.getCurrentDateTimeYYYYMMDD());

		// Only the insert sets result, so a call that updated an existing row returns false even
		// though the data was written. For example, saving the same date and email twice gives
		// true, then false.
		return result != -1;
	}

	public boolean saveAll(int personalDataId, ArrayList<ConsultationProfile> dataList) {
		boolean result = true;
		for (ConsultationProfile item : dataList) {
			// The non-short-circuit & still saves every item after a failed one. The result is
			// true only if every save inserted a new row, and an empty list gives true.
			result = result & save(personalDataId, item);
		}
		return result;
	}

	private ContentValues wrapValues(int id, ConsultationProfile profile) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put(COL_HCP_EMAIL, profile.getHcpEmailAdderss());
		values.put(COL_DATE, profile.getDate());
		values.put(COL_NOTE, profile.getConsultationNoteText());
		values.put(COL_TIMESTAMP, MyDateFormatter.getCurrentDateTimeYYYYMMDD());
		// isSynced reads an empty syncStamp as not yet synced, so every save, including an update,
		// marks the row unsynced again.
		values.put("syncStamp", "");
		return values;
	}

	public void markSynced(int id) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		ContentValues contentValues = new ContentValues();
		contentValues.put("syncStamp", sdf.format(new Date()));
		// -1 marks every row as synced
		if (id == -1) {
			// Any other id stamps every consultation of that owner with today's date in yyyy-MM-dd
			// form.
			dbHelper.db.update(TABLE_NAME, contentValues, null, null);
		} else {
			dbHelper.db.update(TABLE_NAME,contentValues, "_id = ?", new String[]{String.valueOf(id)});
		}
	}

	/**
	 * Stamps only the row that save keys by this profile's date and HCP email.
	 */
	public void markSynced(int id, ConsultationProfile profile) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("syncStamp", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
		dbHelper.db.update(TABLE_NAME, contentValues, COL_DATE + " like ? and _id = ? and " + COL_HCP_EMAIL + " = ? COLLATE NOCASE",
				new String[]{profile.getDate(), String.valueOf(id), profile.getHcpEmailAdderss()});
	}

	/**
	 * Returns true when the first row read for this owner has a non-empty syncStamp, or when the
	 * table has no rows at all. Other rows of the same owner are not checked, and an owner with no
	 * rows in a non-empty table gives false.
	 */
	public boolean isSynced(int patientId) {
		Cursor c = dbHelper.db.query(TABLE_NAME, new String[]{"syncStamp"}, "_id = ?", new String[]{String.valueOf(patientId)}, null, null, null);
		boolean isSynced = false;
		if (c.moveToFirst()) {
			if (c.getString(0) != null && c.getString(0).length() > 0) {
				isSynced = true;
			}
		}
		c.close();
		// An empty table counts as synced
		Cursor c1 = dbHelper.db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);
		if (c1.moveToFirst()) {
			if (c1.getInt(0) < 1) {
				isSynced = true;
			}
		}
		c1.close();
		return isSynced;
	}

	public void flush() {
		dbHelper.db.delete(TABLE_NAME, null, null);
	}
	//</editor-fold>

	//<editor-fold desc="Delete Methods">
	public int deleteConsultation(int id) {
		// Removes every consultation of the owner, because _id is the owner's id, and returns how
		// many rows were deleted.
		return dbHelper.db.delete(TABLE_NAME,
				"_id = ?", new String[]{String.valueOf(id)});
	}

	public int deleteConsultations(ArrayList<Integer> idList) {
		int count = 0;
		for (Integer id : idList) {
			count += deleteConsultation(id);
		}
		return count;
	}
	//</editor-fold>

	//<editor-fold desc="Query Methods">
	public ArrayList<ConsultationProfile> queryAll(int personalDataId) {
		ArrayList<ConsultationProfile> consultationList = new ArrayList<>();

		// The join adds personalData.emailAddress. Cursor columns are passed as patient email,
		// date, HCP email, note and timestamp, the same order makeConsultationProfile uses.
		Cursor cursor = dbHelper.db.rawQuery("SELECT emailAddress, hcpEmail, date, note, " + TABLE_NAME + ".timestamp" +
						" FROM " + TABLE_NAME + ", personalData" +
						" WHERE personalData._id = ? and consultation._id = ?",
				new String[]{String.valueOf(personalDataId), String.valueOf(personalDataId)});

		if (cursor.moveToFirst()) {
			do {
				consultationList.add(new ConsultationProfile(cursor.getString(0), cursor.getString(2),
						cursor.getString(1), cursor.getString(3), cursor.getString(4)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return consultationList;
	}

	public ArrayList<ConsultationProfile> queryAll() {
		ArrayList<ConsultationProfile> consultationList = new ArrayList<>();

		// Lists consultations of all owners; the join leaves out any row whose _id has no matching
		// personalData row.
		Cursor cursor = dbHelper.db.rawQuery("SELECT emailAddress, hcpEmail, date, note, " + TABLE_NAME + ".timestamp" +
						" FROM " + TABLE_NAME + ", personalData" +
						" WHERE personalData._id = consultation._id", null);

		if (cursor.moveToFirst()) {
			do {
				consultationList.add(new ConsultationProfile(cursor.getString(0), cursor.getString(2),
						cursor.getString(1), cursor.getString(3), cursor.getString(4)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return consultationList;
	}

	/**
	 * Returns the first consultation of the owner whose date matches today's date formatted as
	 * dd-MM-yyyy, the format makeConsultationProfile stores. It returns null when no row matches.
	 */
	public ConsultationProfile queryToDays(int userMode) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Cursor cursor = dbHelper.db.rawQuery("SELECT emailAddress, hcpEmail, " + TABLE_NAME + ".date, note, " + TABLE_NAME + ".timestamp" +
						" FROM " + TABLE_NAME + ", personalData" +
						" WHERE personalData._id = ? and consultation._id = ? and " + TABLE_NAME + ".date like ?",
				new String[]{String.valueOf(userMode), String.valueOf(userMode), sdf.format(new Date())});
		ConsultationProfile result = null;
		if (cursor.moveToFirst()) {
			result = new ConsultationProfile(cursor.getString(0), cursor.getString(2), cursor.getString(1), cursor.getString(3), cursor.getString(4));
		}
		cursor.close();
		return result;
	}
	//</editor-fold>
}
