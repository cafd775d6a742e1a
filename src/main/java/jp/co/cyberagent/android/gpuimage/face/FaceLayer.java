package jp.co.cyberagent.android.gpuimage.face;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The camera's face layer: the faces found in a frame, where each sticker layer is drawn on them,
 * and the sticker configs. The live-preview part is added by the camera renderer.
 */
public class FaceLayer {

    /** One face found in a preview frame, in output pixels (y grows upward, as in GL). */
    public static class DetectedFace {
        public RectF faceRect;
        /** The detector's 75 key points; {@link FaceStickerBaseHandler#convertPoint} maps the 106-point numbering to them. */
        public PointF[] keyPointArray = new PointF[75];
        /** One entry per sticker item, in item order. */
        public ArrayList<DrawerInfo> drawerArrayList;
        public boolean isMouthOpened;
        public float[] quaternion;

        public DetectedFace(FaceLayer layer) {
        }
    }

    /** Where one sticker layer is drawn on one face: centre and size in pixels, angle in degrees. */
    public static class DrawerInfo {
        public float scaleX;
        public float scaleY;
        public float centerX;
        public float centerY;
        public float angle;
        /** The layer's box in view coordinates (y grows downward). */
        public RectF wowClipRect;
    }

    /**
     * The config of a downloaded sticker, from its description file; the defaults when the sticker
     * has none (as for id 0, no sticker). Never null.
     */
    public static StickerConfig getStickerConfig(int id) {
        StickerConfig config = null;
        String json = FaceStickerBaseHandler.getFaceJsonFromSdcard(id, FaceStickerConfig.CLOUD_DEFAULT_FILE_NAME);
        if (!TextUtils.isEmpty(json)) {
            try {
                config = new Gson().fromJson(json, StickerConfig.class);
            } catch (RuntimeException e) {
                config = null;
            }
        }
        return (config == null ? new StickerConfig() : config).withId(id, null);
    }

    /** The config of a free-crop sticker (the user's own cut-out), drawn by {@link FreeCropFaceStickerHandler}. */
    public static StickerConfig getFreeCropStickerConfig(int id) {
        return new StickerConfig().withId(id, FreeCropFaceStickerHandler.TYPE);
    }
}
