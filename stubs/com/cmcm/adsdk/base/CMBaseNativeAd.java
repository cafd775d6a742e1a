package com.cmcm.adsdk.base;

import com.cmcm.ads.nativead.NativeAd;

/**
 * Stand-in for the ad SDK's base of an adapter's native ad: the SDK listens to its impression and
 * clicks, which the adapter reports.
 */
public abstract class CMBaseNativeAd extends NativeAd {
    public interface ImpressionListener {
        void onLoggingImpression();
    }

    public interface ClickListener {
        void onAdClick(CMBaseNativeAd ad);
    }

    protected ImpressionListener mImpressionListener;
    private ClickListener clickListener;

    public void setImpressionListener(ImpressionListener listener) {
        mImpressionListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void notifyNativeAdClick(CMBaseNativeAd ad) {
        if (clickListener != null) {
            clickListener.onAdClick(ad);
        }
    }
}
