// Stand-in for Google Play services' availability check: on this device the services are there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

/**
 * Always reports services present; unlike Play services, any nonzero code is resolvable and
 * dialogs only show text.
 */
public class GoogleApiAvailability {
    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Log.i(TAG, "isGooglePlayServicesAvailable " + context.getPackageName() + ": SUCCESS");
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        Log.i(TAG, "isUserResolvableError " + errorCode);
        return errorCode != ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Log.i(TAG, "getErrorDialog " + errorCode + " request " + requestCode);
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
