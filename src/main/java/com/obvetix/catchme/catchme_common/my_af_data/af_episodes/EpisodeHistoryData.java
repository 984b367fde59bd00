/*
 * History entry for the episodes screen that adds the selected date to the base history data.
 * getDbValues appends the date as one more key/value row for the given email, and init reads it
 * back by scanning cursor rows for that key. The mode passed to the constructor is stored as the
 * base data, where AfEpisodesFragment.getInstance parses it back.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.ContentValues;
import android.database.Cursor;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;

import java.util.ArrayList;

public class EpisodeHistoryData extends HistoryDataObject
{
    public String selectedDate;

    private static final String SELECTED_DATE = "selectedDate";
    public EpisodeHistoryData(String selectedDate, int patientType, String userIdToLoad)
    {
        // The patient type is boxed and stored as the base data; its string form is parsed back as
        // the user mode.
        super(Integer.valueOf(patientType), userIdToLoad);
        this.selectedDate = selectedDate;
    }

    public EpisodeHistoryData(Cursor cursor)
    {
        super(cursor);
    }

    @Override
    protected void init(Cursor cursor)
    {
        super.init(cursor);
        // Each row holds a key in column 1 and a value in column 2; rows with other keys are
        // skipped here. If no selectedDate row exists, the field stays null.
        if(cursor.moveToFirst())
        {
            do
            {
                // now getting all
                switch (cursor.getString(1))
                {
                    case SELECTED_DATE:
                        selectedDate = cursor.getString(2);
                        break;
                }
            }
            while(cursor.moveToNext());
        }
    }

    @Override
    public ArrayList<ContentValues> getDbValues(String emailAddress)
    {
        // get base values
        ArrayList<ContentValues> values = super.getDbValues(emailAddress);

        // add current as well
        values.add(HistoryPiece.prepareDbValue(emailAddress, SELECTED_DATE, selectedDate));
        return values;
    }
}
