package com.cmcm.adsdk.adapter;

import android.content.Context;

import com.cmcm.adsdk.base.CMBaseNativeAd;

import java.util.Map;

/**
 * Stand-in for the ad SDK's adapter base: the SDK creates one by the class name a placement's
 * config gives, asks it for an ad and hears the result.
 */
public abstract class NativeloaderAdapter {
    public interface AdapterListener {
        void onNativeAdLoaded(CMBaseNativeAd ad);

        void onNativeAdFailed(String reason);
    }

    private AdapterListener listener;

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public abstract void loadNativeAd(Context context, Map<String, Object> extras);

    public abstract String getReportPkgName(String adKey);

    public abstract int getReportRes(String adKey);

    public abstract String getAdKeyType();

    public abstract long getDefaultCacheTime();

    public void notifyNativeAdLoaded(CMBaseNativeAd ad) {
        if (listener != null) {
            listener.onNativeAdLoaded(ad);
        }
    }

    public void notifyNativeAdFailed(String reason) {
        if (listener != null) {
            listener.onNativeAdFailed(reason);
        }
    }
}
