/*
 * Holds a score id and a selected date as extra history fields on top of HistoryDataObject. init
 * reads them back from a cursor of key/value rows. getDbValues writes them out as ContentValues
 * rows for a named table, one row per field, added to the superclass's list.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.content.ContentValues;
import android.database.Cursor;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;

import java.util.ArrayList;

public class ScoreHistoryData extends HistoryDataObject {


    private static final String SCORE_ID = "scoreId";
    public int scoreId;
    private static final String SELECTED_DATE = "selectedDate";
    public String selectedDate;

    public ScoreHistoryData(int scoreId, int userMode) {
        // This constructor leaves selectedDate null, so getDbValues then passes null for that key.
        super(userMode, null);
        this.scoreId = scoreId;
    }

    public ScoreHistoryData(int scoreId, int userMode, String selectedDate, String description) {
        super(userMode, description);
        this.scoreId = scoreId;
        this.selectedDate = selectedDate;

    }

    public ScoreHistoryData(Cursor cursor) {
        super(cursor);
    }


    @Override
    protected void init(Cursor cursor) {
        super.init(cursor);
        // Rewinds to the first row, whatever position super.init left the cursor at. Each row
        // carries its key in column 1 and its value in column 2, and keys other than the two
        // constants are ignored.
        if (cursor.moveToFirst()) {
            do {
                switch (cursor.getString(1)) {
                    case SCORE_ID:
                        scoreId = cursor.getInt(2);
                        break;
                    case SELECTED_DATE:
                        selectedDate = cursor.getString(2);
                        break;


                }
            } while (cursor.moveToNext());
        }

    }

    @Override
    public ArrayList<ContentValues> getDbValues(String tableName) {
        ArrayList<ContentValues> values = super.getDbValues(tableName);
        values.add(HistoryPiece.prepareDbValue(tableName, SELECTED_DATE, selectedDate));
        values.add(HistoryPiece.prepareDbValue(tableName, SCORE_ID, scoreId));


        return values;
    }
}
