/*
 * Stand-in for Google Play services' AdListener: the ad events an ad view or interstitial reports,
 * none of which does anything by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
