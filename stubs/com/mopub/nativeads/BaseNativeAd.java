package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's (5.13.1) base of a network's native ad: it tells the NativeAd that carries it
 * of impressions and clicks.
 */
public abstract class BaseNativeAd {
    NativeAd owner;

    public abstract void prepare(View view);

    public abstract void destroy();

    void notifyImpression(View view) {
        if (owner != null && owner.eventListener != null) {
            owner.eventListener.onImpression(view);
        }
    }

    void notifyClick(View view) {
        if (owner != null && owner.eventListener != null) {
            owner.eventListener.onClick(view);
        }
    }
}
