package com.gallevio.imagelib.camera;

import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;

/**
 * The sticker the picker opens on and its position in the tab the picker was opened for.
 */
final class InitialSelection {
    FaceStickerInfo sticker;
    int position;

    InitialSelection(FaceListView faceListView) {
    }

    /** Finds the sticker of the id in the picker's opening tab; none is found when it isn't there. */
    InitialSelection(FaceListView faceListView, String stickerId) {
        int tab = faceListView.getPositionByTabId();
        if (faceListView.stickerAdapters == null || tab >= faceListView.stickerAdapters.length || faceListView.stickerAdapters[tab] == null) {
            return;
        }
        for (int i = 0; i < faceListView.stickerAdapters[tab].getStickerCount(); i++) {
            if (faceListView.stickerAdapters[tab].getSticker(i).id.equalsIgnoreCase(stickerId)) {
                sticker = (FaceStickerInfo) faceListView.stickerAdapters[tab].getSticker(i);
                position = i;
                return;
            }
        }
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setSticker(FaceStickerInfo sticker) {
        this.sticker = sticker;
    }
}
