package com.gallevio.imagelib.camera;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CameraPreivewFragment$36 implements DialogInterface.OnKeyListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$36(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean b = false;
        // The back key (4) closes the dialog and forwards the event to the activity. Other keys
        // return false.
        if (keyCode == 4) {
            dialogInterface.dismiss();
            b = this.fragment.getActivity().dispatchKeyEvent(keyEvent);
        }
        return b;
    }
}
