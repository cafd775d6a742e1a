package com.gallevio.baselib.permission;

import android.content.DialogInterface;

import com.gallevio.baselib.stats.PermissionEvent;

/**
 * Reports the click, then dismisses. The dialog argument may be null, so it is checked first.
 */
final class PermissionUtils$2 implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialogInterface, int which) {
        PermissionEvent.reportByType((byte)1, (byte)10);
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
