package com.cmcm.b.a;

import android.view.View;

/**
 * Stand-in for the ad SDK's native ad interface (the SDK ships it under the obfuscated name a): the
 * texts and image of one loaded ad, and the view it is shown in for its impression and clicks.
 */
public interface a_2 {
    String getAdTypeName();

    String getAdTitle();

    String getAdBody();

    String getAdCoverImageUrl();

    String getAdCallToAction();

    /** The network's own object; a View when the network draws the ad itself. */
    Object getAdObject();

    boolean registerViewForInteraction(View view);

    void unregisterView();
}
