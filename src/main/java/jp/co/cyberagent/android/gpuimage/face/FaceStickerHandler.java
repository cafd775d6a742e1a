/*
 * Animates and draws a downloaded 2D sticker on the detected faces. selectFaceBean parses the
 * sticker's description and creates one sprite per item. On the detection side, updateTexture
 * advances each item's frame, decodes the frame bitmap when it changes, and appends one placement
 * per item to every face. On the GL thread, onDraw uploads changed bitmaps to the sprites'
 * textures and draws each placement. The frames and frameChanged arrays carry data between the two
 * threads, and both sides rely on a face's placements being in item order.
 */
package jp.co.cyberagent.android.gpuimage.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.gles.Sprite2d;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Draws a downloaded 2D sticker: each item of its description is an animation whose frames are
 * {@code <folderName>/<n>.png} in the sticker's folder, drawn on every face (or the first, for a
 * singleton item) at the mean of its anchor key points, scaled to the face's width and turned
 * with the face.
 */
public class FaceStickerHandler extends FaceStickerBaseHandler {
    private FaceBean selectedFB;
    private String stickerDir;
    private final ArrayList<Sprite2d> spriteList = new ArrayList<>();
    /** Each item's current frame, decoded on the detection thread and uploaded on the GL thread. */
    private Bitmap[] frames;
    private volatile boolean[] frameChanged;

    @Override
    public synchronized void selectFaceBean(int faceId) {
        clearFaceBean();
        String json = getFaceJsonFromSdcard(faceId, FaceStickerConfig.CLOUD_DEFAULT_FILE_NAME);
        try {
            // A missing or malformed description leaves selectedFB null, which makes validateFB
            // false, so no sprites are made and the other methods return early.
            selectedFB = json == null ? null : new Gson().fromJson(json, FaceBean.class);
        } catch (RuntimeException e) {
            selectedFB = null;
        }
        stickerDir = FaceStickerFiles.rootDir + faceId + File.separator;
        if (validateFB()) {
            for (int i = 0; i < selectedFB.itemList.size(); i++) {
                spriteList.add(new Sprite2d(rectangleDrawable));
            }
            frames = new Bitmap[spriteList.size()];
            frameChanged = new boolean[spriteList.size()];
        }
        // Zero makes the next updateTexture call with faces restart the animation from frame 0.
        firstFrameTime = 0;
    }

    @Override
    public void reset() {
        firstFrameTime = 0;
    }

    @Override
    synchronized boolean updateTexture(ArrayList<FaceLayer.DetectedFace> faces, boolean isMirror) {
        if (!validateFB()) {
            return false;
        }
        if (faces == null || faces.isEmpty()) {
            // the animation starts over when a face comes back
            firstFrameTime = 0;
            return true;
        }
        if (firstFrameTime <= 0) {
            firstFrameTime = SystemClock.uptimeMillis();
        }
        for (int i = 0; i < selectedFB.itemList.size(); i++) {
            FaceBean.Item item = selectedFB.itemList.get(i);
            updateFrameIndex(item);
            // A bitmap is decoded only when the item has none yet or its frame index has moved. If
            // decoding fails, the previous frame and lastFrame stay, so the same file is tried
            // again on the next call.
            if (frames[i] == null || item.currentFrame != item.lastFrame) {
                Bitmap frame = BitmapFactory.decodeFile(stickerDir + item.folderName + File.separator + item.currentFrame + ".png");
                if (frame != null) {
                    frames[i] = frame;
                    frameChanged[i] = true;
                    item.lastFrame = item.currentFrame;
                }
            }
            for (FaceLayer.DetectedFace face : faces) {
                if (face.drawerArrayList == null) {
                    face.drawerArrayList = new ArrayList<>();
                }
                // Placements are appended one per item, in item order, so index i of a face's list
                // matches sprite i in onDraw.
                face.drawerArrayList.add(placeOnFace(item, face, frames[i], isMirror));
            }
        }
        return true;
    }

