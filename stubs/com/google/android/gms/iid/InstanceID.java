// Stand-in for Google Play services' InstanceID: it makes this app's push token for a sender and
// scope once, keeps it in its own SharedPreferences, and forgets it on deleteInstanceID().
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Unlike Play services, which get each token from Google's servers over the network, this makes
 * tokens locally from random bytes.
 */
public class InstanceID {
    private static final String TAG = "InstanceID";
    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        Log.i(TAG, "getInstance " + context.getPackageName());
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        Log.i(TAG, "getToken sender " + authorizedEntity + " scope " + scope);
        if (authorizedEntity == null || !authorizedEntity.matches("[0-9]+"))
            throw new IOException("INVALID_SENDER");
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        if (token == null) {
            String id = mPrefs.getString("id", null);
            if (id == null) {
                id = random(8);
                mPrefs.edit().putString("id", id).commit();
            }
            token = id + ":APA91b" + random(102);
            mPrefs.edit().putString(key, token).commit();
            Log.i(TAG, "getToken: new token " + token);
        }
        return token;
    }

    /**
     * Only clears local storage; Play services also revoke the tokens on the server.
     */
    public void deleteInstanceID() throws IOException {
        Log.i(TAG, "deleteInstanceID");
        mPrefs.edit().clear().commit();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
