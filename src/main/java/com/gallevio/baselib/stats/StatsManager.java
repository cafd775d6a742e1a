/*
 * Lazily created, synchronized singleton holding sparse-array maps of int, boolean and object
 * values, plus a timestamp, a state byte and a flag.
 */
package com.gallevio.baselib.stats;

import android.util.SparseArray;

public final class StatsManager {
    private static StatsManager instance;
    private long lastTime;
    private final SparseArray<Integer> intValues;
    private final SparseArray<Boolean> boolValues;
    private byte state;
    private SparseArray<Object> objectValues;
    private boolean flag;

    public StatsManager() {
        lastTime = 0L;
        intValues = new SparseArray<Integer>();
        boolValues = new SparseArray<Boolean>();
        // -1 is the starting state, and setBoolValue checks for it.
        state = -1;
        objectValues = new SparseArray<Object>();
        flag = false;
    }

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public final void setBoolValue(int i, boolean flag) {
        // Returns without storing anything while state still has its initial value of -1.
        if (state == -1)
            return;
        boolValues.put(1, Boolean.TRUE);
    }
}
