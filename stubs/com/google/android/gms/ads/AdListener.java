package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads listener: the callbacks InterstitialAd reports.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
