/*
 * Fetches a messaging registration token on the IntentService worker thread and reports progress
 * through local broadcasts. Receivers see GENERATING first, then READY and COMPLETE; the token is
 * carried in COMPLETE's "token" extra.
 */
package com.calreto.billiardsgod;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GCMPreferences.REGISTRATION_GENERATING));
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Asks for a token scoped to the sender id from resources. This call does network
            // work, which is why it runs in onHandleIntent rather than on the main thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "token: " + token);
        } catch (IOException e) {
            Log.e(TAG, "getToken failed: " + e.getMessage());
            // On failure only GENERATING has been sent, so listeners never see READY or COMPLETE
            // for this attempt.
            return;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GCMPreferences.REGISTRATION_READY));
        Intent registrationComplete = new Intent(GCMPreferences.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
