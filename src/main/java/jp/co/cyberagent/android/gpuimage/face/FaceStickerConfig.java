package jp.co.cyberagent.android.gpuimage.face;

/**
 * Names shared by the face-sticker files.
 */
public final class FaceStickerConfig {
    /** The sticker's description file in its folder: a {@link FaceBean} plus its {@link StickerConfig}. */
    public static final String CLOUD_DEFAULT_FILE_NAME = "sticker.json";

    private FaceStickerConfig() {
    }
}
