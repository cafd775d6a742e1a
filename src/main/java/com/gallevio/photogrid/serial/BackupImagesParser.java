/*
 * Deserializes a JSON array with the supplied Gson into an ImageInfo array and stores it as the
 * container's backup images. It returns false on null input, on an element that is not an array,
 * or when Gson cannot map an entry.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.ImageInfo;

/**
 * Read backup images info and convert to ImageInfo objects
 * */
public final class BackupImagesParser extends BaseParser {
    
    public static boolean readBackupImages(JsonElement jsonElem, Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }

        try {
            ImageInfo[] images = gson.fromJson(jsonElem.getAsJsonArray(),ImageInfo[].class);
            container.setBackUpImages(images);

        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
