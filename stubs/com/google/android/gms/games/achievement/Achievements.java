// Stand-in for Google Play Games services' Achievements (Play services are not served here): a game's server that
// logs each achievement it is told of, and the intent of the Games app's achievements screen.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {
    static final String TAG = "Achievements";
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public void unlock(GoogleApiClient apiClient, String id) {
        Log.i(TAG, "unlock " + id);
    }

    public void increment(GoogleApiClient apiClient, String id, int numSteps) {
        Log.i(TAG, "increment " + id + " by " + numSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        Log.i(TAG, "getAchievementsIntent");
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }
}
