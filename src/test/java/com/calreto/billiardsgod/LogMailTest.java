/*
 * Follows the error-log mail path from end to end. CallErrorHandle leads to a SendLogMailService
 * run that writes log.txt, leaves a SendLogFileReady mark and schedules a SEND_LOG_MAIL alarm. The
 * alarm's receiver opens SendLogMailDialog, whose positive button runs the service again, and that
 * run starts an ACTION_SEND mail carrying the log. The alarm and dialog steps run with no
 * MainActivity, and the test ends by checking that the mark has been used up.
 */
package com.calreto.billiardsgod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.calreto.util.NetworkStatusListener;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogMailTest {
    /**
     * handleIntent runs the service's work on the test thread, and the idle then delivers anything
     * it posted to the main looper.
     */
    static void run(Intent it) {
        Robolectric.buildIntentService(SendLogMailService.class, it).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logMail() throws Exception {
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.CallErrorHandle();
        run(PushTest.next(true, SendLogMailService.class.getName()));
        // The Log folder under the package's folder on external storage, where the service run
        // above wrote its files.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + a.getPackageName() + "/files/Log");
        String log = new String(Files.readAllBytes(new File(dir, "log.txt").toPath()), "UTF-8");
        assertFalse(log.isEmpty());
        assertTrue(new File(dir, "SendLogFileReady").exists());
        // the game has gone: the rest runs without a MainActivity
        ReflectionHelpers.setStaticField(MainActivity.class, "mActivity", null);
        Context app = RuntimeEnvironment.getApplication();
        Intent fire = null;
        // Finds the scheduled alarm by the action of its saved PendingIntent; fire stays null if
        // none matches, and the last match wins.
        for (ScheduledAlarm al : shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if ("com.calreto.billiardsgod.SEND_LOG_MAIL".equals(shadowOf(al.operation).getSavedIntent().getAction()))
                fire = shadowOf(al.operation).getSavedIntent();
        // Calling onReceive directly takes the place of the alarm going off.
        new SendLogMailReceiver().onReceive(app, fire);
        Intent ask = PushTest.next(false, SendLogMailDialog.class.getName());
        SendLogMailDialog d = Robolectric.buildActivity(SendLogMailDialog.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button is what starts the second service run checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isFinishing());
        run(PushTest.next(true, SendLogMailService.class.getName()));
        Intent mail = PushTest.next(false, Intent.ACTION_SEND);
        assertArrayEquals(new String[] {app.getString(R.string.cs_mail_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.cs_mail_subject), "" + mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT));
        // The mail body is exactly the log file's text, while the address and subject come from
        // string resources.
        assertEquals(log, mail.getStringExtra(Intent.EXTRA_TEXT));
        // the mark is used up: the dialog now closes at once
        assertTrue(Robolectric.buildActivity(SendLogMailDialog.class).setup().get().isFinishing());
    }
}
