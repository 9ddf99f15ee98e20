/*
 * Handles alarm broadcasts by building a notification from the intent on a background thread;
 * goAsync keeps the broadcast alive until processing finishes.
 */
package com.calreto.billiardsgod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AMGAlarmReceiver extends BroadcastReceiver {
    private AMGNotificationBase notiObj = new AMGNotificationBase(R.layout.localpushtext, false);

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // the big picture is downloaded: off the main thread
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            public void run() {
                notiObj.processMessage(context, intent);
                result.finish();
            }
        }).start();
    }
}
