/*
 * Represents one navigation entry, identified by viewId and optionally carrying a typed
 * HistoryDataObject payload. getDbValues flattens it into rows of object_id, key and value, one
 * ContentValues each, and the Cursor constructor restores only viewId from such rows. Equality
 * depends only on viewId, which list lookups such as indexOf rely on.
 */
package com.brimemex.utility.utils.history;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class HistoryPiece<E extends HistoryDataObject> {


    /**
     * Column names shared by every row produced by prepareDbValue.
     */
    public static final String object_id = "object_id";
    public static final String key = "key";
    public static final String value = "value";
    private static final String VIEW_ID = "viewId";

    public String viewId;
    public E dataObject;


    public HistoryPiece(String viewId) {
        this.viewId = viewId;

    }

    public HistoryPiece(String viewId, E dataObject) {
        this.viewId = viewId;
        this.dataObject = dataObject;
    }

    /**
     * Reads rows with the key in column 1 and the value in column 2, keeping the last viewId row;
     * dataObject is left null.
     */
    public HistoryPiece(Cursor c) {
        if (c.moveToFirst()) {
            do {
                switch (c.getString(1)) {

                    case VIEW_ID:
                        viewId = c.getString(2);
                        break;

                }

            } while (c.moveToNext());
        }
    }

    /**
     * A non-HistoryPiece argument fails the cast and compares unequal; two null viewIds are equal.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            HistoryPiece historyPiece = (HistoryPiece) obj;
            return viewId == null ? historyPiece.viewId == null : viewId.equals(historyPiece.viewId);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public ArrayList<ContentValues> getDbValues(String object_id) {
        ArrayList<ContentValues> valuesArray = new ArrayList<>();
        // The viewId row is always written, even when viewId is null, followed by the payload rows
        // under the same object_id.
        valuesArray.add(prepareDbValue(object_id, "viewId", viewId));
        if (dataObject != null)
            valuesArray.addAll(dataObject.getDbValues(object_id));
        return valuesArray;
    }


    public static final ContentValues prepareDbValue(String object_id, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(HistoryPiece.object_id, object_id);
        values.put(HistoryPiece.key, key);
        values.put(HistoryPiece.value, value);
        return values;
    }

    /**
     * Stores the boolean as 1 or 0.
     */
    public static final ContentValues prepareDbValue(String object_id, String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put(HistoryPiece.object_id, object_id);
        values.put(HistoryPiece.key, key);
        values.put(HistoryPiece.value, value ? 1 : 0);
        return values;
    }

    public static final ContentValues prepareDbValue(String object_id, String key, int value) {
        ContentValues values = new ContentValues();
        values.put(HistoryPiece.object_id, object_id);
        values.put(HistoryPiece.key, key);
        values.put(HistoryPiece.value, value);
        return values;
    }

    @Override
    public String toString() {
        return viewId;

    }


}
