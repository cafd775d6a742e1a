package com.gallevio.photogrid.infoc;

import com.cm.base.infoc.Infoc;

/**
 * Hands the app's analytics events to the stats upload, one record of the event's table each.
 */
public final class InfocReporter {
    private InfocReporter() {
    }

    public static void report(String event, String payload) {
        Infoc.getInstance().report(event, payload);
    }
}
