// Stand-in for Flurry Analytics' FlurryAgent (the Flurry SDK is not served here): it logs each session start/end
// and each event with its parameters (tag "FlurryAgent").
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession " + context);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed);
    }
}
