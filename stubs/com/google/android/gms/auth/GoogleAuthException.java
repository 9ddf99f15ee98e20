// Stand-in for Google Play services' auth (a sign-in service, not served here): the error GoogleAuthUtil gives
// when it can't hand out a token.
package com.google.android.gms.auth;

import android.util.Log;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
        // This stub logs each construction, which the Play services class does not.
        Log.i("GoogleAuthException", "" + message);
    }
}
