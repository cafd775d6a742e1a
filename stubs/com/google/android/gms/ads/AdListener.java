package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner listener (the 17-19 shape, with an int error code).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
