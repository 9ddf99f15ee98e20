/*
 * Robolectric tests for MainActivity's startup and the AMGUtil helpers behind it. launch resets
 * NetworkStatusListener's static receiver, starts the activity with an optional VIEW intent and
 * drains the main looper. The tests then check what the game receives through UnityMessages for
 * custom URLs, install referrers, permission outcomes and network changes, along with system UI
 * flags, the launcher shortcut, Flurry logging and the encrypted data store. Dialogs are answered
 * with click, and plusExec supplies an encrypted exec value that contains a '+'.
 */
package com.calreto.util;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.calreto.billiardsgod.AMG;
import com.calreto.billiardsgod.MainActivity;
import com.calreto.billiardsgod.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AMGUtilTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static MainActivity launch(String url) {
        // A null url gives an empty intent, so the activity starts with no custom URL to pass on.
        Intent it = url == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        MainActivity a = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        idle();
        return a;
    }

    static void click(int button) {
        // Presses a button on the most recent dialog, then idles so the work its handler posted
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    // an exec whose Base64 has a '+', which a URL query's decoding turns into a space
    static String[] plusExec() {
        // Tries user keys u0, u1 and so on until the ciphertext contains '+'. The first element is
        // the message expected for it: action, param and userkey, each followed by '&'.
        for (int i = 0; ; i++) {
            String e = AMGUtil.EnCryptString("action=gift&param=7&userkey=u" + i);
            if (e.contains("+")) return new String[] {"gift&7&u" + i + "&", e};
        }
    }

    @Test public void start() {
        MainActivity a = launch(null);
        assertTrue(ShadowLog.getLogsForTag(AMG.TAG).stream().anyMatch(l -> l.msg.equals("initOnCreate: done")));
        assertNotNull(AMG.mIAPHandler);
        View decor = a.getWindow().getDecorView();
        // The immersive sticky flag is set at launch, and after the decor view reports visibility
        // 0 the flag is put back.
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        idle();
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A second launch must not install another shortcut: across both launches only one
        // INSTALL_SHORTCUT broadcast is expected, carrying the app's label and an intent for
        // MainActivity.
        launch(null);
        List<Intent> sc = shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(1, sc.size());
        assertEquals("당구의신", sc.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(MainActivity.class.getName(), ((Intent) sc.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }

    @Test public void customUrlAndReferrer() {
        String[] x = plusExec();
        launch("calreto://billiardsgod?exec=" + x[1]);
        // The custom URL's exec is decrypted with its '+' intact, so the fields come through,
        // while a value that fails to decrypt gives three empty fields, "&&&".
        assertEquals(x[0], UnityMessages.last("NotifyCustomUrl"));
        launch("calreto://billiardsgod?exec=notmine");
        assertEquals("&&&", UnityMessages.last("NotifyCustomUrl"));

        MainActivity a = launch(null);
        // No referrer has been broadcast yet, so nothing is sent under that name.
        assertNull(UnityMessages.last("NotifyInstallReferrer"));
        // The referrer carries the same ciphertext as exec, and it is picked up on the next
        // launch.
        a.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&exec=" + x[1]));
        idle();
        launch(null);
        // In the stored referrer exec the '+' has become a space, so the message is the decrypted
        // fields followed by that text.
        String ref = x[1].replace('+', ' ');
        assertEquals(x[0] + ref, UnityMessages.last("NotifyInstallReferrer"));
        launch("calreto://billiardsgod?exec=notmine");
        // A custom URL message also carries the stored referrer text after its own fields.
        assertEquals("&&&" + ref, UnityMessages.last("NotifyCustomUrl"));
        AMG.ResetInstallRefereer();
        idle();
        // ResetInstallRefereer empties the stored exec.
        assertEquals("", AMGInstallReferrer.getExecParam(a));
    }

    @Test public void permissions() {
        MainActivity a = launch(null);
        String[] all = {READ_PHONE_STATE, GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_CONTACTS};
        String[] two = {READ_PHONE_STATE, READ_CONTACTS};
        int d = PackageManager.PERMISSION_DENIED;
        shadowOf(a.getApplication()).grantPermissions(all);
        AMG.CheckPermission();
        // With all five granted, the game is told to go on once.
        assertEquals(1, UnityMessages.sent("NextProcessByPermission").size());

        shadowOf(a.getApplication()).denyPermissions(two);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        AMG.CheckPermission();
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        // Both denied permissions have a rationale, so a dialog comes first, and its OK requests
        // exactly those two, in that order.
        assertArrayEquals(two, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // Request code 100 with both granted tells the game to go on a second time.
        a.onRequestPermissionsResult(100, two, new int[] {0, 0});
        assertEquals(2, UnityMessages.sent("NextProcessByPermission").size());

        // denied, may ask again: the rationale dialog's OK asks for what is still missing
        a.onRequestPermissionsResult(100, two, new int[] {d, d});
        // Granting READ_CONTACTS between the result and the click leaves READ_PHONE_STATE as the
        // only one requested.
        shadowOf(a.getApplication()).grantPermissions(READ_CONTACTS);
        click(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {READ_PHONE_STATE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // the second one denied for good: the app's settings
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, false);
        a.onRequestPermissionsResult(100, two, new int[] {d, d});
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // Sending the user to the app's details page also finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test public void network() {
        // locked at the first resume, unlocked by the next: the later unlock must not resume the game again
        ShadowKeyguardManager km = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        // The keyguard is in restricted mode during setup, so the first resume sees a locked
        // device.
        km.setinRestrictedInputMode(true);
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        km.setinRestrictedInputMode(false);
        c.pause().resume();
        MainActivity a = c.get();
        a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // -1 stands for no active network. The sequence none, mobile, wifi, none yields the states
        // 0, 1, 2, 0 seen in the last two messages.
        for (int type : new int[] {-1, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, -1}) {
            shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }
        List<String> sent = UnityMessages.sent("NativeNetstatusChange");
        // The second-to-last message is the mobile to wifi change; each message is JSON with the
        // old and the current state.
        assertEquals("{\"OldState\":1,\"CurrState\":2}", sent.get(sent.size() - 2));
        assertEquals("{\"OldState\":2,\"CurrState\":0}", UnityMessages.last("NativeNetstatusChange"));
        // paused: no receiver is left to tell the game
        c.pause();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(sent.size(), UnityMessages.sent("NativeNetstatusChange").size());
    }

    @Test public void flurry() {
        launch(null);
        AMG.FlurryEventParam_AND("match_end", "result", "win");
        AMG.FlurryEventParam_AND("shop", "item", "cue");
        // The first FlurryAgent log line starts the session, and the third is the second event,
        // with its parameter map and timed=false.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("onStartSession"));
        assertEquals("logEvent shop {item=cue} timed=false", ShadowLog.getLogsForTag("FlurryAgent").get(2).msg);
    }

    @Test public void cryptAndDataRules() {
        launch(null);
        String[] x = plusExec();
        // Text that is not ciphertext decrypts to null, and so does the ciphertext once its '+'
        // becomes a space.
        assertNull(AMGUtil.DeCryptString("notmine"));
        assertNull(AMGUtil.DeCryptString(x[1].replace('+', ' ')));
        AMGUtil.SaveData("", "k", "v", true);
        // With the flag false, LoadData returns the stored ciphertext, which equals a fresh
        // encryption of "v", so the same input always encrypts to the same output.
        assertEquals(AMGUtil.EnCryptString("v"), AMGUtil.LoadData("", "k", false));
        assertEquals("v", AMGUtil.LoadData("", "k", true));
        // A missing key loads as null, or as 0 through LoadDataInt.
        assertNull(AMGUtil.LoadData("", "none", true));
        assertEquals(0, AMGUtil.LoadDataInt("", "none"));
    }
}
