package com.gallevio.imagelib.camera;

import android.content.DialogInterface;

import com.gallevio.baselib.permission.PermissionUtils;
import com.gallevio.baselib.stats.PermissionEvent;

final class CameraPreivewFragment$37 implements DialogInterface.OnClickListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$37(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reports and opens the permission settings. A null dialog skips both the report and the
        // navigation.
        if (dialog != null) {
            PermissionEvent.reportByType((byte) 3, (byte) 9);
            PermissionUtils.openPermissionSettings(this.fragment.getActivity());
        }
    }
}
