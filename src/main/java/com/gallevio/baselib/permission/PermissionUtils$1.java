package com.gallevio.baselib.permission;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.gallevio.baselib.stats.PermissionEvent;

/**
 * Holds the fragment so settings can be opened from it when the dialog button is clicked.
 */
final class PermissionUtils$1 implements DialogInterface.OnClickListener {
    final Fragment fragment;

    PermissionUtils$1(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        PermissionEvent.reportByType((byte)1, (byte)9);
        // Settings are opened for a result under request code 1003.
        PermissionUtils.openSettingsFromFragment(fragment, 1003);
    }
}
