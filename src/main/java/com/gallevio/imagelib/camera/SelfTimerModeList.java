/*
 * ArrayList of self-timer modes that wraps indices by the list size, so mode selection cycles.
 */
package com.gallevio.imagelib.camera;

import java.util.ArrayList;

final class SelfTimerModeList extends ArrayList<SelfTimerMode> {
    final SelfTimerController owner;
    private SelfTimerMode currentMode;

    public SelfTimerModeList(final SelfTimerController owner, int index, SelfTimerMode[] values) {
        this.owner = owner;
        currentMode = SelfTimerMode.SELF_TIMER_DISABLED;

        for (SelfTimerMode timerMode : values) {
            add(timerMode);
        }

        try {
            // A stored index of 4 with three modes gives 4 % 3 = 1, the 3-second mode. A negative
            // index, or an empty list's division by zero, throws and leaves the disabled mode.
            currentMode = modeAt(index);
        } catch (Exception e) {
            // keep the disabled mode when the stored index is invalid
        }
    }

    private SelfTimerMode modeAt(int index) {
        return super.get(index % size());
    }

    @Override
    public final SelfTimerMode get(int index) {
        return modeAt(index);
    }

    @Override
    public final SelfTimerMode set(int index, SelfTimerMode flashMode) {
        return super.set(index % size(), flashMode);
    }

    @Override
    public final void add(int index, SelfTimerMode object) {
        // Wraps by size + 1 so appending at the end stays allowed.
        super.add(index % (size() + 1), object);
    }

    public final SelfTimerMode getCurrent() {
        return currentMode;
    }

    public final SelfTimerMode advance() {
        // From index 2, (2 + 1) % 3 = 0 wraps back to the disabled mode.
        currentMode = modeAt((currentMode.getIndex() + 1) % size());
        return currentMode;
    }
}
