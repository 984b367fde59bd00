/*
 * Adds a selected date and an internal mode to the base history entry. Both are written as
 * key/value rows in getDbValues and read back from those rows in init.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.ContentValues;
import android.database.Cursor;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;

import java.util.ArrayList;

/**
 * History data to describe custom history of AFTM Summary
 */

public class AfSummaryHistoryData extends HistoryDataObject {

    private static final String SELECTED_DATE="selectedDate";
    private static final String INTERNAL_MODE="internalMode";

    public String selectedDate;
    public int internalMode;

    public AfSummaryHistoryData(Cursor c) {
        super(c);
    }

    @Override
    protected void init(Cursor c) {
        super.init(c);
        // Each cursor row is one key/value pair: column 1 holds the key and column 2 the value.
        // Rows with other keys are skipped, and a key that is missing leaves its field at null or
        // 0.
        if (c.moveToFirst()) {
            do {
                switch (c.getString(1)) {
                    case SELECTED_DATE: {
                        selectedDate = c.getString(2);
                    }
                    break;
                    case INTERNAL_MODE: {
                        internalMode = c.getInt(2);
                    }
                }
            } while (c.moveToNext());
        }
    }

    public AfSummaryHistoryData(Object data,String patientEmail,String selectedDate,int internalMode) {
        super(data, patientEmail);
        this.selectedDate=selectedDate;
        this.internalMode=internalMode;
    }

    @Override
    public ArrayList<ContentValues> getDbValues(String historyId) {
        // The two rows are added after the base rows, under the same keys that init matches on.
        ArrayList<ContentValues>values=super.getDbValues(historyId);
        values.add(HistoryPiece.prepareDbValue(historyId,SELECTED_DATE,selectedDate));
        values.add(HistoryPiece.prepareDbValue(historyId,INTERNAL_MODE,internalMode));
        return values;
    }
}
