/*
 * Stores AF episodes in one SQLCipher table keyed by patient id and timestamp and linked to the
 * personalData table. The presenter writes episodes through insertAFEpisodes and reads them back
 * through getAfEpisode, getAllAfEpisodeDates and getAllAfEpisodes. Chart data comes from
 * getAllYears and getMonthsData. Sync state lives in the syncStamp column: inserts write an empty
 * value, and the markSynced overloads write today's date. All queries go through the db of the
 * dbHelper obtained from AFDatabaseHelper.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.ContentValues;
import android.content.Context;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class handles all the database related transactions and operations to store all AF episodes of all patients
 * separate table is created for AF episode
 */
public class AfEpisodeDbManager extends AfDbCommon {




    public static final String AF_EPISODES ="afEpisodes";
    public static final String COL_HEALTH_SCALE = "scale";
    public static final String COL_PAIN = "pain";
    public static final String COL_MOBILITY = "mobility";
    public static final String COL_SELF_CARE = "selfCare";
    public static final String COL_ANXIETY = "anxiety";
    public static final String COL_ACTIVITIES = "activities";


    public AfEpisodeDbManager(Context c) {
        super(c);
        // Points the inherited dbHelper at the AFDatabaseHelper instance for this context; every
        // query in this class uses its db.
        dbHelper = AFDatabaseHelper.getInstance(c);
    }

