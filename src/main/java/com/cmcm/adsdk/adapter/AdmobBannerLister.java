/*
 * Forwards AdView callbacks for one banner. A loaded ad goes to the adapter's
 * notifyNativeAdLoaded, a failure passes its error code as text, and an opened ad is reported as a
 * click on the banner. Closing and leaving the app are only logged.
 */
package com.cmcm.adsdk.adapter;

import com.google.android.gms.ads.AdListener;
import com.gallevio.ad.log.AdLog;

class AdmobBannerLister extends AdListener {

    final AdmobBannerAd bannerAd;

    AdmobBannerLister(AdmobBannerAd bannerAd){
        this.bannerAd = bannerAd;
    }

    @Override
    public void onAdLoaded() {

        AdLog.logInfo(bannerAd.adapter.TAG, "onAdLoaded " + bannerAd);

        bannerAd.adapter.notifyNativeAdLoaded(bannerAd);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {


        AdLog.logInfo(bannerAd.adapter.TAG, "onAdFailedToLoad, " + bannerAd);
        // The numeric code is turned into text, so error code 3 is reported as "3".
        bannerAd.adapter.notifyNativeAdFailed("" + errorCode);

    }


    @Override
    public void onAdOpened() {

        AdLog.logInfo(bannerAd.adapter.TAG, "onAdOpened, " + bannerAd);
        bannerAd.notifyNativeAdClick(bannerAd);
    }

    @Override
    public void onAdClosed() {

        AdLog.logInfo(bannerAd.adapter.TAG, "onAdClosed, " + bannerAd);

    }

    @Override
    public void onAdLeftApplication() {

        AdLog.logInfo(bannerAd.adapter.TAG, "onAdLeftApplication, " + bannerAd);
    }
}
