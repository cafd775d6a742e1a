package com.alterel.base.crash.util.debug;

/**
 * Told of an ANR: the main thread's state as text and the time it was found.
 */
public interface AnrListener {
    void onAnr(String text, long timestamp);
}
