/*
 * Runs the splash screen. It plays a frame animation, cycles tip texts and starburst backgrounds
 * on two self-restarting timers, plays one music track once, and resets two preference flags. Both
 * game-services sign-in callbacks end in startTheSynchronization. On Wi-Fi that runs an ad sync in
 * the background, which may show a text-ad dialog built from default preferences. Otherwise, or
 * after the dialog is dismissed, pageJumper opens HighwaySpeed after _splashTime. The
 * isClickDialogAlert flag links a dialog's store button to onResume, so returning from the store
 * continues to the game.
 */
package com.lanrinor.speedup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Random;

public class SplashScreen extends BaseGameActivity {

    /**
     * The preferences file name and key that hold the best score. onSignInSucceeded reads them and
     * submits the value to the leaderboard.
     */
    public static final String score_save_name = "score_save";
    public static final String best_score_key = "score";
    // Immersive full screen: the status and navigation bars stay hidden until swiped in.
    static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Created in onCreate, stopped in onPause and released in onDestroy.
     */
    MediaPlayer musicPlayerLoop;

    /**
     * Both timers restart themselves from onFinish, so they run until onDestroy cancels them.
     */
    CountDownTimer mCountDownTimer, newCountDown;

    TextView splashText;


    /**
     * Built only when Wi-Fi is active, just before SynchronizedAd runs its background sync on it.
     */
    private DownloadAd dad;
    private InterstitialAd interstitial;

