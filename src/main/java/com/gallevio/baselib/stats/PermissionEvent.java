/*
 * Reports permission-related analytics by mapping an Android permission string to a type code and
 * sending it with an act code. The static helpers always set access to 0.
 */
package com.gallevio.baselib.stats;

import android.Manifest;

public final class PermissionEvent extends InfocEvent {
    private byte permissionType;
    private byte access;
    private byte act;

    public PermissionEvent(byte permissionType, byte access, byte act) {
        this.permissionType = permissionType;
        this.access = access;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "gridlite_permission_android";
    }

    @Override
    public String toString() {
        return "permissiontype=" + permissionType + "&access=" + access + "&act=" + act;
    }

    public static void report(String permission, byte act) {
        new PermissionEvent(getPermissionType(permission), (byte) 0, act).report();
    }

    /**
     * For callers that already hold a type code, so the string mapping is skipped.
     */
    public static void reportByType(byte permissionType, byte act) {
        new PermissionEvent(permissionType, (byte) 0, act).report();
    }

    /**
     * WRITE_EXTERNAL_STORAGE maps to 1, CAMERA to 2, RECORD_AUDIO to 3 and any other permission to
     * 0. A null string makes the switch throw a NullPointerException.
     */
    public static byte getPermissionType(String permission) {
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return 1;

            case Manifest.permission.CAMERA:
                return 2;

            case Manifest.permission.RECORD_AUDIO:
                return 3;

            default:
                return 0;
        }
    }
}
