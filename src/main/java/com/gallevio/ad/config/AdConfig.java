package com.gallevio.ad.config;

import android.text.TextUtils;

import com.gallevio.baselib.proxy.CloudConfigProxy;

/**
 * The ad switches and rules from the cloud config (group ad_control), each with its default: the
 * result page's interstitial ("i") and function native ("fn") ad, their daily limits (0 means
 * unlimited), the order they are tried in, the saves before the first ad, the interval between
 * ads, and the ad logger.
 */
public final class AdConfig {
    private static final String GROUP = "ad_control";

    private AdConfig() {
    }

    public static boolean isLoggerEnabled() {
        return bool("ad_logger", false);
    }

    public static boolean isContentUrlEnabled() {
        return bool("admob_content_url", false);
    }

    public static boolean isInterstitialSwitchOn() {
        return bool("result_page_interstitial", true);
    }

    public static int getInterstitialLimit() {
        return integer("result_page_interstitial_limit", 3);
    }

    public static boolean isFunctionSwitchOn() {
        return bool("result_page_native", true);
    }

    public static int getFunctionLimit() {
        return integer("result_page_native_limit", 3);
    }

    /** Comma-separated ad types, e.g. "i,fn". */
    public static String[] getAdOrder() {
        String order = CloudConfigProxy.getInstance().getCloudConfigStringValue(null, GROUP, "result_page_ad_order", "i,fn");
        return TextUtils.isEmpty(order) ? new String[0] : order.split(",");
    }

    public static int getSavedLimit() {
        return integer("result_page_saved_limit", 2);
    }

    public static long getAdIntervalMillis() {
        return integer("result_page_ad_interval_seconds", 60) * 1000L;
    }

    private static boolean bool(String key, boolean defValue) {
        return CloudConfigProxy.getInstance().getCloudConfigBooleanValue(null, GROUP, key, defValue);
    }

    private static int integer(String key, int defValue) {
        try {
            return Integer.parseInt(CloudConfigProxy.getInstance().getCloudConfigStringValue(null, GROUP, key, String.valueOf(defValue)).trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
