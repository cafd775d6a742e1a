package com.gallevio.ad.interstitial;

/**
 * Placeholder until the ads branch (issue 10), which owns this class, is merged: no interstitial is
 * ever ready.
 */
public final class PgInterstitialManager {
    private static final PgInterstitialManager INSTANCE = new PgInterstitialManager();

    public static PgInterstitialManager getInstance() {
        return INSTANCE;
    }

    public void logRequest(String placement) {
    }

    public boolean isAdReady(String placement) {
        return false;
    }
}
