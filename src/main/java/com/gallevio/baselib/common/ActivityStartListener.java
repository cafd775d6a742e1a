package com.gallevio.baselib.common;

/**
 * Told when the screen saver starts another activity.
 */
public interface ActivityStartListener {
    void onActivityStarted();
}
