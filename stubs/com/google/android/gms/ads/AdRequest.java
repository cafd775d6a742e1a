package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' ad request: a content URL and extras for a mediation adapter.
 */
public final class AdRequest {
    private final String contentUrl;
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
        extras = builder.extras;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static final class Builder {
        private String contentUrl;
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle bundle) {
            extras.put(adapterClass, bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
