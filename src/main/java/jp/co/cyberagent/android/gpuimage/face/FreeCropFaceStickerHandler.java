/*
 * Places a user-cropped bitmap as a sticker that follows detected faces. selectFaceBean loads the
 * item configuration for a free-crop id into the static selectedFB, loads the crop bitmap and
 * builds one Sprite2d per item. The static update methods let callers move, scale and rotate the
 * first item, and saveConfig writes it back to storage. On each frame, updateTexture appends a
 * DrawerInfo per item to every detected face, and onDraw uploads the bitmap texture and draws the
 * sprites. The static methods dereference selectedFB, so they need a prior successful
 * selectFaceBean with a non-zero id.
 */
package jp.co.cyberagent.android.gpuimage.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;

import comroidapp.baselib.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.gles.GlUtil;
import jp.co.cyberagent.android.gpuimage.gles.Sprite2d;

public class FreeCropFaceStickerHandler extends FaceStickerBaseHandler {
    public static final String TYPE = "CameraFreeCrop";
    /**
     * Scales the bitmap width into baseFaceWidth. For example, a 500 px wide crop gives 400, so at
     * scaleToFace 1 the sticker is drawn 500 * (wFace / 400) = 1.25 face widths wide.
     */
    private static double RATIO = 0.8;
    /**
     * Set when a non-zero sticker is selected and cleared once a position is set by hand.
     */
    private static boolean USE_FACESCALE_RATIO = false;
    /**
     * Static so that the static update and save methods edit the same item this handler renders.
     */
    private static FaceBean selectedFB;
    private Bitmap mCropBitmap;
    /**
     * Index-aligned with selectedFB.itemList and with each face's drawerArrayList.
     */
    ArrayList<Sprite2d> spriteList;
    private int navigationBarHeight;

