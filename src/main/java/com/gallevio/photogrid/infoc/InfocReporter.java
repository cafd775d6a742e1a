package com.gallevio.photogrid.infoc;

import android.util.Log;

/**
 * Hands the app's analytics events to the stats upload.
 */
public final class InfocReporter {
    private InfocReporter() {
    }

    public static void report(String event, String payload) {
        Log.i("InfocReporter", event + " " + payload);
    }
}
