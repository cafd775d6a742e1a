/*
 * Applies the outcome of a permission request to CameraPreivewFragment. Each of the three outcomes
 * clears the requesting and dialog-pending flags before calling refreshPermissionState, so the
 * refresh sees the cleared flags. The granted and rationale outcomes first recompute
 * permissionMissing from hasRequiredPermissions, and a denial also calls onPermissionDenied after
 * the refresh.
 */
package com.gallevio.imagelib.camera;

import com.gallevio.baselib.permission.PermissionCallback;

/**
 * 权限请求回调
 */
final class CameraPermissionCallback implements PermissionCallback {
    final CameraPreivewFragment fragment;

    CameraPermissionCallback(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGranted() {
        CameraPreivewFragment.setPermissionGranted(this.fragment, true);
        // permissionMissing is rechecked even though the grant is recorded, so it stays true if
        // hasRequiredPermissions still fails.
        this.fragment.permissionMissing = !this.fragment.hasRequiredPermissions();
        CameraPreivewFragment.setPermissionRequesting(this.fragment, false);
        CameraPreivewFragment.setPermissionDialogPending(this.fragment, false);
        this.fragment.refreshPermissionState();
    }

    @Override
    public final void onDenied() {
        CameraPreivewFragment.setPermissionRequesting(this.fragment, false);
        CameraPreivewFragment.setPermissionDialogPending(this.fragment, false);
        this.fragment.refreshPermissionState();
        CameraPreivewFragment.onPermissionDenied(this.fragment);
    }

    @Override
    public final void onRationaleNeeded() {
        this.fragment.permissionMissing = !this.fragment.hasRequiredPermissions();
        CameraPreivewFragment.setPermissionRequesting(this.fragment, false);
        CameraPreivewFragment.setPermissionDialogPending(this.fragment, false);
        this.fragment.refreshPermissionState();
    }
}
