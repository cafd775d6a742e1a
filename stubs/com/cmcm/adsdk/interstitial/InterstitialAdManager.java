package com.cmcm.adsdk.interstitial;

import android.content.Context;
import android.content.Intent;

import com.cmcm.adsdk.nativead.NativeAdManager;
import com.cmcm.b.a.a_2;
import com.cmcm.b.a.e;

/**
 * Stand-in for the ad SDK's interstitial of one placement: it loads a native ad through the
 * placement's adapters and shows it full screen in InterstitialAdActivity.
 */
public class InterstitialAdManager implements e {
    static InterstitialAdManager showing;

    private final Context context;
    private final NativeAdManager nativeAds;
    private InterstitialAdCallBack callBack;
    private a_2 ad;

    public InterstitialAdManager(Context context, String posId) {
        this.context = context.getApplicationContext();
        nativeAds = new NativeAdManager(this.context, posId);
        nativeAds.setNativeAdListener(this);
    }

    public void setInterstitialCallBack(InterstitialAdCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadAd() {
        nativeAds.loadAd();
    }

    public boolean isReady() {
        return getAd() != null;
    }

    /** The ad that the next show displays, or null. */
    public a_2 getAd() {
        if (ad == null) {
            ad = nativeAds.getAd();
        }
        return ad;
    }

    public void showAd() {
        if (!isReady()) {
            throw new IllegalStateException("no interstitial loaded");
        }
        showing = this;
        context.startActivity(new Intent(context, InterstitialAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Hands the loaded ad to the activity that shows it; the next show needs a new one. */
    a_2 takeAd() {
        a_2 taken = ad;
        ad = null;
        return taken;
    }

    InterstitialAdCallBack getCallBack() {
        return callBack;
    }

    @Override
    public void adLoaded() {
        if (callBack != null) {
            callBack.onAdLoaded();
        }
    }

    @Override
    public void adFailedToLoad(int errorCode) {
        if (callBack != null) {
            callBack.onAdLoadFailed(errorCode);
        }
    }

    @Override
    public void adClicked(a_2 clicked) {
        if (callBack != null) {
            callBack.onAdClicked();
        }
    }
}
