package com.brimemex.utility.utils.io;

import android.util.Log;

/**
 * Writes caught exceptions to the log.
 */
public class LogCatManager {
    private static final String TAG = "LogCatManager";

    public static void printLog(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
