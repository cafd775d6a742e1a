/*
 * Builds file paths for the sticker last chosen in the camera, read from the shared
 * FilterSelection.lastStickerConfig. Both getters return an empty string when there is no config,
 * no resource or no file name. Otherwise the path is rootDir, the sticker id, "/" and the file
 * name, so id 42 with mask "mask.png" gives rootDir followed by "42/mask.png".
 */
package com.gallevio.imagelib.resources.facesticker;

import android.text.TextUtils;

import com.gallevio.imagelib.camera.FilterSelection;

/**
 * FaceSticker Path Tool
 */
public final class FaceStickerPaths {

    public static String getDescriptionPath() {
        String descriptionFile = "";
        if (FilterSelection.lastStickerConfig != null && FilterSelection.lastStickerConfig.getStickerResource() != null) {
            String descFileName = FilterSelection.lastStickerConfig.getStickerResource().getDescription();
            if (!TextUtils.isEmpty(descFileName)) {
                descriptionFile = buildStickerPath(descFileName);
            }
        }
        return descriptionFile;
    }

    public static String getMaskPath() {
        String maskFile = "";
        if (FilterSelection.lastStickerConfig != null && FilterSelection.lastStickerConfig.getStickerResource() != null) {
            String maskFileName = FilterSelection.lastStickerConfig.getStickerResource().getMask();
            if (!TextUtils.isEmpty(maskFileName)) {
                maskFile = buildStickerPath(maskFileName);
            }
        }
        return maskFile;
    }

    /**
     * Relies on the callers having checked that lastStickerConfig is not null.
     */
    private static String buildStickerPath(String fileName) {
        return FaceStickerFiles.rootDir
                + String.valueOf(FilterSelection.lastStickerConfig.getStickerId())
                + "/" + fileName;
    }
}
