/*
 * Shows a full-screen interstitial ad at most once each time the isShowFullScreenAd flag in
 * default preferences is set, then finishes. When the flag is unset, onCreate finishes at once.
 * Otherwise it clears the flag before the ad loads, and the AdListener callbacks do the rest: a
 * loaded ad is shown, and a failed load or a closed ad finishes the activity.
 */
package com.lanrinor.speedup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Opened on exit: shows the full-screen ad once per launch of the splash, then finishes, which
 * ends the app.
 */
public class AdActivity extends Activity {

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("isShowFullScreenAd", false)) {
            finish();
            return;
        }
        // Clearing the flag before loading means a failed load still counts as the one showing, so
        // a second launch finishes at once.
        prefs.edit().putBoolean("isShowFullScreenAd", false).commit();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
