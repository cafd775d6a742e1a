package com.gallevio.photogrid.release;

import android.content.Context;

import java.io.File;

/**
 * A layer over the collage: a text (type 0), a sticker (type 2) or an image (type 3).
 */
public class LayerItem extends BaseItem {
    public int layerItemType;
    public int layerIndex;
    public int textIndex;
    public int imageProportion;
    public String stickerPath;
    public String imagePath;
    public String imagePathSrc;
    public float filterColor;
    public float blendColor;
    public float blendColorRatio;

    public LayerItem(Context context) {
    }

    /**
     * A sticker or image layer can be shown only while its file is there.
     */
    public boolean isAvailable() {
        switch (layerItemType) {
            case 2:
                return stickerPath != null && new File(stickerPath).exists();
            case 3:
                return imagePath != null && new File(imagePath).exists();
            default:
                return true;
        }
    }
}
