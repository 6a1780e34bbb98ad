/*
 * Runs the app's splash activity under Robolectric and follows it to the game, then saves one
 * drawn frame as a PNG. A polling loop moves time forward in real sleeps and simulated looper
 * time. On each round it presses Cancel on any newly shown alert dialog and rebuilds the
 * controller around the next started activity. It keeps going until that activity is a
 * HighwaySpeed. The Display shadow sends every lockCanvas on a SurfaceView to one shared bitmap,
 * which the test writes to disk at the end.
 */
package com.lanrinor.speedup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Android launches SplashScreen, so this runs it in Robolectric, its host, and plays
 * only the phone's part: time passing, Wi-Fi, an accelerometer, a media player that knows the raw
 * sounds, starting the activity that the app asks for, and a display for the game's SurfaceView.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Display.class)
public class Start {

    /** The phone's display: the game view's frames are drawn into one bitmap. */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        /**
         * Static, so every Display shadow and the test body share one 480x800 bitmap; each frame
         * draws over the last, and the saved PNG holds whatever was drawn most recently.
         */
        static final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        final android.view.Surface surface = new android.view.Surface(new SurfaceTexture(false));
        /**
         * Built once per shadow, so getHolder returns the same holder and surface on every call.
         */
        final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public android.view.Surface getSurface() {
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                // A new Canvas each time, but always over the same shared bitmap.
                return new Canvas(screen);
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Phone.wifi();

        ActivityController<? extends Activity> current = Robolectric.buildActivity(SplashScreen.class).setup();
        System.out.println("Splash screen: " + ((TextView) current.get().findViewById(R.id.SplashTitle)).getText());
        System.out.println("Signed in to Play Games: " + ((SplashScreen) current.get()).mHelper.isSignedIn());
        AlertDialog dialog = null;
        // At most 100 rounds, each sleeping 50 ms of real time and idling the main looper 100 ms
        // of simulated time, so the app gets up to 10 s to reach the game.
        for (int i = 0; i < 100 && !(current.get() instanceof HighwaySpeed); i++) {
            Thread.sleep(50);
            shadowOf(current.get().getMainLooper()).idleFor(Duration.ofMillis(100));
            // Comparing with the last handled dialog makes each dialog get pressed only once.
            if (ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("Promotion dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
                System.out.println("Pressing Cancel");
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            // Robolectric removes the intent from its queue here, so each start request is seen
            // once; intents with no component are passed over.
            Intent next = shadowOf(current.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current.pause().stop().destroy();
                current = Robolectric.buildActivity(HighwaySpeed.class, next).setup();
            }
        }
        if (!(current.get() instanceof HighwaySpeed)) {
            throw new AssertionError("The game did not open");
        }
        Surface game = ((HighwaySpeed) current.get()).view;
        // About 2 s more of simulated time lets the game draw frames into the bitmap.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(current.get().getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        current.pause();
        System.out.println("Game screen: " + (game.state == game.menu ? "menu" : "state " + game.state)
                + ", drawn at " + game.width + "x" + game.height);
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist.
        File png = new File("target/game.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Display.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frame saved: " + png.getAbsolutePath());
        current.stop().destroy();
    }
}
