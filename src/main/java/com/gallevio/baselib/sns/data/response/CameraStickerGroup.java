package com.gallevio.baselib.sns.data.response;

import java.util.List;

/**
 * A tab of the camera sticker catalogue: its id and the stickers it lists.
 */
public class CameraStickerGroup {
    public String id;
    public List<CameraStickerMember> StickerList;

    /** The highest sticker id of the group, 0 when it lists none. */
    public int getStickerMaxId() {
        int max = 0;
        if (StickerList != null) {
            for (CameraStickerMember member : StickerList) {
                max = Math.max(max, member.identifier);
            }
        }
        return max;
    }
}
