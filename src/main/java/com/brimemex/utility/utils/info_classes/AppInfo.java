/*
 * Reads and writes app-wide settings in a TemporaryDataManager store named by SHARED_PREFERENCES:
 * the app type, an open counter and two status flags. Every setter commits at once.
 */
package com.brimemex.utility.utils.info_classes;

import android.content.Context;

import com.brimemex.utility.utils.io.TemporaryDataManager;

public class AppInfo {
    /**
     * Values meant for setAppType.
     */
    public static final int APP_TYPE_PATIENT = 1;
    public static final int APP_TYPE_HCP = 2;
    public static final String APP_OPEN_COUNT = "appOpenCount";
    public static final String RECENT_LOG_OUT_STATUS = "recentLogoutStatus";
    public static final String MED_LOADED_STATUS = "medicationLoadedStatus";
    private static final String SHARED_PREFERENCES = "appInfo";
    private static final String APP_TYPE = "appType";
    TemporaryDataManager db;

    public AppInfo(Context context) {
        db = new TemporaryDataManager(context, SHARED_PREFERENCES);
    }

    /**
     * The type is only written while the open count is below 1, so once incrementAppOpenCount has
     * run the stored type can no longer change.
     */
    public void setAppType(int type) {
        if (getAppOpenCount() < 1) {
            db.setInt(APP_TYPE, type);
            db.commit();
        }
    }

    public int getAppType() {
        return db.getInt(APP_TYPE);
    }

    public int getAppOpenCount() {
        return db.getInt(APP_OPEN_COUNT);
    }

    /**
     * Example: a stored count of 2 becomes 3 and is committed immediately.
     */
    public void incrementAppOpenCount() {
        db.setInt(APP_OPEN_COUNT, db.getInt(APP_OPEN_COUNT) + 1);
        db.commit();
    }

    public boolean getRecentLogoutStatus() {
        return db.getBoolean(RECENT_LOG_OUT_STATUS);
    }

    public void setRecentLogoutStatus(boolean status) {
        db.setBoolean(RECENT_LOG_OUT_STATUS, status);
        db.commit();
    }

    public boolean istMedicationsLoaded() {
        return db.getBoolean(MED_LOADED_STATUS);
    }

    public void setMedicationsLoaded(boolean status) {
        db.setBoolean(MED_LOADED_STATUS, status);
        db.commit();
    }
}
