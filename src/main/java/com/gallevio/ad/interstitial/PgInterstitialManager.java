/*
 * Keeps one SDK interstitial manager per placement name in a process-wide singleton and creates
 * each on first use. logRequest starts a load for users who are not paying when the placement has
 * nothing ready. isAdReady reports whether a show would have an ad, and showAd points the
 * placement's callback at the caller and shows it. All three public methods are synchronized on
 * the singleton, which guards the shared map.
 */
package com.gallevio.ad.interstitial;

import com.cmcm.adsdk.interstitial.InterstitialAdCallBack;
import com.cmcm.adsdk.interstitial.InterstitialAdManager;
import com.gallevio.ad.log.AdLog;
import com.gallevio.ad.provider.AdCallback;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.cloudlib.CloudManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitials by placement (e.g. "poster"): a request loads one, it is ready once loaded, and a
 * show displays it. Paying users get none.
 */
public final class PgInterstitialManager {
    private static final String TAG = "PgInterstitialManager";
    private static final PgInterstitialManager INSTANCE = new PgInterstitialManager();

    /**
     * Maps each placement name to its manager. Only manager() fills it, so a placement keeps one
     * manager, and its loaded ad, across calls.
     */
    private final Map<String, InterstitialAdManager> managers = new HashMap<>();

    private PgInterstitialManager() {
    }

    public static PgInterstitialManager getInstance() {
        return INSTANCE;
    }

    public synchronized void logRequest(String placement) {
        AdLog.logEvent(TAG, "request " + placement);
        // Loads only for users who are not paying, and only when nothing is ready, so repeated
        // requests start no second load.
        if (!CloudManager.getInstance().isPayingUser(AppContext.getContext()) && !manager(placement).isReady()) {
            manager(placement).loadAd();
        }
    }

    public synchronized boolean isAdReady(String placement) {
        return !CloudManager.getInstance().isPayingUser(AppContext.getContext()) && manager(placement).isReady();
    }

    /** Shows the placement's ready interstitial; the callback hears it shown and closed. */
    public synchronized void showAd(String placement, final AdCallback callback) {
        AdLog.logEvent(TAG, "show " + placement);
        // Replaces the placement's callback on every show. Only display and dismissal reach the
        // caller, and the callback is called without a null check.
        manager(placement).setInterstitialCallBack(new InterstitialAdCallBack() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLoadFailed(int errorCode) {
            }

            @Override
            public void onAdDisplayed() {
                callback.onAdDisplayed();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissed() {
                callback.onAdDismissed();
            }
        });
        manager(placement).showAd();
    }

    private InterstitialAdManager manager(String placement) {
        InterstitialAdManager manager = managers.get(placement);
        if (manager == null) {
            manager = new InterstitialAdManager(AppContext.getContext(), placement);
            managers.put(placement, manager);
        }
        return manager;
    }
}
