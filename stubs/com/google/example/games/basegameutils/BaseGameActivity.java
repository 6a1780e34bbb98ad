package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sample helper activity: it signs in through its GameHelper when the
 * activity starts and signs out when it stops. No Google service is behind it.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {

    public GameHelper mHelper = new GameHelper();

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }
}
