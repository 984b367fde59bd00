/*
 * Stores app-wide settings as rows of commonValuesTable, one row per property name, through the
 * insert helpers and dbHelper inherited from DynamicPropertySqliteCipherDatabaseHelper. Each
 * setter hands a property constant and a value to insert. Each getter queries for the row whose
 * _property matches, reads column 1 (_value) and closes the cursor. When the property was never
 * stored, the boolean getters return false and the string getters return null. The getters use
 * dbHelper.db directly, so the database must already be open.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import android.content.Context;

import com.obvetix.catchme.catchme_common.database.DynamicPropertySqliteCipherDatabaseHelper;

import net.sqlcipher.Cursor;

public class AfDataCommonDbManager extends DynamicPropertySqliteCipherDatabaseHelper {
    private static final String COL_DO_NOT_SHOW_AGAIN_FURTHER_INFO = "FiDontShow";
    private static final String COL_DO_NOT_SHOW_AGAIN_LOGIN_DIALOG = "loginDialogDontShow";
    private static final String COL_AUDO_DATA_SYNC = "autoDataSync";
    private static final String COL_DATA_USE_PERMISSION = "dataUsePermission";
    private static final String COL_ACTIVE_PATIENT = "activePatient";
    private static final String COL_HCP_PASSWORD = "hcpPassword";


    public AfDataCommonDbManager(Context context) {
        super(context);
    }

    /**
     * Uses the static instance field inherited from the superclass, so whatever object was stored
     * there first is returned and cast.
     */
    public static AfDataCommonDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new AfDataCommonDbManager(context);
        }
        return (AfDataCommonDbManager) instance;
    }

    public void setFurtherInfoDoNotShowAgain(boolean checkBoxStatus) {
        insert(COL_DO_NOT_SHOW_AGAIN_FURTHER_INFO, checkBoxStatus);
    }

    public boolean isFurtherInfoDoNotShowAgain() {
        // LIKE with no wildcard behaves as a name match that ignores ASCII case, and the first
        // matching row decides the result.
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like '" + COL_DO_NOT_SHOW_AGAIN_FURTHER_INFO + "'", null, null, null, null);

        boolean status = false;
        if (cursor.moveToFirst()) {
            status = getBooleanValue(cursor.getInt(1));
        }
        cursor.close();
        return status;
    }

    public void setLoginDialogDontShow(boolean checkBoxStatus) {
        insert(COL_DO_NOT_SHOW_AGAIN_LOGIN_DIALOG, checkBoxStatus);
    }

    public boolean dontShowLoginDialog() {
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like '" + COL_DO_NOT_SHOW_AGAIN_LOGIN_DIALOG + "'", null, null, null, null);

        boolean status = false;
        if (cursor.moveToFirst()) {
            status = getBooleanValue(cursor.getInt(1));
        }
        cursor.close();
        return status;
    }

    public void setActivePatient(String emailAddress) {
        insert(COL_ACTIVE_PATIENT, emailAddress);
    }

    public String getActivePatient() {
        // Returns null when no active patient has been stored.
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like '" + COL_ACTIVE_PATIENT + "'", null, null, null, null);
        String activePatientID = null;
        if (cursor.moveToFirst()) {
            activePatientID = cursor.getString(1);
        }
        cursor.close();
        return activePatientID;
    }

    public void setAutoDataSync(boolean autoSync) {
        insert(COL_AUDO_DATA_SYNC, autoSync);
    }

    public boolean isAutoDataSyncEnable() {
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like '" + COL_AUDO_DATA_SYNC + "'", null, null, null, null);
        boolean autoSync = false;
        if (cursor.moveToFirst()) {
            // A stored 1 means enabled, and any other stored value, or no row at all, reads as
            // disabled.
            autoSync = cursor.getInt(1) == 1;
        }
        cursor.close();
        return autoSync;
    }

    public void setDataUserPermissionForResearch(boolean dataUserPermissionForResearch) {
        insert(COL_DATA_USE_PERMISSION, dataUserPermissionForResearch);
    }

    public boolean isDataUseForResearchEnable() {
        // The same 1-means-true rule as auto sync, and the local variable name is reused from that
        // method.
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like '" + COL_DATA_USE_PERMISSION + "'", null, null, null, null);
        boolean autoSync = false;
        if (cursor.moveToFirst()) {
            autoSync = cursor.getInt(1) == 1;
        }
        cursor.close();
        return autoSync;
    }

    public void setHcpPassword(String password) {
        insert(COL_HCP_PASSWORD, password);
    }

    public String getHcpPassword() {
        // Returns null when no password row exists, and the value comes back as it was stored.
        Cursor cursor = dbHelper.db.query("commonValuesTable", null, "_property like '" + COL_HCP_PASSWORD + "'", null, null, null, null);
        String activePatientID = null;
        if (cursor.moveToFirst()) {
            activePatientID = cursor.getString(1);
        }
        cursor.close();
        return activePatientID;
    }

}
