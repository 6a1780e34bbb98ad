/*
 * Robolectric tests of the Surface game view inside HighwaySpeed. They drive it with touches at
 * fixed 480x800 coordinates, Phone.tilt and direct Step calls in place of the render loop. The
 * helpers build on one another: startRun plays and runs out the countdown, place appends an
 * obstacle, hit places one on the car and steps once, and crash clears armor and flashing so that
 * the next hit ends the run. The tests also read and set the view's fields directly, such as
 * score, armor, time and state, to reach cases quickly.
 */
package com.lanrinor.speedup;

import static com.lanrinor.speedup.Phone.H;
import static com.lanrinor.speedup.Phone.next;
import static com.lanrinor.speedup.Phone.startedClass;
import static com.lanrinor.speedup.Phone.tap;
import static com.lanrinor.speedup.Phone.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The game view as HighwaySpeed shows it, driven by its own touch, sensor and step calls (480x800). */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

    ActivityController<HighwaySpeed> game;
    HighwaySpeed activity;
    Surface v;

    @Before
    public void setUp() {
        Phone.setUp();
        game = Phone.game();
        activity = game.get();
        v = activity.view;
    }

    /** Play, dismiss the instructions, and let the 3-2-1 countdown run out. */
    void startRun() {
        // Play is at (240,120), and a tap at (240,400) dismisses the instructions. The first Step
        // then sets the countdown to 3, 3 s on the looper clock runs it out, and the second Step
        // starts the level.
        tap(v, 240, 120);
        tap(v, 240, 400);
        v.Step();
        Phone.idle(3000);
        v.Step();
        assertTrue(v.levelstarted);
    }

    void place(int type, float x, float y) {
        // The three lists are parallel, with one entry each at the same index for one obstacle, so
        // they must always grow together.
        v.obstaclex.add((int) x);
        v.obstacley.add((int) y);
        v.obstacletype.add(type);
    }

    /** An obstacle where the car is, then one play step. */
    void hit(int type) {
        // Placed a quarter of the car's height below its top and offset by car_speed, so that
        // after the one Step's movement it overlaps the car.
        place(type, v.carx, v.cary + v.car_img.getHeight() / 4 - v.car_speed);
        v.Step();
    }

    void crash() {
        // No armor left and no flashing grace, so the stone ends the run.
        v.armor = 0;
        v.flashCarTimes = 0;
        hit(v.stone0);
    }

    void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs whatever the click posted to the main looper, without advancing time.
        Phone.idle(0);
    }

    boolean back() {
        return Phone.back(activity);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void gameOpensOnTheMenuPlaysAndBackLeaves() {
        assertEquals(v.menu, v.state);
        tap(v, 240, 120);
        assertEquals(v.play, v.state);
        assertTrue(v.instructions);
        tap(v, 240, 400);
        v.Step();
        assertFalse(v.instructions);
        assertEquals(3, v.countdown);
        // Back during play returns to the menu and stops the music; Back on the menu starts
        // AdActivity and finishes the game activity.
        assertTrue(back());
        assertEquals(v.menu, v.state);
        assertFalse(v.bgmusic.isPlaying());
        back();
        assertEquals(AdActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheActivityStopsTheThreadAndPausesTheRun() {
        startRun();
        // Pausing the activity stops the render thread, drops it and pauses a started run;
        // resuming makes a new thread.
        game.pause();
        assertFalse(v.isRunning);
        assertNull(v.thread);
        assertTrue(v.paused);
        game.resume();
        assertTrue(v.isRunning);
        assertNotNull(v.thread);
        back();
        tap(v, 240, 120);
        tap(v, 240, 400);
        v.Step();
        // A countdown started before a pause still finishes: after 5 s of looper time and a
        // resume, one Step starts the level.
        game.pause();
        Phone.idle(5000);
        game.resume();
        v.Step();
        assertTrue(v.levelstarted);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        // Menu button centres are settings (120,280), high scores (360,280), More games (120,520),
        // rate (360,520) and exit (240,680). Starting another activity leaves the state on the
        // menu.
        tap(v, 120, 280);
        assertEquals(v.settings, v.state);
        back();
        tap(v, 360, 280);
        assertEquals(LeadboardActivity.class.getName(), startedClass(activity));
        tap(v, 120, 520);
        assertEquals(InfoWindow.class.getName(), startedClass(activity));
        assertEquals(v.menu, v.state);
        tap(v, 240, 680);
        assertEquals(AdActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicAndSoundToggleOnPress() {
        // The music toggle at (456,26) and the sound toggle at (413,26) act on ACTION_DOWN alone,
        // and unmuting music during a run starts it again.
        touch(v, MotionEvent.ACTION_DOWN, 456, 26);
        assertTrue(v.music_muted);
        startRun();
        assertFalse(v.bgmusic.isPlaying());
        touch(v, MotionEvent.ACTION_DOWN, 456, 26);
        assertFalse(v.music_muted);
        assertTrue(v.bgmusic.isPlaying());
        touch(v, MotionEvent.ACTION_DOWN, 413, 26);
        assertTrue(v.sound_muted);
        touch(v, MotionEvent.ACTION_DOWN, 413, 26);
        assertFalse(v.sound_muted);
    }

    @Test
    public void ratingDialogStoresTheFlagsOrShares() {
        tap(v, 360, 520);
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button shares through a chooser and does not set the rating flag.
        assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
        assertFalse(prefs().getBoolean("isRatingFiveStar", false));
        tap(v, 360, 520);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.lanrinor.speedup"), next(activity).getData());
        assertTrue(prefs().getBoolean("isRatingFiveStar", false));
        // Rating grants 300 bonus coins and moves lastchecktime more than four days past now.
        assertEquals(300, prefs().getInt("bonusCoins", 0));
        assertTrue(prefs().getLong("lastchecktime", 0) > System.currentTimeMillis() + 4 * 24 * 3600 * 1000L);
    }

    @Test
    public void calibrationMakesTheCurrentTiltTheZero() {
        // On the settings screen, (240,400) stores the current tilt, here x 1 and steer 2, as the
        // zero.
        Phone.tilt(1, 2);
        tap(v, 120, 280);
        tap(v, 240, 400);
        assertEquals(1, v.calibratex, 0);
        assertEquals(2, v.calibratey, 0);
        tap(v, 384, 680);
        assertEquals(v.menu, v.state);
        startRun();
        float x = v.carx;
        // At the calibrated tilt the car holds still, and a steer of 5 against a zero of 2 moves
        // it right.
        v.Step();
        assertEquals(x, v.carx, 0);
        Phone.tilt(1, 5);
        v.Step();
        assertTrue(v.carx > x);
    }

    @Test
    public void obstaclesAppearByTimePeriod() {
        startRun();
        // The first 39 steps spawn nothing; the 40th spawns one obstacle of a first-period type,
        // with max_speed at 5.
        for (int i = 0; i < 39; i++) {
            v.Step();
        }
        assertTrue(v.obstacletype.isEmpty());
        v.Step();
        assertEquals(1, v.obstacletype.size());
        int[] firstPeriod = {v.live1, v.blue_lane1_car, v.blue_lane2_car, v.pink_lane3, v.pink_lane4, v.stone2_5, v.tree5,
                v.stone2_0, v.stone3_5, v.mountain1_left, v.tree1_left, v.mountain5_left, v.tree5_left};
        assertTrue(Arrays.stream(firstPeriod).anyMatch(t -> t == v.obstacletype.get(0)));
        assertEquals(5, v.max_speed, 0);
        // With these time and score values, the very next step spawns a second obstacle.
        v.time = 2199;
        v.score = 14500;
        v.Step();
        assertEquals(2, v.obstacletype.size());
    }

    @Test
    public void passedObstaclesAndPickupsScore() {
        startRun();
        // An obstacle at y = H + 100 is removed on the next step and adds 4 to the score.
        place(v.red_lane2_car, 100, H + 100);
        v.Step();
        assertEquals(4, v.score);
        assertTrue(v.obstacletype.isEmpty());
        float speed = v.car_speed;
        // A star adds 79 points and slows the car by about 20; a life raises armor to 4, adds 11
        // points and is taken off the list.
        hit(v.star1);
        assertEquals(4 + 79, v.score);
        assertEquals(speed - 20, v.car_speed, 0.5);
        hit(v.live1);
        assertEquals(4, v.armor);
        assertEquals(4 + 79 + 11, v.score);
        assertTrue(v.obstacletype.isEmpty());
    }

    @Test
    public void hazardCostsArmorAndFlashingMakesItFree() {
        startRun();
        v.flashCarTimes = 0;
        // The first stone costs armor and starts FLASHSING_TIMES of flashing, and a hit while
        // flashing is free but still removes the stone. At car_speed 200 a hit takes armor from 2
        // to 0, yet the run goes on in play.
        hit(v.stone0);
        assertEquals(2, v.armor);
        assertTrue(v.flashCar);
        assertEquals(Surface.FLASHSING_TIMES, v.flashCarTimes);
        hit(v.stone0);
        assertEquals(2, v.armor);
        assertTrue(v.obstacletype.isEmpty());
        v.flashCarTimes = 0;
        v.car_speed = 200;
        hit(v.stone0);
        assertEquals(0, v.armor);
        assertEquals(v.play, v.state);
    }

    @Test
    public void pauseStopsTheRunUntilTapped() {
        startRun();
        // The pause button at (355,23) pauses the run and the music, so Step leaves time
        // unchanged. A tap at (240,400) resumes, and then one Step adds 1 to time.
        tap(v, 355, 23);
        assertTrue(v.paused);
        assertFalse(v.bgmusic.isPlaying());
        int time = v.time;
        v.Step();
        assertEquals(time, v.time);
        tap(v, 240, 400);
        assertFalse(v.paused);
        v.Step();
        assertEquals(time + 1, v.time);
        // Back from a paused run must still let a new run start normally.
        tap(v, 355, 23);
        back();
        startRun();
    }

    @Test
    public void smokeTrailMovesDownExpiresAndBoostsWhileHeld() {
        startRun();
        for (int i = 0; i < 20; i++) {
            v.Step();
        }
        // Without boost the trail holds 6 particles after 20 steps, and the newest moves 10 px
        // down per step from 0.7 of the car's height below cary.
        assertEquals(6, v.smoke.particles.size());
        float y = v.cary + v.car_img.getHeight() * 0.7f;
        v.Step();
        assertEquals(y + 10, v.smoke.particles.get(6 - 1)[1], 1.01);
        // Holding the boost button at (422,625) shortens the trail to 4 particles moving 40 px per
        // step, and releasing it ends the boost.
        touch(v, MotionEvent.ACTION_DOWN, 422, 625);
        assertTrue(v.onspeed);
        for (int i = 0; i < 20; i++) {
            v.Step();
        }
        assertEquals(4, v.smoke.particles.size());
        y = v.cary + v.car_img.getHeight() * 0.7f;
        v.Step();
        assertEquals(y + 40, v.smoke.particles.get(4 - 1)[1], 1.01);
        touch(v, MotionEvent.ACTION_UP, 422, 625);
        assertFalse(v.onspeed);
    }

    @Test
    public void shareSendsTheFrameAsPng() throws Exception {
        startRun();
        // The share button at (302,26) pauses the run before sending.
        tap(v, 302, 26);
        assertTrue(v.paused);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(magic);
        }
        // The first bytes must be the standard PNG signature, and the decoded bounds must match
        // the 480x800 frame.
        assertEquals("\u0089PNG", new String(magic, "ISO-8859-1"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        assertEquals(Phone.W, size.outWidth);
        assertEquals(H, size.outHeight);
    }

    @Test
    public void shareDrawsOnlyBetweenTheRenderThreadsSteps() throws Exception {
        startRun();
        CountDownLatch stepping = new CountDownLatch(1);
        int[] drawnAtTime = {-1};
        // This trail signals and then sleeps 300 ms in step, which holds the render thread inside
        // Step; its draw records the time it sees.
        v.smoke = new Particles(v.smoke.image, 1, 10, 180, 1, 1, 7) {
            @Override
            public void step(float x, float y) {
                stepping.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                super.step(x, y);
            }

            @Override
            public void draw(Canvas canvas) {
                drawnAtTime[0] = v.time;
                super.draw(canvas);
            }
        };
        int time = v.time;
        Thread render = new Thread(v::Step);
        render.start();
        // share is called while Step is midway, and the drawn time must be the one after that
        // Step, so share waits for the step in progress.
        stepping.await();
        v.share();
        render.join();
        assertEquals(time + 1, drawnAtTime[0]);
    }

    @Test
    public void shareSendsNothingWhenTheFileCannotBeWritten() {
        // A directory at the screenshot's path makes writing the file fail, so Share returns
        // before starting any activity.
        assertTrue(new File(activity.getExternalCacheDir(), "screenshot.png").mkdirs());
        startRun();
        tap(v, 302, 26);
        assertNull(next(activity));
    }

    @Test
    public void gameOverKeepsOnlyAStrictlyHigherBest() {
        long board = Phone.leaderboardBest();
        SharedPreferences saves = activity.getSharedPreferences(Surface.score_save_name, 0);
        // The stored best is 100 above the board. A run ending at board + 50 has that as
        // finalscore, and localhighscore stays at the stored best.
        saves.edit().putInt(Surface.best_score_key, (int) board + 100).commit();
        startRun();
        v.score = (int) board + 50;
        place(v.bluecar1, 60, 100);
        crash();
        assertEquals(v.gameover, v.state);
        assertEquals(board + 50, v.finalscore);
        assertEquals(board + 100, v.localhighscore);
        // Play again at (240,600) restarts with no obstacles, a zero score, initial armor and the
        // instructions shown.
        tap(v, 240, 600);
        assertEquals(v.play, v.state);
        assertTrue(v.obstacletype.isEmpty());
        assertEquals(0, v.score);
        assertEquals(Surface.ARMOR_INITIAL, v.armor);
        assertTrue(v.instructions);
        startRun();
        // A score equal to the best changes neither the stored best nor the leaderboard.
        v.score = (int) board + 100;
        crash();
        assertEquals(board + 100, saves.getInt(Surface.best_score_key, 0));
        assertEquals(board, Phone.leaderboardBest());
        tap(v, 240, 600);
        startRun();
        // One more than the best is stored locally and submitted to the leaderboard.
        v.score = (int) board + 101;
        crash();
        assertEquals(board + 101, v.localhighscore);
        assertEquals(board + 101, saves.getInt(Surface.best_score_key, 0));
        assertEquals(board + 101, Phone.leaderboardBest());
    }

    @Test
    public void gameOverButtonsRateAndShowHighScores() {
        startRun();
        crash();
        // On the game over screen, (240,520) opens the rating dialog: cancel does nothing, and OK
        // opens the market and sets the flag. (240,680) opens high scores.
        tap(v, 240, 520);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(activity));
        assertFalse(prefs().getBoolean("isRatingFiveStar", false));
        tap(v, 240, 520);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market", next(activity).getData().getScheme());
        assertTrue(prefs().getBoolean("isRatingFiveStar", false));
        tap(v, 240, 680);
        assertEquals(LeadboardActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void backReturnsToTheMenuFromEveryScreen() {
        tap(v, 120, 280);
        back();
        assertEquals(v.menu, v.state);
        startRun();
        back();
        assertEquals(v.menu, v.state);
        startRun();
        v.score = 7;
        crash();
        // Back from game over also resets the score, Back from hiscores returns to the menu, and
        // none of these presses finish the activity.
        back();
        assertEquals(v.menu, v.state);
        assertEquals(0, v.score);
        v.state = v.hiscores;
        back();
        assertEquals(v.menu, v.state);
        assertFalse(activity.isFinishing());
    }
}
