package com.cm.base.infoc.base;

/**
 * The bound tracking service's sink; while it is null, ActivityTracker uses FallbackTracker.
 */
public final class SinkHolder {
    public static volatile ActivityEventSink sink;

    private SinkHolder() {
    }
}
