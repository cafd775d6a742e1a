/*
 * Loads native ads for one placement id through a NativeAdManager and stages them in an AdCache,
 * which alone hands ads out. load and preload request ads only for non-paying users, and only when
 * the cache says a load is needed; for paying users they report failure code -100 instead. getAd,
 * hasAd and adLoaded each first drain every ad the manager holds into the cache. adLoaded tells
 * the listener of success, or fails with -101 when the cache is still empty after draining;
 * adFailedToLoad tells the listener and then clears the field.
 */
package com.gallevio.ad.loader;

import android.content.Context;

import com.cmcm.adsdk.nativead.NativeAdManager;
import com.cmcm.b.a.a_2;
import com.cmcm.b.a.e;
import com.gallevio.ad.core.AdCache;
import com.gallevio.ad.log.AdLog;
import com.gallevio.cloudlib.CloudManager;

public final class NativeAdLoader extends AdLoader implements e {

    private String tag;
    private NativeAdManager adManager;
    private AdCache adCache;

    @Override
    public final void load() {
        // Paying users get no ads
        if (CloudManager.getInstance().isPayingUser(this.context)) {
            adFailedToLoad(-100);
            return;
        }
        // When the cache needs no load, nothing is requested and no callback fires.
        if (this.adCache.shouldLoad()) {
            AdLog.logEvent(this.tag, "load");
            this.adManager.loadAd();
        }
    }

    public final void preload() {
        if (CloudManager.getInstance().isPayingUser(this.context)) {
            adFailedToLoad(-100);
        } else if (this.adCache.shouldLoad()) {
            AdLog.logEvent(this.tag, "preload");
            this.adManager.preloadAd();
        }
    }

    @Override
    public final a_2 getAd() {
        if (CloudManager.getInstance().isPayingUser(this.context)) {
            return null;
        }
        // Move every ad the manager holds into the cache, then hand out one from the cache
        a_2 ad;
        // The loop stops at the manager's first null, so no ad stays behind in the manager.
        while (true) {
            ad = this.adManager.getAd();
            if (ad != null) {
                this.adCache.put(ad);
            } else {
                return this.adCache.takeAd();
            }
        }
    }

    /** Whether an ad waits; it stays in the cache, where its expiry applies. */
    public final boolean hasAd() {
        for (a_2 ad = this.adManager.getAd(); ad != null; ad = this.adManager.getAd()) {
            this.adCache.put(ad);
        }
        return this.adCache.hasAd();
    }

    @Override
    public final void adLoaded() {
        AdLog.logEvent(this.tag, "adLoaded");
        a_2 ad = this.adManager.getAd();
        while (ad != null) {
            this.adCache.put(ad);
            ad = this.adManager.getAd();
        }
        if (this.adCache.hasAd()) {
            if (this.listener != null) {
                this.listener.onAdLoaded();
            }
        } else {
            adFailedToLoad(-101);
        }
    }

    @Override
    public final void adFailedToLoad(int errorCode) {
        // The log line carries the manager's request error info, not errorCode.
        AdLog.logEvent(this.tag, "adFailedToLoad:" + this.adManager.getRequestErrorInfo());
        if (this.listener != null) {
            this.listener.onAdLoadFailed();
            this.listener = null;
        }
    }

    @Override
    public final void adClicked(a_2 ad) {
    }

    protected NativeAdLoader(Context context, String posId) {
        super(context, posId);
        this.tag = "NativeAdLoader_" + posId;
        // The cache exists before this object is registered as the manager's listener, so an early
        // adLoaded finds a cache to fill.
        this.adCache = new AdCache();
        this.adManager = new NativeAdManager(context, posId);
        this.adManager.setNativeAdListener(this);
    }
}
