package com.galvera.Galvera.communication;

import android.app.Activity;

/** The activity the library works for, handed in by the library's caller.
 */
public final class ActivityHolder {
    private static Activity activity = null;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity value) {
        activity = value;
    }
}
