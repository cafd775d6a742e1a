package com.gallevio.baselib.sns.data.response;

import java.util.List;

/**
 * The camera sticker catalogue: its groups (tabs) and the stickers they name.
 */
public class CameraStickerResponse {
    public Data dataResponse;

    public static class Data {
        public List<CameraStickerGroup> cameraStickerGroupList;
        public List<CameraStickerModel> cameraStickerModelList;
    }
}
