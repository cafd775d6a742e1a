package com.gallevio.imagelib.camera;

/**
 * The camera screen's name for the sticker picker's listener: the same callback.
 */
public interface FaceStickerSelectListener extends OnFaceStickerSelectedListener {
}