    /**
     * Column order matters, because unWrapValues and getAllAfEpisodeDates read by index: answers
     * at 1 to 5, scale at 6 and timestamp at 7.
     */
    public static String getCreateStatement() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + AF_EPISODES + "(");
        builder.append("_id INTEGER, ");
        builder.append(COL_MOBILITY + " TEXT,");
        builder.append(COL_SELF_CARE + " TEXT,");
        builder.append(COL_ACTIVITIES + " TEXT,");
        builder.append(COL_PAIN + " TEXT,");
        builder.append(COL_ANXIETY + " TEXT,");
        builder.append(COL_HEALTH_SCALE + " TEXT,");
        builder.append("timestamp DATETIME,");
        builder.append("syncStamp DATETIME,");
        builder.append("approveStatus int, ");
        //restricting duplicate entries
        builder.append("UNIQUE (_id,timestamp),");
        //this column maps as foreign key for reference
        //links this column to unique id column in personal data table
        builder.append("FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`))");
        return builder.toString();
    }

    /**
     * Expects at least five answers in selectedOptions, stored by position from mobility to
     * anxiety. Because the patient and timestamp pair is unique and CONFLICT_REPLACE is used, a
     * second episode for the same patient and date replaces the first row. The new row also gets
     * an empty syncStamp, which marks it unsynced again.
     */
    public boolean insertAFEpisodes(int patientId,SingleEpisode episode) {
        ContentValues cv = new ContentValues();
        cv.put("_id", patientId);
        cv.put(COL_MOBILITY, episode.selectedOptions.get(0));
        cv.put(COL_SELF_CARE, episode.selectedOptions.get(1));
        cv.put(COL_ACTIVITIES, episode.selectedOptions.get(2));
        cv.put(COL_PAIN, episode.selectedOptions.get(3));
        cv.put(COL_ANXIETY, episode.selectedOptions.get(4));
        cv.put(COL_HEALTH_SCALE, episode.healthScale);
        cv.put("timestamp",MyDateFormatter.getYyyyMmDdFromDdMmYyyy(episode.episodeDate));
        cv.put("syncStamp","");

        return dbHelper.db.insertWithOnConflict(AF_EPISODES, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;

    }

    /**
     * Insert results are ignored, so a failed row does not stop the rest.
     */
    public void insertAfEpisodes(int patientId, ArrayList<SingleEpisode> episodes) {
        for (SingleEpisode episode :
                episodes) {
            insertAFEpisodes(patientId, episode);
        }
    }

    public void markSynced(int patientId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ContentValues values = new ContentValues();
        values.put("syncStamp", format.format(new Date()));
        // -1 stamps every row in the table; any other id stamps all rows of that patient.
        if(patientId == -1) {
            dbHelper.db.update(AF_EPISODES,values,null,null);
        } else {
            dbHelper.db.update(AF_EPISODES, values, "_id = ?", new String[] {String.valueOf(patientId)});
        }



    }

    /**
     * Stamps only this episode's row, found by patient and date as insertAFEpisodes stores them.
     */
    public void markSynced(int patientId, SingleEpisode episode) {
        ContentValues values = new ContentValues();
        values.put("syncStamp", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        // The date goes through the same conversion as in insertAFEpisodes so that it matches the
        // stored timestamp text; if the episode was never stored, no row changes.
        dbHelper.db.update(AF_EPISODES, values, "_id = ? and timestamp = ?",
                new String[] {String.valueOf(patientId), MyDateFormatter.getYyyyMmDdFromDdMmYyyy(episode.episodeDate)});
    }

    /**
     * Reads the syncStamp of the first row found for the patient, then counts rows in the whole
     * table. It returns true when that first row has a non-empty stamp or the table is empty. An
     * empty string, as insertAFEpisodes writes, counts as unsynced.
     */
    public boolean isSynced(int patientId) {
        Cursor cursor = dbHelper.db.query(AF_EPISODES, new String[] {"syncStamp"}, "_id = ?", new String[] {String.valueOf(patientId)}, null, null, null);
        boolean toReturn = false;
        if(cursor.moveToFirst()) {
            if(cursor.getString(0) != null && cursor.getString(0).length() > 0) {
                toReturn = true;
            }
        }
        cursor.close();
        cursor = dbHelper.db.query(AF_EPISODES, new String[] {"count(*)"}, null, null, null, null, null);
        if(cursor.moveToFirst()) {
            if(cursor.getInt(0) >= 1 && !toReturn) {
                toReturn = false;
            } else {
                toReturn = true;
            }
        }
        cursor.close();

        return toReturn;
    }



    public SingleEpisode getAfEpisode(String date,int patientId) throws ParseException {
        Cursor mCursor = dbHelper.db.query(true,AF_EPISODES, null, "timestamp=? AND _id=?",
                new String[]{MyDateFormatter.getYyyyMmDdFromDdMmYyyy(date),String.valueOf(patientId)},
                null, null, null, null);
        SingleEpisode episode = new SingleEpisode();
        // When no row matches, an empty SingleEpisode with no answers is returned rather than
        // null.
        if (mCursor.moveToFirst()) {
           episode = unWrapValues(mCursor);
        }

        mCursor.close();
        return episode;
    }




    public ArrayList<String> getAllAfEpisodeDates(int patientId,int order) {

        // order 0 sorts ascending; every other value sorts descending.
        String orderby = (order == 0) ? "ASC" : "DESC";
        ArrayList<String> episodeList = new ArrayList<>();
        Cursor mCursor = dbHelper.db.query(true, AF_EPISODES, null, "_id = ?", new String[] {String.valueOf(patientId)}, null, null,
                "datetime(timestamp) " + orderby, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    //converts the stored timestamp back to day-month-year
                    episodeList.add(MyDateFormatter.getDdMmYyyyFromYyyyMmDd(mCursor.getString(7)));
                } while (mCursor.moveToNext());
            }
        }

        mCursor.close();
        return episodeList;
    }



    private SingleEpisode unWrapValues(Cursor c) {
        SingleEpisode episode = new SingleEpisode();
        episode.episodeDate = MyDateFormatter.getDdMmYyyyFromYyyyMmDd(c.getString(7));
        episode.selectedOptions.add(c.getString(1));
        episode.selectedOptions.add(c.getString(2));
        episode.selectedOptions.add(c.getString(3));
        episode.selectedOptions.add(c.getString(4));
        episode.selectedOptions.add(c.getString(5));

        episode.healthScale = c.getString(6);
        return episode;
    }

    public ArrayList<SingleEpisode> getAllAfEpisodes(int patientId) {
        ArrayList<SingleEpisode> list = new ArrayList<>();
        Cursor c = dbHelper.db.query(true, AF_EPISODES, null, "_id = '" + patientId + "'", null, null, null, null, null);
        if(c.moveToFirst()) {
            do {
                list.add(unWrapValues(c));
            } while(c.moveToNext());
        }
        c.close();
        return list;
    }

    public ArrayList<String> getAllYears(int patientId) {
        ArrayList<String> allYears = new ArrayList<>();
        // The distinct query over only the year column gives one string per year that has
        // episodes; no ORDER BY is given.
        Cursor c = dbHelper.db.query(true, AF_EPISODES, new String[] {"strftime(\"%Y\",timestamp) as \"year\""}, "_id=?", new String[] {String.valueOf(patientId)}, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    allYears.add(c.getString(0));
                } while (c.moveToNext());
            }
        }
        c.close();
        return allYears;
    }

    /**
     * This method returns the average health scale of a patient for the given month and year
     */
    public float getMonthsData(int month, String string, int patientId) {

        ArrayList<Integer> valueList = new ArrayList<>();
        String tempSring = String.valueOf(month);
         // Pads the month to two digits to match %m, so month 3 and a year string y give the
         // filter value 03-y.
         if(month < 10) {
             tempSring = "0" + tempSring;
         }
        Cursor cursor = dbHelper.db.query(AF_EPISODES, new String[] {COL_HEALTH_SCALE}, "strftime(\"%m-%Y\",timestamp)=? AND _id=?", new String[] {tempSring + "-" + string, String.valueOf(patientId)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // A scale that does not parse as an integer is averaged in as -1.
                        valueList.add(Integer.parseInt(cursor.getString(0)));
                    } catch (NumberFormatException nfe) {
                        valueList.add(-1);
                    }

                } while (cursor.moveToNext());
            }
        }
        // With no matching rows, calculateAverage returns 0.
        float val = (float) AFEpisodesPresenter.calculateAverage(valueList);
        cursor.close();
        return val;
    }

    public void flush() {
        // Deletes every episode of every patient.
        dbHelper.db.delete(AF_EPISODES, null, null);
    }

    public boolean deleteAfEpisode(int patientId) {
        // True when at least one row of that patient was removed.
        return dbHelper.db.delete(AF_EPISODES, "_id=?", new String[] {String.valueOf(patientId)}) > 0;
    }
}
