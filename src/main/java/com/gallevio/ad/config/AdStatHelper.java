package com.gallevio.ad.config;

/**
 * Names an ad for the stats: its placement and the network's ad type.
 */
public final class AdStatHelper {
    private AdStatHelper() {
    }

    public static String buildStatTag(String appId, String adName) {
        return appId + "_" + adName;
    }
}
