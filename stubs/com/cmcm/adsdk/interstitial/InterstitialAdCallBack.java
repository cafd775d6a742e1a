package com.cmcm.adsdk.interstitial;

/**
 * Stand-in for the ad SDK's interstitial callback.
 */
public interface InterstitialAdCallBack {
    void onAdLoaded();

    void onAdLoadFailed(int errorCode);

    void onAdDisplayed();

    void onAdClicked();

    void onAdDismissed();
}