    @Override
    public synchronized void selectFaceBean(int faceId) {
        super.selectFaceBean(faceId);
        // Read later to shift the vertical position of wowClipRect.
        navigationBarHeight = ScreenUtils.getNavigationBarHeight(AppContext.getInstance().getBaseContext());
        try {
            Gson gson = new Gson();
            // Id 0 clears the selection, so validateFB fails below and no sprites are built.
            if (faceId == 0) {
                selectedFB = null;
            } else {
                USE_FACESCALE_RATIO = true;
                String jsonStr = getFaceJsonFromSdcardByFreeCrop(faceId, FaceStickerConfig.CLOUD_DEFAULT_FILE_NAME);
                selectedFB = gson.fromJson(jsonStr, FaceBean.class);
                // iconPath comes from the base handler, and the bitmap is loaded only when the
                // path is non-empty and the JSON parsed.
                if (!TextUtils.isEmpty(iconPath) && selectedFB != null) {
                    mCropBitmap = loadFreeCropBitmap(iconPath);
                    if (selectedFB.itemList != null && mCropBitmap != null) {
                        FaceBean.Item item = selectedFB.itemList.get(0);
                        // Replaces the configured base width with one derived from the crop, so
                        // the sticker size follows the bitmap.
                        item.baseFaceWidth = (int) (mCropBitmap.getWidth() * RATIO);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing or loading failure clears the selection and returns before sprites are
            // built or the timer is reset.
            selectedFB = null;
            return;
        }

        // Sprites start without a texture, and onDraw uploads one on the first frame change.
        // Textures of earlier sprites are deleted only in clearFaceBean.
        if (validateFB()) {
            spriteList = new ArrayList<>();
            for (int i = 0; i < selectedFB.itemList.size(); i++) {
                Sprite2d s2d = new Sprite2d(rectangleDrawable);
                spriteList.add(s2d);
            }
        }

        // Zero makes the next updateTexture call with faces restart the frame timing.
        firstFrameTime = 0;
    }

    public static FaceBean getSelectedFB() {
        return selectedFB;
    }

    public static void updatePosition(float x, float y) {
        if (selectedFB.itemList != null) {
            USE_FACESCALE_RATIO = false;
            FaceBean.Item item = selectedFB.itemList.get(0);
            // The offset is truncated to int and is rotated by the face angle before it is added
            // to the anchor.
            item.offsetAnchorX = (int) x;
            item.offsetAnchorY = (int) y;
        }
    }

    public static void updateScale(float scale) {
        if (selectedFB.itemList != null) {
            FaceBean.Item item = selectedFB.itemList.get(0);
            item.scaleToFace = scale;
        }
    }

    public static void updateRotateAngle(float angle) {
        if (selectedFB.itemList != null) {
            FaceBean.Item item = selectedFB.itemList.get(0);
            // Java's % keeps the sign, so 370 becomes 10 and -370 becomes -10.
            item.rotateAngle = angle % 360f;
        }
    }

    public static void saveConfig(int shopId) {
        Gson g = new Gson();
        FaceBean.Item item = selectedFB.itemList.get(0);
        // Only the first item is saved, wrapped in brackets so the file holds a one-element JSON
        // array.
        String json = "[" + g.toJson(item) + "]";
        String p = FileUtils.getDirPath("free_crop_face_sticker") + "/"
                + shopId + "/" + FaceStickerConfig.CLOUD_DEFAULT_FILE_NAME;
        File file = new File(p);
        FileUtils.writeFile(json, file, "UTF-8");
    }

    @Override
    public void reset() {

    }

    @Override
    synchronized boolean updateTexture(ArrayList<FaceLayer.DetectedFace> faceArrayList, boolean isMirror) {
        if (faceArrayList != null && faceArrayList.size() > 0) {
            if (validateFB()) {
                if (firstFrameTime <= 0) {
                    firstFrameTime = SystemClock.uptimeMillis();
                }

                for (int i = 0; i < selectedFB.itemList.size(); i++) {
                    FaceBean.Item item = selectedFB.itemList.get(i);
                    updateFrameIndex(item);

                    if (mCropBitmap == null) {
                        continue;
                    }

                    int width = mCropBitmap.getWidth();
                    int height = mCropBitmap.getHeight();

                    for (FaceLayer.DetectedFace detectedFace : faceArrayList) {
                        updateDrawerInfoForWowClip(item, detectedFace, width, height, isMirror);
                    }
                }
            } else {
                return false;
            }
        } else {
            firstFrameTime = 0;
        }

        return true;
    }

    @Override
    void onDraw(int fbo, ArrayList<FaceLayer.DetectedFace> finalDetectedFaceList) {
        GlUtil.checkGlError("draw start");
        // The framebuffer is bound before the empty check, so it stays bound even when nothing is
        // drawn.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        if (finalDetectedFaceList == null || finalDetectedFaceList.size() <= 0) {
            GlUtil.checkGlError("draw done");
            return;
        }

        for (int i = 0; i < spriteList.size(); i++) {
            Sprite2d s2d = spriteList.get(i);
            FaceBean.Item item = selectedFB.itemList.get(i);

            if (item.currentFrame != item.lastFrame) {
                if (mCropBitmap == null) continue;
                // Passing the sprite's current id lets loadTexture reuse it. A re-upload happens
                // only when the item's frame index has changed.
                int texture = OpenGlUtils.loadTexture(mCropBitmap, s2d.getTexture(), false);
                s2d.setTexture(texture);

                item.lastFrame = item.currentFrame;
            }

            int texture = s2d.getTexture();
            // -1 marks a sprite with no texture uploaded yet.
            if (texture == -1) {
                continue;
            }

            if (item.singleton == 0) {
                // Faces are drawn in reverse, so face 0 is drawn last and ends up on top.
                for (int j = finalDetectedFaceList.size() - 1; j >= 0; j--) {
                    FaceLayer.DetectedFace detectedFace = finalDetectedFaceList.get(j);
                    ArrayList<FaceLayer.DrawerInfo> drawInfo = detectedFace.drawerArrayList;
                    FaceLayer.DrawerInfo drawerInfo = drawInfo.get(i);

                    drawSprite(s2d, drawerInfo);
                }
            } else if (i < finalDetectedFaceList.get(0).drawerArrayList.size()) {
                // 只绘制第一个人脸
                ArrayList<FaceLayer.DrawerInfo> drawInfo = finalDetectedFaceList.get(0).drawerArrayList;
                FaceLayer.DrawerInfo drawerInfo = drawInfo.get(i);

                drawSprite(s2d, drawerInfo);
            }
        }

        GlUtil.checkGlError("draw done");
    }

    @Override
    boolean validateFB() {
        return selectedFB != null
                && selectedFB.itemList != null
                && selectedFB.itemList.size() > 0;
    }

    @Override
    synchronized void clearFaceBean() {
        if (spriteList != null) {
            for (Sprite2d s2d : spriteList) {
                int texture = s2d.getTexture();
                if (texture != -1) {
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                }
            }
            spriteList.clear();
        }

        if (mCropBitmap != null && !mCropBitmap.isRecycled()) {
            mCropBitmap.recycle();
            mCropBitmap = null;
        }
    }

    private void updateDrawerInfoForWowClip(FaceBean.Item item, FaceLayer.DetectedFace detectedFace,
                                            int wTex, int hTex, boolean isMirror) {

        FaceLayer.DrawerInfo drawerInfo = new FaceLayer.DrawerInfo();
        if (item.anchorToKeyPoint != null && item.anchorToKeyPoint.length > 0) {
            float wFace = detectedFace.faceRect.width();

            // 缩放到人脸
            drawerInfo.scaleX = ((wTex) * item.scaleToFace * (wFace / (item.baseFaceWidth)));
            drawerInfo.scaleY = ((hTex) * item.scaleToFace * (wFace / (item.baseFaceWidth)));

            // 计算人脸角度
            PointF[] keyPointArray = detectedFace.keyPointArray;
            // The face angle comes from the line between the two key points mapped through
            // convertPoint.
            PointF left = keyPointArray[convertPoint[40]];
            PointF right = keyPointArray[convertPoint[35]];
            double angle = getAngle(left, right);
            if (isMirror) {
                // Mirrored frames subtract 90, while normal frames add 90 and wrap into 0 to 360.
                angle -= 90.0;
            } else {
                angle = (angle + 90.0) % 360.0;
            }

            // 计算锚点位置
            float anchorX = 0, anchorY = 0;
            for (int i = 0; i < item.anchorToKeyPoint.length; i++) {
                int key = item.anchorToKeyPoint[i];
                if (isMirror)
                    key = flippedKeyPoint[item.anchorToKeyPoint[i]];
                // The anchor is the mean of the listed key points; for example, (100,200) and
                // (140,220) average to (120,210). Mirrored frames swap each index through
                // flippedKeyPoint first.
                anchorX += keyPointArray[convertPoint[key]].x;
                anchorY += keyPointArray[convertPoint[key]].y;
            }

            anchorX = anchorX / item.anchorToKeyPoint.length;
            anchorY = anchorY / item.anchorToKeyPoint.length;

            faceMatrix.reset();
            faceMatrix.postTranslate(anchorX, anchorY);
            // setRotate replaces the whole matrix, including the translation posted above, so
            // mapPoints only rotates the user offset around the origin.
            faceMatrix.setRotate(-((float) angle));

            float[] offsetPoint = new float[]{item.offsetAnchorX, item.offsetAnchorY};
            faceMatrix.mapPoints(offsetPoint);
            anchorX += offsetPoint[0];
            anchorY += offsetPoint[1];

            // 图片中心点位置
            drawerInfo.centerX = anchorX;
            drawerInfo.centerY = anchorY;

            // wowclip 是向下为正值
            float left1 = anchorX - (drawerInfo.scaleX / 2);
            // Converts the y-up GL anchor to a downward-positive rectangle. With surface height
            // 1920, anchorY 600, navigation bar 0 and scaleY 400, top is 1120 and bottom is 1520.
            float top1 = (mGLSurfaceHeight - anchorY - navigationBarHeight) - (drawerInfo.scaleY / 2);
            float right1 = anchorX + (drawerInfo.scaleX / 2);
            float bottom1 = (mGLSurfaceHeight - anchorY - navigationBarHeight) + (drawerInfo.scaleY / 2);

            drawerInfo.wowClipRect = new RectF(left1, top1, right1, bottom1);
            // Combines the face angle with the user rotation, negated for the drawer.
            drawerInfo.angle = -((float) angle + item.rotateAngle);
        }

        if (detectedFace.drawerArrayList == null) {
            detectedFace.drawerArrayList = new ArrayList<>();
        }

        // An entry is appended even when there are no anchor points, leaving a default DrawerInfo
        // so the indices still line up.
        detectedFace.drawerArrayList.add(drawerInfo);
    }
}
