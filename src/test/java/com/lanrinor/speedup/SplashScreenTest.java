/*
 * Robolectric tests of what the splash screen does at launch. They cover resetting flags in
 * default preferences, cycling tips and backgrounds, submitting the stored best score on sign-in,
 * and opening the game after a delay or after the promotion dialog. The promotion tests serve a
 * body at promotion_url and report Wi-Fi. Because the sync runs on another thread, they then wait
 * with waitForGameOrDialog. tearDown stops any server that a test left in the field, so a failed
 * assertion does not keep the port bound for the next test.
 */
package com.lanrinor.speedup;

import static com.lanrinor.speedup.Phone.idle;
import static com.lanrinor.speedup.Phone.next;
import static com.lanrinor.speedup.Phone.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    HttpServer server;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Phone.context());
    }

    ActivityController<SplashScreen> launch() {
        return Robolectric.buildActivity(SplashScreen.class).setup();
    }

    void waitForGameOrDialog(SplashScreen splash) throws InterruptedException {
        // The wait ends on either outcome: a promotion dialog or a started game.
        // peekNextStartedActivity leaves the intent queued for the later next or startedClass
        // call.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || shadowOf(splash).peekNextStartedActivity() != null);
    }

    @Test
    public void splashCyclesTipsAndBackgroundsResetsFlagsAndIgnoresBack() {
        // Both flags start at the opposite of what launch must leave: isRatingFiveStar false and
        // isShowFullScreenAd true.
        prefs().edit().putBoolean("isRatingFiveStar", true).putBoolean("isShowFullScreenAd", false).commit();
        SplashScreen splash = launch().get();
        assertFalse(prefs().getBoolean("isRatingFiveStar", true));
        assertTrue(prefs().getBoolean("isShowFullScreenAd", false));
        // Back is not consumed, and it does not finish the splash either.
        assertFalse(Phone.back(splash));
        assertFalse(splash.isFinishing());
        TextView tip = (TextView) splash.findViewById(R.id.SplashTitle);
        Set<String> tips = new HashSet<String>();
        // Four samples taken 3 s apart must all differ, so the tip changes at least every 3 s and
        // there are at least four tips.
        for (int i = 0; i < 4; i++) {
            tips.add(tip.getText().toString());
            idle(3000);
        }
        assertEquals(4, tips.size());
        Drawable background = splash.findViewById(R.id.TheSplashLayout).getBackground();
        // The background must change within 400 ms of looper time.
        idle(400);
        assertNotEquals(background, splash.findViewById(R.id.TheSplashLayout).getBackground());
    }

    @Test
    public void signInSubmitsTheStoredBestThenTheGameOpensWithoutWifi() {
        // The stored best is 1000 above the leaderboard's, so a submission shows up as a change in
        // the leaderboard value.
        long best = Phone.leaderboardBest() + 1000;
        Phone.context().getSharedPreferences(SplashScreen.score_save_name, 0).edit()
                .putInt(SplashScreen.best_score_key, (int) best).commit();
        ActivityController<SplashScreen> controller = launch();
        SplashScreen splash = controller.get();
        assertTrue(splash.mHelper.isSignedIn());
        assertEquals(best, Phone.leaderboardBest());
        // No game intent is started at 1400 ms, and one is by 1500 ms.
        idle(1400);
        assertNull(next(splash));
        idle(100);
        assertEquals(HighwaySpeed.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
        // Once the splash is destroyed the tip must stop changing, so its cycling timer does not
        // outlive the activity.
        controller.pause().stop().destroy();
        TextView tip = (TextView) splash.findViewById(R.id.SplashTitle);
        String text = tip.getText().toString();
        idle(3000);
        assertEquals(text, tip.getText().toString());
    }

    @Test
    public void failedSignInStillOpensTheGame() {
        // The splash is only created, so sign-in failure is delivered by a direct call.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        splash.onSignInFailed();
        idle(1500);
        assertEquals(HighwaySpeed.class.getName(), startedClass(splash));
    }

    @Test
    public void servedPromotionShowsItsDialogAndOkOpensTheStoreThenTheGame() throws Exception {
        server = Phone.serve(Phone.stubPromotion());
        Phone.wifi();
        ActivityController<SplashScreen> controller = launch();
        SplashScreen splash = controller.get();
        waitForGameOrDialog(splash);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try our boat race", shadowOf(dialog).getTitle());
        assertEquals("Our new boat racing game is out. Take a look in the store!", shadowOf(dialog).getMessage());
        // OK opens the store page of the promoted id and sets isRatingFiveStar.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=com.example.boatrace", next(splash).getDataString());
        assertTrue(prefs().getBoolean("isRatingFiveStar", false));
        // The game does not open while the store is in front; it opens only after the splash is
        // paused and resumed and another 1500 ms pass.
        idle(1500);
        assertNull(next(splash));
        controller.pause().resume();
        idle(1500);
        assertEquals(HighwaySpeed.class.getName(), startedClass(splash));
    }

    @Test
    public void cancelOnThePromotionOpensTheGame() throws Exception {
        server = Phone.serve(Phone.stubPromotion());
        Phone.wifi();
        SplashScreen splash = launch().get();
        waitForGameOrDialog(splash);
        // Cancel skips the store, leaves isRatingFiveStar false and lets the game open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1500);
        assertEquals(HighwaySpeed.class.getName(), startedClass(splash));
        assertFalse(prefs().getBoolean("isRatingFiveStar", false));
    }

    @Test
    public void withoutAServerOrAPromotionTheGameOpens() throws Exception {
        Phone.wifi();
        // A value that a failed sync must leave in place.
        prefs().edit().putString("adv_txt", "kept").commit();
        SplashScreen splash = launch().get();
        // No server is listening, so the connection fails and DownloadAd keeps the stored
        // settings.
        waitForGameOrDialog(splash);
        assertEquals(HighwaySpeed.class.getName(), startedClass(splash));
        assertEquals("kept", prefs().getString("adv_txt", ""));

        // JSONObject.getString throws on the first missing key, so nothing is committed, not even
        // the key that is present.
        server = Phone.serve("{\"adv_txt\": \"missing the other keys\"}");
        new DownloadAd(Phone.context()).startSynchronization();
        assertEquals("kept", prefs().getString("adv_txt", ""));
        server.stop(0);

        // Every quoted 1 in the served body becomes 0. The settings are still stored, but no
        // dialog appears.
        server = Phone.serve(Phone.stubPromotion().replace("\"1\"", "\"0\""));
        splash = launch().get();
        waitForGameOrDialog(splash);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(HighwaySpeed.class.getName(), startedClass(splash));
        assertEquals("Try our boat race", prefs().getString("adv_txt", ""));
    }
}
