/*
 * Each call makes a new Handler that posts to the main thread.
 */
package com.galvera.Galvera.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
