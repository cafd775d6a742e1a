package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for MoPub's ad renderer; a request is answered only with an ad a registered renderer
 * supports.
 */
public interface MoPubAdRenderer {
    boolean supports(BaseNativeAd ad);

    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, BaseNativeAd ad);
}
