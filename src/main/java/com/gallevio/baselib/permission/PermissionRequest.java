/*
 * Requests runtime permissions from inside any activity, with no separate page, and reports the
 * outcome through a PermissionCallback. request snapshots the current grant state and clears the
 * flags when every requested permission is flagged. It then either calls doRequest or reports
 * onDenied at once. doRequest counts RxPermissions answers until one has arrived for each
 * permission. It then calls onGranted, onRationaleNeeded (followed by an alert dialog whose grant
 * button repeats request) or onDenied, and resets the round state. Event reports carry the page
 * type given to the constructor.
 */
package com.gallevio.baselib.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;

import com.gallevio.baselib.R;
import com.gallevio.baselib.stats.PermissionEvent;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public final class PermissionRequest {
    private RxPermissions rxPermissions;
    /**
     * The last callback and permission list are kept so the dialog's grant button can repeat the
     * same request.
     */
    PermissionCallback callback;
    Activity activity;
    String[] permissions;
    private byte pageType;
    /**
     * Round counters: one per answer received and a running AND of the grants, both reset after
     * the last answer.
     */
    int callCount = 0;
    boolean allGranted = true;
    ArrayMap<String, Boolean> grantedMap = new ArrayMap();
    private String rationaleMessage = "";

    /**
     * messageRes is resolved once here and becomes the rationale dialog's text.
     */
    public PermissionRequest(final Activity activity, final int messageRes, final byte pageType) {
        this.activity = activity;
        this.rxPermissions = new RxPermissions(this.activity);
        this.rationaleMessage = this.activity.getString(messageRes);
        this.pageType = pageType;
    }

    public final void request(final PermissionCallback callback, final String... requestedPermissions) {
        // When runtime permissions do not apply or the list is null or empty, it returns without
        // calling the callback at all.
        if (!PermissionUtils.isRuntimePermission() || !hasPermissions(requestedPermissions)) {
            return;
        }
        this.callback = callback;
        this.permissions = requestedPermissions;
        this.grantedMap.clear();
        for (final String s : requestedPermissions) {
            this.grantedMap.put(s, this.activity.checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED);
        }
        // allFlagged is true only when every requested permission is flagged, whatever its grant
        // state.
        boolean allFlagged = true;
        for (final String s : requestedPermissions) {
            allFlagged &= PermissionUtils.isPermissionFlagged(s);
        }
        // When only some are flagged, the flags stay set here; shouldShowRationale clears each
        // flagged one it meets.
        if (allFlagged) {
            for (final String s : requestedPermissions) {
                PermissionUtils.clearPermissionFlag(s);
            }
        }
        if (allFlagged) {
            this.doRequest(callback, requestedPermissions);
        } else if (this.shouldShowRationale(requestedPermissions)) {
            this.doRequest(callback, requestedPermissions);
        } else if (callback != null) {
            callback.onDenied();
        }
    }

    /**
     * As a side effect this clears every flag it finds, so a second call on the same list no
     * longer skips those permissions. Example: a denied, flagged permission is skipped now and
     * counted as a denial on the next call.
     */
    private boolean shouldShowRationale(final String[] requested) {
        if (!PermissionUtils.isRuntimePermission()) {
            return false;
        }
        boolean show = true;
        for (final String s : requested) {
            final boolean denied = this.activity.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED;
            final boolean permissionFlagged = PermissionUtils.isPermissionFlagged(s);
            if (permissionFlagged) {
                PermissionUtils.clearPermissionFlag(s);
            }
            if (denied && !permissionFlagged) {
                show &= this.activity.shouldShowRequestPermissionRationale(s);
            }
        }
        return show;
    }

    private void doRequest(final PermissionCallback callback, final String[] requested) {
        this.rxPermissions.requestEach(requested).subscribe(new Action1<Permission>() {
            @Override
            public final void call(final Permission permission) {
                PermissionRequest.this.allGranted &= permission.granted;
                PermissionRequest.this.callCount++;
                // Compared with the length of this call's array, so each round ends after exactly
                // one answer per requested name.
                if (PermissionRequest.this.callCount == requested.length) {
                    // With a null callback there is no notification and no dialog, but the reset
                    // below still runs.
                    if (callback == null) {
                        // Nothing to notify; the round state is still reset below.
                    }
                    else if (PermissionRequest.this.allGranted) {
                        callback.onGranted();
                    }
                    else if (PermissionRequest.this.shouldShowRationale(requested)) {
                        // onRationaleNeeded runs before the dialog is built and shown.
                        callback.onRationaleNeeded();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(PermissionRequest.this.activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                        builder.setMessage(PermissionRequest.this.rationaleMessage);
                        builder.setPositiveButton(R.string.permission_hint_grant, new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialogInterface, final int which) {
                                // The grant button repeats request using the stored fields, so it
                                // goes through the same flag and rationale checks again.
                                if (PermissionRequest.this.callback != null && hasPermissions(PermissionRequest.this.permissions)) {
                                    PermissionRequest.this.request(PermissionRequest.this.callback, PermissionRequest.this.permissions);
                                }
                                PermissionEvent.reportByType(PermissionRequest.this.pageType, (byte)11);
                            }
                        });
                        builder.setNegativeButton(R.string.permission_hint_later, new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialogInterface, final int which) {
                                PermissionEvent.reportByType(PermissionRequest.this.pageType, (byte)12);
                            }
                        });
                        builder.show();
                    }
                    else {
                        callback.onDenied();
                    }
                    // Resetting after the decision means the next round starts at a count of 0
                    // with allGranted true.
                    PermissionRequest.this.callCount = 0;
                    PermissionRequest.this.allGranted = true;
                }
                // Reports the same sequence as the page activity. Code 1 is sent when the
                // permission was not granted at snapshot time, then code 3 on a grant, or code 2
                // plus code 4 when no rationale is offered.
                if (PermissionRequest.this.grantedMap.containsKey(permission.name)) {
                    final boolean booleanValue = PermissionRequest.this.grantedMap.get(permission.name);
                    if (!booleanValue) {
                        PermissionEvent.report(permission.name, (byte)1);
                    }
                    if (permission.granted) {
                        if (!booleanValue) {
                            PermissionEvent.report(permission.name, (byte)3);
                        }
                    }
                    else {
                        PermissionEvent.report(permission.name, (byte)2);
                        if (!permission.shouldShowRequestPermissionRationale) {
                            PermissionEvent.report(permission.name, (byte)4);
                        }
                    }
                }
            }
        });
    }

    /**
     * False for null or empty input; request and the dialog's grant button both use it.
     */
    static boolean hasPermissions(final String[] requested) {
        return requested != null && requested.length > 0;
    }
}
