/*
 * Schedules a one-shot alarm that broadcasts a custom action back to this receiver about two
 * seconds later, and the receiver then opens SendLogMailDialog. onStartSendLogMailEvent starts the
 * sequence; onReceive acts only when the action matches the constant.
 */
package com.calreto.billiardsgod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class SendLogMailReceiver extends BroadcastReceiver {

	private static final String SENDlOGMAIL_INTENT_ACTION = "com.calreto.billiardsgod.SEND_LOG_MAIL";
	public SendLogMailReceiver() {
		//받으면 다이얼로그 띄운다.
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//메일 보내기 수행
    	if ((intent.getAction() != null && intent.getAction().isEmpty() == false)){
    		if (intent.getAction().equals(SendLogMailReceiver.SENDlOGMAIL_INTENT_ACTION) ){
    			Intent modeSelectIntent = new Intent(context, SendLogMailDialog.class);
    			// A receiver context has no activity task, so NEW_TASK is required to start an
    			// activity from it.
    			modeSelectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			modeSelectIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    			context.startActivity(modeSelectIntent);
    		}
    	}

	}

     public static void onStartSendLogMailEvent(Context context) {
    		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		Intent intent = new Intent(context, SendLogMailReceiver.class);
    		intent.setAction(SENDlOGMAIL_INTENT_ACTION);
    		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this same intent before
    		// creating a new one.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    		// Elapsed time counts from boot including sleep, and WAKEUP wakes the device, so the
    		// broadcast fires about 2000 ms after this call.
    		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+2000, pendingIntent);
	}
}
