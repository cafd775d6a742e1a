package com.gallevio.photogrid.release;

/**
 * A picked image, saved and read back by Gson.
 */
public class ImageInfo {
    public String path;

    public ImageInfo(String path) {
        this.path = path;
    }
}
