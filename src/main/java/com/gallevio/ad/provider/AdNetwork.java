/*
 * Ad networks that AdNetworkResolver maps short source codes onto.
 */
package com.gallevio.ad.provider;

public enum AdNetwork {
    picks, fb, mopub, admob, pubmatic, loopme, vungle, vast, fbvideo, mpvideo, intowow, yh, all
}
