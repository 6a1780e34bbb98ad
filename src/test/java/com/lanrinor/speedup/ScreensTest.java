/*
 * Robolectric tests for the three activities that the game menu starts: the exit ad, More games
 * and High scores. Each test launches the game first so that menu taps land on a sized view. open
 * then taps a button, checks that the started intent names the expected activity, and builds that
 * activity from the same intent. The ad test depends on the isShowFullScreenAd flag, the promotion
 * test on DownloadAd writing the served settings to default preferences, and the leaderboard tests
 * on LeadboardActivity's sign-in callbacks.
 */
package com.lanrinor.speedup;

import static com.lanrinor.speedup.Phone.next;
import static com.lanrinor.speedup.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The screens that the menu opens: exit ad, More games, High scores. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    HighwaySpeed game;

    @Before
    public void setUp() {
        // Media info and the accelerometer are registered before the game view is created.
        Phone.setUp();
        game = Phone.game().get();
    }

    /** Taps a menu button and opens the screen it asks for, as the phone does. */
    <T extends Activity> ActivityController<T> open(Class<T> screen, float x, float y) {
        tap(game.view, x, y);
        Intent intent = next(game);
        // Fails as soon as the tap starts something else, before any activity is built from the
        // wrong intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void exitShowsTheAdOncePerLaunch() {
        // No splash ran, so the flag that would allow the ad is set here directly.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("isShowFullScreenAd", true).commit();
        AdActivity ad = open(AdActivity.class, 240, 680).get();
        assertTrue(ad.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("isShowFullScreenAd", true));
        // A fresh AdActivity sees the flag already cleared and finishes in onCreate without
        // loading an ad.
        assertTrue(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void moreGamesShowsTheSyncedPromotion() throws Exception {
        // Before any sync the market id is empty, so the title shows no_promotion and the store
        // button is gone.
        InfoWindow info = open(InfoWindow.class, 120, 520).get();
        assertEquals(info.getString(R.string.no_promotion), ((TextView) info.findViewById(R.id.InfoTitle)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.InfoStore).getVisibility());

        HttpServer server = Phone.serve(Phone.stubPromotion());
        // The sync runs on the test thread and has finished when it returns, so the server can be
        // stopped right away.
        new DownloadAd(game).startSynchronization();
        server.stop(0);
        info = open(InfoWindow.class, 120, 520).get();
        assertEquals("Try our boat race", ((TextView) info.findViewById(R.id.InfoTitle)).getText().toString());
        assertEquals("Our new boat racing game is out. Take a look in the store!",
                ((TextView) info.findViewById(R.id.InfoText)).getText().toString());
        info.findViewById(R.id.InfoStore).performClick();
        assertEquals("market://details?id=com.example.boatrace", next(info).getDataString());
    }

    @Test
    public void highScoresOpensTheLeaderboardAndReturns() {
        ActivityController<LeadboardActivity> controller = open(LeadboardActivity.class, 360, 280);
        LeadboardActivity scores = controller.get();
        Intent leaderboard = next(scores);
        assertEquals(scores.getString(R.string.leaderboard_high_scores), leaderboard.getStringExtra("leaderboard_id"));
        // Acts as a return from the leaderboard. Sign-in runs again on start, and leaderboardShown
        // keeps a second leaderboard from being started.
        controller.pause().stop().restart().start().resume();
        assertNull(next(scores));
        assertFalse(scores.isFinishing());
        // The activity finishes on any result, whatever its code, which here is a cancel.
        shadowOf(scores).receiveResult(leaderboard, Activity.RESULT_CANCELED, null);
        assertTrue(scores.isFinishing());
    }

    @Test
    public void failedSignInOnHighScoresTellsTheUserAndReturns() {
        // The activity is only created, not started, so the failed sign-in is delivered by calling
        // onSignInFailed directly.
        LeadboardActivity scores = Robolectric.buildActivity(LeadboardActivity.class).create().get();
        scores.onSignInFailed();
        assertEquals(scores.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(scores.isFinishing());
    }
}
