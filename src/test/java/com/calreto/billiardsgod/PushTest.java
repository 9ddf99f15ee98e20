/*
 * Covers push handling. The registration service stores the token that the activity's getToken
 * returns. MyGcmListenerService turns a received message into notification 0 with a text or
 * picture layout, and takes a wake lock when the screen is off. AMGAlarmReceiver downloads a
 * picture without holding up the main thread. Results are read from the shadow application's
 * started queues, the shadow notification and power managers, and a local HTTP server, and
 * LogMailTest reuses the static next helper.
 */
package com.calreto.billiardsgod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import com.calreto.util.NetworkStatusListener;
import com.google.android.gms.iid.InstanceID;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The next started service (svc) or activity whose class or action is name. */
    static Intent next(boolean svc, String name) {
        // Each call pulls intents off the started queue, so any non-matching ones ahead of the
        // match are discarded for good; it throws once the queue runs dry.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = svc ? app.getNextStartedService() : app.getNextStartedActivity()) != null; )
            if (name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName())) return i;
        throw new AssertionError("not started: " + name);
    }

    @Test
    public void tokenReachesGame() throws Exception {
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the registration service runs, getToken gives an empty string, not null.
        assertEquals("", a.getToken());
        Intent it = next(true, RegistrationIntentService.class.getName());
        Robolectric.buildIntentService(RegistrationIntentService.class, it).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The token is fetched again with the same sender id and the "GCM" scope, and the activity
        // must hold this exact value.
        String token = InstanceID.getInstance(a).getToken(a.getString(R.string.gcm_defaultSenderId), "GCM");
        assertTrue(token.length() > 20);
        assertEquals(token, a.getToken());
    }

    /**
     * kv lists extras as alternating keys and values, so an odd count fails on the last key.
     * Notification 0 is read back, and is null if nothing was posted.
     */
    static Notification deliver(String... kv) {
        Intent it = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000");
        for (int i = 0; i < kv.length; i += 2) it.putExtra(kv[i], kv[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class, it).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void pushMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // A payload without "message" posts nothing.
        assertNull(deliver("title", "t"));
        String lang = app.getResources().getConfiguration().locale.getLanguage();
        // The extra keyed by the device's language code replaces the message text, and the title
        // is the app name.
        Notification n = deliver("message", "hi", lang, "안녕");
        assertEquals(R.layout.pushtext, n.contentView.getLayoutId());
        assertEquals(app.getString(R.string.app_name), "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("안녕", "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void bigPicture() throws Exception {
        File f = File.createTempFile("push", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        // A bigPicture URI, here a local 8x8 PNG, switches the notification to the pushimage
        // layout.
        Notification n = deliver("message", "hi", "bigPicture", f.toURI().toString());
        assertEquals(R.layout.pushimage, n.contentView.getLayoutId());
    }

    @Test
    public void screenOffPushWakesTheScreenForTenSecondsWithoutBlocking() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsScreenOn(false);
        // With the screen off, delivery takes a wake lock that is already held when deliver
        // returns. It is released once the clock passes 10000 ms, which the test passes with
        // 10001.
        deliver("message", "hi");
        PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wl.isHeld());
        ShadowSystemClock.advanceBy(Duration.ofMillis(10001));
        assertFalse(wl.isHeld());
    }

    @Test
    public void alarmPictureIsDownloadedOffTheMainThread() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] img = png.toByteArray();
        // Port 0 takes any free loopback port. The handler sleeps 1500 ms before answering, longer
        // than the 1000 ms the main-thread step is allowed below.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/p.png", x -> {
            try { Thread.sleep(1500); } catch (InterruptedException e) { }
            x.sendResponseHeaders(200, img.length);
            x.getResponseBody().write(img);
            x.close();
        });
        http.start();
        Application app = RuntimeEnvironment.getApplication();
        long t = System.currentTimeMillis();
        app.sendBroadcast(new Intent(app, AMGAlarmReceiver.class).putExtra("message", "hi")
                .putExtra("bigPicture", "http://127.0.0.1:" + http.getAddress().getPort() + "/p.png"));
        // If the download ran on the main thread, this idle would take at least 1500 ms and the
        // timing assertion would fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - t < 1000);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Polls up to 500 times at 10 ms intervals, about 5 s, for the notification posted after
        // the background download.
        for (int i = 0; i < 500 && nm.getActiveNotifications().length == 0; i++) Thread.sleep(10);
        http.stop(0);
        assertEquals(R.layout.pushimage, shadowOf(nm).getNotification(0).contentView.getLayoutId());
    }
}
