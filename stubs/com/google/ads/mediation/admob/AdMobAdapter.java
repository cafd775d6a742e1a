package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMob mediation adapter; its class keys a request's extras.
 */
public final class AdMobAdapter {
}
