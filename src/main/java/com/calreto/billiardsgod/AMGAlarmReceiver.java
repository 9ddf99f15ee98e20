package com.calreto.billiardsgod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AMGAlarmReceiver extends BroadcastReceiver {
    private AMGNotificationBase notiObj = new AMGNotificationBase(R.layout.localpushtext, false);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        notiObj.processMessage(context, intent);
    }
}
