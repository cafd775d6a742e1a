package com.gallevio.baselib.view;

/**
 * Declares no methods; it only tags the types that implement it.
 */
public interface DrawerEventMarker {}
