/*
 * A process-wide registry that creates one native loader and one interstitial loader per placement
 * id on first request and returns the same instance afterwards. Both getters are synchronized, so
 * concurrent callers cannot create two loaders for one id.
 */
package com.gallevio.ad.loader;

import com.gallevio.baselib.common.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's ad loaders, one per placement id, made on first use.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private final Map<String, AdLoader> loaders = new HashMap<>();
    private final Map<String, PgResultPageInterstitialLoader> interstitialLoaders = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized AdLoader getLoader(String posId) {
        AdLoader loader = loaders.get(posId);
        if (loader == null) {
            // Every native loader is a PgResultPageNativeLoader built on the application context.
            loader = new PgResultPageNativeLoader(AppContext.getContext(), posId);
            loaders.put(posId, loader);
        }
        return loader;
    }

    public synchronized PgResultPageInterstitialLoader getInterstitialLoader(String posId) {
        PgResultPageInterstitialLoader loader = interstitialLoaders.get(posId);
        if (loader == null) {
            loader = new PgResultPageInterstitialLoader(AppContext.getContext(), posId);
            interstitialLoaders.put(posId, loader);
        }
        return loader;
    }
}
