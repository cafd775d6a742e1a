package com.cmcm.ads.nativead;

/**
 * Stand-in for the ad SDK's native ad (not served by any registry): an ad with its title.
 */
public class NativeAd {
    private final String adTitle;

    public NativeAd(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdTitle() {
        return adTitle;
    }
}
