// Stand-in for the Unity engine's UnityPlayerActivity (the engine is not part of this project).
// It makes the UnityPlayer on create, as the engine does, so that UnityPlayer.currentActivity is the running activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        Log.i(UnityPlayer.TAG, "UnityPlayerActivity.onCreate " + getClass().getName());
    }
}
