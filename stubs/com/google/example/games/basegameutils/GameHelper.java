package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sample sign-in helper: connects its client and reports the outcome
 * to the listener.
 */
public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient mGoogleApiClient = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public void onStart(GameHelperListener listener) {
        mGoogleApiClient.connect();
        if (mGoogleApiClient.isConnected()) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }
}
