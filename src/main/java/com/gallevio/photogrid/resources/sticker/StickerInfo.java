package com.gallevio.photogrid.resources.sticker;

import com.gallevio.baselib.resources.BaseResourcesInfo;

/** A sticker pack of the store. */
public class StickerInfo extends BaseResourcesInfo {
    public StickerInfo() {
        super(RESOURCE_KIND_STICKER);
    }
}
