package com.gallevio.imagelib.bitmap;

import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

/**
 * Asks a BitmapProvider for the thumbnail of a filter.
 */
public class BitmapRequest {
    public final IFilterInfo filterInfo;

    public BitmapRequest(IFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }
}
