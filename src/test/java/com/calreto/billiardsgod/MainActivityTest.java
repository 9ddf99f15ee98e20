/*
 * Exercises static AMG entry points and some MainActivity methods after a real activity launch,
 * checking their effects through Robolectric shadows. Messages to the game come from
 * UnityMessages, and mail and app launches from started intents. Package and connectivity state
 * come from the shadow managers, and analytics and conversion calls from log tags. Each test
 * launches its own activity, because the AMG calls act on the launched activity without taking it
 * as an argument.
 */
package com.calreto.billiardsgod;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.calreto.util.NetworkStatusListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup runs create, start and resume, and the idle then runs what those posted to the main
     * looper, so callers get a settled activity.
     */
    private ActivityController<MainActivity> launch(Intent intent) {
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Joins every message logged under the tag, one per line, for substring checks.
     */
    private static String logs(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) b.append(item.msg).append('\n');
        return b.toString();
    }

    @Test
    public void startServiceTellsUnityTheMarketAndThatItIsDone() {
        launch(null);
        AMG.StartService();
        assertEquals("google", UnityMessages.last("NotifyMarketType"));
        // The done notice carries an empty string, so last returns "" rather than null once it has
        // been sent.
        assertEquals("", UnityMessages.last("NotifyStartServiceDone"));
    }

    @Test
    public void sendIntentMailStartsAMailToTheAddress() {
        MainActivity a = launch(null).get();
        // Only the address and body are passed in; the subject is taken from the cs_mail_subject
        // resource.
        AMG.SendIntentMail("cs@example.com", "log text");
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"cs@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(a.getString(R.string.cs_mail_subject), mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        assertEquals("log text", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void installedAppIsFoundAndLaunchedAnotherIsNot() {
        MainActivity a = launch(null).get();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.calreto.other";
        // Registers the other package together with an activity answering MAIN with LAUNCHER; a
        // package that was never registered, as in the second check, is reported missing.
        shadowOf(a.getPackageManager()).installPackage(info);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.calreto.other");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.calreto.other", "com.calreto.other.Main"));
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.calreto.other", "com.calreto.other.Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        assertTrue(AMG.SearchInstalledApp("com.calreto.other"));
        assertFalse(AMG.SearchInstalledApp("com.calreto.missing"));
        AMG.ExcuteInstalledApp("com.calreto.other");
        Intent started = shadowOf(a).getNextStartedActivity();
        // Only the package of the started component is checked, not its class name.
        assertEquals("com.calreto.other", started.getComponent().getPackageName());
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        MainActivity a = launch(null).get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the check reports offline; an available, connected Wi-Fi network
        // then reports online.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AMG.IsOnline());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertTrue(AMG.IsOnline());
    }

    @Test
    public void exitGameAndDestroyStopBilling() {
        launch(null);
        assertNotNull(AMG.mIAPHandler);
        // exitGame releases billing by clearing the static handler. The second launch checks that
        // a full pause, stop and destroy leaves it null as well.
        AMG.exitGame();
        assertNull(AMG.mIAPHandler);

        launch(null).pause().stop().destroy();
        assertNull(AMG.mIAPHandler);
    }

    @Test
    public void unlockWhilePausedLeavesTheGameAloneUntilItResumes() {
        ShadowKeyguardManager km = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        // The keyguard reports restricted input mode, so the device counts as locked when the
        // unlock broadcasts arrive.
        km.setinRestrictedInputMode(true);
        ActivityController<MainActivity> c = launch(null).pause();
        c.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, the unlock broadcast must not take the static wake lock; after resume, the
        // same broadcast does.
        assertFalse(MainActivity.sWakeLock.isHeld());
        c.resume().get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.sWakeLock.isHeld());
    }

    @Test
    public void firebaseEventsReachAnalyticsAndUnknownOnesDoNot() {
        MainActivity a = launch(null).get();
        a.Firebase_SendLogEvent("level_up", "7");
        // An event name the code does not know is dropped and leaves no log line, while the two
        // known ones log their name and parameter as key=value.
        a.Firebase_SendLogEvent("no_such_event", "1");
        a.Firebase_Send_LogEvent("stage_clear", "stage", "3");
        String log = logs("FirebaseAnalytics");
        assertTrue(log, log.contains("logEvent level_up level=7"));
        assertTrue(log, log.contains("logEvent stage_clear stage=3"));
        assertFalse(log, log.contains("no_such_event"));
    }

    @Test
    public void launchFromTheGameLinkReportsTheConversion() {
        // Launching with a VIEW intent for this URI makes the activity log a conversion report,
        // which is checked by its log text.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("calreto://billiardsgod")));
        assertTrue(logs("AdWordsConversion").contains("reportWithConversionId YOUR_CONVERSION_ID"));
    }
}
