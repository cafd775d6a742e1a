package com.gallevio.baselib.stats;

public final class AdPreResultEvent extends InfocEvent {
    public static boolean enabled = false;

    private byte operation;
    private String adSource;
    private byte noshowType;
    private String adId;
    private byte exitType;
    private byte source;

    /** Operation 1: the result page's ad showed. */
    public static void onAdShown() {
        report((byte) 1);
    }

    /** Operation 2: the result page went on without an ad. */
    public static void onAdDismissed() {
        report((byte) 2);
    }

    /** Operation 3: the ad was clicked while it showed (enabled). */
    public static void onAdClicked() {
        if (enabled) {
            report((byte) 3);
        }
    }

    private static void report(byte operation) {
        AdPreResultEvent event = new AdPreResultEvent();
        event.operation = operation;
        event.report();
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
