package com.lanrinor.speedup;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

/**
 * High scores: opens the Play Games leaderboard once signed in, and finishes when it returns.
 */
public class LeadboardActivity extends BaseGameActivity {

    private static final int REQUEST_LEADERBOARD = 1;
    // Sign-in runs again when the leaderboard returns; by then it has been shown.
    private boolean leaderboardShown = false;

    @Override
    public void onSignInSucceeded() {
        if (!leaderboardShown) {
            leaderboardShown = true;
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
                    getString(R.string.leaderboard_high_scores)), REQUEST_LEADERBOARD);
        }
    }

    @Override
    public void onSignInFailed() {
        Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
