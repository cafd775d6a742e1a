/*
 * Holds the renditions Gson reads for one media entry of a result, from the JSON gif and nanogif
 * objects. Either getter returns null when that key is absent.
 */
package com.gallevio.baselib.tenor.model;

import com.gallevio.baselib.tenor.model.media.GifFormat;
import com.gallevio.baselib.tenor.model.media.NanoGifFormat;

public final class MediaFormats {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("gif")
    private GifFormat gif;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("nanogif")
    private NanoGifFormat nanogif;

    public final GifFormat getGif() {
        return gif;
    }

    public final NanoGifFormat getNanoGif() {
        return nanogif;
    }
}
