/*
 * Application subclass with multidex support that loads the SQLCipher native libraries once the
 * base context is attached.
 */
package com.obvetix.catchme.catchme_common;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplicationClass extends MultiDexApplication {
    public boolean appStart = false;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Skipped when the database helper's TEST_MODE flag is set.
        if (!AFDatabaseHelper.TEST_MODE)
            SQLiteDatabase.loadLibs(this);
    }
}
