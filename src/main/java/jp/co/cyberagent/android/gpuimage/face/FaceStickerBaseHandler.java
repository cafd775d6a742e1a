package jp.co.cyberagent.android.gpuimage.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.gles.Drawable2d;
import jp.co.cyberagent.android.gpuimage.gles.Sprite2d;
import jp.co.cyberagent.android.gpuimage.gles.Texture2dProgram;

/**
 * The base of the face-sticker drawers: picks a sticker, reads its files, steps its frames and
 * draws its sprites on the faces of a frame.
 *
 * <p>Key points are numbered as a 106-point face: 0-32 the contour from the left ear to the right,
 * 33-37 and 38-42 the brows, 43-46 the nose bridge, 47-51 the nose base, 52-57 and 58-63 the eyes,
 * 64-67 and 68-71 the brows' lower edges, 72-74 and 75-77 the eye centres and lids, 78-83 the
 * nostril sides, 84-95 the outer lips (84 and 90 the corners, 87 the top, 93 the bottom), 96-103
 * the inner lips (98 the top, 102 the bottom) and 104-105 the pupils. The detector gives 75 of them.
 */
public abstract class FaceStickerBaseHandler {
    /** Frame time of animated stickers. */
    static final long FRAME_INTERVAL_MS = 100;
    /** The detector's slot (0-74) for each of the 106 key points; neighbours share a slot. */
    public static final int[] convertPoint = new int[106];
    /** The key point each of the 106 falls on in a mirrored frame. */
    public static final int[] flippedKeyPoint = new int[106];

    static {
        for (int i = 0; i < 106; i++) {
            convertPoint[i] = i * 75 / 106;
            flippedKeyPoint[i] = i;
        }
        mirror(0, 32, 16);
        mirror(33, 42, 5);
        mirror(47, 51, 2);
        mirror(52, 63, 6);
        mirror(64, 71, 4);
        mirror(72, 77, 3);
        mirror(78, 83, 3);
        mirror(84, 90, 3);
        mirror(91, 95, 2);
        mirror(96, 100, 2);
        mirror(101, 103, 1);
        mirror(104, 105, 1);
    }

    /** Pairs the first {@code pairs} points from {@code first} with those counted back from {@code last}. */
    private static void mirror(int first, int last, int pairs) {
        for (int k = 0; k < pairs; k++) {
            flippedKeyPoint[first + k] = last - k;
            flippedKeyPoint[last - k] = first + k;
        }
    }

    protected String iconPath;
    protected Drawable2d rectangleDrawable = new Drawable2d();
    protected long firstFrameTime;
    protected Matrix faceMatrix = new Matrix();
    protected float mGLSurfaceWidth;
    protected float mGLSurfaceHeight;
    private Texture2dProgram spriteProgram;
    private final float[] projection = new float[16];

    /** Picks sticker {@code faceId}; a free-crop sticker's cut-out picture becomes {@link #iconPath}. */
    public void selectFaceBean(int faceId) {
        FaceStickerInfo sticker = FreeCropStickerCache.getInstance().getById(faceId);
        iconPath = sticker == null ? null : sticker.logoUrl;
    }

    /** The size of the surface the faces are measured on. */
    public void surfaceChanged(int width, int height) {
        mGLSurfaceWidth = width;
        mGLSurfaceHeight = height;
        android.opengl.Matrix.orthoM(projection, 0, 0, width, 0, height, -1, 1);
    }

    public abstract void reset();

    abstract boolean updateTexture(ArrayList<FaceLayer.DetectedFace> faces, boolean isMirror);

    abstract void onDraw(int fbo, ArrayList<FaceLayer.DetectedFace> faces);

    abstract boolean validateFB();

    abstract void clearFaceBean();

    /** The text of file {@code name} of downloaded sticker {@code id}, or null. */
    public static String getFaceJsonFromSdcard(int id, String name) {
        return FileUtils.readFile(new File(FaceStickerFiles.rootDir + id + File.separator + name), "UTF-8");
    }

    /**
     * The placement of free-crop sticker {@code id} as a {@link FaceBean}: the one saved by
     * {@link FreeCropFaceStickerHandler#saveConfig} (an item array), else one item on the forehead.
     */
    String getFaceJsonFromSdcardByFreeCrop(int id, String name) {
        String json = FileUtils.readFile(new File(FileUtils.getDirPath("free_crop_face_sticker") + "/" + id + "/" + name), "UTF-8");
        if (json == null) {
            json = "[{\"frameCount\":1,\"scaleToFace\":1,\"anchorToKeyPoint\":[43]}]";
        }
        return json.trim().startsWith("[") ? "{\"itemList\":" + json + "}" : json;
    }

    Bitmap loadFreeCropBitmap(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Moves the item to the frame due at this time since the first frame. */
    void updateFrameIndex(FaceBean.Item item) {
        if (item.frameCount <= 1) {
            item.currentFrame = 0;
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - firstFrameTime;
        item.currentFrame = (int) ((elapsed / FRAME_INTERVAL_MS) % item.frameCount);
    }

    /** Draws the sprite's texture at the drawer's centre, size and angle, blended over the frame. */
    void drawSprite(Sprite2d sprite, FaceLayer.DrawerInfo info) {
        if (spriteProgram == null) {
            spriteProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }
        sprite.setPosition(info.centerX, info.centerY);
        sprite.setScale(info.scaleX, info.scaleY);
        sprite.setRotation(info.angle);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        sprite.draw(spriteProgram, projection);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** The angle of the line from {@code a} to {@code b}, in degrees from the x axis (0-360). */
    double getAngle(PointF a, PointF b) {
        double angle = Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
        return angle < 0 ? angle + 360 : angle;
    }
}
