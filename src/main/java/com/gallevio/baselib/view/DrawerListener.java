package com.gallevio.baselib.view;

/**
 * Listener for monitoring events about drawers.
 */
public interface DrawerListener {

    /**
     * Called when a drawer's position changes.
     * @param slideOffset The new offset of this drawer within its range
     */
    public void onDrawerSlide(float slideOffset);

    /**
     * Called when a drawer has been closed.
     */
    public void onDrawerClosed();

    /**
     * Called when the drawer motion state changes.
     *
     * @param newState The new drawer motion state
     */
    public void onDrawerStateChanged(int newState);
}
