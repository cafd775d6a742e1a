package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's static native ad: texts, image URLs and a star rating; a prepared view's
 * taps are its clicks.
 */
public class StaticNativeAd extends BaseNativeAd {
    private final String title;
    private final String text;
    private final String mainImageUrl;
    private final String iconImageUrl;
    private final String callToAction;
    private final Double starRating;
    private View prepared;
    private boolean impressionRecorded;

    StaticNativeAd(String title, String text, String mainImageUrl, String iconImageUrl, String callToAction, Double starRating) {
        this.title = title;
        this.text = text;
        this.mainImageUrl = mainImageUrl;
        this.iconImageUrl = iconImageUrl;
        this.callToAction = callToAction;
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    /** Counts once per ad. */
    public void recordImpression(View view) {
        if (!impressionRecorded) {
            impressionRecorded = true;
            notifyImpression(view);
        }
    }

    @Override
    public void prepare(View view) {
        prepared = view;
        view.setOnClickListener(this::notifyClick);
    }

    @Override
    public void destroy() {
        if (prepared != null) {
            prepared.setOnClickListener(null);
            prepared = null;
        }
        owner = null;
    }
}
