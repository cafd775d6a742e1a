package com.gallevio.ad.core;

import com.cmcm.adsdk.interstitial.InterstitialAdCallBack;
import com.cmcm.adsdk.interstitial.InterstitialAdManager;
import com.gallevio.ad.log.AdLog;
import com.gallevio.ad.provider.AdCallback;
import com.gallevio.baselib.stats.AdPreResultEvent;

/**
 * Wraps an interstitial: shows it and passes its display and dismissal to the callback; a click
 * while it shows goes to the result-page stats.
 */
public final class AdWrapper implements InterstitialAdCallBack {
    private static final String TAG = "AdWrapper";

    private final InterstitialAdManager adManager;
    private AdCallback callback;

    public AdWrapper(InterstitialAdManager adManager) {
        this.adManager = adManager;
        adManager.setInterstitialCallBack(this);
    }

    public InterstitialAdManager getAdManager() {
        return adManager;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /** Throws IllegalStateException when no interstitial is loaded. */
    public void show() {
        adManager.showAd();
    }

    @Override
    public void onAdLoaded() {
        AdLog.logEvent(TAG, "onAdLoaded");
    }

    @Override
    public void onAdLoadFailed(int errorCode) {
        AdLog.logEvent(TAG, "onAdLoadFailed:" + errorCode);
    }

    @Override
    public void onAdDisplayed() {
        if (callback != null) {
            callback.onAdDisplayed();
        }
    }

    @Override
    public void onAdClicked() {
        AdPreResultEvent.onAdClicked();
    }

    @Override
    public void onAdDismissed() {
        if (callback != null) {
            callback.onAdDismissed();
        }
    }
}
