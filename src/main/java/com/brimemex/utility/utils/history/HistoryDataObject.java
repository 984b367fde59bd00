/*
 * Holds the history payload for a navigation entry, a data value and a patient email, and moves it
 * to and from key/value rows. getDbValues emits one row per non-null field, and the Cursor
 * constructor reads such rows back through init. getDataNode picks the concrete payload type for a
 * class from its RequiresDataNode annotation.
 */
package com.brimemex.utility.utils.history;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class HistoryDataObject {
    private static final String DATA = "data";
    private static final String PATIENT_EMAIL = "patientEmail";

    public Object data;
    public String patientEmail;

    public HistoryDataObject() {
    }

    public HistoryDataObject(Object data, String patientEmail) {
        this.data = data;
        this.patientEmail = patientEmail;
    }

    public HistoryDataObject(Cursor c) {
        init(c);
    }

    /**
     * Walks every row from the first, taking column 1 as the key and column 2 as the value.
     * Unknown keys are ignored, a repeated key keeps its last value, and data always comes back as
     * a String.
     */
    protected void init(Cursor c) {
        if (c.moveToFirst()) {
            do {
                switch (c.getString(1)) {

                    case DATA:
                        data = c.getString(2);
                        break;
                    case PATIENT_EMAIL:
                        patientEmail = c.getString(2);
                        break;
                }

            } while (c.moveToNext());
        }

    }

    public ArrayList<ContentValues> getDbValues(String object_id) {
        ArrayList<ContentValues> valuesArray = new ArrayList<>();
        if (patientEmail != null)
            valuesArray.add(HistoryPiece.prepareDbValue(object_id, "patientEmail", patientEmail));
        if (data != null)
            valuesArray.add(HistoryPiece.prepareDbValue(object_id, "data", String.valueOf(data)));
        return valuesArray;
    }

    /**
     * Without the annotation on c, returns an empty HistoryDataObject; otherwise the annotated
     * type is built with its no-argument constructor, and null is returned if reflection fails.
     */
    @SuppressWarnings("unchecked")
    public <P extends HistoryDataObject> P getDataNode(Class<?> c) {
        RequiresDataNode annotation = c.getAnnotation(RequiresDataNode.class);
        if (annotation == null)
            return (P) new HistoryDataObject(null, null);
        else {
            Class node = annotation == null ? null : annotation.value();
            try {
                return (P) node.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
