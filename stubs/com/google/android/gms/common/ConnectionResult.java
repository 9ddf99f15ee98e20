// Stand-in for Google Play services' ConnectionResult (Play services are not served here): the outcome of a
// GoogleApiClient connection and, for a failure the user can mend, the screen that mends it (held as an Intent).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

public class ConnectionResult {
    static final String TAG = "ConnectionResult";
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mStatusCode;
    private final Intent mResolution;

    public ConnectionResult(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        Log.i(TAG, "startResolutionForResult " + mResolution + " request " + requestCode);
        if (mResolution != null) {
            activity.startActivityForResult(mResolution, requestCode);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
    }
}
