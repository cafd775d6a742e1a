package com.gallevio.imagelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.imagelib.freecrop.ClipActivity;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.photogrid.store.StoreActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The image library's link to the app: where it works, how large it loads photos, which screens it
 * opens, and what it reports (written to the log).
 */
public final class ImageLibrary {
    private static final String TAG = "ImageLibrary";
    /** The longest sides tried when a photo is loaded, largest first. */
    private static final int[] SIDES = {2048, 1600, 1280, 960, 640};
    private static final ImageLibrary INSTANCE = new ImageLibrary();

    private ImageLibrary() {
    }

    public static ImageLibrary getInstance() {
        return INSTANCE;
    }

    /**
     * The longest sides to load the photo at, largest first, none above the photo's own; null when
     * the file is no picture.
     */
    public Integer[] getSampleSizes(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        ArrayList<Integer> sizes = new ArrayList<>();
        for (int s : SIDES) {
            if (s < side) {
                sizes.add(s);
            }
        }
        if (side <= SIDES[0]) {
            sizes.add(0, side);
        }
        return sizes.toArray(new Integer[0]);
    }

    /** The folder the library saves its pictures under, with a trailing separator. */
    public String getWorkPath(Context context) {
        return FileUtils.getStorageDir("imagelib");
    }

    /** The sub-folder of the work path for edited photos, with a trailing separator. */
    public static String getSubDir() {
        return "edited" + File.separator;
    }

    /** The video size of the running camera preview; camera 1 is the front one, 2 the back one. */
    public void setVideoInfo(int width, int height, int camera) {
        Log.i(TAG, "video " + width + "x" + height + " camera " + camera);
    }

    /** The resource store screen, which the sticker list opens. */
    public Class<?> getStoreActivityClass() {
        return StoreActivity.class;
    }

    /** Opens the clip screen, which cuts a new free-crop sticker out of a photo. */
    public void startClip(Context context, FaceStickerInfo sticker) {
        Intent intent = new Intent(context, ClipActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void reportFramebufferError(int width, int height, int status) {
        Log.w(TAG, "framebuffer " + width + "x" + height + " status 0x" + Integer.toHexString(status));
    }

    public void reportFps(int fps, String glRenderer, int mode) {
        Log.i(TAG, "fps " + fps + " renderer " + glRenderer + " mode " + mode);
    }

    public void reportMediaCodecInfo(int info) {
        Log.i(TAG, "media codec info " + info);
    }

    public void reportMediaCodecConfigureFailed(int width, String message, int height, int bitRate) {
        Log.w(TAG, "media codec configure failed " + width + "x" + height + " " + bitRate + ": " + message);
    }
}
