package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games leaderboards: keeps the best score per leaderboard on this device,
 * and its leaderboard screen intent carries the leaderboard id and that score.
 */
public final class Games {

    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();

    public static final class LeaderboardsClient {

        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

        private final Map<String, Long> bestScores = new HashMap<String, Long>();

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            if (client.isConnected() && (best == null || score > best)) {
                bestScores.put(leaderboardId, score);
            }
        }

        public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Long best = bestScores.get(leaderboardId);
            return new Intent(ACTION_SHOW_LEADERBOARD)
                    .putExtra("leaderboard_id", leaderboardId)
                    .putExtra("score", best == null ? 0L : best);
        }
    }
}
