/*
 * Two-constant enum; the shown code attaches no values or behavior.
 */
package com.gallevio.imagelib.camera;

public enum ChameleonFilterMode {
    CHAMELEON_FILTER_SET_OFFSET,
    CHAMELEON_FILTER_SET_OFFSET_DIFF;
}
