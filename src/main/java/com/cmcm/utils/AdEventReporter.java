/*
 * Filters ad events before handing them to EventReporter.report: a null or empty action is
 * dropped, and only calls with reportFlag false and an action other than "insertview" go through,
 * always with false as the last argument.
 */
package com.cmcm.utils;

import android.text.TextUtils;

import com.cmcm.adsdk.report.EventReporter;

import java.util.Map;

public final class AdEventReporter {

    public static void reportEvent(final String action, final String posId, final String adId,
                                   final int adType, final Map<String, String> backends,
                                   final String original, final String fix, boolean reportFlag) {
        if(TextUtils.isEmpty(action)) {
            return;
        }

        // Forced reports and insertview events are not sent
        if (!reportFlag && !"insertview".equals(action)) {
            EventReporter.report(action, posId, adId, adType, backends, original, fix, false);
        }
    }
}
