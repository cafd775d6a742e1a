package com.gallevio.baselib.sns.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A sticker of the camera sticker catalogue, under the keys a sticker entry has everywhere in the
 * app (see FaceStickerInfo.parseJsonForFaceSticker).
 */
public class CameraStickerModel {
    public String identifier;
    public String author;
    public String pinned;
    public String path;
    public String zip_size;
    public String endTime;
    public String time_limit_background_color;
    public String unlockType;
    @SerializedName("isVoice")
    public int hasVoice;
    public int timeLimit;
    public Integer is3D;
    public Integer isDigFace;
    public HashMap<String, String> name;
    public Icons icons;

    public String getLogoUrl() {
        return icons == null ? null : icons.url_165;
    }

    public String getBigLogoUrl() {
        return icons == null ? null : icons.url_225;
    }

    public static class Icons {
        public String url_165;
        public String url_225;
    }
}
