/*
 * Receives GCM push messages and hands each data bundle to a shared AMGNotificationBase built with
 * the pushtext layout, doing so only once the service has a base context. A second, private path
 * builds a notification itself: it posts on a high-importance channel on API 26 and up, opens
 * MainActivity when tapped, and wakes the screen for ten seconds if it is off.
 */
package com.calreto.billiardsgod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
	/**
	 * Static, and replaced each time the system constructs a service instance.
	 */
	private static AMGNotificationBase notiObj = null;
	private String channel_Id = "BallPool Channel";
	private String channel_Name = "당구의신";
	public MyGcmListenerService() {
		notiObj = new AMGNotificationBase(R.layout.pushtext, true);
	}
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String title = data.getString("title");
        String message = data.getString("message");
        sendNotification(data);
    }
    private void sendNotification(Bundle bundle) {
        Context context = this.getBaseContext();
        // getBaseContext is null until the service is attached; the message is then dropped.
        if(context != null)
        {
		    notiObj.processMessage(context,bundle);
        }

    }
    private void processMessage(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			NotificationChannel mChannel = new NotificationChannel(channel_Id, channel_Name, NotificationManager.IMPORTANCE_HIGH);
			// Creating a channel whose id already exists does not add a second one.
			notificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new NotificationCompat.Builder(this, mChannel.getId());
		}else{
			notificationBuilder = new NotificationCompat.Builder(this);
		}

        notificationBuilder.setSmallIcon(GetSmallIcon()).setContentTitle("GCM Message").setContentText(message).setSound(defaultSoundUri).setContentIntent(pendingIntent);
        Notification noti = notificationBuilder.build();
        // Auto-cancel removes the notification when tapped; id 0 means each new one replaces the
        // last.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.defaults |= Notification.DEFAULT_SOUND;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, noti);
        wakePowerManager();
    }
    int GetSmallIcon()
    {
        // Above API 20 the status-bar icon is used, otherwise the app icon.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.mipmap.ic_stat_notify_icon : R.mipmap.app_icon;
    }
    private void wakePowerManager() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if(!pm.isScreenOn())
        {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on; the calling thread then sleeps ten
			// seconds before release, and ON_AFTER_RELEASE keeps the screen lit briefly
			// afterwards.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TwimAlarm");
			wl.acquire();
			SystemClock.sleep(10000);
			wl.release();
        }
    }
}
