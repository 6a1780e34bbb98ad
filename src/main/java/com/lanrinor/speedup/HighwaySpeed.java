/*
 * Hosts the Surface game view and hands it the lifecycle and Back key events: resume and pause
 * drive its loop, and Back always goes to view.back(). The sign-in callbacks from BaseGameActivity
 * are left empty.
 */
package com.lanrinor.speedup;

import android.os.Bundle;
import android.view.KeyEvent;

import com.google.example.games.basegameutils.BaseGameActivity;

/**
 * The game activity: it shows the Surface game view, which runs every game screen.
 */
public class HighwaySpeed extends BaseGameActivity {

    Surface view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new Surface(this, this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            view.back();
            // Returning true stops the platform from finishing the activity on Back, so any
            // leaving is up to the view.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }
}
