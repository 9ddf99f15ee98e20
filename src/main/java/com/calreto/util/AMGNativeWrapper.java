/*
 * Exposes device services to the game as static calls on the activity and handler given to Init:
 * share intents, device and account details, storage sizes, local alarms, push unregistration and
 * location. SendMessage posts a code and text to that handler; handleMessage acts on the
 * share-link, package-targeted share and referrer-reset codes, while the location listener and
 * geocoder thread send the MSG_GEO codes. Local alarms are broadcasts to AMGAlarmReceiver
 * scheduled through AlarmManager, one PendingIntent per index, and the indexes are also kept in
 * shared preferences so that CancelAllLocalAlarms can find every one. InitLocationService must run
 * before StartLocationService or GetAddressFromGeoCode.
 */
package com.calreto.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.calreto.billiardsgod.AMGAlarmReceiver;
import com.calreto.billiardsgod.MainActivity;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AMGNativeWrapper {
	/**
	 * Codes for SendMessage; handleMessage acts on the share and referrer codes, and the two
	 * MSG_GEO codes carry location and address text.
	 */
	public static final int MSG_KAKAOLINK = 100028;
	public static final int MSG_SNS_SHARELINK = 100029;
	public static final int MSG_RESET_REFERRER = 100030;
	public static final int MSG_GEO_LOCATION = 100300;
	public static final int MSG_GEO_ADDRESS = 100301;

	/**
	 * Preferences file and key under which the scheduled alarm indexes are kept as a string set.
	 */
	static final String PREF_ALARM = "amg.localalarm";
	static final String PREF_ALARM_KEY = "indexes";

	/**
	 * Set by Init; getContext reads it, so any method that reaches getContext needs Init to have
	 * run.
	 */
	private static Activity mActivity = null;
	private static Handler mHandler = null;
	private static LocationManager mLocationManager = null;
	private static LocationListener mLocationListener = null;
	/**
	 * Set by InitLocationService; GetAddressFromGeoCode copies it before starting its thread.
	 */
	static Geocoder mGeocoder = null;

	public static void Init(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/**
	 * Callable from any thread: the message runs on the looper of the handler given to Init.
	 */
	public static void SendMessage(int what, String text) {
		mHandler.sendMessage(mHandler.obtainMessage(what, text));
	}

	public static void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SNS_SHARELINK:
				// A null title lets the chooser use its default heading.
				mActivity.startActivity(Intent.createChooser(shareIntent((String) msg.obj), null));
				break;
			case MSG_KAKAOLINK:
				Intent kakao = shareIntent((String) msg.obj);
				// Limiting the intent to one package makes startActivity throw
				// ActivityNotFoundException when that app is missing, which is logged instead.
				kakao.setPackage("com.kakao.talk");
				try {
					mActivity.startActivity(kakao);
				} catch (ActivityNotFoundException e) {
					AMGUtil.PrintLogError("Open_KakaoLink: KakaoTalk is not installed");
				}
				break;
			case MSG_RESET_REFERRER:
				AMGInstallReferrer.clearReferrer(mActivity);
				break;
			default:
				AMGUtil.PrintLogError("AMGNativeWrapper.handleMessage: unknown message " + msg.what);
				break;
		}
	}

	private static Intent shareIntent(String text) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_TEXT, text);
		return it;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onResume() {
	}

	private static Context getContext() {
		return mActivity.getApplicationContext();
	}

	/**
	 * Gives the name of the first account of that type, or an empty string when there is none.
	 */
	public static String getEmailJNI() {
		Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}

	public static String getPhoneNumberJNI() {
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getLine1Number may return null or throw without the phone-state permission; both
			// give an empty string.
			String number = tm.getLine1Number();
			return number != null ? number : "";
		} catch (SecurityException e) {
			AMGUtil.PrintLogError("getPhoneNumberJNI: not permitted");
			return "";
		}
	}

	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountryCode() {
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to the locale's country when the SIM gives none, then upper-cases it, so a
		// SIM "kr" becomes "KR".
		String iso = tm.getSimCountryIso();
		if (iso == null || iso.length() == 0)
			iso = Locale.getDefault().getCountry();
		return iso.toUpperCase(Locale.US);
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getCurrentMacAddress() {
		WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		String mac = info != null ? info.getMacAddress() : null;
		// An empty string stands for no connection info and for no MAC address.
		return mac != null ? mac : "";
	}

	private static long getMemorySize(String path, boolean total) {
		StatFs stat = new StatFs(path);
		// Holding the block size in a long makes the product a long: 4096-byte blocks times
		// 1,000,000 blocks gives 4,096,000,000 bytes, beyond the int range.
		long blockSize = stat.getBlockSize();
		return blockSize * (total ? stat.getBlockCount() : stat.getAvailableBlocks());
	}

	private static boolean isExternalMemoryAvailable() {
		// External sizes are read only when storage is MEDIA_MOUNTED; otherwise both external
		// getters return 0.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long GetTotalInternalMemorySize() {
		return getMemorySize(Environment.getDataDirectory().getPath(), true);
	}

	public static long GetAvailableInternalMemorySize() {
		return getMemorySize(Environment.getDataDirectory().getPath(), false);
	}

	public static long GetTotalExternalMemorySize() {
		if (!isExternalMemoryAvailable())
			return 0;
		return getMemorySize(Environment.getExternalStorageDirectory().getPath(), true);
	}

	public static long GetAvailableExternalMemorySize() {
		if (!isExternalMemoryAvailable())
			return 0;
		return getMemorySize(Environment.getExternalStorageDirectory().getPath(), false);
	}

	private static PendingIntent getAlarmIntent(int index, Intent intent) {
		// The index is the request code, so each index has its own PendingIntent, and
		// FLAG_UPDATE_CURRENT puts the newest extras into an existing one.
		return PendingIntent.getBroadcast(getContext(), index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static Set<String> loadAlarmIndexes() {
		SharedPreferences pref = getContext().getSharedPreferences(PREF_ALARM, Context.MODE_PRIVATE);
		// The set is copied because the one returned by getStringSet must not be changed in place.
		return new HashSet<String>(pref.getStringSet(PREF_ALARM_KEY, new HashSet<String>()));
	}

	private static void saveAlarmIndexes(Set<String> indexes) {
		getContext().getSharedPreferences(PREF_ALARM, Context.MODE_PRIVATE).edit().putStringSet(PREF_ALARM_KEY, indexes).apply();
	}

	public static void SetLocalAlarm(int index, int remainsec, String message, String picture, String soundname, boolean vibrate) {
		// Extras that are null are left out, as the comment below explains.
		Intent intent = new Intent(getContext(), AMGAlarmReceiver.class);
		// AMGNotificationBase reads every extra with toString(): leave out the missing ones
		if (message != null)
			intent.putExtra("message", message);
		if (picture != null)
			intent.putExtra("bigPicture", picture);
		if (soundname != null)
			intent.putExtra("sound", soundname);
		intent.putExtra("vibrate", vibrate);

		AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		// Seconds become milliseconds in long arithmetic: 3,000,000 seconds is 3,000,000,000 ms,
		// which would overflow an int.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remainsec * 1000L, getAlarmIntent(index, intent));

		// Setting the same index again replaces the earlier alarm, and the set holds that index
		// just once.
		Set<String> indexes = loadAlarmIndexes();
		indexes.add(String.valueOf(index));
		saveAlarmIndexes(indexes);
		AMGUtil.PrintLog(String.format("SetLocalAlarm: index %d in %d sec", index, remainsec));
	}

	private static void cancelAlarm(int index) {
		// The intent needs no extras: it matches the scheduled one by component and request code,
		// because PendingIntent matching ignores extras.
		PendingIntent pi = getAlarmIntent(index, new Intent(getContext(), AMGAlarmReceiver.class));
		AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		// Cancelling the PendingIntent as well as the alarm drops it from the system for that
		// index.
		pi.cancel();
	}

	public static void CancelLocalAlarm(int index) {
		cancelAlarm(index);

		Set<String> indexes = loadAlarmIndexes();
		indexes.remove(String.valueOf(index));
		saveAlarmIndexes(indexes);
	}

	public static void CancelAllLocalAlarms() {
		// Each stored index is cancelled before the whole set is cleared.
		for (String index : loadAlarmIndexes())
			cancelAlarm(Integer.parseInt(index));

		saveAlarmIndexes(new HashSet<String>());
	}

	public static void registerPushAlarm() {
		MainActivity.get().getInstanceIdToken();
	}

	/**
	 * deleteInstanceID does blocking I/O and can throw IOException, so it runs on its own thread
	 * and failures are only logged.
	 */
	public static void unRegisterPushAlarm() {
		final Context context = getContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InstanceID.getInstance(context).deleteInstanceID();
					AMGUtil.PrintLog("unRegisterPushAlarm: instance id deleted");
				} catch (IOException e) {
					AMGUtil.PrintLogError("unRegisterPushAlarm: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Must run before StartLocationService and GetAddressFromGeoCode, which use both fields.
	 */
	public static void InitLocationService() {
		mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(getContext(), Locale.getDefault());
	}

	public static void StartLocationService(int updatePeriod, final boolean infiniteUpdate) {
		// Removing any earlier listener first keeps at most one registered.
		StopLocationService();

		// With empty criteria and enabledOnly true this picks among enabled providers and returns
		// null when none is enabled.
		String provider = mLocationManager.getBestProvider(new Criteria(), true);
		if (provider == null) {
			AMGUtil.PrintLogError("StartLocationService: no location provider enabled");
			return;
		}

		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Sends "latitude,longitude", for example "37.5,127.0".
				SendMessage(MSG_GEO_LOCATION, location.getLatitude() + "," + location.getLongitude());
				// With infiniteUpdate false the listener removes itself after the first fix.
				if (!infiniteUpdate)
					StopLocationService();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		try {
			// The period is turned from seconds to milliseconds, the minimum distance is 0, and
			// callbacks run on the main looper.
			mLocationManager.requestLocationUpdates(provider, updatePeriod * 1000L, 0, mLocationListener, Looper.getMainLooper());
			AMGUtil.PrintLog("StartLocationService: " + provider + " every " + updatePeriod + " sec");
		} catch (SecurityException e) {
			// Clearing the listener after a refused request keeps StopLocationService from
			// removing one that was never registered.
			mLocationListener = null;
			AMGUtil.PrintLogError("StartLocationService: location not permitted");
		}
	}

	public static void StopLocationService() {
		if (mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
		}
	}

	public static void GetAddressFromGeoCode(final double latitude, final double longitude) {
		final Geocoder geocoder = mGeocoder;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks for at most one address and sends its first address line.
					List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
					if (addresses != null && addresses.size() > 0)
						SendMessage(MSG_GEO_ADDRESS, addresses.get(0).getAddressLine(0));
					else
						AMGUtil.PrintLogError("GetAddressFromGeoCode: no address found");
				} catch (IOException e) {
					AMGUtil.PrintLogError("GetAddressFromGeoCode: " + e.getMessage());
				}
			}
		}).start();
	}
}
