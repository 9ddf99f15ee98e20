/*
 * Turns push-message extras into status-bar notifications. Each processMessage overload picks the
 * text for the device language, reads the optional picture URL, the sound and the vibrate flag,
 * and stores a sound URI in a field. It then issues an image notification when the picture
 * downloads, or a text notification from a custom layout otherwise. Both builders read the shared
 * fields uriSound and bmBigPicture, which processMessage fills just before calling them. Both post
 * under ID 0 and then turn the screen on if it is off. download fills bmBigPicture asynchronously,
 * while processMessage downloads on the calling thread.
 */
package com.calreto.billiardsgod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class AMGNotificationBase {
    private String tag = "AMGNoti";
	
	/**
	 * Picture drawn by generateBigNotification; written by processMessage, by the download task's
	 * constructor and by its onPostExecute.
	 */
	private Bitmap bmBigPicture;
	/**
	 * Vibrate setting used when the extras carry no "vibrate" key.
	 */
	private boolean defVibrateOn = false;

	/**
	 * Bound to the main looper so download starts its AsyncTask on the UI thread, whichever thread
	 * calls download.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Every processMessage overload overwrites this before issuing a notification, and both
	 * builders read it, so it must be set before they run.
	 */
	private Uri uriSound;
	/**
	 * Layout for the text notification; it must contain the push_time, push_icon, push_title,
	 * push_message ids and their _50 variants.
	 */
	private int pushlayoutId;


    /**
     * One fixed ID, so each build on API 26+ reuses the same channel rather than adding new ones.
     */
    private String channel_Id = "BallPool Channel";	
    private String channel_Name = "당구의신";	
	

	public AMGNotificationBase(int layoutrsource, boolean vibrateon)
	{
		defVibrateOn = vibrateon;
		pushlayoutId = layoutrsource;
	}
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Seeds the shared picture with the given bitmap, so it holds that value until the
		 * download finishes.
		 */
		public BitmapDownloaderTask(Bitmap bitmap)
		{
			bmBigPicture = bitmap;
		}

	    @Override
	    protected Bitmap doInBackground(String... params) 
	    {
	        return downloadBitmap(params[0]);
	    }

	    /**
	     * Runs on the main thread after doInBackground; a cancelled task clears the picture to
	     * null instead of keeping the seed bitmap.
	     */
	    @Override
	    protected void onPostExecute(Bitmap bitmap ) {
	    	Bitmap callBackBitmap = null;
	        if (isCancelled()) {
	        	callBackBitmap = null;
	        } else 
	        {
	        	callBackBitmap = bitmap;
	        }
	        
	        bmBigPicture = callBackBitmap;
	    }
	}	
	
	/**
	 * Returns at once; the picture lands in bmBigPicture later, so a notification built before
	 * then does not show it.
	 */
	public void download(final String url, final Bitmap bitmap) 
	{
        handler.post(new Runnable() {
            @Override
            public void run() {
        		BitmapDownloaderTask task = new BitmapDownloaderTask(bitmap);
        		task.execute(new String[] {url});
        		Log.d(tag, "download: run asynctask " +  url);
            }
        });
		
	}
	
	/**
	 * Blocks on the network, so it must not run on the main thread; returns null on any failure.
	 */
	private Bitmap downloadBitmap(String urlname) 
	{
		Bitmap bitmap = null;
		try
		{
			Log.d(tag, "downloadBitmap: " +  urlname);
			URL url = new URL(urlname);
            URLConnection conn = url.openConnection();
			conn.connect();
			
			int length = conn.getContentLength();
			if(length != 0) // -1: the server sent no length
			{
				InputStream is = conn.getInputStream();
				// A reported length of 0 skips decoding and returns null. An unknown length (-1)
				// gets an 8192-byte buffer, and a known length sizes the buffer exactly, e.g.
				// 50000 bytes gives a 50000-byte buffer.
				BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);

				// decodeStream returns null for data it cannot decode, which callers treat like a
				// failed download.
				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
				Log.d(tag, "downloadBitmap: length " +  length);
			} else {
				Log.d(tag, "downloadBitmap: download error " +  length);
			}
		}
		catch(Exception e)
		{
			// Malformed URLs and I/O errors end here, so callers fall back to the text
			// notification.
			bitmap = null;
			Log.d(tag, "downloadBitmap: exception " +  e.toString());
		}
		return bitmap;
	}


	/**
	 * Reads the extras carried by an Intent and issues at most one notification.
	 */
	public void processMessage(Context context , Intent intent) 
	{
		Bundle extras = intent.getExtras();
		
		Iterator<String> iterator = extras.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			String value = extras.get(key).toString();
			Log.d(tag, "onMessage. " + key + " : " + value);
		}

		
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		Locale sysLocale = null;
		sysLocale = configuration.locale;
		String mLanguage  = sysLocale.getLanguage(); //System Locale의 languageCode
		
		// The language code is the key, e.g. a Korean locale looks up "ko" and falls back to
		// "message" when it is absent.
		String message = extras.getString( mLanguage);
		if(message == null)
		{
			message = extras.getString("message");
		}
		String bigPicture = extras.getString("bigPicture");
		boolean vibrate = defVibrateOn;
		if(extras.containsKey("vibrate"))
		{
			vibrate = extras.getBoolean("vibrate");
		}

		String soundName = extras.getString("sound");
		uriSound = Uri.parse(soundName ==null ? "" : soundName );
		if(soundName != null && !soundName.equals("default"))
		{
			uriSound = Uri.parse( 
					"android.resource://" + context.getPackageName() + "/raw/" + soundName);
		}

		if(bigPicture != null && bigPicture.length() > 0)
		{
			// Downloads on the caller's thread, so this overload must not be called from the main
			// thread when a picture is present.
			bmBigPicture = this.downloadBitmap(bigPicture);
			
			if(bmBigPicture != null && bmBigPicture.getWidth() > 0 )
			{
				// The image notification is issued even when message is null, as long as the
				// picture decoded with a positive width.
				generateBigNotification( context, message, soundName, vibrate);
				return;
			}
		}
		
		// Without a usable picture, an empty or missing message produces no notification at all.
		if(message != null && !message.equals("") )
		{
			generateNotification(context, message,  soundName, vibrate);
		}
	}

	/**
	 * Does nothing unless MainActivity.get() returns an instance, whose application context then
	 * drives the same steps as the Intent overload.
	 */
	public void processMessage(Bundle bundle) 
	{
		if( MainActivity.get() != null)
		{
			Bundle extras = bundle;
			Context context =  MainActivity.get().getApplicationContext() ;
			
			Iterator<String> iterator = extras.keySet().iterator();
			while(iterator.hasNext())
			{
				String key = iterator.next();
				String value = extras.get(key).toString();
			}
	
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			Locale sysLocale = null;
			sysLocale = configuration.locale;
			String mLanguage  = sysLocale.getLanguage(); //System Locale의 languageCode
			String message = extras.getString( mLanguage);
			if(message == null)
			{
				message = extras.getString("message");
			}
			String bigPicture = extras.getString("bigPicture");
			boolean vibrate = defVibrateOn;
			if(extras.containsKey("vibrate"))
			{
				vibrate = extras.getBoolean("vibrate");
			}
	
			String soundName = extras.getString("sound");
			uriSound = Uri.parse(soundName == null ? "" : soundName);
			if(soundName != null && !soundName.equals("default")){
				uriSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
			}
	
			if(bigPicture != null && bigPicture.length() > 0){
				bmBigPicture = this.downloadBitmap(bigPicture);
				
				if(bmBigPicture != null && bmBigPicture.getWidth() > 0 ){
					generateBigNotification( context, message, soundName, vibrate);
					return;
				}
			}
			
			if(message != null && !message.equals("") ){
				generateNotification(context, message,	soundName, vibrate);
			}

		}
	}	
	
	/**
	 * Same steps as the Intent overload, but a null locale leaves the language key empty, so
	 * lookup falls through to "message" unless an empty-string key exists.
	 */
	public void processMessage(Context context, Bundle bundle) 
	{
		Bundle extras = bundle;
		
		Iterator<String> iterator = extras.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = iterator.next();
			String value = extras.get(key).toString();
		}

		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		Locale sysLocale = null;
		String mLanguage = "";
		sysLocale = configuration.locale;
		if(sysLocale != null)
		{
			mLanguage  = sysLocale.getLanguage(); //System Locale의 languageCode
		}
		String message = extras.getString( mLanguage);
		if(message == null)
		{
			message = extras.getString("message");
		}
		String bigPicture = extras.getString("bigPicture");
		boolean vibrate = defVibrateOn;
		if(extras.containsKey("vibrate"))
		{
			vibrate = extras.getBoolean("vibrate");
		}

		String soundName = extras.getString("sound");
		uriSound = Uri.parse(soundName == null ? "" : soundName);
		if(soundName != null && !soundName.equals("default"))
		{
			uriSound = Uri.parse(
					"android.resource://" + context.getPackageName() + "/raw/" + soundName);
		}

		if(bigPicture != null && bigPicture.length() > 0)
		{
			bmBigPicture = this.downloadBitmap(bigPicture);
			
			if(bmBigPicture != null && bmBigPicture.getWidth() > 0 )
			{
				generateBigNotification( context, message, soundName, vibrate);
				return;
			}
		}
		
		if(message != null && !message.equals("") )
		{
			generateNotification(context, message, soundName, vibrate);
		}
	}



    /**
     * Builds a localized stamp from string resources, e.g. 3:05 PM on 7 March: MONTH is zero-based
     * so 2+1 gives "3", then 7, the PM label, HOUR 3 on the 12-hour clock and MINUTE "5" without
     * zero padding.
     */
    public static String getTimeString(Context ctx)
    {
        Calendar cal = Calendar.getInstance();

        String timeString = String.valueOf(cal.get(Calendar.MONTH) +1) + ctx.getString(R.string.timemonth)+ String.valueOf(cal.get(Calendar.DATE)) + ctx.getString(R.string.timeday) + " ";
        if(cal.get(Calendar.AM_PM) ==0)
            timeString += ctx.getString(R.string.timeam) +" ";
        else
            timeString += ctx.getString(R.string.timepm) +" ";
        timeString += String.valueOf(cal.get(Calendar.HOUR)) + ctx.getString(R.string.timehour)+ String.valueOf(cal.get(Calendar.MINUTE)) + ctx.getString(R.string.timeminute);

        return timeString;
    }

    /**
     * API 21 and above (above KITKAT_WATCH) gets the silhouette icon; older versions get the
     * full-colour app icon.
     */
    int GetSmallIcon()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.app_icon_silhouette : R.drawable.app_icon;
    }

	/**
	 * Issues a notification
	 */
	@SuppressWarnings("deprecation")
	private void generateBigNotification(Context context, String message, String soundname, boolean vibrate) {
		// Builds the picture notification from bmBigPicture, which processMessage must have filled
		// with a decoded bitmap first.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		String title = context.getString(R.string.app_name);
				
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	            Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// set intent so it does not start a new activity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);


        // A fixed layout, unlike the text notification, which uses the layout passed to the
        // constructor.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pushimage);
        
		remoteViews.setImageViewResource(R.id.pushimg_icon, R.drawable.app_icon);
		remoteViews.setImageViewBitmap(R.id.pushimg_image, bmBigPicture);

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // 알림 채널을 생성합니다.
            // 알림 채널 객체를 만듭니다. 생성자의 매개변수로 채널 ID, 채널명, 알림 우선순위를 넘겨줍니다. - >> 필수
            NotificationChannel mChannel = new NotificationChannel( channel_Id, channel_Name, NotificationManager.IMPORTANCE_HIGH);
            // Required on API 26+ before a builder can name the channel; the channel is created at
            // high importance.
            nm.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder( context, mChannel.getId() );
        }
        else builder = new NotificationCompat.Builder(context);
        
		builder.setContentTitle( title ) // 상태바 드래그하면 보이는 제목 
               .setContentText( message ) // 상태바 드래그하면 보이는 내용
               .setSound(uriSound)
               .setSmallIcon(GetSmallIcon() );

		builder.setContentIntent(contentIntent);
		
		Notification noti = builder.build();

		// Replacing the content view after build makes the custom layout, not the builder's title
		// and text, the collapsed view.
		noti.contentView = remoteViews;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;

		noti.sound = uriSound;
		
		// Only the literal "default" turns on the system default sound; named sounds rely on
		// uriSound alone.
		if (soundname != null && soundname.equals("default")) {
			noti.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			// Vibrate policy
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Every notification uses ID 0, so a new push replaces the one already shown.
		nm.notify(0, noti);
		wakePowerManager(context);
	}





	/**
	 * Issues a notification
	 */
	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, String message, String soundname, boolean vibrate) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		String title = context.getString(R.string.app_name);
		String pushtime = getTimeString(context);
				
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	            Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// set intent so it does not start a new activity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);


        // Shows a time stamp from getTimeString alongside the app icon, title and message.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), pushlayoutId);
        
		remoteViews.setTextViewText(R.id.push_time, pushtime);
		remoteViews.setImageViewResource(R.id.push_icon, R.drawable.app_icon);

        // API 21+ fills the _50 text views and older versions fill the plain ones, so the layout
        // needs both sets of ids.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            remoteViews.setTextViewText(R.id.push_title_50, title);
            remoteViews.setTextViewText(R.id.push_message_50, message);
        }else{
            remoteViews.setTextViewText(R.id.push_title, title);
            remoteViews.setTextViewText(R.id.push_message, message);
        }

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // 알림 채널을 생성합니다.
            // 알림 채널 객체를 만듭니다. 생성자의 매개변수로 채널 ID, 채널명, 알림 우선순위를 넘겨줍니다. - >> 필수
            NotificationChannel mChannel = new NotificationChannel( channel_Id, channel_Name, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder( context, mChannel.getId() );
        }
        else builder = new NotificationCompat.Builder(context);

		builder.setContentTitle( title ) // 상태바 드래그하면 보이는 제목
                .setContentText( message ) // 상태바 드래그하면 보이는 내용
                .setSound(uriSound)
                .setSmallIcon(GetSmallIcon() );

		builder.setContentIntent(contentIntent);
		
		Notification noti = builder.build();

		noti.contentView = remoteViews;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;

		noti.sound = uriSound;
		
		if (soundname != null && soundname.equals("default")) {
			noti.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			// Vibrate policy
			noti.defaults |= Notification.DEFAULT_VIBRATE;
		}
		nm.notify(0, noti);
		wakePowerManager(context);
	}
	
	
	/**
	 * Turns the screen on briefly when a notification arrives while it is off; it does nothing if
	 * the screen is already on.
	 */
	private static void wakePowerManager(Context context)
	{
		// power manager
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (isScreenOn == false) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
			// on a little after the lock ends.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TwimAlarm");
			wl.acquire(10000); // released by itself after ten seconds
		}		
	}
}
