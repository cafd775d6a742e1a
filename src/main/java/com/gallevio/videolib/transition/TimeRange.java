package com.gallevio.videolib.transition;

/**
 * A span of time in ms, start included, end not.
 */
public class TimeRange {
    public final long start;
    public final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
