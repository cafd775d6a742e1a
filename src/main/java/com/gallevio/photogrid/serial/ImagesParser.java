/*
 * Maps a JSON array to ImageInfo objects through Gson and stores them as the container's main
 * images. PhotoItemParser later indexes this array by position. It returns false on null input or
 * on any failure.
 */
package com.gallevio.photogrid.serial;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.ImageInfo;

public final class ImagesParser extends BaseParser {

    public static boolean readImages(JsonElement jsonElem, Gson gson, ImageContainer container) {
        if (jsonElem == null) {
            return false;
        }
        try {
            ImageInfo[] images = gson.fromJson(jsonElem.getAsJsonArray(),ImageInfo[].class);
            container.setImages(images);

        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
