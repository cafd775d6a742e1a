package com.gallevio.imagelib.focus;

/**
 * Told by {@link FocusState} as a two-finger rotation turns. The band mask takes the turn through
 * setRotationDelta; the circle mask, which has no angle, names the same call onMaskChanged.
 */
public interface FocusMaskListener {
    default void setRotationDelta(FocusState state) {
        onMaskChanged(state);
    }

    default void onMaskChanged(FocusState state) {
    }
}
