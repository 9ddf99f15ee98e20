/*
 * Writes library warnings and errors to the Android log under one tag, Galvera.
 */
package com.galvera.Galvera.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Galvera";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
