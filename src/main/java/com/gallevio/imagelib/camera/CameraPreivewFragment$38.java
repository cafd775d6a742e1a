package com.gallevio.imagelib.camera;

import android.content.DialogInterface;

import com.gallevio.baselib.stats.PermissionEvent;

final class CameraPreivewFragment$38 implements DialogInterface.OnClickListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$38(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reports, then dismisses. With a null dialog nothing is reported or dismissed.
        if (dialog != null) {
            PermissionEvent.reportByType((byte) 3, (byte) 10);
            dialog.dismiss();
        }
    }
}
