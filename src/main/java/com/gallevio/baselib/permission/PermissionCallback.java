package com.gallevio.baselib.permission;

/**
 * PermissionRequest calls at most one of these per request round.
 */
public interface PermissionCallback {

    /**
     * All permissions required were granted.
     */
    void onGranted();

    /**
     * Permissions denied. A rationale dialog is then shown to the user.
     */
    void onRationaleNeeded();

    /**
     * Permissions denied. No rationale needed.
     */
    void onDenied();
}
