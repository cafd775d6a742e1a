/*
 * Reads the cached ad config string from a SharedPreferences file in the ad SDK's context. It
 * returns defaultValue when the key is absent and an empty string if the read throws.
 */
package com.gallevio.ad.provider;

import com.cmcm.adsdk.CMAdManager;
import com.gallevio.ad.log.AdLog;

public final class AdConfigCache {
    static AdConfigCache instance;
    /**
     * Built once at class load from CMAdManager.getMid().
     */
    private static String prefsName = String.format("%s_%s", "cmadsdk", CMAdManager.getMid());

    public static synchronized String getConfigCache(String defaultValue) {
        String config;
        synchronized (AdConfigCache.class) {
            try {
                config = CMAdManager.getContext().getSharedPreferences(prefsName, 0).getString("config_cache", defaultValue);
            } catch (Exception e) {
                AdLog.logInfo("SharePreferenceUtils", "get cache json error..." + e.getMessage());
                config = "";
            }
        }
        return config;
    }
}
