package jp.co.cyberagent.android.gpuimage.face;

import com.google.gson.JsonArray;

/**
 * How the camera applies one face sticker, read with Gson from the sticker's description file
 * ({@link FaceStickerConfig#CLOUD_DEFAULT_FILE_NAME}); a sticker without one gets the defaults.
 */
public class StickerConfig {
    private int stickerId;
    private String type = "";
    private String style = "default";
    private String backFilterName = "";
    private boolean has3DSticker;
    private int stickerCount3D;
    private boolean no2DSticker;
    private JsonArray faceLiquify;
    private StickerResource stickerResource;

    public static class StickerResource {
        private String description;
        private String mask;

        public String getDescription() {
            return description;
        }

        public String getMask() {
            return mask;
        }
    }

    StickerConfig withId(int id, String type) {
        stickerId = id;
        if (type != null) {
            this.type = type;
        }
        return this;
    }

    public int getStickerId() {
        return stickerId;
    }

    public String getType() {
        return type;
    }

    public String getStyle() {
        return style;
    }

    public String getBackFilterName() {
        return backFilterName;
    }

    public boolean getHas3DSticker() {
        return has3DSticker;
    }

    public int get3DStickerCount() {
        return stickerCount3D;
    }

    public boolean isNo2DSticker() {
        return no2DSticker;
    }

    public boolean hasFaceLiquify() {
        return faceLiquify != null && faceLiquify.size() > 0;
    }

    /** The sticker's liquify entries as given in its file, or null. */
    public JsonArray getFaceLiquify() {
        return faceLiquify;
    }

    public StickerResource getStickerResource() {
        return stickerResource;
    }
}
