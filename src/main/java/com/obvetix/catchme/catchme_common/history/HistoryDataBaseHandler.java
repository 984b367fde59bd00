/*
 * Persists the HistoryManager singleton's list of HistoryPiece objects in SQLite and restores it.
 * history_order holds one row per piece with a generated id, its view id and its position, while
 * object_history_data holds that piece's key/value rows. saveHistory wipes both tables and
 * rewrites the whole list, and getHistory reads the pieces back in sequence order, builds a typed
 * data object from each view id and hands each piece to the manager. Each public method opens its
 * own database handle and closes it before returning.
 */
package com.obvetix.catchme.catchme_common.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.obvetix.catchme.catchme_common.my_af_data.af_episodes.EpisodeHistoryData;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AfSummaryHistoryData;
import com.obvetix.catchme.catchme_common.my_af_data.scores.ScoreHistoryData;
import com.obvetix.catchme.catchme_common.toc.TocHistoryData;

import java.util.ArrayList;
import java.util.Calendar;

public class HistoryDataBaseHandler extends SQLiteOpenHelper{

    public static final String DATABASE_NAME = "history_data";

    private static final String table1 = "history_order";
    private static final String table2 = "object_history_data";

    private static final String object_type = "object_type";
    private static final String sequence = "sequence";
    private static final String language = "language";

    private static final String TABLE1_DEFINITION = "create table " + table1 + "(object_id text Primary Key,"
            + object_type + " integer not null,"
            + sequence + " integer not null);";

    /**
     * The composite key allows one value per key per piece, and the foreign key ties every row to
     * a history_order id.
     */
    private static final String TABLE2_DEFINITION = "create table " + table2 + "(object_id text not null,key text not null,value text,"
               +"constraint object_id_key"
               +" Primary Key(object_id,key),"
               +"Foreign Key(object_id) REFERENCES "+ table1 +"(object_id))";

    /**
     * Raising this number makes onUpgrade run on existing installs, which discards all stored
     * history.
     */
    private static final int VERSION = 7;

    public HistoryDataBaseHandler(Context context, boolean firstTime) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE1_DEFINITION);
        db.execSQL(TABLE2_DEFINITION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops both tables and recreates them empty rather than migrating rows.
        db.execSQL("drop table if exists "+table1);
        db.execSQL("drop table if exists "+table2);
        onCreate(db);
    }

    /**
     * Save current history.
     */
    public void saveHistory() {
        // Every earlier row is removed before writing, so the database holds only the current
        // list.
        flush();
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table1,null,null);
        db.delete(table2,null,null);

        HistoryManager manager = HistoryManager.getInstance();
        int seq = 0;
        // The loop index and seq advance together, so the sequence column records each piece's
        // list position for getHistory's ordering.
        for (int i = 0;manager.list.size()>i;i++) {
            HistoryPiece history = manager.list.get(i);
            Calendar calendar = Calendar.getInstance();
            ContentValues cv = new ContentValues();
            // offset by the sequence so pieces saved within the same millisecond get distinct ids
            long objectId = calendar.getTimeInMillis() + seq;
            // Ids stay distinct because both time and seq only increase; if the clock moves from
            // 1000 to 1001 between pieces 0 and 1, the ids are "1000" and "1002".
            cv.put("object_id", String.valueOf(objectId));
            cv.put(object_type, history.viewId);
            cv.put(sequence,seq);
            db.insert(table1,null,cv);
            // The piece builds its own key/value rows tagged with this id, and they are inserted
            // into object_history_data.
            ArrayList<ContentValues> values = history.getDbValues(String.valueOf(objectId));
            saveValues(db,values);
            seq++;
        }
        db.close();
    }

    public HistoryManager getHistory() {
        HistoryManager manager = HistoryManager.getInstance();
        SQLiteDatabase db = this.getWritableDatabase();
        // Ordering by the sequence column returns pieces in the order they were saved.
        Cursor idCursor = db.query(table1,null,null,null,null,null,sequence);
        if (idCursor.moveToFirst()) {
            do {
                // With all columns requested, column 0 is object_id, following the table
                // definition.
                String oid = idCursor.getString(0);
                idCursor.getInt(1);
                Cursor data = db.query(table2,null,"object_id=?",new String[]{oid},null,null,null);
                // The same cursor is handed to HistoryPiece and then to the typed data constructor
                // below.
                HistoryPiece piece = new HistoryPiece(data);
                // Pieces without a view id are skipped and never reach the manager.
                if (null != piece.viewId) {
                    switch (piece.viewId) {
                        case "TOC_VIEW":
                            piece.dataObject = new TocHistoryData(data);
                            break;
                        case "STROKE_RISK_SCORE_VIEW":
                        // Both score view ids restore their data with the same class.
                        case "mEHRA_SCORE":
                            piece.dataObject = new ScoreHistoryData(data);
                            break;
                        case "AF_EPISODES_VIEW":
                            piece.dataObject = new EpisodeHistoryData(data);
                            break;
                        case "AF_SUMMARY":
                            piece.dataObject = new AfSummaryHistoryData(data);
                            break;
                        default:
                            piece.dataObject = new HistoryDataObject(data);
                            break;
                    }
                    // The manager is not cleared first, so restored pieces go to whatever save
                    // does with the singleton's current contents.
                    manager.save(piece);
                }
                data.close();
            } while (idCursor.moveToNext());
        }
        idCursor.close();
        db.close();
        return manager;
    }

    private void saveValues(SQLiteDatabase db, ArrayList<ContentValues> values) {
        for (ContentValues cv:values) {
            // Rows are inserted one at a time; insert returns -1 instead of throwing when a row
            // breaks a constraint, such as a duplicate key for the same object.
            db.insert(table2,null,cv);
        }
    }

    /**
     * Flush history.
     */
    public void flush() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(table1,null,null);
        db.delete(table2,null,null);
        db.close();
    }

}
