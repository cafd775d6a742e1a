/*
 * Receives the header offset, a translationY from -headerHeight up to 0.
 */
package com.gallevio.cloudlib.sns.scroll;

public interface OffsetListener {
    void onOffsetChanged(int offset);
}
