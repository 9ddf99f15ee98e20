package com.calreto.billiardsgod;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game's Android side as the device and Unity would: Robolectric plays Android, which launches
 * MainActivity; then a few bridge calls as the game's scripts make them. What reaches the stand-ins
 * (UnityPlayer.UnitySendMessage among them) is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AMG.SetVersionType(0);
        AMG.StartService();
        AMG.UpdateDeviceCapacity();
        // the game hands in its store's public key; this device has no store, so billing reports connectfail
        AMG.InitBillingService("the game's public key");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
