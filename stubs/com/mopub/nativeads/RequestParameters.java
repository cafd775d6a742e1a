package com.mopub.nativeads;

/**
 * Stand-in for MoPub's request parameters; the placeholder ads take none.
 */
public final class RequestParameters {
    private RequestParameters() {
    }

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
