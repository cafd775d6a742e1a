package com.gallevio.baselib.stats;

public final class AdPreResultEvent extends InfocEvent {
    public static boolean enabled = false;

    private byte operation;
    private String adSource;
    private byte noshowType;
    private String adId;
    private byte exitType;
    private byte source;

    public static void onAdShown() {
    }

    public static void onAdDismissed() {
    }

    public static void onAdClicked() {
    }

    @Override
    public final String getEventName() {
        return "gridlite_ad_preresultpage";
    }

    /**
     * Query-string payload where bytes print as signed decimals and unset strings as "null".
     */
    public final String toString() {
        return "operation=" + operation + "&ad_source=" + adSource + "&noshow_type=" + noshowType + "&ad_id=" + adId + "&exit_type=" + exitType + "&source=" + source;
    }
}
