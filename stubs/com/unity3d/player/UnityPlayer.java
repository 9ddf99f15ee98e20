// Stand-in for the Unity engine's UnityPlayer: it keeps the current activity and logs each message
// that the Java side sends to the game's scripts (tag "UnityPlayer", "<object>.<method>: <message>").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    static final String TAG = "UnityPlayer";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Only logs; no script receives the message.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
