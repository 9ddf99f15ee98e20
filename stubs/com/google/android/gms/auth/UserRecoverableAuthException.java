// Stand-in for Google Play services' auth (a sign-in service, not served here): a token the user can still get,
// by the screen that the intent starts.
package com.google.android.gms.auth;

import android.content.Intent;
import android.util.Log;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
        Log.i("UserRecoverableAuthExc", "intent " + intent);
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
