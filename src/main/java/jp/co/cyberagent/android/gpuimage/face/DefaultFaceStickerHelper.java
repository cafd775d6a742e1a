package jp.co.cyberagent.android.gpuimage.face;

import com.gallevio.imagelib.camera.ModelBlacklistB;

/**
 * The stickers built into the app, and the devices that get no 3D stickers.
 */
public final class DefaultFaceStickerHelper {
    /** One row a built-in sticker: {String id, String package name, Integer logo resource}. */
    public static Object[][] LOCAL_DEFAULT_STICKERS = new Object[0][];

    private DefaultFaceStickerHelper() {
    }

    public static boolean isLocalSticker(String id) {
        for (Object[] row : LOCAL_DEFAULT_STICKERS) {
            if (row[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocalSticker(int id) {
        return isLocalSticker(String.valueOf(id));
    }

    public static boolean isDeviceMatchBlackList() {
        return ModelBlacklistB.isListed();
    }
}
