/*
 * Receives the applied sticker config, suggestion flag and chosen face mode.
 */
package com.gallevio.imagelib.camera;

import jp.co.cyberagent.android.gpuimage.face.StickerConfig;

public interface StickerCallback {
    void onStickerApplied(StickerConfig config, boolean needSuggest, int faceMode);
}
