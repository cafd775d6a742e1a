package com.gallevio.baselib.view;

/**
 * Listener of a StickerView: touches on the sticker or its resize handle, and its cancel (X) button.
 */
public interface DrawerStateMarker {
    void onTouchDown(StickerView view);

    void onTouchMove(StickerView view);

    void onTouchUp(StickerView view);

    /** The cancel button was clicked; the owner removes the sticker. */
    void onDelete(StickerView view);
}
