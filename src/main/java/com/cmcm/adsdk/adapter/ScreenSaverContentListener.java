/*
 * Counts an activity start in the screen saver as a banner click through its listener, then
 * unregisters the banner, which also removes this listener.
 */
package com.cmcm.adsdk.adapter;

import com.gallevio.ad.log.AdLog;
import com.gallevio.baselib.common.ActivityStartListener;

class ScreenSaverContentListener implements ActivityStartListener {

    final AdmobBannerAd bannerAd;

    ScreenSaverContentListener(AdmobBannerAd bannerAd){
        this.bannerAd = bannerAd;
    }

    @Override
    public void onActivityStarted() {
        AdLog.logInfo(bannerAd.adapter.TAG, "onActivityStarted");
        // mListener stays null if loadAd returned before creating the view.
        if (bannerAd.mListener != null) {
            bannerAd.mListener.onAdOpened();
        }
        bannerAd.unregisterView();
    }
}
