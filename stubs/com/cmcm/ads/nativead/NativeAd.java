package com.cmcm.ads.nativead;

import com.cmcm.b.a.a_2;

/**
 * Stand-in for the ad SDK's native ad: the texts and images a network's adapter copies into it.
 */
public abstract class NativeAd implements a_2 {
    private String title;
    private String body;
    private String coverImageUrl;
    private String iconUrl;
    private String callToAction;
    private double starRate;

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCoverImageUrl() {
        return coverImageUrl;
    }

    public String getAdIconUrl() {
        return iconUrl;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public double getAdStarRate() {
        return starRate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdBody(String body) {
        this.body = body;
    }

    public void setAdCoverImageUrl(String url) {
        this.coverImageUrl = url;
    }

    public void setAdIconUrl(String url) {
        this.iconUrl = url;
    }

    public void setAdCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setAdStarRate(double starRate) {
        this.starRate = starRate;
    }
}
