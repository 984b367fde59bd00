/*
 * Stores scores per user in an SQLCipher table whose _id refers to a personalData row, and tracks
 * whether each row has been sent. Writes pass the Score date through getYyyyMmDdFromDdMmYyyy and
 * reads pass it back through getDdMmYyyyFromYyyyMmDd, so any lookup by date must convert the same
 * way. Each insert leaves syncStamp empty, the markSynced methods later fill it with today's date,
 * and isSynced inspects it. Most reads join personalData on the same user id to fill the patient
 * email.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.content.ContentValues;
import android.content.Context;

import com.obvetix.catchme.catchme_common.database.AfDbCommon;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataBaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class ScoreDbManager extends AfDbCommon {

    public static final String SCORE_TABLE = "scoreTable";

    // Table columns
    public static final String SCORE_ID = "scoreId";

    public static final String SCORE_JSON = "scoreJson";
    public static final String SCORE_RESULT = "scoreResult";
    public static final String SCORE_DATE = "scoreDate";

    /**
     * Positions matter: unWrapScore and getSingleScore read email at 0, id at 1, json at 2, result
     * at 3 and date at 4. syncStamp carries the table prefix because these queries also read
     * personalData.
     */
    private String[] allColumns = {"emailAddress", SCORE_ID, SCORE_JSON, SCORE_RESULT, SCORE_DATE, SCORE_TABLE + ".syncStamp"};

    public ScoreDbManager(Context context) {
        super(context);
    }

    public static String getCreateStatement() {
        // The UNIQUE key on user, score id and date lets insertScore's CONFLICT_REPLACE overwrite
        // an earlier row. Saving the same score id twice for one user on one date keeps only the
        // second. This class never writes approveStatus or timestamp.
        return "CREATE TABLE " + SCORE_TABLE + "(" +
                "_id INTEGER, " +
                SCORE_ID + " TEXT," +
                SCORE_JSON + " TEXT," +
                SCORE_RESULT + " TEXT," +
                SCORE_DATE + " DATETIME," +
                "syncStamp DATETIME," +
                "approveStatus int," +
                "timestamp DATETIME, " +
                "UNIQUE (_id," + SCORE_ID + "," + SCORE_DATE + "),FOREIGN KEY(`_id`) REFERENCES `personalData`(`_id`)" +
                ")";
    }

    /**
     * Returns true unless the insert reports -1. The user's last-update stamp is set either way,
     * and the empty syncStamp marks the row as not yet sent.
     */
    public boolean insertScore(Score score, int current_user_id) {
        ContentValues values = new ContentValues();
        values.put("_id", current_user_id);
        values.put(SCORE_ID, score.id);
        values.put(SCORE_JSON, score.scoreJson);
        values.put(SCORE_RESULT, score.scoreResult);
        values.put(SCORE_DATE, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(score.scoreDate));
        values.put("syncStamp", "");
        boolean ret = dbHelper.db.insertWithOnConflict(SCORE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        PersonalDataBaseManager.getInstance(context).setLastUpdateTimeStamp(current_user_id, MyDateFormatter.getCurrentDateTimeYYYYMMDD());
        return ret;
    }

    public void markSynced(int patientDataId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ContentValues values = new ContentValues();
        values.put("syncStamp", sdf.format(new Date()));
        // -1 stamps every row of every user; any other id stamps only that user's rows.
        if (patientDataId == -1) {
            dbHelper.db.update(SCORE_TABLE, values, null, null);
        } else {
            dbHelper.db.update(SCORE_TABLE, values, "_id = ?", new String[]{String.valueOf(patientDataId)});
        }
    }

    /**
     * Stamps only this score's row, found by user, score id and date as insertScore stores them.
     */
    public void markSynced(int patientDataId, Score score) {
        ContentValues values = new ContentValues();
        values.put("syncStamp", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        dbHelper.db.update(SCORE_TABLE, values, "_id = ? and " + SCORE_ID + " = ? and " + SCORE_DATE + " = ?",
                new String[]{String.valueOf(patientDataId), score.id, MyDateFormatter.getYyyyMmDdFromDdMmYyyy(score.scoreDate)});
    }

    /**
     * Only the first row the query returns for this user is checked, with no ordering. The count
     * then covers the whole table, not just this user. An empty table gives true, while any rows
     * plus an unstamped or absent first row for this user give false. For example, two rows of
     * another user and none of this one give false.
     */
    public boolean isSynced(int patientDataId) {
        Cursor cursor = dbHelper.db.query(SCORE_TABLE, new String[]{"syncStamp"}, "_id = ?", new String[]{String.valueOf(patientDataId)}, null, null, null);
        boolean synced = (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(0).length() > 0);
        cursor.close();
        cursor = dbHelper.db.query(SCORE_TABLE, new String[]{"count(*)"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) >= 1 && !synced) {
                synced = false;
            } else {
                synced = true;
            }
        }
        cursor.close();
        return synced;
    }

    /**
     * Returns nothing, so a failed single insert goes unreported here.
     */
    public void insertScores(int current_user_id, ArrayList<Score> scores) {
        for (Score score : scores) {
            insertScore(score, current_user_id);
        }
    }

    public boolean deleteScore(int current_user_id) {
        return dbHelper.db.delete(SCORE_TABLE, "_id=?", new String[]{String.valueOf(current_user_id)}) > 0;
    }

    /**
     * With no matching row, every field of the returned Score is empty. The id is never copied, so
     * it stays "" even when a row is found.
     */
    public Score getSingleScore(int currentUserId, int scoreId, String scoreDate) throws SQLException, ParseException {
        Score scoreModel = new Score();
        android.database.Cursor cursor = dbHelper.db.query(true, SCORE_TABLE + ",personalData", allColumns, SCORE_ID + "=? AND " + SCORE_DATE + "=? AND " + SCORE_TABLE + "._id=? AND personalData._id=?", new String[]{String.valueOf(scoreId), MyDateFormatter.getYyyyMmDdFromDdMmYyyy(scoreDate), String.valueOf(currentUserId), String.valueOf(currentUserId)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            scoreModel.patientEmail = (cursor.getString(0));
            scoreModel.scoreJson = (cursor.getString(2));
            scoreModel.scoreResult = (cursor.getString(3));
            String scoreDateStr = cursor.getString(4);
            scoreModel.scoreDate = (MyDateFormatter.getDdMmYyyyFromYyyyMmDd(scoreDateStr));
        }
        cursor.close();
        return scoreModel;
    }

    public ArrayList<Score> getAllScores(int currentUserId) {
        ArrayList<Score> models = new ArrayList<>();
        android.database.Cursor cursor = dbHelper.db.query(true, SCORE_TABLE + ",personalData", allColumns, SCORE_TABLE + "._id=? AND personalData._id=?", new String[]{String.valueOf(currentUserId), String.valueOf(currentUserId)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                models.add(unWrapScore(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return models;
    }

    /**
     * Score id "1" is the id wrapObject maps to SCR1. Unlike the other reads, this query is not
     * DISTINCT.
     */
    public ArrayList<Score> getMEHRAScores(int currentUserId) {
        ArrayList<Score> models = new ArrayList<>();
        android.database.Cursor cursor = dbHelper.db.query(SCORE_TABLE + ",personalData", allColumns, SCORE_TABLE + "._id=? AND personalData._id=? AND " + SCORE_ID + "=?", new String[]{String.valueOf(currentUserId), String.valueOf(currentUserId), "1"}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                models.add(unWrapScore(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return models;
    }

    /**
     * Score id "2" selects the scores that wrapObject maps to SCR2.
     */
    public ArrayList<Score> getStrokeRiskScores(int currentUserId) {
        ArrayList<Score> models = new ArrayList<>();
        android.database.Cursor cursor = dbHelper.db.query(true, SCORE_TABLE + ",personalData", allColumns, SCORE_TABLE + "._id=? AND personalData._id=? AND " + SCORE_ID + "=?", new String[]{String.valueOf(currentUserId), String.valueOf(currentUserId), "2"}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                models.add(unWrapScore(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return models;
    }

    private Score unWrapScore(android.database.Cursor cursor) {
        String scoreDate = cursor.getString(4);
        return new Score(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), MyDateFormatter.getDdMmYyyyFromYyyyMmDd(scoreDate), "");
    }

    /**
     * order 0 sorts ascending and any other value descending, compared on the stored date text.
     * Each date is converted back before it is returned.
     */
    public ArrayList<String> getAllScoreDates(int order, String scoreId, int currentUserId) {
        String orderValue;
        orderValue = order == 0 ? "ASC" : "DESC";
        ArrayList<String> scoreDates = new ArrayList<>();
        android.database.Cursor cursor = dbHelper.db.query(true, SCORE_TABLE, new String[]{SCORE_DATE}, "_id=? AND " + SCORE_ID + "=?", new String[]{String.valueOf(currentUserId), scoreId}, null, null, SCORE_DATE + " " + orderValue, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String scoreDateStr = cursor.getString(0);
                scoreDates.add(MyDateFormatter.getDdMmYyyyFromYyyyMmDd(scoreDateStr));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return scoreDates;
    }

    /**
     * Deletes every user's scores, unlike deleteScore, which limits the delete to one _id.
     */
    public void flush() {
        dbHelper.db.delete(SCORE_TABLE, null, null);
    }

    /**
     * Sorting by date descending with a limit of "1" keeps the newest row. With no row, an empty
     * Score comes back, and the id is never filled in.
     */
    public Score getLastScore(int currentUserId, int scoreId) {
        Score scoreModel = new Score();
        android.database.Cursor cursor = dbHelper.db.query(true, SCORE_TABLE + ",personalData", new String[]{"emailAddress", SCORE_JSON, SCORE_RESULT, SCORE_DATE}, SCORE_ID + "=? AND " + SCORE_TABLE + "._id=? AND personalData._id=?", new String[]{String.valueOf(scoreId), String.valueOf(currentUserId), String.valueOf(currentUserId)}, null, null, SCORE_DATE + " DESC", "1");
        if (cursor.moveToFirst()) {
            scoreModel.patientEmail = (cursor.getString(0));
            scoreModel.scoreJson = (cursor.getString(1));
            scoreModel.scoreResult = (cursor.getString(2));
            String scoreDateStr = cursor.getString(3);
            scoreModel.scoreDate = (MyDateFormatter.getDdMmYyyyFromYyyyMmDd(scoreDateStr));
        }
        cursor.close();
        return scoreModel;
    }

}
