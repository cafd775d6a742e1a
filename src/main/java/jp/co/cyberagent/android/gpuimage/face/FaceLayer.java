package jp.co.cyberagent.android.gpuimage.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.watermark.WatermarkItem;
import com.gallevio.baselib.watermark.WatermarkManager;
import com.gallevio.imagelib.camera.Rotation2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.gles.Drawable2d;
import jp.co.cyberagent.android.gpuimage.gles.Sprite2d;
import jp.co.cyberagent.android.gpuimage.gles.Texture2dProgram;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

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

    // ===========================================================
    // The live preview: the selected sticker drawn on the faces, the shaping points of the faces
    // and the watermark of recorded video.
    // ===========================================================

    /** Face-shaping inputs of up to 4 faces, in 0..1 texture space of the output. */
    public static class FaceShapingControlPoints {
        public RectF headRectF = new RectF();
        public PointF leftEyeCenter;
        public PointF rightEyeCenter;
        public float bigEyeEffectRadius;
        public float thinFaceEffectRadius;
        public float degree;
        /** 4 faces x 4 points x (x, y), the contour from temple to chin, each side. */
        public float[] thinFaceContourPoints1 = new float[32];
        public float[] thinFaceContourPoints2 = new float[32];
        public float[] effectFaceContourPoints1 = new float[32];
        public float[] effectFaceContourPoints2 = new float[32];
        /** 4 faces x 2 points x (x, y) beside the chin. */
        public float[] effectFaceJawPoints = new float[16];
        /** 4 faces x 4 contour levels. */
        public float[] effectFaceHorizontalBaseRadius = new float[16];
        public float[] effectFaceVerticalBaseRadius = new float[4];
        public boolean hasFace;
    }

    /** 106-point key points of the right (1) and left (2) cheek contours, temple to chin, and the jaw. */
    private static final int[] RIGHT_CONTOUR = {30, 26, 22, 19};
    private static final int[] LEFT_CONTOUR = {2, 6, 10, 13};
    private static final int[] JAW = {15, 17};
    private static final int LEFT_PUPIL = 104;
    private static final int RIGHT_PUPIL = 105;

    private FaceStickerBaseHandler stickerHandler;
    private final FreeCropFaceStickerHandler freeCropHandler = new FreeCropFaceStickerHandler();
    private final FaceStickerHandler stickerHandler2d = new FaceStickerHandler();
    private volatile ArrayList<DetectedFace> faces;
    private int outputWidth;
    private int outputHeight;
    private Bitmap waterMarkBitmap;
    private Sprite2d waterMark;
    private Texture2dProgram waterMarkProgram;
    private final float[] projection = new float[16];

    /** The output (framebuffer) size the faces are measured in, and the window's size. */
    public void surfaceChanged(int outputWidth, int outputHeight, int surfaceWidth, int surfaceHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        freeCropHandler.surfaceChanged(outputWidth, outputHeight);
        stickerHandler2d.surfaceChanged(outputWidth, outputHeight);
        android.opengl.Matrix.orthoM(projection, 0, 0, outputWidth, 0, outputHeight, -1, 1);
    }

    public void surfaceDestroyed() {
        clearFaceBean();
        faces = null;
        if (waterMark != null && waterMark.getTexture() != -1) {
            GLES20.glDeleteTextures(1, new int[]{waterMark.getTexture()}, 0);
        }
        waterMark = null;
        waterMarkProgram = null;
    }

    /**
     * Picks sticker {@code id} to draw on the faces: a sticker of the free-crop type is the user's
     * own cut-out, any other a downloaded 2D sticker. Nothing is drawn when {@code enabled} is
     * false.
     */
    public void selectFaceBean(int id, String type, boolean enabled) {
        clearFaceBean();
        if (!enabled) {
            return;
        }
        stickerHandler = FreeCropFaceStickerHandler.TYPE.equals(type) ? freeCropHandler : stickerHandler2d;
        stickerHandler.selectFaceBean(id);
    }

    public void clearFaceBean() {
        if (stickerHandler != null) {
            stickerHandler.clearFaceBean();
            stickerHandler = null;
        }
    }

    /** The faces of the latest frame; null or empty when there are none. */
    public void updateTexture(List<DetectedFace> detected, boolean mirrored) {
        ArrayList<DetectedFace> list = detected == null || detected.isEmpty() ? null : new ArrayList<>(detected);
        FaceStickerBaseHandler handler = stickerHandler;
        if (handler != null) {
            handler.updateTexture(list, mirrored);
        }
        faces = list;
    }

    /** Draws the sticker over the faces into framebuffer {@code fbo}. */
    public void onDraw(int fbo) {
        FaceStickerBaseHandler handler = stickerHandler;
        if (handler != null && handler.validateFB()) {
            handler.onDraw(fbo, faces);
        }
    }

    /**
     * Prepares the enabled watermark for recorded video, turned upright for a device held at
     * {@code orientation}; no watermark when none is enabled.
     */
    public void createFaceWaterMark(Rotation2 orientation) {
        if (waterMark != null && waterMark.getTexture() != -1) {
            GLES20.glDeleteTextures(1, new int[]{waterMark.getTexture()}, 0);
        }
        WatermarkItem item = WatermarkManager.getEnabledWatermark();
        waterMarkBitmap = item == null ? null
                : BitmapFactory.decodeResource(AppContext.getContext().getResources(), item.getImageRes());
        if (waterMarkBitmap == null) {
            waterMark = null;
            return;
        }
        float width = outputWidth * item.getRatio() * 4;
        float height = width * waterMarkBitmap.getHeight() / waterMarkBitmap.getWidth();
        float margin = width / 8;
        waterMark = new Sprite2d(new Drawable2d());
        waterMark.setScale(width, height);
        int turns = orientation == null ? 0 : orientation.getValue();
        waterMark.setRotation(turns * 90);
        // The bottom-right corner as the user sees it: turned with the device.
        float right = outputWidth - margin - width / 2;
        float left = margin + width / 2;
        float bottom = margin + height / 2;
        float top = outputHeight - margin - height / 2;
        switch (turns) {
            case 1:
                waterMark.setPosition(right, top);
                break;
            case 2:
                waterMark.setPosition(left, top);
                break;
            case 3:
                waterMark.setPosition(left, bottom);
                break;
            default:
                waterMark.setPosition(right, bottom);
                break;
        }
    }

    /** Draws the watermark over the current target; call on the GL thread. */
    public void drawWaterMark() {
        Sprite2d sprite = waterMark;
        if (sprite == null) {
            return;
        }
        if (sprite.getTexture() == -1 && waterMarkBitmap != null) {
            sprite.setTexture(OpenGlUtils.loadTexture(waterMarkBitmap, OpenGlUtils.NO_TEXTURE, false));
        }
        if (waterMarkProgram == null) {
            waterMarkProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        sprite.draw(waterMarkProgram, projection);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * The shaping inputs of each face of the latest frame, in 0..1 of the output: the eye centres
     * and a radius of half the eye distance, each cheek's contour, the jaw beside the chin with
     * base radii from the face's width and height, the head box and the face's tilt. The head box
     * stays in output pixels for the renderer to normalise. Without faces, one entry with hasFace
     * false.
     */
    public FaceShapingControlPoints[] getMultipleFaceShapingControlPoints(int facing, boolean mirrored) {
        ArrayList<DetectedFace> list = faces;
        int count = list == null ? 0 : Math.min(list.size(), 4);
        FaceShapingControlPoints[] result = new FaceShapingControlPoints[Math.max(count, 1)];
        if (count == 0) {
            result[0] = new FaceShapingControlPoints();
            return result;
        }
        for (int i = 0; i < count; i++) {
            DetectedFace face = list.get(i);
            FaceShapingControlPoints points = new FaceShapingControlPoints();
            points.hasFace = true;
            points.headRectF = new RectF(face.faceRect);
            points.leftEyeCenter = normalized(face, LEFT_PUPIL);
            points.rightEyeCenter = normalized(face, RIGHT_PUPIL);
            float eyeDistance = distance(points.leftEyeCenter, points.rightEyeCenter);
            points.bigEyeEffectRadius = eyeDistance / 2;
            points.thinFaceEffectRadius = eyeDistance;
            PointF l = points.leftEyeCenter;
            PointF r = points.rightEyeCenter;
            points.degree = (float) Math.toDegrees(Math.atan2(r.y - l.y, r.x - l.x));
            for (int k = 0; k < 4; k++) {
                PointF right = normalized(face, RIGHT_CONTOUR[k]);
                PointF left = normalized(face, LEFT_CONTOUR[k]);
                int at = i * 8 + k * 2;
                points.thinFaceContourPoints1[at] = right.x;
                points.thinFaceContourPoints1[at + 1] = right.y;
                points.thinFaceContourPoints2[at] = left.x;
                points.thinFaceContourPoints2[at + 1] = left.y;
                points.effectFaceHorizontalBaseRadius[i * 4 + k] = distance(left, right) / 4;
            }
            System.arraycopy(points.thinFaceContourPoints1, 0, points.effectFaceContourPoints1, 0, 32);
            System.arraycopy(points.thinFaceContourPoints2, 0, points.effectFaceContourPoints2, 0, 32);
            for (int k = 0; k < 2; k++) {
                PointF jaw = normalized(face, JAW[k]);
                points.effectFaceJawPoints[i * 4 + k * 2] = jaw.x;
                points.effectFaceJawPoints[i * 4 + k * 2 + 1] = jaw.y;
            }
            points.effectFaceVerticalBaseRadius[i] = face.faceRect.height() / outputHeight / 4;
            result[i] = points;
        }
        return result;
    }

    /** The key points of the latest faces as x, y pairs in clip space (-1..1). */
    public float[] getFacePoints() {
        ArrayList<DetectedFace> list = faces;
        if (list == null) {
            return null;
        }
        float[] points = new float[list.size() * 150];
        int at = 0;
        for (DetectedFace face : list) {
            for (PointF p : face.keyPointArray) {
                points[at++] = p == null ? 0 : p.x / outputWidth * 2 - 1;
                points[at++] = p == null ? 0 : p.y / outputHeight * 2 - 1;
            }
        }
        return points;
    }

    /** The boxes of the latest faces as line pairs (4 edges x 2 ends x (x, y)) in clip space. */
    public float[] getFaceRectPoints() {
        ArrayList<DetectedFace> list = faces;
        if (list == null) {
            return null;
        }
        float[] lines = new float[list.size() * 16];
        int at = 0;
        for (DetectedFace face : list) {
            float l = face.faceRect.left / outputWidth * 2 - 1;
            float r = face.faceRect.right / outputWidth * 2 - 1;
            float t = face.faceRect.top / outputHeight * 2 - 1;
            float b = face.faceRect.bottom / outputHeight * 2 - 1;
            float[] edges = {l, t, r, t, r, t, r, b, r, b, l, b, l, b, l, t};
            System.arraycopy(edges, 0, lines, at, 16);
            at += 16;
        }
        return lines;
    }

    private PointF normalized(DetectedFace face, int keyPoint) {
        PointF p = face.keyPointArray[FaceStickerBaseHandler.convertPoint[keyPoint]];
        return p == null ? new PointF() : new PointF(p.x / outputWidth, p.y / outputHeight);
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
