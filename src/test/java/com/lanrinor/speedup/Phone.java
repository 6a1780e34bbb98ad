/*
 * Static helpers that put the Robolectric phone into the states the tests need, and then drive it.
 * setUp runs first in each test class: it gives every media source a duration and registers an
 * accelerometer. The other helpers send touches, tilt and Back presses, advance the main looper's
 * clock, read the activity that was started next, and serve a body over HTTP at the app's
 * promotion_url, so DownloadAd reads it from a local server.
 */
package com.lanrinor.speedup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the phone does for the tests: media, sensor, Wi-Fi, touches, time, a promotion server. */
class Phone {

    /**
     * Size in pixels of the frame that game() draws first; the touch coordinates in SurfaceTest
     * assume it.
     */
    static final int W = 480, H = 800;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorManager sensors() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    static void setUp() {
        // Gives each data source a 1000 ms duration and no preparation delay, so any media player
        // the app creates can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The shadow sensor manager starts with no sensors, and adding one here lets tilt find a
        // default accelerometer.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    static void wifi() {
        // Makes the connectivity manager report a connected Wi-Fi network; tests that expect the
        // promotion sync call this first.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Launches the game activity and gives its view a first frame, which sizes it. */
    static ActivityController<HighwaySpeed> game() {
        // setup() takes the activity through create, start, resume and visible before the first
        // frame is drawn.
        ActivityController<HighwaySpeed> game = Robolectric.buildActivity(HighwaySpeed.class).setup();
        game.get().view.Draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
        return game;
    }

    static void touch(Surface view, int action, float x, float y) {
        // Down time, event time and meta state are left at zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(Surface view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Tilt as the accelerometer reports it: steering reads -values[1]. */
    static void tilt(float x, float steer) {
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Values are x, y and z; y carries the negated steer, so tilt(1, 2) sends {1, -2, 9.8} and
        // the game reads a steer of 2.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, -steer, 9.8f}).build());
    }

    /** Presses and releases the Back key, as the phone delivers it. */
    static boolean back(Activity activity) {
        // Only the down event's result is returned, because HighwaySpeed answers in onKeyDown; the
        // up event completes the press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times. Each round sleeps 50 ms of real time for background threads and
        // advances the looper by 100 ms, so after about 5 s of real time and 10 s of looper time
        // it gives up without failing; callers check the outcome themselves.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    static Intent next(Activity activity) {
        // This consumes the intent, so a second call returns the following one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Activity activity) {
        Intent intent = next(activity);
        // Returns null when nothing was started or when the intent names no component, as with a
        // chooser or a store link.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** The promotion settings that the stand-in server serves. */
    static String stubPromotion() throws Exception {
        // The path is resolved from the working directory the tests run in.
        return new String(Files.readAllBytes(Paths.get("stubs/promotion/promotion.json")), StandardCharsets.UTF_8);
    }

    static long leaderboardBest() {
        // The best score is read as the score extra of the leaderboard intent, with 0 when the
        // extra is absent.
        return Games.Leaderboards.getLeaderboardIntent(new GoogleApiClient(),
                context().getString(R.string.leaderboard_high_scores)).getLongExtra("score", 0);
    }

    /** Serves body at the address of the app's promotion_url setting. */
    static HttpServer serve(String body) throws Exception {
        Uri url = Uri.parse(context().getString(R.string.promotion_url));
        // Host and port come from the URL, so promotion_url must name an explicit port; getPort
        // returns -1 otherwise. A backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count rather than the string length, so a body
            // with non-ASCII text is sent whole.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // The server answers on its own thread until the caller stops it with stop(0).
        server.start();
        return server;
    }
}
