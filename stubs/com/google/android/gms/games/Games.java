/*
 * Stand-in for Google Play services' Games: achievements and leaderboards of the local player,
 * kept in memory; their screens are plain intents naming the screen.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final AchievementsClient Achievements = new AchievementsClient();
    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();

    private Games() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.hasConnectedApi(API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to the Games API");
        }
    }

    public static final class AchievementsClient {
        /** Ids of unlocked achievements. */
        final Set<String> unlocked = new HashSet<String>();
        /** Steps of incremental achievements by id. */
        final Map<String, Integer> steps = new HashMap<String, Integer>();

        private AchievementsClient() {
        }

        public void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            unlocked.add(id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            checkConnected(client);
            // Steps add up with no cap, and reaching the total never unlocks the achievement,
            // unlike Play Games, which unlocks it then.
            steps.merge(id, numSteps, Integer::sum);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class LeaderboardsClient {
        /** Best score submitted to each leaderboard by id. */
        final Map<String, Long> scores = new HashMap<String, Long>();

        private LeaderboardsClient() {
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            // The higher score always wins here, even for a leaderboard where Play Games ranks
            // lower scores as better.
            scores.merge(leaderboardId, score, Math::max);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}
