package com.galvera.Galvera.utils;

import android.app.Activity;

import com.galvera.Galvera.communication.ActivityHolder;

public final class DeviceChecks {
    private static final String GALVERA_APP_PACKAGE = "com.galvera.everyplayapp";

    // true when the running app is the Galvera app itself
    public static boolean isGalveraApp() {
        Activity activity = ActivityHolder.getActivity();
        return activity != null && GALVERA_APP_PACKAGE.equals(activity.getPackageName());
    }
}
