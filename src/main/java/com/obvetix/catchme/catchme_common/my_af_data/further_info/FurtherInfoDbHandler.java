/*
 * Stores the further-info questionnaire answers in an encrypted SQLCipher table, one row per
 * patient keyed by the personalData _id. saveInfo upserts a row, and saving also stamps the
 * patient's personal record as updated. queryInfo and queryInfos read rows back by column
 * position. Sync state lives in syncStamp: saving clears it to "", markSynced sets it to today's
 * date, and isSynced inspects it. Deletion is by id, by a list of ids, or for the whole table.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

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

public class FurtherInfoDbHandler extends AfDbCommon {
    public static final String TABLE_NAME = "myFurtherInfoTable";

    /**
     * all answers, including the cigarette counts and years, are stored as text columns.
     */
    public static final String COL_HAVE_YOU_SMOKED_TOBOCCO = "haveYouSmokedTobocco",
            COL_DO_YOU_HAVE_MORE_THAN_8_DRINKS = "doYouHaveMoreThan8Drinks",
            COL_COUNTER_PAIN_KILLER = "counterPainKiller",
            COL_PREGNANCY = "pregnancy",
            COL_FAMILY_MEMBER_HA_$_STROKE = "familyMemberHA$Stroke",
            COL_FAMILY_MEMBER_SUFFERED_FROM_AF = "familyMemberSufferedFromAF",
            COL_SPORT_ON_PROFESSIONAL_LEVEL = "sportOnProfessionalLevel",
            COL_WORK_OUT_REGULARLY = "workOutRegularly",
            COL_NO_OF_CIGARETTES = "noOfCigarettes",
            COL_NO_OF_YEARS_YOU_HAVE_SMOKED = "noOfYearsYouHaveSmoked";

    /**
     * column order is relied on by unWrapData, which reads by position. _id is index 0, the ten
     * answers follow, and approveStatus is at index 11, so inserting or reordering columns here
     * shifts every read.
     */
    public static final String CREATE_TABLE_COMMAND = "Create Table " + TABLE_NAME + "(" +
            "_id integer primary key," +
            COL_HAVE_YOU_SMOKED_TOBOCCO + " text," +
            COL_DO_YOU_HAVE_MORE_THAN_8_DRINKS + " text," +
            COL_COUNTER_PAIN_KILLER + " text," +
            COL_PREGNANCY + " text," +
            COL_FAMILY_MEMBER_HA_$_STROKE + " text," +
            COL_FAMILY_MEMBER_SUFFERED_FROM_AF + " text," +
            COL_SPORT_ON_PROFESSIONAL_LEVEL + " text," +
            COL_WORK_OUT_REGULARLY + " text," +
            COL_NO_OF_CIGARETTES + " text," +
            COL_NO_OF_YEARS_YOU_HAVE_SMOKED + " text," +
            "approveStatus int,syncStamp datetime,timestamp DATETIME" +
            ",FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`)" +
            ")";

    public FurtherInfoDbHandler(Context context) {
        super(context);
    }

    /**
     * insert-or-update keyed on uniqueId. insert returns -1 on failure while update returns a row
     * count, so only a failed insert makes this return false.
     */
    public boolean saveInfo(int uniqueId, FurtherInfoProfile furtherInfoProfile) {
        ContentValues values = prepareParams(uniqueId, furtherInfoProfile);
        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, "_id=?", new String[]{String.valueOf(uniqueId)}, null, null, null);
        long result;
        if (cursor.moveToFirst()) {
            // already there? Update
            result = dbHelper.db.update(TABLE_NAME, values, "_id=?", new String[]{String.valueOf(uniqueId)});
        } else {
            // not there yet? Insert
            result = dbHelper.db.insert(TABLE_NAME, null, values);
        }
        cursor.close();
        return result != -1;
    }

    /**
     * besides building the row, this updates the person's last-update timestamp in
     * PersonalDataBaseManager, so calling it counts as a change to that patient even if the save
     * then fails.
     */
    private ContentValues prepareParams(int uniqueId, FurtherInfoProfile furtherInfoProfile) {
        ContentValues values = new ContentValues();
        values.put("_id", uniqueId);
        values.put(COL_HAVE_YOU_SMOKED_TOBOCCO, furtherInfoProfile.getHaveYouSmokedTobocco());
        values.put(COL_DO_YOU_HAVE_MORE_THAN_8_DRINKS, furtherInfoProfile.getDoYouHaveMoreThan8Drinks());
        values.put(COL_COUNTER_PAIN_KILLER, furtherInfoProfile.getCounterPainKiller());
        values.put(COL_PREGNANCY, furtherInfoProfile.getPregnancy());
        values.put(COL_FAMILY_MEMBER_HA_$_STROKE, furtherInfoProfile.getFamilyMemberHA$Stroke());
        values.put(COL_FAMILY_MEMBER_SUFFERED_FROM_AF, furtherInfoProfile.getFamilyMemberSufferedFromAF());
        values.put(COL_SPORT_ON_PROFESSIONAL_LEVEL, furtherInfoProfile.getSportOnProfessionalLevel());
        values.put(COL_WORK_OUT_REGULARLY, furtherInfoProfile.getWorkOutRegularly());
        values.put(COL_NO_OF_CIGARETTES, furtherInfoProfile.getNoOfCigarettes());
        values.put(COL_NO_OF_YEARS_YOU_HAVE_SMOKED, furtherInfoProfile.getNoOfYearsYouHaveSmoked());
        values.put("approveStatus", furtherInfoProfile.getApprovalStatus());
        // an empty syncStamp marks the row as not yet synced; isSynced treats length 0 as
        // unsynced.
        values.put("syncStamp", "");
        values.put("timestamp", MyDateFormatter.getCurrentDateTimeYYYYMMDD());

        // update the timestamp on the person as well (so that that data now will get synced next time)
        PersonalDataBaseManager.getInstance(context).setLastUpdateTimeStamp(uniqueId, MyDateFormatter.getCurrentDateTimeYYYYMMDD());
        return values;
    }

    /**
     * -1 stamps every row; otherwise only that patient's row. The stamp holds only the date
     * (yyyy-MM-dd) in the default locale.
     */
    public void markSynced(int patientId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ContentValues values = new ContentValues();
        values.put("syncStamp", sdf.format(new Date()));
        if (patientId == -1) {
            dbHelper.db.update(TABLE_NAME, values, null, null);
        } else {
            dbHelper.db.update(TABLE_NAME, values, "_id=" + String.valueOf(patientId), null);
        }
    }

    /**
     * result by case: the row exists with a non-empty stamp gives true; the table is empty gives
     * true; the table has rows but this id is missing or has an empty stamp gives false. Example:
     * three rows and id 5 has "", so found is false, count is 3, result false.
     */
    public boolean isSynced(int uniqueid) {
        boolean found = false;
        Cursor cursor = dbHelper.db.query(TABLE_NAME, new String[]{"syncStamp"}, "_id=" + String.valueOf(uniqueid), null, null, null, null);
        if (cursor.moveToFirst() && cursor.getString(0).length() > 0) {
            found = true;
        }
        cursor.close();
        Cursor cursor1 = dbHelper.db.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null, null, null);
        if (cursor1.moveToFirst()) {
            if (cursor1.getInt(0) >= 1 && !found) {
                found = false;
            } else {
                found = true;
            }
        }
        cursor1.close();
        return found;
    }

    public FurtherInfoProfile queryInfo(int uniqueId) {
        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, "_id=" + uniqueId, null, null, null, null);
        FurtherInfoProfile furtherInfoProfile = new FurtherInfoProfile();
        // with no matching row the fresh empty profile is returned, so this method never returns
        // null.
        if (cursor.moveToFirst()) {
            furtherInfoProfile = unWrapData(cursor);
        }
        cursor.close();
        return furtherInfoProfile;
    }

    public ArrayList<FurtherInfoProfile> queryInfos() {
        Cursor cursor = dbHelper.db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<FurtherInfoProfile> furtherInfoProfiles = new ArrayList<FurtherInfoProfile>();
        // moveToFirst guards the do/while so an empty table yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                furtherInfoProfiles.add(unWrapData(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return furtherInfoProfiles;
    }

    private FurtherInfoProfile unWrapData(Cursor cursor) {
        FurtherInfoProfile furtherInfoProfile = new FurtherInfoProfile();
        // starts at 1 to skip _id; syncStamp and timestamp, which follow approveStatus, are not
        // read back, and neither is any patient email.
        int col = 1;
        furtherInfoProfile.setHaveYouSmokedTobocco(cursor.getString(col++));
        furtherInfoProfile.setDoYouHaveMoreThan8Drinks(cursor.getString(col++));
        furtherInfoProfile.setCounterPainKiller(cursor.getString(col++));
        furtherInfoProfile.setPregnancy(cursor.getString(col++));
        furtherInfoProfile.setFamilyMemberHA$Stroke(cursor.getString(col++));
        furtherInfoProfile.setFamilyMemberSufferedFromAF(cursor.getString(col++));
        furtherInfoProfile.setSportOnProfessionalLevel(cursor.getString(col++));
        furtherInfoProfile.setWorkOutRegularly(cursor.getString(col++));
        furtherInfoProfile.setNoOfCigarettes(cursor.getString(col++));
        furtherInfoProfile.setNoOfYearsYouHaveSmoked(cursor.getString(col++));
        furtherInfoProfile.setApprovalStatus(cursor.getInt(col++));
        return furtherInfoProfile;
    }

    /**
     * returns the number of rows removed, 0 or 1 since _id is the primary key.
     */
    public int deleteFurtherInfo(int uniqueId) {
        return dbHelper.db.delete(TABLE_NAME, "_id = ?",
                new String[]{String.valueOf(uniqueId)});
    }

    public int deleteFurtherInfos(ArrayList<Integer> uniqueIds) {
        int affectedRows = 0;
        for (Integer uniqueId : uniqueIds) {
            // the total counts only ids that actually had a row.
            affectedRows += deleteFurtherInfo(uniqueId);
        }
        return affectedRows;
    }

    /**
     * removes every row without touching the related personal records.
     */
    public void flush() {
        dbHelper.db.delete(TABLE_NAME, null, null);
    }
}
