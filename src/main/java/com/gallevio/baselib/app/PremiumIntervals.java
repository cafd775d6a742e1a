package com.gallevio.baselib.app;

import com.gallevio.photogrid.iab.IabUtils;

/**
 * <p>Differ in Premium and non-Premium users.</p>
 */
public final class PremiumIntervals {
    
    private boolean premiumFlag = false;
    
    private static PremiumIntervals instance;
    
    public static PremiumIntervals getInstance() {
        // Built lazily on the first call, with no locking.
        if (instance == null) {
            instance = new PremiumIntervals();
        }
        return instance;
    }
    
    // 1min for Premium users, 30 sec for non-Premium users.
    public static long getRefreshIntervalMillis() {
        // Read on each call, so a change in premium status takes effect on the next refresh.
        return IabUtils.isPremiumUser() ? 60 * 1000 : 30 * 1000;
    }
}
