/*
 * Events an ad reports back: it was displayed, then dismissed.
 */
package com.gallevio.ad.provider;

public interface AdCallback {
    void onAdDisplayed();

    void onAdDismissed();
}
