package com.gallevio.imagelib.camera;

import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;

/**
 * Told which sticker the sticker picker chose; id "0" means no sticker.
 */
public interface OnFaceStickerSelectedListener {
    void onStickerSelected(FaceStickerInfo info);
}
