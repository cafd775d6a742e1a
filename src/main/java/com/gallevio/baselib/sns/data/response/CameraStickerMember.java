package com.gallevio.baselib.sns.data.response;

/**
 * One sticker of a group in the camera sticker catalogue, by its numeric id.
 */
public class CameraStickerMember {
    public int identifier;
}
