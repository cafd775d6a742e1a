/*
 * Reloads the fragment's sticker list when the result is a non-null List, unless the fragment's
 * view is destroyed or the list view has not been created yet; the list's contents are not used.
 */
package com.gallevio.imagelib.camera;

import java.util.List;

import com.gallevio.baselib.sns.ResultCallback;

final class StickerReloadCallback implements ResultCallback {
    final CameraPreivewFragment fragment;

    StickerReloadCallback(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final <T> void accept(T result) {
        if (result != null && (result instanceof List)) {
            if (!this.fragment.isViewDestroyed()) {
                if (this.fragment.faceListView != null) {
                    this.fragment.faceListView.loadStickers();
                }
            }
        }
    }
}
