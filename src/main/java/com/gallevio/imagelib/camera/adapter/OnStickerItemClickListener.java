package com.gallevio.imagelib.camera.adapter;

import android.view.View;

/**
 * Told which cell of a sticker grid was clicked.
 */
public interface OnStickerItemClickListener {
    void onItemClick(View view, int position);
}
