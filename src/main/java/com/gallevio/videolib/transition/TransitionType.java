package com.gallevio.videolib.transition;

/**
 * The slideshow transitions. SHUFFLE draws from the six at ordinals 3 to 8; Count is their bound.
 */
public enum TransitionType {
    OFF, SHUFFLE, ONE_LOVE, POP, PUSH, FLOP, COVER, DISSOLVE, FLICK, Count
}
