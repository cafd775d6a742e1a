/*
 * Self-timer modes with a position index and a countdown period in milliseconds.
 */
package com.gallevio.imagelib.camera;

public enum SelfTimerMode {
    /**
     * Indexes 0, 1 and 2 follow declaration order; SelfTimerModeList depends on this when it
     * advances by index.
     */
    SELF_TIMER_DISABLED(0, 0), SELF_TIMER_3_SECS(1, 3000), SELF_TIMER_10_SECS(2, 10000);

    private int mIndex;
    private long mPeriod;

    private SelfTimerMode(int index, long period) {
        this.mIndex = index;
        this.mPeriod = period;
    }

    public final int getIndex() {
        return mIndex;
    }

    public final long getPeriod() {
        return mPeriod;
    }
}
