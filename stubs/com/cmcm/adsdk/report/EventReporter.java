package com.cmcm.adsdk.report;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ad SDK's event report, which sends to the ad service: it writes each report to
 * the log under the tag EventReporter.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(String action, String posId, String adId, int adType, Map<String, String> backends,
                              String original, String fix, boolean flag) {
        Log.i("EventReporter", action + " pos=" + posId + " ad=" + adId + " res=" + adType
                + (backends == null || backends.isEmpty() ? "" : " " + backends));
    }
}
