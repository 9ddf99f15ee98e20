// Stand-in for Google Play Games services' Leaderboards (Play services are not served here): a game's server that
// logs each score it is sent, and the intent of the Games app's leaderboards screen.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {
    static final String TAG = "Leaderboards";
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        Log.i(TAG, "submitScore " + leaderboardId + " " + score);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
        Log.i(TAG, "getAllLeaderboardsIntent");
        return new Intent(ACTION_VIEW_LEADERBOARDS);
    }
}
