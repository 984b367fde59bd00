/*
 * Runs the shared application setup, then loads SQLCipher's native libraries so encrypted
 * databases can be opened.
 */
package com.obvetix.catchme.hcp;

import com.obvetix.catchme.catchme_common.ApplicationClass;

import net.sqlcipher.database.SQLiteDatabase;

public class MyApplication extends ApplicationClass
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        SQLiteDatabase.loadLibs(this);
    }

}
