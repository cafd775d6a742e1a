/*
 * Tracks a static int that keeps the highest recorded value while enabled, and simply the latest
 * value while disabled; enabling and reset both start it again at 0.
 */
package com.gallevio.baselib.app;

public final class PeakValueTracker {
    private static int value;
    
    private static int peak;
    private static boolean enabled;
    
    public static void setEnabled(final boolean enabled) {
        PeakValueTracker.enabled = enabled;
        if (enabled) {
            PeakValueTracker.value = 0;
        }
    }
    
    public static void recordValue(final int value) {
        // When enabled, recording 5 then 3 keeps 5; when disabled, it keeps 3. Negative values are
        // never kept after a reset while enabled.
        if (!PeakValueTracker.enabled || value > PeakValueTracker.value) {
            PeakValueTracker.value = value;
        }
    }
    
    public static void reset() {
        PeakValueTracker.value = 0;
    }
    
    public static int getValue() {
        return PeakValueTracker.value;
    }
}
