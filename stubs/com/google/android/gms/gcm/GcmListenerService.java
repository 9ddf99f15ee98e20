// Stand-in for Google Play services' GcmListenerService: the push service delivers each message as a
// start intent carrying "from" and the message's data as extras; this hands them to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public abstract class GcmListenerService extends Service {
    private static final String TAG = "GcmListenerService";

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent == null ? null : intent.getExtras();
        if (data != null) {
            String from = data.getString("from");
            data.remove("from");
            data.remove("message_type");
            Log.i(TAG, "message from " + from + ": " + new ArrayList<String>(data.keySet()));
            onMessageReceived(from, data);
        } else {
            Log.i(TAG, "start without a message: " + intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
