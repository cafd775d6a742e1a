package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's loaded native ad, carrying one network ad and passing on its events.
 */
public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private BaseNativeAd baseNativeAd;
    MoPubNativeEventListener eventListener;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.owner = this;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public void prepare(View view) {
        if (baseNativeAd != null) {
            baseNativeAd.prepare(view);
        }
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void destroy() {
        if (baseNativeAd != null) {
            baseNativeAd.destroy();
            baseNativeAd = null;
        }
        eventListener = null;
    }
}
