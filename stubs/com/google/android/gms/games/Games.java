// Stand-in for Play Games' Games: remembers unlocks and best scores sent while a client is connected.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    /** Ids of the unlocked achievements; tests read or clear it. */
    public static final Set<String> sUnlockedAchievements = new HashSet<>();
    /** Best submitted score by leaderboard id; tests read or clear it. */
    public static final Map<String, Long> sBestScores = new HashMap<>();

    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final PlayersApi Players = new PlayersApi();

    public static class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            if (client.isConnected()) sUnlockedAchievements.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String id, long score) {
            if (client.isConnected()) sBestScores.merge(id, score, Math::max);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player();
        }
    }

    /** Ends the shared signed-in state, so later connects fail until the user signs in again. */
    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.sSignedIn = false;
    }
}
