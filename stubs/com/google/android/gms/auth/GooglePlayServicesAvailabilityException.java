// Stand-in for Google Play services' auth (a sign-in service, not served here): Play services themselves
// must be installed or updated first; the status code says why.
package com.google.android.gms.auth;

import android.content.Intent;
import android.util.Log;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int mConnectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        mConnectionStatusCode = connectionStatusCode;
        Log.i("GooglePlayServicesAvail", "status " + connectionStatusCode);
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
