/*
 * Callback that HomeKeyWatcher calls with a home-key or recent-apps reason.
 */
package com.gallevio.baselib.broadcast;

public interface HomeKeyListener {
    void onReason(String reason);
}
