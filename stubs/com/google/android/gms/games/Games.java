// Stand-in for Google Play Games services' Games (Play services are not served here): the Games API a GoogleApiClient
// is built with, the game's server parts (achievements, leaderboards, saved games) and sign-out from Games.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    static final String TAG = "Games";
    public static final Api API = new Api("Games.API");
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Snapshots Snapshots = new Snapshots();

    public static void signOut(GoogleApiClient apiClient) {
        Log.i(TAG, "signOut");
    }
}
