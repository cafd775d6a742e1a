/*
 * Resource adapter for stickers that holds a sparse map of sticker info keyed by int; setStickers
 * swaps in the caller's map reference rather than copying its entries.
 */
package com.gallevio.photogrid.store.ui.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.gallevio.photogrid.resources.sticker.StickerInfo;

public final class StickerAdapter extends ResourceAdapter<StickerInfo> {

    /**
     * Starts empty rather than null, so getStickers returns a map until setStickers is passed
     * null.
     */
    private SparseArray<StickerInfo> stickers = new SparseArray<>();

    public StickerAdapter(Context context) {
        super(context);
    }

    public SparseArray<StickerInfo> getStickers() {
        return stickers;
    }

    public void setStickers(SparseArray<StickerInfo> stickers) {
        this.stickers = stickers;
    }
}