    /** Where the item's frame goes on the face: the anchor, the face-scaled size and the face's tilt. */
    private FaceLayer.DrawerInfo placeOnFace(FaceBean.Item item, FaceLayer.DetectedFace face, Bitmap frame, boolean isMirror) {
        FaceLayer.DrawerInfo info = new FaceLayer.DrawerInfo();
        if (frame == null || item.anchorToKeyPoint == null || item.anchorToKeyPoint.length == 0) {
            return info;
        }
        // For example, scaleToFace 1.2, a 300 px face and baseFaceWidth 200 give 1.8, so a 100x50
        // frame draws at 180x90; the max keeps a zero base width from dividing by zero.
        float faceScale = item.scaleToFace * face.faceRect.width() / Math.max(item.baseFaceWidth, 1);
        info.scaleX = frame.getWidth() * faceScale;
        info.scaleY = frame.getHeight() * faceScale;
        PointF[] points = face.keyPointArray;
        // Key points 35 and 40 lie on the two brows, so the line between them follows the face's
        // tilt; it is then shifted a quarter turn, so a level line at 0 degrees becomes 90, or -90
        // when mirrored.
        double angle = getAngle(points[convertPoint[40]], points[convertPoint[35]]);
        angle = isMirror ? angle - 90.0 : (angle + 90.0) % 360.0;
        float x = 0;
        float y = 0;
        for (int key : item.anchorToKeyPoint) {
            // In a mirrored frame each anchor point is swapped for its opposite-side counterpart
            // before the 75-point lookup.
            PointF p = points[convertPoint[isMirror ? flippedKeyPoint[key] : key]];
            x += p.x;
            y += p.y;
        }
        // The offset is scaled like the frame and turned with the face before it is added to the
        // mean of the anchors.
        faceMatrix.setRotate(-(float) angle);
        float[] offset = {item.offsetAnchorX * faceScale, item.offsetAnchorY * faceScale};
        faceMatrix.mapPoints(offset);
        info.centerX = x / item.anchorToKeyPoint.length + offset[0];
        info.centerY = y / item.anchorToKeyPoint.length + offset[1];
        info.angle = -((float) angle + item.rotateAngle);
        return info;
    }

    @Override
    void onDraw(int fbo, ArrayList<FaceLayer.DetectedFace> faces) {
        // The target framebuffer is bound even when nothing is drawn.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        if (faces == null || faces.isEmpty() || !validateFB()) {
            return;
        }
        for (int i = 0; i < spriteList.size(); i++) {
            Sprite2d sprite = spriteList.get(i);
            if (frameChanged[i] && frames[i] != null) {
                // Reuses the sprite's existing texture id when it has one, so only the pixels are
                // replaced.
                sprite.setTexture(OpenGlUtils.loadTexture(frames[i], sprite.getTexture(), false));
                frameChanged[i] = false;
            }
            if (sprite.getTexture() == -1) {
                continue;
            }
            // A singleton item is drawn on face 0 only.
            int last = selectedFB.itemList.get(i).singleton == 0 ? faces.size() - 1 : 0;
            // face 0 is drawn last, on top
            for (int j = last; j >= 0; j--) {
                ArrayList<FaceLayer.DrawerInfo> placed = faces.get(j).drawerArrayList;
                if (placed != null && i < placed.size()) {
                    drawSprite(sprite, placed.get(i));
                }
            }
        }
    }

    @Override
    boolean validateFB() {
        return selectedFB != null && selectedFB.itemList != null && !selectedFB.itemList.isEmpty();
    }

    /** Runs on the GL thread, which owns the sprites' textures. */
    @Override
    synchronized void clearFaceBean() {
        // Deletes only textures that were uploaded; a sprite still at -1 has none.
        for (Sprite2d sprite : spriteList) {
            if (sprite.getTexture() != -1) {
                GLES20.glDeleteTextures(1, new int[]{sprite.getTexture()}, 0);
            }
        }
        spriteList.clear();
        selectedFB = null;
        frames = null;
    }
}
