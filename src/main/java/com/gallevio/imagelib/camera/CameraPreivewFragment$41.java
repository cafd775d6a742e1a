package com.gallevio.imagelib.camera;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.gallevio.baselib.config.AppConfig;

final class CameraPreivewFragment$41 implements DialogInterface.OnKeyListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$41(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only volume down (25) and up (24) are handled. Other keys return false and pass on
        // normally.
        if (keyCode != 25 && keyCode != 24) {
            return false;
        }
        // Volume keys are consumed either way. Only when capture is ready is show count 2 stored
        // and the volume shutter enabled.
        if (this.fragment.isCaptureReady()) {
            AppConfig.getInstance();
            AppConfig.putInt("volume_key_shutter_promotion_show_count", 2);
            this.fragment.volumeKeyPromotionDialog.dismiss();
            CameraPreivewFragment.setVolumeKeyShutterEnabled(this.fragment, true);
        }
        return true;
    }
}
