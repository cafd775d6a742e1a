/*
 * Pairs an AdWrapper with an SDK interstitial manager for one placement. It loads, and reports a
 * cached ad, only for users who are not paying.
 */
package com.gallevio.ad.loader;

import android.content.Context;

import com.cmcm.adsdk.interstitial.InterstitialAdManager;
import com.cmcm.b.a.a_2;
import com.gallevio.ad.core.AdWrapper;
import com.gallevio.cloudlib.CloudManager;

/**
 * The result page's interstitial; paying users get none.
 */
public final class PgResultPageInterstitialLoader {
    private final Context context;
    private final AdWrapper adWrapper;

    PgResultPageInterstitialLoader(Context context, String posId) {
        this.context = context;
        // Building the AdWrapper registers it as the manager's callback, so load results, display
        // and dismissal go through it.
        adWrapper = new AdWrapper(new InterstitialAdManager(context, posId));
    }

    public void loadAds() {
        // Skips the load while an ad is ready, so repeated calls start no new load.
        if (!CloudManager.getInstance().isPayingUser(context) && !adWrapper.getAdManager().isReady()) {
            adWrapper.getAdManager().loadAd();
        }
    }

    public boolean hasCache() {
        return !CloudManager.getInstance().isPayingUser(context) && adWrapper.getAdManager().isReady();
    }

    public AdWrapper getAdWrapper() {
        return adWrapper;
    }

    /** The native ad the interstitial will show, or null. */
    public static a_2 getNativeAd(InterstitialAdManager adManager) {
        return adManager.getAd();
    }
}
