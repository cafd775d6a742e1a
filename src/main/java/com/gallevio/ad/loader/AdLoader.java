package com.gallevio.ad.loader;

import android.content.Context;

import com.cmcm.b.a.a_2;

/**
 * Loads the native ads of one placement and hands them out one at a time.
 */
public abstract class AdLoader {
    /** Hears how a load ended. */
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed();
    }

    protected final Context context;
    protected final String posId;
    protected Listener listener;

    protected AdLoader(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public abstract void load();

    /** The next ad, or null when none is loaded. */
    public abstract a_2 getAd();
}