    RelativeLayout bgLayout;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The immersive flags need API 19 (KitKat). Older devices keep the normal system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }

        setContentView(R.layout.splash);

        // Start animation
        final Typeface tfb = Typeface.createFromAsset(getAssets(),"Orbitron-Regular.ttf");
        final ImageView imageView = (ImageView) findViewById(R.id.SplashImageView);
        int[] animationList = new int[]{R.drawable.goldfishanimation};
        Random rnd = new Random();
        // With a single entry, nextInt(1) always yields 0. Adding drawables to animationList makes
        // the pick random.
        int idx = rnd.nextInt(animationList.length);
        imageView.setBackgroundResource(animationList[idx]);
        // The cast holds only while the chosen drawable is an animation list; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.start();

        final String[] textList = new String[]{
                "Tilt your device, to steer away from other vehicles and collect as much checkpoints as you can.",
                "Drive as fast as you can in one straight highway.\nYou have no speed limit.",
                "Beware, steering your car too much reduces your speed, so keep stable.",
                "Are you ready?"
        };

        bgLayout = (RelativeLayout) findViewById(R.id.TheSplashLayout);
        splashText = (TextView) findViewById(R.id.SplashTitle);
        splashText.setText("What's up?");
        splashText.setTypeface(tfb);
        splashText.setTextSize(18.0f);
        splashText.setTextColor(getResources().getColor(R.color.titlecolor));

        // The 12 s run at a 3 s interval gives four ticks, one per entry in textList. onFinish
        // restarts the timer and zeroes the counter, so the texts cycle until onDestroy cancels it.
        mCountDownTimer = new CountDownTimer(12000, 3000){
            int i=0;
            @Override
            public void onTick(long l){
                // The modulo keeps the index inside textList even if the timer delivers more ticks
                // than there are texts.
                splashText.setText(textList[i%textList.length]);
                i++;
            }
            @Override
            public void onFinish(){
                this.start();
                i=0;
            }
        }.start();

        final int[] picList = new int[]{
                R.drawable.bg_starburst_aqua_iphone,
                R.drawable.bg_starburst_blue_iphone,
                R.drawable.bg_starburst_green_light_iphone,
                R.drawable.bg_starburst_green_med_iphone,
                R.drawable.bg_starburst_orange_iphone,
                R.drawable.bg_starburst_pink_iphone
        };
        // This is a 12 s run at a 0.4 s interval, so the background changes roughly thirty times
        // per run. i % 6 walks through the six starbursts in order, about five full passes before
        // onFinish restarts the run from the first one.
        newCountDown = new CountDownTimer(12000, 400){
            int i=0;
            @Override
            public void onTick(long l){
                bgLayout.setBackgroundResource(picList[i%picList.length]);
                i++;
            }
            @Override
            public void onFinish(){
                this.start();
                i=0;
            }
        }.start();
        // Music Player
        int[] bglist = {R.raw.bg2};
        Random r = new Random();
        musicPlayerLoop = MediaPlayer.create(getApplicationContext(),
                bglist[r.nextInt(bglist.length)]);
        // With looping off, bg2 plays once at half volume and then stays silent.
        musicPlayerLoop.setLooping(false); // Set looping
        musicPlayerLoop.seekTo(0);
        musicPlayerLoop.setVolume(0.5f, 0.5f);
        musicPlayerLoop.start();

        // These flags are reset to false and true each time this activity is created, before any
        // dialog can set isRatingFiveStar to true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ep = prefs.edit();
        ep.putBoolean("isRatingFiveStar", false);
        ep.putBoolean("isShowFullScreenAd",true);
        ep.commit();
    }

    private boolean isClickDialogAlert=false;
    /**
     * The dialog is not cancelable, so the user must choose. Yes opens this app's store page,
     * records the reward in preferences and sets isClickDialogAlert, so onResume moves on to the
     * game when the user comes back. No restores full screen and moves on at once.
     */
    private void showRatingDialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("Rating")
                .setMessage("Please give us 5 stars rating! You will get different journey!")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                        isClickDialogAlert = true;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
                        SharedPreferences.Editor ep = prefs.edit();
                        long currenttimemillis=System.currentTimeMillis();
                        // 432000000 ms is 5 × 86,400,000 ms, so the stored time lies five days
                        // after the click.
                        ep.putLong("lastchecktime", 432000000 + currenttimemillis); // 5 days later
                        ep.putBoolean("isRatingFiveStar", true);
                        ep.putInt("bonusCoins", 300);
                        ep.commit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Showing a dialog can bring the system bars back, so the
                                // immersive flags are applied again before leaving.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
                                }
                            }
                        });
                        pageJumper();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Each call posts its own delayed runnable on a Handler bound to the main thread, which starts
     * HighwaySpeed after _splashTime ms. finish() takes the splash off the back stack, so Back in
     * the game does not return here.
     */
    private void pageJumper(){
        showRequestPage = false;
        Handler timer = new Handler();
        final SplashScreen screen = this;
        Runnable r = new Runnable(){
            public void run(){
                Intent intent = new Intent();
                intent.setClass(screen, HighwaySpeed.class);
                startActivity(intent);
                finish();
            }
        };
        timer.postDelayed(r, _splashTime);
    }

    protected boolean _active = true;
    protected boolean showRequestPage = true;
    /**
     * This is the delay pageJumper waits before it opens the game, 1500 ms.
     */
    protected int _splashTime = 1500; // time to display the splash screen in ms

    @Override
    protected void onResume() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
                }
            }
        });
        // Only the store buttons of the two dialogs set this flag, and they also leave the app for
        // the store. The resume that follows the return is what continues to the game.
        if (isClickDialogAlert) {
            pageJumper();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The player is only stopped here. onResume does not start it again, so the music ends
        // once the screen is paused.
        if(musicPlayerLoop.isPlaying()){
            musicPlayerLoop.stop();        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timers restart from their own onFinish, so without these cancels their ticks would
        // keep changing the views after the activity is gone.
        mCountDownTimer.cancel();
        newCountDown.cancel();
        // Releasing the player frees its resources. After this it cannot be used again.
        musicPlayerLoop.release();
        super.onDestroy();
    }

    public void displayInterstitial(){
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is swallowed here and never reaches the default handler, which is what starts back
        // navigation, so the splash cannot be left early.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSignInFailed() {
        // Sign-in failure takes the same path as success, minus the score upload, so the splash
        // always moves on.
        startTheSynchronization();
    }

    @Override
    public void onSignInSucceeded() {

        GoogleApiClient gac = getApiClient();

        if (gac.isConnected()) {
            // If no score was ever saved under this key, 0 is submitted.
            int points = getSharedPreferences(score_save_name, Context.MODE_PRIVATE).getInt(best_score_key, 0);
            //Submiting high score to leader board

                Games.Leaderboards.submitScore(
                        gac, getResources().
                                getString(R.string.leaderboard_high_scores),
                        points);


        }
        startTheSynchronization();
    }

    /**
     * Returns true only when there is an active network and its type is Wi-Fi. Mobile data, no
     * network or a missing ConnectivityManager all give false.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The ad sync runs only on Wi-Fi. In that case navigation waits for
     * SynchronizedAd.onPostExecute; otherwise pageJumper runs at once.
     */
    private void startTheSynchronization() {
     if (isWifiConnected()) {
         dad = new DownloadAd(this);

         SynchronizedAd sad = new SynchronizedAd();
         sad.execute("");
     } else {
         pageJumper();
     }
    }


    /**
     * doInBackground runs dad.startSynchronization off the main thread. onPostExecute then runs on
     * the main thread, where the dialog may be shown.
     */
    private class SynchronizedAd extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            dad.startSynchronization();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(SplashScreen.this);
            // Missing keys read as empty strings. The dialog appears only when adv_txt_showtextad
            // equals "1", ignoring case; any other value goes straight to the game.
            final String showtextad = prefs.getString("adv_txt_showtextad", "");
            String title = prefs.getString("adv_txt", "");
            String desc = prefs.getString("adv_txt_desc", "");
            final String marketid = prefs.getString("adv_txt_marketid", "");
            if (showtextad.equalsIgnoreCase("1")) {
                new AlertDialog.Builder(SplashScreen.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title)
                        .setMessage(desc)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor ep = prefs.edit();
                                long currenttimemillis=System.currentTimeMillis();
                                // This records the same five-day time, rating flag and 300 bonus
                                // coins as the Yes button of showRatingDialog.
                                ep.putLong("lastchecktime", 432000000 + currenttimemillis); // 5 days later
                                ep.putBoolean("isRatingFiveStar", true);
                                ep.putInt("bonusCoins", 300);
                                ep.commit();
                                // Here the store page comes from the stored adv_txt_marketid
                                // rather than this app's package name.
                                String url = "market://details?id=" + marketid;
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                // Set after the store opens so that the next onResume calls
                                // pageJumper.
                                isClickDialogAlert = true;
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
                                        }
                                    }
                                });
                                // Cancel restores full screen and continues to the game without
                                // changing any preferences.
                                pageJumper();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                pageJumper();
            }
        }
    }
}
