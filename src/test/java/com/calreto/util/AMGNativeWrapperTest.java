/*
 * Robolectric tests for the native calls the game makes through AMG. Each test drives a shadowed
 * Android service, then checks either the value returned or the last message UnityMessages
 * recorded under a name. setUp resets NetworkStatusListener's static receiver, launches
 * MainActivity and drains the main looper, so every test starts with a running activity. Tests
 * that wait on another thread poll with short sleeps and looper idles instead of a single idle.
 */
package com.calreto.util;

import static com.calreto.billiardsgod.UnityMessages.last;
import static com.calreto.billiardsgod.UnityMessages.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calreto.billiardsgod.AMG;
import com.calreto.billiardsgod.MainActivity;
import com.calreto.billiardsgod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AMGNativeWrapperTest {
    Application app;
    /**
     * Shadow of the telephony service; tests set the line number, SIM country and phone-state
     * permission through it before calling AMG.
     */
    ShadowTelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = shadowOf(app.getSystemService(TelephonyManager.class));
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        // setup() takes the activity through create, start and resume, and the idle after it runs
        // whatever that posted to the main looper.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers one Google account so email lookups have something to return.
     */
    void addAccount() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("kim@gmail.com", "com.google"));
    }

    @Test
    public void startService() {
        addAccount();
        tm.setLine1Number("01012345678");
        tm.setSimCountryIso("kr");
        AMG.StartService();
        assertEquals("kim@gmail.com", last("NotifyEmailAddress"));
        assertEquals("01012345678", last("NotifyPhoneNumber"));
        // The language comes from the test environment's default locale, not from the SIM, while
        // the SIM's lowercase "kr" comes back upper-cased as KR.
        assertEquals("en", last("NotifyLanguageCode"));
        assertEquals("KR", last("NotifyISOCountryCode"));
    }

    @Test
    public void deviceCapacity() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300, 250, 200);
        AMG.UpdateDeviceCapacity();
        // ShadowStatFs uses 4096-byte blocks, so 100 total and 40 available blocks give 409600 and
        // 163840. The external pair reads 0/0 while its storage is not mounted.
        assertEquals("409600/163840/0/0", last("NotifyDeviceCapacity"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AMG.UpdateDeviceCapacity();
        // Once mounted, the external 300 and 200 blocks give 1228800 and 819200; the 50 and 250
        // free-block counts play no part in the message.
        assertEquals("409600/163840/1228800/819200", last("NotifyDeviceCapacity"));
    }

    @Test
    public void localAlarm() throws Exception {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        AMG.SetLocalAlarm(3, 60, "old", "", "default", false);
        long t = System.currentTimeMillis();
        AMG.SetLocalAlarm(3, 90, "Come back", "", "default", true);
        // Setting id 3 again replaces its earlier alarm instead of adding a second one.
        assertEquals(1, am.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm a = am.peekNextScheduledAlarm();
        // The delay is in seconds, so 90 becomes 90000 ms after t, with one second of slack for
        // time spent between the two reads.
        assertEquals(t + 90000, a.triggerAtTime, 1000);
        am.fireAlarm(a);
        idle();
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        for (int i = 0; i < 500 && nm.getAllNotifications().isEmpty(); i++) Thread.sleep(10); // shown from the receiver's thread
        Notification n = nm.getAllNotifications().get(0);
        assertEquals(R.layout.localpushtext, n.contentView.getLayoutId());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        AMG.SetLocalAlarm(4, 60, "a", null, null, false);
        AMG.SetLocalAlarm(5, 60, "b", null, null, false);
        AMG.CancelLocalAlarm(4);
        // The fired alarm is no longer counted, and cancelling id 4 leaves only id 5.
        assertEquals(1, am.getScheduledAlarms().size());
        AMG.SetLocalAlarm(6, 60, "c", null, null, false);
        AMG.CancelAllLocalAlarms();
        assertEquals(0, am.getScheduledAlarms().size());
    }

    @Test
    public void location() throws Exception {
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        AMG.InitLocationService();
        AMG.StartLocationService(0, false);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(37.5);
        l.setLongitude(127.25);
        lm.simulateLocation(l);
        idle();
        assertEquals("37.5,127.25", last("NotifyGeoLocationChange"));
        lm.simulateLocation(l);
        idle();
        // A second fix at the same position sends no new message.
        assertEquals(1, sent("NotifyGeoLocationChange").size());

        Address ad = new Address(Locale.KOREA);
        ad.setAddressLine(0, "Seoul Jung-gu");
        shadowOf(AMGNativeWrapper.mGeocoder).setFromLocation(Arrays.asList(ad));
        AMG.GetAddressFromGeoCode(37.5, 127.25);
        // The address arrives later, so the loop sleeps and idles the main looper up to 300 times,
        // about three seconds, until a message is recorded.
        for (int i = 0; i < 300 && last("NotifyGeoAddressChange") == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Seoul Jung-gu", last("NotifyGeoAddressChange"));
    }

    @Test
    public void sharing() {
        ShadowApplication sa = shadowOf(app);
        AMG.Open_SNS_ShareLink("Play with me");
        idle();
        Intent c = sa.getNextStartedActivity();
        // The generic share goes through a chooser wrapping the ACTION_SEND intent, while the
        // Kakao link below is sent straight to its package.
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("Play with me", s.getStringExtra(Intent.EXTRA_TEXT));
        AMG.Open_KakaoLink("Kakao me");
        idle();
        Intent k = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, k.getAction());
        assertEquals("com.kakao.talk", k.getPackage());
        assertEquals("Kakao me", k.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceGetters() {
        // With no account registered the email is an empty string, not null.
        assertEquals("", AMG.GetEmailAddress());
        addAccount();
        assertEquals("kim@gmail.com", AMG.GetEmailAddress());
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setMacAddress("a4:5e:60:c1:22:33");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wi);
        assertEquals("a4:5e:60:c1:22:33", AMG.GetMacAddress());
        assertEquals(Build.MODEL, AMG.GetPhoneModel());
        tm.setLine1Number("01099998888");
        assertEquals("01099998888", AMG.GetPhoneNo());
        tm.setReadPhoneStatePermission(false);
        // Withdrawing the phone-state permission makes the number come back empty instead of
        // throwing.
        assertEquals("", AMG.GetPhoneNo());
    }
}
