package com.gallevio.cloudlib.push;

import android.content.Context;

import com.gallevio.photogrid.infoc.InfocReporter;

/**
 * Reports what became of a push message (5: shown) to the stats server.
 */
final class PushTracker {
    private PushTracker() {
    }

    static void track(Context context, String pushId, int code) {
        InfocReporter.report("gridlite_push_track", "push_id=" + pushId + "&code=" + code);
    }
}
