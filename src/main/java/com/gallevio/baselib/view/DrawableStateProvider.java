/*
 * Contract for objects that supply an int array of drawable states and say whether they are
 * stateful.
 */
package com.gallevio.baselib.view;

public interface DrawableStateProvider {
    int[] getStateSet();

    boolean isStateful();
}
